/*
 * Runnable that dispatches an arbitrary stat object in the background, using action1 as the
 * default action for plain entries and action2 for ad-positioned ones.
 */
package cn.brivovia.game9.biz.stat;

import org.json.JSONObject;

final class StatObjectTask implements Runnable {
    final String action1;
    final String action2;
    final Object toMerge;

    StatObjectTask(String action1, String action2, Object toMerge) {
        this.action1 = action1;
        this.action2 = action2;
        this.toMerge = toMerge;
    }

    @Override
    public void run() {
        // Both defaults carry only an action; every other field is filled from the entry during
        // dispatch.
        JSONObject defStatInfo1 = StatHelper.buildStatJson(action1, null, null, null, null, null);
        JSONObject defStatInfo2 = StatHelper.buildStatJson(action2, null, null, null, null, null);
        StatHelper.dispatchStat(toMerge, defStatInfo1, defStatInfo2, null);
    }
}
