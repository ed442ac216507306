/*
 * Checks that the session-event chain classes turn a "***"-joined event string into a struct row
 * that their matching struct inspector reads back field by field. Each field name is used as its
 * own value, so any shifted or swapped field fails the comparison.
 */
package com.miroro.athena.object;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.junit.Test;

public class SessionEventsChainTest {

	/** Each field's value is its own name, so every field must come back under its name. */
	private static void assertEachFieldUnderItsName(List<String> names, List<ObjectInspector> inspectors, Object[] row) {
		// The standard struct inspector pairs names and inspectors by position with the slots of
		// the Object[] row.
		StructObjectInspector inspector = ObjectInspectorFactory.getStandardStructObjectInspector(names, inspectors);
		for (String name : names) {
			assertEquals(name, inspector.getStructFieldData(row, inspector.getStructFieldRef(name)).toString());
		}
	}

	@Test
	public void sessionEventsChainBecomesAStructRow() {
		List<String> names = new AthenaSessionStructFields().getSessionStructFields();
		Object[] row = new SessionEventsChain(String.join("***", names)).getWritableStructObject();

		assertEachFieldUnderItsName(names, new AthenaSessionStructInspector().getSessionStructObjectInspector(), row);
	}

	@Test
	public void samsclubSessionEventsChainBecomesAStructRow() {
		List<String> names = new SamsclubAthenaSessionStructFields().getSessionStructFields();
		Object[] row = new SamsclubSessionEventsChain(String.join("***", names)).getWritableStructObject();

		assertEachFieldUnderItsName(names, new SamsclubAthenaSessionStructInspector().getSessionStructObjectInspector(), row);
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void aShortEventStringIsRefused() {
		// An event string with only two parts is expected to make the constructor throw
		// ArrayIndexOutOfBoundsException.
		new SessionEventsChain("a***b");
	}
}
