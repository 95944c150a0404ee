package com.quaralia.androidmobile.core.net.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载附件记录
 */
public class EpointDownloadUtils {

	/**
	 * 记录一个已下载的文件（同路径覆盖）
	 */
	public static void addAttach(Map<String, Object> fileMap) {
		File f = new File(fileMap.get("FilePath").toString());
		String name = f.getName();
		ContentValues cv = new ContentValues();
		cv.put("FilePath", f.getPath());
		cv.put("FileName", name);
		cv.put("FromType", String.valueOf(fileMap.get("FromType")));
		cv.put("FromTitle", String.valueOf(fileMap.get("FromTitle")));
		cv.put("SaveTime", String.valueOf(System.currentTimeMillis()));
		cv.put("FileLength", String.valueOf(f.length()));
		cv.put("FileType", name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
		DBFrameUtil.getDb().replace("attach", null, cv);
	}

	/**
	 * 按文件名关键字查询，"" 为全部，最新的在前
	 */
	public static List<Map<String, Object>> getAttachList(String keyword) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor c = DBFrameUtil.getDb().rawQuery("select * from attach where FileName like ? order by SaveTime desc",
				new String[] { "%" + keyword + "%" });
		while (c.moveToNext()) {
			Map<String, Object> m = new HashMap<String, Object>();
			for (int i = 0; i < c.getColumnCount(); i++)
				m.put(c.getColumnName(i), c.getString(i));
			list.add(m);
		}
		c.close();
		return list;
	}

	/**
	 * 删除文件及其记录
	 */
	public static void deleteAttach(String filePath) {
		new File(filePath).delete();
		DBFrameUtil.getDb().delete("attach", "FilePath=?", new String[] { filePath });
	}
}
