/*
 * Completes a WriteTask when the client reports the write: it logs the sent bytes as hex after a
 * ">>" marker, then finishes the task for any result code.
 */
package com.renmeza.qcylibrary.callback;

import com.syvivo.bluetooth.library.connect.response.WriteListener;
import com.renmeza.qcylibrary.util.FileLogger;
import com.renmeza.qcylibrary.util.HexUtil;
import text.TextBuilder;

class WriteResultHandler implements WriteListener {
    final WriteTask task;

    WriteResultHandler(WriteTask t) {
        task = t;
    }

    @Override
    public void onWriteResult(int code) {
        FileLogger.error("DataTransfer",
                TextBuilder.
                        startBuilder(">>").
                        append(HexUtil.toHexString(task.data)).
                        toString());
        task.finish();
    }
}
