/*
 * Uploads init info only while pref_posted_device_specs is false, which is also its value when the
 * key is absent.
 */
package cn.brivovia.game9.app;

class DeviceSpecsTask implements Runnable {
    final BrivoViaClientApplication app;

    DeviceSpecsTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        if (!this.app.getPrefs().getBoolean("pref_posted_device_specs", false)) {
            this.app.getInitVersionName();
            this.app.uploadInitInfo();
        }
    }
}
