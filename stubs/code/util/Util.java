// Stand-in for code.util.Util, the helper class of an injected ad SDK (not the app's own).
// It serves no ad: no banner network, no stored ad object; the storage, network and image helpers work.
package code.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Util {
	/** Ad network of the banner: 1 Baidu, 2 GDT, 3 Mediav; 0 = none. */
	public static int getBannerType() {
		return 0;
	}

	/** Ad network ids (GDT app id, GDT position id, Mediav id); none are configured. */
	public static String[] getMetas() {
		return new String[3];
	}

	/** The stored serialized ad, or null when there is none. */
	public static String getObject() {
		return null;
	}

	/** The ad held in a stored object; the stand-in holds none. */
	public static Adinfo deSerialization(String objstr) {
		return null;
	}

	public static boolean hasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) App.globlecontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static boolean sdMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The public download folder, where ad APKs are saved; null without external storage. */
	public static String getSDPath() {
		if (!sdMounted())
			return null;
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
	}

	/** The WebView cache folder on external storage; null without it. */
	public static String getDataSDPath() {
		if (!sdMounted())
			return null;
		File dir = App.globlecontext.getExternalCacheDir();
		return dir == null ? null : dir.getPath();
	}

	/** The APK file name of a download URL: its last path segment, with ".apk" added if missing. */
	public static String getDecodeName(String url) {
		String name = url == null ? null : Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0)
			return null;
		return name.endsWith(".apk") ? name : name + ".apk";
	}

	private static Paint stroke(int color, float width) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		p.setStrokeCap(Paint.Cap.ROUND);
		return p;
	}

	/** Banner close button: a grey circle with a white cross. */
	public static Bitmap getCloseimg() {
		Bitmap bmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(0x99000000);
		c.drawCircle(24, 24, 23, fill);
		Paint line = stroke(Color.WHITE, 4);
		c.drawLine(15, 15, 33, 33, line);
		c.drawLine(33, 15, 15, 33, line);
		return bmp;
	}

	/** Landing-page refresh button: an open circle with an arrow head. */
	public static Bitmap getRefreshimg() {
		Bitmap bmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Paint line = stroke(0xff666666, 4);
		c.drawArc(new RectF(10, 10, 38, 38), 300, 300, false, line);
		c.drawLine(31, 8, 33, 15, line);
		c.drawLine(33, 15, 26, 17, line);
		return bmp;
	}

	/** Landing-page top bar background: light grey with a darker bottom line. */
	public static Bitmap getBgimg() {
		Bitmap bmp = Bitmap.createBitmap(1, 44, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xfff5f5f5);
		bmp.setPixel(0, 43, 0xffdddddd);
		return bmp;
	}

	/** The badge image named by an ad's flag; there are no ads, so none. */
	public static Bitmap getPushimg(Context context, String flag) {
		return null;
	}
}
