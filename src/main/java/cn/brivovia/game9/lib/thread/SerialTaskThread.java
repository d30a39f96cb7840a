/*
 * Runs queued Runnables one at a time, in order, on a single dedicated thread. enqueue and wakeUp
 * add to an unbounded queue that run drains. A plain non-Runnable object serves as a stop marker,
 * so tasks queued after wakeUp never run.
 */
package cn.brivovia.game9.lib.thread;

import cn.brivovia.game9.module.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 串行任务线程
 */
public class SerialTaskThread extends Thread 
{
    private BlockingQueue queue;

    public SerialTaskThread() 
    {
        super();  
        this.setName(this.getClass().getSimpleName());
        queue = new LinkedBlockingQueue();
    }

    @Override
    public synchronized void start() 
    {
        super.start();
    }
    
    /**
     * 放入一个非Runnable对象，线程取到后结束运行
     */
    public synchronized void wakeUp()
    {
        queue.add(new Object());
    }
    
    /**
     * 添加Runnable任务
     * @param r
     */
    public synchronized void enqueue(Runnable r)
    {
        queue.add(r);
    }

    @Override
    public void run() 
    {
        for (; ;) 
        {
            try 
            {
                // Blocks until an item is available. An exception thrown by a task, or an
                // interrupt during take, is logged and the loop carries on.
                Object obj = queue.take();
                if(!(obj instanceof Runnable))
                {
                    break;
                }
                Runnable r = (Runnable)obj;
                r.run();
            } 
            catch (Exception e) 
            {
                Logger.log(e);
            }
        }
    }
}
