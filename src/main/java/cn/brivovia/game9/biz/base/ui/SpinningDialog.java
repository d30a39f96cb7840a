/*
 * A dimmed full-screen dialog with one message line. It has helpers that show or dismiss it only
 * when needed and log any exception. setMessage needs the view that only the two Activity
 * constructors bind.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

/**
 * 提示消息
 *
 */
public class SpinningDialog extends Dialog {
	
	private TextView messageView;

	/**
	 * This constructor sets no layout, so messageView stays null and setMessage would throw.
	 */
	public SpinningDialog(Context context, int theme) {
		super(context, theme);
	}

	public SpinningDialog(Activity activity, String message) {
        super(activity, android.R.style.Theme_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));

        setContentView(R.layout.spinning_dialog);
        messageView = (TextView)findViewById(R.id.tvMsg);
        messageView.setText(message);		
	}
	
	public SpinningDialog(Activity activity) {
		// The message is set to null, so the text view shows nothing until setMessage is called.
		this(activity, null);
	}
	
	/**
	 * 设置提示消息
	 * @param message 消息内容
	 */
	public void setMessage(String message) {
        messageView.setText(message);
	}

	/**
	 * This returns true whenever a show was attempted, even if show() threw and was logged.
	 */
	public boolean showIfHidden() {
        if (!isShowing()) {
            try {
            	show();
            } catch (Exception e) {
            	Logger.error(e);
            }
            return true;
        }
        return false;
	}
	
	/**
	 * This returns true whenever a dismissal was attempted, including when dismiss() threw and the
	 * exception was logged.
	 */
	public boolean dismissIfShowing() {
        if (isShowing()) {
            try {
            	dismiss();
            } catch (Exception e) {
            	Logger.error(e);
            }
            return true;
        }
        return false;
	}
}
