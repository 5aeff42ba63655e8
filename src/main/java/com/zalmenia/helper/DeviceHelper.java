/*
 * Creates the SQLite database estop_device at version 1 with two tables that share the MAC column.
 * The device table holds a MAC, code, name and type for each device. The bitmap table holds one
 * icon BLOB per MAC. Other classes build their queries from the public table and column name
 * constants.
 */
package com.zalmenia.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DeviceHelper extends SQLiteOpenHelper {
	public static final String DB_DEVICE = "estop_device";
	public static final int VERSION = 1;
	public static final String T_DEVICE="device";
	public static final String T_BITMAP="bitmap";
	// 数据库的字段
	public static final String FIELD_DEVICEMAC = "_devicemac";
	public static final String FIELD_VCODE = "_devicevcode";
	public static final String FIELD_TYPE = "_devicetype";
	public static final String FIELD_ONLINETYPE = "_onlinetype";
	public static final String FIELD_NAME = "_devicename";
	public static final String FIELD_WORKSTATE = "_workstate";
	public static final String FIELD_TEMP = "_temp";
	public static final String FIELD_SWITCH = "_switch";
	public static final String FIELD_MODE = "_mode";
	public static final String FIELD_ICON = "_icon";

	/**
	 * The null cursor factory selects the default cursor. The database is only opened, and
	 * onCreate only runs, on the first getWritableDatabase or getReadableDatabase call.
	 */
	public DeviceHelper(Context context) {
		super(context, DB_DEVICE, null, VERSION);
		Log.e("DeviceHelper", "DeviceHelper");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 第一次进来创建数据库的时候生成数据库表
		StringBuffer sBuffer = new StringBuffer();
		// The device table has no primary key, so one row per MAC depends on callers checking for
		// an existing row before they insert.
		sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(T_DEVICE)
				.append("(")
				.append(FIELD_DEVICEMAC).append(" varchar(40), ")
				.append(FIELD_VCODE).append(" varchar(40),")
				.append(FIELD_NAME).append(" varchar(40),")
				.append(FIELD_TYPE).append(" varchar(40))");
		db.execSQL(sBuffer.toString());
		StringBuffer sBuffer1 = new StringBuffer();
		sBuffer1.append("CREATE TABLE IF NOT EXISTS ").append(T_BITMAP)
				.append("(")
				.append(FIELD_DEVICEMAC).append(" varchar(40) primary key,")
				.append(FIELD_ICON).append(" BLOB ,")
				.append(FIELD_TYPE).append(" varcahr(40))");
		db.execSQL(sBuffer1.toString());
		Log.e("onCreate", "creattable");
	}

	/**
	 * This is empty, so raising VERSION would leave existing tables and their data exactly as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
