/*
 * Finishes a cache clear begun by ClearCacheTask: while the app's package is running it shows the
 * measured size in a toast, then it always re-enables the clear-cache button.
 */
package cn.brivovia.game9.biz.settings;

import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.FileUtils;

class ClearCacheResultTask implements Runnable{
	final long freedBytes;
	final ClearCacheTask task;

	ClearCacheResultTask(ClearCacheTask t,long bytes){
		task = t;
		freedBytes = bytes;
	}

	@Override
	public void run(){
		if (IoUtils.isPackageRunning(task.owner.app, task.owner.app.getPackageName())) {
			task.owner.app.showAnimationsToast("清除缓存完成,释放了" + FileUtils.formatSize(freedBytes) + "空间", null, 0,
					0);
		}
		task.owner.btnClearCache.setEnabled(true);
	}
}
