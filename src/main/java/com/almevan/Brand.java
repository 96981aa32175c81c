/*
 * Holds a brand name and derives EnName from it.
 */
package com.almevan;

public class Brand {
	String name = null;
	String EnName =null;
	public static void main(String[] args) {
		Brand brand = new Brand();
		brand.setName("指定なし");
		brand.makeEnName();
		System.out.println(brand.getEnName());
	}

	public String getEnName() {
		return EnName;
	}

	public void setEnName(String enName) {
		this.EnName = enName;
	}

	public String getName() {
		return name;
	}
	/**
	 * Call setName first, since a null name throws here. "ABC(エービーシー)" gives "ABC", and a name
	 * without "(" is copied whole.
	 */
	public void makeEnName(){
		int end = name.indexOf("(");
		if(end>-1){
			EnName = name.substring(0, end);
		}else{
			EnName=name;
		}
	}
	public void setName(String name) {
		this.name = name;
	}
}
