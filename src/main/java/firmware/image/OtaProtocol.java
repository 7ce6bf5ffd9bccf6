/*
 * Turns received bytes into frames and hands them to waiting requests. onBytesReceived appends
 * bytes to rxBuffer, and extractFrames cuts out each complete frame that starts with 0x50 0x49 and
 * carries a little-endian length at bytes 8–9. dispatchFrames then collects tracer text, counts
 * status frames and wakes each pending ResponseFrame whose pattern matches. Callers register a
 * request through newRequestOfType or writeTracer before sending, then wait on it; subclasses
 * supply writeBytes.
 */
package firmware.image;

import app.filesystem.codec.ByteArrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备通信协议
 */
public abstract class OtaProtocol {
    String logTag = "aw_ota";
    /**
     * Received bytes as boxed Byte values, consumed from the front as frames are cut;
     * onBytesReceived adds to it without locking.
     */
    protected List rxBuffer = new ArrayList();
    /**
     * Pending ResponseFrames; every add and removal happens under synchronized(this).
     */
    protected List requests = new ArrayList();
    private boolean tracing = false;
    private StringBuilder traceBuffer = null;
    protected boolean countRx = false;
    protected int rxCount = 0;
    public abstract void writeBytes(byte[] bytes, String message) throws IOException;
    protected boolean logEnabled = true;

    /**
     * 获取下一完整帧数据
     */
    private byte[] extractFrame() {
        // Ten bytes are needed before the length field at bytes 8–9 can be read.
        if (rxBuffer.size() < 10)
            return null;

        if ((byte) rxBuffer.get(0) != 0x50 || (byte) rxBuffer.get(1) != 0x49) {
            // Drops everything before the first 0x50 0x49 pair, or the whole buffer if there is
            // none, and logs the dropped bytes.
            int begin = rxBuffer.size();

            for (int i = 0; i < rxBuffer.size() - 1; i++) {
                if ((byte) rxBuffer.get(i) == 0x50 && (byte) rxBuffer.get(i + 1) == 0x49) {
                    begin = i;
                    break;
                }
            }

            byte[] invalidData = new byte[begin];

            for (int i = 0; i < begin; i++)
                invalidData[i] = (byte) rxBuffer.remove(0);

            System.err.println(logTag + "[ERROR" + 1 + "]" + ByteArrays.toHexString(invalidData, -1));
        }

        if (rxBuffer.size() < 10)
            return null;

        // Frame length is the 16-bit payload length plus 10 header bytes; for example, 0x04 0x00
        // at bytes 8–9 give a 14-byte frame.
        int length = readUInt16LE(rxBuffer, 8) + 10;

        // An incomplete frame stays buffered until more bytes arrive.
        if (rxBuffer.size() < length)
            return null;

        byte[] frame = new byte[length];

        for (int i = 0; i < length; i++) {
            frame[i] = (byte) rxBuffer.remove(0);
        }

        return frame;
    }

    /**
     * The two upper bytes are zero, so the result is unsigned, from 0 to 65535.
     */
    int readUInt16LE(List buffer, int index) {
        ByteBuffer bufferInt = ByteBuffer.allocate(4);
        bufferInt.order(ByteOrder.LITTLE_ENDIAN);
        bufferInt.put((byte) buffer.get(index));
        bufferInt.put((byte) buffer.get(index+1));
        bufferInt.put((byte) 0);
        bufferInt.put((byte) 0);
        return bufferInt.getInt(0);
    }

    public ResponseFrame newRequest() {
        return newRequestOfType((byte) 0x07);
    }

    /**
     * The request matches a frame whose bytes 0, 1, 2 and 10 equal 0x50, 0x49, 0x01 and type.
     * Because it is registered before being returned, dispatchFrames can match it once the reply
     * arrives.
     */
    public ResponseFrame newRequestOfType(byte type) {
        ResponseFrame request = new ResponseFrame();
        request.indexes = new int[]{0, 1, 2, 10};
        request.expected = new byte[]{0x50, 0x49, 0x01, type};

        synchronized (this) {
            requests.add(request);
        }

        return request;
    }

    void dispatchFrames(final List frames) {
        if (tracing) {
            // While tracing, the bytes after offset 12 of each data frame are decoded as UTF-8 and
            // appended.
            for (byte[] frame : (List<byte[]>) frames) {
                if (isDataFrame(frame)){
                    try {
                        byte[] data = new byte[frame.length - 12];
                        System.arraycopy(frame, 12, data, 0, data.length);
                        String result = new String(data, "UTF-8");
                        traceBuffer.append(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        if (countRx)
        for (byte[] frame : (List<byte[]>) frames) {
            if (isStatusFrame(frame)) {
                rxCount += 1;
                System.out.println("RX_count=" + rxCount);
            }
        }

        // An unlocked fast exit when nothing is waiting.
        if (requests.size() == 0)
            return;

        synchronized (this) {
            List fulFilledRequests = new ArrayList();

            for (ResponseFrame request : (List<ResponseFrame>) requests) {
                // A matched request is notified under its own monitor, waking a thread in wait().
                // An unmatched request older than 20 seconds is dropped without a notify.
                if (request.matchPattern(frames)) {
                    synchronized(request) {
                        request.notify();
                    }
                    fulFilledRequests.add(request);
                } else {
                    long now = System.currentTimeMillis();
                    if (now - request.timestamp < 1000*20) continue;
                    fulFilledRequests.add(request);
                }
            }

            // Removal happens after the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            for (ResponseFrame request : (List<ResponseFrame>) fulFilledRequests)
                requests.remove(request);
        }
    }

    /**
     * 发送 tracer 命令并等待设备应答
     */
    public boolean writeTracer(String message) throws IOException, InterruptedException {
        // Registers its own request for a reply with 0x50 0x49 0x01 at bytes 0–2 and 0x02 0x80 at
        // bytes 10–11. It then sends 0x50 0x41 0x02 0x00 and a length byte, followed by the
        // message.
        ResponseFrame request = new ResponseFrame();
        request.indexes = new int[]{0, 1, 2, 10, 11};
        request.expected = new byte[]{0x50, 0x49, 0x01, 0x02, (byte) 0x80};

        synchronized (this) {
            requests.add(request);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(new byte[]{0x50, 0x41, 0x02, 0x00, 0x00});

        byte[] data = new byte[message.length()];

        // Each char keeps only its low 8 bits.
        for (int i = 0; i < message.length(); i++) {
            data[i] = (byte) message.charAt(i);
        }

        stream.write(data);
        byte[] command = stream.toByteArray();
        // Byte 4 holds the message length: "abc" gives an 8-byte command with 3 there. Lengths
        // above 255 wrap.
        command[4] = (byte) (command.length - 5);
        writeBytes(command, "[write_tracer][" + message + "]");

        synchronized(request){
            // Checking ready inside the lock skips the wait when the reply came early. Otherwise
            // it waits up to 3 seconds for the notify from dispatchFrames.
            if (!request.ready) {
                request.wait(1000*3);
            }
        }

        if (request.ready && request.response != null) {
            if (request.response.length > 11){
                byte[] bytes = new byte[request.response.length - 12];
                System.arraycopy(request.response, 12, bytes, 0, bytes.length);
                String content = new String(bytes, "UTF-8");
                System.out.println(logTag + " [write_tracer_result]" + content);
            }
        }

        // False means no matching reply arrived within the wait.
        return request.ready;
    }

    boolean isStatusFrame(byte[] frame) {
        if (frame == null)
            return false;

        if (frame.length < 13)
            return false;

        // A status frame has the 0x50 0x49 0x01 prefix, type 0x06 at byte 10 and 0x00 at byte 12.
        if (frame[0] == 0x50 && frame[1] == 0x49 && frame[2] == 0x01 &&
                frame[10] == 0x06 && frame[12] == 0x00)
            return true;

        return false;
    }

    public List extractFrames() {
        List frames = new ArrayList();

        // Stops at the first incomplete frame, leaving its bytes buffered.
        while (rxBuffer.size() > 0) {
            byte[] frame = extractFrame();

            if (frame == null)
                break;

            frames.add(frame);
        }

        return frames;
    }

    /**
     * Called for each chunk read; a frame may span chunks, because leftover bytes stay in
     * rxBuffer.
     */
    public void onBytesReceived(byte[] buffer) {
        if (logEnabled) {
            System.out.println(logTag + "[RW]" + ByteArrays.toHexString(buffer, -1));
        }
        for (byte b : buffer)
            rxBuffer.add(b);

        List frames = extractFrames();

        if (frames.size() == 0)
            return;

        if (logEnabled) {
            for (byte[] frame : (List<byte[]>) frames) {
                System.out.println(logTag + "[RX]" + ByteArrays.toHexString(frame, -1));
            }
        }

        dispatchFrames(frames);
    }

    public ResponseFrame newQueryRequest() {
        return newRequestOfType((byte) 0x06);
    }

    public String traceWrite(String message) throws Exception {
        String content = "";

        try {
            // Tracing stays on while writeTracer waits, so data frames arriving meanwhile are
            // collected. The finally block turns it off on timeout too.
            tracing = true;
            traceBuffer = new StringBuilder();

            if (!writeTracer(message))
                throw new Exception("tracer no response");

            content = (traceBuffer == null) ? "" : traceBuffer.toString();
            System.out.println(logTag + " [write_tracer_result]" + content);
        } finally {
            tracing = false;
            traceBuffer = null;
        }

        return content;
    }

    boolean isDataFrame(byte[] frame) {
        if (frame == null)
            return false;

        // More than 12 bytes means at least one payload byte past offset 12.
        if (frame.length <= 12)
            return false;

        if (frame[0] == 0x50 && frame[1] == 0x49 && frame[2] == 0x01 &&
                frame[10] == 0x02)
            return true;

        return false;
    }
}
