/*
 * Reads and writes the 8-byte table header: a 4-byte signature, a 2-byte version and a 2-byte
 * reserved field, all little-endian. parse and toBytes use the same order, so a parsed header
 * writes back byte for byte.
 */
package app.filesystem;

import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.StreamReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TableHeader {

    int signature;
    short version;
    short reserved;

    @Override
    public String toString(){
        StringBuilder buf=new StringBuilder();

        try{
            // The signature's four bytes, low byte first, are shown as UTF-8 text. If anything
            // throws, the text built so far is returned.
            buf=buf.append("_signature=").append(new String(ByteUtils.intToBytes(signature),"UTF-8"));
            buf=buf.append(",_version=").append(version);
            buf=buf.append(",_reserved_0=").append(ByteUtils.toHexString(ByteUtils.shortToBytes(reserved),0));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return buf.toString();

    }
    public static TableHeader parse(StreamReader reader) throws Exception{

        TableHeader hdr=new TableHeader();

        hdr.signature=reader.readInt();

        hdr.version=reader.readShort();
        hdr.reserved=reader.readShort();


        return hdr;
    }
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream output=new ByteArrayOutputStream();

        output.write(ByteUtils.intToBytes(this.signature));
        output.write(ByteUtils.shortToBytes(this.version));
        output.write(ByteUtils.shortToBytes(this.reserved));

        return output.toByteArray();

    }


}
