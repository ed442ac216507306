/*
 * Parses a 26-value visit record joined by the literal "***" into named fields and rebuilds it as
 * a 26-slot positional array of Hadoop Text values. Its fields and their order differ from
 * SamsclubSessionEventsChain's. The constructor does all the parsing, and the getters and
 * getWritableStructObject only read what it stored, so an instance does not change after
 * construction. Each value keeps the same index in the input string and in the output array.
 */
package com.miroro.athena.object;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import org.apache.hadoop.io.Text;

public class SessionEventsChain {

  /**
   * Counts the pieces after splitting. Pieces beyond index 25 are counted here but not stored
   * anywhere else.
   */
  private int numFields;
  private String sessionStartTime;
  private String referenceUrl;
  private String itemPrices;
  private String levelOneReferenceUrl;
  private String levelTwoReferenceUrl;
  private String pageType;
  private String pageTag;
  private String pageName;
  private String ntReqStart;
  private String ntResStart;
  private String ntResEnd;
  private String ntDomLoading;
  private String ntDomInt;
  private String ntDomComplete;
  private String itemIds;
  private String actionType;
  private String actionTypeId;
  private String omniCat;
  private String omniSubcat;
  private String customerId;
  private String pid;
  private String pageUrl;
  private String omniPageNameG;
  private String prefper;
  private String searchQuery;
  private String hasAddToCartFlag;

  public SessionEventsChain (String inputVisitChainString){
    // Splits on the exact "***" text and keeps empty pieces. For example, "a******b" gives "a", ""
    // and "b", so a blank value keeps its slot.
    Splitter splitter = Splitter.on("***");
    String visitString [] = Iterables.toArray(splitter.split(inputVisitChainString), String.class);
    // Records with fewer than 26 pieces fail at the first missing index. For example, a 25-piece
    // record throws ArrayIndexOutOfBoundsException at visitString[25] before the object exists.
    numFields = visitString.length;
    // The same index is used again when filling the array in getWritableStructObject. Inserting a
    // field therefore means shifting every later index in both places.
    sessionStartTime =  visitString[0];
    customerId = visitString[1];
    pid = visitString[2];
    prefper = visitString[3];
    pageUrl = visitString[4];
    referenceUrl = visitString[5];
    levelOneReferenceUrl = visitString[6];
    levelTwoReferenceUrl = visitString[7];
    pageType = visitString[8];
    pageTag = visitString[9];
    pageName = visitString[10];
    itemIds = visitString[11];
    itemPrices = visitString[12];
    actionType = visitString[13];
    actionTypeId = visitString[14];
    omniCat = visitString[15];
    omniSubcat = visitString[16];
    omniPageNameG = visitString[17];
    ntReqStart = visitString[18];
    ntResStart = visitString[19];
    ntResEnd = visitString[20];
    ntDomLoading = visitString[21];
    ntDomInt = visitString[22];
    ntDomComplete = visitString[23];
    searchQuery = visitString[24];
    hasAddToCartFlag = visitString[25];
  }
  
  /**
   * Builds new Text objects on every call and fills all 26 slots in parsed order. The stored
   * strings are never null, because the splitter yields only non-null pieces, so each Text
   * constructor receives a value.
   */
  public Object[] getWritableStructObject(){
    Object sessionStruct[] = new Object[26];
    sessionStruct[0] = new Text(sessionStartTime);
    sessionStruct[1] = new Text(customerId);
    sessionStruct[2] = new Text(pid);
    sessionStruct[3] = new Text(prefper);
    sessionStruct[4] = new Text(pageUrl);

    sessionStruct[5] = new Text(referenceUrl);
    sessionStruct[6] = new Text(levelOneReferenceUrl);
    sessionStruct[7] = new Text(levelTwoReferenceUrl);
    sessionStruct[8] = new Text(pageType);
    sessionStruct[9] = new Text(pageTag);
    sessionStruct[10] = new Text(pageName);
    sessionStruct[11] = new Text(itemIds);
    sessionStruct[12] = new Text(itemPrices);
    sessionStruct[13] = new Text(actionType);
    sessionStruct[14] = new Text(actionTypeId);
     sessionStruct[15] = new Text(omniCat);
     sessionStruct[16] = new Text(omniSubcat);
     sessionStruct[17] = new Text(omniPageNameG);
     sessionStruct[18] = new Text(ntReqStart);
     sessionStruct[19] = new Text(ntResStart);
     sessionStruct[20] = new Text(ntResEnd);
    sessionStruct[21] = new Text(ntDomLoading);
    sessionStruct[22] = new Text(ntDomInt);
    sessionStruct[23] = new Text(ntDomComplete);
    sessionStruct[24] = new Text(searchQuery);
    sessionStruct[25] = new Text(hasAddToCartFlag);
    return sessionStruct;
  }

  public String getSessionStartTime() {
    return sessionStartTime;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getPid() {
    return pid;
  }

  public String getPrefper() {
    return prefper;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public String getReferenceUrl() {
    return referenceUrl;
  }

  public String getLevelOneReferenceUrl() {
    return levelOneReferenceUrl;
  }

  public String getLevelTwoReferenceUrl() {
    return levelTwoReferenceUrl;
  }

  public String getPageType() {
    return pageType;
  }

  public String getPageTag() {
    return pageTag;
  }

  public String getPageName() {
    return pageName;
  }

  public String getItemIds() {
    return itemIds;
  }

  public String getItemPrices() {
    return itemPrices;
  }

  public String getActionType() {
    return actionType;
  }
  public String getActionTypeId() {
    return actionTypeId;
  }

  public String getOmniCat() {
    return omniCat;
  }

  public String getOmniSubcat() {
    return omniSubcat;
  }
  public String getOmniPageNameG() {
    return omniPageNameG;
  }

   public String getNtReqStart() {
    return ntReqStart;
  }

    public String getNtResStart() {
    return ntResStart;
  }
      public String getNtResEnd() {
    return ntResEnd;
  }

      public String getNtDomLoading() {
    return ntDomLoading;
  }

      public String getNtDomInt() {
    return ntDomInt;
  }
      public String getNtDomComplete() {
    return ntDomComplete;
  }

     public String getSearchQuery() {
    return searchQuery;
  }


  public String getHasAddtoCart() {
    return hasAddToCartFlag;
  }
  
  /**
   * Lets callers tell records carrying extra trailing pieces, whose count is above 26, apart from
   * exact ones, since the constructor accepts both without complaint.
   */
  public int getNumFields(){
    return numFields;
  }
}
