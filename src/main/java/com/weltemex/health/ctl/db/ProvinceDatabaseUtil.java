/*
 * Opens province.db at version 1 through one lazily created helper tied to the application
 * context, and creates provinceTable when the database is first created.
 */
package com.weltemex.health.ctl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltemex.health.MyApplication;

import java.io.IOException;

/**
 * 地区数据库provinceTable(id,name,pinyin,pid,level)，没有该表时新建
 */
public class ProvinceDatabaseUtil extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "province.db";
	private static ProvinceDatabaseUtil instance;

	private ProvinceDatabaseUtil(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	public static ProvinceDatabaseUtil getHelper() {
		if (instance == null) {
			// The application context lives as long as the process, so the single instance can
			// safely stay in a static field.
			instance = new ProvinceDatabaseUtil(MyApplication.getInstance());
		}
		return instance;
	}

	public void createDataBase() throws IOException {
		// Opening for writing triggers onCreate the first time, which is what makes provinceTable
		// exist. The returned database is not kept.
		getWritableDatabase();
	}

	public SQLiteDatabase openDataBase() {
		return getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes the statement harmless when the table is already there.
		db.execSQL("create table if not exists provinceTable(id integer primary key, name text, pinyin text, pid integer, level integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
