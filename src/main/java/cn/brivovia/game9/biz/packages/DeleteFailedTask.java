/*
 * Failure path of a packet delete: closes the spinner DeleteConfirmListener opened and shows a
 * "retry" toast.
 */
package cn.brivovia.game9.biz.packages;

class DeleteFailedTask implements Runnable {

	final DeleteTask task;

	DeleteFailedTask(DeleteTask deletetask) {
		task = deletetask;
	}

	public void run() {
		task.task.fragment.loadingDialog.dismissIfShowing();
		task.task.fragment.app.showAnimationsToast("删除失败,请重试", null, 0, 0);
	}
}
