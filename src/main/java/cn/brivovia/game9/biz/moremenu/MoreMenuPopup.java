/*
 * Popup of stacked text rows whose entries depend on a MenuConfig. updateSource clears the
 * container and adds rows again, tagging each with its MenuItemType. A tap reads that tag back in
 * onClick, dismisses the popup and sends a stat when stat info exists. It then calls the matching
 * config listener or opens the download page or settings. onClick uses the config stored by the
 * last updateSource, so the rows and their actions come from the same config.
 */
package cn.brivovia.game9.biz.moremenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.popupmenu.MenuItemType;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.util.GameUtil;

import java.util.Locale;

/**
 * The "more" drop-down menu: share, favourite and follow entries for the listeners the MenuConfig
 * holds, then download manager and settings.
 */
public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

    private final Context context;
    private final LinearLayout container;
    private MenuConfig config;

    public MoreMenuPopup(Context context, MenuConfig config) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xF0333333));
        setFocusable(true);
        // Focusable and outside-touchable together let a tap outside the popup close it.
        setOutsideTouchable(true);
        // Called from the constructor, so a new popup already has its rows; later calls rebuild
        // them in place.
        updateSource(config);
    }

    /** Rebuilds the entries for config (null: only download manager and settings). */
    public void updateSource(MenuConfig config) {
        this.config = config;
        // Old rows are removed first, so calling updateSource again does not duplicate entries.
        container.removeAllViews();
        if (config != null) {
            // Share appears when either listener is set; onClick prefers shareListener and falls
            // back to downloadListener.
            if (config.shareListener != null || config.downloadListener != null) {
                addItem(MenuItemType.SHARE, R.string.menu_share);
            }
            // listener takes precedence over favoriteListener. Its isFavorited() picks the label,
            // while favoriteListener always shows the add label.
            if (config.listener != null) {
                addItem(MenuItemType.FAVORITE,
                        config.listener.isFavorited() ? R.string.menu_unfavorite : R.string.menu_favorite);
            } else if (config.favoriteListener != null) {
                addItem(MenuItemType.FAVORITE, R.string.menu_favorite);
            }
            if (config.followListener != null) {
                // The label reflects isFollowing() when the rows are built and changes only on the
                // next updateSource.
                addItem(MenuItemType.FOLLOW,
                        config.followListener.isFollowing() ? R.string.menu_unfollow : R.string.follow);
            }
        }
        // These two rows are always added, and always last, even when config is null.
        addItem(MenuItemType.DOWNLOAD_MANAGER, R.string.download_manager);
        addItem(MenuItemType.SETTING, R.string.settings);
    }

    private void addItem(MenuItemType type, int textRes) {
        TextView item = new TextView(context);
        // 12dp scaled by screen density; for example, density 3 gives 36px vertical and 72px
        // horizontal padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.WHITE);
        item.setText(textRes);
        item.setTag(type);
        item.setOnClickListener(this);
        container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        MenuItemType type = (MenuItemType) v.getTag();
        // Dismissed before any action, so the popup is gone before a listener or page opens.
        dismiss();
        if (config != null && config.statInfo != null) {
            // The stat key is "btn_" plus the type name lower-cased with Locale.US, e.g.
            // DOWNLOAD_MANAGER gives btn_download_manager. The fixed locale keeps the key the same
            // in every device language.
            StatHelper.sendStatDefault("btn_" + type.name().toLowerCase(Locale.US), config.statInfo.a1, "", "");
        }
        switch (type) {
            case SHARE:
                // Reached only for a row updateSource added, which required a non-null config and
                // one of the two listeners.
                if (config.shareListener != null) {
                    config.shareListener.onShare();
                } else {
                    config.downloadListener.onDownload();
                }
                break;
            case FAVORITE:
                // GameMenuListener: onRefresh adds the favourite, onDismiss removes it.
                if (config.listener == null) {
                    // Without listener, the FAVORITE row exists only because favoriteListener was
                    // set.
                    config.favoriteListener.onFavorite();
                } else if (config.listener.isFavorited()) {
                    config.listener.onDismiss();
                } else {
                    config.listener.onRefresh();
                }
                break;
            case FOLLOW:
                // isFollowing() is asked again at tap time, so the action matches the current
                // state even if the label does not.
                if (config.followListener.isFollowing()) {
                    config.followListener.onUnfollow();
                } else {
                    config.followListener.onFollow();
                }
                break;
            case DOWNLOAD_MANAGER:
                GameUtil.switchToPage("download_upgrade", null, null);
                break;
            case SETTING:
                ActivityLauncher.launchSubActivity(context, DialogManager.PAGE_SETTINGS);
                break;
            default:
                break;
        }
    }
}
