/*
 * Rewrites URLs so that a hostname is swapped for an IP address taken from the application's
 * expiring cache, and logs stat lines about cache hits and request results. resolveIp starts three
 * UcdnsRequestTask lookups against fixed HTTP endpoints. It blocks on a shared lock until the
 * UcdnsRequestGroup listening to all three reports none remaining, then reads the cache through
 * getCachedIp. The replace methods parse the URL with java.net.URL and leave IP-literal hosts as
 * they are. They substitute the host by plain text replacement.
 */
package cn.brivovia.game9.net.dns;

import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.module.cache.CacheEntry;
import cn.brivovia.game9.module.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UcdnsHelper {


    private static Pattern ipPattern = Pattern
            .compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");

    /**
     * 判断一个字符串是否为IP格式还是域名格式
     * 
     * @param str 字符串
     * @return true表示是IP格式
     */
    public static boolean isIpAddress(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 7 && str.length() <= 15) {
            Matcher matcher = ipPattern.matcher(str);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 检查该域名是否已经在DN解析缓存表中
     */
    public static String getCachedIp(String hostname) {
        // Entries come from the stat dispatcher keyed by hostname; expireTime is compared in
        // seconds, not milliseconds.
        CacheEntry cacheEntry = BrivoViaClientApplication.getInstance().getStatDispatcher().get(hostname);
        if (cacheEntry != null) {
            // An entry stays usable up to and including its expiry second. The stat suffix records
            // the outcome: 1 for a hit, 0 for an expired entry, 2 for no entry.
            if (cacheEntry.expireTime >= System.currentTimeMillis() / 1000) {
                Logger.statFormat("UCDNS#DN2IP,1");
                return cacheEntry.value;
            } 

            Logger.statFormat("UCDNS#DN2IP,0");
        } else {
            Logger.statFormat("UCDNS#DN2IP,2");
        }

        return null;
    }
    
    
    public static String resolveIp(String originHostName) {
        Logger.debug("UCDNSHelper# requestUCDNSForIP hostName: " + originHostName);
        // A caller that passes an IP literal gets null, the same value as a failed lookup.
        if (UcdnsHelper.isIpAddress(originHostName)) {
            return null;
        } else {
            final UcdnsRequestTask task1 = new UcdnsRequestTask();
            final UcdnsRequestTask task2 = new UcdnsRequestTask();
            final UcdnsRequestTask task3 = new UcdnsRequestTask();

            final Object lock = new Object();
            
            // The group receives the shared lock, and all three tasks report to it as their
            // listener, so it holds the count the wait loop checks.
            UcdnsRequestGroup requestGroup = new UcdnsRequestGroup(task1, task2, task3, lock);
            task1.setListener(requestGroup);
            task2.setListener(requestGroup);
            task3.setListener(requestGroup);
            
            try {
                task1.executeOnExecutor(UcdnsRequestTask.THREAD_POOL_EXECUTOR, "http://203.0.113.1:8080/httpdns/request", originHostName);
                task2.executeOnExecutor(UcdnsRequestTask.THREAD_POOL_EXECUTOR, "http://203.0.113.2:8080/httpdns/request", originHostName);
                task3.executeOnExecutor(UcdnsRequestTask.THREAD_POOL_EXECUTOR, "http://203.0.113.3:8080/httpdns/request", originHostName);
           
                // Waiting in a loop under the same lock guards against spurious wakeups. The
                // method returns only once remaining is zero or the thread is interrupted.
                synchronized (lock) {
                    while (requestGroup.remaining > 0) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Logger.logError(e);                
            }
            
            // The result is not taken from the tasks directly. It is read from the cache, so an
            // address comes back only if an unexpired entry for the host is present after the
            // wait.
            return getCachedIp(originHostName);
        }

    }

    public static String getHostName(String originUrlStr) {
        // A malformed URL yields an empty string, not null.
        String outHostName = "";

        try {
            URL originURL = new URL(originUrlStr);
            String hostName = originURL.getHost();
            outHostName = hostName;
        } catch (MalformedURLException e) {
            Logger.warn("UCDNSHelper# getHostName urlStr: " + originUrlStr);
            Logger.logException(e);
        }
        return outHostName;
    }
    
    /**
     * Returns null when the URL is malformed or the cache has no live entry. Returns the input
     * unchanged when the host is already an IP.
     */
    public static String replaceHostWithIp(String originUrlStr) {
        String targetUrl = null;
        URL originURL = null;
        
        try {
            originURL = new URL(originUrlStr);
        } catch (MalformedURLException e) {
            Logger.warn("UCDNSHelper# replaceHostURLToIpURL originUrlStr: " + originUrlStr);
            Logger.logException(e);
            return targetUrl;
        }
        
        String hostName = originURL.getHost();
        if (isIpAddress(hostName)) {
            return originUrlStr;
        } else {
            String ip = getCachedIp(hostName);
            if (ip != null) {
                // String.replace swaps every occurrence of the host text anywhere in the URL,
                // including in the path or query.
                targetUrl = originUrlStr.replace(hostName, ip);
            } else {
                return null;
            }
        }
        
        return targetUrl;
    }

    public static URL replaceUrlHost(URL originURL) {
        String originUrlStr = originURL.toString();
        String targetUrlStr = UcdnsHelper.replaceHostWithIp(originUrlStr);
        
        // Both a failed lookup (null) and an IP host (same string) fall back to the caller's URL
        // object.
        if (targetUrlStr == null || originUrlStr.equals(targetUrlStr)) {
            return originURL;
        } else {
            try {
                originURL = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Logger.warn("UCDNSHelper# replaceHostURLToIpURL originUrlStr: " + targetUrlStr);
                Logger.logException(e);
                return originURL;
            }
        }

        return originURL;
    }

    public static URL replaceUrlHostWithIp(URL originURL, String replaceIP) {
        String originUrlStr = originURL.toString();
        String targetUrlStr = replaceHostInUrl(originUrlStr, replaceIP);
        
        // An unchanged string means replaceIP was null, the URL was malformed, or the host was
        // already an IP. In each of these cases the original object is returned.
        if (originUrlStr.equals(targetUrlStr)) {
            return originURL;
        } else {
            try {
                originURL = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Logger.warn("UCDNSHelper# replaceHostURLToIpURL targetUrlStr: " + targetUrlStr
                        + " replacementIP: " + replaceIP);
                Logger.logException(e);
                return originURL;
            }
        }

        return originURL;
    }

    public static String replaceHostInUrl(String originUrlStr, String replaceIP) {
        // Every early return hands back the input string, so callers never get null from this
        // method.
        String targetUrlStr = originUrlStr;
        URL originURL = null;

        if (replaceIP != null) {
            try {
                originURL = new URL(originUrlStr);
            } catch (MalformedURLException e) {
                Logger.warn("UCDNSHelper# replaceHostURLToIpURL originUrlStr: " + originUrlStr
                        + " replacementIP: " + replaceIP);
                Logger.logException(e);
                return targetUrlStr;
            }
            String hostName = originURL.getHost();
            if (isIpAddress(hostName)) {
                return targetUrlStr;
            } else {
                targetUrlStr = targetUrlStr.replace(hostName, replaceIP);
            }
        } 

        return targetUrlStr;
    }
    

    public static void reportStat(boolean isSucc, String originUrlStr, String targetUrlStr, String dnsIP) {
        boolean networkAvailable = NetworkMonitor.isNetworkAvailable();
        try {
            // Nothing is logged while the network is down.
            if (networkAvailable) {
                URL originURL = new URL(originUrlStr);
                String originHostOrIP = originURL.getHost();
                boolean isIpAddress = isIpAddress(originHostOrIP);
                URL targetURL = new URL(targetUrlStr);
                String targetHost = targetURL.getHost();
                
                //记录DNS/HTTPDNS成功以及替换的情况
                if (targetUrlStr.equals(dnsIP)) {
                    Logger.statFormat("UCDNS#%s_%s,%d", isIpAddress ? "IP" : "DN", targetHost, isSucc ? 1 : 0);
                } else {
                    // Otherwise dnsIP must itself parse as a URL, and its host is appended as a
                    // third field.
                    URL dnsURL = new URL(dnsIP);
                    String dnsIP_ = dnsURL.getHost();
                    Logger.statFormat("UCDNS#%s_%s_%s,%d", isIpAddress ? "IP" : "DN", targetHost, dnsIP_, isSucc ? 1 : 0);
                }
            }
        } catch (Exception e) {
            Logger.warn("UCDNSHelper# addStat url " + targetUrlStr + " exception" + e);
        }
    }
}
