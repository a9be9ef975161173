/*
 * Handles the push callbacks of GCMBaseIntentService. On registration it broadcasts a fixed text
 * under the DISPLAY_MESSAGE action. Each pushed message has its "message" extra wrapped in a
 * pending intent for NotificationMessageScreen and posted as a notification. Unregistration and
 * errors are only logged.
 */
package com.raltarel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push registration and the pushed messages. A registration is reported to HomeScreen
 * by the DISPLAY_MESSAGE broadcast it listens for; a message becomes a notification that opens
 * NotificationMessageScreen.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static final String CHANNEL_ID = "messages";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered");
		// The action must equal the receiver's filter exactly; only a fixed resource text goes
		// out, not the registration id.
		Intent intent = new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE");
		intent.putExtra("message", context.getString(R.string.gcm_registered));
		context.sendBroadcast(intent);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// If the push carries no "message" extra this is null, and it is passed on as is.
		String message = intent.getStringExtra("message");
		Intent notificationIntent = new Intent(context, NotificationMessageScreen.class);
		notificationIntent.putExtra("message", message);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every message rewrites the extras of the
		// same pending intent. Android 12 and later require a mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist only from Android 8.0. Creating one again with the same id keeps the
		// existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message).setContentIntent(pendingIntent).setAutoCancel(true);
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		notificationManager.notify(0, builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Registration error: " + errorId);
	}
}
