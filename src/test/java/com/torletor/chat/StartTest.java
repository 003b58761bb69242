/*
 * Follows the splash screen to the login or home screen, depending on the saved isLogin and
 * remember values. It also checks the toast for an empty password. afterSplash is shared with
 * StartApp.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Waits out the splash screen's three seconds and answers the screen it starts. */
	static Intent afterSplash() throws InterruptedException {
		K3DSplash splash = Robolectric.buildActivity(K3DSplash.class).setup().get();
		Intent next = null;
		// Polls every 100 ms, up to 50 times (about five seconds), for the intent the splash
		// starts.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// One last try after a further second. If nothing was started, the answer is null.
		if (next == null) {
			Thread.sleep(1000);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void freshInstallGoesFromSplashToLogin() throws Exception {
		assertEquals(K3DLoginActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void rememberedLoginGoesFromSplashToHome() throws Exception {
		// Both values are saved; this test expects that together they skip the login screen.
		new SharedPrefSettingsUtil().saveSharedPrefValue(RuntimeEnvironment.getApplication(), "isLogin", "true");
		new SharedPrefSettingsUtil().saveSharedPrefValue(RuntimeEnvironment.getApplication(), "remember", "remember");
		assertEquals(K3DHomeFragmentActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void loginWithEmptyPasswordShowsToast() {
		K3DLoginActivity login = Robolectric.buildActivity(K3DLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userNameEditTxt)).setText("ann");
		login.findViewById(R.id.signInBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.emptyUserNamePassword), ShadowToast.getTextOfLatestToast());
	}
}
