/*
 * Callback that a UcdnsRequestTask uses to report a lookup result or a failure.
 */
package cn.brivovia.game9.net.dns;

public interface UcdnsCallback {
    
    public void onError (UcdnsRequestTask origin);
    
    public void onSuccess (UcdnsRequestTask origin, String result);
}
