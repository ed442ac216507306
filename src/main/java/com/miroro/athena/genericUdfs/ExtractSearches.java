/*
 * Hive UDF that returns the distinct search queries found in a visit chain, an array of structs,
 * leaving out the '#' placeholder. initialize checks for one array argument and caches the list
 * and element inspectors. evaluate walks each element, reads search_query and page_type, and
 * tallies every query that is not '#' in a map from query to count. Only the map's keys reach the
 * output, so counts and order are not part of the result.
 */
package com.miroro.athena.genericUdfs;

import com.miroro.athena.Constants.AthenaConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class ExtractSearches extends GenericUDF {

	private ListObjectInspector visitChainListObjectInspector;
	private StructObjectInspector visitChainStructInspector;

	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments)
			throws UDFArgumentException {

		if (arguments.length != 1) {
			throw new UDFArgumentException("Only 1 argument needed, found " + arguments.length);
		}

		if (!arguments[0].getCategory().equals(ObjectInspector.Category.LIST)) {
			throw new UDFArgumentTypeException(0, "Argument 1 of function "
						+ this.getClass().getCanonicalName() + " must be "
						+ "array" + ", but "
						+ arguments[0].getTypeName() + " was found.");
		}

		visitChainListObjectInspector = (ListObjectInspector) arguments[0];
		// The cast requires an array of structs.
		visitChainStructInspector = (StructObjectInspector) visitChainListObjectInspector
				.getListElementObjectInspector();

		// Returns string array of all searches by session
		return ObjectInspectorFactory.getStandardListObjectInspector(
				PrimitiveObjectInspectorFactory.writableStringObjectInspector);

	}

	@SuppressWarnings("deprecation")
	@Override
	public Object evaluate(DeferredObject[] arguments) throws HiveException {

		// Only the array reference is checked here; arguments[0] is used directly below.
		if (arguments == null)
			throw new HiveException("Received null arguments");

		List<Text> output = new ArrayList<Text>();
		// Maps each query to its occurrence count, though only the keys are returned.
		Map<String, Integer> searches = new HashMap<String, Integer>();

		// Extract page_type and search_query fields and build output
		int nelements = visitChainListObjectInspector.getListLength(arguments[0].get());
	   
	   for ( int i = 0; i < nelements; i++ ) {

			// Both fields must resolve on the element struct before either is read.
			if ((visitChainStructInspector.getStructFieldRef("search_query") != null) &&(visitChainStructInspector.getStructFieldRef("page_type") != null )) {

				LazyString pageTypeFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_type"));

				LazyString queryStringFieldValue = (LazyString) visitChainStructInspector .getStructFieldData(visitChainListObjectInspector.getListElement( arguments[0].get(), i), visitChainStructInspector .getStructFieldRef("search_query"));

				// page_type is only checked for null; its value is never compared.
				if (queryStringFieldValue != null && pageTypeFieldValue != null) {

					Text searchTerm = new Text(queryStringFieldValue.getWritableObject());
					
					// '#' marks an empty query and is skipped.
					if (!(searchTerm.toString().equals(AthenaConstants.EMPTY_FIELD_VISIT_CHAIN))){
						
						// Example: queries shoes, #, shoes leave {shoes=2} and output [shoes].
						int count = searches.containsKey(searchTerm.toString()) ? searches.get(searchTerm.toString()) : 0;
						searches.put(searchTerm.toString(), count + 1);
					}
				}
			}
		}
	
	// Return distinct search terms
	Iterator<String> itr = (searches.keySet()).iterator();
	// Follows HashMap key order, so the output order is not fixed.
	while (itr.hasNext()) {
		output.add(new Text(itr.next()));
	}
	
	return output;

  }

	@Override
	public String getDisplayString(String[] children) {
		return children == null ? null : this.getClass().getCanonicalName() + " " + children[0];
	}

}
