/*
 * Checks, and optionally repairs, CRC16 values in firmware image byte arrays, and cuts images to
 * the length their headers declare. Each method parses an ImageHeader or FileHeader, rewinds the
 * stream and skips a fixed prefix. It then computes a CRC over a region sized from header fields
 * and either compares it with the stored value or writes it back into fixed byte positions.
 * readSecondStageImage chains two verifyCodeHeader calls to find where two consecutive images end,
 * and checkHeaderCrc throws every failure unchecked.
 */
package firmware.image;

import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.Crc16;
import app.filesystem.codec.Crc16Variant;
import app.filesystem.codec.StreamReader;
import app.filesystem.FileHeader;
import app.filesystem.ImageHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageLoader {

    /**
     * Verifies the front and body CRCs, or with fixCrc16 rewrites them in data, then returns data
     * cut to imageOffset + 48 + imageLength bytes. With fixCrc16 the caller's array is changed
     * even when a trimmed copy is returned.
     */
    public static byte[] patchCodeImage(byte[] data, boolean fixCrc16) throws Exception {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        StreamReader reader = new StreamReader(inputStream);
        ImageHeader header = ImageHeader.parse(reader, false);
        // Header version 5 selects Crc16Variant over Crc16 for every checksum in this method.
        boolean isAes = header.version == 5;
        // verify header
        reader.input.reset();
        reader.input.skip(16);
        // The first front check covers imageOffset + 32 bytes starting at byte 16; regions over
        // 1048576 bytes are rejected before reading.
        int spaceLength = header.imageOffset + 32;
        if( spaceLength > 1048576){
            throw new Exception("[error]image_offset=" + header.imageOffset + ",size=" + header.size);
        }
        byte[] codeBytes = reader.readBytes(spaceLength);
        short crc16 = isAes ? Crc16Variant.compute(codeBytes) : Crc16.compute(codeBytes);
        System.out.println("code_front_crc_old=" + ByteUtils.toHexString(ByteUtils.shortToBytes(header.headerCrc16), 0));
        System.out.println("code_front_crc_new=" + ByteUtils.toHexString(ByteUtils.shortToBytes(crc16), 0));
        // With fixCrc16 a wrong front CRC is not checked here, because it is recomputed and
        // rewritten below.
        if(!fixCrc16){
            if(crc16 != header.headerCrc16){
                throw new Exception("CRC Error");
            }
        }

        // The body follows the front region directly and is imageLength bytes long.
        byte[] codeBodyBytes = reader.readBytes(header.imageLength);
        short codeBodyCrc16 = isAes ? Crc16Variant.compute(codeBodyBytes) : Crc16.compute(codeBodyBytes);
        System.out.println("code_body_crc_old=" + ByteUtils.toHexString(ByteUtils.shortToBytes(header.encryptCrc16), 0));
        System.out.println("code_body_crc_new=" + ByteUtils.toHexString(ByteUtils.shortToBytes(codeBodyCrc16), 0));
        if(fixCrc16){
            byte[] crc16Bytes = ByteUtils.shortToBytes(codeBodyCrc16);
            // The body CRC goes into bytes 46 and 47, in the order shortToBytes returns them.
            data[46] = crc16Bytes[0];
            data[47] = crc16Bytes[1];
        }else {
            if(codeBodyCrc16 != header.encryptCrc16){
                throw new Exception("Image Encrypt CRC Error");
            }
        }

        // Reparsing the patched array means the front CRC is computed after the body CRC bytes are
        // written, so any of them inside the hashed region count.
        if(fixCrc16){
            inputStream = new ByteArrayInputStream(data);
            reader = new StreamReader(inputStream);
            header = ImageHeader.parse(reader, false);

            reader.input.reset();
            reader.input.skip(16);

            // The front region here is size - 16 + imageOffset bytes from byte 16, and its CRC is
            // stored at bytes 14 and 15.
            byte[] codeHeaderBytes = reader.readBytes(header.size - 16 + header.imageOffset);
            crc16 = isAes ? Crc16Variant.compute(codeHeaderBytes) : Crc16.compute(codeHeaderBytes);
            byte[] crc16Bytes = ByteUtils.shortToBytes(crc16);
            System.out.println("code_front_crc_new=" + ByteUtils.toHexString(crc16Bytes, 0));
            data[14] = crc16Bytes[0];
            data[15] = crc16Bytes[1];
        }

        // Example: imageOffset 16 and imageLength 1000 give 1064. A 1100-byte array is trimmed to
        // 1064 and prints 97%, while a 1000-byte array throws.
        int codeFileLen = header.imageOffset + 48 + header.imageLength;
        if(codeFileLen >  data.length ){
            throw new Exception("image length error");
        }
        System.out.println("\t*********percent=" + Math.round(codeFileLen * 100.0 / data.length) + "%");
        if(data.length > codeFileLen){
            byte[] trim = new byte[codeFileLen];
            System.arraycopy(data, 0, trim, 0, codeFileLen);
            System.out.println("\t[data_trim]" + data.length + "->" + codeFileLen );
            return trim;
        }else {
            return data;
        }
    }

    /**
     * Checks or repairs the FileHeader CRC, which covers imageLength + 8 bytes starting at byte 8
     * and is stored at bytes 6 and 7. With fixCrc16 the new value is written and nothing is
     * compared.
     */
    public static void checkHeaderCrc(byte[] data, boolean fixCrc16) {
        try{
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            StreamReader reader = new StreamReader(inputStream);
            FileHeader header = FileHeader.parse(reader);
            int length = header.imageLength + 8;
            byte[] codeHeaderBytes = new byte[length];
            // No mark was set, so reset on this ByteArrayInputStream returns to byte 0.
            inputStream.reset();
            inputStream.skip(8);
            int readBytes = inputStream.read(codeHeaderBytes);
            // The array needs at least imageLength + 16 bytes (for example 116 for imageLength
            // 100); a shorter read fails as read_crc_body_fail.
            if( readBytes == length){
                short crc16 = Crc16.compute(codeHeaderBytes);
                System.out.println("crc_old=" + ByteUtils.toHexString(ByteUtils.shortToBytes(header.crc16), 0));
                System.out.println("crc_new=" + ByteUtils.toHexString(ByteUtils.shortToBytes(crc16), 0));
                if(fixCrc16){
                    byte[] crc16Bytes = ByteUtils.shortToBytes(crc16);
                    data[6] = crc16Bytes[0];
                    data[7] = crc16Bytes[1];
                    return;
                }
                if(crc16 == header.crc16){
                    return;
                }else {
                    throw new Exception("CRC Error");
                }
            }else {
                throw new Exception("read_crc_body_fail");
            }
        } catch (Exception e){
            e.printStackTrace();
            // Every failure, a mismatch included, leaves as an Exception whose message starts with
            // CRC Error. It is thrown unchecked, so callers receive it although the method
            // declares no throws.
            throw sneakyThrow(new Exception("CRC Error : " + e.getMessage()));
        }
    }

    // 2nd->mcu
    public static byte[] readSecondStageImage(byte[] raw) throws Exception {
        // Verifies two images stored back to back, the second starting right after the padded
        // first, and returns the prefix of raw that holds both.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(raw);
        StreamReader reader = new StreamReader(inputStream);
        ImageHeader header = verifyCodeHeader(reader);
        System.out.println("fs_code_image_header_t_2nd,uuid=" + header.getUuid());
        // 2nd.bin
        int whole = header.size + header.imageOffset + header.imageLength;
        int padding = header.imageLength % 16;
        if (padding > 0) {
            whole += 16 - padding;
            System.out.println("2nd_boot_loader_padding16=" + (header.imageLength % 16) );
        }

        // reset returns to the mark verifyCodeHeader set at byte 0, so skip(whole) lands on the
        // second header.
        reader.input.reset();
        reader.input.skip(whole);

        header = verifyCodeHeader(reader);
        System.out.println("fs_code_image_header_t_mcu,uuid=" + header.getUuid());
        //mcu.bin
        whole += 48 + header.imageOffset + header.imageLength;

        // A raw array shorter than both images throws; otherwise its first whole bytes are copied
        // out.
        if (whole > raw.length){
            throw new Exception("image length error");
        }
        System.out.println("\t*********raw_len=" + raw.length);
        System.out.println("\t*********get_len=" + whole);
        System.out.println("\t*********percent=" + Math.round(whole * 100.0 / raw.length) + "%");
        ByteArrayInputStream code = new ByteArrayInputStream(raw);
        byte[] codeBytes = new byte[whole];
        int readBytes = code.read(codeBytes);
        if(whole != readBytes){
            throw new Exception("read_bytes_fail");
        }
        return codeBytes;
    }

    /**
     * Parses an ImageHeader at the stream's current position and checks two CRCs, always with
     * Crc16. The front CRC covers size - 16 + imageOffset bytes starting 16 bytes past the header
     * start, and the body CRC covers the next imageLength bytes. On success the stream sits just
     * past the body.
     */
    public static ImageHeader verifyCodeHeader(StreamReader reader) throws Exception {
        // The mark makes the reset below return to this header's start rather than byte 0, so
        // headers deep in the stream work too.
        reader.input.mark(0);
        ImageHeader header = ImageHeader.parse(reader, false);
        // verify header
        reader.input.reset();
        reader.input.skip(16);

        byte[] codeHeaderBytes = reader.readBytes(header.size - 16 + header.imageOffset);
        short crc16 = Crc16.compute(codeHeaderBytes);
        System.out.println("code_front_crc_old=" + ByteUtils.toHexString(ByteUtils.shortToBytes(header.headerCrc16), 0));
        System.out.println("code_front_crc_new=" + ByteUtils.toHexString(ByteUtils.shortToBytes(crc16), 0));
        if(crc16 != header.headerCrc16){
            throw new Exception("CRC Error");
        }

        byte[] codeBodyBytes = reader.readBytes(header.imageLength);
        short codeBodyCrc16 = Crc16.compute(codeBodyBytes);
        System.out.println("code_body_crc_old=" + ByteUtils.toHexString(ByteUtils.shortToBytes(header.encryptCrc16), 0));
        System.out.println("code_body_crc_new=" + ByteUtils.toHexString(ByteUtils.shortToBytes(codeBodyCrc16), 0));
        if(codeBodyCrc16 != header.encryptCrc16){
            throw new Exception("Image Encrypt CRC Error");
        }
        return header;
    }

    public static byte[] extractHeaders(byte[] data) throws Exception {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        StreamReader reader = new StreamReader(inputStream);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileHeader header = FileHeader.parse(reader);
        reader.input.reset();
        // The two reads are consecutive, so the result equals the first getTotalLength() +
        // imageLength bytes of data.
        byte[] bytes = reader.readBytes(header.getTotalLength());
        byte[] pieces = reader.readBytes(header.imageLength);
        os.write(bytes);
        os.write(pieces);
        return os.toByteArray();
    }

    // 抛出受检异常而不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call and the cast is erased, so the checked
        // Exception propagates unchanged. The return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
