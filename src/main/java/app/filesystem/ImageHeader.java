/*
 * Holds the extended image header, which is read when a stream's signature is the default code.
 * parse reads the fixed fields in stream order and rejects any other signature. It can then read
 * imageOffset bytes of payload and pass them to OptionalInformation, which yields a printable info
 * text and a customer version code. The other methods format the parsed fields for display or test
 * whether the header belongs to a given ImageEntry. FileHeader wraps this class and reports its
 * version, length and size through its own getters.
 */
package app.filesystem;

import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.StreamReader;
import app.image.header.ImageCodes;
import text.TextBuilder;

import java.io.UnsupportedEncodingException;

public class ImageHeader
{
  /**
   * Fixed byte width of the name field that ImageUtils reads and overwrites.
   */
  public static final int NAME_LENGTH = 48;

  public int signature;
  public int size;
  public short version;
  public short reserved16;
  public byte otaFlag;
  public byte reserved8;
  public short headerCrc16;
  /**
   * Replaced by the eight bytes read in parse.
   */
  public byte[] uuid = new byte[8];

  public short imageSignature;
  public byte imageVersionMajor;
  public byte imageVersionMinor;
  public byte imageVersionRevision;
  public byte imageVersionBuild;
  public byte imageVersionStage;
  public byte imageVersionPatch;

  public int destAddress;
  /**
   * Also used as the payload length in parse and added to size in FileHeader.getTotalLength.
   */
  public int imageOffset;
  public int imageLength;

  public short encryptConfig;
  public short encryptCrc16;

  /**
   * optionalInfo, customerVersion and payload keep these defaults (empty text, 0, empty array)
   * when no payload is read.
   */
  public String optionalInfo = "";
  public int customerVersion;
  public byte[] payload;

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    try {
      sb.append("_signature=" + new String(ByteUtils.intToBytes(this.signature), "UTF-8"));
      sb.append("\n");
      sb.append("_size=" + this.size);
      sb.append("\n");
      sb.append("_version=" + this.version);
      sb.append("\n");
      sb.append("_rsvd16=" + this.reserved16);
      sb.append("\n");
      sb.append("_ota_flag=" + this.otaFlag);
      sb.append("\n");
      sb.append("_rsvd8=" + this.reserved8);
      sb.append("\n");
      sb.append("_crc16=" + ByteUtils.toHexString(ByteUtils.shortToBytes(this.headerCrc16), 0));
      sb.append("\n");
      sb.append("_uuid=" + ByteUtils.toHexString(this.uuid, 0));
      sb.append("\n");
      // The uuid is printed twice: once as hex and once decoded as UTF-8 text.
      sb.append("_uuid=" + getUuid());
      sb.append("\n");
      sb.append("_image_signature=" + new String(ByteUtils.shortToBytes(this.imageSignature), "UTF-8"));
      sb.append("\n");
      sb.append("_image_version=[" + this.imageVersionMajor + "][" + this.imageVersionMinor + "][" + this.imageVersionRevision + "][" + this.imageVersionBuild + "][" + this.imageVersionStage + "][" + this.imageVersionPatch + "]");
      sb.append("\n");
      sb.append("_image_dest_addr=" + this.destAddress);
      sb.append("\n");
      sb.append("_image_offset=0x" + Integer.toHexString(this.imageOffset));
      sb.append("\n");
      sb.append("_image_length=" + this.imageLength);
      sb.append("\n");
      sb.append("_image_encrypt_config=" + this.encryptConfig);
      sb.append("\n");
      sb.append("_image_encrypt_crc16=" + ByteUtils.toHexString(ByteUtils.shortToBytes(this.encryptCrc16), 0));
      sb.append("\n");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sb.append(e.getMessage());
    }
    return sb.toString(); }

  public static ImageHeader parse(StreamReader reader, boolean readPayload) throws Exception {
    ImageHeader h = new ImageHeader();
    // The fixed part is 48 bytes: 24 for signature through uuid, 8 for image signature and six
    // version bytes, 12 for address, offset and length, and 4 for the encryption fields.
    h.signature = reader.readInt();

    // The check runs before anything else is consumed, so a wrong stream fails after only four
    // bytes.
    if (!ImageCodes.isDefaultCode(h.signature)) {
      throw new Exception("not_code_image");
    }
    h.size = reader.readInt();
    h.version = reader.readShort();
    h.reserved16 = reader.readShort();
    h.otaFlag = reader.readByte();
    h.reserved8 = reader.readByte();
    h.headerCrc16 = reader.readShort();
    h.uuid = reader.readBytes(8);

    h.imageSignature = reader.readShort();
    h.imageVersionMajor = reader.readByte();
    h.imageVersionMinor = reader.readByte();
    h.imageVersionRevision = reader.readByte();
    h.imageVersionBuild = reader.readByte();
    h.imageVersionStage = reader.readByte();
    h.imageVersionPatch = reader.readByte();
    h.destAddress = reader.readInt();
    h.imageOffset = reader.readInt();
    h.imageLength = reader.readInt();

    h.encryptConfig = reader.readShort();
    h.encryptCrc16 = reader.readShort();

    // The payload is read only when the caller asks for it and the offset is positive. Offsets
    // above 4096 throw; in every other case the payload becomes an empty array.
    if ((readPayload) && (h.imageOffset > 0)) {
      if (h.imageOffset <= 4096) {
        h.payload = reader.readBytes(h.imageOffset);

        OptionalInformation opt = new OptionalInformation(h.payload);
        h.optionalInfo = opt.content;
        h.customerVersion = opt.getCustomerVersionCode();
      } else {
        throw new Exception(TextBuilder.startBuilder("image_offset error : ").append(h.imageOffset).toString());
      }
    } else {
      h.payload = new byte[0];
    }

    return h;
  }

  public String getImageVersionString()
  {
    // Joins the six version bytes with dots, e.g. 1,2,3,4,0,5 gives "1.2.3.4.0.5".
    return 
      this.imageVersionMajor + "." + 
      this.imageVersionMinor + "." + 
      this.imageVersionRevision + "." + 
      this.imageVersionBuild + "." + 
      this.imageVersionStage + "." + 
      this.imageVersionPatch;
  }

  public boolean matchesEntry(ImageEntry entry) {
    byte[] codeRaw = ByteUtils.intToBytes(this.signature);
    if (codeRaw.length != 4) {
      return false;
    }

    // Same test as FileHeader.matchesEntry, but the signature bytes must spell "PXAT".
    byte[] CODE_P = "PXAT".getBytes();
    if ((codeRaw[0] == CODE_P[0]) && (codeRaw[1] == CODE_P[1]) && 
      (codeRaw[2] == CODE_P[2]) && (codeRaw[3] == CODE_P[3]))
    {
      if (entry == null) return true;

      byte[] header_imageSignBytes = ByteUtils.shortToBytes(this.imageSignature);
      byte[] byteCode = ImageCodes.toByteCode(entry);

      if (!ByteArrays.arraysEqual(header_imageSignBytes, byteCode)) {
        return false;
      }

      return true;
    }
    return false;
  }

  public byte[] readBody()
    throws Exception
  {
    throw new Exception("not_implement_yet");
  }

  public String getUuid() throws UnsupportedEncodingException {
    // Decodes the raw uuid bytes as UTF-8 text.
    return new String(this.uuid, "UTF-8");
  }
}
