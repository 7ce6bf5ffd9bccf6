/*
 * Drives a firmware update over an SPP link to a left and right side. ensureConnected starts
 * BluetoothStateChecker polling, and its connectSpp call opens the SppConnection and resumes an
 * update that startWithFile recorded earlier. startWithFile loads one image or a zip of images
 * into the left and right slots by channel. startTransfer then checks the link, the battery and
 * which side answers before starting a TransferTask thread. transfer writes the connected side's
 * image and, for a GRS pair, hands over and writes the other side, while a WaitUntilIdleTask
 * thread posts progress. Listener callbacks are posted through the Handler, while running, the
 * flags and both images are shared by the polling, transfer and progress threads.
 */
package com.renmeza.qcylibrary.ota;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import firmware.image.FirmwareImage;
import app.image.header.ConnectionState;
import app.filesystem.codec.ByteArrays;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OtaManager {

    //Bluetooth params
    protected BluetoothStateChecker stateChecker;
    /**
     * Null until connectSpp succeeds. It is set back to null on a connect failure, on an
     * IOException in startTransfer, or by onDestroy, and isConnected treats null as not connected.
     */
    SppConnection connection;
    OTAListener listener;
    String address;
    private String filePath;
    /**
     * Both are set by startWithFile. While retryPending stays true, the next successful connectSpp
     * reruns startWithFile with filePath, so an update requested before the link exists starts
     * once it connects.
     */
    private boolean retryPending;
    /**
     * Created with new Handler(), which binds to the constructing thread's Looper, so every
     * listener task posted here runs on that thread.
     */
    Handler handler;

    /**
     * waitUntilIdle loops on this, so every exit from transfer clears it, otherwise the progress
     * thread would keep posting.
     */
    boolean running = false;
    /**
     * Stays -1 until a transfer reaches its timing step; the finally block in transfer uses this
     * to decide whether to post completion.
     */
    double transferSeconds = -1;
    int totalSize = 0;
    /**
     * Length of the first image written in the current run; it is reset to 0 at the start of each
     * run.
     */
    int writtenBefore = 0;

    /**
     * Per-run record of the pairing mode, of whether the left side was the first target, and of
     * which images were written; the catch in transfer turns these into resultCode.
     */
    boolean isGrs = false;
    boolean leftUsed = false;
    boolean leftDone = false;
    boolean rightDone = false;

    // result code reported to the listener
    int resultCode = 0;


    //Image file
    FirmwareImage leftFirmware;
    /**
     * Filled by loadFirmwareFile or unzipFirmware according to isLeftChannel. Loading never clears
     * a slot, so an image from an earlier load stays until one for the same side replaces it.
     */
    FirmwareImage rightFirmware;

    /**
     * Must run on a thread with a Looper because new Handler() needs one; the state checker is
     * created here but does not poll until ensureConnected.
     */
    public OtaManager(OTAListener listener, String address) {
        this.listener = listener;
        this.address = address;
        stateChecker = new BluetoothStateChecker(this);
        handler = new Handler();
    }

    private void releaseConnection() {
        this.connection = null;
    }

    /**
     * Runs the whole write sequence on the calling thread. It expects a non-null connection and
     * the image checks already done by startTransfer.
     */
    final void transfer() {
        try {
            transferSeconds = -1;
            writtenBefore = 0;
            running = true;
            isGrs = false;
            leftUsed = false;
            leftDone = false;
            rightDone = false;
            connection.resetCounters();
            // Started before any write so that progress is posted from the first block; it ends
            // once running is false.
            final Thread progressThread = new Thread(new WaitUntilIdleTask(this));
            progressThread.start();

            long startMillis = System.currentTimeMillis();

            //判断左右
            ConnectionState tws = connection.getGrsStatus();
            // Maps the status to flags and a first resultCode: GRS_L gives 1 with leftUsed and
            // isGrs, GRS_R gives 1 with isGrs, Standalone_L gives 3 with leftUsed, and
            // Standalone_R gives 4.
            if (tws == ConnectionState.GRS_L) {
                resultCode = 1;
                leftUsed = true;
                isGrs = true;
            } else if (tws == ConnectionState.GRS_R) {
                resultCode = 1;
                isGrs = true;
            } else if (tws == ConnectionState.Standalone_L) {
                resultCode = 3;
                leftUsed = true;
            } else if (tws == ConnectionState.Standalone_R) {
                resultCode = 4;
            }

            //更新左
            if ((tws == ConnectionState.GRS_L || tws == ConnectionState.Standalone_L)) {
                if (leftFirmware != null) {
                    connection.writeFirmwareTo(leftFirmware);
                    writtenBefore = leftFirmware.totalLength();
                    leftDone = true;
                }
            }
            //更新右
            else if ((tws == ConnectionState.GRS_R || tws == ConnectionState.Standalone_R)) {
                if (rightFirmware != null) {
                    connection.writeFirmwareTo(rightFirmware);
                    writtenBefore = rightFirmware.totalLength();
                    rightDone = true;
                }
            } else {
                // Any other status, such as Unknow, ends the run with -1. No completion follows
                // because transferSeconds is still -1.
                resultCode = -1;
                running = false;
                if (listener != null) handler.post(new EarphoneDisconnectedTask(this));
                return;
            }

            connection.traceWrite("tracer nvdsd 212");

            //切换
            if (tws == ConnectionState.GRS_L || tws == ConnectionState.GRS_R) {
                // For a GRS pair, the second side is reached by a handover. A false result ends
                // the run with SwitchTimeoutTask and no completion, and the first side's done flag
                // stays set.
                if (connection.handoverWithRetry(5000) == false) {
                    running = false;
                    if (listener != null) handler.post(new SwitchTimeoutTask(this));
                    return;
                }
                connection.resetCounters();
                // The status is read again because the handover changes which side answers; if it
                // is neither GRS state, nothing more is written.
                tws = connection.getGrsStatus();
                // upgrade the earbud that is connected after the handover
                if (tws == ConnectionState.GRS_L) {
                    // This slot is not null-checked here, because startTransfer requires both
                    // images for a GRS pair.
                    connection.writeFirmwareTo(leftFirmware);
                    leftDone = true;
                } else if (tws == ConnectionState.GRS_R) {
                    connection.writeFirmwareTo(rightFirmware);
                    rightDone = true;
                }
                connection.traceWrite("tracer nvdsd 212");
            }

            //operation done
            long endMillis = System.currentTimeMillis();
            //record speed
            transferSeconds = roundTwoDecimals((endMillis - startMillis) / 1000.0);
            //disconnect
            running = false;
            // running is cleared first, so the interrupt only cuts short the current 150 ms sleep
            // and the progress loop then exits.
            progressThread.interrupt();
            connection.reboot((byte) 0x01);
        } catch (Exception ex) {
            // Sets resultCode from what was written. In GRS mode, nothing written gives -1, left
            // written gives 4 and right only gives 3. In standalone mode, 3 means the left target
            // was not written and 4 means the right was not. Example: for a GRS_L pair, if the
            // left image was written and the second write throws, leftDone is true, so 4 goes out
            // through VersionMismatchTask.
            Log.e("T5OTA", ex.getMessage(), ex);
            if (isGrs) {
                if (!leftDone && !rightDone) {
                    resultCode = -1;
                } else if (leftDone) {
                    resultCode = 4;
                } else if (rightDone) {
                    resultCode = 3;
                }
            } else {
                if (leftUsed && !leftDone) {
                    resultCode = 3;
                } else if (!leftUsed && !rightDone) {
                    resultCode = 4;
                }
            }

            ex.getMessage();
            running = false;
            if (listener != null)
                handler.post(new VersionMismatchTask(this));
        } finally {
            // Only a run that reached the timing step has transferSeconds set, so early returns
            // and failures before that step post no completion.
            if ((transferSeconds != -1) && (listener != null)) {
                handler.post(new TransferCompletedTask(this));
            }
        }
    }

    /**
     * Runs on the progress thread. While running is true it posts a ProgressTask every 150 ms,
     * skipping the post when there is no listener or connection. An interrupt only ends a sleep
     * early.
     */
    final void waitUntilIdle() {
        while (running) {
            //post to dispatch thread
            if ((listener != null) && (connection != null)) {
                handler.post(new ProgressTask(this));
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only a path ending exactly in lowercase .zip is unzipped; any other file is parsed as one
     * image. Returns true after any zip that read without an IOException, even if no entry gave an
     * image, or after storing a single image with at least one part. Returns false on any
     * exception, including a missing file.
     */
    private boolean loadFirmwareFile(String absolutePath) {
        FileInputStream fileInputStream = null;
        try {
            File file = new File(absolutePath);
            Log.i("T5OTA", "showSelectFile=" + file.getName());
            fileInputStream = new FileInputStream(file);
            if (absolutePath.endsWith(".zip")) {
                unzipFirmware(fileInputStream);
            } else {
                //从流中读数据
                byte[] buf = ByteArrays.readAll(fileInputStream);
                FirmwareImage fw = new FirmwareImage(buf);
                // The single image is labelled with its file name, and zip entries with their
                // entry name.
                fw.imageVersion = file.getName();

                if ((fw.getAllParts().size() == 0)) {
                    running = false;
                    return false; // startWithFile reports the read failure
                }
                if (fw.isLeftChannel()) {
                    leftFirmware = fw;
                } else {
                    rightFirmware = fw;
                }

            }
            // Pushes the loaded images to the connection right away; startTransfer repeats this
            // and reports a failure there as a verify error.
            sendFirmwareInfo();
            return true;
        } catch (Exception ex) {
            Log.e("T5OTA", ex.getMessage(), ex);
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("T5OTA", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Does nothing without a connection. Each non-null slot is passed to fillInfo, left first.
     */
    private void sendFirmwareInfo() {
        if (connection == null) return;
        if (leftFirmware != null) connection.fillInfo(leftFirmware);
        if (rightFirmware != null) connection.fillInfo(rightFirmware);
    }


    /**
     * Rounds through hundredths: 12.3456 s gives Math.round(1234.56) = 1235, and then 12.35.
     */
    double roundTwoDecimals(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /**
     * Called from the polling thread with the first connected bonded device, so any resumed update
     * also runs on that thread. stopped is set first so polling ends after this check, whether or
     * not the link opens.
     */
    public void connectSpp(BluetoothDevice device) {
        stateChecker.stopped = true;
        try {
            Log.e("T5OTA", "connectSPP >>>>>>>start");
            connection = new SppConnection(stateChecker.getAdapter(), device);
            ConnectionState state = connection.getGrsStatus();
            Log.e("T5OTA", "connectSPP >>>>>>> success");
            // ConnectNotifyTask is posted only when the new link reports a known status.
            if (state != ConnectionState.Unknow) {
                if (listener != null) handler.post(new ConnectNotifyTask(this));
            }

            // Resumes an update that startWithFile recorded while there was no link.
            if (retryPending) {
                startWithFile(filePath);
            }
            stateChecker.stopped = true;
        } catch (Exception e) {
            // Any exception, from opening the link or from the status read, discards the
            // connection, and polling stays stopped.
            if (listener != null) handler.post(new SppConnectFailedTask(this));
            connection = null;
        }
    }

    /**
     * Reads each entry fully into memory and tries to parse it as an image. Entries that throw or
     * have no parts are skipped, and a later entry for the same channel replaces an earlier one.
     * Only an IOException turns into the thrown Exception.
     */
    public void unzipFirmware(InputStream fileInputStream) throws Exception {
        byte[] buffer = new byte[1024];
        try {
            // Create file stream
            ZipInputStream zipInputStream;
            zipInputStream = new ZipInputStream(fileInputStream);
            // Decompression
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                Log.i("T5OTA", "fileName=" + fileName);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int size;
                // read returns -1 at the end of the current entry, which ends this inner loop; the
                // buffer is reused for every entry.
                while ((size = zipInputStream.read(buffer)) > 0) {
                    baos.write(buffer, 0, size);
                }
                baos.close();
                try {
                    FirmwareImage fw = new FirmwareImage(baos.toByteArray());

                    if ((fw.getAllParts().size() != 0)) {
                        fw.imageVersion = fileName;
                        if (fw.isLeftChannel()) {
                            leftFirmware = fw;
                        } else {
                            rightFirmware = fw;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // closeEntry runs even when parsing fails, so getNextEntry moves on to the
                    // next entry.
                    zipInputStream.closeEntry();
                }
            }
            // Close stream
            zipInputStream.closeEntry();
            zipInputStream.close();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(("getResources().getString(R.string.unzip_fail)"));
        }
    }

    /**
     * Records the path and marks the update pending before checking the link, so without a link it
     * returns quietly and connectSpp picks the update up later. A load failure clears the pending
     * mark and posts FileReadFailedTask.
     */
    public void startWithFile(String path) {
        filePath = path;
        retryPending = true;
        if (isConnected()) {
            if (loadFirmwareFile(path)) {
                startTransfer();
            } else {
                retryPending = false;
                if (listener != null)
                    handler.post(new FileReadFailedTask(this));
            }
        }
    }

    /**
     * Checks, in order, the link, that some image exists, the battery reading, the image info, and
     * the image each connected side needs. Each failed check clears running, posts its own error
     * task and returns.
     */
    private void startTransfer() {
        try {
            if (connection == null) {
                running = false;
                if (listener != null) handler.post(new SppNotConnectedTask(this));
                return;
            }
            if (leftFirmware == null && rightFirmware == null) {
                running = false;
                if (listener != null) handler.post(new FirmwareNotFoundTask(this));
                return;
            }

            int power = connection.getBattery();
            // A reading of -1 is reported as no SPP link, and a reading below 3400 as low battery.
            if (power == -1) {
                running = false;
                if (listener != null) handler.post(new SppNotConnectedAltTask(this));
                return;
            }
            if (power < 3400) {
                running = false;
                if (listener != null) handler.post(new LowBatteryTask(this));
                return;
            }

            //准备数据
            try {
                sendFirmwareInfo();
            } catch (Exception error) {
                running = false;
                if (listener != null) handler.post(new VerifyErrorTask(this));
                return;
            }
            //get total length
            totalSize = 0;
            ConnectionState tws = connection.getGrsStatus();
            int totalLength = 0;
            // A GRS pair needs both images and adds their lengths, so 100000 + 120000 gives
            // totalSize 220000; a standalone side needs only its own image.
            if (tws == ConnectionState.GRS_L || tws == ConnectionState.GRS_R) {
                if (leftFirmware == null || rightFirmware == null) {
                    running = false;
                    if (listener != null) handler.post(new FirmwareMissingTask(this));
                    return;
                }
                totalLength = leftFirmware.totalLength() + rightFirmware.totalLength();
            } else if (tws == ConnectionState.Standalone_L) {
                if (leftFirmware != null) {
                    totalLength = leftFirmware.totalLength();
                } else {
                    running = false;
                    if (listener != null) handler.post(new FirmwareFetchErrorTask(this));
                    return;
                }
            } else if (tws == ConnectionState.Standalone_R) {
                if (rightFirmware != null) {
                    totalLength = rightFirmware.totalLength();
                } else {
                    running = false;
                    if (listener != null) handler.post(new FirmwareLookupErrorTask(this));
                    return;
                }
            } else {
                // Any other status, including Unknow, is reported as missing firmware.
                running = false;
                if (listener != null) handler.post(new FirmwareNotFoundAltTask(this));
                return;
            }
            // totalSize is set only after every check passes; on each early return it stays 0.
            totalSize = totalLength;
            // TransferTask runs on its own thread, so this method returns right away.
            new Thread(new TransferTask(this)).start();
        } catch (Exception ex) {
            Log.e("T5OTA", ex.getMessage(), ex);
            // An IOException drops the connection so isConnected reports false; other exceptions
            // are only logged.
            if (ex instanceof IOException) {
                connection = null;
            }
        }
    }

    /**
     * Returns false when there is no connection, when the status is Unknow, or when the status
     * read throws.
     */
    public boolean isConnected() {
        if (connection == null) return false;
        try {
            return connection.getGrsStatus() != ConnectionState.Unknow;
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            return false;
        }
    }


    protected void stopStateCheck() {
        // Only sets the flag; the polling thread exits after its current check and sleep.
        stateChecker.stopped = true;
    }

    protected void onDestroy() {
        Log.e("T5OTA", "t5ota onDestroy");
        // Clearing running ends the progress loop. If close throws, the exception is logged and
        // connection keeps its value.
        running = false;

        try {
            if (connection != null) {
                connection.close();
            }
            connection = null;
        } catch (Exception ex) {
            Log.e("T5OTA", ex.getMessage(), ex);
        }
    }

    /**
     * Starts polling only when not connected. startPolling does nothing after stopped has been set.
     */
    public void ensureConnected() {
        // Exceptions from the status check or from starting the poll are logged, not thrown.
        try {
            boolean connected = isConnected();
            Log.i("OTAPresenter", "isConnected=" + connected);
            if (!connected) {
                stateChecker.startPolling();
            }
        } catch (Exception e) {
            Log.e("OTAPresenter", e.getMessage(), e);
        }
    }
}
