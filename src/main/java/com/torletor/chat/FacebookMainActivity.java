/*
 * Signs the user in to Facebook and copies their profile into shared preferences and Globals.
 * onCreate creates the client in Globals.mFacebook and calls facebookAuth. facebookAuth restores a
 * stored session, registers SampleAuthListener and sets up the login button. When auth succeeds,
 * the listener requests "me", and SampleRequestListener stores the answer. It then, on the UI
 * thread, either starts signup with the Facebook data or returns RESULT_OK, and finishes.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belsavel.friendscache.facebook.AsyncFacebookRunner;
import com.belsavel.friendscache.facebook.BaseRequestListener;
import com.belsavel.friendscache.facebook.DialogError;
import com.belsavel.friendscache.facebook.FBUtil;
import com.belsavel.friendscache.facebook.Facebook;
import com.belsavel.friendscache.facebook.FacebookError;
import com.belsavel.friendscache.facebook.LoginButton;
import com.belsavel.friendscache.facebook.PostStream;
import com.belsavel.friendscache.facebook.SessionEvents;
import com.belsavel.friendscache.facebook.SessionStore;
import com.torletor.chat.data.Globals;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMainActivity extends Activity{
	private Context mContext;
	/**
	 * Permissions passed both to the login button and to each authorize call.
	 */
	private String[] PERMISSIONS={"offline_access","read_stream","publish_stream"};
	
	private LoginButton mLoginButton;

	private AsyncFacebookRunner mAsyncRunner;
	private SessionEvents.AuthListener mAuthListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbmain);
        mContext = this; 
        
        mLoginButton = (LoginButton)findViewById(R.id.login);

        Globals.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        mAsyncRunner = new AsyncFacebookRunner(Globals.mFacebook);
        
        new FaceBookClickListeners().facebookAuth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Globals.mFacebook!=null){
        	// Hands the login result back to the Facebook client so it can finish the
        	// authorization started by authorize.
        	Globals.mFacebook.authorizeCallback(requestCode, resultCode, data);    
        }
        if(resultCode==2){
        	onResume();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Unregisters the listener that facebookAuth added, pairing every add with a remove.
    	SessionEvents.removeAuthListener(mAuthListener);
    	super.onDestroy();
    }

    /**
     * Translates login dialog outcomes into SessionEvents calls; a cancel is reported as a login
     * error with the text "Action Canceled".
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	
        	SessionEvents.onLoginSuccess();        	
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    public class SampleRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
	    try {
	        // process the response here: (executed in background thread)
		JSONObject json = FBUtil.parseJson(response);
		// isNull is true both for missing keys and for JSON null, so only fields actually present
		// overwrite stored values.
		if(!json.isNull("first_name")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "fbfname",
				json.optString("first_name"));
		}
		if(!json.isNull("last_name")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "fblname",
				json.optString("last_name"));
		}
		if(!json.isNull("birthday")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "birthday",
				json.optString("birthday"));
		}
		if(!json.isNull("gender")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "gender",
				json.optString("gender"));
		}
		if(!json.isNull("email")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "email",
				json.optString("email"));
		}
		if(!json.isNull("name")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "name",
				json.optString("name"));
		}
		// The Facebook "username" goes into the "fbname" preference and Globals.FBUserName, which
		// facebookAuth later reads to decide whether to re-authorize.
		if(!json.isNull("username")){ 
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "fbname",
				json.optString("username"));
			Globals.FBUserName=json.optString("username");
		}
		if(!json.isNull("id")){
			// getString cannot throw here because the isNull check has already passed.
			Globals.FB_USERID=json.getString("id");
			new SharedPrefSettingsUtil().saveSharedPrefValue(mContext, "fbuserid",
				json.optString("id"));
		}
		Log.v("FB info",json.toString());
		// The toast and the activity changes are posted to the UI thread because this method runs
		// in the background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ShowMessagesDialogsUtitly().showToastMessage(mContext,getResources()
						.getString(R.string.str_loginsuccessfulMsg));
				// When opened with the "signupFromFB" extra, this continues into K3DSignupActivity
				// flagged with "isFBData"; otherwise it only reports RESULT_OK to its caller.
				if(getIntent().hasExtra("signupFromFB")){
					Intent intent=new Intent(mContext,K3DSignupActivity.class);
					intent.putExtra("isFBData", "isFBData");
					startActivity(intent);
				}else{
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});
	    } catch (JSONException e) {
	    Log.w("Facebook-Example", "JSON Error in response");
	    // Every error path finishes without calling setResult here.
	    finish();
	    } catch (FacebookError e) {
	    Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	    finish();
	    }catch (Exception e) {
		e.printStackTrace();
	    finish();
		}
        }
    }
    
    private class FaceBookClickListeners extends Handler{
    	public void facebookAuth() {
   		 	 SessionStore.restore(Globals.mFacebook, FacebookMainActivity.this.mContext);
   	         // The listener is kept in mAuthListener so onDestroy can remove the same instance.
   	         SessionEvents.addAuthListener(mAuthListener = new SampleAuthListener());
   	         mLoginButton.init(((Activity) mContext) ,Globals.mFacebook,PERMISSIONS);
   	         
   	         // A valid session alone is not enough: if the cached "fbuserid" or "fbname"
   	         // preference is missing, it authorizes again so the profile is fetched and stored
   	         // anew; otherwise it posts the greeting via PostStream.
   	         if(Globals.mFacebook.isSessionValid()){
   		 		 Globals.FB_USERID=new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "fbuserid");
   		 	     Globals.FBUserName=new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "fbname");
   		 	     
   		 	     if((Globals.FB_USERID==null) || (Globals.FBUserName==null)){
   		 	    	Globals.mFacebook.authorize(((Activity) mContext), PERMISSIONS, new LoginDialogListener());
   		 	     }else{
   		 	    	 new PostStream(((Activity) mContext),Globals.mFacebook, "Hello Dear I am using CChat. Let's start using it.").execute();
   		 	     }
   		 	 }else{
   		 		 Globals.mFacebook.authorize(((Activity) mContext), PERMISSIONS, new LoginDialogListener());
   		 	 }
   	}
       public class SampleAuthListener implements SessionEvents.AuthListener {
       	  
           public void onAuthSucceed() {
               // Fetches the signed-in user's own profile, which SampleRequestListener parses and
               // stores.
               mAsyncRunner.request("me", new SampleRequestListener());
           }

           public void onAuthFail(String error) {
           }
       }
    }
}
