/*
 * Holds the app's shared constants as public static fields. These are key names, the content font
 * sizes, category number codes, and home-screen tiles built as CategoryModel objects from a title,
 * a web address and an icon resource. The tiles are grouped into two arrays, model1 and model2.
 * None of the fields is final, so any code can reassign them.
 */
package com.quaralia.mobileframe.wmh;

import com.quaralia.mobileframe.wmh.view.main.CategoryModel;
import com.quaralia.mobileframe.xinyiwmh.R;

public class WMH_ConfigKey {
	/**
	 * Each key string is the same text as its field name.
	 */
	public static String NEWSLIST = "NEWSLIST";
	public static String NEWSDETAIL = "NEWSDETAIL";
	public static String USERINFO = "USERINFO";
	public static String LASTHEADNEWSXML = "LASTHEADNEWSXML";
	public static String LISTVIEW_TITLENUM = "LISTVIEW_TITLENUM";
	public static String CONTENTFONTSIZENAME = "CONTENTFONTSIZENAME";
	//内容大，中，小对应的文字大小
	public static int [] fontsizes=new int[]{22,19,16};
	

	
	/**
	 * Category number codes are kept as strings, so leading zeros such as the ones in "003002" are
	 * kept.
	 */
	public static String CateNum_HeadNews = "003002";
	public static String CateNum_NEWS = "003003";//图文列表
	public static String CateNum_NEWSVIDEO = "002002004";//媒体视频列表
	public static String CateNum_NEWSPIC = "002008";//组图列表
	/**
	 * Holds the same code as CateNum_NEWSPIC.
	 */
	public static String CateNum_NEWSURL = "002008";
	/**
	 * The arguments are a display title, a web address and a drawable resource id for the tile's
	 * icon.
	 */
	public static CategoryModel XWZX = new CategoryModel("新闻中心",
			"http://www.portal.example/site/003/",
			R.drawable.img_xy_main_xwzx);

	public static CategoryModel XXGK = new CategoryModel("信息公开",
			"http://www.portal.example/site/xxgk/",
			R.drawable.img_xy_main_xxgk);

	public static CategoryModel GGFW = new CategoryModel("公共服务",
			"http://www.portal.example/site/Zwdt/",
			R.drawable.img_xy_main_ggfw);

	public static CategoryModel GZCY = new CategoryModel("互动交流",
			"http://www.portal.example/site/006/",
			R.drawable.img_xy_main_ggcy);

	public static CategoryModel JZFQ = new CategoryModel("简政放权",
			"",
			R.drawable.img_xy_main_jzfq);

	public static CategoryModel BMFW = new CategoryModel("便民服务",
			"http://www.portal.example/site/019/",
			R.drawable.img_xy_main_bmfw);

	public static CategoryModel GRBS = new CategoryModel("个人办事",
			"http://www.portal.example/site/Zwdt/Grbs/",
			R.drawable.img_xy_main_grbs);

	public static CategoryModel QYBS = new CategoryModel("企业办事",
			"http://www.portal.example/site/Zwdt/Qybs/",
			R.drawable.img_xy_main_qybs);

	/**
	 * Eight tiles, in display-array order. The array takes the objects the named fields hold when
	 * the class initialises, so reassigning a named field later does not change the array.
	 */
	public static CategoryModel[] model1 = new CategoryModel[] { XWZX, XXGK,
				GGFW, GZCY, JZFQ, BMFW, GRBS, QYBS };





	public static CategoryModel XYSB = new CategoryModel("本市市报",
			"http://szb.portal.example/",
			R.drawable.img_xy_main_xysb);

	public static CategoryModel DSXW = new CategoryModel("电视新闻",
			"http://www.portal.example/site/003/003006/",
			R.drawable.img_xy_main_dsxw);

	public static CategoryModel XYFB = new CategoryModel("本市发布",
			"http://www.portal.example/site/006/006007/",
			R.drawable.img_xy_main_xyfb);

	public static CategoryModel ZTZL = new CategoryModel("专题专栏",
			"http://www.portal.example/site/008/",
			R.drawable.img_xy_main_ztzl);

	public static CategoryModel ZJXY = new CategoryModel("走进本市",
			"http://www.portal.example/site/002/",
			R.drawable.img_xy_main_zjxy);

	public static CategoryModel CYXY = new CategoryModel("畅游本市",
			"http://www.portal.example/site/017/",
			R.drawable.img_xy_main_cyxy);

	public static CategoryModel ZHMH = new CategoryModel("智慧门户",
			"http://www.portal.example/site/Zhmh/",
			R.drawable.img_xy_main_zhmh);
	
	public static CategoryModel WZDT = new CategoryModel("网站地图",
			"http://www.portal.example/site/063/",
			R.drawable.img_xy_main_wzdt);

	/**
	 * The second group, also eight tiles, built the same way and with the same rule that later
	 * reassignments of the named fields are not reflected here.
	 */
	public static CategoryModel[] model2 = new CategoryModel[] { XYSB,
			DSXW, XYFB, ZTZL, ZJXY, CYXY,ZHMH, WZDT  };


}
