package com.quaralia.androidmobile.bizlogic.dbservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.androidmobile.v5.application.ApplicationUtils;

/**
 * 配置项（键值）存取，保存在应用的 SQLite 数据库中；同库还有已下载附件表 attach
 */
public class DBFrameUtil {

	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	public static synchronized SQLiteDatabase getDb() {
		Context con = ApplicationUtils.getAppContext();
		if (helper == null || helperContext != con) {
			helperContext = con;
			helper = new SQLiteOpenHelper(con, "frame.db", null, 1) {
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("create table config(key text primary key, value text)");
					db.execSQL("create table attach(FilePath text primary key, FileName text, FromType text, FromTitle text, SaveTime text, FileLength text, FileType text)");
				}

				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/**
	 * 未设置时返回 ""
	 */
	public static String getConfigValue(String key) {
		Cursor c = getDb().rawQuery("select value from config where key=?", new String[] { key });
		try {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public static void setConfigValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		getDb().insertWithOnConflict("config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
