/*
 * Stand-in for the device around the app under Robolectric. It registers the calendar provider
 * stand-in, brings up the events server stand-in, and does the device's part of the work: it runs
 * the app's background tasks and the services the app starts, and lets the main looper deliver
 * what they post, until nothing is left to run.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltarel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

public final class Host {

	private static PausedExecutorService background;

	private Host() {
	}

	/** The device's calendar provider, and AsyncTasks run on a background thread by settle(). */
	public static void boot() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** The events server stand-in at the app's SERVER setting, accepting the app's token. */
	public static EventsServer startServer() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		return EventsServer.start(app.getString(R.string.SERVER), app.getString(R.string.md5String));
	}

	public static void settle() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = background.runAll() > 0;
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				runService(service);
				busy = true;
			}
		}
	}

	private static void runService(Intent intent) {
		try {
			Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(IntentService.class);
			Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("No service " + intent.getComponent(), e);
		}
	}
}
