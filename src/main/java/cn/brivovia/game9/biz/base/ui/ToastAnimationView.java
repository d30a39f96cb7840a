/*
 * Inflates the toast_animation layout once and fills its icon and its two text lines through
 * setters, for use wherever a view is needed. The title setters skip silently when their id is
 * missing, but setIcon does not check for a missing image view.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;

/**
 * 类职责： 构建动画Toast的视图
 *
 */
public class ToastAnimationView {
	private Context context;
	private View view;
	
	public ToastAnimationView(Context context) {
		this.context = context;
		
		LayoutInflater inflate = LayoutInflater.from(context);		
		// The cast requires the layout's root to be a LinearLayout.
		view = (LinearLayout) inflate.inflate(R.layout.toast_animation, null);
	}
	
	public View getView() {
		return view;
	}
	
	public void setTitle(String title) {
        TextView title1 = (TextView) view.findViewById(R.id.title1);
        if (title1 != null) {
            title1.setText(title);
        }	
	}
	
	public void setSubTitle(String title, SpannableStringBuilder builderTitle) {
        TextView title2 = (TextView) view.findViewById(R.id.title2);
        if (title2 != null) {
        	// A non-empty plain title takes precedence over builderTitle. When both are empty, the
        	// second line is hidden.
        	if (!TextUtils.isEmpty(title)) {
	        	title2.setText(title);
        	} else if (!TextUtils.isEmpty(builderTitle)) {
        		title2.setText(builderTitle);
        	} else {
        		title2.setVisibility(View.GONE);
        		title2.setSingleLine(false);
        	}
        }
	}
	
	public void setIcon(int icon) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // 0 hides the image view; any other value is loaded as a drawable resource.
        if (icon == 0) {
        	image.setVisibility(View.GONE);
        } else {
            image.setBackgroundDrawable(context.getResources().getDrawable(icon));
        }
	}
}
