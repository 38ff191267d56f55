package com.draritia.android.shiptrax.utils;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Holds the one HTTP client of the app. It honours the JVM proxy properties (http.proxyHost,
 * http.proxyPort); the request tasks use it from worker threads.
 */
public class HttpManager {
	private static CloseableHttpClient client = null;

	public static synchronized void initialize() {
		if (client == null) {
			client = HttpClientBuilder.create().useSystemProperties().build();
			Logger.debug("HTTP", "Http client created");
		}
	}

	public static synchronized HttpClient getClient() {
		return client;
	}

	public static synchronized void shutdown() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				Logger.debug("HTTP", "Http client close error " + e.getMessage());
			}
			client = null;
		}
	}

	public static synchronized boolean isShut() {
		return client == null;
	}
}
