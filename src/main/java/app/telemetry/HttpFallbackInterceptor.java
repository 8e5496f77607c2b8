/*
 * While the static useHttp switch is set, rewrites every outgoing request to the plain http
 * scheme, keeping host, path and query. Otherwise requests pass through unchanged.
 */
package app.telemetry;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpFallbackInterceptor implements Interceptor {
	static boolean useHttp = false;

	private static Request toHttp(Request request) {
		HttpUrl url = request.url().newBuilder().scheme("http").build();
		return request.newBuilder().url(url).build();
	}

	public final Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (useHttp) {
			request = toHttp(request);
		}
		return chain.proceed(request);
	}
}
