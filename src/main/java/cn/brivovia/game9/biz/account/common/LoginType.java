/*
 * The two login modes, a default login and a pull login.
 */
package cn.brivovia.game9.biz.account.common;

public enum LoginType {
    DEFAULT_LOGIN,
    PULL_LOGIN
}
