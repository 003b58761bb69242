/*
 * Submits the user's profile fields to the backend's update endpoint and hands the reply to
 * ReplybackInterface. The constructor shows a progress dialog and puts the fields in a form map
 * with a fixed Submit value. It sends the map as a plain POST when no image path is given, or as a
 * multipart request with the image under user_imageurl otherwise. Either way, the callback hides
 * the dialog and passes the reply unchanged to callback.jsonCallback.
 */
package com.torletor.chat.asynctasks;

import android.content.Context;

import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.interfaces.ReplybackInterface;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageUploadTask {
    public ImageUploadTask(final Context mContext, String regId, String filePath,
                           String firstName, String lastName, String userName, String phoneNumber, String email, String password, String user_location,
                           final ReplybackInterface callback) {
        ShowMessagesDialogsUtitly.showDialog(mContext, "Updating profile. Please wait...");
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("Submit", "Update");
        nameValuePairs.put("username", userName);
        nameValuePairs.put("firstname", firstName);
        nameValuePairs.put("lastname", lastName);
        nameValuePairs.put("email_id", email);
        nameValuePairs.put("device_id", regId);
        nameValuePairs.put("phone_num", phoneNumber);
        nameValuePairs.put("password", password);
        nameValuePairs.put("user_location", user_location);
        // A null path sends only the text fields, and any other path is uploaded as the image
        // file.
        if (filePath == null)
            VolleyHttpUtils.httpPostAPICall("https://chat-backend.example/updateprofile_receive.php", nameValuePairs, new HttpResponseCallback() {

                @Override
                public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                    // The dialog is hidden before the callback runs, so it is already gone when
                    // the caller handles the reply.
                    ShowMessagesDialogsUtitly.hideDialog();

                    callback.jsonCallback(jsonResponse);
                }


            }, mContext);
        else
            VolleyHttpUtils.httpMultipartAPICall("https://chat-backend.example/updateprofile_receive.php", nameValuePairs, filePath, "user_imageurl", new HttpResponseCallback() {

                @Override
                public void onCompleteHttpResponse(JSONObject jsonResponse, String whichUrl) {

                    ShowMessagesDialogsUtitly.hideDialog();

                    callback.jsonCallback(jsonResponse);
                }


            }, mContext);
    }
}
