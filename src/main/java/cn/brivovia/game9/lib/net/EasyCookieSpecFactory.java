/*
 * Supplies a new EasyCookieSpec on every call for the "easy" cookie policy that HttpClientFactory
 * registers, ignoring the params.
 */
package cn.brivovia.game9.lib.net;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class EasyCookieSpecFactory implements CookieSpecFactory
{
    public CookieSpec newInstance(HttpParams params)
    {
        return new EasyCookieSpec(this);
    }
}
