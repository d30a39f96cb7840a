// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.utils.Utility (outside SDK, not available).
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.MessageDigest;

public class Utility {

	/** The query and fragment values of a redirect URL, decoded. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		if (TextUtils.isEmpty(url)) {
			return values;
		}
		Uri uri = Uri.parse(url);
		putPairs(values, uri.getEncodedQuery());
		putPairs(values, uri.getEncodedFragment());
		return values;
	}

	private static void putPairs(Bundle values, String encoded) {
		if (TextUtils.isEmpty(encoded)) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
	}

	/** MD5 (lower-case hex) of the package's first signing certificate, or null. */
	@SuppressWarnings("deprecation")
	public static String getSign(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
