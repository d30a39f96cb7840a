/*
 * A full-screen dialog with no title and a dimmed background that shows a title, a message, an
 * optional checkbox and two buttons. All three buttons share one click listener that is built with
 * this dialog. handleButton1Click and handleButton2Click pass the checkbox state to the optional
 * MessageBoxListener and then dismiss. handleCloseClick cancels instead, so the listener is not
 * called.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;

/**
 * 提示对话框
 */
public class MessageBoxDialog extends Dialog {
	
    private LinearLayout checkBoxWrapper;
    private CheckBox checkBox ;
    private TextView titleView, messageView;
    Button closeButton, button1,button2; 
	/**
	 * This may stay null; the button handlers then only dismiss the dialog.
	 */
	private MessageBoxListener listener = null;
	
	public MessageBoxDialog(Context context) {
        this(context, null, null, null);
    }
	
	/**
	 * A null text keeps whatever the layout defines. The public constructor passes null for all
	 * three.
	 */
	private MessageBoxDialog(Context context, String titleText,
			String button1Text, String button2Text) {
		super(context, android.R.style.Theme_NoTitleBar);
		// This is a semi-transparent black fill behind the dialog's content, drawn across the
		// whole no-title window.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		
		setContentView(R.layout.message_box2);
		
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		
		titleView = ((TextView) findViewById(R.id.tvTitle));
		
        if (titleText != null) {
        	titleView.setText(titleText);
        }
        
    	// One listener instance serves button1, button2 and the close button.
    	MessageBoxDialogClickListener listener = new MessageBoxDialogClickListener(this);
    	
        button1 = ((Button) findViewById(R.id.messageBoxBtn1)); 
		button1.setOnClickListener(listener);
		button1.setTag(this);
		
        if (button1Text != null) {
        	button1.setText(button1Text);
        }
        
		button2 = ((Button) findViewById(R.id.messageBoxBtn2));
		button2.setOnClickListener(listener);
		button2.setTag(this);
		
		if (button2Text != null) {
			button2.setText(button2Text);
		}
        
        messageView = ((TextView) findViewById(R.id.tvMsg));
        
        checkBoxWrapper = (LinearLayout) findViewById(R.id.checkboxwrapper);
        
        closeButton = ((Button) findViewById(R.id.ivIconClose));
		closeButton.setOnClickListener(listener);
	}
	
	public void setListener(MessageBoxListener listener) {
		this.listener = listener;
	}
	
	private MessageBoxListener getListener() {
		return listener;
	}
	
	/**
	 * The listener gets true only when the checkbox is both visible and checked. It runs before
	 * the dismissal, so it can still read the dialog's views.
	 */
	final void handleButton1Click() {
		MessageBoxListener listener = getListener();
		if (listener != null) {
			listener.onFirstButtonClick(isCheckBoxVisible() && isChecked());
		}
		dismissIfShowing();
	}
	
	final void handleButton2Click() {
		MessageBoxListener listener = getListener();
		if (listener != null) {
			listener.onSecondButtonClick(isCheckBoxVisible() && isChecked());
		}
		dismissIfShowing();
	}
	
	/**
	 * cancel() dismisses the dialog without calling the MessageBoxListener; only cancel listeners
	 * registered on the Dialog hear about it.
	 */
	final void handleCloseClick() {
		cancel();
	}
	
	public void setButton1Text(String text) {
		button1.setText(text);
	}
	
	public void setButton2Text(String text) {
		button2.setText(text);
	}
	
	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
	public void setMessageText(String text) {
		messageView.setText(text);
	}
	
	/**
	 * This toggles the wrapper around the checkbox. GONE also frees the space the wrapper took.
	 */
	public void setCheckBoxVisible(boolean visible) {
		checkBoxWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * This reads the visibility of the checkbox view itself, not of its wrapper.
	 */
	public boolean isCheckBoxVisible() {
		return checkBox.getVisibility() == View.VISIBLE;
	}
	
	public boolean isChecked() {
		return checkBox.isChecked();
	}
	
	/**
	 * The return value tells whether a dismissal happened. On a hidden dialog nothing happens and
	 * the result is false.
	 */
	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
