/*
 * Single-method callback that receives one text message.
 */
package com.renmeza.qcylibrary.callback;

public interface MessageCallback {

    void onMessage(String message);
}
