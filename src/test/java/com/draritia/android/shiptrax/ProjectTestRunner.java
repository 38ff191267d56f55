package com.draritia.android.shiptrax;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import trackerstub.TrackerServer;

/**
 * Runs every test of the app: Robolectric, with the httpclient jar's org.apache.http classes instead of
 * android-all's stale copy, and one tracking-server stand-in for the whole JVM that the app reaches as
 * its HTTP and HTTPS proxy, trusting its certificate.
 */
public class ProjectTestRunner extends RobolectricTestRunner {

	private static TrackerServer server;

	public ProjectTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	public static synchronized TrackerServer server() {
		if (server == null) {
			try {
				server = TrackerServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			for (String scheme : new String[] { "http", "https" }) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
			}
			System.setProperty("javax.net.ssl.trustStore", server.getTrustStore());
			System.setProperty("javax.net.ssl.trustStorePassword", TrackerServer.TRUST_STORE_PASSWORD);
		}
		return server;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("trackerstub.")
				.doNotAcquireClass(ProjectTestRunner.class.getName())
				.build();
	}
}
