/*
 * Hive UDF that turns a visit chain, an array of event structs, into per-category browse and
 * catalog-view tallies. initialize checks for a single array-of-structs argument and caches its
 * inspectors, which evaluate and getField then use to read string fields from each event by name.
 * For each event with a usable page_url, evaluate builds a Category through extractCategory from
 * om_cat, or from om_page_name_g when om_cat is null. It then files the event as a browse or a
 * catalog view in a map keyed by category name, and also credits the root category of any
 * subcategory. extractCategory shares the rootCategory and subcategory fields with evaluate, which
 * resets them on each call, and the result is the string form of each category with a nonzero
 * browse or catalog-visit count.
 */
package com.miroro.athena.genericUdfs;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.miroro.athena.Constants.AthenaConstants;
import com.miroro.athena.object.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.lazy.LazyString;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.io.Text;

public class BrowseAndCatalog extends GenericUDF {

   /**
    * Inspector for the argument array, set by initialize and used to get the chain length and each
    * element.
    */
   private ListObjectInspector visitChainListObjectInspector;
   /**
    * Inspector for each element struct, used to look up event fields by name.
    */
   private StructObjectInspector visitChainStructInspector;
   /**
    * Last root-category name built by extractCategory in the current evaluate call; a repeat of it
    * yields no new Category.
    */
   private String rootCategory;
   /**
    * Same role as rootCategory, for the slash-joined subcategory path.
    */
   private String subcategory;
   /**
    * Reassigned on each extractCategory call, so it carries no state between calls.
    */
   private Splitter splitter;

   @Override
   public ObjectInspector initialize(ObjectInspector[] arguments) throws UDFArgumentException {
      // Validation
      if (arguments.length != 1) {
         throw new UDFArgumentException("Expected 1 argument, instead received " + arguments.length);
      }
      // Only arrays pass this check; the next one narrows it to arrays of structs.
      if (!arguments[0].getCategory().equals(ObjectInspector.Category.LIST)) {
            throw new UDFArgumentTypeException(0, "Argument 1 of function "
                          + this.getClass().getCanonicalName() + " must be "
                          + "array" + ", but "
                          + arguments[0].getTypeName() + " was found.");
      }
      visitChainListObjectInspector = (ListObjectInspector)arguments[0];
      if (visitChainListObjectInspector.getListElementObjectInspector().getCategory() != ObjectInspector.Category.STRUCT) {
         throw new UDFArgumentTypeException(0,
                     "Argument 1 of function " + this.getClass().getCanonicalName() + " must be "
                               + "an array of structs " + " but is an array of "
                               + visitChainListObjectInspector.getListElementObjectInspector().getCategory().name());
     }

      // Cached for evaluate; the UDF itself returns an array of writable strings.
      visitChainStructInspector = (StructObjectInspector)(visitChainListObjectInspector.getListElementObjectInspector());

      // Return Type
      return ObjectInspectorFactory.getStandardListObjectInspector(PrimitiveObjectInspectorFactory.writableStringObjectInspector);
   }

   /**
    * pageType, pageTag, category, omCat and omPageNameG are declared outside the loop, so an event
    * whose field is null keeps the value from the last event that set one.
    */
   @SuppressWarnings("deprecation")
   @Override
   public Object evaluate(DeferredObject[] arguments) 
                                    throws HiveException {
         
     //Initialize
      List<Text> result = new ArrayList<Text>();
      // Keyed by category name, holding subcategories and their roots alike, with one Category
      // instance per name.
      Map<String,Category> categoryMap = new HashMap<String,Category> ();
      // Both counters are zeroed at the end of each event and raised at most once before that, so
      // the value passed to the update methods is always 1.
      int numBrowses = 0;
      int numCatalogViews = 0;
      Text omCat = null;
      Text omPageNameG = null;
      Category category = null;
      // Reset on every call so the repeat check in extractCategory compares only names from this
      // chain.
      rootCategory = "";
      subcategory = "";
      Text pageType = new Text("");
      Text pageTag = new Text("");
      
      // Extract page_type and om_cat fields and build output
      int listElementsCount = visitChainListObjectInspector.getListLength(arguments[0].get());
      // An empty chain raises an exception instead of yielding an empty array.
      if (listElementsCount == 0)
         throw new NullPointerException("VISIT CHAIN IS NULL");

   	     for (int i = 0; i < listElementsCount; i++) {

   	    	 // page_url gates the event: a null or '#' value skips it without touching the
   	    	 // counters or the map.
   	    	 LazyString pageUrlFieldValue = getField(arguments[0] , "page_url", i);   	    	
   	    	 
	         if (pageUrlFieldValue != null) {
	        	 Text pageUrl = new Text(pageUrlFieldValue.getWritableObject());
	        	 
	        	   if (!pageUrl.toString().equals(AthenaConstants.EMPTY_FIELD_VISIT_CHAIN)) {
		        	 
	        		   LazyString pageTagFieldValue = getField(arguments[0] , "page_tag", i);
			         
			           // A null page_tag leaves pageTag as it was after an earlier event,
			           // initially empty.
			           if (pageTagFieldValue != null) {
	        			   pageTag = new Text(pageTagFieldValue.getWritableObject());
			           } 
			         
	        		   LazyString pageTypeFieldValue = getField(arguments[0] , "page_type", i); 
					         
	        		   if(pageTypeFieldValue != null)
	        		   {
	  					pageType = new Text(pageTypeFieldValue.getWritableObject());
	  					// A '#' page_type skips the rest of this event.
	  					if(pageType.toString().equals(AthenaConstants.EMPTY_FIELD_VISIT_CHAIN))
	  						   continue;
	  					}
	  			  
	        		   // om_cat takes precedence, and om_page_name_g is read only when om_cat is
	        		   // null; if both are null, category keeps the previous event's value and
	        		   // this event is credited to it.
	        		   LazyString omCatFieldValue = getField(arguments[0] , "om_cat", i); 
					
	        		   if( omCatFieldValue != null) {
					        omCat = new Text(omCatFieldValue.getWritableObject());	
					        category = extractCategory(omCat.toString());
	        		   } else {
	        			   LazyString omPageNameGFieldValue = getField(arguments[0] , "om_page_name_g", i);
	        			   
	        			   if( omPageNameGFieldValue != null) {
	        				   omPageNameG = new Text(omPageNameGFieldValue.getWritableObject());
	        				   category = extractCategory(omPageNameG.toString());
	        			   }
	        			   
	        		   }
	  				
	        		   // extractCategory returns null for a name of 2 characters or fewer, or one
	        		   // equal to the last name of its kind, so such events add no counts: with
	        		   // om_cat values Toys then Toys, the second is not counted.
	        		   if(category != null) {
	        			   
	  					// The browse test runs first, so a page_type of "2" whose page_tag
	  					// contains browse counts as a browse, not a catalog view.
	  					if ( pageType.toString().equals("82") 
	                         || pageType.toString().contains("bp")
	                         || pageTag.toString().contains("browse") ) {
	                         	numBrowses++;                             	
	                         	// Switch to the instance already stored under this name, so
	                         	// updates go to it and not to the fresh object from
	                         	// extractCategory.
	                         	if (categoryMap.get(category.getCategoryName()) != null)
	                         		category = categoryMap.get(category.getCategoryName());
		                           
	                         	category.updateNumBrowses(numBrowses);
	                         	categoryMap.put(category.getCategoryName(), category);
	                         	
	                         	// Add into rootcategory if this is a subcategory
	                         	if (category.isSubcategory()){
	                         		// The root entry is fetched or created under the name from
	                         		// getRootCategory and gets the same update, so each
	                         		// subcategory event is also applied to its root.
	                         		Category rootCat = null;
	                         		String root = category.getRootCategory();
	                         		if (categoryMap.get(root) != null)
	                         			rootCat = categoryMap.get(category.getRootCategory());
	                         		else
	                         			rootCat = new Category(root);

	                         		rootCat.updateNumBrowses(numBrowses);
	                         		categoryMap.put(category.getRootCategory(), rootCat);
	                         	}
	  					} else if (pageType.toString().equals("2")) {
								numCatalogViews++;
								if ((categoryMap.get(category.getCategoryName())) != null)
									category = categoryMap.get(category.getCategoryName());
								 
								// Mirrors the browse branch, using the catalog-visit update on
								// both the category and its root.
								category.updateCatalogVisits(numCatalogViews);
								categoryMap.put(category.getCategoryName(), category);
								 
								// Add into rootcategory if this is a subcategory
								if (category.isSubcategory()){
									Category rootCat = null;
									String root = category.getRootCategory();
									if (categoryMap.get(root) != null)
										rootCat = categoryMap.get(category.getRootCategory());
									else
										rootCat = new Category(root);

									rootCat.updateCatalogVisits(numCatalogViews);
									categoryMap.put(category.getRootCategory(), rootCat);
								}
	  				}
	        		   }
				         numBrowses = 0;
				         numCatalogViews = 0;
	                 	
	                         	                          
	                
	        	   }
	         }
   	     }
	                 
		// Iterates in HashMap order, so output order is not fixed; entries whose browse and
		// catalog-visit counts are both zero are left out.
		Iterator <String> itr = (categoryMap.keySet()).iterator();
		while (itr.hasNext()) {
			String cat = itr.next();
			if (categoryMap.get(cat).getNumBrowses() > 0 ||
				categoryMap.get(cat).getNumCatalogVisits() > 0)
					result.add(new Text(categoryMap.get(cat).toString()));	        		   
		}
	       
		return result;
   }

/**
 * Reads one named field of the event at eventPosition and casts it to LazyString, so string fields
 * are expected; evaluate treats a null result as an absent field.
 */
private LazyString getField(DeferredObject deferredObject, String fieldname, int eventPosition)
				throws HiveException {
		
		LazyString fieldValue = (LazyString)visitChainStructInspector
					  .getStructFieldData(visitChainListObjectInspector.getListElement(deferredObject.get(), eventPosition) 
					  ,visitChainStructInspector.getStructFieldRef(fieldname));
		
		return fieldValue;
	}

/**
 * Example: "[Home] extra : Kitchen" splits into "[Home] extra" and "Kitchen"; the first part
 * contains "]", so the text before it, minus its first character, gives "Home", and the parts join
 * as the subcategory "Home/Kitchen". A single part such as "Toys" gives a root Category.
 */
private Category extractCategory (String field) {
	Category cat = null;
	
	String tmpCategory = "";
	
	splitter = Splitter.on(":").trimResults();
	String [] categoryPath = Iterables.toArray(splitter.split(field), String.class);
	
 	// Keeps what lies before the first "]" minus its first character; if that piece has one
 	// character or fewer, the name stays empty.
 	if (categoryPath[0].contains("]")){
 		splitter = Splitter.on("]").trimResults();
 		String [] arr = Iterables.toArray(splitter.split(categoryPath[0]), String.class);
 		String tmpcat = arr[0];
 			if (tmpcat.length() > 1)
 				tmpCategory = tmpcat.substring(1);
 	} else {
 		tmpCategory = categoryPath[0];
 	}
 	
 	// More than one part means a subcategory path.
 	if (categoryPath.length != 1){
 		StringBuffer tmpSubcat = new StringBuffer(tmpCategory);
 		for (int i = 1; i < categoryPath.length; i++){
 			tmpSubcat.append("/");
 			tmpSubcat.append(categoryPath[i]);
 		}

		 	// A path of 2 characters or fewer, or one equal to the previous subcategory, gives
		 	// null.
		 	if (!(subcategory.equals(tmpSubcat.toString())) &&
 				(tmpSubcat.toString().length() > 2)) {
 			subcategory = tmpSubcat.toString(); 				
 			cat = new Category (subcategory);
 			cat.setAsSubcategory();
 		}
	 	} else {
	 		// A root name equal to the previous one, or of 2 characters or fewer, also gives null;
	 		// storing it makes the next identical name return null.
	 		if (!(rootCategory.equals(tmpCategory)) && 
	 			tmpCategory.length() > 2){
	 			rootCategory = tmpCategory;
	 			cat = new Category (rootCategory);
	 		}
 	}

 	return cat;
}


@Override
public String getDisplayString(String[] children) {
   return children == null ? null : this.getClass().getCanonicalName() + "(" + children[0] + ")";
}

}
