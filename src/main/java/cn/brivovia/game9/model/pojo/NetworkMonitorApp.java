/*
 * Per-package traffic record matching a network_monitor_apps row, one row per package name.
 */
package cn.brivovia.game9.model.pojo;

/**
 * Traffic of one game package: wifi and mobile (gprs) bytes between startTime and endTime.
 */
public class NetworkMonitorApp {
	public String pkgName;
	public long wifi;
	public long gprs;
	public long startTime;
	public long endTime;

	/**
	 * Starts counting now.
	 */
	public NetworkMonitorApp(String pkgName) {
		this.pkgName = pkgName;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Rebuilds a stored row as it is. The other constructor leaves wifi, gprs and endTime at 0.
	 */
	public NetworkMonitorApp(String pkgName, long wifi, long gprs, long startTime, long endTime) {
		this.pkgName = pkgName;
		this.wifi = wifi;
		this.gprs = gprs;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
