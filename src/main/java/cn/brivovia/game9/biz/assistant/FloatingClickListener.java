package cn.brivovia.game9.biz.assistant;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.brivovia.game9.activity.AssistantActivity;
import cn.brivovia.game9.biz.stat.StatManager;

/**
 * When the floating button is tapped while clickable, logs a stat and opens AssistantActivity for
 * the owner's current package.
 */
class FloatingClickListener implements View.OnClickListener {
	final FloatingAssistantView owner;
	final Context context;

	FloatingClickListener(FloatingAssistantView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View arg0) {
		if (owner.clickable) {
			StatManager.getInstance().addStat("btn_strategyassistant`yxjm`" + owner.pkgName + "`");

			Intent detailIntent = new Intent(context, AssistantActivity.class);
			detailIntent.putExtra("pkgName", owner.pkgName);
			// NEW_TASK is needed because the context may be the application rather than an
			// Activity; EXCLUDE_FROM_RECENTS keeps the screen out of the recent-tasks list.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(detailIntent);
		}
	}
}
