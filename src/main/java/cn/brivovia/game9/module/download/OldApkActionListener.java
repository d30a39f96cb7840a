/*
 * Callbacks that receive the game entry when an old-apk prompt is confirmed or cancelled.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.biz.download.item.GameEntry;

/**
 * 下载/升级旧版本apk
 * <br/>
 */
public interface OldApkActionListener {
    void onConfirm(GameEntry source);

    void onCancel(GameEntry source);
}
