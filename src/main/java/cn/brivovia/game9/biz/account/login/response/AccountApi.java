/*
 * Holds the single account-server host for the process and builds the one endpoint URL from it.
 */
package cn.brivovia.game9.biz.account.login.response;

/**
 * The account server's address: the pref pref_setting_client_account_api_host or the
 * account_api_host / account_test_api_host string, set at start.
 */
public class AccountApi {
    private static final AccountApi instance = new AccountApi();
    /**
     * Volatile, so a host set during start-up on one thread is seen by request threads.
     */
    private volatile String host;

    public static AccountApi getInstance() {
        return instance;
    }

    public static void setApiHost(String host) {
        instance.host = host;
    }

    /**
     * Every service is posted to this one URL.
     */
    public String getUrl() {
        String base = host == null ? "" : host;
        return (base.endsWith("/") ? base : base + "/") + "api";
    }
}
