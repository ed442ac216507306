/*
 * Hive UDF that labels a chain of '***'-delimited event strings by whether it looks deal-driven
 * and whether it converted. Only the first element can set the deal flag, when its field 12
 * contains deal, sale, clearance or coupons. The first element whose field 4 contains "65" ends
 * the scan with a converted label; if none does, a not-converted label is returned.
 */
package com.miroro.athena.genericUdfs;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class DealSeekers extends GenericUDF {

	protected ObjectInspector[] argumentOIs;

	ListObjectInspector loInspector;

	 @Override
	 public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {

	   if (arguments.length != 1)
	     throw new UDFArgumentException("Only 1 argument needed, found " + arguments.length);

	    if (!arguments[0].getCategory().equals(ObjectInspector.Category.LIST)) {
            throw new UDFArgumentTypeException(0, "Argument 1 of function "
                          + this.getClass().getCanonicalName() + " must be "
                          + "array" + ", but "
                          + arguments[0].getTypeName() + " was found.");
      }
      
    // The array must hold strings, since evaluate casts each element to LazyString.
    loInspector = (ListObjectInspector) arguments[0];
      
	    return PrimitiveObjectInspectorFactory.writableStringObjectInspector;

	 }

	 @Override
	 public Object evaluate(DeferredObject[] arguments) throws HiveException {
		 
		 if(arguments != null && arguments.length == 1) {
			
		     int nelements = loInspector.getListLength(arguments[0].get());
		     boolean isDealSeeker = false;
		     
		 for(int i=0; i<nelements;i++) {

		     LazyString udfInputString = (LazyString) loInspector.getListElement(arguments[0].get(), i);
		     Text input = new Text(udfInputString.getWritableObject());
		     
		     // Splits on the literal "***"; a record needs 13 fields for the deal check and 5 for
		     // the conversion check.
		     String record[] = input.toString().split("\\*\\*\\*");
		     // Without braces, the deal check nests under this length test, so a short first
		     // record leaves the flag false.
		     if(record != null && record.length > 12)
		     if(i == 0 && (record[12].contains("deal") ||
		    		 record[12].contains("sale") ||
		    		 record[12].contains("clearance") ||
		    		 record[12].contains("coupons"))) {
		    	 	isDealSeeker = true;
		     }
		     if(record.length > 4) {
		    	 // Element 0 runs its deal check before this test, so it can set the flag and
		    	 // convert in the same pass.
		    	 if( record[4].contains("65")) //converted
		    		 if( isDealSeeker)
		    			 return new Text("Deal_Seeker-Converted"); 
				    	 else
				    		 return new Text("Non_Deal_seeker-Converted");
		     }
		     
		 }
		 // The four labels differ in case, so callers must match them exactly.
		 if(isDealSeeker)
			 return new Text("deal_seeker_Not_converted");
		 else
			 return new Text("not_deal_seeker_not_converted"); 
		 }
		 else {	 
			// A null or wrong-length argument array raises HiveException.
			throw new HiveException("Received " + (arguments == null ? "null" : arguments.length + " elements instead of 1" ));
		 }		 
	 }

	@Override
	public String getDisplayString(String[] children) {
	 return children == null ? null : this.getClass().getCanonicalName() + " " + children[0];
	}

}
