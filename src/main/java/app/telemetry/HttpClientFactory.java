/*
 * Supplies OkHttp clients in two ways. getClient lazily builds one shared client with a 15-second
 * read timeout, no retry on connection failure and HttpFallbackInterceptor installed. createClient
 * builds a fresh client around a given cookie jar on each call.
 */
package app.telemetry;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public final class HttpClientFactory {
	private static OkHttpClient sharedClient;

	public static OkHttpClient getClient() {
		if (sharedClient == null) {
			sharedClient = new OkHttpClient.Builder()
					.readTimeout(15L, TimeUnit.SECONDS)
					.retryOnConnectionFailure(false)
					.addInterceptor(new HttpFallbackInterceptor())
					.build();
		}
		return sharedClient;
	}

	/**
	 * Creates an HTTP client that uses the given cookie jar.
	 */
	public static OkHttpClient createClient(CookieJar cookieJar) {
		try {
			// Unlike the shared client, these clients use OkHttp's default timeouts and have no
			// fallback interceptor.
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.cookieJar(cookieJar);

			return builder.build();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
