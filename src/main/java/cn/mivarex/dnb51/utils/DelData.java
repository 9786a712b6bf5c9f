/*
 * Empties the local user table: it opens a writable handle from the Database helper, deletes every
 * row, then closes the handle.
 */
package cn.mivarex.dnb51.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.mivarex.dnb51.database.Database;

public class DelData {
    public void del(Context context) {
        Database databaseHelper = new Database(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("user",null,null);
        db.close();
    }
}
