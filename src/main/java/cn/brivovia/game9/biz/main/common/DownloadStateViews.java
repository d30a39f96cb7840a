/*
 * Switches which parts of a game list item are shown for a download state code from 0 to 3, and
 * any other code leaves the item unchanged. The view must contain every id the chosen case looks
 * up, because findViewById returns null for a missing id and the next setVisibility call would
 * then throw.
 */
package cn.brivovia.game9.biz.main.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.game9.R;

/**
 * 根据游戏下载状态改变相应游戏item列表项显示布局
 */
public class DownloadStateViews {

	public static void setDownloadState(View view, int downloadState) {

		TextView tvGameType = (TextView) view.findViewById(R.id.tvGameType);
		TextView tvRecommendContent = (TextView) view
				.findViewById(R.id.tvRecommendContent);
		LinearLayout search_download_content = (LinearLayout) view
				.findViewById(R.id.search_download_content);

		switch (downloadState) {
		// State 0 shows the speed row and hides the type and recommendation text, and the progress
		// bar is not changed here.
		case 0:
			view.findViewById(R.id.speedLayout).setVisibility(View.VISIBLE);
			tvGameType.setVisibility(View.GONE);
			tvRecommendContent.setVisibility(View.GONE);
			break;
		case 1:
			ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbDownloadProgress);
			View speedLayout = view.findViewById(R.id.speedLayout);
			pbProgress.setVisibility(View.GONE);
			speedLayout.setVisibility(View.GONE);
			tvGameType.setVisibility(View.VISIBLE);
			tvRecommendContent.setVisibility(View.VISIBLE);
			break;
		case 2:
			ProgressBar pbProgress2 = (ProgressBar) view.findViewById(R.id.pbDownloadProgress);
			View speedLayout2 = view.findViewById(R.id.speedLayout);
			pbProgress2.setVisibility(View.GONE);
			speedLayout2.setVisibility(View.GONE);

			// Only state 2 shows the play-count line.
			TextView tv = (TextView) view.findViewById(R.id.tvPlayTimes);
			tv.setVisibility(View.VISIBLE);
			tvGameType.setVisibility(View.GONE);
			tvRecommendContent.setVisibility(View.GONE);
			break;
		// State 3 replaces the text lines with the search download block.
		case 3:
			ProgressBar pbProgress3 = (ProgressBar) view.findViewById(R.id.pbDownloadProgress);
			View speedLayout3 = view.findViewById(R.id.speedLayout);
			pbProgress3.setVisibility(View.GONE);
			speedLayout3.setVisibility(View.GONE);

			search_download_content.setVisibility(View.VISIBLE);
			tvGameType.setVisibility(View.GONE);
			tvRecommendContent.setVisibility(View.GONE);
			break;
		}
	}

}
