/*
 * Runs on the IntentService worker thread: it asks Instance ID for a token for the configured
 * sender id, POSTs it to the push server, and records in the default shared preferences whether
 * that worked. A local REGISTRATION_COMPLETE broadcast follows in either case, so a receiver must
 * read the preference flag to learn the outcome.
 */
package pl.com.brileza.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets this device's GCM token and registers it with the push server, then broadcasts
 * REGISTRATION_COMPLETE. SENT_TOKEN_TO_SERVER in the default preferences tells whether it worked.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The token request and the POST share this one catch, so the flag is true only after the
		// server answered 200.
		try {
			String token = InstanceID.getInstance(this).getToken(getString(R.string.push_sender_id),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			sendRegistrationToServer(token);
			preferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true).apply();
		} catch (Exception e) {
			Log.e(TAG, "Failed to register the token: " + e);
			preferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
		}
		// Sent after the flag is written; apply() updates the in-memory preferences at once, so a
		// receiver that reads the flag sees the new value.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GCMPreferences.REGISTRATION_COMPLETE));
	}

	/**
	 * POSTs the token to the push server with HTTP Basic credentials; any answer but 200 fails.
	 */
	private void sendRegistrationToServer(String token) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.push_server_url)).openConnection();
		String credentials = getString(R.string.push_server_login) + ":" + getString(R.string.push_server_passord);
		// The header value is login:password in Base64; NO_WRAP matters because a wrapped encoding
		// would put a newline into the header.
		connection.setRequestProperty("Authorization",
				"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream output = connection.getOutputStream();
		// The body is a single form field; URL-encoding keeps characters such as + or = in the
		// token from breaking it.
		output.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
		output.close();
		// getResponseCode sends the request and waits for the status line before the connection is
		// released.
		int code = connection.getResponseCode();
		connection.disconnect();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("push server answered " + code);
		}
	}
}
