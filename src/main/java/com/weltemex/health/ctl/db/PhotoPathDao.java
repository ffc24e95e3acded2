/*
 * Keeps pairs of uid and file path in two tables of the same shape, facePhotoPathTable and
 * reportPhotoPathTable, in the database opened by DBHelper. The face and report methods mirror
 * each other: insert a pair, look up a path by uid, list all pairs as PhotoInfo, and empty the
 * table by dropping and recreating it. Each method gets the writable database through getDataBase,
 * which also stores it in the sqliteDatabase field. The two delete methods rely on that field.
 */
package com.weltemex.health.ctl.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltemex.health.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoPathDao {
	private static PhotoPathDao photoPathDao = null;

	private SQLiteDatabase sqliteDatabase;

	SQLiteDatabase getDataBase() {
		// Fetches the helper's writable database again and remembers it in the field.
		sqliteDatabase = DBHelper.getHelper().getWritableDatabase();
		return sqliteDatabase;
	}
	
	/**
	 * 根据uid查询对应的头像路径
	 * @param uid 用户标识
	 */
	public String queryByUid(String uid) {
		// If no row matches the uid, the result is the empty string.
		String path = "";
		String SQL = "select path from facePhotoPathTable where uid = ?";
		// A null uid is bound as the text "null".
		Cursor mCursor = getDataBase().rawQuery(SQL, new String[] { String.valueOf(uid) });
		// Several rows can share a uid, and each one overwrites path, so the last row the cursor
		// returns wins.
		while (mCursor.moveToNext()) {
			path= mCursor.getString(0);
		}
		mCursor.close();
		return path;
	}


	/**
	 * 添加数据库人脸数据
	 * @param uid 用户标识
	 * @param path 路径
	 */
	public void insertFacePhotoPath(String uid, String path) {
		String SQL = "insert into facePhotoPathTable (uid, path) values (?,?)";
		// uid is not unique, so inserting again adds a row rather than replacing the old path.
		Object[] bindArgs = { uid, path };
		getDataBase().execSQL(SQL, bindArgs);
	}

	/**
	 * 查询所有人脸信息
	 */
	public List<PhotoInfo> queryAllFacePhotoPath() {
		List<PhotoInfo> savePathList = new ArrayList<PhotoInfo>();
		String SQL = "select * from facePhotoPathTable";
		Cursor mCursor = getDataBase().rawQuery(SQL, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					PhotoInfo bean = new PhotoInfo();
					bean.setUid(mCursor.getString(mCursor.getColumnIndex("uid")));
					bean.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
					
					savePathList.add(bean);
				} while (mCursor.moveToNext());
			}
		}
		mCursor.close();
		return savePathList;
	}

	
	/**
	 * 删除头像数据库数据
	 */
	public void deleteAllFacePath(){
		getDataBase().execSQL("DROP TABLE IF EXISTS facePhotoPathTable");
		// This uses the field that getDataBase set on the line above, so that call must come
		// first.
		sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS facePhotoPathTable (_id integer primary key autoincrement, uid text, path text)");
		
	}
	
	
	/**
	 * 删除报告数据库数据
	 */
	public void deleteAllReportPath(){
		getDataBase().execSQL("DROP TABLE IF EXISTS reportPhotoPathTable");
		// Works the same way as deleteAllFacePath, and again depends on getDataBase having just
		// set the field.
		sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS reportPhotoPathTable (_id integer primary key autoincrement, uid text, path text)");
	}
	
	
	/**
	 * 查询所有报告信息
	 */
	public List<PhotoInfo> queryAllReportPhotoPath() {
		List<PhotoInfo> savePathList = new ArrayList<PhotoInfo>();
		String SQL = "select * from reportPhotoPathTable";
		Cursor mCursor = getDataBase().rawQuery(SQL, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					PhotoInfo bean = new PhotoInfo();
					bean.setUid(mCursor.getString(mCursor.getColumnIndex("uid")));
					bean.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
					
					savePathList.add(bean);
				} while (mCursor.moveToNext());
			}
		}
		mCursor.close();
		return savePathList;
	}
	
	
	/**
	 * 根据uid查询对应的报告路径
	 * @param uid 用户标识
	 */
	public String queryReportByUid(String uid) {
		String path = "";
		String SQL = "select path from reportPhotoPathTable where uid = ?";
		Cursor mCursor = getDataBase().rawQuery(SQL, new String[] { String.valueOf(uid) });
		// Multiple matches resolve to the last row returned, and no match returns an empty string.
		while (mCursor.moveToNext()) {
			path = mCursor.getString(0);
		}
		mCursor.close();
		return path;
	}


	/**
	 * 添加数据库报告数据
	 * @param uid 用户标识
	 * @param path 路径
	 */
	public void insertReportPhotoPath(String uid, String path) {
		String SQL = "insert into reportPhotoPathTable (uid, path) values (?,?)";
		Object[] bindArgs = { uid, path };
		getDataBase().execSQL(SQL, bindArgs);
	}
}
