/*
 * Posts an email address to the backend and shows a progress dialog until the reply arrives. The
 * request starts in the constructor. The callback hides the dialog and shows any non-empty message
 * field from the reply as a toast, while a null reply only hides the dialog.
 */
package com.torletor.chat.asynctasks;

import android.content.Context;

import com.torletor.chat.R;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordAsyncTask {
    public ForgetPasswordAsyncTask(String email, final Context mContext) {
        ShowMessagesDialogsUtitly.showDialog(mContext, mContext.getResources().getString(R.string.str_submittingMsg));
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // Prefixing with an empty string turns a null email into the text "null" instead of a null
        // map value.
        nameValuePairs.put("email", "" + email);
        VolleyHttpUtils.httpPostAPICall("http://chat-backend.example/send_email.php", nameValuePairs, new HttpResponseCallback() {

            @Override
            public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {
                ShowMessagesDialogsUtitly.hideDialog();
                if (jsonResponse != null) {
                    if (jsonResponse.optString("code").equals("OK")) {
                    }
                    // optString returns an empty string for a missing message, so no toast is
                    // shown in that case.
                    if (!jsonResponse.optString("message").equals("")) {
                        new ShowMessagesDialogsUtitly().showToastMessage(mContext, jsonResponse.optString("message"));
                    }
                }
            }
        }, mContext);
    }
}
