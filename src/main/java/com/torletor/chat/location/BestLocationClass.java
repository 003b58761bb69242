package com.torletor.chat.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torletor.chat.data.Globals;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

/**
 * This device's location for a message, only while location sharing is on in Settings.
 */
public class BestLocationClass {

	/** Null while sharing is off; else the most accurate of the newest last known locations. */
	public static Location getBestCurrentLocation(Context context, String receiver) {
		if (new SharedPrefSettingsUtil().getSharedPrefValue(context, "locationShareCheckBox") == null) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()
						|| (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy()))) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Utilities.printStackTrace(e);
		}
		Globals.bestLocation = best;
		return best;
	}
}
