/*
 * Sends a login request carrying the username, password and device id, and shows a progress dialog
 * while it waits. The server's JSON reply goes to the caller's ReplybackInterface. All the work
 * starts in the constructor, and the reply comes back through the callback given to
 * VolleyHttpUtils.
 */
package com.torletor.chat.asynctasks;

import android.content.Context;

import com.torletor.chat.R;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.interfaces.ReplybackInterface;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginAsyncTask {

    public LoginAsyncTask(String username, String password, String device_id, final Context mContext, final ReplybackInterface callback) {
        // The dialog is shown before the request and hidden in the response callback, so it stays
        // up for the whole round trip.
        ShowMessagesDialogsUtitly.showDialog(mContext, mContext.getResources()
                .getString(R.string.str_loggingIn));

        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("username", username);
        nameValuePairs.put("device_id", device_id);
        nameValuePairs.put("password", password);

        VolleyHttpUtils.httpPostAPICall("https://api.messaging.example/login.php", nameValuePairs, new HttpResponseCallback() {
            @Override
            public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {
                // The dialog is hidden first, then the reply is passed on as received, with no
                // null check.
                ShowMessagesDialogsUtitly.hideDialog();
                callback.jsonCallback(jsonResponse);
            }
        }, mContext);
    }
}
