package cn.brivovia.game9.lib.util;

/**
 * 后台任务状态。
 */
public enum TaskStatus {
    /**
     * 任务还没开始执行。
     */
    PENDING,
    /**
     * 任务正在执行。
     */
    RUNNING,
    /**
     * 任务已经结束。
     */
    FINISHED,
}
