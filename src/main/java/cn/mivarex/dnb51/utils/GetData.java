/*
 * Reads single fields from the user table through the Database helper, with one public method per
 * column. Every method follows the same steps: open a readable handle, query that one column over
 * all rows with no filter, keep the value from the last row the cursor visits, then close the
 * cursor and the handle. A method returns null when the table has no rows or when the stored value
 * is SQL NULL.
 */
package cn.mivarex.dnb51.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mivarex.dnb51.database.Database;

public class GetData {
    public String id(Context context){
        // Null is the result if the loop never runs, that is, when the user table is empty.
        String id = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Where, group, having, order and limit are all null, so every row comes back with only
        // the id column.
        Cursor cursor = db.query("user", new String[]{"id"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // Each pass overwrites id, so with two rows stored the second row's value is returned.
            id = cursor.getString(cursor.getColumnIndex("id"));
        }
        // The cursor is closed before the database it was read from.
        cursor.close();
        // A new helper and handle are opened on each call, so reading five fields costs five
        // separate open, query and close cycles.
        db.close();
        return id;
    }

    public String phone(Context context){
        String phone = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // This is the same unfiltered query as in id, here limited to the phone column.
        Cursor cursor = db.query("user", new String[]{"phone"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // getColumnIndex finds phone because that name is in the projection, so the index is
            // never -1 here.
            phone = cursor.getString(cursor.getColumnIndex("phone"));
        }
        cursor.close();
        db.close();
        return phone;
    }

    public String nick(Context context){
        String nick = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"nick"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // getString yields null for an SQL NULL, which the caller cannot tell apart from an
            // empty table.
            nick = cursor.getString(cursor.getColumnIndex("nick"));
        }
        cursor.close();
        db.close();
        return nick;
    }

    public String bg(Context context){
        String bg = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"bg"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            bg = cursor.getString(cursor.getColumnIndex("bg"));
        }
        cursor.close();
        db.close();
        return bg;
    }

    public String face(Context context){
        String face = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"face"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            face = cursor.getString(cursor.getColumnIndex("face"));
        }
        cursor.close();
        db.close();
        return face;
    }

    public String money(Context context){
        String money = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"money"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // money comes back as a String even if the column holds a number, since getString
            // converts numeric values to text; callers must parse it.
            money = cursor.getString(cursor.getColumnIndex("money"));
        }
        cursor.close();
        db.close();
        return money;
    }

    public String orderId(Context context){
        String orderId = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"orderId"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // orderId is read from the user table itself, so only one value is reported even if
            // several rows are stored.
            orderId = cursor.getString(cursor.getColumnIndex("orderId"));
        }
        cursor.close();
        db.close();
        return orderId;
    }

    public String body(Context context){
        String body = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"body"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            body = cursor.getString(cursor.getColumnIndex("body"));
        }
        cursor.close();
        db.close();
        return body;
    }

    public String province(Context context){
        String province = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"province"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // province, city, area and address come from four independent queries, each taking the
            // last row of its own result; with a single stored row they describe the same record.
            province = cursor.getString(cursor.getColumnIndex("province"));
        }
        cursor.close();
        db.close();
        return province;
    }

    public String city(Context context){
        String city = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"city"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            city = cursor.getString(cursor.getColumnIndex("city"));
        }
        cursor.close();
        db.close();
        return city;
    }

    public String area(Context context){
        String area = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"area"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            area = cursor.getString(cursor.getColumnIndex("area"));
        }
        cursor.close();
        db.close();
        return area;
    }

    public String address(Context context){
        String address = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"address"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            address = cursor.getString(cursor.getColumnIndex("address"));
        }
        cursor.close();
        db.close();
        return address;
    }

    public String regTime(Context context){
        String regTime = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"regTime"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // regTime is returned as stored text, without parsing into a date or time.
            regTime = cursor.getString(cursor.getColumnIndex("regTime"));
        }
        cursor.close();
        db.close();
        return regTime;
    }

    public String loginTime(Context context){
        String loginTime = null;
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("user", new String[]{"loginTime"}, null, null, null, null, null,null);
        // 查询并获得游标
        while (cursor.moveToNext()) {
            // Like every getter here, this one closes the database before returning.
            loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
        }
        cursor.close();
        db.close();
        return loginTime;
    }
}
