/*
 * Tests the account screens end to end over xUtils' real HTTP to an AccountServer started per
 * test, whose base URL is written into the app's server preferences. Every flow starts from the
 * settings screen's account entry, which opens LoginActivity or MyAccountActivity depending on
 * whether a token is saved in the "user" preferences. next() follows each screen to the one it
 * started and checks its class. Results are read back from toasts, the saved preferences and the
 * server's own record of accounts, bindings and sent emails.
 */
package com.zenronix.led.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.bean.DeviceBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.util.Constants;
import com.zenronix.led.v1.R;
import com.zenronix.led.v1.httprequest.MD5Util;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenronix.led.v1.AppTestCase;

import standin.AccountServer;

/** Account jobs A1-A5 through the screens, over xUtils' real HTTP to the account server stand-in */
public class AccountTest extends AppTestCase {
	/**
	 * The server stores the MD5 of the password, so tests seed accounts with MD5Util.encrypt(PWD)
	 * and compare against it.
	 */
	static final String EMAIL = "user1@example.com", PWD = "secret1";
	AccountServer server;

	@Before
	public void setUpServer() throws Exception {
		// A fresh server per test, so no accounts, bindings or emails carry over; it is stopped in
		// tearDownServer().
		server = new AccountServer().start(0);
		// The app reads the web server address from this preference, so every request in the test
		// goes to this server.
		app.getSharedPreferences(Constants.SP_SERVER_IP, 0).edit().putString(Constants.SP_WEB_SERVER, server.baseUrl()).commit();
	}

	@After
	public void tearDownServer() throws Exception {
		server.stop();
	}

	/**
	 * Compares the latest toast with the string resource; if no toast was shown, the result is
	 * false.
	 */
	static boolean toasted(int res) {
		return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	/** builds the activity that `from` started next (it must be cls) */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The app's "user" preferences, where login keeps the email and token.
	 */
	SharedPreferences user() {
		return app.getSharedPreferences("user", 0);
	}

	/**
	 * Returns the settings screen itself, so callers read the activity it queued. That is
	 * LoginActivity without a saved token and MyAccountActivity with one.
	 */
	Activity accountEntry() {
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.more_btn_setup_my_account).performClick();
		return settings;
	}

	LoginActivity loginScreen(String email, String pwd) {
		LoginActivity login = next(accountEntry(), LoginActivity.class);
		type(login, R.id.edt_login_email, email);
		type(login, R.id.edt_login_password, pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/**
	 * Seeds the account, logs in through the screen and waits for the login screen to finish
	 * before taking the My account screen it started.
	 */
	MyAccountActivity logIn() throws Exception {
		server.addAccount(EMAIL, MD5Util.encrypt(PWD));
		LoginActivity login = loginScreen(EMAIL, PWD);
		waitFor(login::isFinishing);
		return next(login, MyAccountActivity.class);
	}

	@Test
	public void registerA1() throws Exception {
		LoginActivity login = next(accountEntry(), LoginActivity.class);
		login.findViewById(R.id.text_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		// A leading space on the email and a trailing one on the password; the server still
		// receives the trimmed values, as the checks below show.
		type(reg, R.id.edt_regist_email, " " + EMAIL);
		type(reg, R.id.edt_regist_password, PWD + " ");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(reg::isFinishing);
		assertEquals("Register success", ShadowToast.getTextOfLatestToast());
		// The server holds the MD5 of the trimmed password, so the app sends the hash and not the
		// plain text.
		assertEquals(MD5Util.encrypt(PWD), server.passwordOf(EMAIL));
	}

	@Test
	public void emptyOrInvalidFieldsAreRefused() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each case lines up with the toast at the same index: empty email, blank password, five
		// characters, and an address the app refuses as not an email.
		String[][] cases = { { "", PWD }, { EMAIL, "  " }, { EMAIL, "12345" }, { "a@b.com", PWD } };
		int[] toasts = { R.string.point_out_no_email, R.string.point_out_no_password, R.string.is_little_six, R.string.is_not_email };
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 0; i < cases.length; i++) {
			type(reg, R.id.edt_regist_email, cases[i][0]);
			type(reg, R.id.edt_regist_password, cases[i][1]);
			reg.findViewById(R.id.btn_register).performClick();
			assertTrue(toasted(toasts[i]));
			type(login, R.id.edt_login_email, cases[i][0]);
			type(login, R.id.edt_login_password, cases[i][1]);
			// Cleared so the login screen's toast cannot be confused with the one the register
			// screen just showed.
			ShadowToast.reset();
			login.findViewById(R.id.btn_login).performClick();
			assertTrue(toasted(toasts[i]));
		}
		// Neither screen sent a request, so the server has no account for either address.
		assertEquals(null, server.passwordOf(EMAIL));
		assertEquals(null, server.passwordOf("a@b.com"));
		assertTrue(!reg.isFinishing() && !login.isFinishing());
	}

	@Test
	public void logInA2() throws Exception {
		logIn();
		assertEquals(EMAIL, user().getString("email", ""));
		// Any non-empty token counts; its value comes from the server.
		assertTrue(user().getString("token", "").length() > 0);
		// the password itself is not kept
		assertEquals("", user().getString("password", ""));
		// the token is kept: settings now open My account
		assertEquals(MyAccountActivity.class.getName(),
				shadowOf(accountEntry()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		server.addAccount(EMAIL, MD5Util.encrypt(PWD));
		// A different password must give the login error and start no screen.
		LoginActivity login = loginScreen(EMAIL, "secret2");
		waitFor(() -> toasted(R.string.login_error));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// The token is still empty after a failed login.
		assertEquals("", user().getString("token", ""));
	}

	@Test
	public void forgotPasswordA3() throws Exception {
		server.addAccount(EMAIL, MD5Util.encrypt(PWD));
		LoginActivity login = next(accountEntry(), LoginActivity.class);
		login.findViewById(R.id.text_forgot_password).performClick();
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		type(forgot, R.id.edt_forgot_email, EMAIL);
		forgot.findViewById(R.id.btn_next).performClick();
		waitFor(forgot::isFinishing);
		assertTrue(toasted(R.string.point_out_check_email));
		// The server records the address the reset mail went to.
		assertEquals(EMAIL, server.sentEmails().get(0));
	}

	@Test
	public void myAccountA4() throws Exception {
		MyAccountActivity account = logIn();
		account.findViewById(R.id.btn_change_password).performClick();
		// The change-password button triggers the same reset mail as the forgot-password flow.
		waitFor(() -> toasted(R.string.point_out_check_email));
		assertEquals(EMAIL, server.sentEmails().get(0));
		account.findViewById(R.id.btn_device_manager).performClick();
		assertEquals(BindDeviceToServerActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		account.findViewById(R.id.btn_sign_out).performClick();
		assertTrue(account.isFinishing());
		// The default "x" tells an absent key apart from one cleared to "", so the key must still
		// be present and set to "".
		assertEquals("", user().getString("token", "x"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(accountEntry()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gatewaysOfTheAccountA5() throws Exception {
		// Puts gw into the collector's gateway list and makes it current. The old current gateway
		// is restored in the finally block, since the collector singleton outlives the test.
		DeviceCollector dc = DeviceCollector.getInstance();
		DeviceBean gw = new DeviceBean();
		gw.uuid = "GW-UUID-0001";
		gw.device_name = "Hall gateway";
		dc.mDeviceList.add(gw);
		DeviceBean old = dc.mDeviceBean;
		dc.mDeviceBean = gw;
		// A binding that exists only on the server, for a gateway this phone does not know.
		server.addBinding(EMAIL, "GW-CABIN", "Cabin hub");
		try {
			MyAccountActivity account = logIn();
			account.findViewById(R.id.btn_device_manager).performClick();
			BindDeviceToServerActivity bind = next(account, BindDeviceToServerActivity.class);
			ListView lv = bind.findViewById(R.id.lv_devicelist);
			// Three rows: the leading row, the local gateway at 1 and the server-only Cabin hub at
			// 2.
			waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
			// a gateway bound on the account only is listed as bound, and a tap unbinds it
			View cabin = lv.getAdapter().getView(2, null, lv);
			assertEquals("Cabin hub", ((TextView) cabin.findViewById(R.id.tv_name)).getText().toString());
			assertEquals(app.getString(R.string.device_status_bound), ((TextView) cabin.findViewById(R.id.tv_is_online)).getText().toString());
			// A tap on a server-only binding unbinds it, and since no local gateway backs it, its
			// row goes away.
			lv.performItemClick(null, 2, 2);
			waitFor(() -> lv.getAdapter().getCount() == 2);
			assertEquals(0, server.bindingsOf(EMAIL).size());
			assertEquals("Hall gateway", rowText(lv, R.id.tv_name));
			assertEquals(app.getString(R.string.device_status_unbound), rowText(lv, R.id.tv_is_online));
			// An unbound gateway's label is drawn in light_gray.
			assertEquals(app.getResources().getColor(R.color.light_gray), ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_is_online)).getCurrentTextColor());
			// bind the current gateway
			lv.performItemClick(null, 1, 1);
			waitFor(() -> app.getString(R.string.device_status_bound).equals(rowText(lv, R.id.tv_is_online)));
			assertEquals(1, server.bindingsOf(EMAIL).size());
			AccountServer.Binding b = server.bindingsOf(EMAIL).get(0);
			// One comparison covers three facts: the binding's dcode is the gateway uuid, its name
			// is the device name, and the app stored the server's binding id in gw.webid.
			assertEquals(gw.uuid + "/Hall gateway/" + b.id, b.dcode + "/" + b.name + "/" + gw.webid);
			// unbind it
			lv.performItemClick(null, 1, 1);
			waitFor(() -> app.getString(R.string.device_status_unbound).equals(rowText(lv, R.id.tv_is_online)));
			assertEquals(0, server.bindingsOf(EMAIL).size());
		} finally {
			dc.mDeviceList.remove(gw);
			dc.mDeviceBean = old;
		}
	}

	@Test
	public void aFailedBindClosesTheProgressDialog() throws Exception {
		DeviceBean gw = new DeviceBean();
		gw.uuid = "GW-UUID-0001";
		gw.device_name = "Hall gateway";
		DeviceCollector.getInstance().mDeviceList.add(gw);
		MyAccountActivity account = logIn();
		account.findViewById(R.id.btn_device_manager).performClick();
		BindDeviceToServerActivity bind = next(account, BindDeviceToServerActivity.class);
		ListView lv = bind.findViewById(R.id.lv_devicelist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// the account server is out of reach now
		app.getSharedPreferences(Constants.SP_SERVER_IP, 0).edit().putString(Constants.SP_WEB_SERVER, "http://127.0.0.1:1").commit();
		lv.performItemClick(null, 1, 1);
		// The progress dialog shows as soon as the bind starts and must close once the request
		// fails.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Always reads position 1, the current gateway's row in these tests.
	 */
	static String rowText(ListView lv, int id) {
		View row = lv.getAdapter().getView(1, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void refusedSessionLeadsBackToLogin() throws Exception {
		// A saved email and token make the account entry open My account directly, without a
		// login.
		user().edit().putString("email", EMAIL).putString("token", "expired").commit();
		MyAccountActivity account = next(accountEntry(), MyAccountActivity.class);
		account.findViewById(R.id.btn_device_manager).performClick();
		BindDeviceToServerActivity bind = next(account, BindDeviceToServerActivity.class);
		// The bind screen's request is refused, so it finishes, shows the login-again toast and
		// starts LoginActivity, which next() checks.
		waitFor(bind::isFinishing);
		assertTrue(toasted(R.string.please_login_again));
		next(bind, LoginActivity.class);
	}
}
