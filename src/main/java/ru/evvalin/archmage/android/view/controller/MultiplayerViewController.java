/*
 * Signs the player in for multiplayer play. On creation it checks Google Play services: if they
 * are present and no account id is stored, Google sign-in starts; if they are absent and no token
 * is stored, a dialogue offers e-mail login or registration. Results arrive as events. A Google
 * success stores the account id and e-mail, then logs in on the server; a Google error or server
 * error calls finishActivity with request code 20000 or 20001. One ProgressDialog held in a field
 * is created once, reshown when hidden, and dismissed on a Google error or a server login success.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.listener.retrofit.UserLoginListener;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.android.util.Consts;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.model.UserLoginRequest;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.lite.R;

/**
 * Controller for multiplayer login: Google sign-in or e-mail login and registration
 */
public class MultiplayerViewController extends BasicController {
	private ProgressDialog progressDialog;
	/**
	 * Set once in onCreate and decides which login path is taken.
	 */
	private boolean googleServiceExists = false;

	@Override
	public void onCreate(Activity activity, View view) {
		super.onCreate(activity, view);
		ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
		googleServiceExists = isGooglePlayServicesAvailable(activity);
		if (googleServiceExists) {
			// A stored account id means a Google account is already known, so no sign-in is
			// started.
			if (app.getAccountId() == null) {
				login();
			}
		} else {
			// With a stored token neither path runs and no dialogue appears.
			if (app.getToken() == null) {
				// Without Google services ask for e-mail login or registration
				Dialog dialog = DialogueBuilder.buildDialogue(activity, R.layout.loginregistry, R.string.login, null);
				Button loginButton = dialog.findViewById(R.id.button_login);
				Button registryButton = dialog.findViewById(R.id.button_registry);
				TextView emailField = dialog.findViewById(R.id.email);
				TextView passwordField = dialog.findViewById(R.id.password);
				TextView errorText = dialog.findViewById(R.id.loginText);

				// Pre-fills the e-mail saved by an earlier attempt, since both buttons store it as
				// the "email" property.
				if (app.getProperty("email") != null) {
					emailField.setText(app.getProperty("email"));
				}
				registryButton.setOnClickListener(v -> {
					// Both fields must be non-empty. Otherwise the error text appears, the login
					// button's label changes to the e-mail-required string, and the dialogue stays
					// open.
					if (emailField.getText().length() > 0 && passwordField.getText().length() > 0) {
						app.setProperty("email", emailField.getText().toString());
						// The e-mail is put into the application first, because registryOnServer
						// reads it back through app.getEmail.
						app.setEmail(emailField.getText().toString());
						registryOnServer(passwordField.getText().toString());
						dialog.dismiss();
					} else {
						errorText.setVisibility(View.VISIBLE);
						loginButton.setText(R.string.emailreq);
					}
				});
				loginButton.setOnClickListener(v -> {
					if (emailField.getText().length() > 0 && passwordField.getText().length() > 0) {
						app.setProperty("email", emailField.getText().toString());
						app.setEmail(emailField.getText().toString());
						loginOnServer(passwordField.getText().toString());
						dialog.dismiss();
					} else {
						errorText.setVisibility(View.VISIBLE);
						loginButton.setText(R.string.emailreq);
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * This is delivered on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onMessageEvent(MessageEvent e) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();

		switch (e.getEvent()) {
			case GOOGLE_LOGIN_SUCCESS:
				// The event's data map must hold "accountId" and "email" as strings. They are
				// stored before loginOnServer reads them, and the password is null.
				app.setAccountId((String) e.getData().get("accountId"));
				app.setEmail((String) e.getData().get("email"));
				loginOnServer(null);
				break;
			case GOOGLE_LOGIN_ERROR:
				activity.finishActivity(20000);
				hideProgressDialog();
				break;
			case SHOW_PROGRESS_DIALOGUE:
				// The screen's own dialogue: the listener of the call that follows hides it.
				((BaseActivity) activity).showProgressDialog();
				break;
			case SERVER_LOGIN_ERROR:
				activity.finishActivity(20001);
				break;
			case SERVER_LOGIN_SUCCESS:
				// SERVER_LOGIN_SUCCESS only closes the progress dialogue opened by login().
				hideProgressDialog();
		}
	}

	public boolean isGooglePlayServicesAvailable(Activity activity) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		// Any status other than SUCCESS counts as unavailable. If the user can fix it, Google's
		// error dialogue is shown, but false is still returned, so onCreate takes the e-mail path.
		if (status != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(status)) {
				googleApiAvailability.getErrorDialog(activity, status, 2404).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Trying to login at first time
	 */
	private void login() {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		// Without internet, no sign-in is attempted and finishActivity is called with 20000.
		if (!AppUtils.isInternetOn(activity)) {
			activity.finishActivity(20000);
		} else {
			// A second availability check goes through the application object. If it fails, this
			// falls back to a server login with a null password and the stored e-mail and account
			// id.
			if (app != null && app.isGooglePlayServicesAvailable()) {
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId().build();
				GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
				Intent signInIntent = mGoogleSignInClient.getSignInIntent();
				// The sign-in screen is started for result with Consts.GOOGLE_SIGN_IN_RESULT, and
				// the progress dialogue covers the wait.
				ActivityCompat.startActivityForResult(activity, signInIntent, Consts.GOOGLE_SIGN_IN_RESULT, null);
				showProgressDialog();
				Log.d(ArchmageApplication.APPLICATION_TAG, "login with google");
			} else {
				loginOnServer(null);
			}
		}
	}

	private void registryOnServer(String password) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		String uniqueId = app.getUniqueId();
		HashMap<String, Object> supInfo = AppUtils.createSupplementalInfo(activity, app);
		// Registration sends the e-mail and password with no account id. The request also carries
		// the device unique id, the default locale's language code and AppUtils' supplemental
		// info.
		UserLoginRequest loginRequest = new UserLoginRequest(app.getEmail(), null, password, null, uniqueId, Locale.getDefault().getLanguage(), supInfo);
		app.getServiceHandler().getUserService().registry(loginRequest).enqueue(new UserLoginListener((BaseActivity) activity));
	}

	/**
	 * Create user login requres and send to server.
	 */
	private void loginOnServer(String password) {
		ArchmageClientApplication app = (ArchmageClientApplication) activity.getApplication();
		String uniqueId = app.getUniqueId();
		HashMap<String, Object> supInfo = AppUtils.createSupplementalInfo(activity, app);
		// Same fields as registration except that the stored account id is sent. Google login
		// passes a null password, while e-mail login passes the typed one.
		UserLoginRequest loginRequest = new UserLoginRequest(app.getEmail(), null, password, app.getAccountId(), uniqueId, Locale.getDefault().getLanguage(), supInfo);
		app.getServiceHandler().getUserService().login(loginRequest).enqueue(new UserLoginListener((BaseActivity) activity));
	}

	/**
	 * Hide progress dialog
	 */
	@Override
	public void hideProgressDialog() {
		// Exceptions from dismiss are only logged, so hiding never throws.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.d(ArchmageClientApplication.APPLICATION_TAG, e.getMessage());
		}
	}

	/**
	 * Show progress dialog
	 */

	@Override
	public void showProgressDialog() {
		try {
			// The dialogue is created once, and only while the activity is neither destroyed nor
			// finishing; it is indeterminate and not cancellable. Later calls reuse it and show it
			// only if it is hidden.
			if (progressDialog == null) {
				if (!activity.isDestroyed() && !activity.isFinishing())
					progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true, false);
			} else {
				if (!progressDialog.isShowing())
					progressDialog.show();
			}
		} catch (Exception e) {
			Log.d(ArchmageClientApplication.APPLICATION_TAG, e.getMessage());
		}
	}

}
