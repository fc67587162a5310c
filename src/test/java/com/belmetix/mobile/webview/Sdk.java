package com.belmetix.mobile.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.LocationHelper;
import com.belmetix.mobile.webview.utilities.VersionHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test support: the SDK's process-wide singletons dropped between tests, bridge calls as the WebView makes them, a loopback stats server. */
final class Sdk {
	private Sdk() {}

	/** A new process: no singleton of an earlier test's application survives. */
	static void reset() throws Exception {
		// Each class keeps its singleton in a static field named "instance"; renaming it makes
		// reset throw NoSuchFieldException.
		for (Class<?> c : new Class<?>[] {AdManager.class, HtmlPageRegistry.class, VersionHelper.class, LocationHelper.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The cached location is static apart from the instance, so clearing the instance alone
		// would keep an earlier test's fix.
		Field cached = LocationHelper.class.getDeclaredField("cachedLocation");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The screens put their WebView as the first child of the content view.
	 */
	static WebView webView(Activity a) {
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls a bridge method by name, the way the page's JavaScript reaches it. */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		// Methods are matched by name and argument count only, so the first overload with that
		// count wins.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Records "METHOD path" of each request (decoded once) and answers 200 with the body. */
	static final class Stats implements AutoCloseable {
		/**
		 * At most 32 hits are held; offer drops any beyond that.
		 */
		private final BlockingQueue<String> hits = new ArrayBlockingQueue<String>(32);
		private final HttpServer server;
		volatile byte[] body = new byte[0];

		Stats() throws IOException {
			// Port 0 takes a free port, and binding to loopback keeps the server on this machine.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
			server.createContext("/", ex -> {
				String hit = ex.getRequestMethod() + " " + URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
				// A length of -1 sends no body; 0 would mean a chunked reply.
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
				// A request still being answered when the server stops is never recorded.
				hits.offer(hit); // after the answer, so stopping the server cuts no request
			});
			server.start();
		}

		String url() {
			return "http://127.0.0.1:" + server.getAddress().getPort();
		}

		String next() throws InterruptedException {
			// Gives null after 20 seconds without a request, so an assertion fails instead of
			// hanging.
			return hits.poll(20, TimeUnit.SECONDS);
		}

		@Override public void close() {
			server.stop(0);
		}
	}
}
