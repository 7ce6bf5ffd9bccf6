/*
 * Reads and re-serializes the header at the start of an image stream, which has one of two layouts
 * chosen by its first four bytes. parse reads that int, resets the reader's input so the chosen
 * branch reads the signature again, then either hands the stream to ImageHeader.parse (keeping the
 * result in imageHeader) or fills the fixed 16-byte fields here. The getters return imageHeader's
 * values when it is set and the fixed fields otherwise. This lets the tag scanners in ImageUtils
 * work from either layout.
 */
package app.filesystem;

import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.StreamReader;
import app.image.header.ImageCodes;
import text.TextBuilder;

import java.io.ByteArrayOutputStream;

public class FileHeader {
  private ImageHeader imageHeader;
  public int signature;
  public short formatVersion;
  public short crc16;
  public short imageSignature;
  public byte[] prjVersion = new byte[2];
  public int imageLength;
  /**
   * Size of the fixed layout: 4 (signature) + 2 + 2 + 2 + 2 (PRJ and VERSION bytes) + 4 (length) =
   * 16, the same byte count that toBytes writes.
   */
  public int defaultLength = 16;

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    try {
      // The signature and image signature are shown as their raw bytes decoded as UTF-8 text, not
      // as numbers; any exception during formatting is printed and its message appended instead.
      sb.append("signature=" + new String(ByteUtils.intToBytes(this.signature), "UTF-8"));
      sb.append("\n");
      sb.append("format_version=" + this.formatVersion);
      sb.append("\n");
      sb.append("crc16=" + ByteUtils.toHexString(ByteUtils.shortToBytes(this.crc16), 0));
      sb.append("\n");
      sb.append("image_signature=" + new String(ByteUtils.shortToBytes(this.imageSignature), "UTF-8"));
      sb.append("\n");
      sb.append("PRJ=" + this.prjVersion[0]);
      sb.append("\n");
      sb.append("VERSION=" + this.prjVersion[1]);
      sb.append("\n");
      sb.append("image_length=" + this.imageLength);
      sb.append("\n");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sb.append(e.getMessage());
    }
    return sb.toString(); }

  public static FileHeader parse(StreamReader reader) throws Exception {
    int signature = reader.readInt();

    // The signature was only read to choose a layout; both branches below read it again as part of
    // their own fields.
    reader.input.reset();

    FileHeader h = new FileHeader();

    // The default code selects the extended header, which also reads its payload; the fixed fields
    // here then stay at zero.
    if (ImageCodes.isDefaultCode(signature)) {
      h.imageHeader = ImageHeader.parse(reader, true);
      return h;
    }
    if (ImageCodes.isCrcCode(signature)) {
      h.signature = reader.readInt();
      h.formatVersion = reader.readShort();
      h.crc16 = reader.readShort();
      h.imageSignature = reader.readShort();
      h.prjVersion[0] = reader.readByte();
      h.prjVersion[1] = reader.readByte();
      h.imageLength = reader.readInt();
    } else {
      // Any signature that is neither code is rejected, with its value as a hex literal in the
      // message.
      throw new Exception(TextBuilder.startBuilder("unknow signature=").append(ByteArrays.toHexLiteral(signature)).toString());
    }

    return h;
  }

  public byte[] toBytes()
    throws Exception
  {
    // With an extended header, serialization is delegated to it instead of writing the fixed
    // fields.
    if (this.imageHeader != null) {
      return this.imageHeader.readBody();
    }

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Fields are written in the same order parse reads them, so parse followed by toBytes
    // reproduces the 16 header bytes.
    os.write(ByteUtils.intToBytes(this.signature));
    os.write(ByteUtils.shortToBytes(this.formatVersion));
    os.write(ByteUtils.shortToBytes(this.crc16));
    os.write(ByteUtils.shortToBytes(this.imageSignature));
    os.write(this.prjVersion);
    os.write(ByteUtils.intToBytes(this.imageLength));
    return os.toByteArray();
  }

  public String getProjectVersion()
  {
    // Joins the two project bytes with a dot, e.g. {1, 2} gives "1.2"; bytes above 127 print as
    // negative numbers.
    return 
      this.prjVersion[0] + "." + 
      this.prjVersion[1];
  }

  /**
   * True only when the signature bytes spell "PXDC"; a null entry then matches, otherwise the
   * header's two image-signature bytes must equal ImageCodes.toByteCode(entry).
   */
  public boolean matchesEntry(ImageEntry entry) {
    byte[] codeRaw = ByteUtils.intToBytes(this.signature);
    if (codeRaw.length != 4) {
      return false;
    }
    byte[] CODE_PXDC = "PXDC".getBytes();

    if ((codeRaw[0] == CODE_PXDC[0]) && (codeRaw[1] == CODE_PXDC[1]) && 
      (codeRaw[2] == CODE_PXDC[2]) && (codeRaw[3] == CODE_PXDC[3]))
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

  public short getFormatVersion() {
    return this.imageHeader == null ? this.formatVersion : this.imageHeader.version;
  }

  public ImageHeader getImageHeader() {
    return this.imageHeader;
  }

  public int getImageLength() {
    return this.imageHeader == null ? this.imageLength : this.imageHeader.imageLength;
  }

  public short getImageSignature() {
    return this.imageHeader == null ? this.imageSignature : this.imageHeader.imageSignature;
  }

  public int getTotalLength() {
    // Fixed layout gives 16; with an extended header it is size plus imageOffset, e.g. 48 + 128 =
    // 176. ImageUtils.locateNameOffset uses this as the absolute offset where tag records begin.
    return this.imageHeader == null ? this.defaultLength : this.imageHeader.size + this.imageHeader.imageOffset;
  }
}
