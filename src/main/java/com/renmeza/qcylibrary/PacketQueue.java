/*
 * FIFO of tagged packets handed to one PacketListener: enqueue appends and immediately dispatches
 * the head, while dispatchWithDelay waits 20 ms before dispatching the next one.
 */
package com.renmeza.qcylibrary;

import java.util.LinkedList;
import java.util.List;

public class PacketQueue {
    private static PacketQueue instance;

    private PacketListener listener;
    private List pending;

    private PacketQueue() {
        pending = new LinkedList();
    }

    public static PacketQueue create() {
        return new PacketQueue();
    }

    private synchronized void dispatchNext() {
        if (pending != null && !pending.isEmpty()) {
            // The head is removed even when no listener is set, so packets dispatched before
            // setListener are lost.
            PendingPacket pendingPacket = (PendingPacket) pending.remove(0);

            if (listener != null) {
                listener.onPacket(pendingPacket.tag, pendingPacket.pack);
            }
        }
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public synchronized void enqueue(String tag, byte[] packet) {
        pending.add(new PendingPacket(this, tag, packet));
        dispatchNext();
    }

    public void dispatchWithDelay() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dispatchNext();
    }
}
