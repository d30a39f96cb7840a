/*
 * Caps connections at 6 for every route, the same as the pool's total of 6.
 */
package cn.brivovia.game9.lib.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class PerRouteLimit implements ConnPerRoute
{
    public int getMaxForRoute(HttpRoute route)
    {
        return 6;
    }
}
