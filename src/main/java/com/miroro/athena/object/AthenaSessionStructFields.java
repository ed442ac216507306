/*
 * Holds the ordered list of session column names: one call to getSessionStructFields appends 26
 * names, from req_start_time to is_add2cart, and returns the list.
 */
package com.miroro.athena.object;

import java.util.ArrayList;

public class AthenaSessionStructFields {
	/**
	 * Created once per instance and never cleared, so a second call on the same object appends all
	 * 26 names again and returns 52 entries.
	 */
	ArrayList<String> sessionVisitChain = new ArrayList<String>();
	/**
	 * Returns the instance's own list rather than a copy, so changes a caller makes show up in
	 * later calls.
	 */
	public ArrayList<String> getSessionStructFields(){
		sessionVisitChain.add("req_start_time");
		sessionVisitChain.add("customer_id");
		sessionVisitChain.add("pid");
		sessionVisitChain.add("prefper");
		sessionVisitChain.add("page_url");
		sessionVisitChain.add("refer_url");
		sessionVisitChain.add("l1_refer_url");
		sessionVisitChain.add("l2_refer_url");
		sessionVisitChain.add("page_type");
		sessionVisitChain.add("page_tag"); 
		sessionVisitChain.add("page_name");
		sessionVisitChain.add("item_ids");
		sessionVisitChain.add("item_prices");
		sessionVisitChain.add("action_type");
		sessionVisitChain.add("action_type_id");
		sessionVisitChain.add("om_cat");
		sessionVisitChain.add("om_subcat");
		sessionVisitChain.add("om_page_name_g");
		sessionVisitChain.add("nt_req_st");
		sessionVisitChain.add("nt_res_st");
		sessionVisitChain.add("nt_res_end");
		sessionVisitChain.add("nt_domloading");
		sessionVisitChain.add("nt_domint");
		sessionVisitChain.add("nt_domcomp");
		sessionVisitChain.add("search_query");
		 sessionVisitChain.add("is_add2cart");
		return sessionVisitChain;
	}

}
