/*
 * Click handler for the traffic toast that opens MainActivity with an extra asking it to jump to
 * the my-games page.
 */
package cn.brivovia.game9.biz.traffic;

import android.content.Intent;
import android.view.View;

import cn.brivovia.game9.activity.MainActivity;

class LaunchClickListener implements View.OnClickListener {

    final TrafficNotifyTask task;

    LaunchClickListener(TrafficNotifyTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.task.owner.app, MainActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_my_games_page");
        this.task.owner.app.startActivity(intent);
    }
}
