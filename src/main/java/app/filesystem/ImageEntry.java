/*
 * Describes one region of an image by type, start address and length, and orders entries by start
 * address only, so sorting a list of entries sorts it by address.
 */
package app.filesystem;

import app.filesystem.codec.ByteUtils;

public class ImageEntry implements Comparable {
  public ImageType type = ImageType.UNKNOW;
  public boolean selected = false;
  public int length;
  public int startAddress;
  public int attributes = 0;

  @Override
  public String toString() {
    try {
      return "[" + this.type + "]" + 
        ByteUtils.toHexString(ByteUtils.intToBytes(this.startAddress), 0) + "-" + 
        ByteUtils.toHexString(ByteUtils.intToBytes(this.length), 0) + "[len=" + this.length + "]";
    } catch (Exception e) {
      e.printStackTrace(); }
    return "";
  }

  @Override
  public int compareTo(Object other)
  {
    // Any argument that is not an ImageEntry fails with a ClassCastException from this cast.
    return compareAddress((ImageEntry)other);
  }

  public int compareAddress(ImageEntry other) {
    // A null entry sorts before this one; two entries with equal start addresses compare equal
    // even when their types or lengths differ.
    if (other == null) {
      return 1;
    }

    return this.startAddress == other.startAddress ? 0 : this.startAddress >= other.startAddress ? 1 : -1;
  }
}
