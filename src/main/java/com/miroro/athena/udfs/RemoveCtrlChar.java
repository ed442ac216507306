package com.miroro.athena.udfs;

import com.google.common.base.CharMatcher;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;

/**
 * @Description : Custom UDF to remove all control characters
 */

@UDFType(deterministic = true)
public class RemoveCtrlChar extends UDF {

	public String evaluate(String input){
		// A null input gives null. This also strips tab, CR and LF, since they are ISO control characters.
		if (input == null)
			return null;
		String out=CharMatcher.JAVA_ISO_CONTROL.removeFrom(input);
		return out;
	}
	
}
