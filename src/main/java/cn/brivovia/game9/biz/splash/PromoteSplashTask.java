/*
 * Downloads the images of a splash promotion rule parsed from a JSON response and commits the rule
 * only if every image was obtained. Each list entry is either copied from an existing local file
 * with the same URL or downloaded into a numbered file under splash_res.last. Its record points at
 * the matching path under splash_res. The loop and the final commit depend on the static running
 * flag in SplashManager, which a failed download clears. On success, preferences are written and
 * splash_res.last replaces splash_res; on failure, splash_res.last is deleted.
 */
package cn.brivovia.game9.biz.splash;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.biz.account.login.validation.DatabaseFiles;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class PromoteSplashTask implements Runnable {
    final String responseJson;

    PromoteSplashTask(final String response) {
        this.responseJson = response;
    }

    @Override
    public void run() {
        try {
            // 下载图片
            Logger.info("=================handlePromoteSplash==下载新规则素材==response: %s", this.responseJson);
            JSONObject jsonObject = new JSONObject(this.responseJson);
            int showNum = IoUtils.getInt(jsonObject, "showNum", -1);
            int showMode = IoUtils.getInt(jsonObject, "showMode", -1);
            int paceTimes = IoUtils.getInt(jsonObject, "paceTimes", -1);
            boolean isClick = IoUtils.getBoolean(jsonObject, "isClick");
            boolean isShowStartUp = IoUtils.getBoolean(jsonObject, "isShowStartUp");
            String startTime = IoUtils.getString(jsonObject, "startTime");
            String endTime = IoUtils.getString(jsonObject, "endTime");
            JSONArray array = IoUtils.getJSONArray(jsonObject, "list");

            String infoList = (null == array) ? null : array.toString();
            // A missing or empty list ends the task before the running flag is touched, writing
            // nothing and leaving the pending response in preferences.
            if (TextUtils.isEmpty(infoList)) {
                return;
            }

            JSONArray tempArray = new JSONArray(infoList);
            JSONArray result = new JSONArray();

            SplashManager.setRunning(true);
            int count = tempArray.length();
            // The running check stops the remaining entries once one download fails.
            for (int i = 0; i < count && SplashManager.isRunning(); i++) {
                JSONObject temp = IoUtils.getJSONObject(tempArray, i);
                JSONObject info = new JSONObject();
                String downloadUrl = IoUtils.getString(temp, "url");
                int urlType = IoUtils.getInt(temp, "urlType", -1);
                String code = IoUtils.getString(temp, "code");
                int gameId = IoUtils.getInt(temp, "gameId", -1);

                // Matches by URL against the list currently stored in preferences, whose files
                // live in splash_res.
                String existPath = SplashManager.getLocalPath(downloadUrl);
                String savePath = SplashManager.createPromoteFile(i);

                if (!TextUtils.isEmpty(existPath)) {
                    Logger.debug("%s No need to download url = %s", "Splash#", downloadUrl);
                    // 已经存在则直接拷贝
                    String pos = savePath.replace(".last", "");
                    IoUtils.copyFile(existPath, savePath);
                    info.put("filePath", pos);
                } else {
                    File saveFile = new File(savePath);

                    boolean success = ApiClient.download(downloadUrl, new FileOutputStream(saveFile), 3, null);
                    if (success) {
                        String pos = savePath.replace(".last", "");
                        Logger.debug("%s Download successed url = %s, imgFilePath = %s", "Splash#", downloadUrl, pos);
                        info.put("filePath", pos);
                    } else {
                        // 终止所有执行
                        SplashManager.setRunning(false);
                        StatManager.getInstance().addStat("flashgetfail", "sp_" + code, String.valueOf(gameId), "");
                    }
                }

                info.put("url", downloadUrl);
                info.put("urlType", urlType);
                info.put("code", code);
                info.put("name", IoUtils.getString(temp, "name"));
                info.put("clickUrl", IoUtils.getString(temp, "clickUrl"));
                info.put("clickType", IoUtils.getInt(temp, "clickType", -1));
                info.put("gameId", gameId);
                result.put(i, info);
            }

            if (SplashManager.isRunning()) {
                SharedPreferences.Editor sp = BrivoViaClientApplication.getInstance().getPrefs().edit();
                sp.putInt(PrefKeys.promoteSplashShowNum, showNum);
                sp.putInt(PrefKeys.promoteSplashShowMode, showMode);
                sp.putInt(PrefKeys.promoteSplashPaceTimes, paceTimes);
                sp.putBoolean(PrefKeys.promoteSplashIsClick, isClick);
                sp.putBoolean(PrefKeys.promoteSplashIsShowStartup, isShowStartUp);
                sp.putString(PrefKeys.promoteSplashStartTime, startTime);
                sp.putString(PrefKeys.promoteSplashEndTime, endTime);
                sp.putString(PrefKeys.promoteSplashInfoList, result.toString());
                // This timestamp identifies the rule; SplashManager.recordShowTime prefixes show
                // times with it to limit showMode 2 to once a day per rule.
                sp.putString("prefs_key_last_splash_rule_update_time", "" + System.currentTimeMillis());
                // Drops the response cached by SplashManager.storePromoteData, now that it has
                // been applied.
                sp.remove("prefs_key_new_promote_splash_data");
                sp.commit();

                // The old directory must go before restoreLastDir renames splash_res.last onto the
                // splash_res path.
                SplashManager.deleteExpiredFiles();
                SplashManager.restoreLastDir();
                Logger.info("=================handlePromoteSplash==下载新规则素材==成功");
            } else {
                SplashManager.deleteLastDir();
                Logger.info("=================handlePromoteSplash==下载新规则素材==失败");
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON or a file that cannot be created, ends the
            // task after logging, without writing preferences.
            Logger.error(e);
        }

    }
}
