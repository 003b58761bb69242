/*
 * Creates and upgrades the local SQLite database that stores chat contacts in one table, with
 * column names taken from FriendTableInfo. SQLiteOpenHelper calls onCreate the first time the
 * database is opened, and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.torletor.chat.dbutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CChatDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CChatContacts.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, passing the stored
     * number as oldVersion.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_CCHAT_CONTACT = "CChatContact";

    public CChatDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All eight columns are NOT NULL text, so inserting null into any of them fails. user_id
        // is the primary key, so two rows cannot share an id, even though DBUtils finds rows by
        // phone number.
        String sql = "create table "+
                TABLE_CCHAT_CONTACT + "("+
                FriendTableInfo.USER_ID+" text not null, "+
                FriendTableInfo.USER_NAME+" text not null, "+
                FriendTableInfo.FIRST_NAME+" text not null, "+
                FriendTableInfo.LAST_NAME+" text not null, "+
                FriendTableInfo.EMAIL_ID+" text not null, "+
                FriendTableInfo.PHONE_NUM+" text not null, "+
                FriendTableInfo.USER_IMAGEURL+" text not null, "+
                FriendTableInfo.USER_LOCATION+" text not null, " +
                " PRIMARY KEY("+ FriendTableInfo.USER_ID+")"+
                ");";
        Log.d("TABLE_CCHAT_CONTACT data", "onCreate: " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion<newVersion){

            String sql = null;

            // Only the step for oldVersion runs, not a chain through later versions. From version
            // 1, it adds a note text column.
            switch(oldVersion){
                case 1:
                    sql = "alter table "+TABLE_CCHAT_CONTACT + " add note text;";
                    break;
                case 2:
                    sql = "";
                    break;
                default:
                    break;
            }

            Log.d("TABLE_PANIC_CONTACT data", "onUpgrade\t: " + sql);
            // A version with no matching case leaves sql null and skips execSQL.
            if(sql!=null){
                db.execSQL(sql);
            }
        }
    }

}
