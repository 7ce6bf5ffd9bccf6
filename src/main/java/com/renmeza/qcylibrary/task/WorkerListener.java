/*
 * Callbacks a Worker uses to tell its queue that it has finished or been cancelled.
 */
package com.renmeza.qcylibrary.task;

public interface WorkerListener {
    void onFinish(Worker worker);

    void onCancel(Worker worker);
}
