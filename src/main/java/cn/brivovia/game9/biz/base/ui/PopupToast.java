/*
 * Shows an animated toast in a PopupWindow near the bottom of the anchor view's window and closes
 * it automatically. show() raises a shared static counter and posts a DismissPopupRunnable on the
 * anchor view after 1 or 5 seconds; dismissPopup lowers the counter, which isAnyShowing reads. The
 * vertical offset is a static value shared by every instance and recomputed by both factories.
 * createFromInfo builds the whole view from an AnimationsToastInfo. create only sets the anchor,
 * so setPopupView must be called before show().
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.module.log.Logger;

/**
 * 类职责：用来产生各种动画效果的Toast
 */
public class PopupToast {

    /**
     * This stays null until setPopupView is called, and dismissPopup sets it back to null.
     */
    private PopupWindow popup;
    private View anchorView;
    // 显示时长类型
    private int durationType;

    public void show() {
        // The counter is raised before the show attempt and is lowered only in dismissPopup.
        showingCount++;
        try {
            // With BOTTOM gravity, y is measured up from the bottom edge. With a 100 px bar and a
            // 20 px margin, the bubble sits 120 px above the bottom.
            popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, offsetY);
        } catch (Exception e) {
            Logger.error(e);
        }

        // durationType为1时显示5秒，否则显示1秒
        long duration = 1000;
        if (durationType == 1) {
            duration = 5000;
        }

        // The timer uses the anchor view's message queue, so the anchor must already be set.
        anchorView.postDelayed(new DismissPopupRunnable(this), duration);
    }

    /**
     * 更新气泡距底部的偏移，传入-1时使用底栏高度加边距
     * 
     * @param ctx
     * @param newOffsetY
     */
    private static void updateOffset(Context ctx, int newOffsetY) {
        if (newOffsetY == -1) {
            offsetY = ctx.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height)
                    + ctx.getResources().getDimensionPixelOffset(R.dimen.animation_toast_margin_bottom_height);
        } else {
            // Any value other than -1, including 0 or another negative, is used as it is.
            offsetY = newOffsetY;
        }
    }

    /**
     * dismiss当前的popupWindow，并且置为null
     */
    public void dismissPopup() {
        // The context is never read here; only a null context stops the dismissal.
        if (context == null) {
            return;
        }

        if (popup == null) {
            return;
        }

        try {
            popup.dismiss();
        } catch (Exception e) {
            Logger.error(e);
        }

        // Clearing the field makes a repeated call return at the check above, so the counter drops
        // only once per window.
        popup = null;

        // The counter is lowered even if dismiss() threw.
        showingCount--;
    }

    public static boolean isAnyShowing() {
        return showingCount > 0;
    }

    /**
     * 设置气泡的View
     * 
     * @param popupView View
     */
    public void setPopupView(View popupView) {
        // Each call makes a new window and drops the old reference without dismissing it.
        popup = new PopupWindow(popupView);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.AnimationToast);
        // A non-focusable popup leaves key input with the window underneath. Outside touches are
        // not swallowed.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
    }

    /**
     * 获取气泡对应view
     */
    public View getPopupView() {
        // This throws NullPointerException before setPopupView has run. setOnClickListener2
        // depends on it in the same way.
        return popup.getContentView();
    }

    /**
     * 设置相对的View，确定气泡显示的位置
     * 
     * @param anchor anchor
     */
    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    /**
     * 气泡显示的时间类型 
     * 
     * @param durationType durationType
     */
    public void setDurationType(int durationType) {
        this.durationType = durationType;
    }

    public PopupToast(Context ctx) {
        this.context = ctx;
    }

    /**
     * This is static, so the last create or createFromInfo call sets the offset for every toast,
     * including ones already built.
     */
    private static int offsetY = 0;
    private final Context context;
    private static int showingCount = 0;

    public static PopupToast create(Context ctx, View anchor) {
        PopupToast toast = new PopupToast(ctx);
        toast.setAnchorView(anchor);

        updateOffset(ctx, -1);
        return toast;
    }

    public static PopupToast createFromInfo(Context ctx, AnimationsToastInfo model, SpannableStringBuilder ssbTitle,
            View anchor) {
        PopupToast toast = new PopupToast(ctx);

        updateOffset(ctx, -1);

        LinearLayout layout;
        LayoutInflater inflate = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);

        // A layoutId of 0 selects the default layout. Any custom layout must have a LinearLayout
        // root and contain the image, title1 and title2 ids.
        if (model.layoutId == 0) {
            layout = (LinearLayout) inflate.inflate(R.layout.toast_animation, null);
        } else {
            layout = (LinearLayout) inflate.inflate(model.layoutId, null);
        }

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // An iconDrawableId of 0 hides the icon.
        if (model.iconDrawableId == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setBackgroundDrawable(ctx.getResources().getDrawable(model.iconDrawableId));
        }

        TextView title1 = (TextView) layout.findViewById(R.id.title1);
        title1.setText(model.title);

        TextView title2 = (TextView) layout.findViewById(R.id.title2);
        // When content is present, ssbTitle takes precedence over it. When content is null, the
        // second line is hidden and title1 may wrap onto several lines.
        if (model.content != null) {
            if (ssbTitle != null) {
                title2.setText(ssbTitle);
            } else {
                title2.setText(model.content);
            }
        } else {
            title2.setVisibility(View.GONE);
            title1.setSingleLine(false);
        }

        toast.setPopupView(layout);
        toast.setAnchorView(anchor);
        // The model's duration becomes durationType, so 1 means 5 seconds and anything else means
        // 1 second.
        toast.setDurationType(model.duration);

        return toast;
    }

    public void setOnClickListener2(View.OnClickListener listener) {
        this.getPopupView().setOnClickListener(listener);
    }

    /**
     * This builds and shows the toast in one step; the instance is not returned, so it can be
     * closed only by its own timer.
     */
    public static void showToast(AnimationsToastInfo model, Context ctx, SpannableStringBuilder ssbTitle, View anchor) {
        PopupToast toast = PopupToast.createFromInfo(ctx, model, ssbTitle, anchor);
        toast.show();
    }
}
