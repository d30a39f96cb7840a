package cn.brivovia.game9.module.flex;

/**
 * FlexManager calls start once and calls refresh on demand.
 */
public interface FlexParamListener {

    /**
     * 启动，加载本地缓存的参数
     */
    void start();

    /**
     * 通知变化
     *
     * @param payload 变化的参数
     */
    void notifyChanged(String payload);

    /**
     * 请求参数更新
     */
    void refresh();
}
