/*
 * Looks up region records in provinceTable of a separate database that ProvinceDatabaseUtil
 * prepares and opens. The single instance calls createDataBase and then openDataBase in its
 * constructor and keeps that database for its whole life. The records form a tree through pid. The
 * methods list the children of a parent, list every record at one level, or read a name by id. The
 * list queries return null, not an empty list, when nothing matches.
 */
package com.weltemex.health.ctl.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weltemex.health.bean.ProvinceBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区信息存贮
 */
public class ProvinceDao {
	private static ProvinceDao instance = null;
	Object o = new Object();
	
	private ProvinceDao(){
		// The field has no initializer, so this check is always true when the constructor runs.
		if (sqliteDatabase == null) {
			try {
				ProvinceDatabaseUtil.getHelper().createDataBase();
			} catch (IOException e) {
				// A failed createDataBase becomes an Error, so getInstance throws an unchecked
				// failure instead of returning.
				throw new Error("Unable to create database");
			}
			try {
				// A failed open is rethrown unchanged, so no instance is stored and the next
				// getInstance call tries again.
				sqliteDatabase = ProvinceDatabaseUtil.getHelper()
						.openDataBase();
			} catch (SQLException sqle) {
				// 如果打开失败就抛出异常
				throw sqle;
			}
		}
	}
	
	public static ProvinceDao getInstance(){
		if (instance == null) {
			instance = new ProvinceDao();
		}
		return instance;
	}

	// 省份信息 provinceTable
	public final String PROVINCE_TABLE = "provinceTable";
	private final String _ID = "id";// 地址编码
	private final String NAME = "name";// 地址名称
	private final String PINYIN = "pinyin";// 地址拼音

	private final String PID = "pid";// 父节点
	private final String LEVEL = "level";// 地址等级

	private SQLiteDatabase sqliteDatabase;

	/**
	 * 根据父节点获取相应的省市县
	 */
	public synchronized List<ProvinceBean> queryDataByPid(String pid) {
		String SQLstring = "select * from " + PROVINCE_TABLE + " where " + PID
				+ " = ?";
		String[] selectionArgs = new String[] { pid };
		Cursor mCursor = sqliteDatabase.rawQuery(SQLstring, selectionArgs);

		// When no row matches, the method returns null, so callers must check for null before
		// using the list.
		if (mCursor != null && mCursor.getCount() > 0) {
			ProvinceBean p;

			List<ProvinceBean> list = new ArrayList<ProvinceBean>();
			// A fresh cursor sits before the first row, so moveToNext visits every match.
			while (mCursor.moveToNext()) {
				p = new ProvinceBean();
				p.setId(mCursor.getInt(mCursor.getColumnIndex(_ID)));
				p.setName(mCursor.getString(mCursor.getColumnIndex(NAME)));
				p.setPingyin(mCursor.getString(mCursor.getColumnIndex(PINYIN)));
				p.setPid(mCursor.getInt(mCursor.getColumnIndex(PID)));
				p.setLevel(mCursor.getInt(mCursor.getColumnIndex(LEVEL)));
				list.add(p);
			}
			mCursor.close();
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 获取某等级的所有数据
	 */
	public synchronized List<ProvinceBean> queryDataByLevel(String level) {
		String SQLstring = "select * from " + PROVINCE_TABLE + " where "
				+ LEVEL + " = ?";
		String[] selectionArgs = new String[] { level };
		Cursor mCursor = sqliteDatabase.rawQuery(SQLstring, selectionArgs);

		// An unknown level gives null, in the same way as queryDataByPid.
		if (mCursor != null && mCursor.getCount() > 0) {
			ProvinceBean p;

			List<ProvinceBean> list = new ArrayList<ProvinceBean>();
			while (mCursor.moveToNext()) {
				p = new ProvinceBean();
				p.setId(mCursor.getInt(mCursor.getColumnIndex(_ID)));
				p.setName(mCursor.getString(mCursor.getColumnIndex(NAME)));
				p.setPingyin(mCursor.getString(mCursor.getColumnIndex(PINYIN)));
				p.setPid(mCursor.getInt(mCursor.getColumnIndex(PID)));
				p.setLevel(mCursor.getInt(mCursor.getColumnIndex(LEVEL)));
				list.add(p);
			}
			mCursor.close();
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 通过id获取地址名称
	 */
	public synchronized String getAddressName(String id) {
		String str = null;

		String SQLstring = "select * from "+PROVINCE_TABLE + " where " + _ID + " = ?";
		String[] selectionArgs = new String[] { id };
		Cursor mCursor = sqliteDatabase.rawQuery(SQLstring, selectionArgs);
		// A name is returned only when exactly one row has this id. No match, or several matches,
		// gives null.
		if (mCursor != null && mCursor.getCount() == 1) {
			mCursor.moveToFirst();
			str = mCursor.getString(mCursor.getColumnIndex(NAME));
			mCursor.close();
		}
		return str;
	}
}
