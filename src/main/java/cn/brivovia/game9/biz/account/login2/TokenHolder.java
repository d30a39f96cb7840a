/*
 * Shared mutable token, initially empty, that RegisterCtrl sends with account.register.
 */
package cn.brivovia.game9.biz.account.login2;

public class TokenHolder {
    public static String token = "";
}
