package cn.brivovia.game9.biz.base.launch;

import java.util.ArrayList;

/**
 * Listener of the foreground-app watcher (PushHelper). The watcher reports each foreground package
 * to reportForeground; switches between packages come out as the on* callbacks, which subclasses
 * override as they need. Whitelisted packages (calls, messages over a game) are not switches.
 */
public abstract class AppLaunchListener {

    private ArrayList packageWhitelist = new ArrayList();
    private String currentPackage;
    private long enterTimestamp;

    /** Forgets the current foreground package, so the next report starts a new session. */
    public synchronized void init() {
        currentPackage = null;
        enterTimestamp = 0;
    }

    public synchronized void setPackageWhitelist(ArrayList packages) {
        packageWhitelist = packages != null ? packages : new ArrayList();
    }

    /**
     * Called by the watcher with the package now in the foreground; appName and portraitUrl are
     * what it knows of the app (may be null), sourceTag where the launch came from.
     */
    public synchronized void reportForeground(String pkgName, String appName, String portraitUrl, String sourceTag) {
        if (pkgName == null || pkgName.equals(currentPackage) || packageWhitelist.contains(pkgName)) {
            return;
        }
        String prePackage = currentPackage;
        long now = System.currentTimeMillis();
        if (prePackage != null) {
            onAppExit(prePackage, enterTimestamp, now);
        }
        currentPackage = pkgName;
        enterTimestamp = now;
        onLaunchChanged(pkgName, prePackage, sourceTag);
        onAppLaunch(pkgName, appName, portraitUrl);
    }

    public void onAppLaunch(String pkgName, String appName, String portraitUrl) {
    }

    public void onAppExit(String pkgName, long enterTimestamp, long exitTimestamp) {
    }

    public void onLaunchChanged(String curPackageName, String prePackageName, String sourceTag) {
    }

    /** Bytes sent and received by the foreground package since the last update. */
    public void onTrafficUpdate(String curPackageName, long upBytes, long downBytes) {
    }
}
