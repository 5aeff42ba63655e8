/*
 * Stores device records (MAC, type, code, name) in the device table and one icon per MAC in the
 * bitmap table, using DeviceHelper. Each method gets its own database from the helper, and most
 * close it before returning, so no connection is held between calls. Rows are always matched on
 * the MAC column. insert(Listinfo) calls isexist first and then either updates or inserts, which
 * keeps one row per MAC as long as all writes go through it. Lookups return null when nothing
 * matches.
 */
package com.zalmenia.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalmenia.helper.DeviceHelper;
import com.zalmenia.model.DetailInfo;
import com.zalmenia.model.Deviceinfo;
import com.zalmenia.model.Listinfo;
import com.zalmenia.model.MyBitMap;
import com.zalmenia.util.ImageUtil;

import java.util.ArrayList;

public class DBDeviceManager {

    /**
     * Set once in the constructor to the device table name, and used by every query except the
     * icon ones.
     */
    private String T_NAME;
    private DeviceHelper helper;
    private Context context;
    private Deviceinfo listdevices;
    /**
     * Holds the last Listinfo that getListinfo returned; each successful call overwrites it.
     */
    private Listinfo info;

    public DBDeviceManager(Context context) {
        this.context = context;
        helper = new DeviceHelper(context);
        T_NAME = DeviceHelper.T_DEVICE;
        Log.e("DBDeviceManager", "DBDeviceManager");
    }

    /**
     * 更新图片保存图片，更新的时候只能更新单个表,更新是用deviceid 和mac进行匹配
     *
     * @param mybitmap
     */
    public void insert(MyBitMap mybitmap) {
        // 数据库写入
        SQLiteDatabase db = helper.getWritableDatabase();
        // 先执行删除该mac对应的字段
        db.delete(DeviceHelper.T_BITMAP,
                DeviceHelper.FIELD_DEVICEMAC + "=?",
                new String[]{mybitmap.deviceid});
        // 填充contentvalues
        ContentValues values = new ContentValues();
        // The delete above makes room for this row. The MAC is the bitmap table's primary key, so
        // a second row for the same device would be rejected.
        values.put(DeviceHelper.FIELD_DEVICEMAC, mybitmap.deviceid);
        try {
            if (mybitmap != null && mybitmap.deviceid != null) {
                // If converting the image throws, the exception is printed and the row is still
                // inserted with only the MAC, leaving the icon column empty.
                values.put(DeviceHelper.FIELD_ICON,
                        ImageUtil.bitmap2byte(mybitmap.icon));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 写入数据库
        db.insert(DeviceHelper.T_BITMAP, null, values);
        // 关闭数据库
        db.close();
    }

    /**
     * 更新设备信息
     *
     * @param listinfo
     */
    public void updata(Listinfo listinfo) {
        // 数据库写入
        SQLiteDatabase db = helper.getWritableDatabase();
        // 填充contentvalues
        ContentValues values = new ContentValues();
        // Only the MAC, type and code are written, so the stored name is kept. If no row has this
        // MAC, nothing changes and no row is added.
        values.put(DeviceHelper.FIELD_DEVICEMAC, listinfo.mac);
        values.put(DeviceHelper.FIELD_TYPE, listinfo.type);
        values.put(DeviceHelper.FIELD_VCODE, listinfo.vcode);
        // 写入数据库
        db.update(T_NAME, values, DeviceHelper.FIELD_DEVICEMAC + "=?", new String[]{listinfo.mac});
        db.close();
    }


    /**
     * 根据mac更新名称
     */
    public void updatadvname(String mac, String name) {
        // 数据库写入
        SQLiteDatabase db = helper.getWritableDatabase();
        // 填充contentvalues
        ContentValues values = new ContentValues();
        // The MAC is written back with the same value the WHERE clause matches, so only the name
        // actually changes.
        values.put(DeviceHelper.FIELD_DEVICEMAC, mac);
        values.put(DeviceHelper.FIELD_NAME, name);
        db.update(T_NAME, values, DeviceHelper.FIELD_DEVICEMAC + "=?", new String[]{mac});
        // 关闭数据库
        db.close();
    }

    /**
     * 增加，首先看是否存再，存在覆盖
     *
     * @param listinfo
     */
    public void insert(Listinfo listinfo) {

        // isexist closes the database it used, so the helper opens a fresh one for the write
        // below.
        if (isexist(listinfo.mac)) {
            updata(listinfo);
        } else {// 数据库写入
            SQLiteDatabase db = helper.getWritableDatabase();
            // 填充contentvalues
            ContentValues values = new ContentValues();
            values.put(DeviceHelper.FIELD_DEVICEMAC, listinfo.mac);
            values.put(DeviceHelper.FIELD_TYPE, listinfo.type);
            values.put(DeviceHelper.FIELD_VCODE, listinfo.vcode);
            // Only this insert path stores the name. A device added again keeps its old name, and
            // a new device gets the given one.
            values.put(DeviceHelper.FIELD_NAME, listinfo.name);
            db.insert(T_NAME, null, values);
            // 关闭数据库
            db.close();
        }

    }

    /**
     * 更新温度湿度等信息
     *
     * @param info
     */
    public void update(DetailInfo info) {
        // 数据库写入
        SQLiteDatabase db = helper.getWritableDatabase();
        // 填充contentvalues
        ContentValues values = new ContentValues();
        // Only non-null fields are added, so a partial DetailInfo updates just those columns. If
        // every field is null, the values are empty and SQLiteDatabase.update throws
        // IllegalArgumentException.
        if (info.humidity != null) {
            values.put("_humidity", info.humidity);
            Log.e("update", "humidity");
        }
        if (info.indoortemp != null) {
            values.put("_indoortemp", info.indoortemp);
            Log.e("update", "ContentValues");
        }
        if (info.mode != null) {
            values.put(DeviceHelper.FIELD_MODE, info.mode);
            Log.e("update", "mode");
        }
        if (info.temp != null) {
            values.put(DeviceHelper.FIELD_TEMP, info.temp);
            Log.e("update", "temp");
        }
        if (info.switchstate != null) {
            values.put(DeviceHelper.FIELD_SWITCH, info.switchstate);// 修改之后的值
            Log.e("update", "switchstate");
        }
        // 写入数据库
        Log.e("update", "deviceid:" + info.deviceid);
        // Rows are matched on the MAC column using the DetailInfo's deviceid.
        db.update(T_NAME, values, DeviceHelper.FIELD_DEVICEMAC + "=?", new String[]{info.deviceid});
        // 关闭数据库
        db.close();
    }

    /**
     * 根据deviceid获取deviceinfo
     *
     * @param deviceid
     * @return
     */
    public DetailInfo getDetailInfo(String deviceid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selectsql = "select * from " + T_NAME + " where "
                + DeviceHelper.FIELD_DEVICEMAC + "=?";
        // String.valueOf turns a null deviceid into the text "null", so the query then looks for a
        // MAC spelled that way.
        Cursor cursor = db.rawQuery(selectsql, new String[]{String.valueOf(deviceid)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Double indoortemp = cursor.getDouble(cursor
                        .getColumnIndex("_indoortemp"));
                Double temp = cursor.getDouble(cursor
                        .getColumnIndex(DeviceHelper.FIELD_TEMP));
                Double humidity = cursor.getDouble(cursor
                        .getColumnIndex("_humidity"));
                Integer mode = cursor.getInt(cursor
                        .getColumnIndex(DeviceHelper.FIELD_MODE));
                Integer switchstate = cursor.getInt(cursor
                        .getColumnIndex(DeviceHelper.FIELD_SWITCH));
                Log.e("getListinfo", "_indoortemp:" + indoortemp
                        + "switchstate:" + switchstate + "mode:" + mode
                        + "temp:" + temp + "humidity:" + humidity);
                if (indoortemp != null && humidity != null && mode != null
                        && switchstate != null && temp != null) {
                    // The method returns on the first row that passes, after closing the cursor.
                    // The database is left open.
                    DetailInfo detailInfo = new DetailInfo(deviceid, switchstate, indoortemp, temp, humidity, mode);
                    cursor.close();
                    return detailInfo;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * 根据deviceid获取listinfo
     *
     * @param deviceid
     * @return
     */
    public Listinfo getListinfo(String deviceid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selectsql = "select * from " + T_NAME + " where "
                + DeviceHelper.FIELD_DEVICEMAC + "=?";
        // This uses the same MAC lookup as getDetailInfo, including the null-to-"null" conversion.
        Cursor cursor = db.rawQuery(selectsql, new String[]{String.valueOf(deviceid)});
        String mac, type, vcode, name;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mac = cursor
                        .getString(cursor
                                .getColumnIndex(DeviceHelper.FIELD_DEVICEMAC));
                type = cursor.getString(cursor
                        .getColumnIndex(DeviceHelper.FIELD_TYPE));
                vcode = cursor.getString(cursor
                        .getColumnIndex(DeviceHelper.FIELD_VCODE));
                name = cursor.getString(cursor
                        .getColumnIndex(DeviceHelper.FIELD_NAME));
                // A row with a null MAC, type or name is skipped and the next row is tried. The
                // code may be null.
                if (mac != null && type != null && type != null && name != null) {
                    info = new Listinfo(mac, type, vcode, name);
                    cursor.close();
                    return info;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * 获取设备列表信息,获取所有的mac地址
     */
    public ArrayList<String> getDeviceinfo() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selectSql = "select _devicemac from " + T_NAME;
        Cursor cursor = db.rawQuery(selectSql, null);
        ArrayList<String> deviceslist = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String _devicemac = cursor
                        .getString(cursor
                                .getColumnIndex(DeviceHelper.FIELD_DEVICEMAC));
                // Rows with a null MAC are left out. Duplicate MACs are kept because the device
                // table doesn't enforce unique values.
                if (_devicemac != null) {
                    Log.e("_devicemac", _devicemac);
                    deviceslist.add(_devicemac);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // The result is whatever Deviceinfo.getDeviceslist gives for this list, and the
            // wrapper is also kept in listdevices.
            listdevices = new Deviceinfo(deviceslist);
            return listdevices.getDeviceslist();
        }
        // An empty table gives null rather than an empty list, so callers must check for null.
        cursor.close();
        return null;
    }

    /**
     * 根据DEVICEMAC判断是否存在
     *
     * @param DEVICICEMAC
     * @return
     */
    public boolean isexist(String DEVICICEMAC) {

        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = " select * from " + T_NAME + " where "
                + DeviceHelper.FIELD_DEVICEMAC
                + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(DEVICICEMAC)});
        // Only the row count matters. Closing here also closes the helper's cached database
        // object, which is why insert(Listinfo) calls this before it opens its own.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * 根据mac地址删除对应数据
     *
     * @param mac
     * @return
     */
    public int deleteDevice(String mac) {
        // 数据库写入
        SQLiteDatabase normalDB = helper.getWritableDatabase();
        // Returns the number of rows removed: 0 for an unknown MAC, and more than 1 if duplicates
        // were stored. The device's icon row in the bitmap table is left in place.
        int delete = normalDB.delete(T_NAME, DeviceHelper.FIELD_DEVICEMAC + "=?",
                new String[]{mac});
        normalDB.close();
        return delete;
    }

    /**
     * 根据deviceid获取位图
     *
     * @param deviceid
     * @return
     */
    public Bitmap getBitmap(String deviceid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The table name is written out literally; it matches DeviceHelper.T_BITMAP.
        String selectsql = " select * from " + "bitmap" + " where "
                + DeviceHelper.FIELD_DEVICEMAC + "=?";
        try {
            // 执行sql语句
            Cursor cursor = db.rawQuery(selectsql, new String[]{String.valueOf(deviceid)});
            if (cursor != null && cursor.moveToFirst()) {
                byte[] result = null;
                Bitmap bitmap = null;
                try {
                    // A null blob or a failed decode is caught and printed, so the method returns
                    // null while still closing the cursor and database.
                    result = cursor.getBlob(cursor
                            .getColumnIndex(DeviceHelper.FIELD_ICON));
                    bitmap = ImageUtil.getBitmap(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
                db.close();
                return bitmap;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
