package cn.brivovia.game9.lib.datadroid.d;

/**
 * HTTP method of a connection.
 */
public enum d {
    GET, POST
}
