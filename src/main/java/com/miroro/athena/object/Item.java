/*
 * Counts visits, add-to-carts and transactions for one item id. Counts are seeded by the
 * four-argument constructor or start at zero with the id-only one, and they grow through the
 * update methods. The getters for the counts are private, so toString is the only way to read
 * them, as id~visits~carts~transactions, for example "123~4~1~0".
 */
package com.miroro.athena.object;

public class Item {
	private String itemId;
	private int numVisits;
	private int numAddToCarts;
	private int numTransactions;

	public Item(String id) {
		this.itemId = id;
	}
	
	
	public Item(String id,int numVis,int addTocart,int numTrans) {
		this.itemId = id;
		this.numVisits = numVis;
		this.numAddToCarts = addTocart;
		this.numTransactions = numTrans;
	}


	/**
	 * Each argument is added to its counter, not stored as the new value. Calling (2,1,0) on
	 * counts (4,1,0) gives (6,2,0).
	 */
	public void updateValues(int newVisitValue, int newAddToCartValue, int newTransactionValue) {
		updateVisits(newVisitValue);
		updateAddToCarts(newAddToCartValue);
		updateTransactions(newTransactionValue);
	}


	public void setNumVisits(int numVisits) {
		this.numVisits = numVisits;
	}
	public void setNumAddToCarts(int numAddToCarts) {
		this.numAddToCarts = numAddToCarts;
	}
	public void setNumTransactions(int numTransactions) {
		this.numTransactions = numTransactions;
	}


	public String getItemId() {
		return itemId;
	}


	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


	/**
	 * A negative value lowers the count, and int overflow wraps around. The other update methods
	 * work the same way.
	 */
	public void updateVisits(int newValue) {
		int previousVisitValue = getNumVisits();
		setNumVisits(previousVisitValue + newValue);

	}
	private int getNumVisits() {
		return numVisits;
	}


	public void updateAddToCarts(int newValue) {
		int previousAddToCartValue = getNumAddToCarts();
		setNumAddToCarts(previousAddToCartValue + newValue);

	}
	private int getNumAddToCarts() {
		return numAddToCarts;
	}

	public void updateTransactions(int newValue) {
		int previousTransactionValue = getNumTransactions();
		setNumTransactions(previousTransactionValue + newValue);

	}
	private int getNumTransactions() {
		return numTransactions;
	}


	public String toString(){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(itemId + "~" + getNumVisits() + "~" + getNumAddToCarts() + "~" + getNumTransactions());
		return strBuffer.toString();
	}
}
