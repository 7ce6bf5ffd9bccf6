package app.filesystem;

import static firmware.image.TestImages.concat;
import static firmware.image.TestImages.record;
import static org.junit.Assert.assertEquals;

import firmware.image.ImageLoader;
import firmware.image.TestImages;
import java.util.Arrays;
import org.junit.Test;

/** ImageUtils reads and rewrites the device name of images built by TestImages. */
public class ImageUtilsTest {

    private static byte[] name(String text, int size) {
        return Arrays.copyOf(text.getBytes(), size);
    }

    @Test
    public void readsAndRewritesDeviceName() throws Exception {
        // A CRC image keeps the name in tag 12 after 4 bytes; a format-5 code image in tag 21.
        byte[] crcImage = TestImages.crcImage("CD",
                concat(record(3, new byte[2]), record(12, concat(new byte[4], name("Old buds", 48)))));
        byte[] codeImage = TestImages.codeImage("CD", 5, record(21, name("Old buds", 49)));
        assertEquals("Old buds", ImageUtils.readDeviceName(crcImage));
        assertEquals("Old buds", ImageUtils.readDeviceName(codeImage));

        byte[] renamed = ImageUtils.writeImageName(crcImage, "New buds");
        assertEquals("New buds", ImageUtils.readDeviceName(renamed));
        ImageLoader.checkHeaderCrc(renamed, false);

        renamed = ImageUtils.writeImageName(codeImage, "New buds");
        assertEquals("New buds", ImageUtils.readDeviceName(renamed));
        ImageLoader.patchCodeImage(renamed, false);
    }
}
