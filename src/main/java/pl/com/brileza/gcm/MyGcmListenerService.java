/*
 * Turns each incoming GCM message into a system notification. onMessageReceived reads the "alert"
 * text and builds an Intent for the activity whose class name is stored in a string resource. It
 * wraps that Intent in a PendingIntent and passes title, text, icon and intent to
 * sendNotification. An optional "article_id" value is logged and passed to the activity as the
 * "gcm_data" extra.
 */
package pl.com.brileza.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";

	/**
	 * Called when message is received.
	 *
	 * @param from
	 *            SenderID of the sender.
	 * @param data
	 *            Data bundle containing message data as key/value pairs. For
	 *            Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {

		final String message = data.getString("alert");
		if(data.containsKey("article_id")) {
			Log.d(TAG, "article_id: " + data.getString("article_id"));
		}

		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Message: " + message);

		// A message without an "alert" key yields null here, so no notification is shown, although
		// any article_id was still logged above.
		if (message == null ) {
			Log.e(TAG, "Message: is null");
		}
		else {
			try {
				String notificationTitle = getString(R.string.notificationTitle);

				// Only the first entry of the icon array is used; getResourceId returns -1 if that
				// entry is not a resource.
				TypedArray icons = getResources() .obtainTypedArray(R.array.icon);
				int icon = icons.getResourceId(0, -1);
				icons.recycle();

				String classNameToRun = getString(R.string.classNameToRun);
				// The target activity is resolved by name at runtime; an unknown name throws
				// ClassNotFoundException, which the catch below logs, and no notification is
				// shown.
				final Class<?> cls = Class.forName(classNameToRun);

		    	Intent resultIntent = new Intent(this, cls);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				PendingIntent contentIntent = null;
				// With an article id the PendingIntent may fire repeatedly; without one,
				// FLAG_ONE_SHOT lets it fire once. FLAG_CANCEL_CURRENT replaces any earlier
				// PendingIntent with request code 0, so the newest extras are delivered.
				if(data.containsKey("article_id")) {
					resultIntent.putExtra("gcm_data", data.getString("article_id"));
					contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				} else {
					contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
				}

				sendNotification(notificationTitle, message, icon, contentIntent);

			} catch (Exception e) {
				// Any failure in resource lookup, class lookup or notifying is logged here, and
				// the callback returns normally.
				Log.e(TAG, "exeption in onMessageReceived: " + e);
			}
		}
	}

	
	
	/**
	 * Create and show a simple notification containing the received message.
	 *
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotification(String title, String message, int iconResourseId, PendingIntent contentIntent ) {
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(iconResourseId);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSound(defaultSoundUri);
		if (contentIntent != null){
			notificationBuilder.setContentIntent(contentIntent);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, notificationBuilder.build());
	}
}
