/*
 * Shows one of two managed dialogs picked by the "dialog_id" extra, using Activity's showDialog
 * mechanism. onCreateDialog(int) builds each dialog, and onPrepareDialog refreshes it before each
 * showing, reading the stored intent. Dialog 1 is a prompt wired to PromptCallback and
 * PromptDismissCallback; dialog 2 is a silent-install prompt whose listeners are attached when it
 * is prepared. A request reply of type 2301 carries a Game that is handed to an InstallTask on the
 * thread pool.
 */
package cn.brivovia.game9.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.MessageBoxDialog;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.net.operation.GameRequestKeys;

/**
 * 主要的消息弹出窗口
 * 
 */
public class MessageBoxActivity extends Activity implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
	/**
	 * Last received intent; onPrepareDialog reads the package label from it, so handleIntent
	 * stores it before calling showDialog.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * 解析弹出窗口的类型
	 * 
	 * @param intent Intent
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			this.intent = intent;
			// A missing extra defaults to -1, in which case no dialog is shown.
			int dialogId = intent.getIntExtra("dialog_id", -1);
			if (dialogId != -1) {
				showDialog(dialogId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The default Bundle overload delegates to onCreateDialog(int), where the dialogs are
		// built.
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 1: // 谷歌插件提示
			MessageBoxDialog lightboxDialog = (MessageBoxDialog) dialog;
			String pkgLabel = intent.getStringExtra("extra_pkg_label");
			// Example: label "Foo" is wrapped as "《Foo》" before the sentence; an empty label
			// leaves the sentence without a name.
			lightboxDialog.setMessageText(String.format("%s可能需要谷歌官方插件才能正常运行，建议立即下载安装。",
					(TextUtils.isEmpty(pkgLabel) ? "" : String.format("《%s》", pkgLabel))));

			break;
		case 2: // 静默安装信息提示
			// Sent on every preparation, so once per showing of dialog 2.
			StatHelper.sendJsonStat(null, "btn_silentinstalldialog", "scxz_jmaz",
					null, null);
			final MessageBox dialog2 = (MessageBox) dialog;
			final BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
			// Both listeners are set again on each showing, with this activity and the application
			// instance.
			dialog2.setOnDismissListener(new PromptDismissListener(this, app));
			dialog2.setListener(new InstallCallback(this, app));
			break;

		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 1: // 谷歌插件提示
			MessageBoxDialog d1 = new MessageBoxDialog(this);
			result = d1;
			d1.setTitleText(getString(R.string.ng_prompt));
			d1.setButton1Text(getString(R.string.open_detail));
			d1.setButton2Text(getString(R.string.download_now));
			d1.setCancelable(true);
			d1.setCheckBoxVisible(false);
			d1.setOnDismissListener(new PromptDismissCallback(this));
			d1.setListener(new PromptCallback(this));
			break;
		case 2: // 静默安装信息提示
			MessageBox ib = new MessageBox(this);
			result = ib;
			ib.setTitle(getString(R.string.slient_install_dialog_title));
			ib.setMessageWithColor(getString(R.string.slient_install_dialog_content), 20, R.color.light_black2);
			ib.setNegativeText(getString(R.string.slient_install_dialog_cancel));
			ib.setPositiveText(getString(R.string.slient_install_dialog_ok));
			ib.setCheckboxVisible(false);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * 打开MainActivity
	 */
	final void openMainActivity() {
		final Intent i = new Intent(this, MainActivity.class);
		// MainActivity is started with the "request" extra set to "request_gsf_detail".
		i.putExtra("request", "request_gsf_detail");
		startActivity(i);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		int requestType = request.getRequestType();
		switch (requestType) {
		case 2301:
			// The class loader is set so the Game Parcelable can be read; a null game shows a
			// failure toast, otherwise installation runs off the UI thread.
			resultData.setClassLoader(Game.class.getClassLoader());
			Game game = resultData.getParcelable(GameRequestKeys.KEY_GAME);

			if (game == null) {
				final BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
				application.showAnimationsToast("\"谷歌框架\"下载失败", null, 0, 0);
			} else {
				ThreadPools.runOnPool(new InstallTask(this, game));
			}
			break;
		}
	}

	/**
	 * Request errors are ignored, so a failed 2301 request shows no toast.
	 */
	@Override
	public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {}
}
