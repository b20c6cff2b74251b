/*
 * Opens a database through SQLiteOpenHelper with empty create and upgrade hooks. Opening at a
 * higher version therefore only records the new version number and leaves every table as it was.
 */
package com.quarolor.cedavoca.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's local databases. Their tables come from the bundled copies that
 * VocaApplication.DBCopier puts in place, so nothing is created here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
