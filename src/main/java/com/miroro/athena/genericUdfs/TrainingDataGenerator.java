/*
 * Hive generic UDF that tells whether, in a session's time-ordered pages, a second event follows a
 * first one. The first argument is an array of "timestamp***page" strings, and the second and
 * third are the two event strings. evaluate builds a timestamp-to-page map, then either hands it
 * to compareWithHomepage when the first event is the homepage constant or runs the same scan
 * inline. Both scans sort the timestamps as strings and mark the first page equal to the first
 * event. They return true at the first page from there on that contains the second event.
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
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.WritableStringObjectInspector;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.io.Text;

public class TrainingDataGenerator extends GenericUDF {
    protected ObjectInspector[] argumentOIs;

    /**
     * Set by initialize and read for the array's length and elements in evaluate.
     */
    ListObjectInspector loInspector;
    WritableStringObjectInspector soInspectorOne;
    WritableStringObjectInspector soInspectorTwo;
    private final String homepage = "http://www.shop.example/";


    @Override
    public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {
        if(arguments.length != 3){
        	throw new UDFArgumentException("Only 3 arguments needed, found " + arguments.length);
        }
        
        if(!arguments[0].getCategory().equals(Category.LIST)){
            throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() +
                    " must be " + "array" + ", but " + arguments[0].getTypeName()
                    + " was found.");            
        }

        loInspector = (ListObjectInspector) arguments[0];
        // The second and third arguments must come with writable string inspectors; other
        // inspectors fail this cast.
        soInspectorOne = (WritableStringObjectInspector) arguments[1];
        soInspectorTwo = (WritableStringObjectInspector) arguments[2];
        return PrimitiveObjectInspectorFactory.writableBooleanObjectInspector;
    }

    @Override
    public BooleanWritable evaluate(DeferredObject[] arguments) throws HiveException {
    	
        HashMap<String, String> timestampToPage = new HashMap<String, String> ();
        if(arguments != null && arguments.length == 3){
        	
	        String eventOne = soInspectorOne.getPrimitiveJavaObject(arguments[1].get());
	        String eventTwo = soInspectorTwo.getPrimitiveJavaObject(arguments[2].get());
	        int nelements = loInspector.getListLength(arguments[0].get());
	        for (int i = 0; i < nelements; i++) {
	            LazyString udfInputString = (LazyString) loInspector.getListElement(arguments[0].get(), i);
	            Text input = new Text(udfInputString.getWritableObject());
	            // The asterisks are escaped because split takes a regular expression; each element
	            // must contain "***".
	            String [] record = input.toString().split("\\*\\*\\*");
	            
	            // Repeated timestamps keep the last page.
	            timestampToPage.put(record[0], record[1]);
	            
	        }	        
	        if(eventOne.equals(homepage)){
	        	return new BooleanWritable(compareWithHomepage(eventTwo, timestampToPage));
	        }
	        
	        else {
	        	
	        	Iterator<String> itr = timestampToPage.keySet().iterator();
				boolean isValidRecord = false;
				List<String> timestamps = new ArrayList<>();
				while(itr.hasNext()){
					String tstamp = itr.next();
					timestamps.add(tstamp);
					// This pre-check matches pages that contain eventOne, while the scan below
					// starts only at a page equal to it. A session with only partial matches
					// therefore returns false.
					if(timestampToPage.get(tstamp).contains(eventOne) && isValidRecord == false){
						isValidRecord = true;
					}					
				}	
				boolean firstPageFound = false;
				if (isValidRecord){
					//Need to sort this list in ascending order since timestamps are strings.
					Collections.sort(timestamps);
	
					for (String timestamp : timestamps){					
						if(timestampToPage.get(timestamp).equals(eventOne) && firstPageFound == false){
							firstPageFound = true;
						}
						// The start page itself is tested too, so when eventTwo is contained in
						// the eventOne page (e.g. both "/cart"), the result is true at once.
						if (firstPageFound && timestampToPage.get(timestamp).contains(eventTwo)){
							return new BooleanWritable(true); 
						}
					}
					return new BooleanWritable(false);
				}else{
					return new BooleanWritable(false);
				}
				
	        }	
	        
        }else{
        	String errorMsg = "Received ";
			
			if(arguments == null){
				errorMsg += "null";
			}else{
				errorMsg += arguments.length + " elements instead of 3";
			}
			
			throw new HiveException(errorMsg);
		}
    }

	/**
	 * Same scan as evaluate's else branch, but both the pre-check and the start marker compare
	 * pages to the homepage constant exactly. Example: sorted pages homepage, "/p", "/add_to_cart"
	 * with eventTwo "add_to_cart" return true at the third page. With no homepage in the map, the
	 * result is false.
	 */
	private boolean compareWithHomepage(String eventTwo, HashMap<String, String> timestampToPage) {
		
		
		Iterator<String> itr = timestampToPage.keySet().iterator();
		boolean isValidRecord = false;
		List<String> timestamps = new ArrayList<>();
		while(itr.hasNext()){
			String tstamp = itr.next();
			timestamps.add(tstamp);
			if(timestampToPage.get(tstamp).equals(homepage) && isValidRecord == false){
				isValidRecord = true;
			}
			
		}	
		boolean homepageFound = false;
		
		if (isValidRecord){
			//Need to sort this list in ascending order since timestamps are strings.
			Collections.sort(timestamps);

			for (String timestamp : timestamps){					
				if(timestampToPage.get(timestamp).equals(homepage) && homepageFound == false){
					homepageFound = true;
				}
				if (homepageFound && timestampToPage.get(timestamp).contains(eventTwo)){
					return true; 
				}
			}
			return false;
		}
		else{
			return false;
		}
	}

    
    @Override
     public String getDisplayString(String[] children) {
    	 
        // Shows the class name and all three argument strings; a null array gives null.
        return children == null ? null : this.getClass().getCanonicalName() + " " + children[0] + ", " + children[1] + ", " + children[2];
    }
}
