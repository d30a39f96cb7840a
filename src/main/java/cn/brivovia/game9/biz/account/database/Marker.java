/*
 * Declares an empty public class with no fields or methods.
 */
package cn.brivovia.game9.biz.account.database;

public class Marker {

}
