/*
 * Shows a full-screen, untitled dialog over a dimmed background with a title, an HTML message, an
 * optional second message, up to two buttons and an optional checkbox. The constructor inflates
 * the layout and caches every view. Both buttons share one FollowSuccessClickListener, which calls
 * back into the package-private click methods. Those methods pass the checkbox state to the
 * listener field when it is non-null, then dismiss. showDialog decides button and checkbox
 * visibility only at show time, so the text setters can be called before it.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

public class FollowSuccessMessageBox extends Dialog {

	Button positiveButton;

	Button negativeButton;

	private TextView titleView;

	private TextView messageView;

	private TextView subMessageView;

	private LinearLayout checkboxWrapper;
	private CheckBox checkbox;

	private View rightSpacer;
	private View leftSpacer;

	private FollowSuccessListener listener = null;

	public FollowSuccessMessageBox(Context context) {
		// Passes null texts so the title and button labels from the layout are kept.
		this(context, null, null, null);
	}

	private FollowSuccessMessageBox(Context context, String titleText,
                                    String btn1Text, String btn2Text) {
		// Theme_NoTitleBar removes the title bar, and the 0x99000000 background is black with
		// partial alpha, so whatever lies behind shows through dimmed.
		super(context, android.R.style.Theme_NoTitleBar);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x99000000));

		this.setContentView(R.layout.follow_success_message_box);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightSpacer = findViewById(R.id.rightSpacer);
		leftSpacer = findViewById(R.id.leftSpacer);

		if (titleText != null) {
			titleView.setText(titleText);
		}

		// One listener instance serves both buttons and tells them apart by identity. Each
		// button's tag refers back to this dialog.
		FollowSuccessClickListener clickListener = new FollowSuccessClickListener(this);
		positiveButton = (Button) findViewById(R.id.messageBoxBtn1);
		positiveButton.setOnClickListener(clickListener);
		positiveButton.setTag(this);
		if (btn1Text != null) {
			positiveButton.setText(btn1Text);
		}

		negativeButton = (Button) findViewById(R.id.messageBoxBtn2);
		negativeButton.setOnClickListener(clickListener);
		negativeButton.setTag(this);
		if (btn2Text != null) {
			negativeButton.setText(btn2Text);
		}
		messageView = (TextView) findViewById(R.id.tvMsg);
		subMessageView = (TextView) findViewById(R.id.tvMsg2);

		checkboxWrapper = (LinearLayout) findViewById(R.id.checkboxwrapper);
	}

	private FollowSuccessListener getListener() {
		return listener;
	}

	final void onPositiveClick() {
		// The checkbox state counts only while the checkbox is visible, so a hidden checked box
		// reports false. The dialog dismisses even when no listener is set.
		FollowSuccessListener listener = getListener();
		if (listener != null) {
			listener.onNegativeClick(isCheckboxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	final void onNegativeClick() {
		FollowSuccessListener listener = getListener();
		if (listener != null) {
			listener.onPositiveClick(isCheckboxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	public void setPositiveText(String btn1Text) {
		positiveButton.setText(btn1Text);
	}

	public void setTitle(String titleText) {
		titleView.setText(titleText);
	}

	public void setMessage(String messageText) {
		// The text is parsed as HTML, so markup in it styles the message rather than appearing
		// literally.
		messageView.setText(Html.fromHtml(messageText),
				TextView.BufferType.SPANNABLE);
	}

	public void setSubMessage(String msgText) {
		// Every call makes the second message visible, and nothing in this class hides it again.
		subMessageView.setVisibility(TextView.VISIBLE);
		subMessageView.setText(msgText);
	}

	public boolean isCheckboxVisible() {
		// Checks only the checkbox's own visibility, not that of checkboxWrapper, which is what
		// showDialog toggles.
		return checkbox.getVisibility() == TextView.VISIBLE;
	}

	public boolean isChecked() {
		return checkbox.isChecked();
	}

	/**
	 * Returns true whenever the dialog was showing, even if dismiss threw and the exception was
	 * only logged.
	 */
	public boolean dismissIfShowing() {
		if (isShowing()) {
			try {
				dismiss();
			} catch (Exception e) {
				Logger.log(e);
			}
			return true;
		}

		return false;
	}

	public boolean showDialog(boolean needBtn2, boolean needCheckBox) {
		// If the dialog is already showing, nothing is changed and false is returned.
		if (!isShowing()) {
			if (needBtn2) {
				negativeButton.setVisibility(View.VISIBLE);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// The spacers appear only when the second button is hidden. For example, needBtn2
			// false hides the negative button and shows both spacers around the lone positive
			// button.
			int view = needBtn2 ? View.GONE : View.VISIBLE;
			rightSpacer.setVisibility(view);
			leftSpacer.setVisibility(view);

			if (needCheckBox) {
				checkboxWrapper.setVisibility(View.VISIBLE);
			} else {
				checkboxWrapper.setVisibility(View.GONE);
			}
			try {

				// An exception from show() is logged, and true is still returned.
				show();
			} catch (Exception e) {
				Logger.log(e);
			}
			return true;
		}
		return false;
	}

}
