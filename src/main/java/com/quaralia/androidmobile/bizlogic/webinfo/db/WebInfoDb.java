package com.quaralia.androidmobile.bizlogic.webinfo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息栏目表（应用数据库中的 webinfo_category），由数据同步写入
 */
public class WebInfoDb {

	private static SQLiteDatabase getDb() {
		SQLiteDatabase db = DBFrameUtil.getDb();
		db.execSQL("create table if not exists webinfo_category(CategoryGuid text primary key, CategoryName text, ParentGuid text, OrderNum integer)");
		return db;
	}

	/**
	 * 某栏目的下级栏目，按同步时的顺序；parentGuid 为 "" 时是根栏目。没有时为空列表
	 */
	public static List<WebInfo_GetCateGory_Model> getCategoryListByParentGuid(Context con, String parentGuid) {
		List<WebInfo_GetCateGory_Model> list = new ArrayList<WebInfo_GetCateGory_Model>();
		Cursor c = getDb().rawQuery("select CategoryGuid, CategoryName, ParentGuid from webinfo_category where ParentGuid=? order by OrderNum",
				new String[] { parentGuid });
		while (c.moveToNext()) {
			WebInfo_GetCateGory_Model m = new WebInfo_GetCateGory_Model();
			m.CategoryGuid = c.getString(0);
			m.CategoryName = c.getString(1);
			m.ParentGuid = c.getString(2);
			list.add(m);
		}
		c.close();
		return list;
	}

	/**
	 * 用新的栏目替换全部栏目
	 */
	public static void saveCategoryList(List<WebInfo_GetCateGory_Model> list) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			db.delete("webinfo_category", null, null);
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("CategoryGuid", list.get(i).CategoryGuid);
				cv.put("CategoryName", list.get(i).CategoryName);
				cv.put("ParentGuid", list.get(i).ParentGuid);
				cv.put("OrderNum", i);
				db.insert("webinfo_category", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
