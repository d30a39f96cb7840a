// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken (outside SDK, not available).
// Holds a token and its expiry time; it never makes one up.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	/** Reads "access_token" and "expires_in" (seconds from now) of an authorize answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		// Only the token and expiry are read, unlike the Weibo SDK, which also keeps uid and
		// refresh_token.
		if (values != null) {
			accessToken.setToken(values.getString("access_token"));
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
				} catch (NumberFormatException e) {
					accessToken.setExpiresTime(0);
				}
			}
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
