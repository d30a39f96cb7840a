/*
 * Turns a game entry and its download record into what a download row or detail view shows: status
 * text, tip, progress bar, network icon and which of two buttons carries the action label. A
 * shared instance, created by getInstance, loads every label from resources once in its
 * constructor. bindState first settles a set of visibility flags, texts and an action label from
 * the record's states, then writes them to the holder, with the mode argument deciding which views
 * get written. buildSpeedText and updateWifiIcon serve the list-mode downloading case.
 */
package cn.brivovia.game9.biz.download.item;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.pojo.DownloadRecord;

public class DownloadStateBinder {

    /**
     * Mode for a list row: bindState writes status text, hint, network icon and progress, and
     * always hides the info layout.
     */
    public static int MODE_LIST = 0;

    /**
     * Mode for the detail view: several states set a tip only when mode equals this value, and the
     * detail branch writes the tip text instead of the status views.
     */
    public static int MODE_DETAIL = 1;

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static DownloadStateBinder instance;

    /**
     * Supplies Resources; for the shared instance it is the context passed to the first
     * getInstance call.
     */
    private Context context;

    /**
     * Every label field from here on is read once in the constructor and never reassigned, so
     * bindState only picks among these prepared texts.
     */
    private String initForDownloadText;

    private String downloadingText;

    private String stoppedText;

    private String installingText;

    private String extractingText;

    private String extractingTipsText;

    private String completedText;

    private String addedQueueTipText;

    private String waitDownloadTipText;

    private String notWifiText;

    private String retryFailedText;

    private String retryNetworkUnavailableText;

    private String extractFailedText;

    private String installFailedText;

    private String extractFailedNoSpaceText;

    private String waitingForDownloadText;

    private String extractingErrorText;

    private String installErrorText;

    private String pauseText;

    private String resumeText;

    private String installText;

    private String retryText;

    private String downloadText;

    private String openText;

    private String needUpgradeText;

    /**
     * Lazily creates the shared instance; later calls ignore their context argument and get the
     * instance built with the first one.
     */
    public static DownloadStateBinder getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStateBinder(context);
        }
        return instance;
    }

    /**
     * Each instance built here resolves all labels from the given context's resources,
     * independently of the shared one.
     */
    public DownloadStateBinder(Context context) {
        this.context = context;
        Resources resources = this.context.getResources();
        initForDownloadText = resources
                .getString(R.string.init_for_download);
        downloadingText = resources.getString(R.string.downloading);
        stoppedText = resources.getString(R.string.stopped);
        installingText = resources.getString(R.string.installing);
        extractingText = resources.getString(R.string.extracting);
        extractingTipsText = resources
                .getString(R.string.extracting_tips);
        completedText = resources
                .getString(R.string.mygame_download_manager_state_completed);
        addedQueueTipText = resources
                .getString(R.string.mygame_download_manager_state_tips_added_queue);
        waitDownloadTipText = resources
                .getString(R.string.mygame_download_manager_state_tips_wait_download);
        notWifiText = resources
                .getString(R.string.download_record_error_state_not_wifi);
        retryFailedText = resources
                .getString(R.string.download_record_error_state_retry_failed);
        retryNetworkUnavailableText = resources
                .getString(R.string.download_record_error_state_retry_network_unavailable);
        extractFailedText = resources
                .getString(R.string.download_record_error_state_extract_failed);
        extractFailedNoSpaceText = resources
                .getString(R.string.download_record_error_state_extract_failed_no_space);
        installFailedText = resources
                .getString(R.string.download_record_error_state_install_failed);
        waitingForDownloadText = resources
                .getString(R.string.waiting_for_download);
        extractingErrorText = resources.getString(R.string.extracting_error);
        installErrorText = resources.getString(R.string.install_error);
        pauseText = resources.getString(R.string.pause);
        resumeText = resources.getString(R.string.resume);
        installText = resources.getString(R.string.install);
        retryText = resources.getString(R.string.retry);
        downloadText = resources.getString(R.string.download_text);
        openText = resources.getString(R.string.open);
        needUpgradeText = resources.getString(R.string.need_upgrade);
    }

    /**
     * The wifi or no-wifi drawable is chosen from the current network type only when the icon is
     * to be shown; when hidden it uses GONE, so it takes no space and keeps its last drawable.
     */
    private void updateWifiIcon(DownloadViewHolder holder, boolean visible) {
        if (visible) {
            if (NetworkMonitor.getNetworkType().isNotWifi()) {
                holder.networkIcon.setBackgroundResource(R.drawable.body_icon_nowifi);
            } else {
                holder.networkIcon.setBackgroundResource(R.drawable.body_icon_wifi);
            }
        }
        holder.networkIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: length 10,000,000, downloaded 4,000,000, speed 1,000,000 gives 6,000,000 left and
     * remainTime 6, which is multiplied by 1000 and given to IoUtils.formatDuration. With 500,000
     * left at that speed, integer division gives 0, so only the size and "/s" appear.
     */
    private String buildSpeedText(long fileLength, long fileDownloadedBytes, long speed) {
        long remainTime = 0L;
        // 已下载字节超过总长度时剩余长度按0计
        long restFileLength = (fileLength >= fileDownloadedBytes) ? fileLength - fileDownloadedBytes : 0L;
        // Zero or negative speed leaves remainTime at 0, so there is no division by zero and no
        // remaining-time part.
        if (speed > 0) {
            remainTime = restFileLength / speed;
        }
        StringBuilder sb = new StringBuilder();
        if (remainTime > 0) {
            sb.append(FileUtils.formatSize(speed)).append("/s (\u5269")
                    .append(IoUtils.formatDuration((int) (remainTime * 1000L)))
                    .append(")");
        } else {
            sb.append(FileUtils.formatSize(speed)).append("/s");
        }

        return sb.toString();
    }

    /**
     * Leaves the holder untouched when holder or item is null, when item.isEmpty() is true, or
     * when no content text results. Otherwise the state comes from one of three sources: no
     * record, a record whose errorState is 100 (downloadState decides), or any other errorState.
     * bundle is read only for errorState 300, and speed only for downloadState 1 in list mode.
     */
    public void bindState(DownloadViewHolder holder, GameEntry item, Bundle bundle, long speed, int mode) {
        if (holder == null || item == null || item.isEmpty()) {
            return;
        }
        // Everything starts hidden and the button enabled; each case turns on only what it needs.
        String content = null;
        String tip = "";
        boolean isButtonEnabled = true;
        boolean isProgressVisible = false;
        boolean isSpeedVisible = false;
        boolean isStatusVisible = false;
        boolean isNetworkVisible = false;
        boolean isPrimaryActionVisible = false;
        boolean isSecondaryActionVisible = false;
        boolean isTipVisible = false;
        String action = null;

        DownloadRecord record = item.getDownloadRecord();
        // Without a record only the install state and isOld decide: install state 2 or 0 puts the
        // open label on the secondary button, an old entry the upgrade label, anything else the
        // download label on the primary button. isTipVisible is set while tip stays empty, so in
        // detail mode the tip view shows whatever text it already had.
        if (record == null) {
            isTipVisible = true;
            if (item.getInstallState() == 2 || item.getInstallState() == 0) {
                isSecondaryActionVisible = true;
                content = openText;
                action = openText;
            } else if (item.isOld()) {
                isSecondaryActionVisible = true;
                content = needUpgradeText;
                action = needUpgradeText;
            } else {
                isPrimaryActionVisible = true;
                content = initForDownloadText;
                action = downloadText;
            }
        } else if (record.errorState == 100) {
            // 无错误时按下载状态显示
            switch (record.downloadState) {
                case -1:
                    isTipVisible = true;
                    isPrimaryActionVisible = true;
                    content = initForDownloadText;
                    action = downloadText;
                    break;
                // Progress shows only in detail mode, while the pause label still goes on the
                // primary button.
                case 0:
                    isProgressVisible = (mode == MODE_LIST) ? false : true;
                    isStatusVisible = true;
                    isPrimaryActionVisible = true;
                    content = initForDownloadText;
                    action = pauseText;
                    break;
                // The only state that shows the network icon; in list mode the status text is the
                // live speed from buildSpeedText instead of the downloading label.
                case 1:
                    isPrimaryActionVisible = true;
                    isNetworkVisible = true;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    if (mode == MODE_LIST) {
                        content = buildSpeedText(record.fileLength, record.downloadedBytes, speed);
                    } else {
                        content = downloadingText;
                    }
                    action = pauseText;
                    break;
                // States 2 and 9 share one display: the stopped text with a resume action and
                // progress kept visible.
                case 2:
                case 9:
                    isPrimaryActionVisible = true;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    content = stoppedText;
                    action = resumeText;
                    break;
                // The install action goes on the secondary button, so the primary one is hidden;
                // detail mode repeats the completed text as the tip.
                case 3:
                    isSecondaryActionVisible = true;
                    isStatusVisible = true;
                    content = completedText;
                    action = installText;
                    if (mode == MODE_DETAIL) {
                        isTipVisible = true;
                        tip = completedText;
                    }
                    break;
                case 4:
                    isPrimaryActionVisible = true;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    content = retryFailedText;
                    action = retryText;
                    break;
                // While installing, the primary button shows the installing label and is disabled;
                // the tip appears only in detail mode.
                case 5:
                    content = installingText;
                    action = installingText;
                    tip = installingText;
                    isTipVisible = (mode == MODE_DETAIL) ? true : false;
                    isPrimaryActionVisible = true;
                    isStatusVisible = true;
                    isButtonEnabled = false;
                    break;
                // Extraction also disables the button; list mode shows progress and hint, detail
                // mode the tip instead.
                case 6:
                    isPrimaryActionVisible = true;
                    isStatusVisible = true;
                    content = extractingTipsText;
                    action = extractingText;
                    tip = extractingText;
                    isButtonEnabled = false;
                    if (mode == MODE_LIST) {
                        isProgressVisible = true;
                        isSpeedVisible = true;
                    } else {
                        isTipVisible = true;
                    }
                    break;
                // A queued entry offers resume, with no tip or progress.
                case 7:
                    content = addedQueueTipText;
                    action = resumeText;
                    isPrimaryActionVisible = true;
                    isStatusVisible = true;
                    break;
                // Detail mode uses the separate waiting label for the tip, not the status text.
                case 8:
                    isPrimaryActionVisible = true;
                    isStatusVisible = true;
                    content = waitDownloadTipText;
                    action = pauseText;
                    if (mode == MODE_DETAIL) {
                        isTipVisible = true;
                        tip = waitingForDownloadText;
                    }
                    break;
                // Any other download state shows the completed text with the pause label on the
                // secondary button.
                default:
                    content = completedText;
                    action = pauseText;
                    isSecondaryActionVisible = true;
                    isStatusVisible = true;
                    break;

            }
        } else {
            // Any errorState other than 100 is handled here, whatever the downloadState.
            switch (record.errorState) {
                case 200:
                    content = notWifiText;
                    action = resumeText;
                    isPrimaryActionVisible = true;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    break;
                // Bundle.getInt returns 0 when "retryCount" is missing, so such a bundle shows a
                // count of 0; with no bundle, as DownloadRefreshTask passes, the stopped text is
                // used.
                case 300:
                    if (bundle != null) {
                        content = "\u91cd\u8fde\u7b2c" + bundle.getInt("retryCount") + "\u6b21...";
                    } else {
                        content = stoppedText;
                    }
                    action = pauseText;
                    isPrimaryActionVisible = true;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    break;
                case 302:
                    content = retryNetworkUnavailableText;
                    action = retryText;
                    isPrimaryActionVisible = true;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    break;
                // 400 offers retry on the primary button, while 501 and 401 below put install on
                // the secondary one; in detail mode 400 and 501 tip the extracting error, 401 the
                // install error.
                case 400:
                    isPrimaryActionVisible = true;
                    isStatusVisible = true;
                    content = extractFailedText;
                    action = retryText;
                    if (mode == MODE_DETAIL) {
                        isTipVisible = true;
                        tip = extractingErrorText;
                    }
                    break;
                case 501:
                    isSecondaryActionVisible = true;
                    isStatusVisible = true;
                    content = extractFailedNoSpaceText;
                    action = installText;
                    if (mode == MODE_DETAIL) {
                        isTipVisible = true;
                        tip = extractingErrorText;
                    }
                    break;
                case 401:
                    isSecondaryActionVisible = true;
                    isStatusVisible = true;
                    content = installFailedText;
                    action = installText;
                    if (mode == MODE_DETAIL) {
                        isTipVisible = true;
                        tip = installErrorText;
                    }
                    break;
                // Any unlisted error code falls back to the retry-failed text with a retry action.
                default:
                    content = retryFailedText;
                    action = retryText;
                    isProgressVisible = true;
                    isSpeedVisible = true;
                    isStatusVisible = true;
                    isPrimaryActionVisible = true;
                    break;
            }
        }

        // With no content nothing in the holder changes, buttons included.
        if (content == null || "".equals(content)) {
            return;
        }

        // tipText is left alone in list mode.
        if (mode == MODE_LIST) {
            holder.statusText.setVisibility(isStatusVisible ? View.VISIBLE : View.GONE);
            holder.statusText.setText(content);
            holder.hintText.setVisibility(isSpeedVisible ? View.VISIBLE : View.GONE);
            updateWifiIcon(holder, isNetworkVisible);
            holder.progressBar.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            // Detail mode hides the tip with INVISIBLE, keeping its space, and leaves statusText,
            // hintText and the network icon alone.
            holder.tipText.setVisibility((isTipVisible) ? View.VISIBLE : View.INVISIBLE);
            holder.progressBar.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
            // An empty tip keeps the previous text in the view.
            if (!TextUtils.isEmpty(tip)) {
                holder.tipText.setText(tip);
            }
        }

        // Every branch above sets exactly one of the two button flags, so the button that gets no
        // label here is the one hidden below.
        if (isSecondaryActionVisible) {
            holder.secondaryButton.setText(action);
        } else {
            holder.primaryButton.setText(action);
        }

        holder.primaryButton.setVisibility((isPrimaryActionVisible) ? View.VISIBLE : View.GONE);
        // Reset on each call, so a button disabled for states 5 or 6 is enabled again on the next
        // bind in another state.
        holder.primaryButton.setEnabled(isButtonEnabled);
        holder.secondaryButton.setVisibility((isSecondaryActionVisible) ? View.VISIBLE : View.GONE);
    }

}
