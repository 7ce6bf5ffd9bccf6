/*
 * Opens an RFCOMM socket to a Bluetooth device and feeds every chunk read from it into the
 * inherited onBytesReceived, while writeBytes sends commands out. The constructor connects at once
 * and retries on failure. On success it starts a thread running run(), which reads until connected
 * turns false or a read fails. close() clears connected and closes the socket, which stops the
 * reader loop.
 */
package com.renmeza.qcylibrary.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import firmware.image.OtaDevice;
import app.filesystem.codec.ByteArrays;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * OTA传输 蓝牙协议与流管道
 */
public class SppConnection extends OtaDevice implements Runnable {
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    String logTag = "aw_ota";
    private boolean connected = false;
    /**
     * Attempts left across recursive connect() calls. It starts at 3 and each failure lowers it,
     * so the third failure (3→2→1→0) rethrows after two 2-second retries. It is never reset.
     */
    private int retriesLeft = 3;

    public SppConnection(BluetoothAdapter bluetoothAdapter, BluetoothDevice bluetoothDevice) throws IOException {
        _more_frame = true;
        device = bluetoothDevice;
        connect();
    }

    private void connect() throws IOException {
        // A null device returns without error, leaving connected false and both streams null.
        if (device == null) {
            return;
        }

        try {
            // The UUID comes from the first entry the device reports; a null or empty list is
            // caught below and counts as a failed attempt.
            UUID uuid = UUID.fromString(device.getUuids()[0].toString());
            socket = device.createRfcommSocketToServiceRecord(uuid);
            Log.i(logTag, "socket created");
            socket.connect();
            Log.i(logTag, "socket connect");
            connected = true;

            // 获取可用于发送命令的输入输出流
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            Log.i(logTag, "socket open stream ok");
            // 开启线程不断获得 socket 信息
            Thread thread = new Thread(this);
            thread.start();
        } catch (Exception e) {
            // The failed attempt's socket is closed before the next attempt or the rethrow.
            close();
            retriesLeft -= 1;
            if (retriesLeft <= 0) {
                throw e;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // Recursive retry: whatever the nested call does, success or the final exception,
            // becomes this call's outcome.
            connect();
        }

    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * connection status
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * stream send out
     */
    @Override
    public void writeBytes(byte[] buffer, String message) throws IOException {
        // Writes the whole buffer to the socket, then prints it as hex with the caller's label; an
        // IOException from write skips the print.
        outputStream.write(buffer);
        System.out.println(logTag + "[TX]" + ByteArrays.toHexString(buffer, -1) + "[" + message + "]");
    }

    /**
     * dispatch received stream
     */
    @Override
    public void run() {
        final byte[] buffer = new byte[256];
        int bytes;

        // 持续监听BluetoothSocket转化成的InputStream
        while (connected) {
            try {
                // 获取inputStream中的值，写入到buffer数组中。
                // returns the number of bytes read
                bytes = inputStream.read(buffer);
                // Only the bytes actually read are copied and passed on, so frame parsing runs on
                // this reader thread.
                onBytesReceived(Arrays.copyOf(buffer, bytes));
            } catch (IOException e) {
                Log.e(logTag, "run() read " + e.getMessage());
                connected = false;
                break;
            }
        }
    }

    public void close() throws IOException {
        // Clearing connected first ends the reader loop; socket is nulled, so a second close does
        // nothing.
        connected = false;
        if (socket != null) {
            socket.close();
            socket = null;
            Log.i(logTag, "SPP socket closed");
        }
    }

}
