/*
 * Supplies the column names of a 25-field visit struct, in the positional order that
 * SamsclubSessionEventsChain uses for its values and SamsclubAthenaSessionStructInspector uses for
 * its inspectors.
 */
package com.miroro.athena.object;

import java.util.ArrayList;

public class SamsclubAthenaSessionStructFields {
	/**
	 * Held per instance and filled by the getter; nothing ever clears it.
	 */
	ArrayList <String> sessionVisitChain = new ArrayList <String>();
	
	/**
	 * Appends the 25 names and returns the field itself rather than a new list, so a second call
	 * on the same instance returns 50 entries, each name twice.
	 */
	public  ArrayList <String> getSessionStructFields (){
		sessionVisitChain.add("req_start_time");
		sessionVisitChain.add("membership_id");
		sessionVisitChain.add("user_cookie");
		sessionVisitChain.add("pilot_user_cookie");
		sessionVisitChain.add("page_url");
		sessionVisitChain.add("refer_url");
		sessionVisitChain.add("gpv_p6");
		sessionVisitChain.add("evar_19");
		sessionVisitChain.add("pv_id");
		sessionVisitChain.add("page_type");
		sessionVisitChain.add("page_tag");
		sessionVisitChain.add("category_id");
		sessionVisitChain.add("item_ids");
		sessionVisitChain.add("item_prices");
		sessionVisitChain.add("online_stock_status");
		sessionVisitChain.add("item_quantities");
		sessionVisitChain.add("recent_items");
		sessionVisitChain.add("order_id");
		sessionVisitChain.add("order_sub_total");
		sessionVisitChain.add("order_total");
		sessionVisitChain.add("search_query");
		sessionVisitChain.add("results");
		sessionVisitChain.add("total_results");
		sessionVisitChain.add("action_type");
		sessionVisitChain.add("is_add2cart");
		return sessionVisitChain;
	}}
