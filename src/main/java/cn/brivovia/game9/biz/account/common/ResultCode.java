/*
 * A two-valued outcome marker, either success or failure.
 */
package cn.brivovia.game9.biz.account.common;

public enum ResultCode {

    SUCC, FAIL
    ;
}
