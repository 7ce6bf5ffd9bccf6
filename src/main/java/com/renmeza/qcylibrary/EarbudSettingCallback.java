/*
 * Receives the data-characteristic read started by readEarbudSetting and hands only the bytes to
 * the client's handleResponse, dropping the address and UUID.
 */
package com.renmeza.qcylibrary;

import com.renmeza.qcylibrary.callback.DataListener;

class EarbudSettingCallback implements DataListener {
    final QCYHeadsetClient client;

    EarbudSettingCallback(QCYHeadsetClient client) {
        this.client = client;
    }

    @Override
    public void onData(String address, String characteristicUuid, byte[] data) {
        client.handleResponse(data);
    }
}
