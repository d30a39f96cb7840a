/*
 * Full-screen in-app browser started with its URL in the "extra_url" extra. Its layout is built in
 * code: a 44 dp top bar with a back control, the page title and a refresh icon, above a
 * ProgressWebView with a 1 dp progress bar drawn over its top edge. A stack of URLs, seeded with
 * the start URL, is shared with the web view, which pushes tapped links onto it. The back control
 * pops one entry and loads the previous URL, and it finishes the activity when only the start URL
 * is left.
 */
package code.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.util.Util;

import java.util.Stack;

public class WebViewActivity extends Activity {

	private ProgressWebView webview = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		final String url = intent.getStringExtra("extra_url");
		final Stack<String> history = new Stack<String>();
		// Seeding keeps the stack non-empty, which the web view's peek and the back handler depend
		// on.
		history.push(url);

		DisplayMetrics display = getResources().getDisplayMetrics();
		
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams match_param = new LinearLayout.LayoutParams(-1,-1);
		addContentView(container, match_param);

		TextView backtxt1 = new TextView(this);
		backtxt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		backtxt1.setTextColor(Color.parseColor("#666666"));
		TextPaint tp = backtxt1.getPaint();
		tp.setFakeBoldText(true);		
		backtxt1.setText("＜ ");

		TextView backtxt2 = new TextView(this);
		backtxt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		backtxt2.setTextColor(Color.parseColor("#666666"));
		backtxt2.setText("返回     ");

		LinearLayout back = new LinearLayout(this);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setOrientation(LinearLayout.HORIZONTAL);
		back.addView(backtxt1);
		back.addView(backtxt2);
		back.setPadding((int)(((float)12)*display.density + 0.5f), 0, (int)(((float)12)*display.density + 0.5f), 0);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back loads the previous URL from this stack rather than using WebView history,
				// so pages not reached by tapping a link are skipped.
				if (history.size() > 1) {
					history.pop();
					webview.loadUrl(history.peek());
				} else
					finish();
			}
		});
		
		RelativeLayout.LayoutParams back_param = new RelativeLayout.LayoutParams(-2,-1);
		back_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		TextView txt = new TextView(this);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		txt.setTextColor(Color.parseColor("#ff333333"));
		txt.setEllipsize(TextUtils.TruncateAt.END);
		txt.setSingleLine(true);
		txt.setText("详情");

		RelativeLayout.LayoutParams txt_param = new RelativeLayout.LayoutParams(-2,-2);
		txt_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Equal 55 dp margins keep the centred title clear of the back control and the refresh
		// icon. Longer titles are cut off with an ellipsis.
		int margin = (int)(((float)55)*display.density + 0.5f);
		txt_param.leftMargin = margin;
		txt_param.rightMargin = margin;

		ImageView refreshimg = new ImageView(this);
		refreshimg.setPadding((int)(((float)12)*display.density + 0.5f), 0, (int)(((float)12)*display.density + 0.5f), 0);
		refreshimg.setImageBitmap(Util.getRefreshimg());
		refreshimg.setBackgroundColor(Color.TRANSPARENT);
		refreshimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		refreshimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// webview is assigned later in onCreate, hence the null check.
				if(webview != null)
					webview.reload();
			}
		});
		
		RelativeLayout.LayoutParams refresh_param = new RelativeLayout.LayoutParams(-2,-2);
		refresh_param.addRule(RelativeLayout.CENTER_VERTICAL);
		refresh_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout top_bar = new RelativeLayout(this);
		BitmapDrawable draw = new BitmapDrawable(getResources(), Util.getBgimg());
		top_bar.setBackgroundDrawable(draw);
		top_bar.addView(back, back_param);
		top_bar.addView(txt, txt_param);
		top_bar.addView(refreshimg,refresh_param);
		
		// The bar is 44 dp tall, so 88 px at density 2.0.
		LinearLayout.LayoutParams top_bar_param = new LinearLayout.LayoutParams(-1,(int)(((float)44)*display.density + 0.5f));
		container.addView(top_bar, top_bar_param);
									
		ProgressBar progressbar = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal);
		
		// One dp tall and full width, so the progress bar shows as a thin line.
		RelativeLayout.LayoutParams progress_param = new RelativeLayout.LayoutParams(-1,(int)(((float)1)*display.density + 0.5f));
		
		webview = new ProgressWebView(this, progressbar, txt, history);
		// Clearing before the first load starts the WebView's own history empty, leaving this
		// stack as the only back trail.
		webview.clearHistory();
		webview.loadUrl(url);
		
		RelativeLayout bom_view = new RelativeLayout(this);
		bom_view.addView(webview,match_param);
		// Added after the web view, so the progress bar is drawn on top of the page at its upper
		// edge.
		bom_view.addView(progressbar, progress_param);
		
		container.addView(bom_view, match_param);
	}
}
