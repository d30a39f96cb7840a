/*
 * Reports one progress update of a download: the record plus downloaded bytes, total length and
 * speed. writeParcelable stores the record together with its class name, followed by two longs and
 * an int.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 封装下载事件数据
 * 
 */
public class DownloadEventData implements Parcelable {

	/**
	 * 下载的记录
	 */
	public DownloadRecord downloadRecord;

	/**
	 * 已下载字节数
	 */
	public long downloadedBytes;

	/**
	 * 总字节数
	 */
	public long fileLength;

	/**
	 * 下载速度
	 */
	public int speed;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(downloadRecord, flags);
		dest.writeLong(downloadedBytes);
		dest.writeLong(fileLength);
		dest.writeInt(speed);
	}

	/**
	 * DownloadEventDataCreator reads the record, the two longs and the int back in the order
	 * writeToParcel writes them.
	 */
	public static final Creator<DownloadEventData> CREATOR = new DownloadEventDataCreator();

	public DownloadEventData() {
	}
	

	public DownloadEventData(DownloadRecord downloadRecord, long downloadedBytes, long fileLength, int speed) {
		super();
		this.downloadRecord = downloadRecord;
		this.downloadedBytes = downloadedBytes;
		this.fileLength = fileLength;
		this.speed = speed;
	}

}
