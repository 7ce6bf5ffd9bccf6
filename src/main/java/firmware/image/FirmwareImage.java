/*
 * Turns a firmware file into a list of FirmwareInfo parts and checks those parts against a product
 * code or a version string. A 1 MB or 2 MB flash dump may carry a short header, which gives partNo
 * and ecoCode. After that header come 4 version bytes and a run of 140-byte tables; each usable
 * entry of the last table is cut out and parsed. Any other input is parsed as a single part. Each
 * part is sent by its leading bytes to one of three parsers, and the later checks read the results
 * through getAllParts.
 */
package firmware.image;

import app.filesystem.FileHeader;
import app.filesystem.FileSystemTable;
import app.filesystem.FirmwareInfo;
import app.filesystem.ImageEntry;
import app.filesystem.ImageHeader;
import app.filesystem.ImageType;
import app.filesystem.ImageUtils;
import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.ProductCodes;
import app.filesystem.codec.StreamReader;
import app.image.header.ImageCodes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装固件版本信息
 */
public class FirmwareImage {

	public FirmwareImage() {

	}
	
	public void parseImage(byte[] bytes) throws Exception {
		final int size = bytes.length;
		// 1 MB or 2 MB flash dumps, optionally prefixed by a short header
		if (size == 0x100020 || size == 0x100010 || size == 0x100000 || size == 0x200000 || size == 0x200020) {
			
			// Gives the header length: 0x100020 gives 32, 0x100010 gives 16 and 0x100000 gives 0;
			// the branch below sets it to 0 for 0x200000 and to 32 for 0x200020.
			int headerSize = bytes.length - 0x100000;
			if (bytes.length >= 0x200000) {
				headerSize = bytes.length - 0x200000;
			}
			
			InputStream input = new ByteArrayInputStream(bytes);
			if (headerSize > 0) {
				byte[] header = new byte[headerSize];
				if (headerSize != input.read(header)) {
					throw new Exception("read_bytes_fail");
				}
				
				System.out.println("header=" + ByteArrays.toHexString(header, 0));	
				if (headerSize >= 2) {
					// Each value comes from a single header byte, padded with a zero byte to form
					// a two-byte array; this only runs when the header is at least 2 bytes long.
					partNo = ByteUtils.readShort(new byte[] {header[0], 0}, 0);
					ecoCode = ByteUtils.readShort(new byte[] {header[1], 0}, 0);
				}
				System.out.println("PA=" + partNo);	
				System.out.println("ECO=" + ecoCode);	

			}					

			FileSystemTable fst = null;
			// The mark is set just past the header, so each reset() below returns here; entry
			// start addresses are therefore offsets from the first version byte, not from the
			// start of the file.
			input.mark(0);
			byte[] version = new byte[4];
			if (4 != input.read(version)) {
				throw new Exception("read_bytes_fail");
			}
			
			// Read 140-byte tables until the stream runs out; the last parsed one is used
			try {
				while (true) {
					byte[] fsttable = new byte[140];
					if (140 != input.read(fsttable)) {
						throw new Exception("read_bytes_fail");
					}
					
					fst = new FileSystemTable(fsttable);
				}
			} catch (Exception ex) {
				if (fst == null) {
					throw ex;
				}
				
				System.out.println("fst=" + fst);
				for (ImageEntry entry : fst.getEntries()) {
					// Entries with a length or address of -1, and the OTA_Tmp and NVDS areas, are
					// not turned into parts.
					if (entry.length == -1) {
						continue;
					}
					
					if (entry.startAddress == -1) {
						continue;
					}

					if (entry.type == ImageType.OTA_Tmp) {
						continue;
					}
					if (entry.type == ImageType.NVDS) {
						continue;
					}
					
					// Start plus length must fit inside the bytes after the header; otherwise the
					// part would be read past the end of the dump.
					long available = (long) size - Math.max(headerSize, 0);
					if (entry.startAddress < 0 || entry.length < 0
							|| (long) entry.startAddress + (long) entry.length > available) {
						throw new Exception("read_bytes_fail");
					}
					
					input.reset();
					input.skip(entry.startAddress);
					byte[] partBytes = new byte[entry.length];
					if (entry.length != input.read(partBytes)) {
						throw new Exception("read_bytes_fail");
					}						
					System.out.println("name=" + entry.type);	
					FirmwareInfo part = parsePart(partBytes);
					if (part != null) {
						parts.add(part);
					}	
				}
			}

		} else {
			// Input of any other size is treated as one bare part image.
			FirmwareInfo part = parsePart(bytes);
			if (part != null) {
				parts.add(part);
			}	
		}
	}
		
	public FirmwareImage(byte[] bytes) throws Exception {
		parseImage(bytes);
	}
	
	/**
	 * Maps a product code to the version prefix that checkVersions expects; for an unknown code it
	 * returns without checking anything.
	 */
	public static void checkVersionCode(int versionCode, List<FirmwareInfo> parts) throws Exception {
		String version = null;
		if (versionCode == ProductCodes.LEGACY_CODE) {
			version = "1.2";
		} else if (versionCode == ProductCodes.MODERN_CODE) {
			version = "1.3";
		} else if (versionCode >= ProductCodes.CODE_RANGE_START && versionCode <= ProductCodes.CODE_RANGE_END) {
			version = "2.";
		} else {
			return;
		}
		checkVersions(version, parts);		
	}
	

	private FirmwareInfo parsePart(byte[] bytes) throws Exception {
		// Needs at least 26 bytes; bytes 24 and 25 carry the tag that selects the readPart path.
		byte[] typeCode = new byte[] {bytes[24], bytes[25]};
		ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		StreamReader sr = new StreamReader(input);
		int imageType = sr.readInt();
		// Called so that the header parser below does not start after the four bytes that readInt
		// just read.
		sr.input.reset();
		
		FirmwareInfo part = new FirmwareInfo();
		part.payload = bytes;
		// The order matters: a CRC code is tested first, then the tag, then the default code; a
		// part that matches none of them returns null, and parseImage drops it.
		if (ImageCodes.isCrcCode(imageType)) {
			parseExtended(part, sr, bytes);
		} else if (ByteArrays.arraysEqual(typeCode, ImageCodes.MC_TAG)) {
			readPart(part, sr, bytes);
		} else if (ImageCodes.isDefaultCode(imageType)) {
			ImageHeader header = ImageHeader.parse(sr, true);
			part.imageVersion = header.getImageVersionString();
			part.rawData = ByteUtils.shortToBytes(header.imageSignature);
			part.formatVersion = header.version;
			part.notes = header.optionalInfo;
			part.length = header.customerVersion;
			part.name = ImageCodes.parseCodeType(header.imageSignature);
			part.valid = true;
			part.signature = header;
			part.payload = ImageLoader.patchCodeImage(bytes, false);
			if (part.name == ImageType.CUST_DEFAULT || part.name == ImageType.MP_DATA) {				
			}
			
		} else {
			return null;
		}
		
		return part;
	}
	
	private void readPart(FirmwareInfo part, StreamReader sr, byte[] bytes) throws Exception {
		ImageHeader mcuHeader = ImageHeader.parse(sr, true);
		ImageHeader headerData = mcuHeader;
		
		if (!mcuHeader.getUuid().equals("patch")) {
			// Worked example: with size + imageOffset = 0x100 and imageLength = 0x1234, mod is 4,
			// so next_offset = 0x1334 + 12 = 0x1340.
			int offset = mcuHeader.size + mcuHeader.imageOffset;
			int addLength = mcuHeader.imageLength;
			
			// The next header starts at the following 16-byte boundary
			int next_offset = offset + addLength;
			int mod = addLength % 16;					
			if (mod > 0) {
				next_offset += 16 - mod;
			}
			
			sr.input.reset();
			sr.input.skip(next_offset);
			
			// If nothing follows the first image, headerData stays mcuHeader, and the payload is
			// then built with patchCodeImage rather than readSecondStageImage.
			if (!sr.isExhausted()) {
				headerData = ImageHeader.parse(sr, true);
			}
		}
		
		part.imageVersion = headerData.getImageVersionString();
		part.name = ImageType.MCU_CODE;
		part.rawData = ByteUtils.shortToBytes(headerData.imageSignature);
		part.formatVersion = headerData.version;
		part.length = headerData.customerVersion;
		part.notes = headerData.optionalInfo;
		part.valid = true;
		part.signature = headerData;	
		if (part.name == ImageType.MCU_CODE) {
			if (mcuHeader.equals(headerData)) {
				part.payload = ImageLoader.patchCodeImage(bytes, false);
			} else {
				part.payload = ImageLoader.readSecondStageImage(bytes);
			}
		}
	}
	
	private void parseExtended(FirmwareInfo part, StreamReader sr, byte[] bytes) throws Exception {
		// The header CRC is checked before any fields are read from the part.
		ImageLoader.checkHeaderCrc(bytes, false);
		
		FileHeader fileHeader = FileHeader.parse(sr);
		part.imageVersion = fileHeader.getProjectVersion();
		part.rawData = ByteUtils.shortToBytes(fileHeader.imageSignature);
		part.name = ImageCodes.parseCodeType(fileHeader.imageSignature);
		part.formatVersion = fileHeader.getFormatVersion();

		sr.input.reset();
		// The payload is the first imageLength + defaultLength bytes of the part.
		part.payload = sr.readBytes(fileHeader.imageLength + fileHeader.defaultLength);
		
		// For example, a 750-byte payload cut from 1000 input bytes prints 75%.
		System.out.println("\t*********percent=" + Math.round(part.payload.length * 100.0 / bytes.length) + "%");	
		if (part.name == ImageType.CUST_DEFAULT || part.name == ImageType.MP_DATA || part.name == ImageType.DSP_PARAM) {				
		}

	}
	
	/**
	 * For 1.2, code parts must be 1.2 and data parts must have no signature; this means they must
	 * come from parseExtended, which never sets one. For 1.3, every part must be 1.3 and data
	 * parts need a signature. For 2., every part must be 2.x with formatVersion 5.
	 */
	public static void checkVersions(String version, List<FirmwareInfo> parts) throws Exception {
		
		if (version.startsWith("1.2")) {
			
			for (FirmwareInfo part : parts) {

				if ((part.name == ImageType.MCU_CODE || part.name == ImageType.DSP_CODE || part.name == ImageType.DHA_CODE) && !part.imageVersion.startsWith("1.2")) {
					throw new Exception("image_version_not_match, " + part.name.toString() + "(" + part.imageVersion + ")");
				}
				if ((part.name == ImageType.CUST_DEFAULT || part.name == ImageType.DSP_PARAM || part.name == ImageType.AUDIO_DATA) && part.signature != null) {
					throw new Exception("image_version_not_match, " + part.name.toString() + "(" + part.imageVersion + ")");
				}
			}
		} else if (version.startsWith("1.3")) {
			for (FirmwareInfo part : parts) {
				
				if (part.imageVersion.startsWith("1.3")) {
					if (part.name == ImageType.CUST_DEFAULT || part.name == ImageType.DSP_PARAM || part.name == ImageType.AUDIO_DATA) {
						if (part.signature == null) {
							throw new Exception("image_version_not_match, " + part.name.toString() + "(" + part.imageVersion + ")");
						}
					} else {
						continue;
					}
				} else {
					throw new Exception("image_version_not_match, " + part.name.toString() + "(" + part.imageVersion + ")");
				}
			}
		} else if (version.startsWith("2.")) {
			for (FirmwareInfo part : parts) {
				
				if (part.imageVersion.startsWith("2.")) {
					
				} else {
					throw new Exception("image_version_not_match, " + part.name.toString() + "(" + part.imageVersion + ")");
				}
				
				if (part.formatVersion == 5) {
					
				} else {
					throw new Exception("formate_version_not_match, " + part.name.toString() + "(" + part.formatVersion + ")");
				}
			}
		} else {
			throw new Exception("not_support_mcu_version=" + version);
		}

	}
		
	/**
	 * Only parts whose type is listed in getAllParts are counted.
	 */
	public int totalLength() {
		int count = 0;
		for (FirmwareInfo part : getAllParts()) {
			count += part.payload.length;
		}		
		return count;
	}
	
	/**
	 * If several parts share a type, only the first one added is returned.
	 */
	public FirmwareInfo findPart(ImageType name) {
		for (FirmwareInfo part : parts) {
			if (part.name == name) {
				return part;
			}
		}
		return null;
	}
	
	public String imageVersion = "";
	private List<FirmwareInfo> parts = new ArrayList<FirmwareInfo>();
	/**
	 * Both stay -1 unless a dump header of at least 2 bytes was read, and in that case the part
	 * number check is skipped.
	 */
	private short partNo = -1, ecoCode = -1;
	
	public void verify(int rawIC, int versionCode) {		
		verifyParts(rawIC, versionCode, getAllParts());
	}
	
	public void verifyParts(int rawIC, int versionCode, List<FirmwareInfo> parts) {		
		try {
			// A rawIC of 0 or 1 also skips the comparison.
			if (partNo > 0) {			
				if (rawIC > 1) {
					if (partNo != rawIC) {
						throw new Exception("Part No not match");
					}
				}
			}
			
			checkVersionCode(versionCode, parts);
		} catch (Throwable ex) {
			// Checked exceptions pass through to the caller even though the method declares none.
			throw sneakyThrow(ex);
		}

	}
	
	public void checkVersionString(int rawIC, String version) throws Exception {
		checkVersionParts(rawIC, version, getAllParts());
	}
	

	public void checkVersionParts(int rawIC, String version, List<FirmwareInfo> parts) throws Exception {

		if (partNo > 0) {			
			if (rawIC > 1) {
				if (partNo != rawIC) {
					throw new Exception("Part No not match");
				}
			}
		}
		
		checkVersions(version, parts);
	}
	
	/**
	 * True only when there are at least two parts and both CUST_DEFAULT and DSP_PARAM are present.
	 */
	public boolean hasRequiredParts() {
		if (parts.size() > 1) {
			if (findPart(ImageType.CUST_DEFAULT) != null) {
				if (findPart(ImageType.DSP_PARAM) != null) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Builds a new list on each call, in a fixed type order; parts of other types are left out.
	 */
	public List<FirmwareInfo> getAllParts() {
		List<FirmwareInfo> orderedList = new ArrayList<FirmwareInfo>();
		ImageType[] names = {
				ImageType.CUST_DEFAULT, ImageType.DSP_PARAM, 
				ImageType.AUDIO_DATA, ImageType.MCU_CODE, ImageType.DSP_CODE, ImageType.DHA_CODE
		};
		for (ImageType name : names) {
			FirmwareInfo part = findPart(name);
			
			if (part != null) {
				orderedList.add(part);
			}
		}
		
		return orderedList;
	}

	public boolean isLeftChannel() throws Exception {
		
		FirmwareInfo part = findPart(ImageType.CUST_DEFAULT);
		if (part == null) {
			throw new Exception("no_cust_data_image");
		}

		byte[] data = ImageUtils.readByCustomerId((byte)0x0F, part.payload);
		if (data != null && data.length > 0) {
			// Bit 0x02 clear means left: 0x05 gives true and 0x06 gives false.
			return (data[0] & 0x02) == 0x00;
		} else {
			throw new Exception("unknow_left_or_right");
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
