/*
 * Click listener that switches to the download_upgrade tab and then closes the dialog. Any
 * exception thrown by dismiss is logged instead of propagating to the click handler.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.log.Logger;

/**
 * 点击后切换到下载升级页面并关闭对话框
 */
class UpgradeDismissListener implements View.OnClickListener {

	final DownloadStartedDialog dialog;

	UpgradeDismissListener(DownloadStartedDialog pDlg) {
		dialog = pDlg;
	}

	public void onClick(View v) {
		// 切换到[下载升级]页面
		GameUtil.switchToTabPage("download_upgrade", 0, null, null);

		try {
			dialog.dismiss();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
