/*
 * Downloads APKs through the system DownloadManager and opens the package installer for them. Each
 * enqueued download id is stored with its file name in App.downloadlist, so the completion
 * broadcast can map it back to a file under Util.getSDPath(). downloadapk first tries to install
 * an existing file with the same name and enqueues only when none is found. openurl sends other
 * links to WebViewActivity. Below API 9, downloadapk hands the URL to whatever activity can view
 * it.
 */
package code.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import code.util.App;
import code.util.Util;

import java.io.File;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Build.VERSION.SDK_INT >= 9)
			try {
				String action = intent.getAction();
				if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// Defaults to -1 when the extra is missing. Downloads not started by
					// downloadapk have no entry, so they are ignored here.
					long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					String s_path = Util.getSDPath();
					String f_name = App.downloadlist.get(reference);
					if(s_path != null && f_name != null) {
						// Joins Util.getSDPath and the tracked name, the same path downloadapk
						// checks before enqueuing.
						if(install(context,s_path + "/" + f_name))
							Toast.makeText(App.globlecontext.getApplicationContext(), f_name + " 下载完成",Toast.LENGTH_SHORT).show();
						// The entry is removed whether or not an installable file was found. It
						// stays in the map when the SD path is null.
						App.downloadlist.remove(reference);
					}
				}
			}
			catch (Exception e) {
				Log.e("TAG","Exception: "  + Log.getStackTraceString(e));
			}
	}
	
	public static void downloadapk(String url) {
		try {
			if(Build.VERSION.SDK_INT >= 9) {
				String s_path = Util.getSDPath();
				String f_name = Util.getDecodeName(url);
				if(s_path != null && f_name != null) {
					// A non-empty file already at that path is sent to the installer instead of
					// being downloaded again. Otherwise, a name already tracked is made unique by
					// dropping its last four characters and appending the clock digits from index
					// 10 onward plus ".apk": "game.apk" at 1234567890456 ms becomes "game456.apk".
					if(install(App.globlecontext,s_path + "/" + f_name))
						Toast.makeText(App.globlecontext.getApplicationContext(), f_name + " 已经下载", Toast.LENGTH_SHORT).show();
					else {					
						//重命名
						if(App.downloadlist.containsValue(f_name))
							f_name = f_name.substring(0, f_name.length()-4) + String.valueOf(System.currentTimeMillis()).substring(10) +".apk";
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
						request.setMimeType(mimeString);
						request.setVisibleInDownloadsUi(true);
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
						if (Build.VERSION.SDK_INT >= 11)
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setTitle(f_name);
						// Saves into the public Downloads directory under the possibly renamed
						// name.
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,f_name);
						DownloadManager dm = (DownloadManager) App.globlecontext.getSystemService(Context.DOWNLOAD_SERVICE);
						long myReference = dm.enqueue(request);
						Toast.makeText(App.globlecontext.getApplicationContext(),"开始下载",Toast.LENGTH_SHORT).show();
						// Once more than 8 downloads are tracked, the map is emptied. Completions
						// of those earlier downloads are then no longer matched and are not
						// installed automatically.
						if(App.downloadlist.size() > 8)
							App.downloadlist.clear();
						//放入list中进行安装的跟踪
						App.downloadlist.put(myReference, f_name);
					}
				}
				else
					Toast.makeText(App.globlecontext.getApplicationContext(),"需要SD卡",Toast.LENGTH_SHORT).show();
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.globlecontext.startActivity(intent);
			}
		}
		catch (Exception e) {
			Log.e("TAG","Exception: "  + Log.getStackTraceString(e));
		}
	}
	
	private static boolean install(Context context,String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		if(file != null && file.length() > 0 && file.exists() && file.isFile()) {
			Intent i = new Intent(Intent.ACTION_VIEW); 
			i.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			flag = true;
		}
		return flag;
	}

	/**
	 * Passes the link under "extra_url", the key WebViewActivity reads.
	 */
	public static void openurl(String url) {
		Intent intent = new Intent(App.globlecontext, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_url", url);
		App.globlecontext.startActivity(intent);
	}
}
