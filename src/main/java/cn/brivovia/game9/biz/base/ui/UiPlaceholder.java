/*
 * An empty package-private class with no members.
 */
package cn.brivovia.game9.biz.base.ui;

class UiPlaceholder {
	
}
