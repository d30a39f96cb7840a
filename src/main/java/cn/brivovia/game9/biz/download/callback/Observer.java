/*
 * Marker interface with no methods, implemented here only by DefaultObserver.
 */
package cn.brivovia.game9.biz.download.callback;

public interface Observer {
}
