/*
 * Runs background work on one shared cached pool whose threads are all named ThreadPoolUtils and
 * marked as daemon threads.
 */
package com.veltania.barandroid.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池。线程数按需增加：有界面会提交不结束的循环任务，固定大小的线程池会被占满，
 * 网络请求就无法执行。线程为守护线程，不妨碍进程退出
 */
public class ThreadPoolUtils {

    /**
     * A cached pool reuses a thread that has been idle for up to 60 seconds and otherwise creates
     * a new one, so submitted tasks never wait in a queue.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPoolUtils");
            // The daemon flag must be set before the thread starts, and the pool starts the thread
            // only after newThread returns.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
