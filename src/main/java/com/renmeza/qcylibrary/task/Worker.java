/*
 * Base for queued work that holds the listener given by its queue and reports finish or cancel to
 * it; both calls do nothing until a listener has been set, that is, until the queue has started
 * this worker.
 */
package com.renmeza.qcylibrary.task;

import android.util.Log;

public abstract class Worker implements Task {
    private WorkerListener listener;

    public Worker() {
    }

    @Override
    public void cancel() {
        if (this.listener != null) {
            this.listener.onCancel(this);
        }

    }

    public void finish() {
        if (this.listener != null) {
            this.listener.onFinish(this);
        }

    }

    @Override
    public void setListener(WorkerListener listener) {
        this.listener = listener;
        Log.e("synchroized","process");
    }
}
