package cn.brivovia.game9.biz.assistant;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.launch.AppLaunchListener;

/**
 * Shows and hides the floating view for the manager; the launch and exit callbacks do nothing.
 */
public class AssistantStatusCallback extends AppLaunchListener {
	final AssistantManager manager;

	public AssistantStatusCallback(AssistantManager manager) {
		this.manager = manager;
	}

	@Override
	public void onAppLaunch(String pkgName, String appName, String portraitUrl) {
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
		if (manager.enabled != 0 && manager.floatingView != null) {
			manager.floatingView.remove();
			manager.floatingView = null;
		}
	}
}
