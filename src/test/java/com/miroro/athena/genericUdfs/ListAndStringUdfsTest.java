/*
 * Tests the list and string UDFs by building their arguments with HiveInput, as Hive would hand
 * them, and checking the string form of each result. Each call initializes a fresh UDF with the
 * argument inspectors and then evaluates it. The last test checks that initialization rejects
 * wrong argument counts or types, and it compares the exact exception class.
 */
package com.miroro.athena.genericUdfs;

import static com.miroro.athena.HiveInput.call;
import static com.miroro.athena.HiveInput.column;
import static com.miroro.athena.HiveInput.constant;
import static com.miroro.athena.HiveInput.stringList;
import static com.miroro.athena.HiveInput.visitChain;
import static org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory.writableStringObjectInspector;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.miroro.athena.HiveInput;
import com.miroro.athena.vw.CollectStruct;
import com.miroro.athena.vw.VWFormatedInput;

import java.util.Arrays;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.junit.Test;

public class ListAndStringUdfsTest {

	private static final String SHOP = "http://www.shop.example/";

	@Test
	public void dealSeekersLabelsTheSession() throws Exception {
		Object label = call(new DealSeekers(), stringList(
				"0***1***2***3***3***5***6***7***8***9***10***11***summer deals",
				"0***1***2***3***65"));

		assertEquals("Deal_Seeker-Converted", label.toString());
	}

	@Test
	public void listContainsFindsAPart() throws Exception {
		// \N is LazySimpleSerDe's null marker, so the middle list item arrives as null, and the
		// match still has to come from the "red shoes" item.
		assertEquals("true", call(new ListContains(), stringList("hats", "\\N", "red shoes"), constant("shoe")).toString());
		// A null pattern value under a string inspector must give false, not null or an error.
		assertEquals("false", call(new ListContains(), stringList("hats"), HiveInput.of(writableStringObjectInspector, null)).toString());
	}

	@Test
	public void sessionAnalysisGivesHopsAndMinutes() throws Exception {
		Object hopsAndMinutes = call(new SessionAnalysis(), stringList(
				"100000~" + SHOP, "160000~" + SHOP + "ip/1", "280000~" + SHOP + "cart?add_to_cart"));

		assertEquals("2~3", hopsAndMinutes.toString());
	}

	@Test
	public void trainingDataGeneratorTellsWhetherEventTwoFollowsEventOne() throws Exception {
		String[] pages = { "100***" + SHOP, "200***" + SHOP + "ip/1", "300***" + SHOP + "cart?add_to_cart" };

		assertEquals("true", call(new TrainingDataGenerator(), stringList(pages),
				constant(SHOP), constant("add_to_cart")).toString());
		// All three pages give true, but the item page and the cart page alone, without the first
		// page, give false.
		assertEquals("false", call(new TrainingDataGenerator(), stringList(pages[1], pages[2]),
				constant(SHOP), constant("add_to_cart")).toString());
	}

	@Test
	public void povCategoryWeightsSplitsEvenly() throws Exception {
		// The spaces around " Toys-Books " must not reach the category names, and the two parts
		// get equal weight 0.5 each.
		Object weights = call(new POVCategoryWeights(), column("string", " Toys-Books "));

		// The result is sorted because its order is not fixed.
		assertEquals(Arrays.asList("Books~0.5", "Toys~0.5"), HiveInput.sorted(weights));
		// \N reads as a null column, and a null column must yield a null result.
		assertNull(call(new POVCategoryWeights(), column("string", "\\N")));
	}

	@Test
	public void initializeRefusesWrongArgumentCountsAndTypes() throws Exception {
		// HiveInput.event() with no pairs gives an event whose fields are all "#", because only
		// the argument types matter here.
		HiveInput chain = visitChain(HiveInput.event());
		HiveInput strings = stringList("a");
		// TrainingDataGenerator gets one argument here instead of the three it took above.
		assertRefused(new TrainingDataGenerator(), UDFArgumentException.class, strings);
		assertRefused(new GetEvents(), UDFArgumentException.class, chain, chain);
		assertRefused(new VWFormatedInput(), UDFArgumentException.class, chain);
		// UDFArgumentTypeException is a subclass of UDFArgumentException, so assertRefused
		// compares exact classes to tell a wrong type from a wrong count.
		assertRefused(new GetModelInput(), UDFArgumentTypeException.class, strings);
		assertRefused(new POVCategoryWeights(), UDFArgumentTypeException.class, strings);
		try {
			new CollectStruct().getEvaluator(new TypeInfo[] { TypeInfoFactory.stringTypeInfo });
			fail("CollectStruct took a string");
		} catch (UDFArgumentTypeException expected) {
		}
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so it passes the catch below and
	 * fails the test when a UDF accepts its arguments.
	 */
	private static void assertRefused(GenericUDF udf, Class<? extends Exception> error, HiveInput... arguments) {
		try {
			call(udf, arguments);
			fail(udf.getClass().getSimpleName() + " took its arguments");
		} catch (Exception e) {
			assertEquals(error, e.getClass());
		}
	}
}
