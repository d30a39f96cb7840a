/*
 * Contract for switching a list in and out of multi-choice mode and for reading or setting which
 * positions are checked.
 */
package cn.brivovia.game9.biz.base.ui;

import java.util.List;

public interface ListSelector {

	public void setMultiChoice(boolean multiChoice);
	
	public boolean isMultiChoice();
	
	public int getCheckedCount();
	
	public boolean setAllChecked(boolean checked);
	
	public boolean isAllChecked();
	
	public List getCheckedPositions();

}
