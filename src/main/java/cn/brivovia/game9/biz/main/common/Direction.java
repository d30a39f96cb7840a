package cn.brivovia.game9.biz.main.common;

/**
 * 方向
 *
 */
public enum Direction {
    /**
     * 向上
     */
    UP,
    /**
     * 向下
     */
    DOWN,
    /**
     * 无方向
     */
    NONE
}
