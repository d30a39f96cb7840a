/*
 * Sends the upgrade request built from the platform SDK string and this package's version code,
 * then turns the reply into a stored preference, bus events and, when the caller asked for
 * feedback, a toast. checkNewVersion stores the showMessage flag in a field that the two callbacks
 * read later, so a second call before the first reply arrives changes how the first reply is
 * reported. A reply counts as a newer version only when its bundle holds a ClientUpgradeResult
 * under ClientUpgradeOperation.KEY_NEW_VERSION_INFOS.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.parcel.other.ClientUpgradeResult;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.net.operation.ClientUpgradeOperation;
import cn.brivovia.game9.net.request.RequestFactory;

/**
 * Asks the server (request 1501) whether a newer client exists. A newer one is announced on the
 * bus (HAS_NEW_VERSION, SHOW_UPGRADE_MESSAGE_BOX, which the main screen shows); when the user
 * asked, "up to date" and failures are told in a toast.
 */
public class ClientUpgradeChecker implements RequestListener {
    private final Context context;
    private boolean showMessage;

    public ClientUpgradeChecker(Context context) {
        this.context = context;
    }

    public void checkNewVersion(boolean showMessage) {
        this.showMessage = showMessage;
        // Version code cached on the application, used when the package manager lookup throws.
        String versionCode = String.valueOf(BrivoViaClientApplication.versionCode);
        try {
            versionCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // keep the code read at start-up
        }
        BrivoViaClientApplication.getInstance().getRequestSender()
                .execute(RequestFactory.createUpgradeRequest(Build.VERSION.SDK, versionCode), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        ClientUpgradeResult result = null;
        if (resultData != null) {
            // The class loader must be set before the parcelable is read, so the bundle can
            // rebuild the ClientUpgradeResult class.
            resultData.setClassLoader(ClientUpgradeResult.class.getClassLoader());
            result = resultData.getParcelable(ClientUpgradeOperation.KEY_NEW_VERSION_INFOS);
        }
        // Written on every reply, so a reply without a newer version clears a flag left by an
        // earlier one.
        app.getPrefs().edit().putBoolean("pref_has_new_version", result != null).commit();
        app.getEventCenter().post(EventType.HAS_NEW_VERSION, Boolean.valueOf(result != null));
        if (result != null) {
            app.getEventCenter().post(EventType.SHOW_UPGRADE_MESSAGE_BOX, result, 3);
        } else if (showMessage) {
            app.showToast("\u5df2\u662f\u6700\u65b0\u7248\u672c");
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        if (showMessage) {
            BrivoViaClientApplication.getInstance().showToast("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
    }
}
