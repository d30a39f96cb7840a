/*
 * Shows a game's comment list in a web view under a header with a tappable title and a back
 * button. onCreateView builds the view once, loads the "url" argument, and reads gameId and
 * gameVersion from that URL's query for later comment posts. Between onStart and onStop it listens
 * for web view title, share-info and favourite-info events, and acts only on those whose extra is
 * its own browserTab. Tapping the comment area sends game and stat info to the page through the JS
 * bridge, and onDestroy detaches and destroys the web view.
 */
package cn.brivovia.game9.biz.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

public class CommentFragment extends BrowserTabFragment implements View.OnClickListener, MessageListener {
	private TextView titleView;
	private ImageButton backButton;
	private RelativeLayout commentButtonLayout;
	private View moreButton;
	private ShareParameter shareInfo;

	private int commentGameId;

	private String commentGameVersion;

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are added here and removed in onStop, so web view events are handled only
		// while the fragment is started.
		this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isDestroyed check stops the web view from being destroyed a second time.
		if (this.browserTab != null && !this.browserTab.isDestroyed()) {
			ViewGroup viewGroup = (ViewGroup) this.browserTab.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(this.browserTab);
			}
			this.browserTab.destroy();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated without a parent, so the root's XML layout parameters are not resolved
			// against a container here.
			rootView = inflater.inflate(R.layout.comment_list_page, null);
			browserTab = (BrowserTab) findView(R.id.webview);
			// Links the tab back to this fragment.
			browserTab.setOwerFragment(this);
			titleView = (TextView) findView(R.id.tvHeaderBarTitle);

			titleView.setOnClickListener(this);
			commentButtonLayout = (RelativeLayout) findView(R.id.comment_list_btn_layout);
			commentButtonLayout.setOnClickListener(this);
			backButton = (ImageButton) findView(R.id.btnHeaderBarBack);
			backButton.setOnClickListener(this);
			String url = getArguments().getString("url");
			if (url != null) {
				browserTab.loadResolvedUrl(url);
				// 获取游戏id，version，传递给JS，点击发表评论发表评论时传递给服务器
				JSONObject query = GameUtil.parseQueryParams(url, false);
				commentGameId = query.optInt("gameId", -1);
				commentGameVersion = query.optString("gameVersion", "-1");
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnMore:
			PopupManager.getInstance().showMenuDefault(this.getActivity(), moreButton);
			break;

		case R.id.btnHeaderBarBack:
			goBack();
			break;
		case R.id.tvHeaderBarTitle:
			// Tapping the title scrolls the page back to the top when it can scroll.
			if (canScrollToTop()) {
				scrollToTop();
			}
			break;

		case R.id.btnShare:
			if (shareInfo != null) {
				StatHelper.sendStatFromTask(shareInfo);
				ShareUtils.shareByPlatform(getActivity(), shareInfo);
			}
			break;

		case R.id.comment_list_btn_layout:
			// 点击的时候传递数据到前端
			// {gameId:xx , gameVersion:xx}
			JSONObject gameInfo = new JSONObject();
			try {
				gameInfo.put("gameId", commentGameId);
				gameInfo.put("gameVersion", commentGameVersion);
				JSONObject extra = new JSONObject();
				extra.put("action","btn_scorecomment");
				extra.put("a1", "zq_xq-yxpl");
				extra.put("a2", commentGameId);
				JSONObject parameter = new JSONObject();
				parameter.put("gameInfo", gameInfo);
				parameter.put("statInfo", extra);
				BrivoViaClientJSBridge.popCommentDialog(browserTab, parameter);
			} catch (Exception e) {
				Logger.logException(e);
			}
			break;
		}
	}

	@Override
	public void onMessage(Message2 message) {
		switch (message.type) {
		case WEBVIEW_EVENT_SET_TITLE:
			// Events are matched by identity with this fragment's own tab, so titles from other
			// web views are ignored.
			if (message.extra == this.browserTab) {
				titleView.setText((String) message.payload);
			}
			break;

		case WEBVIEW_EVENT_SET_SHARE_INFO:
			if (message.extra == this.browserTab) {
				// The cast sits inside the try, so a payload of the wrong type is logged instead
				// of crashing.
				try {
					shareInfo = (ShareParameter) message.payload;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			break;

		// WEBVIEW_EVENT_SET_FAVORITE_INFO and any other type go to the base class.
		default:
			super.onMessage(message);
			break;

		}
	}
}
