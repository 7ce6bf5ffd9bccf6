/*
 * Lists the kinds of region an ImageEntry can describe; a new entry starts as UNKNOW.
 */
package app.filesystem;

public enum ImageType
{
  MCU_CODE, DSP_CODE, AUDIO_DATA, DHA_CODE, MP_DATA, CUST_DEFAULT, 
  DSP_PARAM, DSP1_DYNAMIC_CODE, Customer0, Customer1, Customer2, Customer3, NVDS, OTA_Tmp, 
  UNKNOW, FF;
}
