/*
 * Shows the download and install settings page with four toggles stored in SharedPreferences, plus
 * a header whose back button leaves the page and whose title scrolls to the top. Three toggles are
 * written directly on change. Turning silent install on is handed to RootCheckTask on a pool
 * thread, which stores the value only after a root check passes and otherwise has RootDeniedTask
 * uncheck the toggle.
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
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

public class DownloadSettingsFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, MessageListener {

	private ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once; the getBoolean defaults below decide what each toggle shows before its key
		// has ever been written: silent install off and the other three on.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.settings_download, null);
			findView(R.id.btnHeaderBarBack).setOnClickListener(this);
			TextView title = (TextView) findView(R.id.tvHeaderBarTitle);
			title.setText(getString(R.string.settings_download));
			title.setOnClickListener(this);

			scrollView = (ScrollView) findView(R.id.settingScrollViewID);

			((ToggleButton) findView(R.id.cbSilentInstall))
					.setOnCheckedChangeListener(this);
			((ToggleButton) findView(R.id.cbAutoInstall))
					.setOnCheckedChangeListener(this);
			((ToggleButton) findView(R.id.cbAutoDeletePkg))
					.setOnCheckedChangeListener(this);
			((ToggleButton) findView(R.id.cbUninstallAutoDeletePkg))
					.setOnCheckedChangeListener(this);

			SharedPreferences prefs = app.getPrefs();
			((ToggleButton) findView(R.id.cbSilentInstall)).setChecked(prefs
					.getBoolean("silent_install", false));

			((ToggleButton) findView(R.id.cbAutoInstall)).setChecked(prefs
					.getBoolean("auto_install", true));

			((ToggleButton) findView(R.id.cbAutoDeletePkg)).setChecked(prefs
					.getBoolean("auto_delete_pkg", true));
			((ToggleButton) findView(R.id.cbUninstallAutoDeletePkg)).setChecked(prefs
					.getBoolean("pref_uninstall_auto_delete_pkg", true));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only the header's back button and title use this listener; the toggles go through
		// onCheckedChanged.
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			this.goBack();
			break;
		case R.id.tvHeaderBarTitle: {
			scrollToTop();
			break;
		}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only user touches pass, so RootDeniedTask's setChecked(false) and the initial setChecked
		// calls are ignored and never rewrite prefs.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
				case R.id.cbSilentInstall:
					// Turning on writes nothing here: silent_install keeps its stored value until
					// RootCheckTask confirms root, while the toggle already shows on.
					if (isChecked) {
						ThreadPools.runOnPool(new RootCheckTask(this, buttonView));
					} else {
						// Turning off needs no check, so false is committed at once.
						app.getPrefs().edit()
								.putBoolean("silent_install", false).commit();
						StatManager.getInstance().addStat("btn_turnoff`gd_sz_xzaz_jmaz``");
					}
					break;
				case R.id.cbAutoInstall:
					app.getPrefs().edit()
							.putBoolean("auto_install", isChecked).commit();
					if (isChecked) {
						StatManager.getInstance().addStat("btn_turnon`gd_sz_xzaz_zdaz``");
					} else {
						StatManager.getInstance().addStat("btn_turnoff`gd_sz_xzaz_zdaz``");
					}
					break;
				case R.id.cbAutoDeletePkg:
					app.getPrefs().edit()
							.putBoolean("auto_delete_pkg", isChecked).commit();
					if (isChecked) {
						StatManager.getInstance().addStat("btn_turnon`gd_sz_xzaz_zdscazb``");
					} else {
						StatManager.getInstance().addStat("btn_turnoff`gd_sz_xzaz_zdscazb``");
					}
					break;
				case R.id.cbUninstallAutoDeletePkg:
					// Unlike the other toggles, this one records no stat.
					app.getPrefs().edit()
							.putBoolean("pref_uninstall_auto_delete_pkg", isChecked).commit();
					break;
			}
		}
	}

	@Override
	public void onMessage(Message2 msg) {

	}

	@Override
	public void scrollToTop() {
		super.scrollToTop();
		// Needs onCreateView to have assigned scrollView first.
		scrollView.scrollTo(0, 0);
	}
}
