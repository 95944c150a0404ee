package com.quaralia.mobileframe.wmh.bizlogic.model;

/**
 * 
 * 信息分类列表
 * 
 */
public class CateNumModel
{
	// <Node cateName="事项1" cateNum="001" IsLeaf="0"/>

	public String CateName;
	/**
	 * Kept as a String, like the sample node above, so its leading zeros survive.
	 */
	public String CateNum;
	/**
	 * A String, not a boolean; the sample node above gives it as "0".
	 */
	public String IsLeaf;

}
