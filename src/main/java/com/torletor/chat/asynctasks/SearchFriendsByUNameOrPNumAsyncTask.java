/*
 * Searches for a chat friend by a name or phone number. The constructor shows a progress dialog,
 * then posts the query together with the user's own number, read from shared preferences. When the
 * reply arrives, it parses the returned friend list and reports one CChatFriendInfo through
 * GetFriendInfoCallback. It also sets the shared Globals.contactsSynchronized flag to true.
 */
package com.torletor.chat.asynctasks;

import android.app.Activity;
import android.content.Context;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.interfaces.GetFriendInfoCallback;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsByUNameOrPNumAsyncTask {
    Context mContext;
    Activity activity;
    private List<JSONObject> myJSONResponseList = new ArrayList<JSONObject>();
    String nameOrNum, myNum;
    GetFriendInfoCallback notifyMeInterface;

    public SearchFriendsByUNameOrPNumAsyncTask(Activity mContext, final GetFriendInfoCallback notifyMeInterface, String nameOrNum) {
        this.mContext = mContext;
        this.activity = mContext;
        this.nameOrNum = nameOrNum;
        this.notifyMeInterface = notifyMeInterface;
        myJSONResponseList.clear();
        // Read once at construction and sent as user_phone_num next to the query.
        myNum = new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "myNum");

        ShowMessagesDialogsUtitly.showDialog(mContext,
                mContext.getResources().getString(R.string.searchFunChatFriend));


        Globals.contactsSynchronized = true;

        Map<String, String> nameValuePairs = new HashMap<String, String>();

        // The name-or-number query is sent under the key phoneNumbers, whichever of the two it
        // holds.
        nameValuePairs.put("phoneNumbers", nameOrNum);
        nameValuePairs.put("user_phone_num", myNum);

        Utilities.printLog("SearchFriendsByUNameOrPNumAsyncTask myPhoneNumber", "" + myNum, mContext);
        Utilities.printLog("SearchFriendsByUNameOrPNumAsyncTask queryString", "" + nameOrNum, mContext);

        VolleyHttpUtils.httpPostAPICall("https://api.messaging.example/search_cchat_friends.php", nameValuePairs, new HttpResponseCallback() {
            @Override
            public void onCompleteHttpResponse(JSONObject myResponse, String whichUrl) {
                // Stays null when the list is missing or empty, so the callback then receives null
                // even though the code was "OK".
                CChatFriendInfo friendInfo = null;

                if (myResponse != null) {
                    if (myResponse.optString("code").equals("OK")) {
                        JSONArray friendslistJSON = myResponse.optJSONArray("friendslist");

                        if (friendslistJSON != null && friendslistJSON.length() > 0) {
                            try {
                                // Each entry is parsed in turn into the same variable, so the
                                // value reported is the last one parsed. With three entries, the
                                // third one's info is passed on. A JSONException ends the loop and
                                // keeps whatever was parsed before it.
                                for (int i = 0; i < friendslistJSON.length(); i++) {
                                    friendInfo = new FriendListParser().jsonToFriendInfo(friendslistJSON.getJSONObject(i), mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyMeInterface.returnCChatFriendInfo(friendInfo);
                    } else if (myResponse.optString("code").equals("error")) {
                        notifyMeInterface.returnCChatFriendInfo(null);
                    }
                }


                // Runs for every reply, null included, so the dialog is hidden whichever branch
                // was taken.
                ShowMessagesDialogsUtitly.hideDialog();
            }
        }, mContext);

    }


}
