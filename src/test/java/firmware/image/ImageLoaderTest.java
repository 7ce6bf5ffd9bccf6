/*
 * Calls ImageLoader's two checks on small images that TestImages builds. With the fix flag false
 * they throw on a changed or zeroed CRC. With it true they rewrite the CRC fields so the result
 * matches a freshly built image, and patchCodeImage also drops bytes past the image.
 */
package firmware.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;

/** ImageLoader's CRC check and fix on images built by TestImages. */
public class ImageLoaderTest {

    @Test
    public void checkHeaderCrcChecksAndFixes() {
        byte[] image = TestImages.crcImage("CD", new byte[8]);
        ImageLoader.checkHeaderCrc(image, false);
        // Byte 20 is body byte 4 (16 + 4) in the 24-byte image, which the stored CRC no longer
        // matches.
        image[20] = 7;
        assertEquals("CRC Error : CRC Error",
                assertThrows(Exception.class, () -> ImageLoader.checkHeaderCrc(image, false)).getMessage());
        // With fixing on, no exception is thrown and the CRC is rewritten in the array itself,
        // which the next assertion compares.
        ImageLoader.checkHeaderCrc(image, true);
        assertArrayEquals(TestImages.crcImage("CD", new byte[]{0, 0, 0, 0, 7, 0, 0, 0}), image);
    }

    @Test
    public void patchCodeImageChecksFixesAndTrims() throws Exception {
        byte[] good = TestImages.codeImage("DS", 5, new byte[]{1, 2, 3, 4});
        byte[] broken = Arrays.copyOf(good, good.length + 8);
        // Both the header CRC at 14-15 and the body CRC at 46-47 are zeroed; format 5 computes
        // them with Crc16Variant.
        broken[14] = broken[15] = broken[46] = broken[47] = 0;
        assertThrows(Exception.class, () -> ImageLoader.patchCodeImage(broken, false));
        // The result equals the 52-byte good image (48 header plus 4 body), so the CRCs are
        // recomputed and the 8 appended bytes are gone.
        assertArrayEquals(good, ImageLoader.patchCodeImage(broken, true));
    }
}
