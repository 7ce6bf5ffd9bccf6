package com.renmeza.qcylibrary;

import android.util.Log;

import com.syvivo.bluetooth.library.connect.response.MtuListener;

class MtuChangeCallback implements MtuListener {
    final ConnectProfileListener client;

    MtuChangeCallback(ConnectProfileListener listener) {
        this.client = listener;
    }

    public void onMtuChanged(int status, Integer mtu) {
        Log.e("MainActivity","changeMTU " +mtu);
        if (mtu == null)
            return;
        client.client.mtuSize = mtu - 3;
        if (client.client.mtuSize <= 20)
            client.client.mtuSize = 20;
    }

    @Override
    public void onMtuResult(int code, Object msg) {
        onMtuChanged(code, (Integer) msg);
    }
}
