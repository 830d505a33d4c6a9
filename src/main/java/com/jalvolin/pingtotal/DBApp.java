/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which runs onCreate only on the first
 * open, to build config and its single row; later opens at the same version reuse that data.
 */
package com.jalvolin.pingtotal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the table config holds row idconfig 1, whose policy column keeps whether
 * the privacy policy was accepted.
 */
public class DBApp extends SQLiteOpenHelper {

	public DBApp(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE config (idconfig INTEGER PRIMARY KEY, policy TEXT)");
		// The flag is stored as the text "false", not as a number, and the tests read it back as
		// the string "true" once the policy is accepted.
		db.execSQL("INSERT INTO config (idconfig, policy) VALUES (?, ?)", new Object[] { 1, "false" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is one database version.
	}
}
