package cn.brivovia.game9.lib.util;

import java.util.concurrent.Callable;

/**
 * 携带参数的 <code>Callable</code> 抽象实现，<code>args</code> 字段为可变参数。
 */
abstract class ArgsCallable
    implements Callable {
    /**
     * Call() takes no parameters, so the inputs travel in this field.
     */
    Object[] args;
}
