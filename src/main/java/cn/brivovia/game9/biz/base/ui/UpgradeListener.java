package cn.brivovia.game9.biz.base.ui;

/**
 * The buttons of the client upgrade dialog: first = close, second = upgrade now.
 */
public interface UpgradeListener extends MessageBoxListener {
}
