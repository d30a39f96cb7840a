/*
 * Unchecks the silent-install toggle and shows a toast saying the phone has no root permission.
 */
package cn.brivovia.game9.biz.settings;

class RootDeniedTask implements Runnable{

	final RootCheckTask task;
	RootDeniedTask(RootCheckTask t){
		task = t;
	}
	@Override
	public void run() {
		task.button.setChecked(false);
		task.owner.app.showAnimationsToast("手机未获得root权限", null, 0, 0);
	}
}
