/*
 * X509TrustManager that forwards each client and server certificate check to the platform's
 * default X509TrustManager, looked up through TrustManagerFactory. trustAllHosts installs two
 * process-wide HttpsURLConnection defaults. The hostname verifier delegates to the verifier
 * captured when the class loaded. The SSL socket factory comes from a TLS SSLContext initialised
 * with a single instance of this class.
 */
package cn.lannedor.flygift.emoji.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager
{
	private static TrustManager[] trustManagers;
	/**
	 * Returned by getAcceptedIssuers, so no issuers are ever advertised.
	 */
	private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};
	// 系统默认的主机名校验
	private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public void checkClientTrusted(
			X509Certificate[] chain, String authType) throws CertificateException
	{
		// The platform manager is looked up again on each check.
		systemTrustManager().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(
			X509Certificate[] chain, String authType) throws CertificateException
	{
		systemTrustManager().checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return acceptedIssuers;
	}

	/**
	 * 取系统默认的证书校验
	 */
	private static X509TrustManager systemTrustManager() throws CertificateException
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager) tm;
				}
			}
		} catch (NoSuchAlgorithmException e)
		{
			throw new CertificateException(e);
		} catch (KeyStoreException e)
		{
			throw new CertificateException(e);
		}
		// Reached when the factory offers no X509TrustManager.
		throw new CertificateException("no default X509TrustManager");
	}

	public static void trustAllHosts()
	{

		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
		{
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				// defaultHostnameVerifier was read when the class loaded, before this method
				// replaces the default, so this delegates to the platform verifier and not back to
				// itself.
				return defaultHostnameVerifier.verify(hostname, session);
			}
		});

		// Created once and reused on later calls, while a new SSLContext is built on every call.
		if (trustManagers == null)
		{
			trustManagers = new TrustManager[]{new TrustAllManager()};
		}

		SSLContext sc = null;
		try
		{
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (KeyManagementException e)
		{
			e.printStackTrace();
		}
		// Affects every HttpsURLConnection opened in the process after this call.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

}
