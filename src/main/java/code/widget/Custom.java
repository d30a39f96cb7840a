/*
 * Builds a native ad row from a serialized Adinfo: an icon, a title and a description on white,
 * with an optional flag image on the right. Tapping the row opens its link. If App.advertShow is
 * false at construction, only a view tagged "index" checks it again, at 4 s and at 8 s, and builds
 * the row the first time it is true. Other views stay empty. While pressed, the row's background
 * darkens. On release it either starts an APK download or opens the URL in WebViewActivity, both
 * through DownloadReceiver.
 */
package code.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.util.Adinfo;
import code.util.App;
import code.util.Util;

public class Custom extends RelativeLayout {
	public Custom(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(App.advertShow)
			init();
		else {
			if("index".equals(getTag())) {
				final Handler handler = new Handler();
				final Runnable runnable1 = new Runnable() {
					@Override
					public void run() {
						if(App.advertShow)
							init();
					}
				};
				// Runs 4 s after construction. If ads are still off, it schedules runnable1 for
				// one last check 4 s later; nothing checks after that.
				Runnable runnable2 = new Runnable() {
					@Override
					public void run() {
						if(App.advertShow)
							init();
						else
							handler.postDelayed(runnable1, 4000);
					}
				};
				handler.postDelayed(runnable2, 4000);
			}
		}
	}
	
	/**
	 * Returns without adding anything if Util.getObject gives null or deserialization fails. Each
	 * successful call adds another full set of children and another touch listener.
	 */
	public void init() {
		String objstr = Util.getObject();
		if(objstr != null) {
			final Adinfo adinfo = Util.deSerialization(objstr);
			if(adinfo != null) {
				DisplayMetrics display = getResources().getDisplayMetrics();
				// The icon box is 64 dp square, so 192 px at density 3.0. The 7 dp padding goes on
				// the left, top and bottom only.
				int size = (int)(((float)64)*display.density + 0.5f);
				int padding = (int)(((float)7)*display.density + 0.5f);
				ImageView left = new ImageView(getContext());
				left.setPadding(padding, padding, 0, padding);
				left.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The image bytes are decoded here on the calling thread, straight from the
				// Adinfo.
				left.setImageBitmap(BitmapFactory.decodeByteArray(adinfo.getImgbyte(), 0, adinfo.getImgbyte().length));
				LinearLayout.LayoutParams left_param = new LinearLayout.LayoutParams(size,size);
				left_param.leftMargin = (int)(((float)5)*display.density + 0.5f);
				
				TextView title = new TextView(getContext());
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				title.setTextColor(Color.parseColor("#ff362828"));
				title.setSingleLine(true);
				title.setText(adinfo.getTitle());
				LinearLayout.LayoutParams title_param = new LinearLayout.LayoutParams(-2,-2);
				
				TextView text = new TextView(getContext());
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				text.setTextColor(Color.parseColor("#ff9c9c9c"));
				text.setSingleLine(true);
				text.setText(adinfo.getDesc());
				LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(-2,-2);
				text_param.topMargin = (int)(((float)3)*display.density + 0.5f);
				
				LinearLayout right = new LinearLayout(getContext());
				right.setOrientation(LinearLayout.VERTICAL);
				// The 70 dp right padding keeps the text clear of the flag image, which is aligned
				// to the parent's right edge.
				right.setPadding((int)(((float)13)*display.density + 0.5f), (int)(((float)7)*display.density + 0.5f), (int)(((float)70)*display.density + 0.5f), 0);
				LinearLayout.LayoutParams right_param = new LinearLayout.LayoutParams(-1,-1);
				right.addView(title, title_param);
				right.addView(text, text_param);
				
				LinearLayout container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(left, left_param);
				container.addView(right, right_param);
				
				LayoutParams container_param = new LayoutParams(-2,-2);
				container_param.addRule(RelativeLayout.CENTER_VERTICAL);
				addView(container,container_param);
				
				// Made visible only after the row is built, so a view that never gets an ad keeps
				// the visibility its layout gave it.
				setVisibility(VISIBLE);
				
				// The flag image is added only for a non-null, non-empty flag, which
				// Util.getPushimg turns into a bitmap.
				if(adinfo.getFlag() != null && !adinfo.getFlag().isEmpty()) {
					ImageView flagimg = new ImageView(getContext());
					flagimg.setPadding(padding, padding, padding, padding);
					flagimg.setImageBitmap(Util.getPushimg(getContext(), adinfo.getFlag()));
					LayoutParams flag_param = new LayoutParams(-2,-2);
					flag_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					flag_param.addRule(RelativeLayout.CENTER_VERTICAL);
					flag_param.rightMargin = (int)(((float)8)*display.density + 0.5f);
					addView(flagimg, flag_param);
				}
				
				setBackgroundColor(Color.parseColor("#ffffffff"));
				
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						// Returning true consumes every event, so this view receives ACTION_UP.
						// ACTION_UP opens the link wherever the finger is lifted and then falls
						// through to restore white. ACTION_CANCEL only restores the colour.
						switch(e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.parseColor("#ffe3e3e3"));
							break;
						case MotionEvent.ACTION_UP:	
							if(adinfo.isApk())
								DownloadReceiver.downloadapk(adinfo.getUrl());
							else
								DownloadReceiver.openurl(adinfo.getUrl());
							// falls through to restore the background
						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundColor(Color.parseColor("#ffffffff"));
							break;
						}
	
						return true;
					}
				});
			}
		}
	}
}
