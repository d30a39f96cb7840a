// Stand-in for code.util.App, the Application base class of an injected ad SDK (not the app's own).
// It keeps the statics the ad widgets read; this stand-in turns the ads off.
package code.util;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
	/** Whether the custom ad view may show an ad: never in this stand-in. */
	public static boolean advertShow = false;
	/** Banner refresh period, ms. */
	public static long refreshtime = 30000;
	/** Delay before the first banner refresh after the window gains focus, ms. */
	public static long defaulttime = 5000;
	/** How long a closed banner stays closed, ms. */
	public static long closewaittime = 60000;
	/** Close button size/margin in dp; a negative value puts it on the left. */
	public static int closestyle = 0;
	/** Whether the banner shows a close button. */
	public static boolean allowcloseShow = false;
	/** DownloadManager id to file name of the APK downloads started from ads. */
	public static final Map<Long, String> downloadlist = new HashMap<Long, String>();
	/** The application context, set in onCreate. */
	public static Context globlecontext;

	@Override
	public void onCreate() {
		super.onCreate();
		globlecontext = this;
	}
}
