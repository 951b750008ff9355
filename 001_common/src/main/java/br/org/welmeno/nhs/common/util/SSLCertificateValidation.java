/*
 * A lazily created singleton that captures HttpsURLConnection's JVM-wide default hostname verifier
 * and socket factory at construction. setEnabled swaps those defaults only when the state changes.
 * Enabling restores the captured pair. Disabling installs a TLS context built with
 * NullX509TrustManager, plus NullHostnameVerifier; in the shown code these delegate each check to
 * the platform's default X509 trust manager and to the captured verifier. The new defaults apply
 * to HttpsURLConnection instances created afterwards.
 */
package br.org.welmeno.nhs.common.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLCertificateValidation {
	private static SSLCertificateValidation instance;

	private final HostnameVerifier defaultHostnameVerifier;
	private final SSLSocketFactory defaultSSLSocketFactory;

	private boolean enabled = true;
	private Logger logger = LoggerFactory.getLogger(getClass());

	private SSLCertificateValidation() {
		this.defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		this.defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	public static SSLCertificateValidation getInstance() {
		if (instance == null) {
			instance = new SSLCertificateValidation();
		}
		return instance;
	}

	public void setEnabled(boolean status) {
		// The flag is updated before the defaults are built. If building fails, the error is only
		// logged, and the flag keeps the new value while the defaults stay as they were.
		if (this.enabled != status) {
			this.enabled = status;
			try {
				HostnameVerifier hostnameVerifier;
				SSLSocketFactory sslSocketFactory;
				if (this.enabled) {
					hostnameVerifier = this.defaultHostnameVerifier;
					sslSocketFactory = this.defaultSSLSocketFactory;
				} else {
					SSLContext sslc = SSLContext.getInstance("TLS");
					TrustManager[] trustManagers = new TrustManager[] { new NullX509TrustManager() };
					// No key managers and the default randomness are used, so only the trust side
					// is customized.
					sslc.init(null, trustManagers, null);

					hostnameVerifier = new NullHostnameVerifier();
					sslSocketFactory = sslc.getSocketFactory();
				}
				HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
				HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			} catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
				logger.error("Problem enabling/disabling SSL certificate validation.", e);
			}
		}
	}

	private class NullX509TrustManager implements X509TrustManager {
		private final X509TrustManager platformTrustManager;

		/**
		 * A factory initialised with a null KeyStore uses the platform's default trust store, and
		 * the first X509TrustManager it offers is kept. If none is found, NoSuchAlgorithmException
		 * is thrown, and setEnabled logs it.
		 */
		NullX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new NoSuchAlgorithmException("No X509TrustManager available");
			}
			this.platformTrustManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			this.platformTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			this.platformTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return this.platformTrustManager.getAcceptedIssuers();
		}
	}

	private class NullHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Uses the verifier captured at construction, not whatever default is installed at
			// call time.
			return SSLCertificateValidation.this.defaultHostnameVerifier.verify(hostname, session);
		}
	}
}
