/*
 * Stand-in for the AndBase library class com.ab.task.AbThreadFactory, written for this project
 * from its caller (com/ab/soap/AbSoapClient): the shared pool the SOAP calls run on.
 */
package com.ab.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AbThreadFactory {

    private static ExecutorService mExecutorService;

    public static synchronized Executor getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool(new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "AbThread #" + mCount.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return mExecutorService;
    }
}
