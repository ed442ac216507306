/*
 * Hive generic UDF that returns true when any string element of an array contains a given search
 * string, and false otherwise. initialize checks that the first argument is an array of strings
 * and the second a string, and keeps both object inspectors in fields. evaluate reads the array's
 * length and elements through those inspectors and stops at the first match. initialize must run
 * before evaluate, since evaluate uses the stored inspectors without checking them.
 */
package com.miroro.athena.genericUdfs;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.UDFType;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector.Category;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector.PrimitiveCategory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.io.Text;

@UDFType(deterministic = true)

public class ListContains extends GenericUDF
{

    /**
     * Set by initialize from the first argument; evaluate uses it to read the array's length and
     * each element.
     */
    private ListObjectInspector athenaListObjectInspector;

    /**
     * Inspector of the second argument, used to turn the deferred search value into a Java String.
     */
    private PrimitiveObjectInspector stringObjectInspector;


    @Override
    public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException
    {
        if (arguments.length != 2)
        {
            throw new UDFArgumentException("Expected 2 arguments, instead received " + arguments.length);
        }

        if (!arguments[0].getCategory().equals(Category.LIST))
        {
            throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be " + "array"
                    + ", but " + arguments[0].getTypeName() + " was found.");
        }

        athenaListObjectInspector = (ListObjectInspector) arguments[0];

        // The elements must be strings; evaluate casts each element to LazyString, so the array must
        // hold lazily deserialized strings.
        if (athenaListObjectInspector.getListElementObjectInspector().getCategory() != Category.PRIMITIVE
                || ((PrimitiveObjectInspector) athenaListObjectInspector.getListElementObjectInspector()).getPrimitiveCategory() != PrimitiveCategory.STRING)
        {
            throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be an array of string "
                    + " but is an array of " + athenaListObjectInspector.getListElementObjectInspector().getCategory().name());
        }
        // Only a primitive second argument has its category checked here; whatever is passed is
        // then cast to a primitive inspector below.
        if (arguments[1].getCategory() == Category.PRIMITIVE)
        {
            PrimitiveObjectInspector primitiveObjInspector = (PrimitiveObjectInspector) arguments[1];
            if (primitiveObjInspector.getPrimitiveCategory() != PrimitiveCategory.STRING)
            {
                throw new UDFArgumentTypeException(1, "Argument 2 of function " + " should be string but " + arguments[1].getTypeName() + " is found");
            }
        }
        stringObjectInspector = (PrimitiveObjectInspector) arguments[1];
        // Declares a BooleanWritable result, matching the objects evaluate returns.
        return PrimitiveObjectInspectorFactory.writableBooleanObjectInspector;

    }

    @Override
    public Object evaluate(DeferredObject[] arguments) throws HiveException
    {

        int listElementsCount = athenaListObjectInspector.getListLength(arguments[0].get());
        // Read once per row and reused for every element.
        String searchTerm = (String) stringObjectInspector.getPrimitiveJavaObject(arguments[1].get());


        // loop through items in the Athena array
        for (int i = 0; i < listElementsCount; i++)
        {

            LazyString listValue = (LazyString) athenaListObjectInspector.getListElement(arguments[0].get(), i);
            // Builds a new Text from the element's bytes before comparing; a null element or search
            // term matches nothing.
            Text textValue = listValue == null ? null : new Text(listValue.getWritableObject());

            if (textValue != null && searchTerm != null)
            {
                // An exact match returns true here; otherwise a substring match also returns true.
                // For example, searching "hat" in ["shoes", "red-hat"] finds nothing in "shoes"
                // and returns true at "red-hat".
                if (searchTerm.equals(textValue.toString()))
                {
                    return new BooleanWritable(true);
                }
                else if (textValue.toString().contains(searchTerm))
                {
                    return new BooleanWritable(true);
                }
            }


        }
        // Reached for an empty array, a null search term or when no element matches.
        return new BooleanWritable(false);
    }

    @Override
    public String getDisplayString(String[] arguments)
    {

        // Renders as the class's canonical name followed by the first two argument strings; a null
        // array gives null.
        return  (arguments == null)?null:this.getClass().getCanonicalName() + " " + arguments[0] + ", " + arguments[1];
    }

}
