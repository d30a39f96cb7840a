/*
 * Listens to the report dialog on the main screen; confirming shows a waiting tip and sends the
 * feedback request through the activity.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.DialogActionListener;

/**
 * The report dialog's buttons on the main screen: confirming sends the report on the game.
 */
class ReportDialogListener implements DialogActionListener {
    final MainActivity activity;
    final String gameId;
    final String gameName;
    final String gameVersion;

    ReportDialogListener(MainActivity activity, String gameId, String gameName, String gameVersion) {
        this.activity = activity;
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameVersion = gameVersion;
    }

    @Override
    public void onPositive() {
        activity.getStartupController().showTip("", activity);
        // The game's id, name and version are the only values sent; every other feedback field is
        // an empty string.
        activity.sendFeedbackRequest(gameId, gameName, gameVersion, "", "", "", "", "", "");
    }

    @Override
    public void onNegative() {
    }
}
