/*
 * Hostname verifier that accepts every host: the session form always returns true, and the other
 * forms return without throwing, which is how they signal a match.
 */
package cn.brivovia.game9.biz.account.net.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

final class TrustAllHostnameVerifier
         implements X509HostnameVerifier
{
         public boolean verify(String host, SSLSession session)
         {
                 return true;
         }

         public void verify(String host, SSLSocket ssl)
         {
         }

         public void verify(String host, X509Certificate cert)
         {
         }

         public void verify(String host, String[] cns, String[] subjectAlts)
         {
         }
}
