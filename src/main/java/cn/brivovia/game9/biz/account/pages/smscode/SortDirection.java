/*
 * Two sort directions, up and down, with no fields or behavior.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

enum SortDirection {
    UP,

    DOWN,

}
