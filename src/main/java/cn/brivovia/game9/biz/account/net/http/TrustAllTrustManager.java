/*
 * Trust manager that accepts every client and server certificate chain, since both checks return
 * without throwing.
 */
package cn.brivovia.game9.biz.account.net.http;

import java.security.cert.X509Certificate;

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

        public void checkServerTrusted(X509Certificate[] chain, String authType)
        {
        }

        public X509Certificate[] getAcceptedIssuers()
        {
                // Returns null rather than an empty array of accepted issuers.
                return null;
        }
}
