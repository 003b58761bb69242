/*
 * Posts the username to the logout endpoint as soon as the object is constructed. It only logs the
 * server's JSON reply, returns nothing to the caller and shows no dialog.
 */
package com.torletor.chat.asynctasks;

import android.content.Context;
import android.util.Log;

import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogoutAsyncTask {
    String username;

    public LogoutAsyncTask(String username, final Context mContext) {
        this.username = username;

        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("username", username);

        VolleyHttpUtils.httpPostAPICall("http://api.messaging.example/logout.php", nameValuePairs, new HttpResponseCallback() {
            @Override
            public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {
                // A null reply is ignored. Any other reply is only written to the debug log.
                if (jsonResponse != null) {
                    Log.d("GCM Login Message", jsonResponse.toString());
                }

            }
        }, mContext);
    }
}
