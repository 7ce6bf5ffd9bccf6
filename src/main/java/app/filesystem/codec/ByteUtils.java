/*
 * Little-endian conversions between numbers and bytes, plus dash-separated uppercase hex text.
 */
package app.filesystem.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * The hex follows byte order, not numeric order: 0x12345678 gives "78-56-34-12".
     */
    public static String toHexString(int value){
        byte[] data=intToBytes(value);
        return toHexString(data,0);

    }
    public static String toHexString(short value){
        byte[] data=shortToBytes(value);
        return toHexString(data,0);
    }

    public static String toHexString(byte[] data){
        return toHexString(data,0);
    }

    /**
     * A len of 0 or less means all bytes, and a len above the array length stops at the last byte.
     */
    public static String toHexString(byte[] data,int len){

        if(data == null|| data.length ==0){
            return "";
        }

        StringBuilder buf=new StringBuilder();

        if(len <=0){
            len=data.length;
        }

        for(int i=0;(i<len) && (i< data.length);i++){

            if(buf.length()>0)buf=buf.append("-");
            buf=buf.append( String.format("%02x",Byte.valueOf(data[i])) .toUpperCase()) ;
        }

        return buf.toString();

    }

    /**
     * ByteBuffer.wrap throws IndexOutOfBoundsException when fewer than 2 bytes remain after
     * offset; readInt and readLong need 4 and 8 bytes in the same way.
     */
    public static short readShort(byte[] data,int offset){

        ByteBuffer bb=ByteBuffer.wrap(data,offset,2);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        return bb.getShort();


    }

    public static byte[]intToBytes(int value){
        ByteBuffer bb=ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(value);
        return bb.array();
    }

    public static byte[]shortToBytes(short value){
        ByteBuffer bb=ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(value);
        return bb.array();
    }
    public static long readLong(byte[] data,int start){

        ByteBuffer bb=ByteBuffer.wrap(data,start,8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();


    }
    public static int readInt(byte[] data,int start){

        ByteBuffer bb=ByteBuffer.wrap(data,start,4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();


    }



}
