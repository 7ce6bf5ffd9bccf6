package app.image.header;

/**
 * A field of the code image header, named in OTA_CMD_GET_IMAGE_VERSION. The value is the field's
 * byte offset in the header: the version bytes follow the 26 bytes ImageHeader.parse reads first
 * (4+4+2+2+1+1+2+8+2).
 */
public enum HeaderField {
    Image_version(26);

    private final int value;

    HeaderField(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
