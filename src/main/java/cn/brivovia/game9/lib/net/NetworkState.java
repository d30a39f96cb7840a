/*
 * Lists the network types, each with a reported value and a type and subtype name. Each type also
 * carries an access point name and operator name that can be changed later. Because each constant
 * is a single process-wide instance, the setters change what every holder of that constant sees.
 */
package cn.brivovia.game9.lib.net;

/**
 * 网络类型（由NetworkMonitor检测），附带当前接入点和运营商名
 */
public enum NetworkState
{
    UNAVAILABLE("unavailable", "none", "none"),
    WIFI("wifi", "wifi", "wifi"),
    NET_2G("2g", "mobile", "2g"),
    NET_2G_WAP("2g", "mobile", "2g_wap"),
    NET_3G("3g", "mobile", "3g");

    private final String value;
    private final String typeName;
    private final String subtypeName;
    /**
     * Stays "unknown" until setApn is called. It then holds the last value set, for every user of
     * this constant.
     */
    private String apn = "unknown";
    private String operatorName = "unknown";

    private NetworkState(String value, String typeName, String subtypeName)
    {
        this.value = value;
        this.typeName = typeName;
        this.subtypeName = subtypeName;
    }

    /**
     * 上报给服务端的网络类型值，如wifi、2g、3g
     */
    public String getValue()
    {
        return value;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public String getSubtypeName()
    {
        return subtypeName;
    }

    public void setApn(String apn)
    {
        this.apn = apn;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    /**
     * 网络环境：类型值|接入点|运营商
     */
    public String getEnvironment()
    {
        // Until the setters run, WIFI gives "wifi|unknown|unknown".
        return value + "|" + apn + "|" + operatorName;
    }

    public boolean isMobileNetwork()
    {
        // UNAVAILABLE and WIFI are the only types that are not mobile.
        return this == NET_2G || this == NET_2G_WAP || this == NET_3G;
    }

    public boolean isNotWifi()
    {
        return this != WIFI;
    }
}
