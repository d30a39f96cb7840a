/*
 * Base for activities that need the application initialised: onCreate either redirects to
 * UserGuideActivity and finishes, or calls onReady for subclasses. Two helpers are built lazily: a
 * dialog manager, and a startup controller of the DialogManager type from this package.
 * runStartupChecks uses the controller to show an exit dialog whose callbacks call
 * killMainProcess. That method posts an EXIT event and then kills the process from a separate
 * thread after a short wait.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;

/**
 * 启动Activity的基类，未初始化时跳转至用户指南界面
 * 
 * 
 */
public class BaseStartupActivity extends FragmentActivity {
	/**
	 * A type from this package, distinct from the imported DialogManager used for dialogManager;
	 * created on the first getStartupController call.
	 */
	private cn.brivovia.game9.activity.DialogManager startupController;
	private DialogManager dialogManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragment debug logging is switched on before super.onCreate so that any fragment
		// restoring in the superclass is logged too.
		if (Logger.isDebug()) {
			android.support.v4.app.FragmentManager.enableDebugLogging(true);
		}

		super.onCreate(savedInstanceState);

		BrivoViaClientApplication application = (BrivoViaClientApplication) (getApplication());

		boolean isRecover = false;
		if (savedInstanceState != null) {
			// A saved state carrying NEED_RECOVER_KEY marks a restore. The application-wide flag
			// is then set, so later onCreate calls in any subclass also skip the redirect.
			isRecover = savedInstanceState
					.getBoolean(BaseAccountActivity.NEED_RECOVER_KEY, false);
			if (isRecover) {
				BrivoViaClientApplication.getInstance().flag = true;
			}
		}

		// Redirects only when the application is not initialised, this instance is not restoring
		// and the shared flag is unset; any one of these lets onReady run instead.
		if (!application.isInitialized() && !isRecover&& !BrivoViaClientApplication.getInstance().flag ) {
			// 因某种原因没有进入启动过渡界面，则立即跳转至启动过渡界面
			Intent intent = new Intent(this, UserGuideActivity.class);
			if (this.getIntent() != null) {
				// launchmygamespage is put explicitly with a false default, then all original
				// extras are copied over it, so an absent value still arrives as false.
				intent.putExtra("launchmygamespage", this.getIntent().getBooleanExtra("launchmygamespage",false));
				intent.putExtras(this.getIntent());
			}
			intent.putExtra("bundle_key_from_main_activity", true);
			startActivity(intent);

			finish();
		} else {
			onReady();
		}
	}

	/**
	 * Hook for subclasses, called from onCreate only when no redirect happened.
	 */
	protected void onReady() {
		// ignore
	}

	/**
	 * 获取模态对话框管理器
	 * 
	 * @return 模态对话框管理器
	 */
	public DialogManager getDialogManager() {
		// Created on first use and reused afterwards.
		if (dialogManager == null) {
			dialogManager = new DialogManager(this);
		}
		return dialogManager;
	}

	/**
	 * 获取启动任务控制器
	 * 
	 * @return 启动任务控制器
	 */
	public cn.brivovia.game9.activity.DialogManager getStartupController() {
		if (startupController == null) {
			startupController = new cn.brivovia.game9.activity.DialogManager();
		}
		return startupController;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns false without creating the manager when none exists yet; otherwise it checks for a
	 * dialog registered under the fragment's key.
	 */
	public boolean hasCachedItem(BaseFragment fragment) {
		return dialogManager != null
				&& dialogManager.findDialog(fragment.getFragmentKey()) != null;
	}

	/**
	 * 检测是否有模态对话框需要显示，依次弹出
	 */
	public void runStartupChecks() {
		// Both callbacks end the process from their first button; the primary one may refresh
		// downloads first.
		getStartupController().showExitDialog(this,
				new MainStartupCallback(this),
				new MainStartupFallbackCallback(this));
	}

	/**
	 * 结束主进程
	 */
	void killMainProcess() {
		// The EXIT event is posted before the kill thread starts; that thread stops stat sending
		// and waits 800 ms before killing the process.
		BrivoViaClientApplication.getInstance().getEventCenter()
				.post(EventType.EXIT, null, 3);
		new Thread(new KillMainProcessRunnable(this), "KillMainProcess")
				.start();
	}
}
