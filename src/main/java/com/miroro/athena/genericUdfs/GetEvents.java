/*
 * Hive function that turns an array of visit records (structs) into one path string. For each
 * record it copies named string fields into an Event, skips records that are invalid or equal to
 * the last kept one, and appends the label of the first Event state check that matches. initialize
 * must run first: it stores the list and struct inspectors that evaluate uses to walk the array
 * and read fields by name. The result is a Text of the form "start-->label...-->finish".
 */
package com.miroro.athena.genericUdfs;

import com.miroro.athena.object.Event;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector.Category;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class GetEvents extends GenericUDF {
	/**
	 * Set by initialize and read on every evaluate call; the struct inspector describes each array
	 * element, and evaluate looks fields up by name against it.
	 */
	private ListObjectInspector visitChainListObjectInspector;
	private StructObjectInspector visitChainStructInspector;

	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {
		// Exactly one argument, the array, is accepted; zero or several arguments are rejected
		// before any row is evaluated.
		if (arguments.length != 1) {
			throw new UDFArgumentException("Only 1 argument needed, found " + arguments.length);
		}
		
		if (!arguments[0].getCategory().equals(Category.LIST)) {
			throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be " + "array" + ", but " + arguments[0].getTypeName() + " was found.");
		}
		
		visitChainListObjectInspector = (ListObjectInspector) arguments[0];
		// The element inspector is cast to a struct inspector, so the array's elements must be
		// structs for the field lookups in evaluate.
		visitChainStructInspector = (StructObjectInspector) visitChainListObjectInspector.getListElementObjectInspector();
		// The declared result is a writable string, which is why evaluate returns a Text rather
		// than a String.
		return PrimitiveObjectInspectorFactory.writableStringObjectInspector;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object evaluate(DeferredObject[] arguments) throws HiveException {
		if (arguments == null) {
			throw new HiveException("Received null arguments");
		}
		// Element count of this row's array; an empty array skips the loop and yields
		// "start-->finish".
		int nelements = visitChainListObjectInspector.getListLength(arguments[0].get());
		StringBuffer result = new StringBuffer("start");
		// A blank Event is the first comparison target, so the first valid record is kept unless
		// it equals a freshly constructed Event.
		Event previousEvent = new Event();
		for (int i = 0; i < nelements; i++) {
			Event event = new Event();
			// Each field is copied only if the struct type has it and the value is non-null;
			// otherwise the Event keeps its constructor default. Values are cast to LazyString, so
			// fields are expected to be lazily deserialized strings, and each is copied into a new
			// Text so the Event holds its own bytes.
			if (visitChainStructInspector.getStructFieldRef("page_url")!=null) {
				LazyString pageUrlFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_url"));
				if (pageUrlFieldValue!=null) {
					event.setPageUrl(new Text(pageUrlFieldValue.getWritableObject()));
				}								
			}
			if (visitChainStructInspector.getStructFieldRef("refer_url")!=null) {
				LazyString referUrlFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("refer_url"));
				if (referUrlFieldValue!=null) {
					event.setReferUrl(new Text(referUrlFieldValue.getWritableObject()));
				}		
			}
			if (visitChainStructInspector.getStructFieldRef("req_start_time")!=null) {
				LazyString reqStartTimeFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("req_start_time"));
				if (reqStartTimeFieldValue!=null) {
					event.setReqStartTime(new Text(reqStartTimeFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("page_type")!=null) {
				LazyString pageTypeFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_type"));
				if (pageTypeFieldValue!=null) {
					event.setPageType(new Text(pageTypeFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("page_name")!=null) {
				LazyString pageNameFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_name"));
				if (pageNameFieldValue!=null) {
					event.setPageName(new Text(pageNameFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("action_type")!=null) {
				LazyString actionTypeFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("action_type"));
				if (actionTypeFieldValue!=null) {
					event.setActionType(new Text(actionTypeFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("page_tag")!=null) {
				LazyString pageTagFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_tag"));
				if (pageTagFieldValue!=null) {
					event.setPageTag(new Text(pageTagFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("search_query")!=null) {
				LazyString searchFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("search_query"));
				if (searchFieldValue!=null) {
					event.setSearchQuery(new Text(searchFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("om_cat")!=null) {
				LazyString omCatFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("om_cat"));
				if (omCatFieldValue!=null) {
					event.setOmCat(new Text(omCatFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("om_subcat")!=null) {
				LazyString omSubcatFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("om_subcat"));
				if (omSubcatFieldValue!=null) {
					event.setOmSubcat(new Text(omSubcatFieldValue.getWritableObject()));
				}
			}
			if (visitChainStructInspector.getStructFieldRef("om_page_name_g")!=null) {
				LazyString omPageNameGFieldValue = (LazyString) visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("om_page_name_g"));
				if (omPageNameGFieldValue!=null) {
					event.setOmPageNameG(new Text(omPageNameGFieldValue.getWritableObject()));
				}
			}
		
			// Consecutive duplicates collapse: previousEvent changes only when a record is kept,
			// so invalid records in between do not break a run. Example: A, A, invalid, A appends
			// A's label once.
			if (event.isValid() && !event.equals(previousEvent)) {
				previousEvent = event;
				// The else-if chain is ordered, so a record matching several states gets the label
				// of the first check; an error state wins over every other.
				if (event.isAnErrorState()) {
					// Error pages whose om_page_name_g contains "Checkout" (case-sensitive) get
					// their own label.
					if (event.getOmPageNameG().toString().contains("Checkout")) {
						result.append("-->checkout error ");
					} else 
						result.append("-->error page ");
				} else if (event.isHomepageState()) {
					result.append("-->homepage ");
				} else if (event.isWeeklyAdsState()) {
					result.append("-->weekly ads page ");
				} else if (event.isSearchState()) {
					String searchQuery = "";
					// A search term stored directly is used as is; the value "#" means the term
					// must be recovered from the page URL.
					if (!event.getSearchQuery().equals("#")) {
						searchQuery = event.getSearchQuery();
					} else {
						String searchQueryString = event.getPageUrl().toString();
						// Captures the shortest run of non-whitespace after "query=" that ends at
						// the next & or the end of the string. Example: "/s?query=Red%20Shoes&p=2"
						// gives "red shoes". Only %20 is decoded, and with no match the label ends
						// in an empty term.
						Pattern p = Pattern.compile("query=([^\\s]*?)(&|$)");
						Matcher m = p.matcher(searchQueryString);
						if (m.find()) {
							searchQuery = m.group(1).replace("%20", " ").toLowerCase();
						}
					}
					// This label, like the item, catalog and browse ones, has no trailing space,
					// so the next "-->" follows the value directly.
					result.append("-->search page: " + searchQuery);

				} else if (event.isAdd2cartState()) {
					result.append("-->add2cart ");
				} else if (event.isGo2cartState()) {
					result.append("-->cart page ");
				} else if (event.isVerifyOrderState()) {
					result.append("-->review order ");
				} else if (event.isFinalCheckoutState()) {
					result.append("-->thank you page ");
				} else if (event.isAnItemVisitState()) {
					// Keeps the part before the first '?'. Example: "Shoes?sku=9" gives "Shoes"; a
					// value without '?' is used whole.
					result.append("-->item page: category: " + event.getCatalogPagename().split("\\?")[0]);
				} else if (event.isCatalogState()) {
					String catalogName = ""; 
					// "#" counts as no catalog name and leaves the label empty.
					if (!event.getCatalogPagename().equals("#")) {
						catalogName = event.getCatalogPagename();
					} 
					result.append("-->catalog page :" + catalogName);
				} else if (event.isBrowseState()) {
					result.append("-->browse page: " + event.getOmCat());
				} else if (event.isQuickLookState()) {
					result.append("-->Item Quick Look ");
				} else if (event.inUserAccountState()) {
					result.append("-->account ");
				} else if (event.isAnItermediateCheckoutState()) {
					// "Payment" in either the subcategory or the page name (case-sensitive) picks
					// the payment label over the generic one.
					if (event.getOmSubcat().toString().contains("Payment") || event.getOmPageNameG().toString().contains("Payment")) {
						result.append("-->payment method ");
					}
					else {
						result.append("-->intermediate checkout page ");
					} 
				} else {
					// Fallback for a valid record that matches no state check; the label shows the
					// raw page URL.
					result.append("-->other : " + event.getPageUrl());
				}
			}
		}
		// The closing marker is appended even when no record was kept.
		result.append("-->finish");
		return new Text(result.toString());
	}

	@Override
	public String getDisplayString(String[] children) {
		// Null children give null; otherwise the class name is followed by the first child
		// expression only.
		return children == null ? null : this.getClass().getCanonicalName() + " " + children[0];
	}
}
