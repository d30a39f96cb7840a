/*
 * Validates server certificate chains by handing each one to a newly initialized platform default
 * trust manager, and keeps the socket factory passed in at construction.
 */
package cn.brivovia.game9.biz.account.net.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllTrustManager
        implements X509TrustManager
{
        final TrustAllSocketFactory factory;

        TrustAllTrustManager(TrustAllSocketFactory factory)
        {
                this.factory = factory;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        /** The server's chain is checked as the platform's default trust manager checks it. */
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
                try
                {
                        // A new factory is built on every call, so nothing is cached between
                        // handshakes.
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // A null key store makes the factory use the platform's default trusted
                        // certificates.
                        tmf.init((KeyStore) null);
                        ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
                }
                catch (NoSuchAlgorithmException | KeyStoreException e)
                {
                        // Lookup failures are wrapped so callers only ever see the
                        // CertificateException the interface declares.
                        throw new CertificateException(e);
                }
        }

        public X509Certificate[] getAcceptedIssuers()
        {
                return null;
        }
}
