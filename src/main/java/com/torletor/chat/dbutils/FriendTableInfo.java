/*
 * Column names of the chat contact table, shared by CChatDBHelper when it creates the table and by
 * DBUtils when it reads and writes rows. The values are the actual SQL column names, so they must
 * match any existing database.
 */
package com.torletor.chat.dbutils;

public class FriendTableInfo {
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "username";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String EMAIL_ID = "email_id";
    public static final String PHONE_NUM = "phone_num";
    public static final String USER_IMAGEURL = "user_imageurl";
    public static final String USER_LOCATION = "user_location";
}
