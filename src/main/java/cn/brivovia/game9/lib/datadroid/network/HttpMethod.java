/*
 * connect passes name() as the request method, so each constant must be spelled as its HTTP verb.
 */
package cn.brivovia.game9.lib.datadroid.network;

/**
 * HTTP method of a connection.
 */
public enum HttpMethod {
    GET, POST
}
