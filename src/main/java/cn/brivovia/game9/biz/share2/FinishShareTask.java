/*
 * Second step of an asynchronous share, posted by PrepareShareTask: hides the loading dialog, then
 * hands the filled parameters to onFinish.
 */
package cn.brivovia.game9.biz.share2;

class FinishShareTask implements Runnable {

    final PrepareShareTask task;

    FinishShareTask(PrepareShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.action.hideLoading();
        // 填充参数之后的一些操作
        task.action.onFinish(task.action.params);
    }
}
