/*
 * Opens a comment web dialog from a browser tab and converts a JSON object into the
 * CommentParameter that dialog receives under the key parameter.
 */
package cn.brivovia.game9.biz.util;

import android.os.Bundle;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.comment.CommentParameter;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.stat.StatInfo;

import org.json.JSONObject;

public class CommentUtil {

	/**
	 * 打开评论界面
	 * @param tab 浏览器tab
	 * @param parameter 评论的参数
	 */
	public static void openCommentPage(WebView tab, CommentParameter parameter) {
		Bundle data = new Bundle();
		data.putParcelable("parameter", parameter);
		// The WebView must really be a BrowserTab or the cast throws ClassCastException; 1057 and
		// 101 go to ActivityLauncher as given.
		ActivityLauncher
				.launchWebDialog(
						(BrowserTab) tab,
						1057,
						data, 101);
	}

	/**
	 * Returns null when the object or its gameInfo entry is missing; gameId defaults to "-1" and
	 * gameVersion to "", e.g. {"gameInfo":{"gameId":"12"}} gives gameId "12", gameVersion "".
	 */
	public static CommentParameter parseCommentParameter(JSONObject parameterObj) {
		if (parameterObj == null) {
			return null;
		}
		CommentParameter parameter = new CommentParameter();
		JSONObject gameInfo = parameterObj.optJSONObject("gameInfo");
		if (gameInfo == null) {
			return null;
		}
		parameter.gameId = gameInfo.optString("gameId", "-1");
		parameter.gameVersion = gameInfo.optString("gameVersion", "");
		// statInfo is optional: without it parameter.statInfo stays null, with it each of action,
		// a1, a2, a3 defaults to "".
		JSONObject statInfoObj = parameterObj.optJSONObject("statInfo");
		if (statInfoObj != null) {
			parameter.statInfo = new StatInfo();
			parameter.statInfo.action = statInfoObj.optString("action", "");
			parameter.statInfo.a1 = statInfoObj.optString("a1", "");
			parameter.statInfo.a2 = statInfoObj.optString("a2", "");
			parameter.statInfo.a3 = statInfoObj.optString("a3", "");
		}
		return parameter;
	}
}
