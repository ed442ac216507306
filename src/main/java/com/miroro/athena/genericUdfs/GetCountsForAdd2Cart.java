/*
 * Hive function that counts how many structs in an array have an is_add2cart field whose text is
 * exactly "1", and returns the count as an int. initialize checks that there is one argument, that
 * it is an array and that its elements are structs, then stores both inspectors for evaluate.
 * Elements with a null is_add2cart value are skipped.
 */
package com.miroro.athena.genericUdfs;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;

public class GetCountsForAdd2Cart extends GenericUDF
{
	private ListObjectInspector visitChainListObjectInspector;
	private StructObjectInspector visitChainStructInspector;
	
	@Override
	public 	ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException
	{
		if(arguments.length != 1)
		{
			throw new UDFArgumentException("Expected 1 argument, instead received " + arguments.length);
		}
			
		if (!arguments[0].getCategory().equals(ObjectInspector.Category.LIST)) 
		{
			throw new UDFArgumentTypeException(0, "Argument 1 of function "
					+ this.getClass().getCanonicalName() 
					+ " must be "
					+ "array" 
					+ ", but " 
					+ arguments[0].getTypeName()
					+ " was found.");
		}
		
		this.visitChainListObjectInspector = (ListObjectInspector)arguments[0];
		// Unlike a bare cast, this rejects an array of non-structs at setup time with a clear
		// error, before any row is read.
		if(this.visitChainListObjectInspector.getListElementObjectInspector().getCategory() != ObjectInspector.Category.STRUCT)
			throw new UDFArgumentTypeException(0, "Argument 1 of function "
					+ this.getClass().getCanonicalName() 
					+ " must be "
					+ "an array of structs " 
					+ " but is an array of " 
					+ this.visitChainListObjectInspector.getListElementObjectInspector().getCategory().name());
		this.visitChainStructInspector = (StructObjectInspector) this.visitChainListObjectInspector.getListElementObjectInspector();
		
		// The result type is a writable int, so evaluate must return an IntWritable.
		return PrimitiveObjectInspectorFactory.writableIntObjectInspector;
	}
	
	@Override
	public Object evaluate(DeferredObject[] arguments) throws HiveException
	{
		int add2cart_cnt = 0;
		
		// An empty array skips the loop and returns 0.
		int listelementscount = this.visitChainListObjectInspector.getListLength(arguments[0].get());
		
		
		for (int i=0; i<listelementscount; i++)
		{
			// Each element must carry an is_add2cart field stored as a LazyString; a null one is skipped.
			LazyString isAdd2CartObject = (LazyString)this.visitChainStructInspector.getStructFieldData(
					this.visitChainListObjectInspector.getListElement(arguments[0].get(), i), 
					this.visitChainStructInspector.getStructFieldRef("is_add2cart"));
			if (isAdd2CartObject == null)
				continue;
			
			Text isAdd2Cart = new Text(isAdd2CartObject.getWritableObject());
			
			// Only the exact string "1" counts; "true", " 1" or "01" are not counted.
			if (isAdd2Cart.toString().equals("1"))
				add2cart_cnt ++;
		}
		
		return new IntWritable(add2cart_cnt);
	}

	
	@Override
	public String getDisplayString(String[] arguments) {
			// Shows the class name and only the first argument's expression.
			return arguments == null ? null : this.getClass().getCanonicalName() + " " + arguments[0];
	}

}
