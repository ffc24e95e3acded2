/*
 * Stores and reads activity records in activityTable, a table of the shared database that
 * DBHelper.getHelper() opens. A single lazily created instance is handed out by getInstance, and
 * each method fetches the writable database again through getDataBase. insertData writes one
 * ActivityInfo as one row, queryAllActivity maps every row back into an ActivityInfo by column
 * name, and deleteAll empties the table by dropping it and creating it again. The public methods
 * are synchronized on the instance, so calls made through getInstance run one at a time.
 */
package com.weltemex.health.ctl.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weltemex.health.bean.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表数据库
 */
public class ActivityDao {
	private static ActivityDao activityDao = null;
	
	public static ActivityDao getInstance() {
		// Created on the first call; every later call returns the same object.
		if (null==activityDao) {
			activityDao = new ActivityDao();
		}
		return activityDao;
	}
	private SQLiteDatabase sqliteDatabase;
	
	SQLiteDatabase getDataBase() {
		// Asks the helper for the writable database on every call; the field only keeps the most
		// recent result and is never read here.
		sqliteDatabase = DBHelper.getHelper().getWritableDatabase();
		return sqliteDatabase;
	}

	/**
	 * 添加活动数据库数据
	 * @param activityInfo 活动信息对象
	 */
	public synchronized void insertData(ActivityInfo activityInfo)  {
		// The 17 columns and the 17 placeholders pair up by position. Because activityId is the
		// primary key, inserting an id that is already stored makes execSQL throw an SQLException
		// instead of replacing the row.
		String SQL = "insert into activityTable (activityId,type,title,logo,summary,content,contentType,source,target,status,createTime,actType,startTime,endTime,name,address,phone) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// The order of these getters must match the column list above, or values land in the wrong
		// columns.
		Object [] bindArgs = {activityInfo.getId(),activityInfo.getType(),activityInfo.getTitle(),activityInfo.getLogo(),activityInfo.getSummary(),activityInfo.getContent(),activityInfo.getContentType(),activityInfo.getSource(),activityInfo.getTarget(),activityInfo.getStatus(),activityInfo.getCreateTime(),activityInfo.getActType(),activityInfo.getStartTime(),activityInfo.getEndTime(),activityInfo.getName(),activityInfo.getAddress(),activityInfo.getPhone()};
		getDataBase().execSQL(SQL,bindArgs);
		Log.i("ActivityDao", "insertData success");

	}
	
	/**
	 * 查询所有信息
	 */
	public synchronized List<ActivityInfo> queryAllActivity(){
		List<ActivityInfo> activityList=new ArrayList<ActivityInfo>();
		String SQL = "select * from activityTable";
		Cursor mCursor = getDataBase().rawQuery(SQL, null);
		// On an empty table moveToFirst returns false, so the result is an empty list.
		if(mCursor!=null && mCursor.moveToFirst()){
			do {
				ActivityInfo bean = new ActivityInfo();
				// Columns are looked up by name, so the order of columns in the table does not
				// matter here.
				bean.setId(mCursor.getString(mCursor.getColumnIndex("activityId")));
				bean.setType(mCursor.getString(mCursor.getColumnIndex("type")));
				bean.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				bean.setLogo(mCursor.getString(mCursor.getColumnIndex("logo")));
				bean.setSummary(mCursor.getString(mCursor.getColumnIndex("summary")));
				bean.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				bean.setContentType(mCursor.getString(mCursor.getColumnIndex("contentType")));
				bean.setSource(mCursor.getString(mCursor.getColumnIndex("source")));
				bean.setTarget(mCursor.getString(mCursor.getColumnIndex("target")));
				bean.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
				bean.setCreateTime(mCursor.getString(mCursor.getColumnIndex("createTime")));
				bean.setActType(mCursor.getString(mCursor.getColumnIndex("actType")));
				bean.setStartTime(mCursor.getString(mCursor.getColumnIndex("startTime")));
				bean.setEndTime(mCursor.getString(mCursor.getColumnIndex("endTime")));
				bean.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				bean.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				bean.setPhone(mCursor.getString(mCursor.getColumnIndex("phone")));
				activityList.add(bean);
			}while(mCursor.moveToNext());
		}
		
		mCursor.close();
		return activityList;
	}
	
	
	/**
	 * 删除数据库数据
	 */
	public synchronized void deleteAll(){
		// Dropping the table removes every row in one statement. The table must then be recreated
		// before insertData or queryAllActivity can run.
		getDataBase().execSQL("DROP TABLE IF EXISTS activityTable");
		// This schema must stay identical to the activityTable definition in DBHelper.onCreate.
		getDataBase().execSQL("CREATE TABLE IF NOT EXISTS activityTable (activityId varchar(64) primary key, type text, title text, logo text, summary text, content text, contentType text, source text, target text, status text, createTime text, actType text, startTime text, endTime text, name text, address text, phone text)");
	}
}
