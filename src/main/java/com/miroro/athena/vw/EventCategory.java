/*
 * Builds a lookup from lowercase category name to integer id out of an array of structs with
 * cat_name and cat_id fields. Lookups for unknown names fall back to the "other" entry. Structs
 * with either field null are skipped, and cat_id must parse as an int or parsing throws
 * NumberFormatException.
 */
package com.miroro.athena.vw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.hadoop.hive.serde2.objectinspector.StructField;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;

public class EventCategory {

	HashMap<String,Integer> tag_map;
	
	EventCategory(ArrayList<Object> o_arr, StructObjectInspector elOi){
		tag_map=new HashMap<String,Integer>();
		parse_arr(o_arr,elOi);
	}

	private void parse_arr(ArrayList<Object> o_arr,StructObjectInspector elOi) {
		StructField field1 = elOi.getStructFieldRef("cat_name");
		StructField field2 = elOi.getStructFieldRef("cat_id");
	 
		for(Object o:o_arr){
			String cat_name=null;
			String cat_id=null;
			if (elOi.getStructFieldData(o, field1)!=null){
				cat_name=elOi.getStructFieldData(o, field1).toString();
			}
			if (elOi.getStructFieldData(o, field2)!=null){
				cat_id=elOi.getStructFieldData(o, field2).toString();
			}
			if(cat_name!=null && cat_id!=null){
				// Names are stored lowercased, so getId and getkey only match lowercase input.
				addNew(cat_name.toLowerCase(),Integer.parseInt(cat_id));
				}
		}
	}

	void addNew(String name,int id){
		// The first id seen for a name wins: ("Shoes",3) then ("shoes",7) leaves "shoes" mapped to
		// 3.
		if(!tag_map.containsKey(name)){
			tag_map.put(name, id);
		}
	}
	
	int getId(String name){				
		if(tag_map.containsKey(name)){
		return	tag_map.get(name);
		}
		// Unknown names use the id stored under "other"; that key must exist, since a null here
		// cannot unbox to int.
		return tag_map.get("other");
	}
	
	String getkey(String name){				
		if(tag_map.containsKey(name)){
		return	name;
		}
		return "other";
	}
	
	/**
	 * Returns the stored names that match none of the given names compared in lowercase, for
	 * example stored {shoes,bags} and given {"Shoes"} gives {bags}.
	 */
	public HashSet<String> getMissing(HashSet<String> pr_categories) {
		 HashSet<String> res_ret=new HashSet<String>();
		 res_ret.addAll(tag_map.keySet());
		 //discard common ones
		 for(String s:pr_categories){
			 if(res_ret.contains(s.toLowerCase())){
				 res_ret.remove(s.toLowerCase());
			 }
		 }		 
		 return res_ret;
	}
	
}
