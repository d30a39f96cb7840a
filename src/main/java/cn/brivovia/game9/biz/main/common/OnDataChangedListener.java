/*
 * Callback a ViewPanel fires after a layout finds its ad data changed.
 */
package cn.brivovia.game9.biz.main.common;

public interface OnDataChangedListener
{

    public abstract void onDataChanged();

}
