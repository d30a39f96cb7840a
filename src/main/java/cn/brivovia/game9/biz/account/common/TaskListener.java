package cn.brivovia.game9.biz.account.common;

/**
 * Tasks in this package call onEnd, then onResult. onStart fires only when the network is
 * available.
 */
public abstract interface TaskListener {
  public abstract void onStart();
  
  public abstract void onResult(Object result, Object extra);
  
  public abstract void onEnd();
}
