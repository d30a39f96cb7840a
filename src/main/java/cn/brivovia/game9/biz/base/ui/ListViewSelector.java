/*
 * Implements ListSelector over an Android ListView and treats every choice mode other than
 * CHOICE_MODE_NONE as multi-choice. Reads scan adapter positions 0 to getCount()-1 against the
 * ListView's checked-position array, and setAllChecked writes into that same array.
 */
package cn.brivovia.game9.biz.base.ui;

import android.util.SparseBooleanArray;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListViewSelector implements ListSelector {

	private ListView listView;

	public ListViewSelector(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCheckedCount() {
		int count = 0;
		if (isMultiChoice()) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null && adapter.getCount() != 0) {
				SparseBooleanArray booleanArray = listView
						.getCheckedItemPositions();
				
				int size = adapter.getCount();
				for (int i = 0; i < size; ++i) {
					if (booleanArray.get(i)) {
						count += 1;
					}
				}
			}
		} 
		
		return count;
	}

	@Override
	public List getCheckedPositions() {
		// Never returns null; each path yields a list, which is empty when nothing applies.
		// Positions are added in ascending order.
		List positions = null;
		if (isMultiChoice()) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null && adapter.getCount() != 0) {
				SparseBooleanArray booleanArray = listView
						.getCheckedItemPositions();
				
				int size = adapter.getCount();
				positions = new ArrayList(size);
				for (int i = 0; i < size; ++i) {
					if (booleanArray.get(i)) {
						positions.add(i);
					}
				}
			} else {
				positions = new ArrayList(0);
			}
		} else {
			positions = new ArrayList(0);
		}
		
		return positions;
	}

	@Override
	public boolean isAllChecked() {
		boolean result = false;
		if (isMultiChoice()) {
			ListAdapter adapter = listView.getAdapter();
			// An adapter with zero items counts as all checked, because getCheckedCount is also 0
			// then.
			if (adapter != null && adapter.getCount() == getCheckedCount()) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean setAllChecked(boolean checked) {
		boolean result = false;
		if (isMultiChoice()) {
			SparseBooleanArray booleanArray = listView
					.getCheckedItemPositions();
			
			// Unchecking clears the whole array. Checking is refused with false in single-choice
			// mode; otherwise it marks every position, and a null adapter still reports success.
			if (!checked) {
				booleanArray.clear();
				result = true;
			} else if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
				ListAdapter adapter = listView.getAdapter();
				if (adapter == null) {
					result = true;
				} else {
					int size = adapter.getCount();
					for (int i = 0; i < size; ++i) {
						booleanArray.put(i, true);
					}
					
					result = true;
				}
			}
		}
		
		return result;
	}

	@Override
	public void setMultiChoice(boolean multiChoice) {
		// Switches only between MULTIPLE and NONE. A list in SINGLE mode already counts as
		// multi-choice, so asking for multi-choice leaves it unchanged.
		if (multiChoice && !isMultiChoice()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else if (!multiChoice && isMultiChoice()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	@Override
	public boolean isMultiChoice() {
		return (listView.getChoiceMode() != ListView.CHOICE_MODE_NONE);
	}

}
