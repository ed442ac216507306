/*
 * Hive function that turns an array of visit records into per-item counts of visits, add-to-carts
 * and transactions, returned as a list of Item.toString strings. Each record credits every id in
 * its comma-separated item_ids except "#". It also credits the id in action_type_id when that id
 * is not already among them. initialize validates an array-of-structs argument and stores the
 * inspectors that evaluate uses to read fields by name. Counts for ids seen in several records are
 * merged through Item.updateValues.
 */
package com.miroro.athena.genericUdfs;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.miroro.athena.object.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector.Category;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class GetModelInputOld extends GenericUDF {

	private ListObjectInspector visitChainListObjectInspector;
	private StructObjectInspector visitChainStructInspector;

	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {

		if (arguments.length != 1) {
			throw new UDFArgumentException("Expected 1 argument, instead received " + arguments.length);
		}
		if (!arguments[0].getCategory().equals(Category.LIST)) {
			throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be " + "array" + ", but " + arguments[0].getTypeName() + " was found.");
		}
		visitChainListObjectInspector = (ListObjectInspector) arguments[0];
		// Rejects arrays whose elements are not structs before the element inspector is cast to a
		// struct inspector.
		if (visitChainListObjectInspector.getListElementObjectInspector().getCategory() != Category.STRUCT) {
			throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be an array of structs " + " but is an array of " + visitChainListObjectInspector.getListElementObjectInspector().getCategory().name());
		}
		visitChainStructInspector = (StructObjectInspector) visitChainListObjectInspector.getListElementObjectInspector();
		// Declares array<string> as the result type, matching the List<Text> that evaluate
		// returns.
		return ObjectInspectorFactory.getStandardListObjectInspector(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object evaluate(DeferredObject[] arguments) throws HiveException {
		List<Text> result = new ArrayList<Text>();
		Map<String, Item> itemIdMap = new HashMap<String, Item>();
		int numVisits = 0;
		int addToCarts = 0;
		int numTransactions = 0;
		LazyString itemIdsFieldValue;
		Text items;
		LazyString isAddToCartFieldValue;
		Text isAddToCarts;
		LazyString pageTypeFieldValue;
		Text pageType;
		LazyString actionTypeIdFieldValue;
		Text productId;
		LazyString pageUrlFieldValue;
		Text pageUrl;
		Iterable<String> itemIdIterator;
		String[] itemIds;
		Splitter splitter = null;
		try {
			// Field values are dereferenced without null checks. Any exception is caught below,
			// and because result is filled only after the loop, an empty list is returned.
			int listElementsCount = visitChainListObjectInspector.getListLength(arguments[0].get());
			for (int i = 0; i < listElementsCount; i++) {
				itemIdsFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("item_ids"));
				items = new Text(itemIdsFieldValue.getWritableObject());
				// Empty pieces are kept, so "a,,b" yields an empty id between a and b. Only "#"
				// ids are skipped later.
				splitter = Splitter.on(",");
				itemIdIterator = splitter.split(items.toString());
				// Convert the iterable object to a string array with all item ids in a single visit.
				itemIds = Iterables.toArray(itemIdIterator, String.class);
				isAddToCartFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("is_add2cart"));
				isAddToCarts = new Text(isAddToCartFieldValue.getWritableObject());
				actionTypeIdFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("action_type_id"));
				// action_type_id is handled as a product id that may add one more credited item
				// for this record.
				productId = new Text(actionTypeIdFieldValue.getWritableObject());
				pageUrlFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_url"));
				pageUrl = new Text(pageUrlFieldValue.getWritableObject());

				// update the item visits for the item IDs
				if (isAddToCarts.toString().equals("1")) 
				{
					// The add-to-cart flag raises the count but leaves the split item list as it
					// is.
					addToCarts++;
				}
				pageTypeFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_type"));
				pageType = new Text(pageTypeFieldValue.getWritableObject());
				// First match wins: exactly "3" or containing "46" is a visit; otherwise
				// containing "65" is a transaction. Example: "465" is a visit and "65" a
				// transaction.
				if (pageType.toString().equals("3") || pageType.toString().contains("46")) {
					numVisits++;
				} else if (pageType.toString().contains("65")) {
					numTransactions++;
				}
				Item currentItem = null;
				// Reset for each record; cleared only when the product id appears among this
				// record's item ids, so that id is not credited twice.
				boolean checkProductId = true;
				// Records whose counters are all zero credit no ids.
				if (numVisits > 0 || addToCarts > 0 || numTransactions > 0) {
					for (String itemId : itemIds) {
						// A "#" entry in item_ids is never credited.
						if (itemId.equals("#"))
							continue;
						// Example: item_ids "a,b" with action_type_id "b" credits a and b once
						// each; with "c" it credits a and b here and then c below.
						if (productId.toString().length() > 0 && !productId.toString().equals("#") && itemId.equals(productId.toString())) {
							checkProductId = false;
						}
						if (itemIdMap.containsKey(itemId)) {
							currentItem = itemIdMap.get(itemId);
							currentItem.updateValues(numVisits, addToCarts, numTransactions);
						} else {
							currentItem = new Item(itemId, numVisits, addToCarts, numTransactions);
						}
						// Needed for new Items; an existing one is stored again unchanged.
						itemIdMap.put(itemId, currentItem);
					}
					// When the product id was not among this row's item ids, it receives the same
					// counts as the row's items; an empty or "#" product id is not added.
					if (checkProductId) {
						if (itemIdMap.containsKey(productId.toString())) {
							currentItem = itemIdMap.get(productId.toString());
							currentItem.updateValues(numVisits, addToCarts, numTransactions);
						} else if (productId.toString().length() > 0 && !productId.toString().equals("#")) {
							currentItem = new Item(productId.toString(), numVisits, addToCarts, numTransactions);
							itemIdMap.put(productId.toString(), currentItem);
						}
						
					}
				}
				// Counters are per record, so each record adds at most 1 to each count, and a
				// single record never yields both a visit and a transaction.
				numVisits = 0;
				addToCarts = 0;
				numTransactions = 0;
			}

			// Iteration follows HashMap order, unrelated to record order.
			for (String item : itemIdMap.keySet()) {
				result.add(new Text(itemIdMap.get(item).toString()));
			}
			return result;
		} catch (Exception e) {
			// Errors are printed and swallowed, so the row yields an empty list instead of failing
			// the query.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getDisplayString(String[] children) {
		// Null children give null; otherwise the first child is shown in parentheses after the
		// class name.
		return children == null ? null : this.getClass().getCanonicalName() + "(" + children[0] + ")";
	}
}
