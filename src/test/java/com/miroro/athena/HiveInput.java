package com.miroro.athena;

import com.miroro.athena.object.AthenaSessionStructFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde.serdeConstants;
import org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructField;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.io.Text;

/**
 * Test helper: a UDF argument as Hive hands it, either a column of a text table read by Hive's
 * LazySimpleSerDe (so strings arrive as LazyString) or a constant string.
 */
public final class HiveInput {

	static final List<String> FIELDS = new AthenaSessionStructFields().getSessionStructFields();
	static final String VISIT_CHAIN = "array<struct<" + String.join(":string,", FIELDS) + ":string>>";

	final ObjectInspector inspector;
	final Object value;

	private HiveInput(ObjectInspector inspector, Object value) {
		this.inspector = inspector;
		this.value = value;
	}

	/** A value that Hive's own functions built, such as array() or named_struct(). */
	public static HiveInput of(ObjectInspector inspector, Object value) {
		return new HiveInput(inspector, value);
	}

	/** The one column of a text table of the given type, read from its text row. */
	public static HiveInput column(String type, String row) throws Exception {
		Properties properties = new Properties();
		properties.setProperty(serdeConstants.LIST_COLUMNS, "c");
		properties.setProperty(serdeConstants.LIST_COLUMN_TYPES, type);
		LazySimpleSerDe serde = new LazySimpleSerDe();
		serde.initialize(new Configuration(), properties, null);
		StructObjectInspector rowInspector = (StructObjectInspector) serde.getObjectInspector();
		StructField field = rowInspector.getStructFieldRef("c");
		return new HiveInput(field.getFieldObjectInspector(),
				rowInspector.getStructFieldData(serde.deserialize(new Text(row)), field));
	}

	/** An array<string> column; items are separated by \002 in the text row. */
	public static HiveInput stringList(String... items) throws Exception {
		return column("array<string>", String.join("\002", items));
	}

	/** A visit-chain column (array of the 26-field session struct) holding the given events. */
	public static HiveInput visitChain(String... events) throws Exception {
		return column(VISIT_CHAIN, String.join("\002", events));
	}

	/** One event of a visit chain: every field "#" but the given name, value pairs. */
	public static String event(String... namesAndValues) {
		String[] values = new String[FIELDS.size()];
		Arrays.fill(values, "#");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values[FIELDS.indexOf(namesAndValues[i])] = namesAndValues[i + 1];
		}
		return String.join("\003", values);
	}

	/** A constant string argument, as Hive hands a literal. */
	public static HiveInput constant(String value) {
		return new HiveInput(PrimitiveObjectInspectorFactory.getPrimitiveWritableConstantObjectInspector(
				TypeInfoFactory.stringTypeInfo, new Text(value)), new Text(value));
	}

	/** Initializes the UDF with the arguments' inspectors, then evaluates it on their values. */
	public static Object call(GenericUDF udf, HiveInput... arguments) throws Exception {
		ObjectInspector[] inspectors = new ObjectInspector[arguments.length];
		GenericUDF.DeferredObject[] values = new GenericUDF.DeferredObject[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			inspectors[i] = arguments[i].inspector;
			values[i] = new GenericUDF.DeferredJavaObject(arguments[i].value);
		}
		udf.initialize(inspectors);
		return udf.evaluate(values);
	}

	/** A list result as sorted strings, for results whose order follows a HashMap. */
	public static List<String> sorted(Object list) {
		List<String> strings = new ArrayList<String>();
		for (Object item : (List<?>) list) {
			strings.add(item.toString());
		}
		Collections.sort(strings);
		return strings;
	}
}
