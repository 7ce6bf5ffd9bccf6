/*
 * Completes a ReadTask when the client's read answer arrives: the result is cast to a byte array,
 * logged as hex, the task finished, and then the bytes are handed to the task's data listener.
 */
package com.renmeza.qcylibrary.callback;

import android.util.Log;

import com.syvivo.bluetooth.library.connect.response.ReadListener;
import com.renmeza.qcylibrary.util.FileLogger;
import com.renmeza.qcylibrary.util.HexUtil;

class ReadResultHandler implements ReadListener {
    final ReadTask task;

    ReadResultHandler(ReadTask t) {
        task = t;
    }

    @Override
    public void onReadResult(int code, Object res) {
        handleRead(code, (byte[]) res);
    }

    public void handleRead(int code, byte[] res) {
        Log.e("WorkList", "read complete");
        FileLogger.error("DataTransfer","read << "+ HexUtil.toHexString(res));
        // The task is finished before the data goes out, and the result code is not checked, so
        // the listener gets whatever bytes came back.
        task.finish();
        if (task.dataListener != null) {
            task.dataListener.onData(task.address, task.characteristicUuid, res);
        }
    }
}
