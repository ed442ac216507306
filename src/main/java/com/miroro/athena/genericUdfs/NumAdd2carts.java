/*
 * Hive generic UDF that counts how many structs in an array look like add-to-cart events.
 * initialize accepts a single array-of-struct argument and keeps both the list inspector and its
 * element struct inspector. evaluate walks the array, reads string fields from each struct by
 * name, and adds one for each qualifying element. The struct fields it reads are expected to hold
 * lazy strings, because evaluate casts them to LazyString.
 */
package com.miroro.athena.genericUdfs;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector.Category;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;

public class NumAdd2carts extends GenericUDF{
	
	/**
	 * List inspector of the argument, used for the element count and for fetching each element.
	 */
	private ListObjectInspector visitChainListObjectInspector;

	/**
	 * Element inspector; its field references are looked up by name ("is_add2cart",
	 * "action_type_id", "action_type") on every row.
	 */
	private StructObjectInspector visitChainStructInspector;
	

	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {
		if (arguments.length != 1) {
			throw new UDFArgumentException("Expected 1 argument, instead received " + arguments.length);
		}

		if (!arguments[0].getCategory().equals(Category.LIST)) {
			throw new UDFArgumentTypeException(0,
					"Argument 1 of function " + this.getClass().getCanonicalName() + " must be "
							+ "array" + ", but " + arguments[0].getTypeName()
							+ " was found.");
		}

		visitChainListObjectInspector = (ListObjectInspector) arguments[0];

		if (visitChainListObjectInspector.getListElementObjectInspector().getCategory() != Category.STRUCT) {
			throw new UDFArgumentTypeException(0,
					"Argument 1 of function " + this.getClass().getCanonicalName()
							+ " must be an array of structs " + " but is an array of "
							+ visitChainListObjectInspector.getListElementObjectInspector().getCategory().name());

		}
		visitChainStructInspector = (StructObjectInspector) visitChainListObjectInspector.getListElementObjectInspector();
		// evaluate returns an IntWritable count to match this inspector.
		return PrimitiveObjectInspectorFactory.writableIntObjectInspector;

	}

	@Override
	public Object evaluate(DeferredObject[] arguments) throws HiveException {

		int addToCarts = 0;
		LazyString isAddToCartFieldValue;
		Text isAddToCarts; 
		LazyString actionTypeIdFieldValue;
		Text actionTypeId;
		LazyString actionTypeFieldValue;
		Text action;
		int listElementsCount = visitChainListObjectInspector.getListLength(arguments[0].get());

		// Each field lookup fetches the element again by index, and a null field reads as empty.
		for (int i = 0; i < listElementsCount; i++) {
			// Get is_add2cart field
			isAddToCartFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(
					visitChainListObjectInspector.getListElement(arguments[0].get(), i),
					visitChainStructInspector.getStructFieldRef("is_add2cart"));
			// Copies the field's bytes into a new Text so the comparisons below work on its string
			// form.
			isAddToCarts = isAddToCartFieldValue == null ? new Text() : new Text(isAddToCartFieldValue.getWritableObject());
			
			// Get action_type_id field
			actionTypeIdFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(
					visitChainListObjectInspector.getListElement(arguments[0].get(), i),
					visitChainStructInspector.getStructFieldRef("action_type_id"));
			actionTypeId = actionTypeIdFieldValue == null ? new Text() : new Text(actionTypeIdFieldValue.getWritableObject());
			
			//Get action type field
			actionTypeFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(
					visitChainListObjectInspector.getListElement(arguments[0].get(), i),
					visitChainStructInspector.getStructFieldRef("action_type"));
			action = actionTypeFieldValue == null ? new Text() : new Text(actionTypeFieldValue.getWritableObject());
			
				// An element counts once even if both tests hold, and action_type_id takes no part
				// in this test. Example: structs with is_add2cart "1", with action_type
				// "add_to_cart", and with action_type "view" and is_add2cart "0" give a count of
				// 2.
				if (isAddToCarts.toString().equals("1") || action.toString().contains("cart")){
					addToCarts++;
				}
			}
		

		// An empty array gives 0.
		return new IntWritable(addToCarts);
	}

	@Override
	public String getDisplayString(String[] children) {

		return children == null ? null : this.getClass().getCanonicalName() + "(" + children[0] + ")";
	}

}
