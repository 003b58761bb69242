package com.torletor.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMConstants;
import com.google.android.gcm.GCMRegistrar;
import com.torletor.chat.data.Globals;

public class GCMMainClass {
	final String SERVER_URL = "http://push.example/register/registerdevice.php";
	Activity activity;
	Context mContext;
	
	public GCMMainClass(Activity context) {
		this.activity=context;
		this.mContext=context;
		
		checkNotNull(SERVER_URL, "SERVER_URL");
		checkNotNull(GCMConstants.GCM_SENDER_ID, "SENDER_ID");
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);
	
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		// Check if regid already presents
		if (regId.equals("")) {
			Log.d("GCM RegistrationMessage", "Not Registered");
						// Register with GCM
			GCMRegistrar.register(context, GCMConstants.GCM_SENDER_ID);
		} else {
			// Device is already registered on GCM Server
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				// Skips registration.				
				Globals.isRegistering = false;
				Log.d("GCM RegistrationMessage", context
						.getString(R.string.already_registered));
				
			} else {
						
				GCMRegistrar.register(context, GCMConstants.GCM_SENDER_ID);
			
							
			}
		}
	}

	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(mContext
					.getString(R.string.error_config, name));
		}
	}

	ProgressDialog mProgressDialog;
}
