/*
 * Only one move style exists; with scroll, SlidingDrawer shifts the menu up by the folded amount.
 */
package cn.brivovia.game9.biz.base.ui.menudrawer;

/**
 * How the menu of a SlidingDrawer moves: scroll = it moves with the content.
 */
public enum DrawerMoveStyle {
    scroll
}
