/*
 * Posts a byte array to a URL and returns the response body. It tries an IP-based form of the URL
 * obtained through UcdnsHelper either before or after the plain URL, and reports to UcdnsHelper
 * whether the fallback attempt worked. postData decides the order of attempts, and doPost picks
 * HttpURLConnection or the Apache HttpClient by SDK level and proxy state. Both transports write
 * statusCode and lastStatusCode on the instance and reset the shared cancelled, connection and
 * client fields in their finally blocks, so an instance holds the state of one request at a time.
 */
package cn.brivovia.game9.biz.account.net.http;

import android.content.Context;
import android.os.Build;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.dns.UcdnsHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DnsHttpClient {

	/**
	 * Outcome of the last transport call: the HTTP status, -1 when no network is available, -2
	 * when the HttpClient path got no response, or -4 when the request was cancelled.
	 */
	protected int statusCode;
	private static X509HostnameVerifier hostnameVerifier;
	protected String userAgent = "";
	protected HttpHost proxyHost = null;
	protected Context context = null; 
	private String requestHost = null;
	/**
	 * Set only from a real HTTP response, so it keeps the last server status when statusCode later
	 * becomes -1, -2 or -4.
	 */
	private int lastStatusCode = -1;// 上一次调用返回码
	private HttpURLConnection connection = null;
	private HttpClient client = null;
	/**
	 * When true, a request sends nothing or swallows its error, and the result becomes null with
	 * statusCode -4; each transport clears it in finally.
	 */
	private boolean cancelled = false;
	static {
		// Browser-compatible host checking, applied to the https socket factory in
		// createHttpClient.
		hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	}

	/**
	 * The application context read here is used for every later network and proxy check in this
	 * instance.
	 */
	public DnsHttpClient() {
		context = DeviceUtils.getAppContext();
		proxyHost = NetworkUtils.getProxy(context);
	}

	/**
	 * Returns 40000 ms on a proxy network and 20000 ms otherwise; both transports use it for the
	 * connect and the read timeout.
	 */
	public static int getTimeout(Context context) {
		int time = NetworkUtils.isProxyNetwork(context) ? 40 * 1000 : 20 * 1000;
		return time;
	}

	public int getStatusCode2() {
		return statusCode;
	}
	
	
	
	/**
	 * 发送网络请求（上传一段二进制数据，UCDNS版）
	 */
	public byte[] postData(String url, byte[] data) throws IOException {
		byte[] body = null;
		String ip = null;
		String host = null;
		String ipUrl = null;

		// 1. 取得URL中的HOST及IP方式的URL
		host = UcdnsHelper.getHostName(url);
		// A null ipUrl selects the else branch, which tries the plain URL first.
		ipUrl = UcdnsHelper.replaceHostWithIp(url);
		if (ipUrl != null) { // 有IP方式的URL，先用IP请求
			try {
				// The original host is passed so the request carries the right Host header while
				// connecting to the IP; a failure here is only logged and falls through to the
				// plain URL.
				return doPost(ipUrl, host, data);
			} catch (ClientProtocolException e) {
				Logger.error(e);
			} catch (IOException e) {
				Logger.error(e);
			}
			// IP方式错误，启用原URL。 URL中的其他参数不变。
			try {
				// A null host keeps the URL's own host; the stat records whether this fallback
				// succeeded, and its failure is rethrown.
				body = doPost(url, null, data);
				// 上报统计
				UcdnsHelper.reportStat(true, url, url, ipUrl);
			} catch (ClientProtocolException e) {
				UcdnsHelper.reportStat(false, url, url, ipUrl);
				throw e;
			} catch (IOException e) {
				UcdnsHelper.reportStat(false, url, url, ipUrl);
				throw e;
			}
		} else { // 没有IP方式的URL，先用原URL请求
			try {
				return doPost(url, null, data);
			} catch (ClientProtocolException e) {
				Logger.error(e);
				// 原URL方式失败，重新获取IP再试一次
				ip = UcdnsHelper.resolveIp(UcdnsHelper.getHostName(url));
				if (ip == null) {
					throw e;
				}
			} catch (IOException e) {
				Logger.error(e);
				// 原URL方式失败，重新获取IP再试一次
				ip = UcdnsHelper.resolveIp(UcdnsHelper.getHostName(url));
				if (ip == null) {
					throw e;
				}
			}
			// Example: for a URL with host h resolved to ip, the retry goes to the same URL with
			// ip in place of h, and h travels as the Host header.
			ipUrl = UcdnsHelper.replaceHostInUrl(url, ip);
			try {
				Logger.debug("UCDNSHelper# request add Host " + host, new Object[0]);
				body = doPost(ipUrl, host, data);
				UcdnsHelper.reportStat(true, ipUrl, url, ipUrl);
			} catch (ClientProtocolException e) {
				UcdnsHelper.reportStat(false, ipUrl, url, ipUrl);
				throw e;
			} catch (IOException e) {
				UcdnsHelper.reportStat(false, ipUrl, url, ipUrl);
				throw e;
			}
		}
		// Reached only through a fallback attempt; body can be null when that attempt was
		// cancelled or found no network.
		return body;
	}

	/**
	 * 发送POST请求
	 */
	private byte[] doPost(final String url, final String host,
			final byte[] data) throws IOException {
		byte[] result = null;
		// SDK 9 and above always use HttpURLConnection; below 9, a proxy network or SDK 7 and
		// below uses HttpClient. Example: SDK 8 without proxy uses HttpURLConnection, SDK 8 with a
		// proxy uses postWithHttpClient.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {// gingerbread
			result = postWithUrlConnection(url, host, data);
		}
		else {
			if (NetworkUtils.isProxyNetwork(context)) {
				result = postWithHttpClient(url, host, data);
			} else {
				if (Integer.parseInt(Build.VERSION.SDK) <= 7) {// eclair
					result = postWithHttpClient(url, host, data);
				} else {
					result = postWithUrlConnection(url, host, data);
				}
			}
		}
		return result;
	}

	/**
	 * @param host
	 *            为空则不修改url中host
	 */
	private byte[] postWithHttpClient(String url, String host, byte[] data) throws IOException {

		byte[] result = null;
		HttpResponse response = null;
		// Without network nothing is sent: result stays null and statusCode becomes -1, with no
		// exception.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			statusCode = -1;
		} else {
			try {
				// A new client is built for each call; its connection manager is shut down after
				// the body is read, and finally clears the field.
				client = createHttpClient(context, userAgent);

				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Accept-Encoding",
						"application/x-www-form-urlencoded");
				if (host != null) {
					httpPost.setHeader("Host", host);
				}
				Logger.debug("UCDNSHelper# request add Host " + host, new Object[0]);
				httpPost.setEntity(new ByteArrayEntity(data));
				// When already cancelled nothing is sent, and finally turns the outcome into -4
				// and null.
				if (!cancelled) {
					response = client.execute(httpPost);
					result = EntityUtils.toByteArray(response.getEntity());
					client.getConnectionManager().shutdown();
				}
			} catch (ClientProtocolException e) {
				// A cancelled request turns the exception into statusCode -4 instead of
				// propagating it.
				if (!cancelled) {
					throw e;
				} else {
					AccountLogger.info(
							"HttpConnection",
							"getBodyStrByPostHttpClient",
							 "主动断开HTTP连接");
					statusCode = -4;
				}
			} catch (IOException e) {
				if (!cancelled) {
					throw e;
				} else {
					AccountLogger.info(
							"HttpConnection",
							"getBodyStrByPostHttpClient",
							"主动断开HTTP连接");
					statusCode = -4;
				}
			} finally {
				// Runs after success or failure: a real response sets the HTTP status, otherwise
				// -2 replaces what the catch set, and cancellation then forces -4 and a null
				// result.
				if (response != null) {
					statusCode = response.getStatusLine().getStatusCode();
					lastStatusCode = statusCode;
				} else {
					statusCode = -2;
				}
				if (cancelled) {
					statusCode = -4;
					result = null;
				}
				// Resets shared state so the next call on this instance starts uncancelled.
				cancelled = false;
				this.connection = null;
				client = null;
			}

		}
		return result;
	}

	/**
	 * Creates a new HttpClient instance configured with the given {@code userAgent} and optional proxy.
	 * 
	 * @param userAgent
	 *            the User-Agent header to use
	 */
	protected static DefaultHttpClient createHttpClient(Context context,
			String userAgent) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		try {
			// A failure while registering https is printed and skipped, leaving a client that
			// handles only http.
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier(hostnameVerifier);

			schemeRegistry
					.register(new Scheme("https", socketFactory, 443));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpParams params = new BasicHttpParams();
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		// An empty userAgent leaves the library's default User-Agent.
		if (userAgent.length() > 0) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		HttpConnectionParams.setConnectionTimeout(params,
				getTimeout(context));
		HttpConnectionParams
				.setSoTimeout(params, getTimeout(context));

		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		applyProxy(client, context);
		
		client.addRequestInterceptor(new RequestInterceptor());
		
		client.addResponseInterceptor(new ResponseInterceptor());
		
		return client;
	}

	private byte[] postWithUrlConnection(final String url, final String host,
			final byte[] data) throws IOException {
		byte[] result = null;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			statusCode = -1;
		} else {
			try {
				// The connection stays in the field while the request runs and is cleared in
				// finally.
				connection = (HttpURLConnection) new URL(url).openConnection();

				Logger.debug("UCDNSHelper# request add Host " + host, new Object[0]);
				if (host != null) {
					connection.setRequestProperty("Host", host);
				}

				connection.setConnectTimeout(getTimeout(context));
				connection.setReadTimeout(getTimeout(context));

				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// These System properties are process-wide, so they affect every later
				// HttpURLConnection; the proxy is set from the current network or cleared so an
				// earlier proxy does not linger.
				System.setProperty("http.keepAlive", "false");
				if (NetworkUtils.isProxyNetwork(context)) {
					String hostName = NetworkUtils.getProxyHostName(context);
					if (hostName != null) {
						System.setProperty("http.proxyHost", hostName);
						System.setProperty("http.proxyPort", String
								.valueOf(NetworkUtils.getProxyPort(context)));
					} else {
						System.clearProperty("http.proxyHost");
						System.clearProperty("http.proxyPort");
					}
				} else {
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
				}
				connection.connect();
				// The check comes after connect, so a cancelled request still opens the connection
				// but writes no body.
				if (!cancelled) {
					DataOutputStream dataOutputStream = new DataOutputStream(
							connection.getOutputStream());
					dataOutputStream.write(data);
					dataOutputStream.flush();

					// Reading the response code after the flush sends the request; the output
					// stream is closed only after that.
					statusCode = connection.getResponseCode();
					lastStatusCode = statusCode;
					dataOutputStream.close();

					// getInputStream throws an IOException for error statuses, so such responses
					// reach the catch with statusCode already set.
					result = readStream(connection.getInputStream());
					connection.disconnect();
				}

			} catch (ClientProtocolException e) {
				if (!cancelled) {
					throw e;
				} else {
					AccountLogger.info("HttpConnection",
							"getBodyStrByPostHttpUrlConnection",
							"主动断开HTTP连接");
					statusCode = -4;
				}
			} catch (IOException e) {
				if (!cancelled) {
					throw e;
				} else {
					AccountLogger.info("HttpConnection",
							"getBodyStrByPostHttpUrlConnection",
							"主动断开HTTP连接");
					statusCode = -4;
				}
			} finally {
				// There is no -2 case here: unless cancelled, statusCode keeps whatever value it
				// last received.
				if (cancelled) {
					statusCode = -4;
					result = null;
				}
				cancelled = false;
				this.connection = null;
				client = null;
			}
		}

		return result;
	}

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Copies the stream to its end in 1024-byte chunks into memory, giving an empty array for an
	 * empty body; the stream is not closed here.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream streamBuilder = new ByteArrayOutputStream();
		int bytesRead;
		byte[] tempBytes = new byte[BUFFER_SIZE];
		while ((bytesRead = inStream.read(tempBytes, 0, BUFFER_SIZE)) != -1) {
			streamBuilder.write(tempBytes, 0, bytesRead);
		}
		byte[] result = streamBuilder.toByteArray();

		return result;
	}

	/**
	 * Sets the client's default proxy only on a proxy network with a known host name; otherwise
	 * the client connects directly.
	 */
	private static void applyProxy(DefaultHttpClient client, Context context) {
		if (NetworkUtils.isProxyNetwork(context)) {

			final String hostName = NetworkUtils.getProxyHostName(context);
			if (hostName != null) {
				final int port = NetworkUtils.getProxyPort(context);
				HttpHost host = new HttpHost(hostName, port);
				client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, host);
			}
		}
	}

}
