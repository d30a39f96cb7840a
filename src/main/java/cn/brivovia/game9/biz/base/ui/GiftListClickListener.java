/*
 * Handles a click on the gift popup: it records a statistic for the game, opens the game's gift
 * list page in a sub-activity and dismisses the popup. The game id and name are read from the host
 * reached through the task's outer holder.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.NavigationUtil;

class GiftListClickListener implements View.OnClickListener {

	final GiftToastTask task;
	final PopupToast toast;

	GiftListClickListener(GiftToastTask pTask, PopupToast pToast) {
		task = pTask;
		toast = pToast;
	}

	public void onClick(View v) {

		String urlRel = "/gift/list.html?gameId=" + task.outer.host.gameInfo.gameId + "&gameName=" + task.outer.host.gameInfo.appName
				+ "&pagetype=game_article";
		final String url;
		if (urlRel.startsWith("/")) {
			url = urlRel;
		} else {
			url = "/" + urlRel;
		}
		// 统计
		StringBuilder builder = new StringBuilder();
		// The stat record is a string of fields, each followed by a backtick; for game id 42 it
		// reads btn_gamegiftlist`xzlbts`42`.
		builder.append("btn_gamegiftlist").append("`");
		builder.append("xzlbts").append("`");
		builder.append(task.outer.host.gameInfo.gameId).append("`");

		StatManager.getInstance().addStat(builder.toString());

		// The html root URL is prefixed to the relative path, and the result is passed through the
		// application's URL mapping before it is launched under the extra key "url".
		String realUrl = BrivoViaClientApplication.getInstance().getUrlMapping().resolve(NavigationUtil.getHtmlRootUrl(BrivoViaClientApplication.getInstance()) + url);
		ActivityLauncher.launchSubActivityWithExtra(BrivoViaClientApplication.getInstance(), 1024, "url", realUrl);

		toast.dismissPopup();
	}

}
