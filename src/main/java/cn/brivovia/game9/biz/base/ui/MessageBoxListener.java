package cn.brivovia.game9.biz.base.ui;

/**
 * Receives which button was pressed and whether the check box counted as ticked.
 */
public interface MessageBoxListener {
	public void onSecondButtonClick(boolean clickCheckBox);
	public void onFirstButtonClick(boolean clickCheckBox);
}
