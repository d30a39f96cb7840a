/*
 * Reads the channel packaging parameters from the asset UCGameConfig.ini and tracks whether that
 * asset has changed. readPackParams passes each line through Base64Codec.decode and then
 * ByteCodec.decode, splits the result at the first '=', and keeps entries whose key starts with
 * the given prefix. cacheCurrentPackFileMd5 stores the asset's digest through
 * SdkPreference.setPackFileMd5, and isPackFileChanged compares a fresh digest against that stored
 * value, so the two methods share one stored key.
 */
package cn.brivovia.game9.biz.account.login.pref;

import android.content.Context;

import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.util.codec.Base64Codec;
import cn.brivovia.game9.biz.account.login.util.codec.ByteCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/***
 * 解析渠道打包参数
 *  
 *
 */
public class PackParamIni {
	/**
	 * Asset name used by all three methods, so it decides both the parsed entries and the digest
	 * that is compared.
	 */
	private static String fileName = "UCGameConfig.ini";

	private static HashMap packParams=null;

	/***
	 * 返回指定的打包渠道参数，由Prefistr决定
	 * @param prefistr
	 * @return
	 */
	public static HashMap readPackParams(String prefistr) {
		InputStreamReader is = null;
		BufferedReader bis = null;
		// The map is returned even after a failure, holding whatever was parsed before the error;
		// the result is never null.
		HashMap retPackParams=new HashMap();
		
		try {
			is = new InputStreamReader(DeviceUtils.getAppContext().getAssets().open(fileName));
			bis = new BufferedReader(is, 1024);

			String s = null;
			while ((s = bis.readLine()) != null) {
			    // The limit of 2 keeps any later '=' in the value: "k=a=b" gives key "k" and value
			    // "a=b". A line with no '=' yields one part and is skipped.
			    String[] kv =  ByteCodec.decode(Base64Codec.decode(s)).split("=", 2);
				if (2 != kv.length)
					continue;
				// The first occurrence of a key wins and later duplicates are only logged. An
				// empty prefix matches every key. A null prefix makes startsWith throw, and the
				// generic catch below swallows that.
				if (!retPackParams.containsKey(kv[0]) && kv[0].startsWith(prefistr)) {
					retPackParams.put(kv[0], kv[1]);
				} else {
					if(retPackParams.containsKey(kv[0])){
						AccountLogger.error("PackParamIni", "getPackParamsWithKeyPrefix","\u6253\u5305\u6e20\u9053\u53c2\u6570\u5b58\u5728\u76f8\u540c\u7684\u53c2\u6570");
					}else{
						AccountLogger.info("PackParamIni", "getPackParamsWithKeyPrefix","\u6253\u5305\u6e20\u9053\u53c2\u6570\u4e0d\u5b58\u5728\u6269\u5c55\u53c2\u6570");
					}
				}
			}
		} catch (IOException e) {
			AccountLogger.error("PackParamIni", "getPackParamsWithKeyPrefix","\u89e3\u6790\u6253\u5305\u6e20\u9053\u53c2\u6570\u4fe1\u606f\u9519\u8bef\uff1a"+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retPackParams;
	}

	/**
	 * 获取当前包的md5信息
	 */
	public static void cacheCurrentPackFileMd5() {
		InputStream fis = null;
		try {
			fis = DeviceUtils.getAppContext().getAssets().open(fileName);
		} catch (IOException e) {
			AccountLogger.error("PackParamIni", "savePackFileMd5","\u6253\u5305\u6e20\u9053\u6587\u4ef6\u8bfb\u53d6\u5f02\u5e38\uff1a"+e.getMessage());
		}
		// If the open above failed, fis is still null here and is passed on unchanged. The digest
		// is stored only when md5 returns a non-null value.
		String md5 =  ByteCodec.md5(fis);
		if (md5 != null)
			SdkPreference.setPackFileMd5(md5);
	}
	
	/**
	 * @param context
	 *            打包资源文件ini文件的md5位移和已经缓存的值不同时，才进行读取和配置加载
	 */
	public static boolean isPackFileChanged(Context context) {
		InputStream fis= null;
		String md5 = null;
		try {
			fis = context.getAssets().open(fileName);
			md5 = ByteCodec.md5(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String packfileMD5 = SdkPreference.getPackFileMd5();
		// A missing cached digest counts as changed. A read failure also counts as changed
		// whenever a digest is cached, because md5 stays null and equals(null) is false.
		return packfileMD5 == null || !packfileMD5.equals(md5);
	}
}
