/*
 * Checks that FileSystemTable parses a table built from 32 ints, writes it back byte for byte, and
 * rejects a corrupted copy.
 */
package app.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import firmware.image.TestImages;
import java.util.Arrays;
import org.junit.Test;

/** FileSystemTable on a table built by TestImages. */
public class FileSystemTableTest {

    @Test
    public void parsesRebuildsAndChecksCrc() throws Exception {
        // Ints are filled in as start/length pairs, and -1 marks an unused slot. Slots 0-1 give
        // MCU_CODE start 0x1000 and length 0x2345; slots 10-11 give CUST_DEFAULT start 0x4000 and
        // length 0x120.
        int[] slots = new int[32];
        Arrays.fill(slots, -1);
        slots[0] = 0x1000;
        slots[1] = 0x2345;
        slots[10] = 0x4000;
        slots[11] = 0x120;
        byte[] bytes = TestImages.table(slots);

        FileSystemTable table = new FileSystemTable(bytes);
        assertEquals(0x2345, table.findEntry(ImageType.MCU_CODE).length);
        assertEquals(0x4000, table.findEntry(ImageType.CUST_DEFAULT).startAddress);
        assertEquals(-1, table.dspCode.startAddress);
        assertArrayEquals(bytes, table.toBytes());

        // Flipping one low bit of byte 12 must break the stored CRC, so parsing throws with this
        // exact message.
        bytes[12] ^= 1;
        assertEquals("File System Table CRC Error",
                assertThrows(Exception.class, () -> new FileSystemTable(bytes)).getMessage());
    }
}
