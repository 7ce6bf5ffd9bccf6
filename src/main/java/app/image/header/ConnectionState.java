package app.image.header;

/**
 * Which earbud the OTA link reaches and whether it is part of a pair (GRS) or standalone.
 * OtaDevice.getGrsStatus maps the reply's low two bits 0-3 to the first four; Unknow otherwise.
 */
public enum ConnectionState {
    Standalone_L, Standalone_R, GRS_L, GRS_R, Unknow
}
