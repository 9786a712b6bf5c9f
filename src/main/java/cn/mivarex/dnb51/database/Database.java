/*
 * Opens the local SQLite file dnb.db and defines its single user table, which stores the profile,
 * balance, location and times of the signed-in user. A new install runs onCreate at version 2 with
 * the address column already present; an older file goes through onUpgrade instead.
 */
package cn.mivarex.dnb51.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class Database extends SQLiteOpenHelper {

    private static String name = "dnb.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static int version = 2;

    public Database(@Nullable Context context){
        super(context,name,null,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String user = "create table user(id int,nick varchar(20),phone varchar(11),bg varchar(200),sex int,sign " +
                "varchar(100)," +
                "guide int,face text,money double,province varchar(30),city varchar(30),area varchar(30),cid varchar(100)," +
                "orderId varchar(30),body varchar(20),regTime text,loginTime text,address varchar(200))";
        db.execSQL(user);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion and adds the address column.
        db.execSQL("alter table user add column address varchar(200)");
    }
}
