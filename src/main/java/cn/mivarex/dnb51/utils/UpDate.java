/*
 * Sets one column of the user row matching a phone in the local "user" table. Each public method
 * names its column and calls update. update opens a writable database, writes the value and closes
 * the database again on every call.
 */
package cn.mivarex.dnb51.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.mivarex.dnb51.database.Database;

/**
 * Writes one column of the stored user, found by phone, in the local "user" table.
 */
public class UpDate {
    public void nick(Context context, String nick, String phone) {
        update(context, "nick", nick, phone);
    }

    public void sign(Context context, String sign, String phone) {
        update(context, "sign", sign, phone);
    }

    public void face(Context context, String face, String phone) {
        update(context, "face", face, phone);
    }

    public void bg(Context context, String bg, String phone) {
        update(context, "bg", bg, phone);
    }

    public void province(Context context, String province, String phone) {
        update(context, "province", province, phone);
    }

    public void city(Context context, String city, String phone) {
        update(context, "city", city, phone);
    }

    public void area(Context context, String area, String phone) {
        update(context, "area", area, phone);
    }

    /**
     * The column comes only from the fixed names in this class, while value and phone are passed
     * as bound values. A phone with no matching row changes nothing.
     */
    private void update(Context context, String column, String value, String phone) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        // Every row whose phone equals the argument is updated, so rows with duplicate phones all
        // change.
        db.update("user", values, "phone=?", new String[]{phone});
        db.close();
    }
}
