/*
 * Narrows the browser-compatible cookie rules so one bad cookie no longer rejects a whole response
 * header. parse checks each cookie itself and keeps only the valid ones. validate only logs, so
 * any later validate call from the client accepts what parse already kept.
 */
package cn.brivovia.game9.lib.net;

import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class EasyCookieSpec extends BrowserCompatSpec
{
    final EasyCookieSpecFactory factory;

    EasyCookieSpec(EasyCookieSpecFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public List<Cookie> parse(Header header, CookieOrigin origin) throws MalformedCookieException
    {
        List<Cookie> parsed = super.parse(header, origin);
        List<Cookie> accepted = new ArrayList<Cookie>(parsed.size());
        for (Cookie cookie : parsed)
        {
            try
            {
                // Applies the inherited cookie checks one cookie at a time. A failing cookie is
                // logged and dropped, and the remaining cookies from the same header are still
                // kept.
                super.validate(cookie, origin);
                accepted.add(cookie);
            }
            catch (MalformedCookieException e)
            {
                Logger.log("DataDroid#BrowserCompatSpec reject cookie.getDomain: " + cookie.getDomain() +
                            " origin.getHost: " + origin.getHost());
            }
        }
        return accepted;
    }

    @Override
    public void validate(Cookie cookie, CookieOrigin origin) 
    {
        Logger.log("DataDroid#BrowserCompatSpec validate cookie.getDomain: " + cookie.getDomain() + 
                    " origin.getHost: " + origin.getHost());
    }
}
