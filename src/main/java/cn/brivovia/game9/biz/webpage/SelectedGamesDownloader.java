/*
 * Runs on a pool thread to turn the games ticked in RecommendPage's grid into download entries.
 * Checked states and items are read from the adapter at the same position. Each entry carries a
 * download stat and, when the ad info has an admId, an ad stat. Downloads start only if at least
 * one entry was built, with a callback tied to this task; any exception is logged as a warning.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class SelectedGamesDownloader implements Runnable {
	final RecommendPage recommendPage;

	SelectedGamesDownloader(RecommendPage recommendPage) {
		this.recommendPage = recommendPage;
	}

	public void run() {
		try {
			List<GameEntry> entries = new ArrayList<GameEntry>();
			List<Boolean> checks = this.recommendPage.adapter
					.getCheckedStates();
			// Position i in checks matches adapter item i; unchecked positions are skipped.
			int bount = checks.size();
			for (int i = 0; i < bount; i++) {
				if (!((Boolean) checks.get(i)).booleanValue())
					continue;
				Game game = (Game) this.recommendPage.adapter.getItem(i);
				JSONObject jsonDownStat = StatHelper.buildStatObject(
						"btn_down", "yjanck", String.valueOf(game
								.getGameId()), "");
				AdStatInfo adStatInfo = AdStatInfo.createFromGame(game,
						"ad_down", "yjaz");
				// Stays null without ad info or admId; the null is still placed second in the stat
				// array.
				JSONObject jsonAdStat = null;
				if ((adStatInfo != null)
						&& (!(StringUtils.isEmpty(adStatInfo.admId)))) {
					jsonAdStat = StatHelper.buildStatJson("ad_down",
							"yjaz", String.valueOf(game.getGameId()),
							null, adStatInfo.adpId,
							adStatInfo.admId);
				}

				GameEntry entry = GameEntry.fromGame(game);
				entry.setStatInfo(StatHelper.toJsonArray(new Object[]{
						jsonDownStat, jsonAdStat }));
				entries.add(entry);
			}

			// An empty selection starts nothing.
			if (entries.size() > 0)
				DownloadManager2.startDownloads(entries, new ClosePageDownloadCallback(this));
		} catch (Exception e) {
			Logger
					.warn("IndexPage#cannot start download apps in recommend page# exception:"
							+ e);
		}
	}
}
