/*
 * Downloads an APK off the UI thread and hands it to the system package installer. doInBackground
 * saves the first URL's content to "_upgrade.apk" in the upgrade directory through
 * ApiClient.downloadToFile, and a DownloadProgressListener sends each percentage back through
 * postProgress. AsyncTask then runs onProgressUpdate and onPostExecute on the UI thread, where
 * they update or dismiss the ProgressMessageBox. The apkFile field is written in the background
 * step and read only after it has finished. A failed download is logged and shown to the user as a
 * toast.
 */
package cn.brivovia.game9.biz.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.ProgressMessageBox;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;

public class ApkDownloadTask extends AsyncTask<String, Long, Boolean> {

	private Activity activity;
	private ProgressMessageBox progressView;
	private File apkFile;

	public ApkDownloadTask(Activity activity, ProgressMessageBox progressView) {
		this.activity = activity;
		this.progressView = progressView;
	}

	@Override
	protected Boolean doInBackground(String... apkUrl) {
		return download(apkUrl);
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		updateProgress(progress);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

	// Lets the download listener report progress through the protected publishProgress
	void postProgress(Long progress) {
		publishProgress(progress);
	}

	protected Boolean download(String... apkUrl) {
		// Only the first argument is used, and execute() must be passed at least one URL. Any
		// exception, including a bad path or a network error, becomes a false result.
		String url = apkUrl[0];
		try {
			// The file name is fixed, so every download writes over the same file.
			apkFile = new File(GameUtil.getUpgradeDir(activity), "_upgrade.apk");
			return ApiClient.downloadToFile(url, apkFile, new DownloadProgressListener(this));
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * The value is already a percentage from 0 to 100, so 42 sets the bar to 42 and the text to
	 * "42%".
	 */
	protected void updateProgress(Long... progress) {
		progressView.setProgress(progress[0].intValue());
		progressView.setMessage(progress[0] + "%");
	}

	protected void onDownloadFinished(Boolean result) {
		// The box is dismissed on both outcomes. On success the activity is finished and the
		// installer is launched for the saved file.
		progressView.dismissIfShowing();
		if (result) {
			activity.finish();
			installApk(apkFile);
		} else {
			BrivoViaClientApplication.getInstance().showAnimationsToast("下载失败.", null, 0, 0);
		}
	}

	private void installApk(File apkFile) {
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system pick its installer for the file URI.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

}
