/*
 * Runnable that builds region defaults from its fields and dispatches the "statInfo" of toMerge in
 * the background.
 */
package cn.brivovia.game9.biz.stat;

import org.json.JSONObject;

final class StatPositionTask implements Runnable {
    final String action;
    final String a1;
    final String a2;
    final String a3;
    final String position;
    final JSONObject toMerge;

    StatPositionTask(String action, String a1, String a2, String a3, String position, JSONObject toMerge) {
        this.action = action;
        this.a1 = a1;
        this.a2 = a2;
        this.a3 = a3;
        this.position = position;
        this.toMerge = toMerge;
    }

    @Override
    public void run() {
        // The fields are passed in region order, action as region, a1 to a3 as p1 to p3 and
        // position as position, so only the region slot is set.
        JSONObject defStatInfo1 = StatHelper.buildStatJsonPosition(action, a1, a2, a3, position);
        StatHelper.dispatchStatFromObject(toMerge, null, null, defStatInfo1);
    }
}
