/*
 * Stand-in for the ad network: no ad is loaded or shown.
 */
package com.torletor.chat.utilities;

import android.content.Context;

public class CChatAdUtils {

	public void initInterstitailAd(Context context) {
	}

	public void showInterstitialAd() {
	}
}
