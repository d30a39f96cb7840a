/*
 * Runnable that builds default action fields and merges them with the "statInfo" of toMerge on a
 * background thread, choosing the ad slot when ad is set.
 */
package cn.brivovia.game9.biz.stat;

import android.text.TextUtils;

import org.json.JSONObject;

final class StatEventTask implements Runnable {
    final String action;
    final String a1;
    final String a2;
    final String a3;
    final String ad;
    final String poi;
    final JSONObject toMerge;

    StatEventTask(String action, String a1, String a2, String a3, String ad, String poi, JSONObject toMerge) {
        this.action = action;
        this.a1 = a1;
        this.a2 = a2;
        this.a3 = a3;
        this.ad = ad;
        this.poi = poi;
        this.toMerge = toMerge;
    }

    @Override
    public void run() {
        JSONObject defStatInfo1 = StatHelper.buildStatJson(action, a1, a2, a3, ad, poi);
        // With an empty ad, the defaults go in the action slot. Otherwise they go in the ad slot,
        // which dispatchSingleStat uses only when an entry has an ad_position or there is no
        // entry.
        if (TextUtils.isEmpty(ad)) {
            StatHelper.dispatchStatFromObject(toMerge, defStatInfo1, null, null);
        } else {
            StatHelper.dispatchStatFromObject(toMerge, null, defStatInfo1, null);
        }
    }
}
