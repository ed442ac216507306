package com.miroro.athena.udfs;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;

/**
 * Null, empty, no "b30msc=", nothing after it, or no ";Path" after the value all give null. For
 * example, "b30msc=abc;Path=/" gives "abc".
 */
@UDFType(deterministic = true)
public class GetB30mscCookieValue extends UDF {
	private static final String B30MSC_START = "b30msc=";
	private static final String B30MSC_END = ";Path";

	/**
	 * Get b30msc cookie value from Set-Cookie header value
	 * @param data Set-Cookie header value
	 * @return b30msc cookie value from Set-Cookie header or null if no value found
	 */
	public String evaluate(String data) {
		String retVal = null;

		// if null or empty - return null
		if (data == null || data.length() <= 0) {
			return retVal;
		}

		int idx = data.indexOf(B30MSC_START);
		int start = idx + B30MSC_START.length();
		// if index of 'b30msc=' is negative / nothing after 'b30msc=' - return null
		if (!(idx >= 0 && start < data.length())) {
			return retVal;
		}

		int idx2 = data.indexOf(B30MSC_END, start);
		// if ';Path' string isn't found / it is at 0 - return null
		if (!(idx2 > 0)) {
			return retVal;
		}
		retVal = data.substring(start, idx2);

		return retVal;
	}
}
