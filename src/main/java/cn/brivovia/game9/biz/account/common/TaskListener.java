/*
 * Generic listener the account tasks drive: onStart, onEnd, then onResult.
 */
package cn.brivovia.game9.biz.account.common;

public abstract interface TaskListener<R, E> {
  public abstract void onStart();
  
  public abstract void onResult(R result, E extra);
  
  public abstract void onEnd();
}
