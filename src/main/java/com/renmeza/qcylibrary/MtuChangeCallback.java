/*
 * Turns a negotiated MTU into the client's write payload size.
 */
package com.renmeza.qcylibrary;

import android.util.Log;

import com.syvivo.bluetooth.library.connect.response.MtuListener;

class MtuChangeCallback implements MtuListener {
    final ConnectProfileListener profileListener;

    MtuChangeCallback(ConnectProfileListener listener) {
        this.profileListener = listener;
    }

    public void onMtuChanged(int status, Integer mtu) {
        Log.e("MainActivity","changeMTU " +mtu);
        if (mtu == null)
            return;
        // Subtracts the 3-byte ATT header and raises anything at or below 20 to 20, so 23 gives
        // 20, 185 gives 182 and 10 gives 20.
        profileListener.client.mtuSize = mtu - 3;
        if (profileListener.client.mtuSize <= 20)
            profileListener.client.mtuSize = 20;
    }

    @Override
    public void onMtuResult(int code, Object msg) {
        // A null msg passes the cast and is ignored; a non-Integer throws ClassCastException.
        onMtuChanged(code, (Integer) msg);
    }
}
