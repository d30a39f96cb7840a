/*
 * Coordinates the three parallel lookups started by resolveIp. The first onSuccess marks the group
 * done by setting remaining to -1, cancels the other two tasks, caches the host/IP pairs from the
 * result and wakes the waiting thread. Each onError decrements remaining, and the third failure
 * wakes the thread instead. Every callback records a per-task success counter.
 */
package cn.brivovia.game9.net.dns;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.log.Logger;

final class UcdnsRequestGroup implements UcdnsCallback {

    final UcdnsRequestTask taskOne, taskTwo, taskThree;

    final Object lock;

    /**
     * Starts at 3 and counts down on errors; -1 means a success has already been handled. After a
     * success, errors push it to -2 or lower, so it never reaches 0 again and never sends a second
     * notify.
     */
    int remaining;

    UcdnsRequestGroup(UcdnsRequestTask taskOne, UcdnsRequestTask taskTwo,
            UcdnsRequestTask task3, Object lock) {
        this.taskOne = taskOne;
        this.taskTwo = taskTwo;
        this.taskThree = task3;

        this.lock = lock;
        remaining = 3;
    }

    @Override
    public void onSuccess(UcdnsRequestTask origin, String result) {
        // Later successes from tasks that were not cancelled in time are ignored.
        if (remaining == -1) return;
        remaining = -1;

        Logger.debug("UCDNSHelper# onComplete " + origin);

        if (origin != taskOne) taskOne.cancel(true);
        if (origin != taskTwo) taskTwo.cancel(true);
        if (origin != taskThree) taskThree.cancel(true);

        Logger.debug("UCDNSHelper# receive: " + result);

        String[] hostIpArray = result.split("\\|");
        if (hostIpArray != null) {//httpDns解析成功
            if (hostIpArray.length > 0) {
                BufferPool buffer = BrivoViaClientApplication.getInstance()
                        .getStatDispatcher();

                for (String hostIp : hostIpArray) {
                    String[] hostIpPair = hostIp.split("\\_");
                    if (hostIpPair != null && hostIpPair.length == 3) {
                        Logger.debug("UCDNSHelper# setCache: " + hostIpPair[0] + " to "
                                + hostIpPair[1]);
                        // Each pair is stored in the pool that getCachedIp reads, with 3600 passed
                        // for its lifetime.
                        buffer.put(hostIpPair[0], hostIpPair[1], 3600, true);
                    }
                }
            }
        }
        // The success counter is recorded before the waiting thread is woken.
        reportRequest(origin, 1);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public synchronized void onError(UcdnsRequestTask origin) {
        remaining--;
        Logger.debug("UCDNSHelper# onError " + origin);
        reportRequest(origin, 0);
        if (remaining == 0) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    //httpDns请求成功率 ：UCDNS#Req_@,1|0  其中1|0表示成功|失败，@为当前请求标识
    private void reportRequest(UcdnsRequestTask origin, int success) {
        // A task that is not one of the three records nothing.
        if (origin == taskOne) {
            Logger.statFormat("UCDNS#Req_1,%d", success);
        } else if (origin == taskTwo) {
            Logger.statFormat("UCDNS#Req_2,%d", success);
        } else if (origin == taskThree) {
            Logger.statFormat("UCDNS#Req_3,%d", success);
        }
    }
}
