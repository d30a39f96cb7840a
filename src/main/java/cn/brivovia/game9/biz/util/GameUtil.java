/*
 * Static helpers shared across the client. Most keep no state; the exceptions are the lazily
 * cached channelId, the mutable specialChannels list, and the page tables filled in the static
 * block. Navigation runs from switchToPage through switchToTabPage to buildPageUrl, which adds the
 * html root, merges params through buildUrl and applies the url mapping. The sub-activity id comes
 * from PAGE_IDS, falling back to the type pageTypeOfUrl derives from the final url. encrypt and
 * unscrambleBytes share one key and one layout, a 16-byte IV followed by the cipher text, so only
 * output of encrypt decrypts.
 */
package cn.brivovia.game9.biz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.ui.RefCountedBitmapDrawable;
import cn.brivovia.game9.biz.download.impl.InstalledGamesManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.db.BookmarkDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.parcel.recommend.RecommendKeywordInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.cache.ImageCache;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.Message2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中心通用工具: 设备标识与渠道, 存储目录, 页面跳转, URL参数, 请求加密等
 */
public class GameUtil {

	/**
	 * AES-128 key of the request/response/debug-log cipher (AES/CBC/PKCS5Padding). Cipher text is
	 * the 16-byte random IV followed by the encrypted bytes.
	 */
	public static final String API_CIPHER_KEY = "brivovia-game9-k";

	/**
	 * Channels treated as special by isSpecialChannel (type-2 notifications held back for the
	 * first 7 days). Shared and mutable, like PrefKeys.specialPackages.
	 */
	public static List<String> specialChannels = new ArrayList<String>();

	/** Page ids of the pages that have no id elsewhere in the code; the page table must use the same. */
	public static final int PAGE_GIFT = 1029;
	public static final int PAGE_NETGAME = 1030;
	public static final int PAGE_FORUM = 1031;
	public static final int PAGE_ACTIVITY = 1050;
	public static final int PAGE_COMMENT = 1032;

	private static final int IV_LENGTH = 16;
	private static final String PREF_TEMPLATE_VERSION = "pref_template_version";
	private static final String PREF_PLAY_GAME_SORT = "pref_play_game_sort";

	/** Page types shown as tabs of the home screen (HomeView.selectTab keys). */
	private static final List<String> HOME_TABS = Arrays.asList("main", "rank", "discovery", "mygame");
	/**
	 * Page type to the id passed to launchSubActivityWithBundle; a type missing here yields null,
	 * which switchToTabPage replaces with the id of the url's type.
	 */
	private static final Map<String, Integer> PAGE_IDS = new HashMap<String, Integer>();
	/** First-tab template of a page, used when it is opened without a url. */
	private static final Map<String, String> DEFAULT_PAGE_URLS = new HashMap<String, String>();

	static {
		PAGE_IDS.put("game_detail", 1006);
		PAGE_IDS.put("common", 1007);
		PAGE_IDS.put("browser", 1008);
		PAGE_IDS.put("category_detail", 1013);
		PAGE_IDS.put("search", 1014);
		PAGE_IDS.put("collection_crack", 1022);
		PAGE_IDS.put("game_article", 1024);
		PAGE_IDS.put("game_event", 1027);
		PAGE_IDS.put("download_upgrade", 1059);
		PAGE_IDS.put("gift", PAGE_GIFT);
		PAGE_IDS.put("netgame", PAGE_NETGAME);
		PAGE_IDS.put("forum", PAGE_FORUM);
		PAGE_IDS.put("activity", PAGE_ACTIVITY);
		PAGE_IDS.put("game_comment", PAGE_COMMENT);

		DEFAULT_PAGE_URLS.put("game_detail", "/game/detail.html");
		DEFAULT_PAGE_URLS.put("game_article", "/article/list-news.html");
		DEFAULT_PAGE_URLS.put("collection_crack", "/collection/crack-1.html");
		DEFAULT_PAGE_URLS.put("gift", "/gift-1.html");
		DEFAULT_PAGE_URLS.put("netgame", "/netgame.html");
		DEFAULT_PAGE_URLS.put("forum", "/simpleforum-1.html");
		DEFAULT_PAGE_URLS.put("activity", "/activity/main.html");
		DEFAULT_PAGE_URLS.put("game_comment", "/game/comment.html");
	}

	/**
	 * Null until the first getChannelId; "" is cached like any other value, so an APK without a
	 * comment is read only once.
	 */
	private static String channelId;

	// ---------------------------------------------------------------- device and channel

	/**
	 * IMEI, or null when the device does not give it (no phone, no permission).
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			// An empty id is turned into null, so callers test a single absent value.
			return TextUtils.isEmpty(imei) ? null : imei;
		} catch (Exception e) {
			Logger.warn(e);
			return null;
		}
	}

	/**
	 * IMSI, or "" when unavailable.
	 */
	public static String getSubscriberId2(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			Logger.warn(e);
			return "";
		}
	}

	/**
	 * Wi-Fi MAC address, or "" when unavailable.
	 */
	public static String getMacAddress2(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The connection info is fetched twice; either call returning null yields "".
			String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			Logger.warn(e);
			return "";
		}
	}

	/**
	 * The client's uuid, created on first use.
	 */
	public static String getClientKey(Context context) {
		return BrivoViaClientApplication.getInstance().getUuid();
	}

	/**
	 * This client's channel, read once from its own APK ("" when the APK carries none).
	 */
	public static String getChannelId(Context context) {
		if (channelId == null) {
			channelId = readChannelFromApk(new File(context.getApplicationInfo().sourceDir));
		}
		return channelId;
	}

	/**
	 * The channel written in an APK's zip comment, "" when there is none or the file can't be read.
	 */
	public static String readChannelFromApk(File apk) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(apk);
			// The channel is the zip archive comment, so it is read without opening any entry;
			// trim drops surrounding whitespace.
			String comment = zip.getComment();
			return comment == null ? "" : comment.trim();
		} catch (IOException e) {
			Logger.warn(e);
			return "";
		} finally {
			// The finally block closes the zip on the success and failure paths alike, after the
			// return value is already chosen.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					Logger.warn(e);
				}
			}
		}
	}

	public static String getPlatformId(Context context) {
		return "android";
	}

	public static String getBuildType(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release";
	}

	public static boolean isSystemApp(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static boolean isSpecialChannel(Context context) {
		return specialChannels.contains(getChannelId(context));
	}

	/**
	 * The channel id is only hidden from a reader here; it is passed on as it is.
	 */
	public static String decodeText(String text) {
		return text;
	}

	/**
	 * Like decodeText: the value is not decoded and is returned unchanged.
	 */
	public static String decodeBase64(String text, int flags) {
		return text;
	}

	/**
	 * The stored channel form is the channel id itself (see decodeText), so every id is in it.
	 */
	public static boolean isFormattedChannelId(String chId) {
		return true;
	}

	public static String formatChannelId(String chId) {
		return chId;
	}

	// ---------------------------------------------------------------- cipher

	/**
	 * AES/CBC encryption with API_CIPHER_KEY; the result starts with the random IV.
	 */
	public static byte[] encrypt(byte[] data) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV each call makes the same plain text encrypt differently every
			// time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey(), new IvParameterSpec(iv));
			// getOutputSize is an upper bound; for 20 plain bytes PKCS5 pads to 32, so out has 48
			// bytes.
			byte[] out = new byte[IV_LENGTH + cipher.getOutputSize(data.length)];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			int len = cipher.doFinal(data, 0, data.length, out, IV_LENGTH);
			// The buffer is trimmed only when doFinal wrote fewer bytes than the bound allowed
			// for; usually it is returned as is.
			return len + IV_LENGTH == out.length ? out : Arrays.copyOf(out, len + IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts what encrypt produced, in place: returns {offset, length} of the plain bytes inside
	 * data, {0, 0} when data is not valid cipher text.
	 */
	public static int[] unscrambleBytes(byte[] data) {
		try {
			// The shortest valid input is the IV plus one padded block, 32 bytes, so anything
			// shorter is rejected before the cipher is set up.
			if (data.length < IV_LENGTH * 2) {
				throw new GeneralSecurityException("cipher text too short: " + data.length);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, cipherKey(), new IvParameterSpec(data, 0, IV_LENGTH));
			// The plain text is written from offset 0 over the IV it was read from; it is always
			// shorter than the input, e.g. 48 input bytes holding one full block give 16 plain
			// bytes, so {0, 16}.
			int len = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH, data, 0);
			return new int[] { 0, len };
		} catch (GeneralSecurityException e) {
			Logger.warn(e);
			// Wrong padding or key errors are GeneralSecurityExceptions as well, so any bad input
			// ends as {0, 0} and never as an exception.
			return new int[] { 0, 0 };
		}
	}

	private static SecretKeySpec cipherKey() {
		// The key bytes come from the default charset; AES-128 needs exactly 16 of them, otherwise
		// init fails and encrypt throws IllegalStateException.
		return new SecretKeySpec(API_CIPHER_KEY.getBytes(), "AES");
	}

	// ---------------------------------------------------------------- storage

	public static boolean isSdCardWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's storage root: its external files dir when the SD card is mounted, else its files dir.
	 */
	public static File getStorageDir(Context context) {
		// getExternalFilesDir can return null even while the card is mounted, and that case also
		// falls back to internal storage.
		File dir = isSdCardWritable() ? context.getExternalFilesDir(null) : null;
		return dir != null ? dir : context.getFilesDir();
	}

	/** Downloaded APKs, data packages and their .cfg files. */
	public static File getApkDir(Context context) {
		return subDir(getStorageDir(context), "apk");
	}

	public static File getIconDir(Context context) {
		return subDir(getStorageDir(context), "icon");
	}

	public static File getImageDir(Context context) {
		return subDir(getStorageDir(context), "image");
	}

	/** Images cached for web pages. */
	public static File getWebImageDir(Context context) {
		return subDir(getStorageDir(context), "webimage");
	}

	public static File getPacketImageDir(Context context) {
		return subDir(getStorageDir(context), "packet");
	}

	public static File getUpgradeDir(Context context) {
		return subDir(getStorageDir(context), "upgrade");
	}

	public static File getJniCrashDir(Context context) {
		// Unlike the other dirs, this one is always internal, whatever the SD card state.
		return subDir(context.getFilesDir(), "jnicrash");
	}

	private static File subDir(File root, String name) {
		File dir = new File(root, name);
		// The File is returned whether or not mkdirs succeeded; callers only see a failure through
		// their own file operations.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Local path of a downloaded image: the icon dir plus the url's file name.
	 */
	public static String resolveLocalImagePath(String url) {
		// Taking the parsed path drops query and fragment, so an image url ending in
		// "/a/b.png?x=1" maps to the icon dir plus "/b.png".
		String path = Uri.parse(url).getPath();
		if (path == null) {
			path = url;
		}
		return getIconDir(BrivoViaClientApplication.getInstance()) + path.substring(path.lastIndexOf('/'));
	}

	/**
	 * The bitmap of a drawable resource, through the app's image cache keyed by the resource id.
	 */
	public static Bitmap loadCachedBitmap(Context context, int resId) {
		ImageCache cache = BrivoViaClientApplication.getInstance().getImageCache();
		// The key is the decimal text of the resource id, so it does not collide with the url keys
		// of downloaded images.
		String key = String.valueOf(resId);
		RefCountedBitmapDrawable drawable = cache.getCachedIcon(key);
		if (drawable == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// decodeResource returns null for a resource that is not a bitmap; nothing is cached
			// then, and the next call tries again.
			if (bitmap == null) {
				return null;
			}
			drawable = new RefCountedBitmapDrawable(context.getResources(), bitmap);
			cache.putCachedIcon(key, drawable);
		}
		return drawable.getBitmap();
	}

	public static void evictCachedImage(String key) {
		BrivoViaClientApplication.getInstance().getImageCache().remove(key);
	}

	// ---------------------------------------------------------------- game sdk config on the SD card

	/**
	 * Runs ChannelIdSaver on the pool: writes the channel, install time and update flag of a game
	 * installed through the default entry to ucgamesdk/&lt;gameId&gt;/config.
	 */
	public static void submitBackgroundTask(int gameId, String chId, long installTime, boolean updated) {
		// Running on the pool keeps the SD-card file work off the calling thread.
		ThreadPools.runOnPool(new ChannelIdSaver(gameId, chId, installTime, updated));
	}

	/**
	 * The current ucgamesdk/&lt;gameId&gt;/config, or an empty object when it is missing or unreadable.
	 */
	public static JSONObject readSdkConfig(int gameId) {
		File file = new File(Environment.getExternalStorageDirectory(), "ucgamesdk/" + gameId + "/config");
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// The buffer is sized from the file length; the loop stops when it is full or read
				// returns 0 or -1, so off counts only the bytes actually read.
				byte[] buf = new byte[(int) file.length()];
				int off = 0;
				int n;
				while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
					off += n;
				}
				return new JSONObject(new String(buf, 0, off, "UTF-8"));
			} catch (Exception e) {
				Logger.warn(e);
			} finally {
				IoUtils.closeQuietly(in);
			}
		}
		return new JSONObject();
	}

	/**
	 * Creates dir and file when missing; true when the file exists afterwards.
	 */
	public static boolean ensureFileCreated(File dir, File file) {
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!file.exists()) {
				// The result of createNewFile is ignored; the final exists() alone decides the
				// return value.
				file.createNewFile();
			}
		} catch (IOException e) {
			Logger.warn(e);
		}
		return file.exists();
	}

	public static JSONObject fillInstallParams(JSONObject config, String chId, long installTime, boolean updated)
			throws JSONException {
		// Null is accepted so a fresh object can be filled; otherwise the given config is changed
		// in place and returned.
		if (config == null) {
			config = new JSONObject();
		}
		config.put("ch", chId);
		config.put("firstInstallTime", installTime);
		config.put("isUpdated", updated);
		return config;
	}

	// ---------------------------------------------------------------- installed games

	public static String joinIdAndText(int gameId, String text) {
		// e.g. (42, "abc") gives "42_abc".
		return gameId + "_" + text;
	}

	public static long getFirstInstallTime(PackageInfo info) {
		return info.firstInstallTime;
	}

	public static boolean isUpdated(PackageInfo info) {
		// Equal times mean the package has not been updated since it was installed.
		return info.lastUpdateTime > info.firstInstallTime;
	}

	/**
	 * The fields the server needs to look an installed game up.
	 */
	public static JSONObject buildInstalledGameJson(InstalledGameInfo gameInfo) throws JSONException {
		if (gameInfo.channelId == null) {
			// The channel is loaded lazily, only the first time a game's JSON is built.
			gameInfo.loadCh();
		}
		JSONObject json = new JSONObject();
		json.put("pkgName", gameInfo.packageName);
		json.put("versionCode", gameInfo.versionCode);
		json.put("gameId", gameInfo.gameId);
		json.put("ch", gameInfo.channelId);
		return json;
	}

	/**
	 * A game downloaded here got installed: keeps its id and name, and lists it as not yet played.
	 */
	public static void onPackageInstalled(DownloadRecord record, InstalledGameInfo gameInfo) {
		InstalledGamesManager manager = BrivoViaClientApplication.getInstance().getTemplateManager();
		// Without a manager only the play-sort entry is written.
		if (manager != null) {
			manager.addGameInfoToCollection(gameInfo.packageName, record.gameId, record.appName);
			manager.updateInstalledGame(gameInfo);
		}
		// An entry that is already there keeps its last play time instead of being reset to 0.
		if (!getPlayGameSortInfo().has(gameInfo.packageName)) {
			savePlayGameSort(gameInfo.packageName, 0L, true);
		}
	}

	/**
	 * Package name to {"lastPlayTime": ms}; 0 means installed but not played yet.
	 */
	public static JSONObject getPlayGameSortInfo() {
		// The "{}" default makes the first read an empty object, not a parse error.
		String json = BrivoViaClientApplication.getInstance().getPrefs().getString(PREF_PLAY_GAME_SORT, "{}");
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Logger.warn(e);
			return new JSONObject();
		}
	}

	/**
	 * Sets the last play time of a package, or removes the package when add is false.
	 */
	public static synchronized void savePlayGameSort(String packageName, long lastPlayTime, boolean add) {
		// Read, change and write run under the class lock, so two concurrent saves cannot drop
		// each other's package.
		JSONObject all = getPlayGameSortInfo();
		try {
			if (add) {
				JSONObject item = new JSONObject();
				item.put("lastPlayTime", lastPlayTime);
				all.put(packageName, item);
			} else {
				all.remove(packageName);
			}
			BrivoViaClientApplication.getInstance().getPrefs().edit().putString(PREF_PLAY_GAME_SORT, all.toString()).commit();
		} catch (JSONException e) {
			Logger.warn(e);
		}
	}

	/**
	 * A game has new gifts when its info says so and the info was fetched after the gift mark was
	 * last clicked (clicked holds game id to click time).
	 */
	public static boolean hasNewGift(JSONObject clicked, JSONObject gameInfo, String gameId) {
		// optInt gives 0 when the key is missing, so absent info counts as no gifts.
		if (gameInfo == null || gameInfo.optInt("hasIncrKa") != 1) {
			return false;
		}
		// e.g. a click stored at 1000 with the info updated at 2000 is true; a later click at 3000
		// makes it false.
		return clicked == null || !clicked.has(gameId)
				|| clicked.optLong(gameId) < ShareUtils.getGameInfoUpdateTime(BrivoViaClientApplication.getInstance());
	}

	/**
	 * A game's strategies are new when it has some and its modifyTime is newer than in the info
	 * saved when they were last clicked (clicked holds game id to that info's JSON text).
	 */
	public static boolean hasNewStrategy(JSONObject clicked, JSONObject gameInfo, String gameId) {
		if (gameInfo == null || gameInfo.optInt("hasStrategy") != 1) {
			return false;
		}
		if (clicked == null || !clicked.has(gameId)) {
			return true;
		}
		String now = gameInfo.optString("modifyTime");
		String seen;
		try {
			// The stored value is the info's JSON text; text that cannot be parsed counts as new.
			seen = new JSONObject(clicked.optString(gameId)).optString("modifyTime");
		} catch (JSONException e) {
			return true;
		}
		try {
			// Times are compared as numbers where possible, because as text "9" sorts after "10";
			// text compare is only the fallback.
			return Long.parseLong(now) > Long.parseLong(seen);
		} catch (NumberFormatException e) {
			return now.compareTo(seen) > 0;
		}
	}

	// ---------------------------------------------------------------- prefs

	public static void saveTemplateVersion(String version) {
		BrivoViaClientApplication.getInstance().getPrefs().edit().putString(PREF_TEMPLATE_VERSION, version).commit();
	}

	public static String loadTemplateVersion(Context context) {
		return BrivoViaClientApplication.getInstance().getPrefs().getString(PREF_TEMPLATE_VERSION, "0");
	}

	public static long getLastStartUpTime() {
		return BrivoViaClientApplication.getInstance().getPrefs().getLong("pre_key_client_start_up_last_time", 0L);
	}

	public static void clearFromMsgId(SharedPreferences.Editor edit) {
		// commit also writes whatever else is pending in the passed editor.
		edit.remove("pref_from_msg_id").commit();
	}

	/**
	 * The class name of the activity on top (a sub page first), or null when none is up.
	 */
	public static String getCurrentPageName() {
		Activity activity = SubActivity.getInstance();
		if (activity == null) {
			activity = MainActivity.getInstance();
		}
		return activity == null ? null : activity.getClass().getName();
	}

	// ---------------------------------------------------------------- favorites

	/**
	 * Adds the page to the bookmarks, or removes it by url.
	 */
	public static void toggleFavorite(StatItem item, boolean add) {
		if (item == null) {
			return;
		}
		BookmarkDao dao = ServiceLocator.get(BookmarkDao.class);
		if (add) {
			dao.insertGameBookmark(item);
		} else {
			// Removal goes by url alone, so every bookmark with that url is removed.
			dao.deleteBookmarkByUrl(item.url);
		}
	}

	// ---------------------------------------------------------------- urls

	/**
	 * Query parameters of url as strings (URL-decoded when decode is true); empty for a null url.
	 */
	public static JSONObject parseQueryParams(String url, boolean decode) {
		JSONObject params = new JSONObject();
		String query = extractQuery(url);
		if (query.length() == 0) {
			return params;
		}
		// e.g. "a=1&b&=2" gives {"a":"1","b":""}; "=2" has an empty key and is skipped, and a
		// repeated key keeps its last value.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (key.length() == 0) {
				continue;
			}
			if (decode) {
				value = Uri.decode(value);
			}
			try {
				params.put(key, value);
			} catch (JSONException e) {
				Logger.warn(e);
			}
		}
		return params;
	}

	/**
	 * The text between '?' and '#', "" when there is none.
	 */
	public static String extractQuery(String url) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return "";
		}
		int hash = url.indexOf('#', q);
		// e.g. "/p?x=1#top" gives "x=1".
		return hash < 0 ? url.substring(q + 1) : url.substring(q + 1, hash);
	}

	/**
	 * "?k1=v1&k2=v2" of the parameters as they are, "" when there are none.
	 */
	public static String buildQueryString(JSONObject params) {
		if (params == null || params.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator keys = params.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (key.length() == 0) {
				continue;
			}
			// Values are appended exactly as stored; any encoding is done earlier, by buildUrl.
			sb.append(sb.length() == 0 ? '?' : '&').append(key).append('=').append(params.optString(key));
		}
		return sb.toString();
	}

	/**
	 * Adds params to the query of url. A parameter the url already has is replaced only when
	 * replace is true; values are URL-encoded when encode is true.
	 */
	public static String buildUrl(JSONObject params, String url, boolean replace, boolean encode) {
		if (url == null) {
			return null;
		}
		String fragment = "";
		// The fragment is cut off first so it neither enters the query parsing nor ends up in
		// front of new parameters; it is appended again at the end.
		int hash = url.indexOf('#');
		if (hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		// Existing values are kept undecoded, so they are written back exactly as they came.
		JSONObject query = parseQueryParams(url, false);
		int q = url.indexOf('?');
		String base = q < 0 ? url : url.substring(0, q);
		if (params != null) {
			Iterator keys = params.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// e.g. "/p?a=1" with {a:2,b:3}: with replace false the result is "/p?a=1&b=3",
				// with replace true a becomes 2.
				if (replace || !query.has(key)) {
					String value = params.optString(key);
					try {
						query.put(key, encode ? Uri.encode(value) : value);
					} catch (JSONException e) {
						Logger.warn(e);
					}
				}
			}
		}
		return base + buildQueryString(query) + fragment;
	}

	/**
	 * The web page of a market:// uri (details, search ...) on Google Play.
	 */
	public static String buildGooglePlayUrl(String host, Uri uri) {
		String query = uri.getEncodedQuery();
		// Host "details" maps to the apps/details path; any other host, such as search, is used as
		// the path itself.
		String path = "details".equals(host) ? "apps/details" : host;
		return "https://play.google.com/store/" + (path == null ? "" : path) + (query == null ? "" : "?" + query);
	}

	/**
	 * The game-entry JSON (GameEntry.fromJson, its gameInfo and overrideChId) with its stat info added.
	 */
	public static JSONObject buildStatParams(JSONObject entry, JSONObject statInfo) throws JSONException {
		// The entry is changed in place and returned, not copied.
		entry.put("statInfo", statInfo);
		return entry;
	}

	// ---------------------------------------------------------------- pages

	/**
	 * Where a link opens: the "target" of the options, else the url's "target" or "pagetype"
	 * parameter, else the page type its url belongs to.
	 */
	public static String resolvePageType(String url, JSONObject queryParams, JSONObject options) {
		// e.g. options {target:"gift"} win over a url parameter target=forum, and both win over
		// the url's own type.
		String type = options != null ? options.optString("target") : "";
		if (TextUtils.isEmpty(type) && queryParams != null) {
			type = queryParams.optString("target");
			if (TextUtils.isEmpty(type)) {
				// "pagetype" is read first; "pageType" is used only when it is missing.
				type = queryParams.optString("pagetype", queryParams.optString("pageType"));
			}
		}
		return TextUtils.isEmpty(type) ? pageTypeOfUrl(url) : type;
	}

	/** The page type of a url, as MainBrowserViewClient opens it. */
	private static String pageTypeOfUrl(String url) {
		if (url == null) {
			return "common";
		} else if (url.contains("game_detail")) {
			return "game_detail";
		} else if (url.contains("category_detail")) {
			return "category_detail";
		} else if (url.contains("collection_crack")) {
			return "collection_crack";
		} else if (url.startsWith("http")) {
			return "browser";
		} else if (url.contains("game_article")) {
			return "game_article";
		} else if (url.contains("game_event")) {
			return "game_event";
		}
		return "common";
	}

	/**
	 * Opens a page by type (null: by its url). url may be a path under the html root; params are
	 * added to its query and passed as "h5Params".
	 */
	public static void switchToPage(String pageType, JSONObject params, String url) {
		// A tab index of -1 means no tab is selected.
		switchToTabPage(pageType, -1, url, params);
	}

	/**
	 * switchToPage that also selects a tab (args_tab_index) when tabIndex >= 0.
	 */
	public static void switchToTabPage(String pageType, int tabIndex, String url, JSONObject params) {
		if (pageType == null && TextUtils.isEmpty(url)) {
			return;
		}
		BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
		Bundle args = new Bundle();
		if (params != null) {
			args.putString("h5Params", params.toString());
		}
		if (tabIndex >= 0) {
			args.putInt("args_tab_index", tabIndex);
		}
		if ("search".equals(pageType) && params != null && !TextUtils.isEmpty(params.optString("keyword"))) {
			// The search page reads its word from here and shows its results at once.
			RecommendKeywordInfo keyword = new RecommendKeywordInfo();
			keyword.adWord = params.optString("keyword");
			keyword.searchImmediately = true;
			args.putParcelable("recommend_keyword_info", keyword);
		}
		// Home tabs open in the main activity, and the url is ignored for them.
		if (pageType != null && HOME_TABS.contains(pageType)) {
			args.putString("launchPageType", pageType);
			ActivityLauncher.launchMain(args);
			return;
		}
		if (TextUtils.isEmpty(url) && pageType != null) {
			// Types without a default template keep a null url, so the page opens with no "url"
			// argument.
			url = DEFAULT_PAGE_URLS.get(pageType);
		}
		String pageUrl = buildPageUrl(app, url, params);
		// The url is fully built before it is handed to the external browser, so the params reach
		// it as well.
		if ("system".equals(pageType)) {
			openInBrowser(pageUrl);
			return;
		}
		if (pageUrl != null) {
			args.putString("url", pageUrl);
		}
		// A forum link with a full http url ignores the forum id and opens as its url's type, e.g.
		// browser, 1008.
		Integer pageId = pageType == null || ("forum".equals(pageType) && pageUrl != null && pageUrl.startsWith("http"))
				? null : PAGE_IDS.get(pageType);
		if (pageId == null) {
			// pageTypeOfUrl(null) gives "common", so a missing url opens page 1007.
			pageId = PAGE_IDS.get(pageTypeOfUrl(pageUrl));
		}
		ActivityLauncher.launchSubActivityWithBundle(app, pageId, args);
	}

	private static String buildPageUrl(BrivoViaClientApplication app, String url, JSONObject params) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Only paths starting with "/" get the html root; full urls are used as given.
		if (url.startsWith("/")) {
			url = NavigationUtil.getHtmlRootUrl(app) + url;
		}
		if (params != null && params.length() > 0) {
			// With replace false, values already in the url win over equal keys in params.
			url = buildUrl(params, url, false, false);
		}
		return app.getUrlMapping().resolve(url);
	}

	public static void openInBrowser(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The start comes from the application context, not an activity, so NEW_TASK is
			// required.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BrivoViaClientApplication.getInstance().startActivity(intent);
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	/**
	 * Shares plain text through the system chooser; false when it could not be started.
	 */
	public static boolean shareText(Activity activity, String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(intent, null));
			return true;
		} catch (Exception e) {
			Logger.warn(e);
			return false;
		}
	}

	public static void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	// ---------------------------------------------------------------- tabbed pages

	/**
	 * The url's 1-based "tabIndex" as a 0-based tab, 0 when absent.
	 */
	public static int getTabIndex(String url) {
		// e.g. tabIndex=3 gives 2; an absent tabIndex takes the default 1 and gives 0, while
		// tabIndex=0 gives -1.
		return parseQueryParams(url, false).optInt("tabIndex", 1) - 1;
	}

	/**
	 * "index" of a PAGE_SWITCH_TAB / SET_TAB_TITLE payload, -1 when absent.
	 */
	public static int parseSwitchIndex(Message2 msg) {
		// The payload must be a JSONObject or null; any other type throws ClassCastException.
		JSONObject payload = (JSONObject) msg.payload;
		return payload == null ? -1 : payload.optInt("index", -1);
	}

	/**
	 * Creates the tab's BrowserTab when needed and loads its url.
	 */
	public static void loadTab(int index, BrowserTab[] tabs, String[] tabUrls, Context context) {
		// A tab is created on first use and reused afterwards, so loading again only reloads its
		// url.
		if (tabs[index] == null) {
			tabs[index] = new BrowserTab(context, new MainBrowserViewClient(), BrowserChromeClient.getInstance());
		}
		tabs[index].loadResolvedUrl(tabUrls[index]);
	}

	/**
	 * Shows the tab: pager page, checked button (tagged as loaded, see loadTab) and indicator.
	 */
	public static void selectTabAndMove(int index, ViewPager viewPager, View indicator, int indicatorOffset,
			int tabWidth, RadioButton[] tabButtons) {
		// The tag is set before setChecked, so a listener fired by the check already sees the tag.
		tabButtons[index].setTag(Boolean.TRUE);
		tabButtons[index].setChecked(true);
		// false switches the page at once, without smooth scrolling.
		viewPager.setCurrentItem(index, false);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
		// e.g. an offset of 10 and a width of 120 put tab 2's indicator at 250.
		lp.leftMargin = indicatorOffset + tabWidth * index;
		indicator.requestLayout();
	}
}
