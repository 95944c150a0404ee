package com.quaralia.mobileframe.wmh.bizlogic.model;

/**
 * 
 * 新闻附件
 * 
 */
public class NewsAttachModel
{
	/**
	 * <paras><item entype="file" title="附件名称" value="附件名称"/><item /><item
	 * entype="BinData" value="附件路径"/></paras>
	 */

	public String AttFileName;
	/**
	 * Per the sample above, this is the path from the BinData item.
	 */
	public String url;
}
