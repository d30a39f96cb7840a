package cn.brivovia.game9;

/**
 * Final with no members, so it cannot be subclassed.
 */
public final class AppUtils {

}
