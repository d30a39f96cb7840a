/*
 * Shows the common settings page: a shortcut button, a clear-cache button and two toggles backed
 * by SharedPreferences. When the user changes a toggle, the new value is committed to prefs,
 * reported to StatManager and broadcast through eventCenter. Clearing the cache runs
 * ClearCacheTask on a pool thread, which calls getCacheSize and then clearCache on this fragment.
 * It then hands the total to ClearCacheResultTask, which re-enables btnClearCache. The views are
 * built only on the first onCreateView, and scrollToTop relies on that.
 */
package cn.brivovia.game9.biz.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.ShortcutUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.system.service.UpgradeService;

import org.json.JSONObject;

public class CommonSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MessageListener {
    /**
     * Package-private so ClearCacheResultTask can re-enable it after a clear; it stays disabled
     * from the tap until then.
     */
    View btnClearCache;
    private ScrollView scrollView;
    private View btnShortCut;
    private boolean active = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and toggle states are set up only the first time; later calls reuse
        // rootView, so the toggles are not re-read from prefs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.settings_common, null);

            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            TextView title = (TextView) findView(R.id.tvHeaderBarTitle);
            title.setText(getActivity().getString(R.string.settings_common));
            title.setOnClickListener(this);

            scrollView = (ScrollView) findView(R.id.settingScrollViewID);

            btnShortCut = findView(R.id.btnShortCut);
            btnShortCut.setOnClickListener(this);
            btnClearCache = findView(R.id.btnClearCache);
            btnClearCache.setOnClickListener(this);

            ((ToggleButton) findView(R.id.receiveNotification)).setOnCheckedChangeListener(this);
            ((ToggleButton) findView(R.id.cbNoImages)).setOnCheckedChangeListener(this);
            // The listeners are attached above, so these setChecked calls fire onCheckedChanged;
            // the isPressed check there keeps them from writing the values back or logging stats.
            SharedPreferences prefs = app.getPrefs();
            ((ToggleButton) findView(R.id.cbNoImages)).setChecked(prefs.getBoolean("pref_no_images",
                    false));
            ((ToggleButton) findView(R.id.receiveNotification)).setChecked(prefs.getBoolean("pref_receive_notifications", true));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 获取缓存尺寸
     */
    final long getCacheSize() {
        // Sums two directories, leaving out the upgrade directory while UpgradeService is running,
        // so the total matches the set of directories clearCache deletes.
        long result = 0;
        if (!IoUtils.isServiceRunning(app, UpgradeService.class.getCanonicalName())) {
            result += IoUtils.getDirSize(GameUtil.getUpgradeDir(app), false);
        }
        result += IoUtils.getDirSize(GameUtil.getWebImageDir(app), false);
        return result;
    }

    /**
     * Deletes the directories that getCacheSize measures, leaving out the same one.
     */
    final void clearCache() {
        if (!IoUtils.isServiceRunning(app, UpgradeService.class.getCanonicalName())) {
            FileUtils.deleteRecursively(GameUtil.getUpgradeDir(app));
        }
        FileUtils.deleteRecursively(GameUtil.getWebImageDir(app));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                this.goBack();
                break;
            case R.id.tvHeaderBarTitle:
                scrollToTop();
                break;
            // The button is disabled before the task is queued, so repeated taps cannot start a
            // second clear while one runs; ClearCacheResultTask enables it again.
            case R.id.btnClearCache:
                StatManager.getInstance().addStat("btn_clearcache`gd_sz_tysz_qchc``");
                app.showAnimationsToast("开始清除缓存...", null, 0, 0);
                btnClearCache.setEnabled(false);
                ThreadPools.runOnPool(new ClearCacheTask(this));
                break;
            case R.id.btnShortCut: {
                createShortcut();
                StatManager.getInstance().addStat("btn_shortcut`gd_sz_tysz_cjkjfs``");
                break;
            }
        }
    }

    private void createShortcut() {
        int shortcutCount = ShortcutUtils.countShortcuts(app,
                app.getString(R.string.mygame_name), app.getPackageName());
        // A positive count means the shortcut already exists, so only a toast is shown; a count of
        // exactly zero adds the launcher shortcut before the toast.
        if (shortcutCount > 0) {
            app.showAnimationsToast("快捷方式已添加", null, 0, 0);
        } else {
            if (shortcutCount == 0) {
                ShortcutUtils.addLauncherShortcut(app,
                        app.getString(R.string.mygame_name), R.drawable.icon_mygame);
            }
            app.showAnimationsToast("我的游戏快捷方式已创建", null, 0, 0);
        }
    }

    private void notifySettingsChanged() {
        try {
            // Reads pref_no_images back after onCheckedChanged has committed it, so the JSON, for
            // example {"image_disabled":true}, carries the new value; any exception while building
            // or posting is logged rather than thrown.
            JSONObject obj = new JSONObject();
            obj.put("image_disabled", app.getPrefs().getBoolean(
                    "pref_no_images", false));
            eventCenter.post(
                    EventType.SETTINGS_CHANGED,
                    obj.toString(),
                    2);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out programmatic setChecked calls, such as those in onCreateView,
        // which then change nothing here.
        if (buttonView.isPressed()) {

            switch (buttonView.getId()) {

                case R.id.receiveNotification://允许接受推送消息
                    // commit writes synchronously, so the value is stored before the event below
                    // is posted and any listener reading prefs sees it.
                    app.getPrefs().edit().putBoolean("pref_receive_notifications",
                            isChecked).commit();
                    if (isChecked) {
                        StatManager.getInstance().addStat("btn_turnon`gd_sz_tysz_tzlxx``");
                    } else {
                        StatManager.getInstance().addStat("btn_turnoff`gd_sz_tysz_tzlxx``");
                    }
                    eventCenter.post(EventType.SETTING_CONFIG_NOTIFICATIONS_RECEIVE,
                            null,
                            2);
                    break;

                case R.id.cbNoImages:
                    app.getPrefs().edit().putBoolean("pref_no_images",
                            isChecked).commit();
                    if (isChecked) {
                        StatManager.getInstance().addStat("btn_turnon`gd_sz_tysz_wtsll``");
                    } else {
                        StatManager.getInstance().addStat("btn_turnoff`gd_sz_tysz_wtsll``");
                    }
                    // The no-images toggle posts two events: this one carrying the boolean, then
                    // SETTINGS_CHANGED with the JSON body built in notifySettingsChanged.
                    eventCenter.post(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE,
                            isChecked, 2);
                    notifySettingsChanged();

                    break;
            }
        }
    }

    @Override
    public void onMessage(Message2 message) {
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // scrollView is assigned in onCreateView, which must have run before this is called.
        scrollView.scrollTo(0, 0);
    }
}
