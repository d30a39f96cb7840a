/*
 * Shows a follow-success message box with title, message, sub message and one positive button, all
 * texts from string resources.
 */
package cn.brivovia.game9.biz.util;

import android.content.Context;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.FollowSuccessMessageBox;

public class FollowSuccessDialog {

	public static void show(Context ctx) {

		// Texts are read from the application context, while the box itself is built on ctx.
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();

		FollowSuccessMessageBox msgBox = new FollowSuccessMessageBox(ctx);
		msgBox.setTitle(mApp.getString(R.string.follow_success));
		msgBox.setMessage(mApp.getString(R.string.follow_notice));
		msgBox.setSubMessage(mApp.getString(R.string.follow_notice_desc));
		msgBox.setPositiveText(mApp.getString(R.string.know));
		msgBox.showDialog(false, false);
	}
}
