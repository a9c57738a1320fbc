/*
 * Process-wide SQLiteOpenHelper for obderex.db. It creates the student table on first open. On
 * upgrade it drops and recreates the table, losing its rows.
 */
package com.obderex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库：student表(stu_id, stu_name, stu_age)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "obderex.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context stops the singleton from holding an Activity. The
			// synchronized method keeps two threads from creating two helpers.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table student(stu_id INTEGER, stu_name TEXT, stu_age TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists student");
		onCreate(db);
	}
}
