/*
 * Lazily creates one shared WorkThreadPool using double-checked locking on a volatile field, so
 * concurrent first callers get the same instance.
 */
package com.renmeza.qcylibrary.util;

public class WorkThreadPoolHolder {
    static volatile WorkThreadPool instance;

    public WorkThreadPoolHolder() {
    }

    public static WorkThreadPool getInstance() {
        if (instance == null) {
            synchronized(WorkThreadPoolHolder.class) {
                if (instance == null) {
                    // Core and maximum are both ten, giving at most ten worker threads.
                    instance = new WorkThreadPool(10, 10);
                }
            }
        }

        return instance;
    }
}
