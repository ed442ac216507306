/*
 * Keeps browse and catalog-visit counters for one category name, stored in lower case. A name with
 * a "/" is marked as a subcategory. Counters are set by a constructor and then grow through the
 * update methods. toString writes name~browses~catalogVisits, for example "electronics/tv~3~5".
 */
package com.miroro.athena.object;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

public class Category {
	private String categoryName;
	private boolean isSubcategory;
	private int numCatalogVisits;
	private int numBrowses;
	
	/**
	 * The subcategory test splits on "/" without dropping empty parts. So "Electronics/TV" gives
	 * two parts and is a subcategory, and so does "books/" (parts "books" and ""). Both counters
	 * start at zero.
	 */
	public Category(String catId) {
		Splitter splitter = Splitter.on("/");
		this.categoryName = catId.toLowerCase();
		this.numBrowses = 0;
		this.numCatalogVisits = 0;
		String[] splitValues = Iterables.toArray(splitter.split(catId), String.class);
		isSubcategory = (splitValues.length > 1);
	}

	/**
	 * isSubcategory is never computed here, so it stays false even for "a/b" unless
	 * setAsSubcategory is called. A type other than "browse" or "catalog" leaves both counters at
	 * their default of zero.
	 */
	public Category(String categoryName, int numberVisits, String type) {
		this.categoryName = categoryName.toLowerCase();
		if("browse".equals(type)) {
			this.numBrowses = numberVisits;
			this.numCatalogVisits = 0;
		}else if("catalog".equals(type)) {
			this.numCatalogVisits = numberVisits;
			this.numBrowses = 0;
		}
	}

	/**
	 * Works like the single-argument constructor but seeds both counters. The catalog count comes
	 * before the browse count in the arguments.
	 */
	public Category(String id,int numCatalogVis, int numBrow) {
		Splitter splitter = Splitter.on("/");
		this.categoryName = id.toLowerCase();
		this.numCatalogVisits = numCatalogVis;
		this.numBrowses = numBrow;
		String[] splitValues = Iterables.toArray(splitter.split(id), String.class);
		isSubcategory = (splitValues.length > 1);
	}

	/**
	 * Updates the catalog visits count for a given catalog category, or subcategory.
	 * 
	 * @param newValue
	 */
	public void updateCatalogVisits(int newValue) {
		// Adds a delta rather than replacing the count. For example, 4 plus an update of 3 stores
		// 7. A negative argument lowers it, and int overflow wraps around.
		int previousCatalogVisitValue = getCatalogVisits();
		setCatalogVisits(previousCatalogVisitValue + newValue);
	}

	public void updateNumBrowses(int newValue) {
		int previousNumBrowseValue = getNumBrowses();
		setNumBrowses(previousNumBrowseValue + newValue);

	}

	public void setNumBrowses(int newValue) {
		this.numBrowses = newValue;
	}

	/**
	 * @return the numBrowses
	 */
	public int getNumBrowses() {
		return numBrowses;
	}

	public void updateAllValues(int newCatalogVisitValue, int newBrowseValue) {
		updateCatalogVisits(newCatalogVisitValue);
		updateNumBrowses(newBrowseValue);
	}

	public void setCatalogVisits(int numVisits) {
		this.numCatalogVisits = numVisits;
	}

	private int getCatalogVisits() {
		return this.numCatalogVisits;
	}


	public String toString(){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(categoryName.toLowerCase() + "~" + getNumBrowses() + "~" + getCatalogVisits());
		return strBuffer.toString();
	}
	
	public String getCategoryName(){
		return this.categoryName.toLowerCase();
	}

	public int getNumCatalogVisits() {
		return this.numCatalogVisits;
	}

	public boolean isSubcategory() {
		return isSubcategory;
	}

	public void setAsSubcategory() {
		this.isSubcategory = true;
	}

	/**
	 * Returns the part before the first "/", so "electronics/tv/oled" gives "electronics". If the
	 * flag was forced on by setAsSubcategory for a name with no "/", the whole name comes back.
	 */
	public String getRootCategory() {
		if(!this.isSubcategory){
			return this.categoryName;
		}else{
			Splitter splitter = Splitter.on("/");
			String[] splitValues = Iterables.toArray(splitter.split(this.categoryName), String.class);
			return splitValues[0];
		}
	}
}
