/*
 * Plain string holder; Task_GetInfoListWithImageGuid parses the InfoList XML into lists of it.
 */
package com.quaralia.mobileframe.wmh.bizlogic.model;

/**
 * 
 * 图片列表
 * 
 */
public class PicInfoListModel
{

	public String InfoID;
	public String Title;
	public String InfoDate;
	public String BigImgUrl;
	public String SmallImgUrl1;
	public String SmallImgUrl2;
	
	public String HeadNewsAttachGuid;

	

}
