/*
 * Talks to the game API server and downloads files. postJsonWithPage wraps the request data with
 * an id, paging and client info. postWithRetry then builds each POST through buildHttpPost, which
 * gzips the body and passes it through GameUtil.encrypt, and through buildUrl, which appends
 * client query parameters; readGzipResponse reads the reply back. download fetches a URL into a
 * stream with retries, switches between the host name and an IP from UcdnsHelper, and reports
 * progress to a DownloadListener.
 */
package cn.brivovia.game9.api.request;

import android.content.Context;
import android.os.SystemClock;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.api.bridge.gift.ClientInfo;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.net.HttpClientFactory;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.dns.ApiHost;
import cn.brivovia.game9.net.dns.UcdnsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * 请求指定的API接口
	 * 
	 * @param data
	 *            请求数据
	 * @param context
	 *            上下文
	 * @param pathUrl
	 *            API地址
	 * @return 服务器返回的json
	 */
	@Deprecated
	public static JSONObject postJson(JSONObject data, Context context, String pathUrl) {
		// Same as postJsonWithPage, without paging.
		return postJsonWithPage(data, null, context, pathUrl);
	}

	/**
	 * 请求指定的API接口
	 * 
	 * @param data
	 *            请求数据
	 * @param page
	 *            分页参数
	 * @param context
	 *            上下文
	 * @param pathUrl
	 *            API地址
	 * @return 服务器返回的json
	 */
	@Deprecated
	public static JSONObject postJsonWithPage(JSONObject data, JSONObject page, Context context, String pathUrl) {
		JSONObject jsRet = null;
		HttpEntity entity = null;
		try {
			// A null data sends nothing and returns null.
			if (data != null) {
				JSONObject jsParams = new JSONObject();
				jsParams.put("data", data);
				jsParams.put("id", IoUtils.generateId());
				if (page != null) {
					jsParams.put("page", page);
				}
				ClientInfo.attachClientInfo(jsParams, true);

				// Makes two attempts. Any non-200 status, empty body or parse error leaves the
				// result null, and every exception is logged rather than thrown.
				final HttpResponse response = postWithRetry(context, pathUrl, jsParams.toString().getBytes("utf-8"), 2);
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
					String responseString = null;
					if (entity != null) {
						responseString = readGzipResponse(entity.getContent());
					}
					if (responseString != null) {
						jsRet = new JSONObject(responseString);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			cn.brivovia.game9.lib.io.IoUtils.closeQuietly(null);
			IoUtils.releaseEntity(entity);
		}
		return jsRet;
	}

	private static HttpResponse postWithRetry(Context context, String pathUrl, byte body[], int retryCount) {
		HttpResponse response = null;
		// retryCount is clamped to 1..5 and counts total attempts, not extra ones.
		if (retryCount <= 0) {
			retryCount = 1;
		} else if (retryCount > 5) {
			retryCount = 5;
		}
		for (int retry = retryCount - 1; retry >= 0; retry--) {
			try {
				HttpPost post = buildHttpPost(context, pathUrl, body);
				return HttpClientFactory.getClient().execute(post);
			} catch (Exception e) {
				Logger.logException(e);
				if (retry > 0) {
					// With 2 attempts, the first failure has retry 1 and sleeps (5-1)*2000 = 8000
					// ms; the last failure does not sleep, and null is returned.
					int sleepTime = (5 - retry) * 2000;
					SystemClock.sleep(sleepTime);
				}
			}
		}
		return response;
	}

	/**
	 * Compresses the whole buffer in memory; closing the GZIP stream writes its trailer before the
	 * bytes are read.
	 */
	public static byte[] gzip(byte[] bufContent) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream gzipOs = null;
		gzipOs = new GZIPOutputStream(bos);
		gzipOs.write(bufContent);
		gzipOs.flush();
		gzipOs.close();
		return bos.toByteArray();
	}

	private static HttpPost buildHttpPost(Context context, String pathUrl, byte[] body) throws Exception {
		HttpPost post = new HttpPost(buildUrl(context, pathUrl).toString());
		byte[] compressed = gzip(body);
		// The body is compressed before it goes to GameUtil.encrypt, so the entity carries the
		// encrypted form of the gzip bytes.
		byte[] data = GameUtil.encrypt(compressed);
		post.setHeader("Content-Type", "binary/octet-stream");
		post.setEntity(new ByteArrayEntity(data));
		return post;
	}

	/**
	 * Builds the default host, then the path, then fixed query parameters, with values appended
	 * without URL encoding; for example, path /api/x gives host/api/x?platform=android&version=...
	 */
	public static StringBuilder buildUrl(Context context, String pathUrl) {
		StringBuilder url = new StringBuilder(ApiHost.getInstance().getDefaultHost());
		url.append(pathUrl);
		url.append("?platform=android");
		url.append("&version=").append(PackageUtil.getVersionName(context));
		url.append("&uuid=").append(GameUtil.getClientKey(context));
		url.append("&ch=").append(GameUtil.getChannelId(context));
		url.append("&template_version=").append(GameUtil.loadTemplateVersion(context));
		url.append("&build=").append(context.getString(R.string.build));
		url.append("&app_name=" + context.getString(R.string.server_app_name));
		url.append("&app_flag=" + context.getString(R.string.server_app_flag));
		url.append("&network=").append(NetworkMonitor.getNetworkType().getValue());
		return url;
	}

	/**
	 * 增加服务器返回页面所需要的东西，如渠道号
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            页面地址
	 * @return 带参数的地址，出错时为null
	 */
	public static String encodeParams(Context context, String url) {
		String ret = null;
		JSONObject json = new JSONObject();
		try {
			json.put("defaultChFlag", "1");
			// A null url throws at startsWith and is caught, which gives a null result; urls not
			// starting with http skip app_name and app_flag.
			json.put("ucid", String.valueOf(BrivoViaClientApplication.getInstance().getRequestManager().getInt("ucid", 0)));
			if (url.startsWith("http")) {
				json.put("app_name", context.getString(R.string.server_app_name));
				json.put("app_flag", context.getString(R.string.server_app_flag));
			}
			ret = GameUtil.buildUrl(json, url, true, false);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return ret;
	}

	/**
	 * Buffers the whole body first, so an empty body returns null instead of failing inside
	 * GZIPInputStream.
	 */
	public static String readGzipResponse(InputStream in) throws IOException {
		ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len = 0;
		while ((len = in.read(buf)) != -1) {
			if (len > 0) {
				bufOut.write(buf, 0, len);
			}
		}
		if (bufOut.size() > 0) {
			byte[] gzipResponse = bufOut.toByteArray();
			GZIPInputStream gis = null;
			// unscrambleBytes works on the raw bytes and returns the start offset and the length
			// of the gzip data within them.
			int offsets[] = GameUtil.unscrambleBytes(gzipResponse);
			gis = new GZIPInputStream(new ByteArrayInputStream(gzipResponse, offsets[0], offsets[1]));
			bufOut.reset();
			while ((len = gis.read(buf)) != -1) {
				if (len > 0) {
					bufOut.write(buf, 0, len);
				}
			}
			gis.close();
			return bufOut.toString("utf-8");
		}
		return null;
	}

	/**
	 * Any exception, including failure to open the file, gives false; retry 1 is raised to 2
	 * attempts inside download.
	 */
	public static boolean downloadToFile(String url, File file, DownloadListener listener) {
		boolean success = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			success = download(url, fos, 1, listener);
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * 下载文件，失败时重试，至少尝试两次
	 * 
	 * @return 是否下载成功
	 */
	public static boolean download(String url, OutputStream out, int retry, DownloadListener listener) {
		InputStream in = null;
		HttpURLConnection conn = null;
		String ip = null;
		String originUrl = url;
		int retriedCount = 0;
		long startPos = 0L;
		// There are at least two attempts: any value of 2 or below becomes 2.
		if (retry <= 2) {
			retry = 2;
		}
		// When the host maps to an IP, requests go to that IP first, and the real host is sent in
		// the Host header below.
		ip = UcdnsHelper.replaceHostWithIp(url);
		if (ip != null) {
			url = ip;
		}
		// retriedCount ends at 1..retry after a break and at retry+1 when every attempt fails, and
		// the final return turns this into true or false. With retry 2, success on the first try
		// leaves 1, and total failure leaves 3.
		while (retriedCount++ < retry) {
			in = null;
			conn = null;
			try {
				if (out instanceof FileOutputStream) {
					// Later attempts truncate the file back to where the first attempt started, so
					// partial data from a failed attempt is overwritten.
					if (retriedCount == 1) {
						startPos = ((FileOutputStream) out).getChannel().position();
					} else {
						((FileOutputStream) out).getChannel().truncate(startPos);
					}
				}
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.setRequestMethod("GET");
				// 天雷web方案
				if (UcdnsHelper.isIpAddress(u.getHost())) {
					conn.setRequestProperty("Host", UcdnsHelper.getHostName(originUrl));
				}

				int responseCode = conn.getResponseCode();
				// 处理301,302跳转
				while (responseCode == HttpStatus.SC_MOVED_TEMPORARILY || responseCode == HttpStatus.SC_MOVED_PERMANENTLY) {
					// Follows redirects through the Location header; originUrl tracks the latest
					// target, and redirected requests carry no custom Host header.
					originUrl = conn.getHeaderField("Location");
					conn.disconnect();
					conn = (HttpURLConnection) (new URL(originUrl)).openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.setRequestMethod("GET");

					responseCode = conn.getResponseCode();
				}

				if (responseCode == HttpStatus.SC_OK) {
					in = conn.getInputStream();
					byte[] buf = new byte[8 * 1024];
					int len = 0;
					long sum = 0L;
					// getContentLength gives -1 when the length is unknown, so listeners must
					// accept a total of -1.
					long fileLength = conn.getContentLength();
					while ((len = in.read(buf)) != -1) {
						sum += len;
						if (listener != null) {
							listener.onProgress(sum, fileLength);
						}
						out.write(buf, 0, len);
					}

					if (listener != null) {
						listener.onComplete();
					}

					if (retriedCount > 1) {
						UcdnsHelper.reportStat(true, url, originUrl, url);
					}
					break;
				} else {
					// A non-200 reply retries with the same url and reports onError(null) only on
					// the last attempt.
					if (retriedCount >= retry && listener != null) {
						listener.onError(null);
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
				// IP无效, 先走原url，然后使用天雷IP
				if (ip == null) {
					if (retriedCount == 1) {
						String newUrl;
						String resolvedIp = UcdnsHelper.resolveIp(UcdnsHelper.getHostName(originUrl));
						if (resolvedIp != null) {
							newUrl = UcdnsHelper.replaceHostInUrl(originUrl, resolvedIp);
						} else {
							newUrl = originUrl;
						}
						url = newUrl;
						Logger.info("UCDNS#after first retry, request tianlei ip " + resolvedIp, new Object[] {});
					}
				} else {
					url = originUrl;
				}

				if (retriedCount >= retry && listener != null) {
					listener.onError(e);
				}

				if (retriedCount > 1) {
					UcdnsHelper.reportStat(false, url, originUrl, url);
				}
			} finally {
				cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// The caller's stream is always closed here, whatever the outcome.
		cn.brivovia.game9.lib.io.IoUtils.closeQuietly(out);
		return retriedCount <= retry;
	}

}
