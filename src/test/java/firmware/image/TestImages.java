package firmware.image;

import app.filesystem.codec.Crc16;
import app.filesystem.codec.Crc16Variant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Builds the small firmware images the tests parse, little-endian as the parsers read them:
 * "PXAT" code images, "PXDC" CRC images, file-system tables and a 1 MB flash dump.
 */
public class TestImages {

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static void putShort(byte[] d, int at, short v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
    }

    /** 16-byte header (CRC16 of bytes 8..end at 6-7), then the body. */
    public static byte[] crcImage(String code, byte[] body) {
        byte[] d = le(16 + body.length).put("PXDC".getBytes()).putShort((short) 1).putShort((short) 0)
                .put(code.getBytes()).put(new byte[]{1, 2}).putInt(body.length).put(body).array();
        putShort(d, 6, Crc16.compute(Arrays.copyOfRange(d, 8, d.length)));
        return d;
    }

    /** 48-byte header without optional information, then the body; CRCs at 46 (body) and 14 (16..47). */
    public static byte[] codeImage(String code, int format, byte[] body) {
        byte[] d = le(48 + body.length).put("PXAT".getBytes()).putInt(48).putShort((short) format)
                .put(new byte[6]).put("uuid0001".getBytes()).put(code.getBytes()).put(new byte[]{2, 0, 1, 0, 0, 0})
                .putInt(0).putInt(0).putInt(body.length).putInt(0).put(body).array();
        putShort(d, 46, crc(format, body));
        putShort(d, 14, crc(format, Arrays.copyOfRange(d, 16, 48)));
        return d;
    }

    static short crc(int format, byte[] data) {
        return format == 5 ? Crc16Variant.compute(data) : Crc16.compute(data);
    }

    /** Tag-length-value record as the image bodies hold them. */
    public static byte[] record(int tag, byte[] value) {
        return le(3 + value.length).put((byte) tag).putShort((short) value.length).put(value).array();
    }

    public static byte[] concat(byte[]... parts) {
        ByteBuffer b = le(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) {
            b.put(p);
        }
        return b.array();
    }

    /** 140-byte table: header, 16 slots of start and length (pairs; -1 when empty), CRC16, FF FF. */
    public static byte[] table(int[] slots) {
        ByteBuffer b = le(140).putInt(0x54534650).putShort((short) 1).putShort((short) 0);
        for (int v : slots) {
            b.putInt(v);
        }
        byte[] d = b.array();
        putShort(d, 136, Crc16.compute(Arrays.copyOf(d, 136)));
        d[138] = d[139] = (byte) 0xFF;
        return d;
    }

    /** 1 MB of 0xFF: 4 bytes, the table, then image i at 0x1000*(i+1) in table slot slotOf[i]. */
    public static byte[] flashDump(int[] slotOf, byte[]... images) {
        int[] slots = new int[32];
        Arrays.fill(slots, -1);
        byte[] dump = new byte[0x100000];
        Arrays.fill(dump, (byte) 0xFF);
        for (int i = 0; i < images.length; i++) {
            slots[2 * slotOf[i]] = 0x1000 * (i + 1);
            slots[2 * slotOf[i] + 1] = images[i].length;
            System.arraycopy(images[i], 0, dump, 0x1000 * (i + 1), images[i].length);
        }
        System.arraycopy(table(slots), 0, dump, 4, 140);
        return dump;
    }
}
