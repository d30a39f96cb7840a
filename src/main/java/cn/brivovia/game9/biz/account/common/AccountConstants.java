/*
 * An empty holder class that declares no constants or other members.
 */
package cn.brivovia.game9.biz.account.common;

public class AccountConstants {
}
