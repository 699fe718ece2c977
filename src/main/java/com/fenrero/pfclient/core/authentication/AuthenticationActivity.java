/*
 * Collects a username and password, checks that both are non-empty and that a network is
 * available, then hands them to AuthenticationAsyncTask for server validation. Text watchers copy
 * each field into the user and pw fields as it changes. doAuthLogin is reached from the keyboard's
 * done action on the password field and from the auth_login menu item. Hints, the information HTML
 * and the empty-credentials message all come from the access_authorization section of
 * ClientInfoObject. Only a member success sets RESULT_OK, echoes the incoming button_id extra back
 * and finishes; every other outcome leaves this screen open.
 */
package com.fenrero.pfclient.core.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.ui.PFWebView;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

/**
 * Presents a username, password, and submit button. On successfully submitting
 * the activity finishes, returning the requested button id as its result.
 * 
 */
public class AuthenticationActivity extends Activity {

	public static Integer AUTH_CLOSED = 1;

	/**
	 * Latest text of the username field, kept current by the watcher below. It stays null until
	 * the user types, and doAuthLogin treats null the same as empty.
	 */
	private String user;
	/**
	 * Latest text of the password field, kept the same way and read only by doAuthLogin.
	 */
	private String pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorization);

		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
		final ClientInfoObject.AccessAuth_CMSObject authValuesObj = cio.access_authorization;

		// Each field is wired only if the layout contains it; a missing view leaves its value
		// null, so login is always refused as empty.
		TextView authUsername = (TextView) findViewById(R.id.auth_username);
		if (authUsername != null) {
			authUsername.setHint(authValuesObj.username_display_text);
			authUsername.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					user = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		TextView authPassword = (TextView) findViewById(R.id.auth_password);
		if (authPassword != null) {
			authPassword.setHint(authValuesObj.password_display_text);
			authPassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					pw = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});
			// Pressing the keyboard's done key in the password field submits exactly like the menu
			// item. Other editor actions do nothing here.
			authPassword
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean toReturn = false;
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								doAuthLogin();
							}
							return toReturn;
						}
					});
		}

		PFWebView webView = (PFWebView) findViewById(R.id.auth_webview);
		// Wraps the configured HTML in a page with a device-width viewport so the web view sizes
		// the text to the screen and lets the user zoom.
		String finalHtml = (String
				.format("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><body>%s</body></html>",
						authValuesObj.information_html));
		webView.loadData(finalHtml, "text/html", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_auth_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		int curItemId = item.getItemId();
		// Only the login item is handled here; any other item falls through to the default
		// handling.
		if (curItemId == R.id.auth_login) {
			doAuthLogin();
			toReturn = true;
		} else {
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	private void doAuthLogin() {
		// A field passes if it holds at least one character, so a value of only spaces still
		// counts as filled in.
		boolean goodUser = (this.user == null) || this.user.isEmpty() ? false
				: true;
		boolean goodPass = (this.pw == null) || this.pw.isEmpty() ? false
				: true;

		if (goodUser && goodPass) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, which is treated as
			// offline.
			NetworkInfo info = cm.getActiveNetworkInfo();
			boolean isOnline = false;
			if (info != null) {
				isOnline = info.isConnectedOrConnecting();
			}
			if (isOnline) {

				// KEYBOARD HIDE
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				// getCurrentFocus can return null, in which case a null token is passed rather
				// than calling getWindowToken on it.
				inputManager.hideSoftInputFromWindow(
						(null == getCurrentFocus()) ? null
								: getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// START AUTH
				final String button_id = getIntent().getStringExtra("button_id");
				// Anonymous subclass. Calling super first stores the login session, then the
				// activity returns the button id and closes. The inherited failure handlers only
				// show a dialog, so the user can retry with the same screen.
				new AuthenticationAsyncTask(this, this.user, this.pw, button_id) {
					@Override
					public void onMemberAuthenticationSuccess() {
						super.onMemberAuthenticationSuccess();

						Intent resultIntent = new Intent();
						// getButtonID returns the value read from the launching intent, so the
						// caller receives back the same button id it sent, even if that is null.
						resultIntent.putExtra("button_id", getButtonID());
						setResult(Activity.RESULT_OK, resultIntent);

						finish();
					}

				}.execute();
			} else {
				// No network: only a toast is shown and no request is made.
				Toast.makeText(
						this,
						getResources().getString(
								R.string.rss_error_no_internet),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// One or both fields are empty: the configured bad_un_pw_text is shown in a
			// dismiss-only dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
			final ClientInfoObject.AccessAuth_CMSObject authValuesObj = cio.access_authorization;
			String message = authValuesObj.bad_un_pw_text;
			builder.setMessage(message);
			final String ok = (getResources().getString(android.R.string.ok));
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

}
