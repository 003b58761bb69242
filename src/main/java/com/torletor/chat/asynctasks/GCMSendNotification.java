/*
 * Sends a new chat message, with or without a file, to the backend's notification endpoint and
 * marks it as sent in Globals.cchatMessageList when the server replies with success. The
 * constructor sets Globals.isMsgBeingSent and rejects files over 10 MB by showing a dialog instead
 * of sending. Otherwise it builds a form map of user names, message, id, group, file type and
 * location fields. Files go as multipart under shared_file and plain messages as a POST. Both
 * replies pass through onJSONResponse, which clears the busy flag.
 */
package com.torletor.chat.asynctasks;

import android.content.Context;
import android.location.Location;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.interfaces.ReplybackInterface;
import com.torletor.chat.interfaces.SendMessageCallback;
import com.torletor.chat.location.BestLocationClass;
import com.torletor.chat.location.LocationUtils;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GCMSendNotification {

    Context mContext;
    String receiverNames;
    Location currentLocation;
    long messageId;
    String message;
    ReplybackInterface replyCallback;
    SendMessageCallback sendMsgCallback;
    String myUserName = "";
    String replierUserName;
    String fileTobeSent;
    String groupId;
    String fileType;
    /**
     * Set only in the constructor. When true, the constructor skips the request and shows the
     * too-large dialog instead.
     */
    boolean isFileSizeMoreThan10Mb;
    public GCMSendNotification(String receiver, String message, long messageId, Context context, SendMessageCallback sendMsgCallback, String myUserName, String replierUserName, String fileTobeSent, String groupId, String fileType) {

        this.mContext = context;
        this.receiverNames = receiver;
        this.myUserName = myUserName;
        this.message = message;
        this.messageId = messageId;
        this.sendMsgCallback = sendMsgCallback;
        this.replierUserName = replierUserName;
        this.fileTobeSent = fileTobeSent;
        this.groupId = groupId;
        this.fileType = fileType;
        this.isFileSizeMoreThan10Mb = false;
        // Raised before any check. It is cleared again in the too-large branch below, or when
        // onJSONResponse runs.
        Globals.isMsgBeingSent = true;

        // Files larger than 10 MB are not sent
        if (this.fileTobeSent != null) {
            File file = new File(this.fileTobeSent);
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, and a file of exactly that size is
            // still sent. File.length returns 0 for a missing file, so a missing path passes this
            // check.
            if (file.length() > 10 * 1024 * 1024) {
                isFileSizeMoreThan10Mb = true;
            }
        }

        if (!isFileSizeMoreThan10Mb) {
            Utilities.printLog("GCM GCMSendNotification", "GCM GCMSendNotification preexecute filePath" + this.fileTobeSent, mContext);
        }

        currentLocation = BestLocationClass.getBestCurrentLocation(mContext, receiver);

        if (!isFileSizeMoreThan10Mb) {
            Map<String, String> mpEntity = new HashMap<String, String>();

            // Each value is prefixed with an empty string, so a null becomes the text "null" and
            // messageId becomes its decimal text.
            mpEntity.put("myUserName", "" + myUserName);
            mpEntity.put("receiverNames", "" + receiver);
            mpEntity.put("message", "" + message);
            mpEntity.put("messageId", "" + messageId);
            mpEntity.put("replierUserName", "" + replierUserName);
            mpEntity.put("groupId", "" + groupId);
            mpEntity.put("fileType", "" + fileType);

            try {
                // Adds the location fields to the same map. An encoding failure is printed and the
                // message is still sent.
                new LocationUtils().setLocationToEntityOrNameValuePair(mpEntity, currentLocation);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A non-null path selects the multipart call, which attaches the file under
            // shared_file. Otherwise only the form fields are posted.
            if (this.fileTobeSent != null) {


                VolleyHttpUtils.httpMultipartAPICall("https://chat-backend.example/k3dSendNotification.php", mpEntity, fileTobeSent, "shared_file", new HttpResponseCallback() {
                    @Override
                    public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                        onJSONResponse(jsonResponse);
                    }
                }, context);

            } else {
                VolleyHttpUtils.httpPostAPICall("https://chat-backend.example/k3dSendNotification.php", mpEntity, new HttpResponseCallback() {

                    @Override
                    public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                        onJSONResponse(jsonResponse);
                    }
                }, context);
            }

        } else {
            // Cleared here because no request follows, so onJSONResponse will not run to clear it.
            Globals.isMsgBeingSent = false;
            new ShowMessagesDialogsUtitly().showMessageDialog(mContext.getResources().getString(R.string.fileTooLarge), mContext);
        }
    }

    protected void onJSONResponse(JSONObject jsonResponse) {
        if (isFileSizeMoreThan10Mb) {
            new ShowMessagesDialogsUtitly().showMessageDialog(mContext.getResources().getString(R.string.fileTooLarge), mContext);
        } else {
            if (jsonResponse != null) {
                // Only a success value of 1 marks the message. optInt reads a missing field as 0.
                if (jsonResponse.optInt("success") == 1) {

                    for (int i = 0; i < Globals.cchatMessageList.size(); i++) {

                        // Stops at the first message with a matching id, marks it and saves the
                        // full list to shared preferences.
                        if (Globals.cchatMessageList.get(i).getMessageId() == messageId) {
                            Globals.cchatMessageList.get(i).setSentSuccessful(true);
                            new SharedPrefSettingsUtil().writeMessageData(mContext, Globals.cchatMessageList);
                            break;
                        }
                    }
                }
            }
            // Cleared after every reply, success or not, so the next message is not blocked by
            // this flag.
            Globals.isMsgBeingSent = false;
        }
    }
}
