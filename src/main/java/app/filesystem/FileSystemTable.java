/*
 * Decodes and re-encodes a fixed table that maps sixteen image slots to a start address and
 * length. The constructor reads an 8-byte header and sixteen 8-byte little-endian records, then
 * checks a CRC-16 over those 136 bytes. It keeps the named slot fields and an ordered list of the
 * same entry objects. findEntry, getEntries and toBytes all work from that list, so the list order
 * is the record order in the block. parse scans a stream and returns the last block that decodes.
 */
package app.filesystem;

import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.Crc16;
import app.filesystem.codec.StreamReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileSystemTable {


    private TableHeader header;
    public ImageEntry mcuCode=new ImageEntry();
    public ImageEntry dspCode=new ImageEntry();

    public ImageEntry audioData=new ImageEntry();

    public ImageEntry dsp2Code=new ImageEntry();
    public ImageEntry mpData=new ImageEntry();
    public ImageEntry custDefault=new ImageEntry();
    public ImageEntry dspParam=new ImageEntry();

    public ImageEntry dsp1DynamicCode=new ImageEntry();

    public ImageEntry customer0=new ImageEntry();
    public ImageEntry customer1=new ImageEntry();
    public ImageEntry customer2=new ImageEntry();
    public ImageEntry customer3=new ImageEntry();

    public ImageEntry nvds=new ImageEntry();
    public ImageEntry otaTmp=new ImageEntry();


    public static final int RECORD_SIZE=16;

    /**
     * Builds a table from each 140-byte block in turn until a read or a decode throws, then
     * returns the last table that succeeded. For example, if the third block fails its CRC, the
     * second block's table is returned and nothing after it is read. The exception is rethrown
     * only when the first block already fails.
     */
    public static FileSystemTable parse(StreamReader reader) throws Exception{

        FileSystemTable last_pack=null;

        try{

            while(true){

                byte[] block=reader.readBytes(140);

                last_pack=new FileSystemTable(block);


            }
        }
        catch(Exception ex){
            if(last_pack == null){
                throw ex;
            }
            return last_pack;
        }

    }

    /**
     * Holds the ImageEntry objects in record order, including the two unnamed FF slots, so toBytes
     * writes all sixteen records.
     */
    private List entries=new ArrayList();
    private byte[] body=null;
    public FileSystemTable(byte[] data) throws Exception{


        // At least 140 bytes are needed: 136 for the header and records, plus room for the CRC.
        // Any length other than 153 is read from offset 0.
        if(data == null || data.length <136+4){
            throw new Exception("FileSystemTable len not enough");
        }
        // a 153-byte block carries 13 leading bytes before the table
        int skip=0;
        if(data.length == 136+13+4){
            skip=13;
        }

        ByteArrayInputStream input=new ByteArrayInputStream(data);

        StreamReader reader=new StreamReader(input);

        if(skip>0) {
            reader.input.skip(skip);
        }
        this.header=TableHeader.parse(reader);


        mcuCode.selected=true;
        dspCode.selected=true;
        dsp2Code.selected=true;
        dsp1DynamicCode.selected=true;

        this.entries.clear();

        // The order of these calls fixes which record fills which slot, and toBytes writes them
        // back in the same order. Reordering the lines would swap addresses between slots.
        readEntry(this.mcuCode,ImageType.MCU_CODE,reader);
        readEntry(this.dspCode,ImageType.DSP_CODE,reader);
        readEntry(this.audioData,ImageType.AUDIO_DATA,reader);

        readEntry(this.dsp2Code,ImageType.DHA_CODE,reader);
        readEntry(this.mpData,ImageType.MP_DATA,reader);
        readEntry(this.custDefault,ImageType.CUST_DEFAULT,reader);
        readEntry(this.dspParam,ImageType.DSP_PARAM,reader);

        readEntry(this.dsp1DynamicCode,ImageType.DSP1_DYNAMIC_CODE,reader);

        readEntry(this.customer0,ImageType.Customer0,reader);
        readEntry(this.customer1,ImageType.Customer1,reader);
        readEntry(this.customer2,ImageType.Customer2,reader);
        readEntry(this.customer3,ImageType.Customer3,reader);

        // These two records have no named field, but they are still read to keep the reader
        // aligned and kept in entries. findEntry(ImageType.FF) returns the first of them.
        readEntry(new ImageEntry(),ImageType.FF,reader);
        readEntry(new ImageEntry(),ImageType.FF,reader);

        readEntry(this.nvds,ImageType.NVDS,reader);

        readEntry(this.otaTmp,ImageType.OTA_Tmp,reader);

        byte [] crc16=reader.readBytes(2);
        reader.input.close();


        byte[] crcdata=new byte[136];

        // The CRC covers exactly the 8 header bytes and the 128 record bytes, starting after any
        // skipped prefix.
        System.arraycopy(data,skip, crcdata,0,136);

        // Both values are compared as hex text, so the stored bytes must equal the computed value
        // written low byte first.
        String storedCrc=ByteUtils.toHexString(crc16,0);
        String computedCrc=ByteUtils.toHexString(ByteUtils.shortToBytes(Crc16.compute(crcdata)),0);

        System.out.println("crc16_1="+storedCrc);
        System.out.println("crc16_2="+computedCrc);

        if(!storedCrc.equals(computedCrc)){
            throw new Exception("File System Table CRC Error" );
        }

        // For a 140-byte block the body is all 140 bytes; for a 153-byte block it is the 140 bytes
        // after the prefix.
        this.body=new byte[data.length-skip];
        System.arraycopy(data,skip,	this.body,0,	this.body.length);

    }

    public byte [] getBody(){
        return this.body;
    }
    private void readEntry(ImageEntry imageEntry,ImageType type, StreamReader reader)throws Exception{

        imageEntry.type=type;
        imageEntry.startAddress=reader.readInt();
        imageEntry.length=reader.readInt();

        entries.add(imageEntry);

    }

    public ImageEntry findEntry(ImageType type){

        for(int i=0;i<this.entries.size();i++){
            ImageEntry entry = (ImageEntry)this.entries.get(i);
            if(entry.type == type){
                return entry;
            }

        }

        return null;

    }

    public ImageEntry[] getEntries(){
        return (ImageEntry[])this.entries.toArray(new ImageEntry[this.entries.size()]);
    }

    /**
     * Rebuilds the block from the header and the list: 8 + 16×8 = 136 bytes, plus the CRC makes
     * 138. Since 138 % 4 = 2, two 0xFF bytes are added, giving 140 bytes.
     */
    public byte[] toBytes() throws IOException {

        ByteArrayOutputStream buf=new ByteArrayOutputStream();

        buf.write(this.header.toBytes());

        for(Iterator iter=this.entries.iterator();iter.hasNext();){
            ImageEntry entry=(ImageEntry)iter.next();

            buf.write(ByteUtils.intToBytes(entry.startAddress));
            buf.write(ByteUtils.intToBytes(entry.length));

        }

        int crc16=Crc16.compute(buf.toByteArray());

        buf.write(ByteUtils.shortToBytes((short)crc16));

        // pad to a 4-byte boundary with 0xFF
        int r4=buf.size()%4;
        if(r4>0){
            int skip=4-r4;
            byte[] data=new byte[skip];
            for(int i=0;i<data.length;i++){
                data[i]=(byte)0xff;
            }
            buf.write(data);
        }

        return buf.toByteArray();

    }
    /**
     * Prints only the first seven slots and Customer0, each as the entry's own text followed by a
     * label.
     */
    public String toString(){
        StringBuilder buf=new StringBuilder();

        buf.append(this.mcuCode.toString()).append("=MCU_CODE\n");
        buf.append(this.dspCode.toString()).append("=DSP_CODE\n");
        buf.append(this.audioData.toString()).append("=AUDIO_DATA\n");
        buf.append(this.dsp2Code.toString()).append("=DSP2_CODE\n");
        buf.append(this.mpData.toString()).append("=MP_DATA\n");
        buf.append(this.custDefault.toString()).append("=CUST_DEFAULT\n");
        buf.append(this.dspParam.toString()).append("=DSP_PARAM\n");
        buf.append(this.customer0.toString()).append("=Customer0\n");

        return buf.toString();
    }


}
