/*
 * Interface with a single no-argument boolean query, canUpgrade.
 */
package cn.brivovia.game9.biz.popupmenu;

public interface UpgradeChecker {

	/**
	 * 判断是否可以更新
	 */
	public boolean canUpgrade();
}
