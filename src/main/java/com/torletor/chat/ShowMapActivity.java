/*
 * Shows a location in an embedded web view by loading a map query built from the "latitude" and
 * "longitude" string extras.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class ShowMapActivity extends Activity {
	WebView webview;
	TextView mapTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap_layout);
		
		mapTitle = (TextView) findViewById(R.id.mapTitle);
	    webview = (WebView) findViewById(R.id.webview);

		
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		
		// Runs in onResume, so the map reloads each time the screen comes back. Latitude "12.9"
		// and longitude "77.6" give the query "12.9,77.6".
		webview.getSettings().setJavaScriptEnabled(true);                               
		webview.loadUrl("https://maps.google.com/maps?q=" + intent.getStringExtra("latitude") + ","
				+ intent.getStringExtra("longitude"));

	}



	
}
