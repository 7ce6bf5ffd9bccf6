/*
 * Static helpers for byte arrays: chunking and padding, comparison, reversal, reading whole
 * streams or files, and converting between bytes, hex text, dotted decimal text and lists of Byte.
 */
package app.filesystem.codec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import text.TextBuilder;

public class ByteArrays {

    /**
     * Integer.toHexString gives lowercase digits without leading zeros; a negative value shows its
     * 32-bit two's-complement form, so -1 gives ffffffff.
     */
    public static String toHexLiteral(int i) {
        return TextBuilder.startBuilder("0x").append(Integer.toHexString(i)).toString();
    }

    /**
     * Cuts data into block_size pieces: 10 bytes with size 4 give pieces of 4, 4 and 2 bytes, or
     * 4, 4 and 4 when fill pads the last piece with two 0xFF. Empty data gives an empty list. A
     * block_size of 0 never matches, so all bytes end up in one piece.
     */
    public static List splitBytes(byte[] data, int block_size, boolean fill) {

        List rv = new ArrayList();

        List buf = new ArrayList();
        for (int i = 0; i < data.length; i++) {
            buf.add(Byte.valueOf(data[i]));

            if (buf.size() == block_size) {
                rv.add(toByteArray(buf));
                buf.clear();
            }
        }

        if (buf.size() > 0) {
            if (fill) {
                int to_fill = block_size - buf.size();
                for (int i = 0; i < to_fill; i++) {
                    buf.add(Byte.valueOf((byte) 0xff));
                }
            }
            rv.add(toByteArray(buf));
            buf.clear();
        }

        return rv;
    }

    /**
     * Two nulls count as equal; a null never equals an array.
     */
    public static boolean arraysEqual(byte[] left, byte[] right) {
        if (left == null && right == null) {
            return true;
        } else if (left == null) {
            return false;
        } else if (right == null) {
            return false;
        }
        if (left.length != right.length) {
            return false;
        }
        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i]) {
                return false;
            }
        }

        return true;
    }


    //read all
    public static byte[] readAll(InputStream in) throws IOException{

        // Reads 1024 bytes at a time until read returns -1, and does not close the stream;
        // readFileBytes closes its own stream in the finally block.
        ByteArrayOutputStream output=new ByteArrayOutputStream();

        byte[] buffer=new byte[1024];

        while(true){
            int n=in.read(buffer);
            if(n== -1){
                break;
            }
            output.write(buffer,0,n);
        }

        return output.toByteArray();
    }

    public static byte[] readFileBytes(String file) throws IOException {

        FileInputStream fis=null;

        try{
            fis=new FileInputStream(file);
            return readAll(fis);
        }
        finally{
            if(fis != null){
                fis.close();
            }
        }

    }

    /**
     * Every element must be a Byte, or the cast throws ClassCastException.
     */
    public static byte[] toByteArray(List list) {

        int count = list.size();

        byte[] rv = new byte[count];
        for (int i = 0; i < count; i++) {
            rv[i] = ((Byte) list.get(i)).byteValue();
        }

        return rv;

    }

    public static byte[] reverse(byte[] data) {

        if (data == null)
            return null;

        byte[] rv = new byte[data.length];

        for (int i = 0; i < data.length; i++) {

            rv[rv.length - i - 1] = data[i];

        }

        return rv;

    }

    /**
     * Only alignments 4 and 16 are accepted. An already aligned array is returned as the same
     * object; otherwise a copy gets 0xFF bytes, so 10 bytes at 16 gain 6.
     */
    public static byte[] padToAlignment(byte[] payload, int alignment) throws Exception {

        if (alignment != 4 && alignment != 16) {
            throw new Exception("error alignment");
        }
        int skip = payload.length % alignment;
        if (skip == 0) {
            return payload;
        }

        byte[] small = new byte[alignment - skip];
        for (int i = 0; i < small.length; i++) {
            small[i] = (byte) 0xff;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(payload);
        buf.write(small);
        return buf.toByteArray();

    }
    /**
     * Bytes print as signed values, so {1, (byte)0xFF} gives "1.-1".
     */
    public static String toDottedString(byte[] data){

        if(data == null|| data.length ==0){
            return "";
        }

        StringBuilder buf=new StringBuilder();

        for(byte b:data){

            if(buf.length()>0)buf=buf.append(".");
            buf=buf.append(b);
        }

        return buf.toString();

    }
    /**
     * A len of 0 or less means the whole array, and a larger len is cut to the array length.
     * Formatter writes a Byte as unsigned, so {0x0A, (byte)0xFF} gives "0A-FF".
     */
    public static String toHexString(byte[] data, int len) {

        if (data == null || data.length == 0) {
            return "";
        }

        StringBuilder buf = new StringBuilder();

        if (len <= 0) {
            len = data.length;
        }

        for (int i = 0; (i < len) && (i < data.length); i++) {

            if (buf.length() > 0)
                buf = buf.append("-");
            buf = buf.append(String.format("%02x", Byte.valueOf(data[i])).toUpperCase());
        }

        return buf.toString();

    }
    public static List toByteList(byte[] data) {

        List rv = new ArrayList();

        for (int i = 0; i < data.length; i++) {
            rv.add(Byte.valueOf(data[i]));
        }

        return rv;
    }
    /**
     * Drops one leading and one trailing dash, then all spaces and dashes, so "0A-ff" and "0a ff"
     * both give {0x0A, (byte)0xFF}. An odd length throws, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] parseHex(String buf) throws Exception {

        if(buf.startsWith("-")){
            buf=buf.substring(1);
        }
        if(buf.endsWith("-")){
            buf=buf.substring(0,buf.length()-1);
        }
        buf=buf.replace(" ","" ).replace("-","" );
        if(buf.length()%2 !=0){
            throw new Exception(TextBuilder.startBuilder("Data Error, Length=").append(buf.length()).toString());
        }

        byte[] rv=new byte[buf.length()/2];

        for(int i=0;i<buf.length();){
            // Parsing each pair as a Short lets 80 to FF fit; byteValue then keeps the low 8 bits,
            // so FF becomes -1.
            Short one= Short.valueOf( buf.substring(i,i+2), 16);
            rv[i/2] = one.byteValue();

            i+=2;
        }

        return rv;

    }


}
