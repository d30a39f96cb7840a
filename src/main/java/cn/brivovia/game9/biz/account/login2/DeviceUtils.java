/*
 * Static helpers built on AccountState.appContext: orientation, free megabytes on internal and
 * external storage, a foreground check, asset opening and toasts. InitCtrl uses the space checks
 * to refuse initialization, and RegisterCtrl uses showToast.
 */
package cn.brivovia.game9.biz.account.login2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DeviceUtils {
	public static Context getAppContext() {
		return AccountState.appContext;
	}

	public static boolean isPortrait() {
		// Anything other than landscape, undefined included, counts as portrait.
		return getAppContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static double getExternalFreeMb() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize = statFs.getBlockSize();
		// blockSize is a long, so the product is computed in long arithmetic. Dividing bytes by
		// 1048576 gives megabytes; for example, 4096-byte blocks with 25600 available give 100.0.
		return blockSize * statFs.getAvailableBlocks() / 1048576.0D;
	}

	public static double getInternalFreeMb() {
		StatFs statFs = new StatFs(getAppContext().getFilesDir().getPath());
		long blockSize = statFs.getBlockSize();
		return blockSize * statFs.getAvailableBlocks() / 1048576.0D;
	}

	public static boolean hasFreeExternalSpace(int minFreeMb) {
		File externalDir = Environment.getExternalStorageDirectory();
		// Unmounted or unwritable storage gives false. The comparison is strict, so exactly
		// minFreeMb free also gives false.
		return (Environment.getExternalStorageState().equals("mounted")) && (externalDir.canWrite()) && (minFreeMb < getExternalFreeMb());
	}

	public static boolean hasFreeInternalSpace(int minFreeMb) {
		// The comparison is strict: with InitCtrl's argument of 2, exactly 2.0 MB free fails.
		return getInternalFreeMb() > minFreeMb;
	}

	public static boolean isAppInForeground() {
		boolean inForeground = false;
		try {
			// Only the top task is fetched. The app counts as foreground when that task's base
			// activity belongs to this package. Any exception or OutOfMemoryError is logged and
			// yields false.
			List runningTasks = ((ActivityManager) AccountState.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			if ((runningTasks != null) && (runningTasks.size() > 0)) {
				String packageName = AccountState.appContext.getPackageName();
				boolean isOwnTask = ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).baseActivity.getPackageName().equals(packageName);
				if (isOwnTask)
					inForeground = true;
			}
		} catch (Exception e) {
			Logger.error(e);
		} catch (OutOfMemoryError e) {
			Logger.error(e);
		}
		return inForeground;
	}

	public static InputStream openAsset(String fileName)
			throws IOException {
		return AccountState.appContext.getAssets().open(fileName);
	}

	public static void showToast(String text) {
		showToastWithType(text, ToastType.ERROR);
	}

	public static void showToastWithType(String text, ToastType type) {
		// The warning icon is the default; only SUCCESS swaps in the tick.
		int iconRes = R.drawable.toast_icon_sigh;
		switch (type) {
			case SUCCESS:
				iconRes = R.drawable.toast_icon_tick;
				break;
			default:
				break;
		}
		// The toast is posted as a ToastRunnable instead of being shown within this call.
		ThreadPools.post(new ToastRunnable(text, iconRes));
	}
}
