/*
 * Looks up one key in an ampersand-separated key=value string and returns its value, URL-decoded
 * as UTF-8 when asked, or null when the key is absent.
 */
package com.miroro.athena.udfs;

import java.net.URLDecoder;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;

@UDFType(deterministic = true) 
public class ParseBeaconUrlUDF extends UDF {
	public String evaluate(String url, String key, boolean decode) {
		if (url == null || url.length() == 0 || key == null || key.length() == 0)
			return null;
		
		String[] kvps = url.split("&");
		for (String s : kvps) {
			// A pair like "a=" or "a=b=c" splits into other than two parts and is skipped.
			String[] kv = s.split("=");
			if (kv.length != 2)
				continue;
			
			if (key.equals(kv[0])) {
				String val = kv[1];
				
				if (decode) {
					try {
						val = URLDecoder.decode(val, "utf-8");
					} catch (Exception e) {
					}
				}
				
				return val;
			}
		}
		
		return null;
	}
}
