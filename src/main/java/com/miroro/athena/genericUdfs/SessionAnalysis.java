/*
 * Hive generic UDF that measures, within one session, how many positions and whole minutes pass
 * from the first homepage visit to the first later add-to-cart page. evaluate turns each
 * "timestamp~page" array element into a map from timestamp to page and sorts the timestamps as
 * strings. It then locates both events by their 1-based position in that order and returns
 * "hops~minutes" as Text. initialize only checks that the single argument is an array and stores
 * its inspector for evaluate.
 */
package com.miroro.athena.genericUdfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector.Category;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorConverters;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.WritableStringObjectInspector;
import org.apache.hadoop.io.Text;

public class SessionAnalysis extends GenericUDF {
	protected ObjectInspector[] argumentOIs;

	/**
	 * Set by initialize; evaluate casts the elements read through it to LazyString.
	 */
	ListObjectInspector loi;
	WritableStringObjectInspector elOi;
	private transient ObjectInspectorConverters.Converter[] converters;

	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {
		if (arguments.length != 1) {
			throw new UDFArgumentException("Only 1 argument needed, found " + arguments.length);
		}

		if (!arguments[0].getCategory().equals(Category.LIST)) {
			throw new UDFArgumentTypeException(0,
					"Argument 1 of function " + this.getClass().getCanonicalName() + " must be "
							+ "array" + ", but " + arguments[0].getTypeName()
							+ " was found.");
		}
		loi = (ListObjectInspector) arguments[0];
		
		return PrimitiveObjectInspectorFactory.writableStringObjectInspector;
	}

	public Object evaluate(DeferredObject[] arguments) throws HiveException {

		HashMap<String, String> timestampToPage = new HashMap<String, String> ();
		String homepage = "http://www.shop.example/";
		if (arguments != null && arguments.length == 1) {
			int nelements = loi.getListLength(arguments[0].get());
			
			for (int i = 0; i < nelements; i++) {
				LazyString udfInputString = (LazyString) loi.getListElement(arguments[0].get(), i);
				Text input = new Text(udfInputString.getWritableObject());
				// Each element must contain a "~"; the text before it is the timestamp and the
				// text after it is the page. Repeated timestamps keep the last page.
				String [] record = input.toString().split("~");
				
				timestampToPage.put(record[0], record[1]);
				
			}	
			
			Iterator<String> itr = timestampToPage.keySet().iterator();
			boolean isValidRecord = false;
			List<String> timestamps = new ArrayList<>();
			while(itr.hasNext()){
				String tstamp = itr.next();
				timestamps.add(tstamp);
				// The session is analysed only if some page equals the homepage constant exactly.
				if(timestampToPage.get(tstamp).equals(homepage) && isValidRecord == false){
					isValidRecord = true;
				}
				
			}	
			int hopPosition = 0;
			int cartPosition = 0;
			int counter = 0;
			Long hopTimestamp = null;
			Long addToCartTimestamp = null;
			boolean homepageFound = false;
			
			if (isValidRecord){
				//Need to sort this list in ascending order since timestamps are strings.
				Collections.sort(timestamps);

				for (String timestamp : timestamps){
					if (++counter >= 0){
						// Only the first homepage visit sets the start. Add-to-cart pages seen
						// before it are ignored, and the loop stops at the first one after it.
						if(timestampToPage.get(timestamp).equals(homepage) && homepageFound == false){
							// The timestamps at these two events must parse as long integers.
							hopTimestamp = Long.parseLong(timestamp);
							hopPosition = counter;
							homepageFound = true;
						}else {
							if (homepageFound && timestampToPage.get(timestamp).contains("add_to_cart")){
								addToCartTimestamp = Long.parseLong(timestamp);
								cartPosition = counter;
								break;
							}
						}
					}	
				}
			}	
			int numberOfHops = 0;
			
			// Example: sorted pages homepage, product, add_to_cart give positions 1 and 3, so 2
			// hops. With no cart page after the homepage, cartPosition stays 0 and the result is
			// the negated homepage position. With no homepage, both positions are 0.
			numberOfHops = cartPosition - hopPosition;
			
			
			int timeDifference = 0;
			if (hopTimestamp != null && addToCartTimestamp != null)
				timeDifference = (int) (((1.0*(addToCartTimestamp - hopTimestamp))/60000));
			
			
			String result = numberOfHops + "~" + timeDifference;
			
			return new Text(result);
		} else {
			String errorMsg = "received ";

			if (arguments == null) {
				errorMsg += "null";
			} else {
				errorMsg += arguments.length + " elements instead of 1";
			}

			throw new HiveException(errorMsg);
		}

	}
	
	@Override
	public String getDisplayString(String[] children) {
		return children == null ? null : this.getClass().getCanonicalName() + "(" + children[0] + ")";
	}
}
