/*
 * Five request kinds, from Login to TicketLogin, with no fields or behaviour.
 */
package cn.brivovia.game9.biz.account.login2;

public enum LoginType {
    Login, Reg, SmsCodeLogin, SendSmsCode, TicketLogin
}
