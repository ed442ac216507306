/*
 * Holds one page-view record as Hadoop Text fields and sorts it into page states such as search,
 * browse, catalog, item visit, cart and checkout. Each Text setter except setSearchQuery turns an
 * empty or single-space value into "#", and the predicates then read "#" as "absent". Fields start
 * out null, so the setters for every field a predicate reads must run before it is called. isValid
 * decides whether a record is kept, getCatalogPagename picks a label from the om fields or the
 * URL, and equals and hashCode compare events mainly by their URL pair.
 */
package com.miroro.athena.object;

import java.util.Objects;

import org.apache.hadoop.io.Text;

public class Event {

	private Text reqStartTime;
	private Text searchQuery;
	private Text pageUrl;
	private Text referUrl;
	private Text pageName;
	private Text actionType;
	private Text pageTag;
	private Text pageType;
	private Text omCat;
	private Text omSubcat;
	private Text omPageNameG;

	/**
	 * Only "" and exactly one space become "#". Longer whitespace such as "  " is kept as given,
	 * and the caller's Text object is stored, not copied.
	 */
	public void setPageUrl(Text pageURL) {
		if(pageURL.toString().equals("") || pageURL.toString().equals(" "))
			this.pageUrl = new Text("#");
		else
			this.pageUrl = pageURL;
	}

	public void setReferUrl(Text referURL) {
		if(referURL.toString().equals("") || referURL.toString().equals(" "))
			this.referUrl = new Text("#");
		else
			this.referUrl = referURL;
	}

	public void setPageName(Text pageName) {
		if(pageName.toString().equals("") || pageName.toString().equals(" "))
			this.pageName = new Text("#");
		else
			this.pageName = pageName;
	}

	public void setReqStartTime(Text reqStartTime) {
		if(reqStartTime.toString().equals("") || reqStartTime.toString().equals(" "))
			this.reqStartTime = new Text("#");
		else
			this.reqStartTime = reqStartTime;
	}
	public void setActionType(Text actionType) {
		if(actionType.toString().equals("") || actionType.toString().equals(" "))
			this.actionType = new Text("#");
		else
			this.actionType = actionType;
	}
	
	public void setPageTag(Text pageTag) {
		if(pageTag.toString().equals("") || pageTag.toString().equals(" "))
			this.pageTag = new Text("#");
		else
			this.pageTag = pageTag;
	}
	
	public void setPageType(Text pageType) {
		if(pageType.toString().equals("") || pageType.toString().equals(" "))
			this.pageType = new Text("#");
		else
			this.pageType = pageType;
	}
	
	public void setOmCat(Text omCat) {
		if(omCat.toString().equals("") || omCat.toString().equals(" "))
			this.omCat = new Text("#");
		else
			this.omCat = omCat;
	}
	
	public void setOmSubcat(Text omSubcat) {
		if(omSubcat.toString().equals("") || omSubcat.toString().equals(" "))
			this.omSubcat = new Text("#");
		else
			this.omSubcat = omSubcat;
	}
	
	public void setOmPageNameG(Text omPageNameG) {
		if(omPageNameG.toString().equals("") || omPageNameG.toString().equals(" "))
			this.omPageNameG = new Text("#");
		else
			this.omPageNameG = omPageNameG;
	}

	
	/**
	 * Checks whether this is a page of the site; if not, it is invalid. Otherwise one of omPageNameG, omcat,
	 * omsubcat, pagetype, action type or pagetag must have a value (unless it is the home or weekly ads page),
	 * and the page url or refer url should have a value.
	 */
	public boolean isValid(){

		// Runs before the null check further down, so pageUrl must already be set by setPageUrl.
		if(!pageUrl.toString().contains("retailer")){
			return false;
		}

		// The first path segment of the URL, before any "?" query, is compared with the site root,
		// so the home page passes with query parameters. The weekly-ads URL must match exactly,
		// with no query.
		if((omPageNameG.toString().equals("#") && omCat.toString().equals("#") && omSubcat.toString().equals("#") 
				&& pageType.toString().equals("#") 
				&& actionType.toString().equals("#") && pageTag.toString().equals("#")) 
				&& (!(pageUrl.toString().split("\\?")[0].equals("http://www.retailer.example/")))
				&& (!(pageUrl.toString().equals("http://www.retailer.example/store/weekly-ads")))
				){
			return false;
		}

		// After the first check, pageUrl is already known to contain "retailer", so in practice
		// this returns false only when referUrl is "#" as well.
		if(pageUrl != null && referUrl != null && pageUrl.toString().equals("#") && referUrl.toString().equals("#") ){
			return false;
		}
		return true;

	}

	/**
	 * Tests for the "#" marker that the setters store for blank input. It reads any Text, not only
	 * this event's fields.
	 */
	public boolean isFieldEmpty(Text fieldValue){
		if(fieldValue.toString().equals("#"))
			return true;
		else 
			return false;
	}


	/**
	 * Matching ignores case, so values such as "Session Expired" or "PAGE ERROR" count in any of
	 * the three om fields.
	 */
	public boolean isAnErrorState(){
		String omsubcat = omSubcat.toString().toLowerCase();
		String omcat = omCat.toString().toLowerCase();
		String omPagename = omPageNameG.toString().toLowerCase();
		if(omsubcat.contains("error") || omsubcat.contains("expire")){
			return true;
		}
		if(omcat.contains("error") || omcat.contains("expire")){
			return true;
		}
		if(omPagename.contains("error") || omPagename.contains("expire")){
			return true;
		}
		return false;
	}


	/**
	 * A field counts only when it mentions checkout without "review". For example, "Checkout:
	 * Shipping" is true and "checkout review" is false.
	 */
	public boolean isAnItermediateCheckoutState(){
		String omsubcat = omSubcat.toString().toLowerCase();
		String omcat = omCat.toString().toLowerCase();
		String omPagename = omPageNameG.toString().toLowerCase();
		if(omsubcat.contains("checkout") && (!omsubcat.contains("review"))){
			return true;
		}
		if((omcat.contains("checkout")) && (!omcat.contains("review"))){
			return true;
		}
		if ((omPagename.contains("checkout")) && (!omPagename.contains("review"))) {
			return true;
		} 
		return false;

	}

	/**
	 * Unlike isWeeklyAdsState, the query is stripped, and the page name "homePage" alone is also
	 * enough.
	 */
	public boolean isHomepageState(){
		if(pageUrl.toString().split("\\?")[0].equals("http://www.retailer.example/") || pageName.toString().equals("homePage")){ 
			return true;
		}
		return false;
	}

	/**
	 * Compares Text contents exactly, so a weekly-ads URL with a query string does not match.
	 */
	public boolean isWeeklyAdsState(){
		if(pageUrl.equals(new Text("http://www.retailer.example/store/weekly-ads"))){
			return true;
		}
		return false;
	}

	/**
	 * The page type is trimmed before it is compared with "2". A URL under /cp/ also qualifies,
	 * and the query is ignored.
	 */
	public boolean isCatalogState() {
		if (pageType.toString().trim().equals("2") || pageUrl.toString().split("\\?")[0].contains("http://www.retailer.example/cp/")) {
			return true;
		} 
		return false;

	}

	/**
	 * Chooses the first field that is not "#", in the order om_subcat, om_cat, om_page_name_g. If
	 * all three are "#", it falls back to the URL.
	 */
	public String  getCatalogPagename() {
		if(omSubcat.toString().equals("#")){
			if(omCat.toString().equals("#")){
				if( omPageNameG.toString().equals("#")){
					String[] pageUrlPieces = this.getPageUrl().toString().trim().split("://");
					if(pageUrlPieces.length > 1){
						String pageUrlSpec = pageUrlPieces[1];
						if(pageUrlSpec.length() > 1){
							String[] specs = pageUrlSpec.split("/");
							if(specs.length==4){
								return specs[2] +" "+specs[3];	
							}
						}
					}
					return "#";
				}else{
					return omPageNameG.toString();
				}
			}else{
				return omCat.toString();
			}
		}else{
			return omSubcat.toString();
		}
	}

	/**
	 * Page type "6" also makes inUserAccountState true, so one event can count as both.
	 */
	public boolean isGo2cartState(){
		if(pageType.toString().trim().equals("6") || pageUrl.toString().equals("https://www.retailer.example/cart/")){	
		return true;
		}
		return false;
	}

	/**
	 * "cart" in the tag or action type counts as an add-to-cart only when the event is not the
	 * cart page itself, so visiting the cart is not counted twice.
	 */
	public boolean isAdd2cartState() {
		if ((pageTag.toString().toLowerCase().contains("cart") || actionType.toString().toLowerCase().contains("cart")) && !isGo2cartState()) {
			return true;
		} 
		return false;
	}

	/**
	 * Any one signal is enough: type code 69, "search" in the tag or action type in any case, or
	 * the search URL path without its query.
	 */
	public boolean isSearchState() {
		if ((pageType.toString().trim().equals("69"))    
				|| (pageTag.toString().toLowerCase().contains("search")) 
				|| (actionType.toString().toLowerCase().contains("search")) 
				|| (pageUrl.toString().split("\\?")[0].equals("http://www.retailer.example/search/"))) {
			return true;
		} 
		return false;
	}

	public boolean isQuickLookState() {
		if (pageType.toString().trim().equals("46")) {
			return true;
		} 
		return false;
	}

	/**
	 * setSearchQuery stores its argument with no "#" substitution, so this needs a non-null query
	 * set first.
	 */
	public String getSearchQuery() {
		return searchQuery.toString();

	}
	/**
	 * Unlike the catalog and cart checks, the page type is not trimmed, so " 82" does not match.
	 */
	public boolean isBrowseState() {
		if ((pageType.toString().equals("82")) || (pageTag.toString().toLowerCase().contains("browse"))) {
			return true;
		} 
		return false;
	}

	public boolean isVerifyOrderState() {
		if (pageTag.toString().toLowerCase().equals("verify_order")) {
			return true;
		}
		return false;
	}

	/**
	 * The tag and action type must equal "order" ignoring case, not just contain it. "reorder"
	 * does not qualify.
	 */
	public boolean isFinalCheckoutState() {
		if ((pageType.toString().equals("65")) || (pageTag.toString().toLowerCase().equals("order")) || (actionType.toString().toLowerCase().equals("order"))) {
			return true;
		} 
		else {
			return false;
		}

	}

	/**
	 * The "/ip/" test looks at the whole URL, query included.
	 */
	public boolean isAnItemVisitState() {
		if ((pageType.toString().equals("3")) || (pageTag.toString().toLowerCase().equals("item")) || (omSubcat.toString().toLowerCase().contains("product page")) || (pageUrl.toString().contains("/ip/"))) {
			return true;
		} 
		return false;
	}

	public String getItemInfo() {
		return getOmPageNameG().toString();
	}

	public Text getOmCat() {
		return omCat;
	}

	public Text getOmSubcat() {
		return omSubcat;
	}

	public Text getOmPageNameG() {
		return omPageNameG;
	}

	public void setSearchQuery(Text searchQuery) {
		this.searchQuery = searchQuery;
	}

	/**
	 * These three getters return Object even though the fields are Text, so callers must cast to
	 * use them as Text.
	 */
	public Object getPageTag() {
		return pageTag;
	}

	public Object getPageType() {
		return pageType;
	}

	public Object getActionType() {
		return actionType;
	}


	public Text getReqStartTime() {
		return reqStartTime;
	}

	public Text getPageUrl() {
		return pageUrl;
	}

	/**
	 * "Your Account" must match om_cat exactly, case included. The account URL check uses
	 * contains, so deeper account paths also qualify.
	 */
	public boolean inUserAccountState(){
		if (pageType.toString().trim().equals("6") ||  omCat.toString().equals("Your Account") || pageUrl.toString().contains("https://www.retailer.example/account/")) {
			return true;
		}
		return false;
	}

	/**
	 * Events are considered equal if page URL and refer URL are the same and, when both events have a
	 * page tag, the page tags are the same.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Event other = (Event) obj;
		if (pageUrl == null) {
			if (other.pageUrl != null)
				return false;
		} else if (!pageUrl.equals(other.pageUrl))
			return false;
		if (referUrl == null) {
			if (other.referUrl != null)
				return false;
		} else if (!referUrl.equals(other.referUrl))
			return false;

		// The page tags are compared only when neither is "#". An event with a tag therefore
		// equals one without a tag when their URLs match, and this is why hashCode uses only the
		// URLs.
		if (!(pageTag.toString().equals("#")) && !(other.pageTag.toString().equals("#"))) {
			if (!pageTag.equals(other.pageTag))
				return false;
		}

		return true;
	}

	/**
	 * Hashes the URLs only, since equals compares the page tags only when both events have one.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(pageUrl, referUrl);
	}
	
	
	


}
