/*
 * Tests how EventTracker queues events in SharedPreferences as a serialized list and sends them
 * one form POST each to the mock server. It covers the first queue-up, retry on failure or
 * refusal, the queueing and exclusion flags, encryption of crash extras and the logging switch.
 * setUp resets the static queue state and the excluded types so no test inherits them. Sending
 * runs off the test thread, so tests either wait on the stored queue or take the server's next
 * request.
 */
package net.welravio.events;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.telemetry.AesCrypto;
import app.telemetry.EventQueueState;
import app.telemetry.GeoInfo;
import app.telemetry.HttpClientFactory;
import app.telemetry.Logger;
import app.telemetry.SerializationUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.welravio.AdSettings;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The event server is okhttp's MockWebServer, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
	private final MockWebServer server = new MockWebServer();
	/**
	 * Volatile because the server's dispatcher thread reads it while a test swaps in a refusal
	 * ("1") or a 500.
	 */
	private volatile MockResponse answer = new MockResponse().setBody("0");
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final EventTracker tracker = new EventTracker();

	@Before
	public void startServer() throws Exception {
		// Every request gets whatever answer holds at that moment, so one test can switch outcomes
		// between events.
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// A real round trip takes a moment; the sender has saved its queue by then.
				return answer.setHeadersDelay(50, TimeUnit.MILLISECONDS);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		HttpClientFactory.getClient().connectionPool().evictAll();
		EventQueueState.reset();
		EventTracker.excludedEventTypes = null;
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Marks the first queue-up as done, so later events take the direct path instead of being held
	 * for the first batch.
	 */
	private void pastInitialQueueUp() {
		ctx.getSharedPreferences("net.welravio.EVENTS_PREFS", 0).edit()
				.putBoolean("net.welravio.EVENTS_INITIAL_QUEUEUP_KEY", false).commit();
	}

	/**
	 * Decodes the stored queue into its event types in order; a null result from deserialize gives
	 * an empty list.
	 */
	private List<Integer> queued() {
		String stored = ctx.getSharedPreferences("net.welravio.EVENTS_PREFS", 0).getString("net.welravio.EVENTS_ARRAY_KEY", null);
		List<Integer> types = new ArrayList<>();
		ArrayList<EE> queue = (ArrayList<EE>) SerializationUtil.deserialize(stored);
		if (queue != null) for (EE event : queue) types.add(event.eventType);
		return types;
	}

	/**
	 * Unlike the location test, this does not idle the main looper; only the stored queue or the
	 * server are polled.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Waits up to 5 s for the next request, then splits its URL-encoded body; the split limit of 2
	 * keeps any '=' inside a value.
	 */
	private Map<String, String> nextForm() throws Exception {
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("api.adsdk.example", request.getHeader("Host"));
		Map<String, String> form = new HashMap<>();
		for (String pair : request.getBody().readUtf8().split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return form;
	}

	/**
	 * Four events are only stored and no request is made; the fifth makes six requests: start
	 * event 100 first, then 200 to 204 in order, each with its own keys JSON. After that, nothing
	 * more is sent and the queue is empty.
	 */
	@Test
	public void firstQueueUpSendsTheStartEventThenTheQueueInOrder() throws Exception {
		for (int i = 0; i < 4; i++) tracker.logEvent(200 + i, "video", "cfg" + i, "net" + i, ctx);
		assertEquals(asList(200, 201, 202, 203), queued());
		assertEquals(0, server.getRequestCount());

		tracker.logEvent(204, "video", "cfg4", "net4", ctx);
		assertEquals("100", nextForm().get("e"));
		for (int i = 0; i < 5; i++) {
			Map<String, String> form = nextForm();
			assertTrue(form.keySet().containsAll(asList("uuid", "extra", "v")));
			assertEquals(Integer.toString(200 + i), form.get("e"));
			JSONObject keys = new JSONObject(form.get("k"));
			assertEquals("cfg" + i, keys.getString("configId"));
			assertEquals("net" + i, keys.getString("advertiser"));
			assertEquals("video", keys.getString("adType"));
		}
		assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
		assertEquals(0, queued().size());
	}

	/**
	 * A body of "1" leaves 300 queued, and a 500 puts 301 back after it.
	 */
	@Test
	public void aFailedOrRefusedSendPutsTheEventBack() throws Exception {
		pastInitialQueueUp();
		answer = new MockResponse().setBody("1");
		tracker.logEvent(300, "video", "cfg", "net", ctx);
		waitUntil(() -> queued().equals(asList(300)));
		answer = new MockResponse().setResponseCode(500);
		tracker.logEvent(301, "video", "cfg", "net", ctx);
		waitUntil(() -> queued().equals(asList(300, 301)));
	}

	/**
	 * While every send fails, start event 100 stays queued ahead of 200 to 204; once sends
	 * succeed, event 205 empties the whole queue.
	 */
	@Test
	public void aFailedStartEventIsSentAgainByALaterEventAndTheQueueEmpties() throws Exception {
		answer = new MockResponse().setResponseCode(500);
		for (int i = 0; i < 5; i++) tracker.logEvent(200 + i, "video", "cfg", "net", ctx);
		waitUntil(() -> queued().equals(asList(100, 200, 201, 202, 203, 204)));
		answer = new MockResponse().setBody("0");
		tracker.logEvent(205, "video", "cfg", "net", ctx);
		waitUntil(() -> queued().isEmpty());
	}

	/**
	 * With eqe on, the three events stay queued, and 400 is excluded by mdee. The expected order
	 * shows 305 taken from the head and put back at the tail.
	 */
	@Test
	public void anEventTakenFromTheQueueStaysQueuedWhileQueueingIsOn() throws Exception {
		pastInitialQueueUp();
		ctx.getSharedPreferences("CONFIG_PREFS", 0).edit().putBoolean("eqe", true).commit();
		for (int type : new int[] {305, 206, 203}) tracker.logEvent(type, "video", "cfg", "net", ctx);
		ctx.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0).edit().putString("mdee", "[400]").commit();
		EventTracker.loadExcludedEvents(ctx);
		tracker.logEvent(400, "crash", "Main", "Error", ctx);
		waitUntil(() -> queued().equals(asList(206, 203, 305)));
	}

	/**
	 * Offline, 201 is queued; with eqe on, 202 is queued; 203, excluded through mdee, is sent at
	 * once. With eit a minute ahead, 204 is neither queued nor sent.
	 */
	@Test
	public void eventsAreQueuedOfflineOrWhileQueueingUnlessExcludedAndDroppedWhileInactive() throws Exception {
		pastInitialQueueUp();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tracker.logEvent(201, "video", "cfg", "net", ctx);
		shadowOf(cm).setActiveNetworkInfo(online);
		ctx.getSharedPreferences("CONFIG_PREFS", 0).edit().putBoolean("eqe", true).commit();
		tracker.logEvent(202, "video", "cfg", "net", ctx);
		assertEquals(asList(201, 202), queued());

		ctx.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0).edit().putString("mdee", "[203]").commit();
		EventTracker.loadExcludedEvents(ctx);
		tracker.logEvent(203, "video", "cfg", "net", ctx);
		assertEquals("203", nextForm().get("e"));

		ctx.getSharedPreferences("CONFIG_PREFS", 0).edit().putLong("eit", System.currentTimeMillis() + 60000).commit();
		tracker.logEvent(204, "video", "cfg", "net", ctx);
		assertEquals(asList(201, 202), queued());
		assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
	}

	/**
	 * Event 400 puts its tag, label and detail in extra as ec, em and es, each decryptable by
	 * AesCrypto; decrypting a non-cipher string gives null.
	 */
	@Test
	public void event400CarriesItsTagLabelAndDetailEncrypted() throws Exception {
		pastInitialQueueUp();
		tracker.logEvent(400, "crash", "Main", "NullPointerException", ctx);
		JSONObject extra = new JSONObject(nextForm().get("extra"));
		assertEquals("crash", AesCrypto.decrypt(extra.getString("ec")));
		assertEquals("Main", AesCrypto.decrypt(extra.getString("em")));
		assertEquals("NullPointerException", AesCrypto.decrypt(extra.getString("es")));
		assertNull(AesCrypto.decrypt("not a cipher"));
	}

	/**
	 * With logging on, bad JSON in GeoInfo logs one warning under TAG_GEO_PARSE; with it off, a
	 * second parse adds none, so the count stays 1.
	 */
	@Test
	public void loggingSettingTurnsTheSdkLogOnAndOff() {
		AdSettings.setLoggingEnabled(ctx, true);
		new GeoInfo(null, "not json");
		assertEquals(1, ShadowLog.getLogsForTag(Logger.TAG_GEO_PARSE).size());
		assertEquals(Log.WARN, ShadowLog.getLogsForTag(Logger.TAG_GEO_PARSE).get(0).type);
		AdSettings.setLoggingEnabled(ctx, false);
		new GeoInfo(null, "not json");
		assertEquals(1, ShadowLog.getLogsForTag(Logger.TAG_GEO_PARSE).size());
	}
}
