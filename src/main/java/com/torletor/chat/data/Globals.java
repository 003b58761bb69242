/*
 * Holds app-wide state and constants in static fields: settings flags with their preference keys
 * and defaults, server and map URL prefixes, and cached friend, message and contact lists. It also
 * holds busy flags, a shared progress dialog, Facebook session fields and the emoticon tables. The
 * fields are plain statics with no locking, so every reader sees whatever the last writer stored.
 */
package com.torletor.chat.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;

import com.belsavel.friendscache.facebook.Facebook;
import com.torletor.chat.R;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.infos.ChatMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Globals {

    public static Activity activity;
    public static Facebook mFacebook;

    public static final String FB_APP_ID = "YOUR_FB_APP_ID";

    /**
     * Runtime values of the four settings. Their preference keys and defaults follow below.
     */
    public static boolean useTextFilter;
    public static boolean useCallBlackListm;
    public static boolean useSMSBlackList;
    public static boolean usePhoneBookOnly;

    public static final String receievedImgBaseUrl=" http://api.messaging.example/shared_file/";
    public static final String userImgBaseUrl=" http://api.messaging.example/upload/";

    public static HashMap<String, String> phoneContactsHashMap;

    /**
     * Preference keys for the flags above. USE_CALL_BALACK_LIST goes with useCallBlackListm and
     * DEFAULT_USE_CALL_BLACK_LIST.
     */
    public static final String USE_PHONE_BOOK_ONLY = "USE_PHONE_BOOK_ONLY";
    public static final String USE_SMS_BLACK_LIST = "USE_SMS_BLACK_LIST";
    public static final String USE_CALL_BALACK_LIST = "USE_CALL_BALACK_LIST";
    public static final String USE_TEXT_FILTER = "USE_TEXT_FILTER";

    public static final String IS_START_CALL = "IS_START_CALL";

    public static final boolean DEFAULT_USE_PHONE_BOOK_ONLY = false;
    public static final boolean DEFAULT_USE_SMS_BLACK_LIST = true;
    public static final boolean DEFAULT_USE_CALL_BLACK_LIST = true;
    public static final boolean DEFAULT_USE_TEXT_FILTER = true;

    /**
     * Busy flags: isRegistering starts true, while the other two start false.
     */
    public static boolean isPictureBeingDownloaded = false;
    public static boolean isMsgBeingSent = false;
    public static boolean isRegistering = true;

    public static String address;

    /**
     * Geocoding query prefix; the latitude,longitude pair is appended after latlng=.
     */
    public static String gettingCurrentLocationAddressUrl = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
    public static String urltobeShared;
    /**
     * Map link prefix; the query, such as coordinates, is appended after q=.
     */
    public static String urltobeShared1 = "https://maps.google.com/maps?q=";


    public static Location bestLocation;
    public static List<String> contactsArrayList = new ArrayList<String>();
    public static boolean isPhonebookDirectoryLoaded = false;


    public static List<CChatFriendInfo> cchatFriendsList = new ArrayList<CChatFriendInfo>();
    public static List<ChatMessageInfo> cchatMessageList = new ArrayList<ChatMessageInfo>();

    public static boolean contactsSynchronized = true;

    public static List<String> myFriendsPhoneNumbers = new ArrayList<String>();
    public static boolean isEnteredWithLogin = false;

    public static ProgressDialog mProgressDialog;

    public static List<Integer> NOTIFICATION_LIST = new ArrayList<Integer>();

    /**
     * The arrays images, _strEmoticonLabels and emojis are parallel: index i in each describes the
     * same emoticon. For example, index 1 is R.drawable.sad, "Sad" and ":-(". All three hold 17
     * entries, so a new emoticon must be added to each array at the same index.
     */
    public static final int[] images = {R.drawable.emo_im_happy, R.drawable.sad, R.drawable.winking, R.drawable.tongue, R.drawable.surprized, R.drawable.emo_im_kissing, R.drawable.emo_im_yelling,
            R.drawable.cool, R.drawable.emo_im_money_mouth, R.drawable.emo_im_foot_in_mouth, R.drawable.embarrassed, R.drawable.angel, R.drawable.speechless, R.drawable.crying, R.drawable.not_talking,
            R.drawable.laughing, R.drawable.confused};
    public static final String[] _strEmoticonLabels = {"Happy", "Sad", "Winking", "Tongue sticking out", "Surprised", "Kissing", "Yelling", "Cool", "Money Mouth", "Foot in mouth", "Embarrased",
            "Angel", "Undecided", "Crying", "Lips are sealed", "Laughing", "Confused"};
    /**
     * ":-\\" is the Java escape for the three-character text :-\ .
     */
    public static final String[] emojis = {":-)", ":-(", ";-)", ":-P", "=-O", ":-*", ":O", "B-)", ":-$", ":-!", ":-[", "O:-)", ":-\\", ":'(", ":-X", ":-D", "o_O"};
    public static String isFB = "FB";

    public static String FB_USERID = null;
    public static String FBUserName = null;

    public final static int EXIT = 0;
    public final static int SEND_SMS = 1;
    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int.
     */
    public static final int INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * Same text as the "OK" code that the friend search compares against.
     */
    public static final String SUCCESS_CODE = "OK";


    public final static int REQUIRED_SIZE_NORMAL = -1;

    public static boolean isSyncRunning = false;

}
