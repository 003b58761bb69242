/*
 * Reads and writes chat contacts in the CChatContact table through CChatDBHelper, using the phone
 * number as the lookup key. addCChatContact asks getCChatContact whether the number exists, then
 * either inserts or hands off to UpdateCChatContact; both build their row with genContentValues.
 * Every method opens a new helper and database and closes both before returning, so the dbHelper
 * field only holds the last helper created. getCChatContactsList turns each row into a
 * CChatFriendInfo through cursorToContact.
 */
package com.torletor.chat.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {
    private CChatDBHelper dbHelper;

    /**
     * On insert it returns the new row id, or -1 if SQLite rejects the row, for example a
     * duplicate user_id or a null field. On the update path it returns the number of rows changed
     * instead. The existence check and the write use separate connections.
     */
    public Long addCChatContact(Context context, String user_id, String username, String firstname, String lastname, String email_id,String phone_num, String user_imageurl, String user_location) {
        Long check=null;

        // A count of 0 means no row has this phone number yet. Any other count takes the update
        // path.
        if(getCChatContact(phone_num,context)==0) {
            dbHelper=new CChatDBHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = genContentValues(user_id, username, firstname, lastname, email_id, phone_num, user_imageurl, user_location);
            check = db.insert(CChatDBHelper.TABLE_CCHAT_CONTACT, null, values);
            db.close();
            dbHelper.close();
        }
        else{
            check = UpdateCChatContact(context, user_id, username, firstname, lastname, email_id, phone_num, user_imageurl, user_location);
        }
        return check;
    }

    public ContentValues genContentValues(String user_id, String username, String firstname, String lastname, String email_id,String phone_num, String user_imageurl, String user_location){
        ContentValues values = new ContentValues();
        values.put(FriendTableInfo.USER_ID, user_id);
        values.put(FriendTableInfo.USER_NAME, username);
        values.put(FriendTableInfo.FIRST_NAME, firstname);
        values.put(FriendTableInfo.LAST_NAME, lastname);
        values.put(FriendTableInfo.EMAIL_ID, email_id);
        values.put(FriendTableInfo.PHONE_NUM, phone_num);
        values.put(FriendTableInfo.USER_IMAGEURL, user_imageurl);
        values.put(FriendTableInfo.USER_LOCATION, user_location);
        return values;
    }

    public Long UpdateCChatContact(Context context, String user_id, String username, String firstname, String lastname, String email_id,String phone_num, String user_imageurl, String user_location) {
        dbHelper=new CChatDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = genContentValues(user_id, username, firstname, lastname, email_id, phone_num, user_imageurl, user_location);
        // Every row with this phone number gets all eight columns overwritten, user_id included.
        String columnWhere = FriendTableInfo.PHONE_NUM+"=?";
        long check=db.update(CChatDBHelper.TABLE_CCHAT_CONTACT,values,columnWhere,new String[] {String.valueOf(phone_num)});
        db.close();
        dbHelper.close();
        return check;
    }

    /**
     * Returns how many rows matched the phone number, 0 if none did.
     */
    public int deleteCChatContact(String phone_num,Context context){
        String columnWhere = FriendTableInfo.PHONE_NUM+"=?";
        dbHelper =  new CChatDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int numOfRowsDeleted = db.delete(CChatDBHelper.TABLE_CCHAT_CONTACT, columnWhere, new String[] {String.valueOf(phone_num)});
        db.close();
        dbHelper.close();
        return numOfRowsDeleted;
    }


    /**
     * Returns a row count, not a contact; callers treat 0 as absent. Only the count of the query
     * result is used.
     */
    public int getCChatContact(String phone_num,Context context){
        String[] allColumns = new String[] {FriendTableInfo.USER_ID, FriendTableInfo.USER_NAME, FriendTableInfo.FIRST_NAME, FriendTableInfo.LAST_NAME, FriendTableInfo.PHONE_NUM, FriendTableInfo.USER_IMAGEURL};
        String columnWhere = FriendTableInfo.PHONE_NUM+"=?";
        dbHelper =  new CChatDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(CChatDBHelper.TABLE_CCHAT_CONTACT, allColumns, columnWhere, new String[] {String.valueOf(phone_num)}, null, null, null);
        cursor.moveToFirst();
        int count=cursor.getCount();
        cursor.close();
        db.close();
        dbHelper.close();
        return count;
    }

    public List<CChatFriendInfo> getCChatContactsList(Context mContext){
        List<CChatFriendInfo> friendInfoList=new ArrayList<CChatFriendInfo>();
        Utilities.printLog("getPaniContactsList", "getPaniContactsList called", mContext);
        dbHelper = new CChatDBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(CChatDBHelper.TABLE_CCHAT_CONTACT, null, null, null, null, null, null);
        // An empty table gives an empty list. The do/while only runs after moveToFirst on a
        // non-empty cursor.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                Utilities.printLog("parsing list", "parsing list", mContext);
                friendInfoList.add(cursorToContact(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return friendInfoList;
    }

    /**
     * Reads columns by position 0 through 7, so the cursor's column order must match.
     * getCChatContactsList queries with a null projection, which returns all columns in table
     * order, starting user_id, username, firstname. user_id is read with Integer.parseInt, so a
     * non-numeric id throws NumberFormatException.
     */
    public CChatFriendInfo cursorToContact(Cursor cursor) {
        CChatFriendInfo friendInfo = new CChatFriendInfo();

        friendInfo.setUser_id(Integer.parseInt(cursor.getString(0)));
        friendInfo.setUsername(cursor.getString(1));
        friendInfo.setFirstname(cursor.getString(2));
        friendInfo.setLastname(cursor.getString(3));
        friendInfo.setEmail_id(cursor.getString(4));
        friendInfo.setPhone_num(cursor.getString(5));
        friendInfo.setUser_imageurl(cursor.getString(6));
        friendInfo.setUser_location(cursor.getString(7));

        return friendInfo;
    }

}
