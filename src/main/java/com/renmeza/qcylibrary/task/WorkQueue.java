/*
 * Runs Worker objects one at a time, in list order, on the thread that created the queue. addLast
 * and addNext insert a worker and then try to start the head of the list. A worker starts when
 * runNext attaches this queue as its listener. It stays in the list until it calls back onFinish
 * or onCancel. Those callbacks drop it, clear current and post a message, so the Handler calls
 * runNext again on a later pass of the looper. Every access to the list and to current happens
 * under the queue's monitor.
 */
package com.renmeza.qcylibrary.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renmeza.qcylibrary.callback.MessageCallback;
import com.renmeza.qcylibrary.callback.WriteTask;

import text.TextBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WorkQueue implements WorkerListener, Handler.Callback {
    /**
     * Message code that handleMessage uses to pick out its own pump messages.
     */
    private static final int MSG_PUMP = 18;
    /**
     * While current is set, the head of this list is the running worker; workers leave the list
     * only through remove, onFinish or onCancel.
     */
    private List queue = new LinkedList();
    /**
     * Worker that has been given this listener and has not yet reported back; null means the next
     * runNext may start the head.
     */
    private Worker current;
    private Handler handler;
    private MessageCallback callback;

    private WorkQueue() {
        // Binds to the calling thread's Looper, so handleMessage, and with it every posted
        // runNext, runs on that thread; the creating thread needs a looper.
        this.handler = new Handler(Looper.myLooper(), this);
    }

    private synchronized void scheduleDelayed(int delay) {
        // Posting defers runNext until the finishing worker's callback has returned.
        this.handler.sendEmptyMessageDelayed(MSG_PUMP, delay);
    }

    /**
     * Does nothing while a worker is running, so a second add cannot start a second worker; the
     * head is marked as current but not taken out of the list.
     */
    private synchronized void runNext() {
        if (this.current == null) {
            if (this.queue != null && !this.queue.isEmpty()) {
                this.current = (Worker)this.queue.get(0);
                Log.e("WorkList",current.toString());
                this.current.setListener(this);
            }

        }
    }

    public static WorkQueue create() {
        return new WorkQueue();
    }

    public MessageCallback getCallback() {
        return this.callback;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void onCancel(Worker worker) {
        // Cancelling a waiting worker only drops it; only cancelling the running one frees the
        // slot and pumps the next.
        this.queue.remove(worker);
        if (worker == this.current) {
            this.current = null;
            this.scheduleDelayed(0);
        }

    }

    public synchronized boolean addLast(Worker worker){
        Log.e("WorkList", TextBuilder.startBuilder("add Worker ").append(worker.toString()).toString());
        Log.e("synchroized","addWorkerToLast");
        queue.add(worker);
        this.runNext();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_PUMP) {
            this.runNext();
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public synchronized void onFinish(Worker worker) {
        // Write workers report their characteristic UUID to the callback before they are removed.
        if (this.callback != null && worker instanceof WriteTask) {
            this.callback.onMessage(((WriteTask)worker).getCharacteristicUuid());
        }

        this.queue.remove(worker);
        Log.e("WorkList",worker.toString()+"----"+current.toString());
        // A finish from a worker that is not current only removes it and does not advance the
        // queue.
        if (worker == this.current) {
            this.current = null;
            this.scheduleDelayed(0);
        }

    }

    public synchronized void addNext(Worker worker) {
        Log.e("synchroized","addWorkerToNext");
        // Index 0 puts the worker ahead of the waiting ones but behind a running head: with [A
        // running, B], addNext(C) gives [C, A, B]; when A finishes it is removed and C starts
        // next.
        this.queue.add(0, worker);
        this.runNext();
    }

    public synchronized boolean contains(Worker worker) {
        // Matches by equals, walking the list until it finds a hit or reaches the end.
        Iterator iterator = queue.iterator();

        Worker temp;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            temp = (Worker)iterator.next();
        } while(!worker.equals(temp));

        return true;
    }

    public synchronized void remove(Worker worker) {
        // Unlike onCancel, this neither clears current nor schedules the next worker.
        this.queue.remove(worker);
    }
}
