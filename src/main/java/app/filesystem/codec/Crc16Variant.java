package app.filesystem.codec;

import java.util.zip.CRC32;

/**
 * CRC-16/ARC for code images of format version 5: polynomial 0x8005 reflected (0xA001), initial
 * value 0, no final XOR ("123456789" gives 0xBB3D). calcCrc32 is the standard CRC-32 of
 * java.util.zip, which the load region of chips in ProductCodes' code range is checked with.
 */
public class Crc16Variant {

    public static short compute(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return (short) crc;
    }

    public static int calcCrc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
