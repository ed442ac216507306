/*
 * Builds the list of Hive object inspectors for the session columns, one entry per column. Each
 * entry is the writable string inspector, which reads column values as Hadoop Text.
 * getSessionStructObjectInspector adds 26 entries, the same count as the names in
 * AthenaSessionStructFields. If the two lists are paired by position, a column added to one needs
 * a matching entry at the same position in the other.
 */
package com.miroro.athena.object;

import java.util.ArrayList;

import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;

public class AthenaSessionStructInspector {

	/**
	 * Lives as long as the instance and is never cleared, so each call to the getter appends
	 * another 26 inspectors. A second call on the same object returns 52.
	 */
	private ArrayList<ObjectInspector> sessionStructObjectInspector = new ArrayList<ObjectInspector>();
	/**
	 * The method is final, so subclasses cannot change the column types. It returns the field
	 * itself, so entries a caller adds or removes stay in the list for later calls.
	 */
	public final ArrayList<ObjectInspector> getSessionStructObjectInspector(){
		// Every column, including the timing and id columns, is exposed as a string here. A column
		// with another type would need a different inspector from PrimitiveObjectInspectorFactory
		// at its position.
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		sessionStructObjectInspector
		.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector); 
		// The list is in column order. The first entry is for req_start_time, the last for
		// is_add2cart.
		return sessionStructObjectInspector;
	}
}
