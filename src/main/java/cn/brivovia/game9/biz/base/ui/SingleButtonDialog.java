/*
 * A dimmed full-screen dialog with one message and one button. Clicks come back through
 * SingleButtonClickListener to onButtonClicked. That method closes the dialog unless a
 * DismissInterceptor is set and returns false.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

public class SingleButtonDialog extends Dialog {

    private TextView messageView = null;
    private Button button = null;
    private DismissInterceptor callback = null;

    public SingleButtonDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));

        setContentView(R.layout.single_button_dialog);
        messageView = (TextView) findViewById(R.id.tvMsg);
        button = (Button) findViewById(R.id.btn);
        button.setOnClickListener(new SingleButtonClickListener(this));
    }

    /**
     * 设置提示信息
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * 设置按钮文字
     */
    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * With no callback the dialog always closes. A dismiss failure is logged, not thrown.
     */
    final void onButtonClicked() {
        boolean dismiss = true;
        if (callback != null) {
            dismiss = callback.canDismiss(this);
        }
        if (dismiss) {
        	try {
        		dismiss();
        	} catch (Exception e) {
        		Logger.error(e);
        	}
        }
    }

    /**
     * Passing null removes the interceptor, so every click closes the dialog again.
     */
    public void setCallback(DismissInterceptor callback) {
        this.callback = callback;
    }
}
