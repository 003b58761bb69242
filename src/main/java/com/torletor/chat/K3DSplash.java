/*
 * Shows the splash screen. It reads the registration, login and remember flags from preferences
 * and starts GCMMainClass when no device id is stored. A background thread then waits about three
 * seconds and opens the home screen only when both the login and remember flags exist, otherwise
 * the login screen. The splash then finishes.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torletor.chat.data.Globals;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

public class K3DSplash extends Activity {
	Context mContext;

	TextView splashLoaderImg;
	TextView siteUrl;
	/**
	 * Each flag is true only when its preference key exists; the values are not read.
	 */
	boolean isMyDeviceRegistered = false, isLoggedIn = false,rememberMe=false;
	View splashLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_k3_dsplash);
		splashLoaderImg = (TextView) findViewById(R.id.splashLoaderImg);
		mContext = this;
		splashLayout = findViewById(R.id.splashLayout);
		siteUrl = (TextView) findViewById(R.id.siteUrl);
		GetTypeFace.set_type_face(0, mContext, siteUrl);
		new Utilities().setAppLayoutBackground(splashLayout, mContext);

		if (new SharedPrefSettingsUtil().getSharedPrefValue(mContext,
				"isRegistered") != null) {
			isMyDeviceRegistered = true;

		} 
		
		if (new SharedPrefSettingsUtil().getSharedPrefValue(mContext,
				"isLogin") != null) {
			isLoggedIn = true;

		}
		
		if (new SharedPrefSettingsUtil().getSharedPrefValue(mContext,"remember") != null) {
			rememberMe=true;
		}

		String mydeviceId = new SharedPrefSettingsUtil().getSharedPrefValue(
				mContext, "mydeviceId");
		// Device registration starts when the stored id is missing or empty; otherwise
		// Globals.isRegistering is cleared.
		if ((mydeviceId == null) || (mydeviceId.equals(""))) {
			new GCMMainClass(K3DSplash.this);
		} else {
			Globals.isRegistering = false;
		}

		Thread welcomeThread = new Thread() {

			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();

					// Thirty sleeps of 100 ms give a total of 3000 ms.
					while (wait < 3000) {
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
					System.out.println("EXc=" + e);
				} finally {

					// Both flags are needed for home; logged in without remember leads to the
					// login screen.
					if(isLoggedIn){
						if(rememberMe){
							startActivity(new Intent(K3DSplash.this,
									K3DHomeFragmentActivity.class));
						}else{
							startActivity(new Intent(K3DSplash.this,
									K3DLoginActivity.class));
						}
					}else
						startActivity(new Intent(K3DSplash.this,
								K3DLoginActivity.class));

					
					// Removes the splash from the back stack so back does not return to it.
					finish();
				}
			}
		};
		welcomeThread.start();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

}
