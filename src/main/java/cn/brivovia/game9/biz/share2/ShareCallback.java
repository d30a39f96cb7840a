/*
 * Two-way result callback a share uses to report accept or reject.
 */
package cn.brivovia.game9.biz.share2;

/***
 * 分享操作的回调接口.
 *
 */
public interface ShareCallback {

    /***
     * 确定回调.
     * 
     * @param data
     */
    void onAccept(Object data);

    void onReject(Object newParams);
}
