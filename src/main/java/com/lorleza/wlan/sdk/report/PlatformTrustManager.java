/*
 * Delegates every trust check to the platform's own X509 trust manager, which is found once per
 * instance as the field is set. The default trust manager factory, loaded with the system
 * certificates, supplies that manager, so constructing this class throws IllegalStateException
 * when it cannot be obtained.
 */
package com.lorleza.wlan.sdk.report;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks client and server chains against the platform's trusted certificates.
 */
final class PlatformTrustManager implements X509TrustManager {
	private final X509TrustManager platform = platformManager();

	/**
	 * Passing a null KeyStore makes the factory use the platform's system certificates, and the
	 * first X509TrustManager in its list is taken. Any exception while looking falls through to
	 * the same IllegalStateException as finding none.
	 */
	private static X509TrustManager platformManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (Exception e) {
		}
		throw new IllegalStateException("no platform trust manager");
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platform.checkClientTrusted(cert, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platform.checkServerTrusted(cert, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
