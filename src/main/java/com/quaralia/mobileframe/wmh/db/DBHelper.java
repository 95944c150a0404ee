/*
 * Wraps the SQLite database from DBOpenHelper and runs one statement per call, closing the
 * database afterwards. add, delete and update all go through updateData, which runs a write
 * statement with bound arguments and reports success as a boolean. query returns every row as a
 * map from column name to string. Failures are printed and swallowed, so callers see false or an
 * empty list instead of an exception.
 */
package com.quaralia.mobileframe.wmh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper {
	/**
	 * Created once per DBHelper, while each call opens and closes its own database handle.
	 */
	private DBOpenHelper dbOpenHelper = null;

	public DBHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 插入数据
	 * @param sql sql语句
	 * @param params 参数
	 * @return 返回成功或失败 
	 */
	public boolean add(String sql,Object[] params){
		return updateData(sql, params);
	}
	
	/**
	 * 删除
	 */
	public boolean delete(String sql,Object[] params){
		return updateData(sql, params);
	}
	
	/**
	 * 更新
	 */
	public boolean update(String sql,Object[] params){
		return updateData(sql, params);
	}
	
	/**
	 * 查询
	 * @param sql sql语句
	 * @param params 参数
	 * @return 返回所有查询结果
	 */
	public List<Map<String, String>> query(String sql,String[] params){
		
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = dbOpenHelper.getReadableDatabase();
			cursor = sqLiteDatabase.rawQuery(sql,params);
			
			// Read once, so every row map gets one entry per column.
			int colums = cursor.getColumnCount();
			 

		    while (cursor.moveToNext()) {			    	
			    Map<String, String> map = new HashMap<String, String>();
		    	
		        for (int i = 0; i < colums; i++) {
		            String cols_name = cursor.getColumnName(i);
		            // Keys are column names, so columns sharing a name collapse into a single map
		            // entry.
		            String cols_value = cursor.getString(cursor.getColumnIndex(cols_name));
		            // SQL NULL becomes an empty string, so callers never get null values from the
		            // map.
		            if (cols_value == null) {
		                cols_value = "";
		            }		            
		            map.put(cols_name, cols_value);
		        }
		        
		        resultList.add(map);
			    }			
		    
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed before its database, and both are closed even when the query
			// throws.
			if(cursor!=null) cursor.close();
			if(sqLiteDatabase!=null) sqLiteDatabase.close();
		}
		return resultList;
	}
	
	/**
	 * 执行更新或添加
	 * @param sql sql语句
	 * @param params 参数
	 * @return 返回执行结果
	 */
	private boolean  updateData(String sql,Object[] params){
		// Stays false whenever execSQL throws, which is the only failure signal callers get.
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = null;
		try{
		    sqLiteDatabase = dbOpenHelper.getWritableDatabase();
			sqLiteDatabase.execSQL(sql,params);
			flag=true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			
		if(sqLiteDatabase!=null) sqLiteDatabase.close();
		
		}
		
		return flag;
		
	}

	
	
}
