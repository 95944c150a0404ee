/*
 * Plain data holder that Task_GetInfoImageWithContent fills from the UserArea XML.
 */
package com.quaralia.mobileframe.wmh.bizlogic.model;

/**
 * 
 * 新闻图片及内容
 * 
 */
public class NewsPicModel
{
	public String AttFileName;
	public String AttGuid;
	public String AttUrl;
	public String Content;

}
