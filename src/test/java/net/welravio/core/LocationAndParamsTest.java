/*
 * Tests the location provider's two sources: an IP lookup answered by the mock server, and a last
 * known GPS fix that is reverse-geocoded through GivenGeocoder. It also covers the saved location,
 * the request parameter builder and the playback config singleton. Before each test, setUp points
 * the JVM proxy at a fresh server, clears pooled connections and the provider singleton, and
 * grants fine location. Callbacks reach the test only while the main looper is idled, either by
 * request, by waitUntil or by idleFor.
 */
package net.welravio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import app.telemetry.GeoInfo;
import app.telemetry.HttpClientFactory;
import app.telemetry.ParamBuilder;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.welravio.ads.PlaybackConfig;
import net.welravio.ads.PlaybackOrientation;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The IP lookup server is okhttp's MockWebServer, reached through the JVM's proxy settings; the
 * reverse lookup is the host's Geocoder, answering with the address the test gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAndParamsTest.GivenGeocoder.class)
public class LocationAndParamsTest {
	/**
	 * Replaces Geocoder's reverse lookup: whatever coordinates or maxResults are given, it returns
	 * the list that giveFix last put in answer, which is empty until then.
	 */
	@Implements(Geocoder.class)
	public static class GivenGeocoder {
		static List<Address> answer = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	/**
	 * Reply body of the IP lookup; the first test expects its country and region back lowercased,
	 * as "us" and "ca", with precision 1.
	 */
	private static final String IP_ANSWER = "{\"lat\":37.77,\"lon\":-122.42,\"countryCode\":\"US\",\"region\":\"CA\","
			+ "\"city\":\"San Francisco\",\"zip\":\"94103\",\"isp\":\"Example ISP\",\"query\":\"203.0.113.7\"}";

	private final MockWebServer server = new MockWebServer();
	private final Application ctx = RuntimeEnvironment.getApplication();
	private LocationRequestResult result;
	private int precision;

	@Before
	public void setUp() throws Exception {
		// The proxy properties send every plain HTTP request to this server whatever host it
		// names, which is why the Host header still shows the lookup host.
		server.start();
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		// Drops idle connections pooled by the shared client, so none opened against an earlier
		// test's server is reused.
		HttpClientFactory.getClient().connectionPool().evictAll();
		// Clearing the singleton field makes the next getInstance build a new provider.
		ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
		shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Polls up to 100 times at 50 ms (about 5 s), idling the main looper each pass so results
	 * posted there from network threads are delivered, and then fails if the condition still does
	 * not hold.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * result is cleared first, so a later wait on result != null sees only this request's answer;
	 * the idle runs what the request posts at once, while a network answer comes later.
	 */
	private void request(LocationProvider provider) throws InterruptedException {
		result = null;
		provider.requestLocation((status, locPrecision) -> {
			result = status;
			precision = locPrecision;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Enables GPS with this fix as its last known location, stamped now so the fused lookup picks
	 * it as newest, and sets the address the geocoder will return.
	 */
	private void giveFix(double lat, double lon, float accuracy, String country, String state) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.US);
		address.setCountryCode(country);
		address.setAdminArea(state);
		GivenGeocoder.answer = Collections.singletonList(address);
	}

	/**
	 * With only the IP answer, precision is 1; after a 10 m GPS fix, precision is 3. The same
	 * GeoInfo from getCachedLocation is read after each step, so the provider updates that object
	 * in place.
	 */
	@Test
	public void aMorePreciseFusedFixReplacesTheIpLocation() throws Exception {
		LocationProvider provider = LocationProvider.getInstance(ctx);
		server.enqueue(new MockResponse().setBody(IP_ANSWER));
		request(provider);
		waitUntil(() -> result != null);
		assertEquals(LocationRequestResult.LOCATION_SUCCESS, result);
		assertEquals(1, precision);
		GeoInfo cached = LocationProvider.getCachedLocation(provider);
		assertEquals("us", cached.country);
		assertEquals("ca", cached.region);
		assertEquals("ip-api.com", server.takeRequest().getHeader("Host"));

		giveFix(40.71, -74.0, 10f, "US", "New York");
		// The IP answer comes after the fix and is less precise: it keeps only its ISP and address.
		server.enqueue(new MockResponse().setBody(IP_ANSWER.replace("Example ISP", "Other ISP")).setBodyDelay(300, TimeUnit.MILLISECONDS));
		request(provider);
		waitUntil(() -> result != null);
		assertEquals(3, precision);
		// The ISP changes only once the delayed body lands, about 300 ms on, so this wait shows
		// the IP answer was applied after the fix without moving lat or region.
		waitUntil(() -> "Other ISP".equals(cached.isp));
		assertEquals(40.71, cached.lat, 0.001);
		assertEquals("ny", cached.region);
		assertEquals(3, cached.precision);

		Location[] seen = new Location[1];
		provider.startLocationRequest(location -> seen[0] = location);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40.71, seen[0].getLatitude(), 0.001);
	}

	/**
	 * With a 500 from the IP server and no fix, nothing is posted within 2.4 s of main-looper
	 * time, and LOCATION_FAILED is posted by 2.6 s; takeRequest first waits for the lookup to
	 * reach the server.
	 */
	@Test
	public void withNeitherSourceTheListenerHearsOfFailureAfterItsCheck() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500));
		request(LocationProvider.getInstance(ctx));
		server.takeRequest(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals(null, result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LocationRequestResult.LOCATION_FAILED, result);
	}

	/**
	 * A 100 m fix gives precision 2, against 3 for 10 m; after the singleton is cleared,
	 * loadCachedLocation on a new provider returns the saved lat, lowercased country and region,
	 * and precision.
	 */
	@Test
	public void theSavedLocationIsLoadedByANewProvider() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500));
		giveFix(51.5, -0.12, 100f, "GB", "England");
		request(LocationProvider.getInstance(ctx));
		waitUntil(() -> result != null);
		assertEquals(2, precision);

		ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
		GeoInfo loaded = LocationProvider.getInstance(ctx).loadCachedLocation(ctx);
		assertEquals(51.5, loaded.lat, 0.001);
		assertEquals("gb", loaded.country);
		assertEquals("england", loaded.region);
		assertEquals(2, loaded.precision);
	}

	/**
	 * The first ParamBuilder stores adId in DEVICE_PREFS in the background, so the second, built
	 * after the wait, finds it for "aid"; lat and country come from the JSON seeded under "ldt".
	 */
	@Test
	public void paramsHoldDeviceIdsLocationAndVersionsWithoutNulls() throws Exception {
		ctx.getSharedPreferences("LOC_PREFS", 0).edit()
				.putString("ldt", "{\"lat\":35.68,\"lon\":139.69,\"country\":\"jp\",\"precision\":1}").commit();
		new ParamBuilder(ctx);
		waitUntil(() -> ctx.getSharedPreferences("DEVICE_PREFS", 0).contains("adId"));

		Map<String, String> params = new ParamBuilder(ctx).params;
		assertEquals(Build.MODEL, params.get("device"));
		assertNotNull(params.get("u"));
		assertEquals(ctx.getSharedPreferences("DEVICE_PREFS", 0).getString("adId", null), params.get("aid"));
		assertEquals("false", params.get("doNotTrack"));
		assertEquals("35.68", params.get("lat"));
		assertEquals("jp", params.get("country"));
		assertEquals(Locale.getDefault().toString(), params.get("language"));
		assertEquals("1.0", params.get("clientVersionName"));
		assertEquals("896", params.get("versionCode"));
		assertTrue(params.get("localTime").matches("\\d{4}"));
		assertFalse(params.containsKey("installReferrer"));
		assertFalse(params.containsValue(null));
	}

	/**
	 * Each getInstance call returns the same object, which starts with AUTO orientation and no
	 * observers.
	 */
	@Test
	public void thereIsOnePlaybackConfig() {
		PlaybackConfig config = PlaybackConfig.getInstance();
		assertSame(config, PlaybackConfig.getInstance());
		assertEquals(PlaybackOrientation.AUTO, config.getOrientation());
		assertTrue(config.playObservers.isEmpty() && config.stopObservers.isEmpty());
	}
}
