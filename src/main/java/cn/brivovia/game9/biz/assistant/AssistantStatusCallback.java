package cn.brivovia.game9.biz.assistant;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.launch.AppLaunchListener;

/**
 * Shows the floating view over a launched game the client knows and hides it over other apps.
 */
public class AssistantStatusCallback extends AppLaunchListener {
	final AssistantManager manager;

	public AssistantStatusCallback(AssistantManager manager) {
		this.manager = manager;
	}

	@Override
	public void onAppLaunch(String pkgName, String appName, String portraitUrl) {
		BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
		// The user can close the assistant for good from its close confirm (pref_show_assistant).
		if (app.getPrefs().getBoolean("pref_show_assistant", true) && app.getDownloadManager().isDownloadedGame(pkgName)) {
			showFloatingView(pkgName);
		} else {
			hideFloatingView();
		}
	}

	@Override
	public void onAppExit(String pkgName, long enterTimestamp, long exitTimestamp) {
	}

	public void showFloatingView(String pkgName) {
		// An enabled value of 0 turns the view off, and any other value counts as on. An existing
		// view is moved for the new package instead of being added again.
		if (manager.enabled != 0) {
			if (manager.floatingView == null) {
				manager.floatingView = new FloatingAssistantView(BrivoViaClientApplication.getInstance(), pkgName);
			} else {
				manager.floatingView.updateLayout(pkgName);
			}
		}
	}

	public void hideFloatingView() {
		if (manager.floatingView != null) {
			manager.floatingView.remove();
			manager.floatingView = null;
		}
	}
}
