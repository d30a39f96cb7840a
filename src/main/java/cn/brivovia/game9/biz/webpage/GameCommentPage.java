/*
 * Shows a game's comments in an embedded web tab, above a text box and a submit button. A
 * WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT event supplies the game id and version as JSON. Submitting
 * checks the network, a length of 3 to 200 characters and a per-game 20-minute limit, then shows a
 * spinner. Results for request type 1801, success or error, go to handleCommentResult. On success
 * it fires a comment_added event into the page and records the posting time in a static map that
 * all instances share.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.CommentResultCodes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏评论Fragment
 */
public class GameCommentPage extends BrowserTabFragment implements
		TextWatcher, View.OnClickListener, cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

	/**
	 * 提交评论等待框
	 */
    private SpinningDialog loadingDialog;
	/**
	 * 评论输入框
	 */
	private EditText commentInput;
	/**
	 * 游戏编号
	 */
	private String gameId;
	/**
	 * 游戏版本号
	 */
	private String gameVer;
	/**
	 * 评论内容
	 */
	private String comment;
	/**
	 *评论 提交按钮
	 */
	private Button commit;
	/**
	 *  存储评论时间
	 */
	private static HashMap commentTimes = new HashMap();
	/**
	 *  评论时间
	 */
	private long commentTime;
	/**
	 *  存储的评论的游戏ID
	 */
	private String addGameId;

	/**
	 * The layout is inflated and wired only while rootView is null; later calls reuse it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.info("H5Page#GameCommentPage onCreateView");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_game_comment_page,
					container, false);
			initViews();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 初始化评论界面
	 */
	private void initViews() {

		commentInput = (EditText) findView(R.id.etComment);
		commentInput.addTextChangedListener(this);
		commit = (Button) findView(R.id.btnCommit);
		commit.setOnClickListener(this);

		browserTab = (BrowserTab) findView(R.id.webview);
		// The web tab comes from the layout here and is destroyed in onDestroyView.
		browserTab.setWebViewClient(new CommentWebViewClient(this));

	}

	@Override
	protected void registerEvents() {
		super.registerEvents();
		eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
	}

	@Override
	protected void unregisterEvents() {
		super.unregisterEvents();
		eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
	}

	@Override
	public void onMessage(Message2 event) {
		switch (event.type) {
		case WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT://设置下载项
			parseGameInfo(event);
			break;
		default:
			super.onMessage(event);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCommit:// 提交评论
			// Checks run in order: network, minimum length, maximum length, then the per-game time
			// limit. The first failure shows a toast and returns without submitting.
			if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
				app.showAnimationsToast("网络已断开,评论提交失败", null, 0, 0);
				return;
			}
			comment = commentInput.getText().toString();
			if (comment.length() < 3) {
				app.showAnimationsToast("字数不给力,多加几个吧", null, 0, 0);
				return;
			}
			if (comment.length() > 200) {
				app.showAnimationsToast("文字太多啦,精简一些吧", null, 0, 0);
				return;
			}
			// 1200000 ms is 20 minutes. A comment posted 19 minutes ago (1140000 ms) blocks a new
			// one, while one posted 21 minutes ago lets it through.
			if (commentTimes.containsKey(gameId)) {
				long gettime = (Long) commentTimes.get(gameId);
				if (System.currentTimeMillis() - gettime < 1200000) {
					app.showAnimationsToast("发表评论太频繁,不要太贪心哦", null, 0, 0);
					return;
				} else {
					showLoading("正在提交评论...");
					submitComment();
					return;
				}
			}
			showLoading("正在提交评论...");
			submitComment();
			break;
		}

	}

	/**
	 *  解析下载对象
	 * @param event
	 */
	private void parseGameInfo(Message2 event) {
		try {
			JSONObject taskInfo = new JSONObject((String) event.payload);
			// The id is stored as a string because the shared time map is keyed by this value.
			gameId = String.valueOf(Game.getGameId(taskInfo));
			gameVer = Game.getVersionName(taskInfo);
		} catch (JSONException e) {
			Logger.error(e);
		}
	}

	/**
	 * 显示评论等待框
	 * @param msg
	 */
    public void showLoading(String msg) {
        // The dialog is created once and reused, and handleCommentResult relies on it existing
        // when it dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new SpinningDialog(getActivity());
        }
        loadingDialog.setMessage(msg);
        loadingDialog.showIfHidden();
    }

    /**
     * 设置评论按钮是否可以按，根据输入字数
     */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button is enabled for any non-empty text; length limits are enforced only on click.
		comment = commentInput.getText().toString();
        if (comment != null && !"".equals(comment)) {
            commit.setEnabled(true);
        } else {
        	commit.setEnabled(false);
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void submitComment() {
	}

	
	/**
	 * 处理评论结果
	 * @param data
	 */
	private void handleCommentResult(Bundle data) {
		// The Bundle carries its own result code, so error callbacks can still report success or
		// failure through the same path.
		int resultCode = data.getInt(CommentResultCodes.KEY_CODE);
		try {
			if (CommentResultCodes.CODE_SUCCESS == resultCode) {
				// Builds the new comment as JSON and fires it into the page as comment_added, so
				// the list can show it without reloading.
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("comment", comment);
				jsonobject.put("modelType", Build.MODEL);
				jsonobject.put("gameId", gameId);
				jsonobject.put("nickName", "");
				Date date = new Date();
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				jsonobject.put("createTime", format.format(date).toString());
				JsBridgeDispatcher.fireEvent(browserTab,
						"comment_added", jsonobject.toString());
				if (commentTimes.containsKey(gameId)) {
					commentTimes.remove(gameId);
				}
				// Recording the time here starts the 20-minute window that onClick checks for this
				// game.
				addGameId = gameId;
				commentTime = System.currentTimeMillis();
				commentTimes.put(addGameId, commentTime);
				app.showAnimationsToast("发表成功", null, 0, 0);
						StatManager
								.getInstance()
								.addStat("btn_comment`xqy_pl`" + gameId + "`");
				// Clearing the input also disables the button through onTextChanged.
				commentInput.setText("");
			} else {
				app.showAnimationsToast("发表失败", null, 0, 0);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
        // Placed after the try block, so the spinner is dismissed whether the result was success,
        // failure or an exception.
        loadingDialog.dismissIfShowing();

	}

	@Override
	public void onRequestFinished(Request req, Bundle data) {
		switch (req.getRequestType()) {
		case 1801:
			handleCommentResult(data);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request req, Bundle data, int statusCode, int errorType) {
		switch (req.getRequestType()) {
		case 1801:
			handleCommentResult(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info("H5Page#GameCommentPage onDestroy");
		// A tab that is already destroyed is left alone; otherwise it is detached from its parent,
		// then destroyed.
		if (browserTab != null && !browserTab.isDestroyed()) {
			ViewGroup parent = (ViewGroup) browserTab.getParent();
			if (parent != null) {
				parent.removeView(browserTab);
			}
			browserTab.destroy();
		}
	}

}
