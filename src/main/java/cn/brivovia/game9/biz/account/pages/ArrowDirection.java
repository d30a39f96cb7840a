/*
 * Two values, UP and DOWN, that choose which history arrow icon is shown.
 */
package cn.brivovia.game9.biz.account.pages;

/**
 * 箭头方向
 */
enum ArrowDirection {

    UP,
    DOWN
}
