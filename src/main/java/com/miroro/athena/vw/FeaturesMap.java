/*
 * Indexes feature definitions by name. Each struct with non-null feature_name and feature_id and a
 * non-empty feature_arr becomes a FeatureWithBins, and that object's bin ids start just above
 * feature_id. Structs missing any of these are skipped, and a repeated feature name replaces the
 * earlier definition.
 */
package com.miroro.athena.vw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.hadoop.hive.serde2.objectinspector.StructField;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;

public class FeaturesMap {

	HashMap<String, FeatureWithBins> hm;
	
	FeaturesMap(ArrayList<Object> o_arr, StructObjectInspector elOi){
		hm=new HashMap<String, FeatureWithBins>();
		parse_arr(o_arr,elOi);
	}

	private void parse_arr(ArrayList<Object> o_arr,StructObjectInspector elOi) {
		StructField field1 = elOi.getStructFieldRef("feature_name");
		StructField field2 = elOi.getStructFieldRef("feature_id");
		StructField field3 = elOi.getStructFieldRef("feature_arr");

		for(Object o:o_arr){
			String feature_name=null;
			String feature_id=null;
			ArrayList<Object> arr=null;
			if (elOi.getStructFieldData(o, field1)!=null){
				feature_name=elOi.getStructFieldData(o, field1).toString();
			}
			if (elOi.getStructFieldData(o, field2)!=null){
				feature_id=elOi.getStructFieldData(o, field2).toString();
			}
			if (elOi.getStructFieldData(o, field3)!=null){
				arr=(ArrayList<Object>) elOi.getStructFieldData(o, field3);
			}
			if(feature_name!=null && feature_id!=null && arr!=null && arr.size()>0){
				addFeature(feature_name,feature_id,arr);
			}
		}
	}
	
	private void addFeature(String feature_name, String feature_id,ArrayList<Object> arr) {
		// feature_id must parse as an int. It becomes the default id returned for unbinned values
		// and the base for bin numbering.
		hm.put(feature_name,new FeatureWithBins(Integer.parseInt(feature_id),arr));
	}

	/**
	 * Order follows HashMap iteration, not the order of the input array.
	 */
	public ArrayList<FeatureWithBins> getAllFeatures() {  //return all object in hm
		ArrayList<FeatureWithBins> fb=new ArrayList<FeatureWithBins>();
		Iterator<String> iter=hm.keySet().iterator();
		while(iter.hasNext())
		{
			String key=iter.next();
			fb.add(hm.get(key));
		}
		return fb;
	}
	
	/**
	 * Returns null for unknown names, so callers must define every feature they look up.
	 */
	public FeatureWithBins  getFeature(String key) {
		if(hm.containsKey(key)){
		return hm.get(key);
		}		
		return null;
	}
	
}
