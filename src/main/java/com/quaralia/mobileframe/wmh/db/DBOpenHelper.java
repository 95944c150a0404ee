/*
 * Opens wmh_store.db and creates its single news table on first use. onCreate runs only when the
 * file does not exist yet. onUpgrade does nothing, so raising VERSION leaves the existing table
 * unchanged.
 */
package com.quaralia.mobileframe.wmh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏数据库：表 news(title, url, date, viewtitle)
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "wmh_store.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table news(title text, url text, date text, viewtitle text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
