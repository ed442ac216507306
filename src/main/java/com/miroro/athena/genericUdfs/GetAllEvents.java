/*
 * Hive function that turns one array of structs into a single text path of visited pages, such as
 * "start-->search page: shoes-->add2cart page-->finish". initialize checks the argument's category
 * and stores the list and element inspectors, which evaluate needs and so must run first. For each
 * element, evaluate copies any present string fields into an Event and lets Event decide which
 * state the element is in. Each state appends one fixed step label to the path. Elements that are
 * invalid, are intermediate checkout steps or match no state add nothing.
 */
package com.miroro.athena.genericUdfs;

import com.miroro.athena.object.Event;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class GetAllEvents extends GenericUDF
{
	/**
	 * Set in initialize and read on every evaluate call; used to get the array's length and its
	 * elements by index.
	 */
	private ListObjectInspector visitChainListObjectInspector;
	/**
	 * Inspector for the array's elements; every field is looked up through it by name.
	 */
	private StructObjectInspector visitChainStructInspector;
	
	/**
	 * Validates the argument and sets up the object inspectors.
	 */
	@Override
	public ObjectInspector initialize(ObjectInspector[] arguments)
			throws UDFArgumentException 
	{
		if (arguments.length != 1) 
		{
			throw new UDFArgumentException( "Only 1 argument needed, found " + arguments.length);
		}

		// do argument validation
		if (!arguments[0].getCategory().equals(ObjectInspector.Category.LIST)) 
		{
			throw new UDFArgumentTypeException(0, "Argument 1 of function "
					+ this.getClass().getCanonicalName() 
					+ " must be "
					+ "array" 
					+ ", but " 
					+ arguments[0].getTypeName()
					+ " was found.");
		}

		this.visitChainListObjectInspector = (ListObjectInspector)arguments[0];
		// The element cast is not checked here, so an array whose elements are not structs fails
		// with ClassCastException when this line runs.
		this.visitChainStructInspector = (StructObjectInspector)visitChainListObjectInspector.getListElementObjectInspector();
		
		return PrimitiveObjectInspectorFactory.writableStringObjectInspector;
	}

	/**
	 * Builds the chain of visited pages for the given list of events.
	 */
	@Override
	public Object evaluate(DeferredObject[] arguments) throws HiveException
	{
		// arguments[0].get() is called again for every field of every element, not cached once per
		// call.
		if(arguments == null)
			throw new HiveException("Received null arguments");
			
		// The argument is of list_struct type.
		int nelements = visitChainListObjectInspector.getListLength(arguments[0].get());
		
		// The path always starts with "start" and ends with "-->finish", so an empty array gives
		// "start-->finish".
		StringBuffer result = new StringBuffer("start");

		for(int i = 0; i < nelements;i++)
		{
			Event event = new Event();
			
			// A field is read only when the struct has a reference for it; otherwise that Event
			// property is left unset.
			if(visitChainStructInspector.getStructFieldRef("page_url") != null)
			{
				// The value is cast to LazyString, so the data must come from a lazy serde row, or
				// this throws ClassCastException; a null field value leaves the Event property
				// unset.
				LazyString pageurlFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_url"));
				if(pageurlFieldValue != null)
					event.setPageUrl(new Text(pageurlFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("refer_url") != null)
			{
				LazyString referurlFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("refer_url"));
				if(referurlFieldValue != null)
					event.setReferUrl(new Text(referurlFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("page_type") != null)
			{
				LazyString pagetypeFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_type"));
				if(pagetypeFieldValue != null)
					event.setPageType(new Text(pagetypeFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("page_name") != null)
			{
				LazyString pagenameFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_name"));
				if(pagenameFieldValue != null)
					event.setPageName(new Text(pagenameFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("action_type") != null)
			{
				LazyString actiontypeFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("action_type"));
				if(actiontypeFieldValue != null)
					event.setActionType(new Text(actiontypeFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("page_tag") != null)
			{
				LazyString pagetagFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("page_tag"));
				if(pagetagFieldValue != null)
					event.setPageTag(new Text(pagetagFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("search_query") != null)
			{
				LazyString searchFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("search_query"));
				if(searchFieldValue != null)
					event.setSearchQuery(new Text(searchFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("om_cat") != null)
			{
				LazyString omCatFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("om_cat"));
				if(omCatFieldValue != null)
					event.setOmCat(new Text(omCatFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("om_subcat") != null)
			{
				LazyString omSubcatFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("om_subcat"));
				if(omSubcatFieldValue != null)
					event.setOmSubcat(new Text(omSubcatFieldValue.getWritableObject()));
			}
			
			if(visitChainStructInspector.getStructFieldRef("om_page_name_g") != null)
			{
				LazyString omPageNameGFieldValue = (LazyString)visitChainStructInspector.getStructFieldData(visitChainListObjectInspector.getListElement(arguments[0].get(), i), visitChainStructInspector.getStructFieldRef("om_page_name_g"));
				if(omPageNameGFieldValue != null)
					event.setOmPageNameG(new Text(omPageNameGFieldValue.getWritableObject()));
			}
			
			// The checks below are ordered and each match ends with continue, so only the first
			// matching state adds a step; for example an error page that is also a checkout step
			// is logged as "-->error page".
			if(!event.isValid()) continue;
			//any error page
			if(event.isAnErrorState())
			{
				result.append("-->error page");
				continue;
			}
			//skip intermediate checkout steps
			if(event.isAnItermediateCheckoutState()) continue;
			
			if(event.isCatalogState())
			{
				String page_name = "";
				// "#" is treated as an empty catalog name, giving "-->catalog page :"; a name
				// "shoes" gives "-->catalog page :shoes".
				if(!event.getCatalogPagename().equals("#"))
					page_name = event.getCatalogPagename();
				result.append("-->catalog page :"+page_name);
				continue;
			}
			if(event.isBrowseState())
			{
				result.append("-->browse page");
				continue;
			}
			if(event.isSearchState())
			{
				String query_string = "";
				// As with catalog names, a "#" query is written as empty: "-->search page: ".
				if(!event.getSearchQuery().equals("#"))
					query_string = event.getSearchQuery();
				result.append("-->search page: " + query_string);
				continue;
			}
			
			if(event.isAdd2cartState())
			{
				result.append("-->add2cart page");
				continue;
			}
			if(event.isGo2cartState())
			{
				result.append("-->go to cart page");
				continue;
			}
			if(event.isFinalCheckoutState())
			{
				result.append("-->thank you page");
				continue;
			}
			if(event.isAnItemVisitState())
			{
				// Unlike the catalog branch, a "#" category name is written out as is.
				result.append("-->item page: category: "+ event.getCatalogPagename());
				continue;
			}
			if(event.isQuickLookState())
			{
				result.append("-->Item Quick Look:" + event.getItemInfo());
				continue;
			}
			if(event.inUserAccountState())
			{
				result.append("-->My Account");
				continue;
			}
			// Last check, a case-insensitive substring match: a page tag "Verify Order Step" gives
			// "-->verify order".
			if(event.getPageTag().toString().toLowerCase().contains("verify order"))
			{
				result.append("-->verify order");
				continue;
			}
		}
		result.append("-->finish");
		
		// A new Text is built on each call, to match the writable string inspector returned by
		// initialize.
		return new Text(result.toString());
	}

	@Override
	public String getDisplayString(String[] children) 
	{
			// Only the first child expression is shown, after the class name.
			return children == null ? null : this.getClass().getCanonicalName() + " " + children[0];
	}


	
}
