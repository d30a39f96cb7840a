/*
 * Hosts report and delete-download-record popups on top of the fragment container activity, using
 * the startup controller. reportGame opens the report popup with a ReportTask, the popup's two
 * buttons come back through onClick, and a 2001 reply, whether success or error, goes to
 * handleReportResult, which shows a toast and dismisses the popup. A static instance is set in
 * onCreate and cleared in onDestroy. Listeners for EXIT and delete-record prompts are registered
 * in onCreate and removed in onDestroy, so this activity answers those app-wide events only while
 * it exists.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.DialogActionListener;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.SubmitReportOperation;

import org.json.JSONObject;

/**
 * 举报、删除下载记录提示等子窗口Activity
 * 
 */
public class SubActivity extends FragmentContainerActivity implements View.OnClickListener,
		cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener, MessageListener {

	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns null once it has been cleared.
	 */
	private static SubActivity instance;

	private BrivoViaClientApplication app;

	public static SubActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = BrivoViaClientApplication.getInstance();

		// registerEvents uses app, so app must be assigned first.
		registerEvents();
	}

	/**
	 * 手机用户举报反馈
	 */
	public void reportGame(JSONObject params) {
		try {
			// Expects params.jsonObj with string fields gameid, gamename and gameversion; a
			// missing field throws, the exception is logged, and no popup appears.
			JSONObject jsonObj = params.getJSONObject("jsonObj");
			// 用户举报
			String gameId = jsonObj.getString("gameid");
			String gameName = jsonObj.getString("gamename");
			String gameVersion = jsonObj.getString("gameversion");

			getStartupController().showPopupDialog(this, this,
					new ReportTask(this, gameId, gameName, gameVersion));
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		case 2001:
			handleReportResult(resultData);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
			int errorCode, int megCode) {
		switch (request.getRequestType()) {
		case 2001:
			// Errors go through the same handler; a null bundle or a missing key reads as false
			// and shows the failure toast.
			handleReportResult(resultData);
			break;

		default:
			break;
		}
	}

	private void handleReportResult(Bundle resultData) {
		try {
			boolean ret = false;
			if (resultData != null) {
				ret = resultData.getBoolean(
						SubmitReportOperation.SUBMIT_REPORT_KEY, false);
			}

			if (ret) {
				app.showAnimationsToast("感谢你的参与!", null, 0, 0);
				// The popup closes only on success, while the tip is dismissed in every case,
				// including after an exception.
				getStartupController().dismissPopupDialog();
			} else {
				app.showAnimationsToast("举报失败", null, 0, 0);
			}
		} catch (Exception e) {
			Logger.error(e);
			app.showAnimationsToast("举报失败", null, 0, 0);
		}

		getStartupController().dismissTip();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reportButton01:
			getStartupController().dismissPopupDialog();

			// The popup's report tag holds the DialogActionListener; cancel dismisses the popup
			// first, then calls onNegative.
			DialogActionListener listener = (DialogActionListener) getStartupController()
					.getPopupDialog().getReportTag();
			listener.onNegative();
			break;
		case R.id.reportButton02:
			// Submitting needs a network connection and non-empty report text; otherwise a toast
			// appears and the popup stays open.
			boolean isConn = NetworkMonitor.getNetworkType() != NetworkState.UNAVAILABLE;

			if (!isConn) {
				app.showAnimationsToast("网络已断开,反馈提交失败", null, 0, 0);
				return;
			}

			if ("".equals(getStartupController().getPopupDialog().getReportText())) {
				app.showAnimationsToast("请选择举报内容!", null, 0, 0);
				return;
			}

			listener = (DialogActionListener) getStartupController()
					.getPopupDialog().getReportTag();
			listener.onPositive();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Logs each result's request code at error level; nothing else is done with it.
		Logger.error("SubActivity# onActivityResult requestCode " + requestCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void registerEvents() {
		// Both registrations are undone in unregisterEvents, which onDestroy calls.
		app.getEventCenter().addListener(EventType.EXIT, this);
		app.getEventCenter().addListener(
				EventType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD, this);
	}

	protected void unregisterEvents() {
		app.getEventCenter().removeListener(EventType.EXIT, this);
		app.getEventCenter().removeListener(
				EventType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD, this);
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed and the static instance cleared before super.onDestroy.
		unregisterEvents();
		instance = null;

		super.onDestroy();
	}

	@Override
	public void onMessage(Message2 msg) {
		switch (msg.type) {
		case EXIT: // 退出应用
			finish();
			break;
		case PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD: // 提示用户是否删除下载列表的游戏
			// The payload is cast to DownloadRecord and passed to the controller's delete prompt
			// along with this activity.
			DownloadRecord record = (DownloadRecord) msg.payload;
			getStartupController().showDeleteRecordDialog(record, this);
			break;
		default:
			break;
		}
	}
}
