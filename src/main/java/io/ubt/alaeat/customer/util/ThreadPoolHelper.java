/*
 * Runs background tasks on one shared, statically built ThreadPoolExecutor whose threads are
 * numbered by a running counter.
 */
package io.ubt.alaeat.customer.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadPoolHelper 线程池（核心线程，最大线程，非核心线程存活时间，存活时间单位，线程池维护的任务队列，线程工厂newThread）
 */
public class ThreadPoolHelper {

    //核心线程
    private static int coreSize = 5;
    //最大线程
    private static int maxSize = 10;
    //非核心线程存活时间
    private static int keepAliveTime = 10 * 1000;
    //线程池维护的任务队列
    private static BlockingQueue queue = new ArrayBlockingQueue(10);
    //线程工厂方法创建线程
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named myThreadPool thread:0, 1, 2 and so on for the life of the process.
            return new Thread(runnable, "myThreadPool thread:" + threadCount.getAndIncrement());
        }

    };

    //线程池
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, maxSize,
            keepAliveTime,
            TimeUnit.SECONDS,
            queue,
            threadFactory,
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * 线程池异步处理
     */
    public static void execute(Runnable runnable) {
        // With 5 core threads, a queue of 10 and at most 10 threads, tasks 1 to 5 start threads
        // and tasks 6 to 15 wait in the queue. Tasks 16 to 20 start extra threads, and a 21st task
        // arriving while all are busy runs on the calling thread. Idle extra threads stop after 10
        // * 1000 seconds.
        executor.execute(runnable);
    }

}
