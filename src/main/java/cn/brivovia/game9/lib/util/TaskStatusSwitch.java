package cn.brivovia.game9.lib.util;

/**
 * 对 {@link TaskStatus} 做 switch 时使用的映射类，映射表由编译器生成。
 */
class TaskStatusSwitch {
}
