package cn.brivovia.game9.lib.io;

import java.io.InputStream;

/**
 * 流回调
 * 
 */
public interface StreamCallback {
	/**
	 * 读到一段数据流
	 * 
	 * @param _is 数据流
	 * @param _size 当前流可用大小
	 */
	void onStream(InputStream _is, int _size);

	/**
	 * 打开参数
	 * @param _fileName 数据文件名
	 * @param _count 总共要读的次数
	 * @param _streaming 是否需要流
	 */
	void onOpen(String _fileName, int _count, boolean _streaming);
	
	/**
	 * 结束通知
	 */
	void onComplete();
}
