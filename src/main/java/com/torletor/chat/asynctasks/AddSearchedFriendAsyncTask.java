/*
 * Asks the backend to notify a searched-for user about being added as a friend, then reports
 * success or failure through FrientAddingSuccessInterface. The constructor reads the user's own
 * number from shared preferences, shows a progress dialog and marks contacts as synchronized in
 * Globals. It then posts the searched name or number, the own number and the friend's device id.
 * All of this starts as soon as the object is built.
 */
package com.torletor.chat.asynctasks;

import android.app.Activity;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.FrientAddingSuccessInterface;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddSearchedFriendAsyncTask {

    public AddSearchedFriendAsyncTask(Activity mContext, final FrientAddingSuccessInterface notifyMeInterface, String friendDeviceId, String nameOrNum) {
        String myNum = new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "myNum");
        ShowMessagesDialogsUtitly.showDialog(mContext, mContext.getResources().getString(R.string.addingFriend));
        // The flag is set before the request goes out, so it stays set even if the request fails.
        Globals.contactsSynchronized = true;

        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("phoneNumbers", nameOrNum);
        nameValuePairs.put("user_phone_num", myNum);
        nameValuePairs.put("device_id", friendDeviceId);

        VolleyHttpUtils.httpPostAPICall("https://chat-backend.example/notify_searchedfriend.php", nameValuePairs, new HttpResponseCallback() {

            @Override
            public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                if (jsonResponse != null) {
                    // Only a success value of 1 counts. optInt reads a missing field as 0, so that
                    // case is reported as failure, and so is a null response.
                    if (jsonResponse.optInt("success") == 1) {

                        notifyMeInterface.isFriendAddedSuccessfully(true);

                    } else {
                        notifyMeInterface.isFriendAddedSuccessfully(false);

                    }
                } else {
                    notifyMeInterface.isFriendAddedSuccessfully(false);
                }
                // The dialog is hidden after the interface has been called, on every path.
                ShowMessagesDialogsUtitly.hideDialog();
            }
        }, mContext);


    }
}
