package cn.brivovia.game9.biz.util;

import android.os.Environment;

import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that writes install parameters for one channel into <external
 * storage>/ucgamesdk/<channelId>/config. It reads the current config with GameUtil.readSdkConfig,
 * lets GameUtil.fillInstallParams add the package name, timestamp and autoSave flag, then
 * overwrites the file with the resulting JSON. Failures are sent through StatHelper as
 * save_ch_failed events with a reason string and logged; nothing propagates to the thread running
 * it.
 */
final class ChannelIdSaver implements Runnable {
	final boolean autoSave;
	final int channelId;
	final String packageName;
	final long timestamp;

	ChannelIdSaver(int channelId, String packageName, long timestamp,
			boolean autoSave) {
		this.channelId = channelId;
		this.packageName = packageName;
		this.timestamp = timestamp;
		this.autoSave = autoSave;
	}

	@Override
	public void run() {
		// Returns early without a stat event when external storage cannot be written.
		if (!GameUtil.isSdCardWritable()) {
			Logger.info("%s SD卡不可用", "Util#");
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ "ucgamesdk/" + channelId + "/");
		File chFile = new File(file.getAbsolutePath() + "/config");
		JSONObject sdkConfig = GameUtil.readSdkConfig(channelId);
		if (GameUtil.ensureFileCreated(file, chFile)) {
			FileOutputStream stream = null;
			try {
				sdkConfig = GameUtil.fillInstallParams(sdkConfig, packageName,
						timestamp, autoSave);
				// append=false truncates, so the file holds only the new JSON text.
				stream = new FileOutputStream(chFile, false);
				stream.write(sdkConfig.toString().getBytes());
				stream.flush();
			} catch (JSONException e) {
				StatHelper.sendJsonStat(null, "save_ch_failed", "saveChannelIdToSd", channelId + "", "jsonerror_" + e.getMessage());
				Logger.warn(e);
			} catch (IOException e) {
				StatHelper.sendJsonStat(null, "save_ch_failed", "saveChannelIdToSd", channelId + "", "IOErr_" + e.getMessage());
				Logger.warn(e);
			} finally {
				IoUtils.closeQuietly(stream);
			}
		} else {
			// Directory or file could not be created; the create_file_failed reason separates this
			// from JSON and IO errors.
			StatHelper.sendJsonStat(null, "save_ch_failed", "saveChannelIdToSd", channelId + "", "create_file_failed");
			Logger.logDebug("%s 创建文件失败", "Util#");
		}
	}
}
