/*
 * Drives the account screens under Robolectric against the backend stub process: sign-up, log-in,
 * forgotten password, profile editing and sign-out. Each test types into the real views, clicks,
 * and then waits with BackendStub.idleUntil for a toast or a started activity. It then checks the
 * values that SharedPrefSettingsUtil holds, or what the stub logged. The stub is started once and
 * keeps every registration across tests, so each test instance makes a fresh user name and phone
 * number from System.nanoTime().
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in and the forgotten password, against the backend stub. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPrefSettingsUtil prefs = new SharedPrefSettingsUtil();
	/**
	 * Unique per instance, because the stub process outlives each test and would refuse a name
	 * that an earlier test had registered.
	 */
	private final String name = "user" + System.nanoTime();
	/**
	 * Takes the last nine digits of nanoTime, so the number has at most nine digits.
	 */
	private final String phone = "" + (System.nanoTime() % 1000000000L);

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		// Stores a device id named after this test's user, so requests sent from the app can be
		// picked out in the stub's log; the log-in test counts them.
		prefs.saveSharedPrefValue(app, "mydeviceId", "device-of-" + name);
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private K3DSignupActivity signUp(String userName) {
		// The number is typed with "555-" and a dash, while signUpSavesTheUserAndOpensHome expects
		// "555" plus the digits to be stored, so the dash is dropped on the way.
		K3DSignupActivity signup = Robolectric.buildActivity(K3DSignupActivity.class).setup().get();
		type(signup, R.id.edittxt_UserName, userName);
		type(signup, R.id.edittxt_PhoneNumber, "555-" + phone);
		type(signup, R.id.edittxt_email, userName + "@mail.example");
		type(signup, R.id.edittxt_Password, "pw");
		// The click only starts the request, so callers must run the looper until a result shows.
		signup.findViewById(R.id.signupImgBtn).performClick();
		return signup;
	}

	@Test
	public void signUpSavesTheUserAndOpensHome() throws Exception {
		final K3DSignupActivity signup = signUp(name);
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
		// just below reads that same intent.
		BackendStub.idleUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
		assertEquals(K3DHomeFragmentActivity.class.getName(),
				shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		assertEquals(name, prefs.getSharedPrefValue(app, "username"));
		assertEquals("555" + phone, prefs.getSharedPrefValue(app, "myNum"));
		assertEquals("true", prefs.getSharedPrefValue(app, "isLogin"));
	}

	@Test
	public void signUpWithATakenUserNameIsRefused() throws Exception {
		// Takes the name first, with a different phone and device, so the only clash in the
		// sign-up is the user name.
		BackendStub.register(name, "9" + phone, "other-device");
		final K3DSignupActivity signup = signUp(name);
		BackendStub.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Sorry! User is already registered.", ShadowToast.getTextOfLatestToast());
		// A refused sign-up leaves the isLogin setting unset.
		assertNull(prefs.getSharedPrefValue(app, "isLogin"));
	}

	private K3DLoginActivity logIn(String password) {
		K3DLoginActivity login = Robolectric.buildActivity(K3DLoginActivity.class).setup().get();
		type(login, R.id.userNameEditTxt, name);
		type(login, R.id.passwordEditTxt, password);
		login.findViewById(R.id.signInBtn).performClick();
		return login;
	}

	@Test
	public void logInSavesTheUserInfoAndOpensHome() throws Exception {
		// register always sends the password "secret", so logging in with it succeeds.
		BackendStub.register(name, phone, "old-device");
		final K3DLoginActivity login = logIn("secret");
		BackendStub.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(K3DHomeFragmentActivity.class.getName(), home.getComponent().getClassName());
		// These values come from the server's log-in answer: the registered phone, the e-mail
		// address and the location "Town" that register sends.
		assertEquals(phone, prefs.getSharedPrefValue(app, "myNum"));
		assertEquals(name + "@mail.example", prefs.getSharedPrefValue(app, "email_id"));
		assertEquals("Town", prefs.getSharedPrefValue(app, "user_location"));
		// Exactly one log-in request carried this test's device id.
		assertEquals(1, BackendStub.logLines("/login.php", "device_id=device-of-" + name).size());
		assertNull(prefs.getSharedPrefValue(app, "password")); // "remember me" was not ticked
	}

	@Test
	public void logInWithAWrongPasswordShowsInvalid() throws Exception {
		BackendStub.register(name, phone, "old-device");
		final K3DLoginActivity login = logIn("wrong");
		BackendStub.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.invalidUserNameOrPassword), ShadowToast.getTextOfLatestToast());
		// A failed log-in keeps the screen open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordShowsTheServersMessage() throws Exception {
		BackendStub.register(name, phone, "old-device");
		K3DLoginActivity login = Robolectric.buildActivity(K3DLoginActivity.class).setup().get();
		// Opens the dialog made by showForgetPasswordDialog, whose view is its EditText.
		login.findViewById(R.id.troubleInSignIn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText email = (EditText) shadowOf(dialog).getView();
		email.setText(name + "@mail.example");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BackendStub.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast shows the text the server sent back, including the address.
		assertEquals("Your password has been sent to " + name + "@mail.example.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Registers the user, then writes the settings of a logged-in session straight away, without
	 * going through the log-in screen.
	 */
	private void loggedIn() throws Exception {
		BackendStub.register(name, phone, "old-device");
		prefs.saveSharedPrefValue(app, "username", name);
		prefs.saveSharedPrefValue(app, "myNum", phone);
		prefs.saveSharedPrefValue(app, "password", "secret");
		prefs.saveSharedPrefValue(app, "email_id", name + "@mail.example");
		prefs.saveSharedPrefValue(app, "user_imageurl", "");
		prefs.saveSharedPrefValue(app, "isLogin", "true");
		prefs.saveSharedPrefValue(app, "remember", "remember");
	}

	@Test
	public void editProfileWithAPhotoSavesTheUserInfo() throws Exception {
		loggedIn();
		EditUserProfile edit = Robolectric.buildActivity(EditUserProfile.class).setup().get();
		type(edit, R.id.edittxt_firstName, "Ann");
		// Starts a picker for a result; the test answers it with a file Uri, as a gallery would.
		edit.findViewById(R.id.userImgUpload).performClick();
		File photo = TestData.picture("me.png");
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		edit.findViewById(R.id.signupImgBtn).performClick();
		// Saving the profile finishes the screen once the server has answered.
		BackendStub.idleUntil(edit::isFinishing);
		assertEquals("Ann", prefs.getSharedPrefValue(app, "firstname"));
		String image = prefs.getSharedPrefValue(app, "user_imageurl");
		// Downloads the file that the server holds under the name saved in the settings, and
		// compares its size with the picked photo.
		byte[] held = new URL("http://chat-backend.example/upload/" + image).openStream().readAllBytes();
		assertEquals(photo.length(), held.length);
	}

	@Test
	public void editProfileWithPasswordsThatDifferShowsToast() throws Exception {
		loggedIn();
		EditUserProfile edit = Robolectric.buildActivity(EditUserProfile.class).setup().get();
		// Only the confirm field is filled, so it differs from the password field.
		type(edit, R.id.edittxt_ConfirmPassword, "other");
		edit.findViewById(R.id.signupImgBtn).performClick();
		// The check runs without a server request, so one pass of the looper is enough to show the
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Password and confirm password fields should be same.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signOutKeepsOnlyThePreviousUserAndLoggingInAgainOpensHome() throws Exception {
		// The device id set in setUp is removed, and the splash screen is run once before the
		// session is written.
		prefs.removeSharedPrefValue(app, "mydeviceId");
		Robolectric.buildActivity(K3DSplash.class).setup();
		loggedIn();
		K3DHomeFragmentActivity home = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.signOutTv).performClick();
		// Sign-out returns to the splash screen and clears the session, but keeps the last user
		// name as myPreviousUserName.
		assertEquals(K3DSplash.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(prefs.getSharedPrefValue(app, "isLogin"));
		assertNull(prefs.getSharedPrefValue(app, "username"));
		assertEquals(name, prefs.getSharedPrefValue(app, "myPreviousUserName"));
		// The logout request is sent in the background, so the test waits for the stub to log it.
		BackendStub.idleUntil(() -> !BackendStub.logLines("/logout.php", "username=" + name).isEmpty());

		Robolectric.buildActivity(K3DSplash.class).setup();
		final K3DLoginActivity login = logIn("secret");
		// getNextStartedActivity removes each intent it returns, so intents for other screens are
		// skipped over across polls until the home screen shows up.
		BackendStub.idleUntil(() -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(K3DHomeFragmentActivity.class.getName());
		});
	}
}
