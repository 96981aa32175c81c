/*
 * Enumerates five element kinds, each paired with a fixed label string that getLabel returns.
 */
package com.almevan;

public enum ElementType {
	TITLE("Title"),
	BLAND("Bland"),
	PRICE("Price"),
	SALE_PRICE("SalePrice"),
	INFO("Info");
	private String label;
	private ElementType(String label){
		this.label = label;
	}
	public String getLabel(){
		return this.label;
	}
}
