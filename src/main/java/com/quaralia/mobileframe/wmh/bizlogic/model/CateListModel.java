/*
 * Plain data holder with two public string fields and no methods.
 */
package com.quaralia.mobileframe.wmh.bizlogic.model;

/**
 * 
 * 信息分类列表
 * 
 */
public class CateListModel
{

	public String CateName;
	public String CateUrl;

}
