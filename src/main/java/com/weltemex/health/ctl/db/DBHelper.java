/*
 * Opens and versions onecard_health.db through Android's SQLiteOpenHelper and is shared as one
 * instance built on the application context. onCreate builds the userInfo, sport, province,
 * face-path, report-path and activity tables, and onUpgrade drops them all and rebuilds them. The
 * insert, delete, query and update helpers each run inside a transaction on the writable database,
 * which they store in the shared field db. Their WHERE clauses come from parallel keyName and
 * keySet arrays, built by createSQL and filled with arguments by createArgs.
 */
package com.weltemex.health.ctl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltemex.health.MyApplication;

import java.util.Vector;

/**
 * 数据库管理的单例类DBHelper
 */
public class DBHelper extends SQLiteOpenHelper {

	public static String DATABASE_NAME = "onecard_health.db";

	/**
	 * Raising this number makes Android call onUpgrade on an existing database, which drops every
	 * table and its data.
	 */
	private static final int DATABASE_VERSION = 2;

	// 运动信息 sportTable
	public final String SPORT_TABLE = "sportTable";
	// 省份信息 provinceTable
	public final String PROVINCE_TABLE = "provinceTable";
	// 头像存放path
	public final String FACE_PHOTOPATH_TABLE = "facePhotoPathTable";
	// 报告存放path
	public final String REPORT_PHOTOPATH_TABLE = "reportPhotoPathTable";
	// 活动列表
	public final String ACTIVITY_TABLE = "activityTable";
	
	private static DBHelper instance;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DBHelper getHelper() {
		if (instance == null) {
			instance = new DBHelper(MyApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement throws, the exception is printed and endTransaction runs without the
		// success mark, so none of the tables from this pass are kept.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS userInfo (_id integer primary key autoincrement, uid varchar(64), publicKey varchar(220),type varchar(20), id varchar(40))");
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ SPORT_TABLE
					+ " (_id integer primary key autoincrement, time long, stepNum integer, braceletStepNum integer, addStepNum integer, uid varchar(64))");
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ PROVINCE_TABLE
					+ " (id integer primary key , name text, pinyin text,pid integer,level integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ FACE_PHOTOPATH_TABLE
					+ " (_id integer primary key autoincrement, uid text, path text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ REPORT_PHOTOPATH_TABLE
					+ " (_id integer primary key autoincrement, uid text, path text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ ACTIVITY_TABLE
					+ " (activityId varchar(64) primary key, type text, title text, logo text, summary text, content text, contentType text, source text, target text, status text, createTime text, actType text, startTime text, endTime text, name text, address text, phone text)");
			
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, going from version 1 to 2 drops all six tables and recreates them empty.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS userInfo");
			db.execSQL("DROP TABLE IF EXISTS " + SPORT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PROVINCE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FACE_PHOTOPATH_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + REPORT_PHOTOPATH_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ACTIVITY_TABLE);
			
			onCreate(db);
		}
	}

	/**
	 * Shared by every helper method below, and overwritten on each call.
	 */
	SQLiteDatabase db = null;

	/**
	 * Writes one row. SQLiteDatabase.insert reports errors by returning -1 rather than throwing,
	 * and that result is dropped, so the caller gets no signal either way.
	 */
	public void insert(String tableName, ContentValues value) {
		db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(tableName, null, value);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量插入数据
	 */
	public void insertByBatch(String tableName, Vector<ContentValues> value) {
		// An empty batch returns before the database is opened.
		if (value.size() == 0) {
			return;
		}
		db = this.getWritableDatabase();
		// The whole batch runs in one transaction. Because insert returns -1 on a bad row instead
		// of throwing, the other rows are still committed.
		db.beginTransaction();
		try {
			for (ContentValues v : value) {
				db.insert(tableName, null, v);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * There are three cases. A null keyName deletes every row. One name with one value gives "name
	 * = ?". One name with several values ORs them, so {"uid"} with {"a","b"} deletes where uid = ?
	 * or uid = ?. Several names AND the first keyName.length values, so {"uid","path"} with
	 * {"u1","p1"} deletes where uid = ? and path = ?.
	 */
	public void delete(String tableName, String[] keyName, String[] keySet) {
		db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			if (keyName == null) {
				db.delete(tableName, null, null);
			} else if (keyName.length == 1) {
				if (keySet.length == 1) {
					StringBuilder whereClause = new StringBuilder();
					whereClause.append(keyName[0]);
					whereClause.append(" = ?");

					db.delete(tableName, whereClause.toString(), keySet);
				} else {
					// The OR form built by createSQL is wrapped by del_SQL into a full delete
					// statement, because this case goes through execSQL.
					String sql = createSQL(keyName, keySet.length);
					sql = del_SQL(tableName, sql);
					db.execSQL(sql, createArgs(keySet, keySet.length));
				}
			} else {
				String sql = createSQL(keyName, keyName.length);
				sql = del_SQL(tableName, sql);
				db.execSQL(sql, createArgs(keySet, keyName.length));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// 拼接where条件：单个字段时多个值用or连接，多个字段时用and连接，值以?占位
	private String createSQL(String[] keyName, int length) {
		StringBuffer sql = new StringBuffer();
		sql.append(" ");
		// Which form is built depends on keyName.length, not on length. With a single name, that
		// name is repeated length times.
		if (keyName.length == 1) {
			for (int i = 0; i < length; i++) {
				sql.append(keyName[0] + " = ?");
				if (i < length - 1) {
					sql.append(" or ");
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				sql.append(keyName[i] + " = ?");
				if (i < length - 1) {
					sql.append(" and ");
				}
			}
		}
		return sql.toString();
	}

	// 取前length个值作为where条件的绑定参数
	private String[] createArgs(String[] keySet, int length) {
		// If keySet holds fewer than length values, this throws ArrayIndexOutOfBoundsException,
		// which the calling method catches. A null element becomes the text "null" instead of SQL
		// NULL.
		String[] args = new String[length];
		for (int i = 0; i < length; i++) {
			args[i] = String.valueOf(keySet[i]);
		}
		return args;
	}

	private String del_SQL(String tableName, String str_sql) {
		StringBuffer sql = new StringBuffer();
		// Table names cannot be bound as parameters, so tableName is concatenated directly. The
		// WHERE values stay as ? placeholders.
		sql.append("delete from " + tableName + " where " + str_sql);
		return sql.toString();
	}

	/**
	 * Uses the same three key cases as delete. items lists the columns to return, and null returns
	 * all of them, while sort is the ORDER BY text. The cursor stays usable after endTransaction
	 * and must be closed by the caller. If anything throws, null is returned.
	 */
	public Cursor query(String tableName, String[] keyName, String[] keySet,
			String[] items, String sort) {
		Cursor mCursor = null;
		db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			if (keyName == null) {
				mCursor = db.query(tableName, items, null, null, null, null,
						sort);
			} else if (keyName.length == 1) {
				if (keySet.length == 1) {
					StringBuilder whereClause = new StringBuilder();
					whereClause.append(keyName[0]);
					whereClause.append("= ?");
					mCursor = db.query(tableName, items,
							whereClause.toString(), keySet, null, null, sort);
				} else {
					mCursor = db.query(tableName, items,
							createSQL(keyName, keySet.length),
							createArgs(keySet, keySet.length),
							null, null, sort);
				}
			} else {
				mCursor = db.query(tableName, items,
						createSQL(keyName, keyName.length),
						createArgs(keySet, keyName.length), null,
						null, sort);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return mCursor;
	}

	/**
	 * Applies value to the rows matched by the same key rules as delete. A null keyName updates
	 * every row.
	 */
	public void update(String tableName, ContentValues value, String[] keyName,
			String[] keySet) {
		db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			if (keyName == null) {
				db.update(tableName, value, null, null);
			} else if (keyName.length == 1) {
				if (keySet.length == 1) {
					StringBuilder whereClause = new StringBuilder();
					whereClause.append(keyName[0]);
					whereClause.append("=?");
					db.update(tableName, value, whereClause.toString(),
							createArgs(keySet, 1));
				} else {
					db.update(tableName, value,
							createSQL(keyName, keySet.length),
							createArgs(keySet, keySet.length));
				}
			} else {
				db.update(tableName, value,
						createSQL(keyName, keyName.length),
						createArgs(keySet, keyName.length));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Pairs value.get(i) with keySet.get(i). Because the loops run keySet.size() times, value
	 * needs at least that many entries. With a null keyName, each ContentValues is applied to
	 * every row in turn, so for a shared column the last entry wins.
	 */
	public void updateByBatch(String tableName, Vector<ContentValues> value,
			String[] keyName, Vector<String[]> keySet) {
		if (value.size() == 0) {
			return;
		}

		db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			if (keyName == null) {
				for (ContentValues v : value) {
					db.update(tableName, v, null, null);
				}

			} else if (keyName.length == 1) {
				int length = keySet.size();
				for (int i = 0; i < length; i++) {
					StringBuilder whereClause = new StringBuilder();
					whereClause.append(keyName[0]);
					whereClause.append("=?");
					// With a single key name, only the first value of each key array is used.
					db.update(tableName, value.get(i), whereClause.toString(),
							createArgs(keySet.get(i), 1));
				}
			} else {
				int length = keySet.size();
				for (int i = 0; i < length; i++) {
					db.update(tableName, value.get(i),
							createSQL(keyName, keyName.length),
							createArgs(keySet.get(i), keyName.length));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void closeDatabase() {

		try {
			// SQLiteOpenHelper.close closes the database this helper has opened. Any error is
			// printed, not thrown.
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void close(SQLiteDatabase db){
		try {
			// Skips null or already closed databases, so calling this twice does no harm.
			if (db!=null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
