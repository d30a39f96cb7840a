/*
 * Works out the current connection kind (wifi, 2G, 2G WAP, 3G or none) along with its APN and
 * operator name, and caches the result in a static field. init registers one listener with the app
 * event center, and each NETWORK_STATE_CHANGED message recomputes the cache. The static getters
 * fill the cache on first use if no event has arrived yet.
 */
package cn.brivovia.game9.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

/**
 * 网络类型监视器;<br>
 * 用于监视网络的类型，如2g,3g,wifi;
 */
public class NetworkMonitor implements MessageListener
{
    private static NetworkMonitor instance;

    /**
     * Holds the cached result of detectNetworkType. It is null until first computed and afterwards
     * is replaced only when a state-change message arrives.
     */
    private static NetworkState networkState;

    public static synchronized void init()
    {
        if (instance == null)
        {
            instance = new NetworkMonitor();
        }
    }

    /**
     * 监听网络类型变更消息，如用户从wifi切到3G
     */
    private NetworkMonitor()
    {
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.NETWORK_STATE_CHANGED, this);
    }

    @Override
    public void onMessage(Message2 message)
    {
        if (message.type == EventType.NETWORK_STATE_CHANGED)
        {
            networkState = detectNetworkType(BrivoViaClientApplication.getInstance());
        }
    }

    /**
     * 返回网络类型
     * 
     * @return
     */
    public static NetworkState getNetworkType()
    {
        if (networkState == null)
        {
            networkState = detectNetworkType(BrivoViaClientApplication.getInstance());
        }
        return networkState;
    }

    /**
     * 判断当前网络是否可用
     * 
     * @return
     */
    public static boolean isNetworkAvailable()
    {
        if (networkState == null)
        {
            networkState = detectNetworkType(BrivoViaClientApplication.getInstance());
        }
        // Any state other than UNAVAILABLE counts as usable, including a connection that is still
        // connecting or is roaming.
        return networkState != NetworkState.UNAVAILABLE;
    }

    public static NetworkState detectNetworkType(Context context)
    {
        NetworkState networkType_ = null;
        NetworkInfo availableInfo = null;
        try
        {
            ConnectivityManager c = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            availableInfo = c.getActiveNetworkInfo();

            // With no active network, falls back to wifi first and then mobile, taking whichever
            // reports itself available.
            if (availableInfo == null)
            {
                NetworkInfo info0 = c.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo info1 = c.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info0 != null && info0.isAvailable())
                {
                    availableInfo = info0;
                }
                else if (info1 != null && info1.isAvailable())
                {
                    availableInfo = info1;
                }
            }

            // A network counts only if it is connected, connecting or roaming. Otherwise
            // networkType_ stays null and becomes UNAVAILABLE below.
            if (availableInfo != null && (availableInfo.isConnectedOrConnecting() || availableInfo.isRoaming()))
            {
                if (availableInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    networkType_ = NetworkState.WIFI;
                }

                if (availableInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    // Mobile subtypes numbered up to NETWORK_TYPE_CDMA are treated as 2G, and
                    // higher ones such as EVDO_0 as 3G. A 2G link whose extra info contains "wap"
                    // is reported as NET_2G_WAP.
                    if (availableInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA)
                    {
                        if (isWapProxy(availableInfo.getExtraInfo()))
                        {
                            networkType_ = NetworkState.NET_2G_WAP;
                        }
                        else
                        {
                            networkType_ = NetworkState.NET_2G;
                        }
                    }
                    else
                    {
                        networkType_ = NetworkState.NET_3G;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure while querying connectivity is only logged, and the result then falls
            // through to UNAVAILABLE.
            Logger.log(e);
        }

        if (networkType_ == null)
        {
            networkType_ = NetworkState.UNAVAILABLE;
        }

        // The APN and operator name are written onto the returned NetworkState value itself. When
        // nothing was found and availableInfo is null, the APN is left untouched.
        if (networkType_ == NetworkState.WIFI)
        {
            networkType_.setApn("wifi");
        }
        else if (availableInfo != null)
        {
            networkType_.setApn(getApnName(availableInfo));
        }

        // This telephony lookup runs outside the try block, so an exception here reaches the
        // caller.
        TelephonyManager telephony_ = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String opName = telephony_.getNetworkOperatorName();
        if (opName != null && opName.length() != 0)
        {
            networkType_.setOperatorName(opName);
        }
        else
        {
            networkType_.setOperatorName("unknown");
        }

        return networkType_;
    }

    private static String getApnName(NetworkInfo availableInfo)
    {
        String extraInfo_ = availableInfo.getExtraInfo();
        // Prefers the network's extra info and falls back to the subtype name when that is null.
        return extraInfo_ == null ? availableInfo.getSubtypeName() : extraInfo_;
    }

    private static boolean isWapProxy(String extraInfo)
    {
        // A case-sensitive substring test: any extra info containing lowercase "wap" matches, and
        // null never does.
        return extraInfo != null && extraInfo.contains("wap");
    }
}
