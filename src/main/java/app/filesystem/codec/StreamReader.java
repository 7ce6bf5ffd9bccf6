/*
 * Reads bytes and little-endian 16- and 32-bit values from a wrapped stream; callers can also use
 * input directly to skip bytes or close it.
 */
package app.filesystem.codec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StreamReader {

    public InputStream input;
    public StreamReader(InputStream input){
        this.input=input;
    }
    public byte readByte() throws Exception {

        int b=input.read();
        if(b==-1){
            throw new Exception("read_end_of_stream");
        }
        return (byte)b;
    }
    public byte[] readBytes(int len) throws Exception {

        byte[] data=new byte[len];
        // A single read call must return exactly len bytes. A shorter count, or -1 at end of
        // stream, throws, and that is what ends the loop in FileSystemTable.parse.
        if(len != input.read(data)){
            throw new Exception("read_bytes_fail");

        }

        return data;

    }
    public int readInt() throws Exception{

        byte[] data=new byte[4];
        if(4 != input.read(data)){
            throw new Exception("read_int32_fail");
        }
        ByteBuffer bb=ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();

    }
    public short readShort() throws Exception{

        byte[] data=new byte[2];
        if(2 != input.read(data)){
            throw new Exception("read_int16_fail");
        }
        ByteBuffer bb=ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();

    }
    /**
     * Depends on available(), which for a ByteArrayInputStream is the exact count of bytes left.
     */
    public boolean isExhausted() throws IOException{

        return input.available()==0;

    }

}
