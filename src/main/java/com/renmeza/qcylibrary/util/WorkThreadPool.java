/*
 * Wraps a ThreadPoolExecutor that is created lazily on first use and rebuilt whenever it has been
 * shut down or terminated. Each public method calls ensureExecutor first, so execute, submit and
 * remove act on an executor that was live when checked.
 */
package com.renmeza.qcylibrary.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkThreadPool {
    ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;

    public WorkThreadPool(int core, int max) {
        this.corePoolSize = core;
        this.maxPoolSize = max;
    }

    private void ensureExecutor() {
        // Double-checked: the fast path skips the lock, and the second check under the lock stops
        // two callers from building two executors; the lock is the class object, so all instances
        // share it.
        if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
            synchronized(WorkThreadPool.class) {
                if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // With this unbounded queue the pool never grows past corePoolSize, because
                    // extra threads are added only when the queue refuses a task; maxPoolSize and
                    // the 3000 ms keep-alive for extra threads therefore have no effect.
                    BlockingQueue<Runnable> queue = new LinkedBlockingDeque<>();
                    ThreadFactory t = Executors.defaultThreadFactory();
                    // Tasks the executor rejects are dropped silently instead of throwing.
                    RejectedExecutionHandler h = new ThreadPoolExecutor.DiscardPolicy();
                    this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, 3000L, unit, queue, t, h);
                }
            }
        }

    }

    public void execute(Runnable runnable) {
        this.ensureExecutor();
        this.executor.execute(runnable);
    }

    public Future submit(Runnable runnable) {
        this.ensureExecutor();
        return this.executor.submit(runnable);
    }

    public void remove(Runnable runnable) {
        this.ensureExecutor();
        // Only a task still waiting in the queue is removed; a running one is unaffected, and a
        // runnable passed to submit is wrapped in a FutureTask, so removing the original object
        // finds nothing.
        this.executor.remove(runnable);
    }
}
