/*
 * Sortable item whose natural order is its order field, ascending. It also carries a key, a
 * priority (default 2), state, status, a selection flag and a menu task.
 */
package cn.brivovia.game9.model.pojo;

import cn.brivovia.game9.biz.popupmenu.MenuItemType;

public class OrderedItem implements Comparable{

	public int order;
	public String key;
	public int priority = 2;
	public int state;
	public boolean selected = false;
	public int status = 0;
	public MenuItemType task;
	
	@Override
	public int compareTo(Object o) {
		return compareByOrder((OrderedItem) o);
	}
	
	/**
	 * Returns order minus another.order: 3 against 5 gives -2, so the smaller order sorts first.
	 */
	public int compareByOrder(OrderedItem another) {
		int order1 = order - another.order;
		return order1;
	}
	
}
