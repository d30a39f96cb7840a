/*
 * Builds its three children in code: a back button at its wrap width, a title taking the remaining
 * width, and an operation button that starts hidden. All three clicks go to this one onClick,
 * which tells them apart by reference and maps them onto the DialogCallback methods. The callback
 * may be null; back then still goes back and the other taps do nothing.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;

/**
 * Title bar of a tabbed page: back button, title and one operation button. Back tells the
 * listener onHide and then goes back; a title tap is onShow; the operation button is onCancel.
 */
public class HeaderBar extends LinearLayout implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private Button opButton;
    private DialogCallback listener;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setId(R.id.btnHeaderBarBack);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        // A colour of 0 is fully transparent, which drops the button's default background.
        backButton.setBackgroundColor(0);
        titleView = new TextView(context);
        titleView.setId(R.id.tvHeaderBarTitle);
        titleView.setSingleLine(true);
        opButton = new Button(context);
        opButton.setVisibility(View.GONE);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Width 0 with weight 1 makes the title fill whatever the two buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(opButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        opButton.setOnClickListener(this);
    }

    public void setHeaderClickListener(DialogCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the title; opMode 1 makes the operation button an edit button (hidden until the page
     * shows it), 0 leaves it without text.
     */
    public void setupHeader(String title, int opMode) {
        titleView.setText(title);
        if (opMode == 1) {
            // Text is set only for mode 1; other modes keep whatever text the button already had.
            opButton.setText(R.string.edit);
        }
        // Hidden whatever the mode; callers show it through getOpBtn.
        opButton.setVisibility(View.GONE);
    }

    public Button getOpBtn() {
        return opButton;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (listener != null) {
                // The listener hears onHide before the activity's back handling runs.
                listener.onHide();
            }
            // Only an activity context can go back; in any other context the tap only notifies the
            // listener.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        } else if (v == titleView) {
            if (listener != null) {
                listener.onShow();
            }
        } else if (v == opButton && listener != null) {
            listener.onCancel();
        }
    }
}
