/*
 * Resends a chat message, with or without a file, to the backend's notification endpoint and marks
 * it as sent when the server confirms. The constructor stores the message details and looks up a
 * current location. It builds a form map of sender, receiver, message, id, replier, group, file
 * type and location fields, then sends it as multipart when a file path is given or as a plain
 * POST otherwise. Both callbacks lead to onJSONResponse, which finds the message by id in
 * Globals.cchatMessageList, flags it as sent and saves the whole list to shared preferences.
 */
package com.torletor.chat.asynctasks;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.location.BestLocationClass;
import com.torletor.chat.location.LocationUtils;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GCMSendFailedNotification {
    long messageId;
    Context mContext;
    String message;
    String receiverPhoneNum;
    String senderPhoneNum = "";
    Location currentLocation;
    JSONObject jsonResponse;
    String replierPhoneNum;
    String fileTobeSent;
    String groupId;
    String fileType;

    final String SEND_NOTIFICATION_URL = "http://vendor-site.example/app/k3dSendNotification.php";

    public GCMSendFailedNotification(String receiver, String message, long messageId, Context context, String senderPhoneNum, String replierPhoneNum, String fileTobeSent, String groupId, String fileType) {

        this.mContext = context;
        this.receiverPhoneNum = receiver;
        this.senderPhoneNum = senderPhoneNum;
        this.message = message;
        this.messageId = messageId;
        this.replierPhoneNum = replierPhoneNum;
        this.fileTobeSent = fileTobeSent;
        this.groupId = groupId;
        this.fileType = fileType;
        Utilities.printLog("GCM GCMSendFailedNotification", "GCM GCMSendFailedNotification preexecute filePath" + this.fileTobeSent, mContext);

        // The location is fetched before the map is built so its fields can be added to the map
        // below.
        currentLocation = BestLocationClass.getBestCurrentLocation(mContext, receiver);
        Map<String, String> mpEntity = new HashMap<String, String>();
        mpEntity.put("myPhoneNum", senderPhoneNum);
        mpEntity.put("receiverPhoneNum", receiver);
        mpEntity.put("message", message);
        // Joining with an empty string turns numbers into their text and nulls into "null".
        // myPhoneNum, receiverPhoneNum and message are put in the map as given.
        mpEntity.put("messageId", "" + messageId);
        mpEntity.put("replierPhoneNum", "" + replierPhoneNum);
        mpEntity.put("groupId", "" + groupId);
        mpEntity.put("fileType", "" + fileType);
        try {
            // An encoding failure is only printed, and the request still goes ahead.
            new LocationUtils().setLocationToEntityOrNameValuePair(mpEntity, currentLocation);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A non-null path selects the multipart call, which attaches the file under the
        // shared_file field.
        if (this.fileTobeSent != null) {


            VolleyHttpUtils.httpMultipartAPICall("https://chat-backend.example/k3dSendNotification.php", mpEntity, fileTobeSent, "shared_file", new HttpResponseCallback() {
                @Override
                public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                    onJSONResponse(jsonResponse);
                }
            }, context);

        } else {
            Utilities.printLog("GCM RegistrationMessage", "GCM RegistrationMessage DoInBackground  " + message, mContext);
            VolleyHttpUtils.httpPostAPICall("https://chat-backend.example/k3dSendNotification.php", mpEntity, new HttpResponseCallback() {

                @Override
                public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                    onJSONResponse(jsonResponse);
                }
            }, context);
        }
    }

    /**
     * Runs from the HTTP callback and hides the shared progress dialog whatever the outcome.
     */
    protected void onJSONResponse(JSONObject jsonResponse) {
        ShowMessagesDialogsUtitly.hideDialog();
        if (jsonResponse != null) {
            // Only a success value of 1 changes state. A null reply or any other value leaves the
            // message unmarked.
            if (jsonResponse.optInt("success") == 1) {

                for (int i = 0; i < Globals.cchatMessageList.size(); i++) {

                    // Stops at the first message with a matching id, marks it, saves the full list
                    // and returns, so the log line below runs only when nothing was marked.
                    if (Globals.cchatMessageList.get(i).getMessageId() == messageId) {
                        Globals.cchatMessageList.get(i).setSentSuccessful(true);
                        new SharedPrefSettingsUtil().writeMessageData(mContext, Globals.cchatMessageList);
                        return;
                    }
                }
            }
        }
        Log.d("GCM RegistrationMessage", "GCM RegistrationMessage onPostExceute");
    }
}
