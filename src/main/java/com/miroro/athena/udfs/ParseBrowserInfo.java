/*
 * Maps a User-Agent string to "family,version". The lowercased text picks chrome, safari, firefox,
 * msie or other by substring tests in that order, then the token containing that family name
 * supplies the version. Null or empty input gives a fixed placeholder pair, and any failure while
 * reading the version gives version "0".
 */
package com.miroro.athena.udfs;

import org.apache.hadoop.hive.ql.exec.UDF;

/**
 * @Description : Custom UDF to derive Browser Category and Browser Version from User-Agent
 *
 */
public final class ParseBrowserInfo extends UDF{
	public String evaluate(String s)
	{
		if(s == null)
			return "INAVALID,0";
		else if(s!=null && s.length()==0)
			return "INAVALID,0";

		String result=null;

		s= s.toLowerCase();
		// An agent containing both "chrome" and "safari" is reported as chrome because this test
		// runs first.
		if(s.contains("chrome"))
			result="chrome";

		else if(s.contains("safari") && !s.contains("chrome"))
			result="safari";
		else if(s.contains("firefox") && !s.contains("safari")  && !s.contains("chrome"))
			result="firefox";

		else if(s.contains("msie") && !s.contains("firefox") && !s.contains("safari") && !s.contains("chrome"))
			result="msie";

		else
			result= "other";  //other cases

		String version="0";
		try {
			version=getbrowserversion(s,result);
		} catch (ArrayIndexOutOfBoundsException e) {
			version="0";
		}catch(Exception e){
			version="0";
		}

		if(result.equals("msie"))
			result="IE";

		return result+","+version;
	}

	private String getbrowserversion(String s,String result)
	{
		String[] str= s.split(" ");

		String delims="[{};\\[\\]()\"]";
		String ver="0";
		for(int i=0;i<str.length;i++)
		{
			if(str[i].contains(result)){
				if(result.equals("msie")){
					// For msie the version is the next space-separated token, so "msie 9.0;" gives
					// "9.0". Other families take the text after "/" in their own token, so
					// "chrome/45.0.2454.85" gives "45.0.2454.85".
					ver=str[i+1].split(delims)[0];
					break;
				}
				String temp=str[i].split("/")[1];
				ver=temp.split(delims)[0];
				break;
			}
		}
		return ver;
	}
}
