/*
 * Shows a full-screen, untitled dialog over a dimmed background with a title, an HTML or partly
 * colored message, a second message, up to two buttons and an optional checkbox. The constructor
 * inflates the layout, caches the views and hooks both buttons to one MessageBoxClickListener,
 * which calls onPositiveClick or onNegativeClick. Each of those reports the effective checkbox
 * state to the MessageBoxListener given through setListener, then dismisses. Text, tags and
 * checkbox state can be set before showDialog, which fixes button and checkbox visibility and then
 * shows.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

public class MessageBox extends Dialog {

	Button positiveButton;

	Button negativeButton;

	private TextView titleView;

	private TextView messageView;

	private TextView subMessageView;

	private LinearLayout checkboxWrapper;
	private CheckBox checkbox;

	private View rightSpacer;
	private View leftSpacer;

	private MessageBoxListener listener = null;

	public MessageBox(Context context) {
		// Passes null texts so the title and button labels from the layout are kept.
		this(context, null, null, null);
	}

	private MessageBox(Context context, String titleText, String btn1Text,
                       String btn2Text) {
		super(context, android.R.style.Theme_NoTitleBar);

		// 0x99000000 is black with partial alpha, so the full-screen dialog dims whatever lies
		// behind it.
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x99000000));

		this.setContentView(R.layout.message_box);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightSpacer = findViewById(R.id.rightSpacer);
		leftSpacer = findViewById(R.id.leftSpacer);

		if (titleText != null) {
			titleView.setText(titleText);
		}

		MessageBoxClickListener clickListener = new MessageBoxClickListener(this);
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

	public void setListener(MessageBoxListener listener) {
		this.listener = listener;
	}

	private MessageBoxListener getListener() {
		return this.listener;
	}

	final void onPositiveClick() {
		MessageBoxListener listener = getListener();
		// The checkbox counts only while it is visible, so a checked box inside a hidden wrapper
		// reports false. With no listener set, the dialog still dismisses.
		if (listener != null) {
			listener.onFirstButtonClick(isCheckboxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	final void onNegativeClick() {
		MessageBoxListener listener = getListener();
		if (listener != null) {
			listener.onSecondButtonClick(isCheckboxVisible() && isChecked());
		}
		dismissIfShowing();
	}

	public void setPositiveText(String btn1Text) {
		positiveButton.setText(btn1Text);
	}

	public void setNegativeText(String btn2Text) {
		negativeButton.setText(btn2Text);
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

	public void setMessageWithColor(String messageText, int pos, int color) {
		// Colors the text from pos through the end, with no HTML parsing. pos must lie in
		// 0..length or setSpan throws; for example, "Cost: 10" with pos 6 colors only "10".
		SpannableStringBuilder sp = new SpannableStringBuilder(messageText);
		sp.setSpan(new ForegroundColorSpan(color), pos, sp.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageView.setText(sp);
	}

	/**
	 * Tags let callers attach their own objects to the message and title views and read them back;
	 * nothing here interprets them.
	 */
	public void setMessageTag(Object tag) {
		messageView.setTag(tag);
	}

	public Object getMessageTag() {
		return messageView.getTag();
	}

	public void setTitleTag(Object tag) {
		titleView.setTag(tag);
	}

	public Object getTitleTag() {
		return titleView.getTag();
	}

	public void setCheckboxText(String titleText) {
		checkbox.setText(titleText);
	}

	public void setChecked(boolean checked) {
		checkbox.setChecked(checked);
	}

	public void setCheckboxVisible(boolean visible) {
		checkboxWrapper.setVisibility(visible ? TextView.VISIBLE
				: TextView.GONE);
	}

	public boolean isCheckboxVisible() {
		// Both the wrapper, which showDialog and setCheckboxVisible toggle, and the checkbox
		// itself must be visible.
		return checkboxWrapper.getVisibility() == TextView.VISIBLE
				&& checkbox.getVisibility() == TextView.VISIBLE;
	}

	public boolean isChecked() {
		return checkbox.isChecked();
	}

	public void setCheckboxTag(Object tag) {
		checkbox.setTag(tag);
	}

	/**
	 * Unlike show inside showDialog, an exception thrown by dismiss here reaches the caller.
	 */
	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}

		return false;
	}

	public boolean showDialog(boolean needBtn2, boolean needCheckBox) {
		// If the dialog is already showing, nothing changes and false is returned.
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
			// A failed show() is logged and true is still returned, so the result only means a
			// show was attempted.
			try {

				show();
			} catch (Exception e) {
				Logger.log(e);
			}
			return true;
		}
		return false;
	}

}
