package app.image.header;

import app.filesystem.ImageEntry;
import app.filesystem.ImageType;
import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * Signatures and image-type codes of firmware image headers. A code image starts with "PXAT", a
 * CRC image with "PXDC", both stored as text and so read little-endian as ints (FileHeader and
 * ImageHeader compare the same bytes). The 2-byte image-type code sits at header bytes 24-25
 * (ImageHeader.imageSignature) in stored byte order; it is printed as text, so each type has a
 * two-letter code. Nothing in the code fixes the letters: these are plain abbreviations of the
 * type names, "MC" for MCU_CODE (hence MC_TAG). UNKNOW and FF have no code.
 */
public class ImageCodes {
    private static final int DEFAULT_CODE = ByteUtils.readInt("PXAT".getBytes(StandardCharsets.US_ASCII), 0);
    private static final int CRC_CODE = ByteUtils.readInt("PXDC".getBytes(StandardCharsets.US_ASCII), 0);

    private static final ImageType[] TYPES = {
            ImageType.MCU_CODE, ImageType.DSP_CODE, ImageType.AUDIO_DATA, ImageType.DHA_CODE,
            ImageType.MP_DATA, ImageType.CUST_DEFAULT, ImageType.DSP_PARAM, ImageType.DSP1_DYNAMIC_CODE,
            ImageType.Customer0, ImageType.Customer1, ImageType.Customer2, ImageType.Customer3,
            ImageType.NVDS, ImageType.OTA_Tmp
    };
    private static final String[] CODES = {
            "MC", "DS", "AD", "DH",
            "MP", "CD", "DP", "D1",
            "C0", "C1", "C2", "C3",
            "NV", "OT"
    };

    /** Code of the MCU image: matched against header bytes 24-25 and sent with GET_IMAGE_VERSION. */
    public static final byte[] MC_TAG = codeOf(ImageType.MCU_CODE);

    public static boolean isDefaultCode(int signature) {
        return signature == DEFAULT_CODE;
    }

    public static boolean isCrcCode(int signature) {
        return signature == CRC_CODE;
    }

    /** The 2-byte code of the entry's type, or null for a type without one. */
    public static byte[] toByteCode(ImageEntry entry) {
        return codeOf(entry.type);
    }

    /** The type whose code is the little-endian short's bytes, UNKNOW when none has it. */
    public static ImageType parseCodeType(short code) {
        byte[] raw = ByteUtils.shortToBytes(code);
        for (int i = 0; i < TYPES.length; i++) {
            if (ByteArrays.arraysEqual(raw, codeOf(TYPES[i]))) {
                return TYPES[i];
            }
        }
        return ImageType.UNKNOW;
    }

    private static byte[] codeOf(ImageType type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return CODES[i].getBytes(StandardCharsets.US_ASCII);
            }
        }
        return null;
    }
}
