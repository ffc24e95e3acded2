/*
 * Stores each user's daily step records in the helper's SPORT_TABLE through a lazily created
 * singleton that holds one DBHelper. Every public method is synchronized on that instance, so
 * calls do not interleave. Rows are matched by passing parallel column and value arrays, usually
 * uid and time, to the helper's query, update and delete calls. Most methods call close on the
 * helper when done; queryOneData does not.
 */
package com.weltemex.health.ctl.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.weltemex.health.bean.UploadSportBean;

import java.util.ArrayList;
import java.util.List;

public class SportHistoryDao {
	private static SportHistoryDao instance = null;
	Object o = new Object();

	/**
	 * Column names of SPORT_TABLE. queryOneData sums stepNum and braceletStepNum, while addStepNum
	 * is only stored and read back.
	 */
	private final String _ID = "_id";
	private final String USEID = "uid";
	private final String TIME = "time";
	private final String STEPNUM = "stepNum";
	private final String ADDSTEPNUM = "addStepNum";
	private final String BRACELETSTEPNUM = "braceletStepNum";

	/**
	 * The field has no initializer, so it is still null here and the helper is always fetched,
	 * once for the singleton.
	 */
	private SportHistoryDao() {
		if (sqliteDatabase == null) {
			sqliteDatabase = DBHelper.getHelper();
		}
	}

	public static SportHistoryDao getInstance() {
		if (instance == null) {
			instance = new SportHistoryDao();
		}
		return instance;
	}

	private DBHelper sqliteDatabase;

	/**
	 * 清空该用户的运动数据
	 */
	public synchronized void emptyHistoryMessage(String uid) {
		// Removes every row whose uid matches, across all dates.
		sqliteDatabase.delete(sqliteDatabase.SPORT_TABLE, new String[] {USEID},new String[] {uid});
		sqliteDatabase.close();
	}
	
	/**
	 * 查询某天的数据
	 * @param time 日期
	 * @param uid 用户id
	 * @return int 当天步数与手环步数之和，没有记录时为0
	 */
	
	public synchronized int queryOneData(String time, String uid) {
		int total = 0;
		int stepNum;
		int braceletStepNum;
		Cursor cursor = sqliteDatabase.query(sqliteDatabase.SPORT_TABLE, new String[] {USEID,TIME},new String[] {uid,time},null,null);
		// The sum is built only when exactly one row matches, so zero or several matches leave
		// total at 0. For stepNum 3000 and braceletStepNum 1200 it returns 4200, and addStepNum is
		// never added.
		if (cursor != null&&cursor.getCount()==1) {
			cursor.moveToFirst();
			 stepNum = cursor.getInt(cursor.getColumnIndex(STEPNUM));
			 braceletStepNum = cursor.getInt(cursor.getColumnIndex(BRACELETSTEPNUM));
			 total = stepNum + braceletStepNum;
			 cursor.close();
			
		}else{
			cursor.close();
		}
		
		return total;
	}
	
	/**
	 * 查询该用户在表中的所有数据
	 * @return List<UploadSportBean> 没有数据时为null
	 */
	public synchronized List<UploadSportBean> queryAllUpload(String uid) {
		int stepNum;
		long time;
		String useId;
		int braceletStepNum;
		int addStepNum;
		UploadSportBean temp;
		Cursor c = null;
		List<UploadSportBean> list;
		try {
			c  = sqliteDatabase.query(sqliteDatabase.SPORT_TABLE, new String[] {USEID},new String[] {uid},null,null);
			// No rows, or any exception, falls through to null rather than an empty list, so
			// callers must check for null. The finally block still closes the cursor and helper
			// after the list is returned.
			if (c != null&&c.getCount()>0) {
				list = new ArrayList<UploadSportBean>();
				while (c.moveToNext()) {
					stepNum = c.getInt(c.getColumnIndex(STEPNUM));
					time = c.getLong(c.getColumnIndex(TIME));
					useId = c.getString(c.getColumnIndex(USEID));
					braceletStepNum = c.getInt(c.getColumnIndex(BRACELETSTEPNUM));
					addStepNum = c.getInt(c.getColumnIndex(ADDSTEPNUM));
					// The bean constructor takes braceletStepNum first, then stepNum, time, uid
					// and addStepNum.
					temp = new UploadSportBean(braceletStepNum,stepNum,time, useId,addStepNum);
					list.add(temp);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
			sqliteDatabase.close();
		}
		
		return null;
	}
	
	public synchronized void modificationOneData(UploadSportBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(STEPNUM, bean.getStepNum());
		cv.put(TIME, bean.getTime());
		cv.put(USEID, bean.getUseId());
		cv.put(BRACELETSTEPNUM, bean.getBraceletStepNum());
		cv.put(ADDSTEPNUM, bean.getAddStepNum());
	    // Time is turned into a string with +"" because the where values are strings. All five
	    // columns are rewritten, including the matched time and uid themselves.
	    sqliteDatabase.update(sqliteDatabase.SPORT_TABLE, cv, new String[] {TIME,USEID}, new String[] {bean.getTime()+"",bean.getUseId()});
	    sqliteDatabase.close();
	}

	/**
	 * 插入一条数据
	 * @param bean 要插入的运动数据
	 */
	public synchronized void addOneData(UploadSportBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(TIME, bean.getTime());
		cv.put(STEPNUM, bean.getStepNum());
		cv.put(USEID, bean.getUseId());
		cv.put(BRACELETSTEPNUM, bean.getBraceletStepNum());
		cv.put(ADDSTEPNUM, bean.getAddStepNum());
		// Inserts without checking for an existing row with the same time and uid;
		// isExistTodayUplodMessage answers that question.
		sqliteDatabase.insert(sqliteDatabase.SPORT_TABLE, cv);
		sqliteDatabase.close();
	}
	
	/**
	 * 判断今天数据是否已经在数据表中存在
	 * @param currentData 当天日期
	 * @param uid 用户id
	 * @return boolean
	 */
	public synchronized boolean isExistTodayUplodMessage(String currentData, String uid) {
		Cursor c = null;
		try {
		 c = sqliteDatabase.query(sqliteDatabase.SPORT_TABLE, new String[] {TIME,USEID}, new String[] {currentData,uid}, null, null);
		if(c==null){
			return false;
		}
		// Only exactly one match counts as existing, so two duplicate rows for the same day give
		// false.
		if (c.getCount() == 1) {
			return true;
		} else {
			return false;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
			sqliteDatabase.close();
		}
		return false;
	}
}
