package cn.brivovia.game9.module.download;

import cn.brivovia.game9.module.log.Logger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理类
 * <br/>
 */
public class HttpDownloadManager {
    private ExecutorService executor;

    /**
     * @param userAgent      The User-Agent string to use
     * @param maxConnections The value for the http.maxConnections property.
     */
    public HttpDownloadManager(String userAgent, int maxConnections) {
        configureHttp(userAgent, maxConnections);
    }

    private void configureHttp(String userAgent, int maxConnections) {
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", String.valueOf(maxConnections));
        System.setProperty("http.agent", userAgent);
        HttpURLConnection.setFollowRedirects(false);
    }

    /**
     * 开启下载任务
     *
     * @param url      URL of the file to download
     * @param fileName Filename
     * @param callback DownloadTaskCallback
     * @param isSync   Run in the same thread
     * @param resumed  Resume from the last known state
     * @return HttpTask
     * @see cn.brivovia.game9.module.download.HttpTask
     * @see cn.brivovia.game9.module.download.DownloadTaskCallback
     */
    public HttpTask createTask(String url, String fileName, DownloadTaskCallback callback, boolean isSync, boolean resumed, boolean checkSdcard) {
        return newTask(url, fileName, callback, isSync, resumed, checkSdcard);
    }

    public ExecutorService getExecutor() {
        if (executor == null)
            executor = Executors.newCachedThreadPool();
        return executor;
    }

    /**
     * 停止执行下载任务
     */
    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private HttpTask newTask(String url, String fileName, DownloadTaskCallback callback, boolean isSync, boolean resumed, boolean checkSdcard) {
        java.net.URL u = null;
        try {
            u = new java.net.URL(url);
        } catch (MalformedURLException e) {
            Logger.debug(new StringBuilder().append("").append(url).toString());
            Logger.error(e);
        }
        if (u != null) {
            HttpTask task = new HttpTask(this, u, fileName, callback);
            if (isSync) {
                task.start(resumed, checkSdcard);
            } else {
                getExecutor().execute(new TaskStarter(this, task, resumed, checkSdcard));
            }

            return task;
        }

        return null;
    }

}
