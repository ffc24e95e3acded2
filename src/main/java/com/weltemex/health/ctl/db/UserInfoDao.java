/*
 * Keeps a uid and public key for each login identity, an id plus a type, in the userInfo table,
 * using raw SQL on the writable database. Each method gets the database through getDataBase, which
 * also stores it in a field so that queryUid can close the same handle afterwards. insertData
 * replaces any earlier row for the same pair.
 */
package com.weltemex.health.ctl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltemex.health.ctl.PreferenceUtils;

public class UserInfoDao {
	private static UserInfoDao userInfoDao;
	public static UserInfoDao getInstance() {
		if (userInfoDao == null) {
			userInfoDao = new UserInfoDao();
		}
		return userInfoDao;
	}
	
	private SQLiteDatabase sqliteDatabase;
	SQLiteDatabase getDataBase(){
		sqliteDatabase = DBHelper.getHelper().getWritableDatabase();
		return sqliteDatabase;
	}
	/**
	 * 根据id和openid 查询相关公钥
	 * @param id
	 * @param openId
	 * @return 公钥，未找到时为空字符串
	 */
	public synchronized String queryPublicKey(String id, String openId) {
		String publicKey = "";
		String sql = "select publicKey from userInfo where id = ? and type = ?";
		Cursor cursor = getDataBase().rawQuery(sql, new String[] { id, openId });
		// If several rows match, the loop keeps the last row's key; with no rows the empty string
		// is returned. The database is left open here.
		while (cursor.moveToNext()) {
			publicKey = cursor.getString(0);
		}
		cursor.close();
		return publicKey;
	}

	public synchronized String queryUid(String id, String openId) {
		String uid = "";
		String sql = "select uid from userInfo where id = ? and type = ?";
		Cursor cursor = null;
		try {
		cursor = getDataBase().rawQuery(sql, new String[] { id, openId });
		while (cursor.moveToNext()) {
			uid = cursor.getString(0);
		}
		cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
				// The database is closed only when the query produced a cursor.
				sqliteDatabase.close();
			}
		}
		return uid;
	}
	
	 public String getId(Context mContext) {
	     // The type column is matched against the value stored under openType in preferences.
	     String id = PreferenceUtils.getString(mContext, "userName");
	     String openId = PreferenceUtils.getString(mContext, "openType");
	     return queryUid(id, openId);
	 }

	/**
	 * 插入数据
	 * 
	 * @param uid
	 * @param publicKey
	 * @param openId
	 * @param id
	 */
	public synchronized void insertData(String uid, String publicKey,
			String openId, String id) {
		// Deleting first keeps at most one row per id and type for rows added through this method.
		deleteData(id, openId);
		String sql = "insert into userInfo (uid, publicKey, type, id) values (?,?,?,?)";

		Object[] bindArgs = { uid, publicKey, openId, id };
		getDataBase().execSQL(sql, bindArgs);

	}

	/**
	 * 删除数据
	 * 
	 * @param id
	 * @param openId
	 */
	public synchronized void deleteData(String id, String openId) {
		String sql = "delete from userInfo where id = ? and type = ?";
		getDataBase().execSQL(sql, new Object[] { id, openId });
	}
	
	public synchronized void clearData() {
		getDataBase().execSQL("DROP TABLE IF EXISTS userInfo");
		// Recreates the table with the same columns, so it ends up empty rather than missing.
		getDataBase().execSQL("CREATE TABLE IF NOT EXISTS userInfo (_id integer primary key autoincrement, uid varchar(64), publicKey varchar(220),"
						+ "type varchar(20), id varchar(40))");
	}

}
