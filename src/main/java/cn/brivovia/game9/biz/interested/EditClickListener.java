/*
 * Handles the header's edit button: it records a stat event, then switches the fragment into edit
 * mode.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;
import android.view.View.OnClickListener;

import cn.brivovia.game9.biz.stat.StatManager;

class EditClickListener implements OnClickListener{

	final InterestedGameFragment fragment;
	
	EditClickListener(InterestedGameFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		StatManager.getInstance().addStat("btn_edit`wdgz``");
		
		// With no rows in the list, edit mode is not turned on.
		if (fragment.listView.getCount() > 0) {
			fragment.setEditMode(true);
		}
	}

}
