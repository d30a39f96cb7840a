/*
 * Runs on a pool thread over the scanned files, sorted oldest-first, and decides from the newest
 * file how the whole batch is treated. If the newest file has action 4, everything goes to the
 * gift handler; if it has action 5, 6 or 7, everything goes to the share handler. A name that
 * HfpHelper accepts is saved and all files are deleted. Otherwise each file is processed in order
 * as a game pull and then deleted.
 */
package cn.brivovia.game9.biz.pullup;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class QuickDownloadTask
implements Runnable
{
    final QuickDownloadManager manager;
    final List files;

    QuickDownloadTask(QuickDownloadManager manager, List files)
    {
        this.manager = manager;
        this.files = files;
    }

    @Override
    public void run()
    {
        try
        {
            if ((this.files == null) || (this.files.size() <= 0))
                return;

            // This is the newest file, since QuickDownloadManager sorted the list by modification
            // time.
            File lastFile = (File)this.files.get(this.files.size() - 1);
            String lastFileName = QuickDownloadManager.stripExtension(lastFile.getName());

            String[] lastTokens = lastFileName.split("_");
            String chIdElseTokenPosition = lastFile.getName();
            int f = chIdElseTokenPosition.indexOf(QuickDownloadManager.FILE_PREFIX);
            String chIdElse = null;
            if (f == 0)
            {
                // Keeps the text between the prefix and the last four characters (the length of
                // .apk), so brivovia_1_12345.apk gives 1_12345. chIdElse stays null when the name
                // does not start with the prefix.
                String temp = chIdElseTokenPosition.substring(QuickDownloadManager.FILE_PREFIX.length(), chIdElseTokenPosition.length() - ".apk".length());
                chIdElse = temp;
            }

            if ((lastTokens.length > 2) && (lastTokens[1].equals("4")))
            {
                // 礼包
                this.manager.handleGiftFiles(lastTokens, this.files);
                return;
            }
            if ((lastTokens.length > 2) && ((lastTokens[1].equals("5")) || (lastTokens[1].equals("6")) || (lastTokens[1].equals("7"))))
            {
                // 分享
                this.manager.handleShareFiles(lastTokens, this.files);
                return;
            }
            // Checked only after the gift and share cases, so those names never reach HfpHelper.
            if ((chIdElse != null) && HfpHelper.isHfp(chIdElse))
            {
                Logger.debug("%s hfp String = " + chIdElse, "PullUp#");
                HfpHelper.saveHfp(chIdElse, 0);
                Iterator i$ = this.files.iterator();
                while (i$.hasNext())
                {
                    File quickDownloadFile = (File)i$.next();
                    quickDownloadFile.delete();
                }
                return;
            }

            for (Iterator i$ = this.files.iterator(); i$.hasNext();)
            {
                File quickDownloadFile = (File)i$.next();
                String fileNameWithoutExt = QuickDownloadManager.stripExtension(quickDownloadFile.getName());
                String[] fileNameToken = fileNameWithoutExt.split("_");

                PullUpInfo pullUpInfo = new PullUpInfo();
                pullUpInfo.action = Integer.parseInt(fileNameToken[1]);

                // Gift files are only deleted here; a gift page opens only when the newest file is
                // a gift.
                if (pullUpInfo.action == 4)
                {
                    quickDownloadFile.delete();
                    continue;
                }

                pullUpInfo.gameId = Integer.parseInt(fileNameToken[2]);
                BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
                String gameIdFromBrowser = application.getPrefs().getString("pref_key_from_notifictions_browser", "");
                // Prepended with no duplicate check, so after the loop isLastForQuickDownload sees
                // the newest file's game.
                gameIdFromBrowser = QuickDownloadManager.gameIdToken(pullUpInfo.gameId) + gameIdFromBrowser;
                application.getPrefs().edit().putString("pref_key_from_notifictions_browser", gameIdFromBrowser).commit();


                this.manager.startMainActivity(pullUpInfo);
                StatManager statManager = StatManager.getInstance();

                String param = "detail_game`xqy_gsxz`" + pullUpInfo.gameId + "`0";
                statManager.addStat(param);

                quickDownloadFile.delete();

                // Pauses 500 ms between files. An interrupt ends the loop and leaves the remaining
                // files on disk.
                Thread.sleep(500L);
            }
        }
        catch (InterruptedException e)
        {
            Logger.error("%s handle quickDownload file interrupted exception:%s", new Object[] { "PullUp#", e });
        }
        catch (Exception e)
        {
            // A parse failure on any name also ends the loop here, leaving the later files
            // undeleted.
            Logger.error("%s handle quickDownload file exception:%s", new Object[] { "PullUp#", e });
        }
    }
}
