/*
 * Plain data holder: three public strings plus a decoded Bitmap field.
 */
package com.quaralia.mobileframe.wmh.bizlogic.model;

import android.graphics.Bitmap;

/**
 * 
 * 
 * 首页新闻图片
 *
 */
public class HeadPicModel
{

	public String AttID;
	public String AttFileName;
	public String AttContent;

	public Bitmap bitmap;
}
