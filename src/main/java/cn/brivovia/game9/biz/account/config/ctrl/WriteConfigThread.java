/*
 * Saves a config JSON to the controller's local path on a background thread, then hashes the
 * written file and stores that MD5 in preferences, where readLocalFile's modification check later
 * compares against it. If the file cannot be reopened for hashing, it tries to delete it and logs
 * when deletion fails.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.validation.DatabaseFiles;
import cn.brivovia.game9.biz.account.login.util.codec.ByteCodec;

final class WriteConfigThread extends Thread{
    /**
     * Written through toString, so the saved bytes and their hash reflect org.json's compact form
     * rather than the server's original text.
     */
    final JSONObject json;
    WriteConfigThread(String thname, JSONObject json) {
        super(thname);
        this.json = json;
    }

    @Override
    public void run() {
        // The hash is taken after this write returns, from the file on disk rather than from the
        // string.
        DatabaseFiles.writeFile(SystemConfigCtrl.localConfigPath, json.toString());

        FileInputStream inputStream = null;
        try {
            File file= new File(SystemConfigCtrl.localConfigPath);
            inputStream = new FileInputStream(file);
            String md5 = ByteCodec.md5(inputStream);

            //将md5存起来
            SdkPreference.setSystemConfigFileMd5(md5);

        } catch (FileNotFoundException e) {
            File file = new File(SystemConfigCtrl.localConfigPath);
            if(!file.delete()){
                AccountLogger.error("SystemConfigCtrl", "writeToLocalFile", SystemConfigCtrl.localConfigPath +"文件删除失败 " + e.getMessage());
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AccountLogger.warn("SystemConfigCtrl", "writeToLocalFile", "关闭文件流时出现异常");
                }
            }
        }
    }
}
