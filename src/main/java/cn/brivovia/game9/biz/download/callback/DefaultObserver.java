/*
 * Empty implementation of Observer; it adds no state or behavior.
 */
package cn.brivovia.game9.biz.download.callback;

public class DefaultObserver implements Observer {
    public DefaultObserver() {
    }
}
