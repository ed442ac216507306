/*
 * Tests CollectStruct, an aggregate that collects struct rows into a list, and VWFormatedInput,
 * which turns a visitor's categorized features into one text line. CollectStruct runs both as
 * map-side partials merged by a second evaluator and in one complete pass, with rows fed through
 * reused objects. VWFormatedInput gets its arguments as Hive's array and named_struct would build
 * them, with standard inspectors over Java lists and Object[] structs.
 */
package com.miroro.athena.vw;

import static org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory.writableBooleanObjectInspector;
import static org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory.writableIntObjectInspector;
import static org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory.writableStringObjectInspector;
import static com.miroro.athena.HiveInput.call;
import static com.miroro.athena.HiveInput.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator.AggregationBuffer;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator.Mode;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoUtils;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;
import org.junit.Test;

public class VwTest {

	/**
	 * The input row type is a string name and an int count, read from Object[] rows by a standard
	 * struct inspector.
	 */
	private static final StructObjectInspector ROW = ObjectInspectorFactory.getStandardStructObjectInspector(
			Arrays.asList("name", "count"),
			Arrays.<ObjectInspector>asList(writableStringObjectInspector, writableIntObjectInspector));

	/**
	 * These objects are shared by every iterate call, so the aggregate must keep copies. If it
	 * kept references, every collected row would show the last values set.
	 */
	private final Text name = new Text();
	private final IntWritable count = new IntWritable();

	/** Feeds rows through one reused row object, as Hive does. */
	private void iterate(GenericUDAFEvaluator evaluator, AggregationBuffer buffer, String... names) throws Exception {
		for (String value : names) {
			name.set(value);
			// The count is the name's length, so "bb" is expected with 2.
			count.set(value.length());
			evaluator.iterate(buffer, new Object[] { new Object[] { name, count } });
		}
	}

	private static GenericUDAFEvaluator evaluator() throws Exception {
		// A separate evaluator is built for each side, standing for separate map and reduce tasks.
		return new CollectStruct().getEvaluator(new TypeInfo[] { TypeInfoUtils.getTypeInfoFromObjectInspector(ROW) });
	}

	private static List<String> rows(ObjectInspector listInspector, Object list) {
		ListObjectInspector lists = (ListObjectInspector) listInspector;
		// Elements are read through the element struct inspector, so the rows read correctly
		// whatever Java form the final result takes.
		StructObjectInspector structs = (StructObjectInspector) lists.getListElementObjectInspector();
		List<String> rows = new ArrayList<String>();
		for (Object row : lists.getList(list)) {
			rows.add(structs.getStructFieldsDataAsList(row).toString());
		}
		return rows;
	}

	@Test
	public void collectStructMergesMapSidePartials() throws Exception {
		GenericUDAFEvaluator mapSide = evaluator();
		// PARTIAL1 returns the inspector of the partial result, and the FINAL evaluator must be
		// initialized with it before it can merge.
		ObjectInspector partialInspector = mapSide.init(Mode.PARTIAL1, new ObjectInspector[] { ROW });
		AggregationBuffer first = mapSide.getNewAggregationBuffer();
		iterate(mapSide, first, "a", "bb");
		AggregationBuffer second = mapSide.getNewAggregationBuffer();
		iterate(mapSide, second, "ccc");

		GenericUDAFEvaluator reduceSide = evaluator();
		ObjectInspector resultInspector = reduceSide.init(Mode.FINAL, new ObjectInspector[] { partialInspector });
		AggregationBuffer total = reduceSide.getNewAggregationBuffer();
		// Merging in this order keeps the rows of the first buffer ahead of those of the second,
		// giving a, bb, ccc.
		reduceSide.merge(total, mapSide.terminatePartial(first));
		reduceSide.merge(total, mapSide.terminatePartial(second));

		assertEquals(Arrays.asList("[a, 1]", "[bb, 2]", "[ccc, 3]"), rows(resultInspector, reduceSide.terminate(total)));
	}

	@Test
	public void collectStructCollectsInCompleteMode() throws Exception {
		GenericUDAFEvaluator evaluator = evaluator();
		// COMPLETE mode reads raw rows and returns the final list from a single evaluator.
		ObjectInspector resultInspector = evaluator.init(Mode.COMPLETE, new ObjectInspector[] { ROW });
		AggregationBuffer buffer = evaluator.getNewAggregationBuffer();
		iterate(evaluator, buffer, "a", "bb");

		assertEquals(Arrays.asList("[a, 1]", "[bb, 2]"), rows(resultInspector, evaluator.terminate(buffer)));
	}

	private static ObjectInspector structList(List<String> names, ObjectInspector... fields) {
		return ObjectInspectorFactory.getStandardListObjectInspector(
				ObjectInspectorFactory.getStandardStructObjectInspector(names, Arrays.asList(fields)));
	}

	/** Calls VWFormatedInput with the categories shoes and other and one feature, views, binned per category. */
	private static String format(Boolean conversion, List<?> features) throws Exception {
		// categories and feature definitions as Hive's array(named_struct(...)) gives them
		List<Object[]> categories = Arrays.asList(new Object[] { new Text("Shoes"), new IntWritable(1) },
				new Object[] { new Text("other"), new IntWritable(2) });
		// Feature views has id 100 and two bin sets, one for shoes and one default. Shoes splits
		// at 1-2 and 3-max_limit, and default at 1-5 and 6-max_limit.
		List<Object[]> definitions = Arrays.<Object[]>asList(new Object[] { new Text("views"), new IntWritable(100),
				new ArrayList<Object>(Arrays.asList(new Text("shoes=[1-2,3-max_limit]"), new Text("default=[1-5,6-max_limit]"))) });
		// A null conversion is passed as a null value under the boolean inspector, not left out.
		return (String) call(new VWFormatedInput(),
				of(writableStringObjectInspector, new Text("v42")),
				of(writableBooleanObjectInspector, conversion == null ? null : new BooleanWritable(conversion)),
				of(structList(Arrays.asList("category", "feature"), writableStringObjectInspector,
						writableStringObjectInspector), features),
				of(structList(Arrays.asList("cat_name", "cat_id"), writableStringObjectInspector,
						writableIntObjectInspector), categories),
				of(structList(Arrays.asList("feature_name", "feature_id", "feature_arr"), writableStringObjectInspector,
						writableIntObjectInspector,
						ObjectInspectorFactory.getStandardListObjectInspector(writableStringObjectInspector)), definitions));
	}

	/** One feature row, as CollectStruct's result holds it. */
	private static List<Text> feature(String category, String feature) {
		return Arrays.asList(new Text(category), new Text(feature));
	}

	@Test
	public void vwFormatedInputBinsTheFeatures() throws Exception {
		// Label false gives -1. Shoes matches the lowercase shoes bins, views 3 falls in
		// 3-max_limit and gives 102, and clicks has no definition and adds nothing.
		assertEquals("-1 '-1_v42 |shoes 102", format(false, Arrays.asList(feature("Shoes", "views#3:clicks#0"))));
	}

	/**
	 * The expected ids fit bins numbered on from feature id 100 in list order: shoes 101 and 102,
	 * then default 103 and 104. So views 2 in default 1-5 gives 103.
	 */
	@Test
	public void vwFormatedInputFallsBackToOtherAndDefault() throws Exception {
		// toys is no category, so it is "other"; views has no "other" bins, so its "default" bins
		// apply, and 0.5 lies in none of them, which gives the feature id
		assertEquals("1 '1_v42 |other 103 |other 100",
				format(true, Arrays.asList(feature("toys", "views#2"), feature("toys", "views#0.5"))));
	}

	@Test
	public void vwFormatedInputGivesNullForANullConversionOrFeatures() throws Exception {
		// A null conversion flag or a null feature list must give null rather than a line.
		assertNull(format(null, Arrays.asList(feature("Shoes", "views#3"))));
		assertNull(format(false, null));
	}
}
