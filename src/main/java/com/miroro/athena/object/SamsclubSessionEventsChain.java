/*
 * Parses one visit record, a string of 25 values joined by the literal separator "***", into named
 * fields, and turns it back into a positional array of Hadoop Text values. The constructor does
 * all the parsing. After that, the getters and getWritableStructObject only read what it stored,
 * so an instance does not change once built. Input positions and output array indices follow the
 * name order in SamsclubAthenaSessionStructFields.
 */
package com.miroro.athena.object;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import org.apache.hadoop.io.Text;

public class SamsclubSessionEventsChain {

	private String gpvP6;
  private String referenceUrl;
  private String itemPrices;
  private String categoryId;
  private String orderId;
  private String pv_id;
  private String orderTotal;
  private String sessionStartTime;
  private String pilotUserCookie;
  private String pageType;
  private String pageTag;
  private String itemQuantities;
  private String orderSubTotal;
  private String totalResults;
  private String results;
  private String itemIds;
  private String recentItemList;
  private String onlineStockStatus;
  private String actionType;
  private String userCookie;
  private String evar19;
  private String membershipId;
  private String hasAddToCartFlag;
  private String searchQuery;
  private String pageUrl;
	/**
	 * Counts every piece the split produced. It can exceed 25, because pieces past index 24 are
	 * counted here but otherwise dropped.
	 */
	private int numFields;

  public SamsclubSessionEventsChain (String inputVisitChainString){
    // Splitter.on with a String splits on that exact text, not on a regular expression, and keeps
    // empty pieces. For example, "t***m***" gives "t", "m" and "", so a blank value still holds
    // its position.
    Splitter splitter = Splitter.on("***");
    String visitString [] = Iterables.toArray(splitter.split(inputVisitChainString), String.class);
    // An input with fewer than 25 pieces fails at the first missing index below with
    // ArrayIndexOutOfBoundsException. For example, a 24-piece record fails at visitString[24], and
    // no object is created.
    numFields = visitString.length;
    // Indices 0 to 24 match the field name order one to one. For example, index 5 is refer_url,
    // stored as referenceUrl, and index 16 is recent_items, stored as recentItemList.
    sessionStartTime =  visitString[0];
    membershipId =  visitString[1];
    userCookie = visitString[2];
    pilotUserCookie = visitString[3];
    pageUrl = visitString[4];
    referenceUrl = visitString[5];
    gpvP6 = visitString[6];
    evar19 = visitString[7];
    pv_id = visitString[8];
    pageType = visitString[9];
    pageTag = visitString[10];
    categoryId = visitString[11];
    itemIds = visitString[12];
    itemPrices = visitString[13];
    onlineStockStatus = visitString[14];
    itemQuantities = visitString[15];
    recentItemList = visitString[16];
    orderId = visitString[17];
    orderSubTotal = visitString[18];
    orderTotal = visitString[19];
    searchQuery = visitString[20];
    results = visitString[21];
    totalResults = visitString[22];
    actionType = visitString[23];
    hasAddToCartFlag = visitString[24];
  }
  
  /**
   * Wraps each stored string in a new Text at the same index it had in the input, so the array
   * lines up with the string inspectors. Every call builds fresh Text objects.
   */
  public Object[] getWritableStructObject(){
    Object sessionStruct[] = new Object[26];
    sessionStruct[0] = new Text(sessionStartTime);
    sessionStruct[1] = new Text(membershipId);
    sessionStruct[2] = new Text(userCookie);
    sessionStruct[3] = new Text(pilotUserCookie);
    sessionStruct[4] = new Text(pageUrl);
    sessionStruct[5] = new Text(referenceUrl);
    sessionStruct[6] = new Text(gpvP6);
    sessionStruct[7] = new Text(evar19);
    sessionStruct[8] = new Text(pv_id);
    sessionStruct[9] = new Text(pageType);
    sessionStruct[10] = new Text(pageTag);
    sessionStruct[11] = new Text(categoryId);
    sessionStruct[12] = new Text(itemIds);
    sessionStruct[13] = new Text(itemPrices);
    sessionStruct[14] = new Text(onlineStockStatus);
    sessionStruct[15] = new Text(itemQuantities);
    sessionStruct[16] = new Text(recentItemList);
    sessionStruct[17] = new Text(orderId);
    sessionStruct[18] = new Text(orderSubTotal);
    sessionStruct[19] = new Text(orderTotal);
    sessionStruct[20] = new Text(searchQuery);
    sessionStruct[21] = new Text(results);
    sessionStruct[22] = new Text(totalResults);
    sessionStruct[23] = new Text(actionType);
    sessionStruct[24] = new Text(hasAddToCartFlag);
    return sessionStruct;
  }

  public String getSessionStartTime() {
    return sessionStartTime;
  }

  public String getMembershipId() {
    return membershipId;
  }

  public String getUserCookie() {
    return userCookie;
  }

  public String getPilotUserCookie() {
    return pilotUserCookie;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public String getReferenceUrl() {
    return referenceUrl;
  }

  public String getGpvP6() {
    return gpvP6;
  }

  public String getEvar19() {
    return evar19;
  }

  public String getPvId() {
    return pv_id;
  }

  public String getPageType() {
    return pageType;
  }

  public String getPageTag() {
    return pageTag;
  }
  
  public String getCategoryId() {
    return categoryId;
  }

  public String getItemIds() {
    return itemIds;
  }

  public String getItemPrices() {
    return itemPrices;
  }

  public String getOnlineStockStatus() {
    return onlineStockStatus;
  }

  public String getItemQuantities() {
    return itemQuantities;
  }

  public String getRecentItems() {
    return recentItemList;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getOrderSubTotal() {
    return orderSubTotal;
  }

  public String getOrderTotal() {
    return orderTotal;
  }

  public String getSearchQuery() {
    return searchQuery;
  }

  public String getResults() {
    return results;
  }

  public String getTotalResults() {
    return totalResults;
  }

  public String getActionType() {
    return actionType;
  }
  
  /**
   * Returns the piece at index 24 exactly as split, with no conversion to a boolean.
   */
  public String getHasAddtoCart() {
    return hasAddToCartFlag;
  }
  
  public int getNumFields(){
    return numFields;
  }
}
