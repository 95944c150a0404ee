/*
 * Holds a category's display name, its URL string and an icon int in public mutable fields that
 * the constructor sets; toString prints them with identity details.
 */
package com.quaralia.mobileframe.wmh.view.main;

public class CategoryModel {

	public String CateName;
	public String URL;
	public int icon;

	@Override
	public String toString() {
		return "CategoryModel [name=" + CateName + ", guid=" + URL + ", icon=" + icon
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	public CategoryModel(String name, String URL, int icon) {
		super();
		this.CateName = name;
		this.URL = URL;
		this.icon = icon;
	}

}
