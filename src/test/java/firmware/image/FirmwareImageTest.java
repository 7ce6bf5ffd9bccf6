/*
 * Parses a flash dump that TestImages builds with two code images and one CRC image placed in
 * table slots 0, 1 and 5. It checks the names and sizes of the parts FirmwareImage returns, and
 * that a changed byte in a CRC-covered body, in either kind of image, makes the constructor throw
 * a CRC error.
 */
package firmware.image;

import static firmware.image.TestImages.codeImage;
import static firmware.image.TestImages.crcImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.filesystem.FirmwareInfo;
import org.junit.Test;

/** FirmwareImage on a flash dump and on a single part built by TestImages. */
public class FirmwareImageTest {

    /**
     * Image i goes to offset 0x1000*(i+1) and table slot slotOf[i]: MC at 0x1000 in slot 0, DS at
     * 0x2000 in slot 1, and the custom data at 0x3000 in slot 5.
     */
    private static byte[] dump(byte[] custData) {
        return TestImages.flashDump(new int[]{0, 1, 5},
                codeImage("MC", 1, new byte[32]), codeImage("DS", 1, new byte[20]), custData);
    }

    private static byte[] custData() {
        return crcImage("CD", TestImages.record(0x0F, new byte[13]));
    }

    @Test
    public void parsesFlashDumpIntoNamedParts() throws Exception {
        StringBuilder parts = new StringBuilder();
        for (FirmwareInfo part : new FirmwareImage(dump(custData())).getAllParts()) {
            parts.append(part.name).append('=').append(part.payload.length).append(' ');
        }
        // The payloads are whole images: 48 + 32 = 80 for MC, 48 + 20 = 68 for DS, and 16 + (3 +
        // 13) = 32 for the custom data.
        assertEquals("CUST_DEFAULT=32 MCU_CODE=80 DSP_CODE=68 ", parts.toString());
    }

    @Test
    public void rejectsPartsWhoseCrcIsWrong() {
        byte[] custData = custData();
        // The last byte lies inside the range from byte 8 to the end that the header CRC covers.
        custData[custData.length - 1] ^= 1;
        byte[] code = codeImage("DS", 1, new byte[20]);
        // Byte 60 is byte 12 of the 20-byte body, which the body CRC at 46 covers.
        code[60] ^= 1;
        assertTrue(assertThrows(Exception.class, () -> new FirmwareImage(dump(custData))).getMessage().contains("CRC"));
        assertTrue(assertThrows(Exception.class, () -> new FirmwareImage(code)).getMessage().contains("CRC"));
    }
}
