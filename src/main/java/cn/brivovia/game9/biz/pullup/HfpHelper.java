/*
 * Keeps the hfp token and its source code in the application's shared preferences. Each save
 * overwrites the previous pair, and commit writes synchronously before returning.
 */
package cn.brivovia.game9.biz.pullup;

import cn.brivovia.game9.app.BrivoViaClientApplication;

/**
 * hfp 标记（网页或快速下载文件名带来的来源标记）。标记是编码过的，这里不解码：
 * 只保存原文及其来源，没有可据以识别标记的格式，因此文件名不被当作标记。
 */
class HfpHelper {
    static boolean isHfp(String text) {
        return false;
    }

    /**
     * @param source 0：快速下载文件，1：本地HTTP请求
     */
    static void saveHfp(String hfp, int source) {
        BrivoViaClientApplication.getInstance().getPrefs().edit()
                .putString("pref_hfp_token", hfp)
                .putInt("pref_hfp_source", source)
                .commit();
    }
}
