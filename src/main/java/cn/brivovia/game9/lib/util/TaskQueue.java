package cn.brivovia.game9.lib.util;

import java.util.Queue;

/**
 * 后台任务队列。
 */
public interface TaskQueue
    extends Queue {

}
