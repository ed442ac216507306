/*
 * Builds the Hive object inspector list for the same 25-field visit struct whose names
 * SamsclubAthenaSessionStructFields gives, with one inspector per name in the same order. Every
 * field is read as a Hadoop Text string, which is the form
 * SamsclubSessionEventsChain.getWritableStructObject produces. Names, inspectors and values
 * therefore line up only by position and count. Adding or reordering a field means changing all
 * three lists together.
 */
package com.miroro.athena.object;

import java.util.ArrayList;

import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;

public class SamsclubAthenaSessionStructInspector {
	/**
	 * Filled on each call to the getter and never cleared, so its size grows by 25 every time the
	 * getter runs.
	 */
	private ArrayList<ObjectInspector> sessionStructObjectInspector = new ArrayList<ObjectInspector>();
	 
	/**
	 * Appends 25 writable string inspectors, one per field name, and returns the field itself. A
	 * second call on the same instance yields 50 entries, which no longer pairs with a 25-name
	 * list.
	 */
	public final ArrayList<ObjectInspector> getSessionStructObjectInspector(){
		// The same shared writableStringObjectInspector is added at every position; it reads Text
		// values, not java.lang.String.
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
		sessionStructObjectInspector.add(PrimitiveObjectInspectorFactory.writableStringObjectInspector);

		return sessionStructObjectInspector;
}}
