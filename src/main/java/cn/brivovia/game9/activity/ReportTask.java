/*
 * Listens to the report dialog on a sub page. Confirming reads the ticked reasons from the popup,
 * shows a waiting tip and sends the report request.
 */
package cn.brivovia.game9.activity;

import android.os.Build;

import cn.brivovia.game9.biz.base.ui.DialogActionListener;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.net.request.RequestFactory;

/**
 * The report dialog's buttons on a sub page: confirming sends the ticked reasons on the game.
 */
class ReportTask implements DialogActionListener {
    final SubActivity activity;
    final String gameId;
    final String gameName;
    final String gameVersion;

    ReportTask(SubActivity activity, String gameId, String gameName, String gameVersion) {
        this.activity = activity;
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameVersion = gameVersion;
    }

    @Override
    public void onPositive() {
        // The reasons are read from the report popup before the waiting tip is shown.
        String content = activity.getStartupController().getPopupDialog().getReportText();
        activity.getStartupController().showTip("", activity);
        // The device model is encoded with IoUtils before it goes into the request, the last four
        // fields are empty, and the sub activity receives the reply.
        cn.brivovia.game9.app.BrivoViaClientApplication.getInstance().getRequestSender().execute(
                RequestFactory.createEvolutionReportRequest(gameId, gameName, gameVersion, content,
                        IoUtils.encode(Build.MODEL), "", "", "", ""), activity);
    }

    @Override
    public void onNegative() {
    }
}
