/*
 * Callback for a finished operation, giving an untyped result and an extra value.
 */
package cn.brivovia.game9.biz.account.common;

public abstract interface ResultListener {
  public abstract void onComplete(Object result, Object extra);
}
