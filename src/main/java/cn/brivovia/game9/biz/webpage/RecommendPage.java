/*
 * Shows a grid of recommended games that the user can tick and download together, or skip. The
 * data comes from the application singleton when the page is constructed. setupGrid pads the grid,
 * sends one display stat per game and shows the checked count and size. The download button hands
 * the work to SelectedGamesDownloader on a thread pool, and closePage clears the shared data,
 * announces the close and leaves.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.BaseHomeFragment;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.recommend.RecommendData;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;

public class RecommendPage extends BaseHomeFragment
		implements
			android.view.View.OnClickListener {

	/**
	 * Package-visible so SelectedGamesDownloader can read the checked states and items.
	 */
	RecommendGamesAdapter adapter;
	Button downloadButton;
	int lineMargin;
	/**
	 * Number of filler items added to round the grid up to full rows of three: 0, 1 or 2.
	 */
	int paddingCount = 0;
	long totalSize;
	RecommendData recommendData;
	private TextView markView;

	public RecommendPage() {
		this.recommendData = BrivoViaClientApplication.getInstance()
				.getRecommendData();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views and the grid are set up only on the first call.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(cn.brivovia.game9.R.layout.recommend,
					container, false);
			this.lineMargin = this.app.getResources()
					.getDimensionPixelOffset(
							cn.brivovia.game9.R.dimen.recommend_line_margin);
			setupGrid();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void setupGrid() {
		findView(cn.brivovia.game9.R.id.btn_skip).setOnClickListener(this);
		downloadButton = ((Button) findView(cn.brivovia.game9.R.id.btn_download));
		downloadButton.setOnClickListener(this);
		this.adapter = new RecommendGamesAdapter(this);
		GridView gridView = (GridView) findView(cn.brivovia.game9.R.id.gvMyGames);
		gridView.setOnItemClickListener(this.adapter);
		gridView.setAdapter(this.adapter);
		// Pad the grid so that its item count is a multiple of 3
		if (this.adapter.getCount() % 3 == 1) {
			this.adapter.addGame();
			this.adapter.addGame();
			this.paddingCount = 2;
		} else if (this.adapter.getCount() % 3 == 2) {
			this.adapter.addGame();
			this.paddingCount = 1;
		}

		// Missing data closes the page at once; padding has already been added, but no stats are
		// sent.
		if ((this.recommendData == null) || (this.recommendData.games == null)) {
			closePage();
			return;
		}
		int gameCount = this.recommendData.games.size();
		// One show stat per recommended game, counting only the data list, not the padding.
		for (int i = 0; i < gameCount; i++) {
			StatHelper.sendStatFromGame(AdStatInfo
					.createFromGame(
							(Game) this.recommendData.games.get(i),
							"ad_show", "yjaz"));
		}
		this.adapter.notifyDataSetChanged();
		showMarkText(this.adapter.countChecked(),
				this.adapter.computeCheckedFileSize());
	}

	void showMarkText(int count, long length) {
		if (this.markView == null) {
			this.markView = ((TextView) findView(cn.brivovia.game9.R.id.mark));
		}
		String markStr = String.format(this.app.getString(cn.brivovia.game9.R.string.welcome_to_brivovia_mark),
						new Object[]{Integer.valueOf(count)});

		// Length of the formatted prefix, where the coloured size text starts.
		int len = markStr.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(markStr
				+ FileUtils.formatSize(length));
		// Colours only the appended size; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
		// either edge would not take the colour.
		builder.setSpan(
				new ForegroundColorSpan(this.app.getResources()
						.getColor(cn.brivovia.game9.R.color.recommend_file_length)), len, builder
						.length(), 33);
		this.markView.setText(builder);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case cn.brivovia.game9.R.id.btn_skip :
				closePage();
				break;
			case cn.brivovia.game9.R.id.btn_download :
				// The download runs off the main thread only when something is ticked; otherwise a
				// toast is shown. The stat below is recorded in both cases, with the count,
				// formatted totalSize and network type.
				if (this.adapter.countChecked() > 0) {
					ThreadPools.runOnPool(new SelectedGamesDownloader(this));
				} else {
					this.app.showAnimationsToast("没有选择游戏", null, 0, 0);
				}
				StatManager.getInstance().addStat(
						"btn_alldown`yjanck`"
								+ this.adapter.countChecked()
								+ "_"
								+ IoUtils
										.formatFileSizeForStat(this.totalSize)
								+ "`"
								+ NetworkMonitor.getNetworkType()
										.getValue());
				break;
		}
	}

	final void closePage() {
		// Clears the data through this page's reference and the application's copy, then posts the
		// close event and navigates back.
		if (this.recommendData != null) {
			this.recommendData.clear();
		}
		BrivoViaClientApplication.getInstance().clearRecommendData();
		this.eventCenter.post(EventType.RECOMMEND_PAGE_IS_CLOSE, null, 3);
		goBack();
	}

	public boolean onBackPressed() {
		// Unlike closePage, back navigation leaves the recommend data in place and posts no close
		// event.
		Logger.info("IndexPage#RecommendPage goBack", new Object[0]);
		goBack();
		return false;
	}
}
