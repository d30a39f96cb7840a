/*
 * Switches between checking and unchecking every row, then redraws the rows and the edit controls
 * so the label and the count match the checks.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;
import android.view.View.OnClickListener;

class SelectAllClickListener implements OnClickListener{

	SelectAllClickListener(InterestedGameFragment fragment) {
		this.fragment = fragment;
	}
	
	final InterestedGameFragment fragment;
	
	@Override
	public void onClick(View v) {
		if (fragment.selectionManager.isAllChecked()) {
			fragment.selectionManager.setAllChecked(false);
		} else {
			fragment.selectionManager.setAllChecked(true);
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.updateEditUi();
	}

}
