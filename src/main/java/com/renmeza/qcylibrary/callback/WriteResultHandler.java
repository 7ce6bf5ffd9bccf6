package com.renmeza.qcylibrary.callback;

import com.syvivo.bluetooth.library.for_.for_.else_;
import com.renmeza.qcylibrary.util.FileLogger;
import com.renmeza.qcylibrary.util.HexUtil;
import text.TextBuilder;

/**
 * Completes a WriteTask when its write returns.
 */
class WriteResultHandler implements else_ {
    final WriteTask task;

    WriteResultHandler(WriteTask t) {
        task = t;
    }

    @Override
    public void do__3(int code) {
        FileLogger.error("DataTransfer",
                TextBuilder.
                        startBuilder(">>").
                        append(HexUtil.toHexString(task.data)).
                        toString());
        task.finish();
    }
}
