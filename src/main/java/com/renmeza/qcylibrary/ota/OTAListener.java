package com.renmeza.qcylibrary.ota;

/**
 * Receives OtaManager's reports for one device address. OtaManager posts every call through its
 * handler; the codes are the ones its tasks pass.
 */
public interface OTAListener {
    void otaConnected(String address);

    void otaStart(String address);

    void otaProgressChanged(String address, int percent);

    void otaCompleted(String address, int code);

    void otaError(String address, int code, String message);
}
