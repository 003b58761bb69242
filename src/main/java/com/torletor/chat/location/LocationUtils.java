package com.torletor.chat.location;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Puts a location into a request's fields.
 */
public class LocationUtils {

	/** "latitudes" and "longitudes", or "NIL" for both without a location. */
	public void setLocationToEntityOrNameValuePair(Map<String, String> params, Location location)
			throws UnsupportedEncodingException {
		params.put("latitudes", location == null ? "NIL" : "" + location.getLatitude());
		params.put("longitudes", location == null ? "NIL" : "" + location.getLongitude());
	}
}
