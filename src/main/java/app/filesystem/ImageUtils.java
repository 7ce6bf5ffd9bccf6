/*
 * Finds and rewrites the tag records stored after an image's header. Each reader parses FileHeader
 * first and then walks records, each made of one tag byte, a two-byte length and that many value
 * bytes. The walk stops at a 0xFF tag or at the end of input. When an extended header reports
 * format version 5, the name record is CUSTOMER_NAME_TAG and its name follows the length directly.
 * Otherwise it is DEVICE_NAME_TAG, with four bytes before the name. writeImageName uses
 * locateNameOffset, which repeats the walk while counting bytes, to overwrite the 48-byte name in
 * place.
 */
package app.filesystem;

import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.StreamReader;
import app.image.header.ImageCodes;
import firmware.image.ImageLoader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class ImageUtils
{
  public static final byte DEVICE_NAME_TAG = 12;
  public static final byte CUSTOMER_NAME_TAG = 21;

  public static String readDeviceName(byte[] codeBytes) {
    try {
      ByteArrayInputStream stream = null;
      try {
        stream = new ByteArrayInputStream(codeBytes);
        StreamReader reader = new StreamReader(stream);

        FileHeader header = FileHeader.parse(reader);

        ImageHeader imageHeader = header.getImageHeader();
        boolean headerSize26 = false;
        // This flag is set only for an extended header with format version 5; it decides which tag
        // marks the name and where the name starts.
        if ((imageHeader != null) && (header.getFormatVersion() == 5)) {
          headerSize26 = true;
        }

        do
        {
          byte tag = reader.readByte();

          // A 0xFF tag ends the walk early, which then falls through to the not-found exception.
          if (tag == (byte) 0xFF) {
            System.out.println("read_end_abnormal");
            break;
          }
          int len = reader.readShort();

          if (headerSize26) {
            if (tag == CUSTOMER_NAME_TAG) {
              // The record's length is not used: exactly 48 bytes are read, and surrounding
              // whitespace and control characters are removed.
              byte[] nameBytes = reader.readBytes(ImageHeader.NAME_LENGTH);

              String customName = new String(nameBytes, StandardCharsets.UTF_8);
              return customName.trim();
            }
          }
          else if (tag == DEVICE_NAME_TAG) {
            // Skips the four bytes that sit between the length and the name in this layout.
            reader.readBytes(4);
            byte[] nameBytes = reader.readBytes(ImageHeader.NAME_LENGTH);

            String deviceName = new String(nameBytes, StandardCharsets.UTF_8);
            return deviceName.trim();
          }

          // Other records are skipped using their stated length.
          reader.readBytes(len);
        }
        while (!reader.isExhausted());

        System.out.println("read_end_normal1");
        throw new Exception("device_name_not_found");
      }
      finally
      {
        if (stream != null)
          stream.close();
      }
    } catch (Throwable e) {
      // Checked exceptions leave this method unchecked through sneakyThrow, so the signature needs
      // no throws clause.
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the value of the first record whose tag equals type, or throws when a 0xFF tag or the
   * end of input comes first.
   */
  public static byte[] readByCustomerId(byte type, byte[] codeBytes) {
    try {
      ByteArrayInputStream stream = new ByteArrayInputStream(codeBytes);
      StreamReader reader = new StreamReader(stream);
      FileHeader.parse(reader);
      do
      {
        byte tag = reader.readByte();

        if (tag == (byte) 0xFF) {
          System.out.println("read_end_abnormal");
          break;
        }
        int len = reader.readShort();

        if (tag == type) {
          return reader.readBytes(len);
        }

        reader.readBytes(len);

        if (reader.input.available() <= 0) {
          System.out.println("read_end_normal1");
          break;
        }
      }
      while (true);

      throw new Exception("data_not_found, cust_id=" + type);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static byte[] writeImageName(byte[] bytes, String newDeviceName) throws Exception {
    // The name is copied as UTF-8 into a zero-filled 48-byte field, so "ABC" gives 3 bytes and 45
    // zeros. Longer text is cut at 48 bytes, even inside a multi-byte character.
    byte[] nameBytes = new byte[ImageHeader.NAME_LENGTH];
    byte[] textBytes = newDeviceName.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; (i < textBytes.length) && (i < ImageHeader.NAME_LENGTH); i++) {
      nameBytes[i] = textBytes[i];
    }

    int nameOffset = locateNameOffset(bytes);
    // This overwrites the caller's array in place before any output is built.
    for (int i = 0; i < ImageHeader.NAME_LENGTH; i++) {
      bytes[(nameOffset + i)] = nameBytes[i];
    }

    // The first int decides which ImageLoader routine builds the output: one path for an image
    // that starts with the default code, and one for a fixed header that is CRC-checked first.
    boolean isRawImage = ImageCodes.isDefaultCode(ByteUtils.readInt(bytes, 0));

    byte[] output = null;
    if (isRawImage) {
      output = ImageLoader.patchCodeImage(bytes, true);
    } else {
      ImageLoader.checkHeaderCrc(bytes, true);
      output = ImageLoader.extractHeaders(bytes);
    }

    return ByteArrays.padToAlignment(output, 4);
  }

  public static int locateNameOffset(byte[] codeBytes)
    throws Exception
  {
    ByteArrayInputStream stream = null;
    try {
      stream = new ByteArrayInputStream(codeBytes);
      StreamReader reader = new StreamReader(stream);
      FileHeader header = FileHeader.parse(reader);

      ImageHeader imageHeader = header.getImageHeader();
      boolean headerSize26 = false;
      if ((imageHeader != null) && (header.getFormatVersion() == 5)) {
        headerSize26 = true;
      }

      // pos follows the absolute byte offset. With the fixed 16-byte header, a device-name tag at
      // 16 moves pos to 17, its length to 19 and the 4 skipped bytes to 23, which is returned.
      int pos = header.getTotalLength();
      do
      {
        byte tag = reader.readByte();
        pos++;

        if (tag == (byte) 0xFF) {
          System.out.println("read_end_abnormal");
          break;
        }
        int len = reader.readShort();
        pos += 2;

        if (headerSize26) {
          if (tag == CUSTOMER_NAME_TAG) {
            // In this layout the name begins right after the length field.
            return pos;
          }
        }
        else if (tag == DEVICE_NAME_TAG) {
          pos += 4;
          return pos;
        }

        reader.readBytes(len);
        pos += len;
      }
      while (!reader.isExhausted());

      System.out.println("read_end_normal1");
      throw new Exception("device_name_not_found");
    }
    finally
    {
      if (stream != null)
        stream.close();
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
