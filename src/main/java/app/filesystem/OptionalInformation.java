/*
 * Reads and writes a block of build information made of records: a one-byte tag, a one-byte
 * length, then that many value bytes. The byte-array constructor runs parse, which stores each
 * record through putTag. parse also builds content, a text with release notes first and then the
 * known info tags as key=value lines. tagOrder keeps the order in which tags were first added,
 * while tagValues holds the latest value for each tag. toPaddedBytes writes records back in that
 * order, with the customer version first, and zero-fills the rest.
 */
package app.filesystem;

import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.StreamReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OptionalInformation {
  public static final byte TAG_CUSTOMER_VERSION = 7;
  public static final byte TAG_RELEASE_NOTE = 1;
  public static final byte TAG_COMMIT_HASH = 3;
  public static final byte TAG_COMMIT_DATE = 2;
  public static final byte TAG_COMMIT_VERSION = 4;
  public static final byte TAG_SDK_NAME = 5;
  public static final byte TAG_SDK_VERSION = 6;

  /**
   * No tag appears twice here, because both putTag and setCustomerVersion check contains before
   * adding.
   */
  List tagOrder = new ArrayList();
  HashMap tagValues = new HashMap();

  public String content = "";

  public int getCustomerVersionCode() {
    // Reads an int from offset 0 of the stored customer-version value, or returns 0 when that tag
    // is absent.
    return this.tagValues.containsKey(Byte.valueOf(TAG_CUSTOMER_VERSION)) ? ByteUtils.readInt((byte[])this.tagValues.get(Byte.valueOf(TAG_CUSTOMER_VERSION)), 0) : 0;
  }

  public void putTag(byte tag, byte[] data) {
    // A repeated tag keeps its first position and only its value is replaced.
    if (!this.tagOrder.contains(Byte.valueOf(tag))) {
      this.tagOrder.add(Byte.valueOf(tag));
    }
    this.tagValues.put(Byte.valueOf(tag), data);
  }

  public void setCustomerVersion(int versionCode) {
    if (!this.tagOrder.contains(Byte.valueOf(TAG_CUSTOMER_VERSION))) {
      this.tagOrder.add(Byte.valueOf(TAG_CUSTOMER_VERSION));
    }
    this.tagValues.put(Byte.valueOf(TAG_CUSTOMER_VERSION), ByteUtils.intToBytes(versionCode));
  }

  public byte[] toPaddedBytes(int paddedSize) throws Exception {
    if (this.tagOrder.contains(Byte.valueOf(TAG_CUSTOMER_VERSION))) {
      // The customer version tag is always written first
      this.tagOrder.remove(Byte.valueOf(TAG_CUSTOMER_VERSION));
      this.tagOrder.add(0, Byte.valueOf(TAG_CUSTOMER_VERSION));
    }

    List items = new ArrayList<>();
    for (Iterator it = this.tagOrder.iterator(); it.hasNext();) {
      byte tag = (Byte)it.next();
      byte[] value = (byte[])this.tagValues.get(Byte.valueOf(tag));
      byte tagLen = (byte)value.length;

      // Each record adds 2 + value.length entries to items.
      items.add(Byte.valueOf(tag));
      items.add(Byte.valueOf(tagLen));
      for (byte b : value) {
        items.add(Byte.valueOf(b));
      }
    }

    // When the records do not fit, the size grows to the next multiple of 16, e.g. 37 bytes with
    // paddedSize 32 gives remain 5 and 37 + 16 - 5 = 48.
    if (items.size() > paddedSize) {
      paddedSize = items.size();
      int remain = paddedSize % 16;
      if (remain != 0) {
        paddedSize = remain > 0 ? paddedSize + 16 - remain : paddedSize + remain;
      }
    }

    if (items.size() > paddedSize) {
      throw new Exception("OptionalInformation len exceed " + paddedSize);
    }

    // This cap holds whatever paddedSize was requested.
    if (items.size() > 128) {
      throw new Exception("OptionalInformation length exceed 128");
    }

    // Bytes after the last record stay zero.
    byte[] result = new byte[paddedSize];
    for (int i = 0; i < items.size(); i++) {
      result[i] = ((Byte)items.get(i)).byteValue();
    }
    return result;
  }

  public void parse(StreamReader reader) throws Exception {
    StringBuilder description = new StringBuilder();
    StringBuilder infoBuilder = new StringBuilder();

    while (true) {
      if (reader.isExhausted()) {
        break;
      }
      byte b = reader.readByte();
      // Zero padding is consumed two bytes at a time as tag 0 with length 0; a single trailing 0
      // ends the loop here instead.
      if ((b == 0) && (reader.isExhausted())) {
        break;
      }

      int len = reader.readByte();
      if (len == 0) {
        // Records with length 0 are skipped and not stored.
        continue;
      }

      byte[] value = reader.readBytes(len);

      putTag(b, value);
      String valStr = new String(value, StandardCharsets.UTF_8);
      if (b == TAG_RELEASE_NOTE) {
        description.append(valStr);
        description.append("\r\n");
      } else if (b == TAG_COMMIT_DATE) {
        infoBuilder.append("commit_date=");
        infoBuilder.append(valStr);
        infoBuilder.append("\r\n");
      } else if (b == TAG_COMMIT_HASH) {
        infoBuilder.append("commit_hash=");
        infoBuilder.append(valStr);
        infoBuilder.append("\r\n");
      } else if (b == TAG_COMMIT_VERSION) {
        // The commit version bytes are reversed and printed as hex with the dashes removed.
        byte[] reversed = ByteArrays.reverse(value);
        infoBuilder.append("commit_version=");
        infoBuilder.append(ByteUtils.toHexString(reversed, 0).replace("-", ""));
        infoBuilder.append("\r\n");
      } else if (b == TAG_SDK_NAME) {
        infoBuilder.append("sdk_name=");
        infoBuilder.append(valStr);
        infoBuilder.append("\r\n");
      } else if (b == TAG_SDK_VERSION) {
        infoBuilder.append("sdk_version=");
        infoBuilder.append(valStr);
        infoBuilder.append("\r\n");
      } else if (b == TAG_CUSTOMER_VERSION) {
        // The customer version bytes are reversed and printed in dotted form.
        byte[] reversed = ByteArrays.reverse(value);
        infoBuilder.append("customer_version=");
        infoBuilder.append(ByteArrays.toDottedString(reversed));
        infoBuilder.append("\r\n");
      } else {
        // Unknown tags go into the description, under their numeric tag.
        description.append(b);
        description.append("=");
        description.append(valStr);
        description.append("\r\n");
      }
    }
    // Release notes and unknown tags come first, followed by the key=value info lines.
    this.content = (description.toString() + infoBuilder.toString());
  }

  /**
   * Used to build a block from scratch through putTag and setCustomerVersion before toPaddedBytes.
   */
  public OptionalInformation() {
  }

  public OptionalInformation(byte[] input) throws Exception {
    ByteArrayInputStream stream = new ByteArrayInputStream(input);
    StreamReader reader = new StreamReader(stream);
    parse(reader);
  }
}
