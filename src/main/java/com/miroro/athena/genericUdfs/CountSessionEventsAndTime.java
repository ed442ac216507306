/*
 * Hive UDF that counts the events in a visit chain whose page_url is not the '#' placeholder and
 * measures the span of their request times. initialize accepts a single array of structs and
 * caches the inspectors that evaluate uses to read page_url and req_start_time from each element.
 * evaluate returns the string "<count>_<duration>", with duration in the units of req_start_time.
 * Any exception while reading the chain is caught and printed, and the values gathered up to that
 * point are still returned.
 */
package com.miroro.athena.genericUdfs;

import com.miroro.athena.Constants.AthenaConstants;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class CountSessionEventsAndTime extends GenericUDF {
               
/**
 * Both inspectors are set by initialize and must be in place before evaluate runs.
 */
private ListObjectInspector visitChainListObjectInspector;
private StructObjectInspector visitChainStructInspector;

@Override
public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {

	// Validation
	if (arguments.length != 1) {
		   throw new UDFArgumentException("Expected 1 argument, instead received " + arguments.length);
	       }
	    if (!arguments[0].getCategory().equals(ObjectInspector.Category.LIST)) {
	          throw new UDFArgumentTypeException(0, "Argument 1 of function "
	                        + this.getClass().getCanonicalName() + " must be "
	                        + "array" + ", but "
	                        + arguments[0].getTypeName() + " was found.");
	    }

	    visitChainListObjectInspector = (ListObjectInspector) arguments[0];

	    if (visitChainListObjectInspector.getListElementObjectInspector()
	                  .getCategory() != ObjectInspector.Category.STRUCT) {
	           throw new UDFArgumentTypeException(
	                        0,
	                        "Argument 1 of function "
	                                     + this.getClass().getCanonicalName()
	                                     + " must be "
	                                     + "an array of structs "
	                                     + " but is an array of "
	                                     + visitChainListObjectInspector
	                                                  .getListElementObjectInspector()
	                                                  .getCategory().name());
	    }

  	visitChainStructInspector = (StructObjectInspector) visitChainListObjectInspector
                .getListElementObjectInspector();
  	
	// Returns "<event count>_<session duration>" as a string
  	return PrimitiveObjectInspectorFactory.writableStringObjectInspector;

}

/**
 * An empty chain skips the loop and yields "0_0".
 */
@SuppressWarnings("deprecation")
@Override
public Object evaluate(DeferredObject[] arguments) throws HiveException {
	
	int count = 0;
	// Zero means unset, so a request time of 0 lets the next event seed the start again.
	long sessionStartTime = 0;
	long sessionEndTime = 0;
	long requestStart = 0;
	Text reqStartTime =null;

	try {	
		// Extract page_url and req_start_time fields to count events and calculate session duration
			int listElementsCount = visitChainListObjectInspector.getListLength(arguments[0].get());

			for ( int i = 0; i < listElementsCount; i++ ) {
					
				// A null page_url or req_start_time, or a non-numeric time, throws here and ends
				// the loop; the catch below keeps the partial result.
				LazyString pageUrlFieldValue = (LazyString) visitChainStructInspector
		                      			   .getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0]
		                      			   												.get(), i)
		                      			   ,visitChainStructInspector.getStructFieldRef("page_url"));
				
				Text pageUrl = new Text (pageUrlFieldValue.getWritableObject());
				
				LazyString reqStartTimeFieldValue = (LazyString) visitChainStructInspector
							 .getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0]
							              		.get(), i)
					        		   ,visitChainStructInspector.getStructFieldRef("req_start_time"));
	                                    
				reqStartTime = new Text(reqStartTimeFieldValue.getWritableObject());
				requestStart = Long.parseLong(reqStartTime.toString());
				
				// The first event seeds the start even when its page_url is '#': times 50 ('#')
				// then 100 give start 50, end 100 and duration 50.
				if (sessionStartTime == 0)
					sessionStartTime = requestStart;
				
				if (!(pageUrl.toString().equals(AthenaConstants.EMPTY_FIELD_VISIT_CHAIN))){
					// The start moves back to any earlier or equal time, and the end forward to any
					// later one: times 100, 300, 200 give start 100, end 300 and duration 200.
					if (requestStart <= sessionStartTime)
						sessionStartTime = requestStart;
					else if (requestStart > sessionEndTime)
						sessionEndTime = requestStart;
				
					// Only non-'#' events are counted, though the time of every event is parsed.
					count++;
				}
				
			}
		} catch (Exception e) {
			// Errors are printed, not rethrown, so a bad row still produces output.
			e.printStackTrace();
		}

	// No later request seen means the session has no measurable duration
	int totalTime = sessionEndTime > sessionStartTime ? (int) (sessionEndTime - sessionStartTime) : 0;
	
	// Example: three counted events spanning 200 give "3_200".
	String output = count + "_" + totalTime;
	    
	return new Text(output);

}

@Override
public String getDisplayString(String[] children) {
	return children == null ? null : this.getClass().getCanonicalName() + "(" + children[0] + ")";
}

}
