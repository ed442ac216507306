/*
 * Parses feature definition strings into per-category lists of Bins and maps a value plus a
 * category to a bin id. Each entry reads "catA*catB=" followed by a delimited list like
 * "0-5,6-max_limit", with the outer characters dropped. Ids count up from default_id+1 across all
 * entries in order. For example, default_id 10 with one entry gives ids 11 for 0..5 and 12 for
 * 6..Integer.MAX_VALUE.
 */
package com.miroro.athena.vw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeatureWithBins {

	int default_id;
	ArrayList<Object> regex_arr;
	HashMap<String, List<Bins>> hmap;

	FeatureWithBins(int default_id,ArrayList<Object> arr){
		this.default_id=default_id;
		this.regex_arr=arr;
		hmap=new HashMap<String, List<Bins>>(); //category and range
		setBins();
	}

	private void setBins() {
		int tag=default_id;
		for(Object o:regex_arr){
			String c= o.toString();
			String[] parts = c.split("=");
			String str=parts[1].substring(1,parts[1].length()-1);
			String[] val=str.split(",");
			List<Bins> bin=new ArrayList<Bins>();
			for(int i=0;i<val.length;i++){
				String[] s = val[i].split("-");
				tag=tag+1;
				if(s[1].equals("max_limit")){
				bin.add(new Bins(Integer.parseInt(s[0]),Integer.MAX_VALUE,tag));
				}
				else{
					bin.add(new Bins(Integer.parseInt(s[0]),Integer.parseInt(s[1]),tag));	
				}				
			}

			String[] catNames = parts[0].split("\\*");
			for(String cat:catNames){
				// Every category in the entry shares the same bin list, and a repeated category
				// takes the later entry's list.
				hmap.put(cat.toLowerCase(),bin);
			}

		}		
	}

	int  getId(float p_count,String cat){
		int ret=-1;
		List<Bins> bin;
		if(hmap.containsKey(cat))
		{
			bin=hmap.get(cat);
		}
		else{
			// Categories without their own bins use the "default" list, which must be defined or
			// the loop below fails on null.
			bin=hmap.get("default");
		}

		for(Bins b:bin){
			ret=b.inRange(p_count);
			if(ret!=-1){
				return ret;
			}
		}
		// A value outside every bin, such as 0.5 between 0-0 and 1-5, gives default_id.
		return default_id;
	}
}
