/*
 * Ignores a request to press it while its parent view is already pressed, so pressing the row does
 * not light the button; releases and its own presses go through as usual.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button inside a list row: it does not show the row's pressed state as its own.
 */
public class ListViewItemButton extends Button {

    public ListViewItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
