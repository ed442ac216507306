/*
 * Hive generic UDF that splits a dash-separated category string into parts and gives each part an
 * equal weight, returning a list of "part~weight" strings. initialize accepts one primitive
 * argument and keeps its inspector. evaluate converts the value to a trimmed string, splits it
 * with Guava's Splitter, and builds the list of Text values.
 */
package com.miroro.athena.genericUdfs;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector.Category;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.WritableStringObjectInspector;
import org.apache.hadoop.io.Text;

public class POVCategoryWeights extends GenericUDF {

	public WritableStringObjectInspector soInspector;
	/**
	 * Set by initialize; evaluate reads the argument's Java value through it.
	 */
	public PrimitiveObjectInspector strObjectInspector;
	

	public Object evaluate(DeferredObject[] arguments) throws HiveException {

		
		if(arguments != null && arguments.length == 1){
			
			List<Text> result = new ArrayList<>();
			// A null category gives null.
			if(arguments[0].get() == null)
				return null;
			// Any primitive type is turned into text through toString, so a number is split the
			// same way as a string.
			String category = strObjectInspector.getPrimitiveJavaObject(arguments[0].get()).toString().trim();
			
			Splitter splitter = null;
			String [] categories = null;
			if(category.contains("-")){
				// Empty pieces are dropped, so "shoes--bags" still gives two parts.
				splitter = Splitter.on("-").omitEmptyStrings();
				categories = Iterables.toArray(splitter.split(category), String.class);
				
				if(categories != null){
					// Each weight is 1 divided by the part count, e.g. "shoes-bags" gives
					// "shoes~0.5" and "bags~0.5". A string of only dashes has no parts, so the
					// list comes back empty.
					double weight = 1.0 / categories.length;
					for (String cat : categories){
						//This value should be a text, the first element is the category and the second is its weight.
						result.add(new Text(cat.trim() + "~" + weight));
					}
					return result;
				}
				
			}else{
				// Without a dash the whole category gets weight 1.0, e.g. "shoes" gives
				// ["shoes~1.0"].
				result.add(new Text(category + "~" + 1.0));
				return result;
			}	
			
			return result;			
		}else{
			String errorMsg = "Received ";
			
			if(arguments == null){
				errorMsg += "null argument";
			}else{
				errorMsg += arguments.length + " elements instead of 1";
			}
			
			throw new HiveException(errorMsg);
		}
	}

	@Override
	public String getDisplayString(String[] children) {
		return children == null ? null : this.getClass().getCanonicalName() + "(" + children[0] + ")";
	}

	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {
		if(arguments.length != 1){
            throw new UDFArgumentException("Expected 1 argument, instead received " + arguments.length);
        }
		
		if(!arguments[0].getCategory().equals(Category.PRIMITIVE)){
            throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() +
                    " must be " + "string" + ", but " + arguments[0].getTypeName()
                    + " was found.");            
        }
		
		strObjectInspector = (PrimitiveObjectInspector) arguments[0];
		// The result is declared as a list of writable strings, matching the List of Text that
		// evaluate returns.
		return ObjectInspectorFactory.getStandardListObjectInspector(PrimitiveObjectInspectorFactory.writableStringObjectInspector);

	}

}
