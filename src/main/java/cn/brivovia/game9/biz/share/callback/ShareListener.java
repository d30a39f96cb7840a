/*
 * Callback contract that reports a share's success with its result and info, or its cancellation,
 * completion or coded failure.
 */
package cn.brivovia.game9.biz.share.callback;

/**
 * 分享的回调接口
 */
public interface ShareListener {

    void onSuccess(String result, ShareInfo info);

    /**
     * 分享为取消
     */
    void onCancel();

    void onFinish();

    void onFailure(int errorCode, String msg);
}
