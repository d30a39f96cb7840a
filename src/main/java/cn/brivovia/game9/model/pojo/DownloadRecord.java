/*
 * Tracks one game download from URL to installed package: identity and version, source URLs and
 * local paths, byte progress, a downloadState code and a separate errorState code, plus install
 * and channel details. The three constructors each fill a different subset of fields and leave the
 * rest at their defaults. writeToParcel defines the wire order that DownloadRecordCreator reads
 * back, and isOnErrorState classifies errorState. downloadSpeed and isDownSuccess exist only in
 * memory and are never parceled.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏下载纪录信息的封装对象
 * 
 */
public class DownloadRecord implements Parcelable {
	public static final String DOWNLOAD_RECORD = "download_record";
	public static final String DOWNLOAD_STATE = "state";

	/**
	 * 默认下载状态
	 */
	public static final int STATE_DEFAULT = -1;
	/**
	 * 初始化状态
	 */
	public static final int STATE_INIT = 0;
	/**
	 * 下载中状态
	 */
	public static final int STATE_DOWNLOADING = 1;
	/**
	 * 暂停中状态
	 */
	public static final int STATE_PAUSE = 2;
	/**
	 * 下载完成状态
	 */
	public static final int STATE_COMPLETE = 3;
	/**
	 * 错误状态
	 */
	public static final int STATE_ERROR = 4;
	/**
	 * 安装中状态
	 */
	public static final int STATE_INSTALLING = 5;
	/**
	 * 提取中状态
	 */
	public static final int STATE_EXTRACTING = 6;
	/**
	 * 排队状态
	 */
	public static final int STATE_QUEUE = 7;
	/**
	 * 待处理状态
	 */
	public static final int STATE_PENDING = 8;
	/**
	 * 停止状态
	 */
	public static final int STATE_STOP = 9;

	/******************** errorState： 错误类型和提示 ************************/
	/**
	 * 没有出现错误
	 */
	public static final int ERROR_STATE_NO_ERROR = 100;
	public static final int ERROR_STATE_WIFI_INTERRUPT = 200;
	/**
	 * Unlike ERROR_STATE_WIFI_INTERRUPT, this code counts as an error in isOnErrorState.
	 */
	public static final int ERROR_STATE_WRONG_STATUS_CODE = 201;

	/**
	 * 进入重试过程
	 */
	public static final int ERROR_STATE_RETRYING = 300;
	/**
	 * 重试失败
	 */
	public static final int ERROR_STATE_RETRY_FAILED = 301;
	/**
	 * 重试时网络不可用
	 */
	public static final int ERROR_STATE_RETRY_NEYWORK_UNAVAILABLE = 302;

	/** 游戏安装包解压失败 */
	public static final int ERROR_STATE_EXTRACT_FAILED = 400;
	/** 安装不成功 */
	public static final int ERROR_STATE_INSTALL_FAILED = 401;
	/** 下载文件大小大于可用空间时的状态常量 */
	public static final int ERROR_STATE_NO_SPACE = 501;
	/** 其他错误 */
	public static final int ERROR_STATE_OTHER_ERROR = 900;

	/**
	 * 本地应用
	 */
	public static final int APP_TYPE = 0;
	/**
	 * 礼包信息
	 */
	public static final int PACKET_TYPE = 1;

	public static final int VIEW_TYPE = -1;

	/**
	 * 游戏图标的json key
	 */
	public static final String KEY_ITEM_GAME_ICON = "gameIcon";

	/**
	 * 下载文件记录ID
	 */
	public int id;

	/**
	 * 游戏ID
	 */
	public int gameId;

	/**
	 * 游戏pkgName
	 */
	public String pkgName;

	/**
	 * 游戏名称
	 */
	public String appName;

	/**
	 * 游戏的版本名称
	 */
	public String versionName;

	/**
	 * 游戏的版本号
	 */
	public int versionCode;

	/**
	 * 游戏app的下载地址
	 */
	public String appUrl;

	/**
	 * 游戏app文件下载后的目标存储路径
	 */
	public String appDestPath;

	/**
	 * 游戏icon的url
	 */
	public String appIconUrl;

	/**
	 * 游戏icon文件下载后的目标存储路径
	 */
	public String appIconDestPath;

	/**
	 * 游戏的签名
	 */
	public String signature;

	/**
	 * 下载的游戏的游戏类型（比如网游，页游，休闲游等）
	 */
	public int gameType;

	/**
	 * Set by all three filling constructors and parceled right after gameType.
	 */
	public String category;

	/**
	 * 游戏文件已下载长度
	 */
	public long downloadedBytes;

	/**
	 * 游戏文件长度
	 */
	public long fileLength;

	/**
	 * 游戏下载状态
	 */
	public int downloadState;

	public int type;

	public String chId;

	/**
	 * Set only by the channel constructor and written last to the parcel.
	 */
	public int oldGameId;

	/**
	 * 游戏下载错误状态
	 */
	public int errorState;

	/**
	 * 文件记录的存储时间戳
	 */
	public long timestamp;

	/**
	 * 更新说明
	 */
	public String versionUpdateDesc;

	/**
	 * 是否已经安装
	 */
	public boolean isInstalled;

	/**
	 * 下载安装包被安装的状态描述
	 */
	public String isInstalledDesc;

	/**
	 * Not parceled, so it is lost when the record passes through a parcel.
	 */
	public long downloadSpeed = 0;
	public int isDefaultCh = 0;
	/**
	 * Not parceled; it starts false on every new instance.
	 */
	public boolean isDownSuccess = false;

	/**
	 * Leaves every field at its default: numbers 0, strings null and isInstalled false.
	 * downloadState is therefore 0, which is STATE_INIT and not STATE_DEFAULT.
	 */
	public DownloadRecord() {
		super();
	}

	/**
	 * Builds a full download record including timestamp; chId, isDefaultCh, oldGameId and the
	 * install fields keep their defaults.
	 */
	public DownloadRecord(int gameId, String pkgName,
			String appName, String versionName, int versionCode,
			String appUrl, String appDestPath, String appIconUrl,
			String appIconDestPath, String signature, long downloadedBytes,
			long fileLength, int downloadState, int errorState, long timestamp,
			int gameType, String category, int type, String versionUpdateDesc,
			int id) {
		super();
		this.gameId = gameId;
		this.pkgName = pkgName;
		this.appName = appName;
		this.appUrl = appUrl;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.appDestPath = appDestPath;
		this.appIconUrl = appIconUrl;
		this.appIconDestPath = appIconDestPath;
		this.signature = signature;
		this.downloadedBytes = downloadedBytes;
		this.fileLength = fileLength;
		this.downloadState = downloadState;
		this.errorState = errorState;
		this.timestamp = timestamp;
		this.gameType = gameType;
		this.category = category;
		this.type = type;
		this.versionUpdateDesc = versionUpdateDesc;
		this.id = id;
	}

	/**
	 * Variant that adds the channel fields chId, isDefaultCh and oldGameId. It takes no timestamp,
	 * so timestamp stays 0 unless set afterwards.
	 */
	public DownloadRecord(
			int gameId,
			String pkgName,
			String appName,
			String versionName,
			int versionCode,
			String appUrl,
			String appDestPath,
			String appIconUrl,
			String appIconDestPath,
			String signature,
			long downloadedBytes,
			long fileLength,
			int downloadState,
			int errorState,
			int gameType,
			String category,
			int type,
			String versionUpdateDesc,
			int id,
			String chId,
			int isDefaultCh,
			int oldGameId
	) {
		super();
		this.gameId = gameId;
		this.pkgName = pkgName;
		this.appName = appName;
		this.appUrl = appUrl;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.appDestPath = appDestPath;
		this.appIconUrl = appIconUrl;
		this.appIconDestPath = appIconDestPath;
		this.signature = signature;
		this.downloadedBytes = downloadedBytes;
		this.fileLength = fileLength;
		this.downloadState = downloadState;
		this.errorState = errorState;
		this.gameType = gameType;
		this.category = category;
		this.type = type;
		this.versionUpdateDesc = versionUpdateDesc;
		this.id = id;
		this.chId = chId;
		this.isDefaultCh = isDefaultCh;
		this.oldGameId = oldGameId;
	}

	/**
	 * Fills the install fields isInstalled and isInstalledDesc but no URLs, signature,
	 * downloadedBytes, timestamp or type. type therefore stays 0, which equals APP_TYPE.
	 */
	public DownloadRecord(int gameId, String pkgName, String appName,
			String versionName, int versionCode, String appDestPath,
			String appIconDestPath, long fileLength, int downloadState,
			int errorState, int gameType, String category, int id,
			boolean isInstalled, String isInstalledDesc) {
		super();
		this.gameId = gameId;
		this.pkgName = pkgName;
		this.appName = appName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.appDestPath = appDestPath;
		this.appIconDestPath = appIconDestPath;
		this.fileLength = fileLength;
		this.downloadState = downloadState;
		this.errorState = errorState;
		this.gameType = gameType;
		this.category = category;
		this.id = id;
		this.isInstalled = isInstalled;
		this.isInstalledDesc = isInstalledDesc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The wire order of 25 values differs from the field declaration order, for example gameId
	 * before id. The reader must consume them in exactly this sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gameId);
		dest.writeInt(id);
		dest.writeString(pkgName);
		dest.writeString(appName);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeString(appUrl);
		dest.writeString(appDestPath);
		dest.writeString(appIconUrl);
		dest.writeString(appIconDestPath);
		dest.writeString(signature);
		dest.writeInt(gameType);
		dest.writeString(category);
		dest.writeLong(downloadedBytes);
		dest.writeLong(fileLength);
		dest.writeInt(downloadState);
		dest.writeInt(errorState);
		dest.writeLong(timestamp);
		dest.writeString(versionUpdateDesc);
		// isInstalled is written as a byte, 1 for true and 0 for false, which the reader must turn
		// back into a boolean.
		dest.writeByte((byte) (isInstalled ? 1 : 0));
		dest.writeString(isInstalledDesc);
		dest.writeInt(type);

		// The channel fields follow type, so the reader consumes them last.
		dest.writeString(chId);
		dest.writeInt(isDefaultCh);
		dest.writeInt(oldGameId);

	}

	/**
	 * 是否处于下载错误状态：空间不足、重试时网络不可用、重试失败、状态码错误或其他错误
	 */
	public boolean isOnErrorState() {
		// Only these five codes count. NO_ERROR, WIFI_INTERRUPT, RETRYING, EXTRACT_FAILED and
		// INSTALL_FAILED return false; for example, errorState 401 gives false. downloadState is
		// not consulted.
		return errorState == ERROR_STATE_NO_SPACE
				|| errorState == ERROR_STATE_RETRY_NEYWORK_UNAVAILABLE
				|| errorState == ERROR_STATE_RETRY_FAILED
				|| errorState == ERROR_STATE_WRONG_STATUS_CODE
				|| errorState == ERROR_STATE_OTHER_ERROR;
	}

	/**
	 * DownloadRecordCreator rebuilds records from the order fixed in writeToParcel.
	 */
	public static final Creator<DownloadRecord> CREATOR = new DownloadRecordCreator();
}
