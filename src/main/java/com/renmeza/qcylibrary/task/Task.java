/*
 * Contract for queued work: a listener gets attached to it, and it can be cancelled.
 */
package com.renmeza.qcylibrary.task;

public interface Task {
    void setListener(WorkerListener listener);

    void cancel();
}
