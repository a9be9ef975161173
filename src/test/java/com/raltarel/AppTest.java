package com.raltarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import stubs.EventsServer;
import stubs.Host;

/**
 * Runs the app under Robolectric with the host stand-in and the events server stand-in up. The
 * app's static state is reset, since it outlives one test in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected EventsServer server;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void boot() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		BaseActivity.cities.clear();
		BaseActivity.selectedCityId = "0";
		BaseActivity.isServerMessageShowing = false;
		Host.boot();
		server = Host.startServer();
	}

	@After
	public void shutdown() {
		if (server != null) {
			server.stop();
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Host.settle();
		return activity;
	}

	/** Checks that the app asked for the given screen last, and starts it as the device would. */
	protected static <T extends Activity> T follow(Class<T> type) {
		Intent next = nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses a button of the latest dialog, e.g. DialogInterface.BUTTON_POSITIVE. */
	protected static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A server on this machine at the port (0: any) that answers each post with the status and the body for its path. */
	protected static HttpServer scripted(int port, final int status, final Function<String, String> bodyForPath)
			throws IOException {
		HttpServer scripted = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		scripted.createContext("/", exchange -> {
			byte[] bytes = bodyForPath.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		scripted.start();
		return scripted;
	}

	protected static Intent detailIntent(String eventId, String name, String category) {
		return new Intent(RuntimeEnvironment.getApplication(), EvenDetailScreen.class)
				.putExtra("eventId", eventId).putExtra("event_name", name)
				.putExtra("categpryName", category).putExtra("delta", 0);
	}
}
