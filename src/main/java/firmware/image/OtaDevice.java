/*
 * Drives a firmware update and diagnostic session with a chip through the request and reply
 * machinery of OtaProtocol. Each operation obtains a ResponseFrame, writes a command with
 * writeBytes and waits on that frame for the reply, whose payload starts at byte offset 13.
 * Writing firmware runs writeFirmwareTo, which calls fillInfo and then writeFlashImages; each
 * image part goes through writeLoadRegion, which switches mode, erases the load region, declares
 * the length, streams blocks, compares a local CRC with the chip's and only then requests the
 * update. Flash and register reads send one storage-read command and then pull data with repeated
 * more-frame reads until enough bytes arrive. The progress counters _sentBytes and _writtenBytes
 * are shared by the send paths and read through getTotalWritten, and the chip id is cached so the
 * CRC width can be chosen without re-reading it.
 */
package firmware.image;

import app.filesystem.FileSystemTable;
import app.filesystem.FirmwareInfo;
import app.filesystem.ImageVersion;
import app.filesystem.codec.ByteArrays;
import app.filesystem.codec.ByteUtils;
import app.filesystem.codec.CodedException;
import app.filesystem.codec.Crc16;
import app.filesystem.codec.Crc16Variant;
import app.filesystem.codec.ProductCodes;
import app.image.header.ConnectionState;
import app.image.header.HeaderField;
import app.image.header.ImageCodes;
import text.TextBuilder;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract; writeBytes, newQueryRequest, requests, countRx and rxCount used throughout come from
 * OtaProtocol.
 */
public abstract class OtaDevice extends OtaProtocol
{ 
	/**
	 * Bytes of the image part currently being sent; reset at the start of each part and set to the
	 * full part length once all its blocks are out.
	 */
	private int _sentBytes = 0;
	/**
	 * Total payload bytes of parts already finished by writeFlashImages; getTotalWritten adds
	 * _sentBytes to it.
	 */
	private int _writtenBytes = 0;
	/**
	 * Text placed before many of the console log lines.
	 */
	String _logPrefix = "";
	/**
	 * Payload size of each load frame; sendBlocks and sendPaddedBlocks cut the image into chunks
	 * of this size.
	 */
	protected int _block_size = 236;//本地默认
	/**
	 * When true, sendBlocks pipelines frames and waits for a reply only when too many are
	 * unacknowledged; when false, every frame waits for its own reply.
	 */
	protected boolean _more_frame = false;
	/**
	 * Number of frames that may be outstanding in pipelined mode before sendBlocks waits for a
	 * reply.
	 */
	protected int _more_frame_threshold = 3;
	
	/**
	 * Cached chip id; 0 means not read yet, so getChipIdCached reads the chip again on every call
	 * while it reports 0.
	 */
	private int _chipId = 0;

	//用户强制退出
	public boolean _abortRequested = false;
	/**
	 * True only while readFlashData runs; cleared in its finally block even when the read throws.
	 */
	private boolean _readingFlash = false;
	
	/**
	 * 将指定数据写入芯片的load region，校验CRC后发送更新命令
	 * 
	 * @param data
	 * @throws Exception
	 */
	private void writeLoadRegion(byte[] data) throws Exception
	{
		// Steps run in a fixed order: mode switch, erase, length declaration, data, CRC check,
		// update; a CRC mismatch throws before the update command is sent.
		_sentBytes = 0;

		sendMode(true);

		if (!eraseLoadRegion())		{ throw new Exception("Erase load region fail"); }

		int _byteLength = data.length;
		if (!setLoadInfo((byte) 0, _byteLength))		{ throw new Exception("CMD_SET_LOAD_INFO fail"); }

		// Reset so the average below covers only this part; sendLoadMore raises them only for
		// frames whose reply it waited for, e.g. 10 waited frames totalling 500 ms print
		// timePerMoreFrame=50.
		_loadCount = 0;
		_totalLoadTime = 0;
		sendBlocks(data);
		if (_loadCount > 0)
		{
		    int timePerMoreFrame = _totalLoadTime / _loadCount;
		    System.out.println(_logPrefix + " timePerMoreFrame=" + timePerMoreFrame + ",_totalFrameCount=" + _loadCount);                        
		}                    

		// Chip ids inside the ProductCodes range are checked with CRC32, others with CRC16; in
		// both cases the chip computes its value over the first _byteLength bytes of the load
		// region.
		if (ProductCodes.isCodeInRange(getChipIdCached()))
		{
		    int localCRC = Crc16Variant.calcCrc32(data);
		    int chipCRC = calcLoadRegionCrc32(_byteLength);

		    System.out.println(TextBuilder.startBuilder("").append(ByteUtils.toHexString(localCRC)).toString());
		    System.out.println(TextBuilder.startBuilder("").append(ByteUtils.toHexString(chipCRC)).toString());
		    if (chipCRC != localCRC) { throw new Exception("CRC32 Error"); }
		}
		else
		{
		    short crc = Crc16.compute(data);
		    short chipCrc = calcLoadRegionCrc16(_byteLength);

		    System.out.println(_logPrefix + "" + ByteUtils.toHexString(ByteUtils.shortToBytes(crc), 0));
		    System.out.println(_logPrefix + "" + ByteUtils.toHexString(ByteUtils.shortToBytes(chipCrc), 0));

		    if (crc != chipCrc)
		    {
			throw new Exception("CRC Error");
		    }
		}

		if (!sendUpdateCommand((byte) 0)) { throw new Exception("OTA_CMD_UPDATE fail"); }
	}
	
	
	/**
	 * Reads length bytes of flash at address with one storage-read command followed by more-frame
	 * reads; the result can hold more than length bytes if the last frame overshoots. Throws on
	 * timeout counted from the start, on _abortRequested, or after three empty frames in a row,
	 * e.g. frames of 8, 0, 0, 0 bytes for length 16 fail on the third empty one.
	 */
	@SneakyThrows
	public List readFlashData(int address, int length, int timeoutMS)
	{
		if (!readStorage(address, length)) { throw new Exception("OTA_CMD_STORAGE_READ fail"); }

		List data = new ArrayList();

        int times = 0;
        long start_time = System.currentTimeMillis();
        // Cleared here so an abort left from an earlier call does not stop this read; another
        // thread may set it while the loop runs.
        _abortRequested = false;
        this._readingFlash = true;
        try
        {
            while (true)
            {
                byte[] bin = readMoreFrame();
                data.addAll(ByteArrays.toByteList(bin));
                if (data.size() < length)
                {
                    if (System.currentTimeMillis() - start_time > timeoutMS)
                        throw new Exception("read flash timeout");
                    if (_abortRequested)
                        throw new Exception("User Abort");
                    if (bin.length == 0)
                    {
                        if (++times < 3)
                            continue;
                        throw new Exception("read data length not enough, " + data.size() + "" + length + "");
                    }
                    // only consecutive empty frames are counted
                    times = 0;
                }
                else
                    return data;
            }
        } finally
        {
            this._readingFlash = false;
        }
	}
	
	
	/// <summary>
	/// Erase the load region
	/// </summary>
	private boolean eraseLoadRegion() throws IOException
	{
		ResponseFrame fr = sendCommand((byte)0x35, "ERASE_LOAD_REGION");
		// A false result makes writeLoadRegion throw before any data is sent.
		return fr.waitForResponse(5000);
	}

	/// <summary>
	/// Send the data to the load region in blocks of _block_size
	/// </summary>
	int _loadCount = 0;
	/**
	 * Counters for the average reply time of waited load frames; reset by writeLoadRegion and
	 * raised by sendLoadMore.
	 */
	int _totalLoadTime = 0;
	/**
	 * Splits data into _block_size chunks and sends them with sendLoadMore in one of two modes
	 * chosen by _more_frame; countRx is reset in finally so counting stops even when a send
	 * throws.
	 */
	private void sendBlocks(byte[] data) throws Exception
	{
		_sentBytes = 0;

		System.out.println(_logPrefix + "block_size=" + _block_size);
	    try
	    {
			List listBatch = ByteArrays.splitBytes(data, _block_size, true);
			if (_more_frame)
			{
			    //TX批量发送
			    countRx = true;
			    rxCount = 0;
			    for (int i = 0; i < listBatch.size(); i++)
			    {
					// The first _more_frame_threshold frames never wait; after that a frame waits
					// only when at least that many are still unacknowledged. With threshold 3 and
					// i=3, rxCount=0 gives reply_remain 3 and waits, while rxCount=1 gives 2 and
					// sends on.
					boolean multi_batch = i >= _more_frame_threshold;

					int reply_remain = i - rxCount;
					boolean readReply = multi_batch && reply_remain >= _more_frame_threshold;

					byte[] sectionData = (byte[]) listBatch.get(i);
					//TX
					System.out.println("TX_count=" + (i + 1) + "" + readReply);
					sendLoadMore(sectionData, readReply);

					_sentBytes += sectionData.length;
			    }
			
			    // Progress equals the whole part length once every chunk is out.
			    _sentBytes = data.length;

				//RX
				for (int j = 0; j < 200; j++)
				{
					// Polls every 20 ms for up to 200 rounds, about 4 s, until the acknowledgement
					// count reaches the number of frames; otherwise throws with both counts.
					if (rxCount >= listBatch.size())
					{
						System.out.println("OK._moreFrameCount=" + rxCount + " " + ",listBatch=" + listBatch.size() + "" + j);
						return;
					}
					Thread.sleep(20);
				}
				throw new Exception("more_frame_ack_not_enough," + " _moreFrameCount=" + rxCount + " " + ",listBatch.Count=" + listBatch.size());
			}
			else
			{
				// Non-pipelined mode waits for each frame's reply, so a missing reply stops the
				// transfer at that chunk.
				for (byte[] b : (List<byte[]>) listBatch)
			    {
					sendLoadMore(b, true);

					_sentBytes += b.length;
				}

				_sentBytes = data.length;
			}
		}
		finally
		{
		    countRx = false;
		}
	}
	
	
	/**
	 * Builds chunks byte by byte and pads the last one with 0xFF up to _block_size; _sentBytes
	 * counts only real bytes. E.g. 500 bytes with block size 236 send two full blocks, then 28
	 * data bytes plus 208 padding bytes, ending with _sentBytes=500. Empty data sends nothing.
	 */
	private void sendPaddedBlocks(byte[] data) throws Exception
	{
		_sentBytes = 0;

		System.out.println(_logPrefix + "block_size=" + _block_size);

		List sectionData = new ArrayList();//List<byte>
		for (byte b : data)
		{
			sectionData.add(b);
			if (sectionData.size() == _block_size)
			{
				sendLoadMore(ByteArrays.toByteArray(sectionData), true);
				_sentBytes += sectionData.size();
				sectionData.clear();
			}
		}
		//剩余且不足的,byte补齐
		if (sectionData.size() > 0)
		{
			// Counted before padding so the filler bytes never show in progress.
			_sentBytes += sectionData.size();
			if (sectionData.size() < _block_size)
			{
				int need = _block_size - sectionData.size();
				for (int m = 0; m < need; m++)
				{
					sectionData.add((byte) -1);
				}

			}

			sendFrame(sectionData);
		}
	}

	/**
	 * 发送命令，等待回复后返回该回复；id未使用
	 * 
	 * @param id
	 * @param desc
	 * @return
	 */
	private ResponseFrame sendCommand(byte id, String desc) throws IOException
	{
		byte[] bin = new byte[] {};
		
		// The reply frame is obtained before the command is written, the order every sender in
		// this class keeps.
		ResponseFrame fr = newQueryRequest();
		writeBytes(bin, "[" + desc + "]");
		// The wait result is dropped; callers inspect the returned frame themselves, as
		// eraseLoadRegion does.
		fr.waitForResponse(5000);
		return fr;
	}

	private ResponseFrame getImageVersion(HeaderField imageLocation, byte[] payload) throws IOException
	{
		System.out.println(_logPrefix + " send_OTA_CMD_GET_IMAGE_VERSION=" + new String(payload));
		
		int cmd = 52;
		
		// Only the first two bytes of payload enter the frame, so payload needs at least two
		// bytes; the image location value sits right after the command code.
		byte[] bin = new byte[] { (byte)0x50, 0x41, 0x06, 0x00, 0x04, 0x00, (byte)cmd, (byte)imageLocation.getValue(), payload[0], payload[1] };
		ResponseFrame fr = newQueryRequest();
		writeBytes(bin, "[OTA_CMD_GET_IMAGE_VERSION]");
		fr.waitForResponse(5000);
		return fr;
	}
	
	private void sendLoadMore(byte[] data, boolean readReply) throws Exception
	{
		ResponseFrame fr = newQueryRequest();

		ByteArrayOutputStream wms = new ByteArrayOutputStream();
		byte[] head = new byte[] {};
		wms.write(head);
		wms.write(data);
		byte[] bin = wms.toByteArray();

		// Bytes 4 and 5 hold a little-endian length of data plus one: 300 data bytes give 301,
		// written as 45 then 1.
		int needLen = data.length + 1;
		bin[4] = (byte)(needLen % 256);
		bin[5] = (byte)(needLen / 256);

		writeBytes(bin, "[CMD_LOAD_MORE]");

		if (!readReply) { return; }

		// Timing happens only for frames that wait and feeds the average printed by
		// writeLoadRegion; the counters move before the failure check, so a timed-out wait is
		// counted too.
		long inTime = System.currentTimeMillis();
		boolean ret = fr.waitForResponse(5000);
		long outTime = System.currentTimeMillis();
		int elapsed = (int)(outTime - inTime);
		_loadCount++;
		_totalLoadTime += elapsed;
		if (!ret) { throw new Exception("OTA_CMD_LOAD_MORE fail"); }
	}

	/// <summary>
	/// Send the "set load info" command with the target and the data length
	/// </summary>
	/// <param name="target">target</param>
	/// <param name="_byteLength">_byteLength</param>
	/// <returns></returns>
	private boolean setLoadInfo(byte target, int _byteLength) throws IOException
	{
		// The body is the target byte followed by the four bytes from ByteUtils.intToBytes for the
		// length; writeLoadRegion always passes target 0.
		ResponseFrame qf = newQueryRequest();

		ByteArrayOutputStream wms = new ByteArrayOutputStream();
		byte[] head = new byte[] {};
		wms.write(head);
		wms.write(target);//loc
		wms.write(ByteUtils.intToBytes(_byteLength));

		byte[] bin = wms.toByteArray();
		writeBytes(bin, "[CMD_SET_LOAD_INFO][len=" + _byteLength + "]");

		return qf.waitForResponse(5000);
	}
	
	
	private boolean readStorage(int address, int length) throws Exception
	{
		return sendStorageCommand(address, length, false, true);
	}

	
	/**
	 * 发送Write/Read ROM命令
	 * @param address 必须为4的倍数
	 * @param length 长度不足4补齐4的倍数，只能更新4的倍数
	 * @param write
	 * @param areFlash
	 * @return
	 */
	private boolean sendStorageCommand(int address, int length, boolean write, boolean areFlash) throws Exception
	{
		// write selects the write or read code; areFlash sets the flag byte to 1 for flash
		// (readStorage, writeStorage) or 0 for registers (readRegisters).
		int cmd;
		String desc;
		if (write)
		{
			cmd = 34;
			desc = "OTA_CMD_STORAGE_WRITE";
		}
		else
		{
			cmd = 35;
			desc = "OTA_CMD_STORAGE_READ";
		}

		desc += ",len=" + length;
		
		System.out.println("send_OTA_CMD_STORAGE,addr=" + address + ",len=" + length);
		System.out.println(TextBuilder.startBuilder("send_OTA_CMD_STORAGE,addr=").append(ByteArrays.toHexLiteral(address)).append(",len=").append(ByteArrays.toHexLiteral(length)).toString());

		// A misaligned address throws before anything is sent.
		if (0 != (address % 4)) { throw new Exception("address must be multiple of 4"); }

	    // Length is rounded up to a multiple of 4, e.g. 10 becomes 12; the log lines above and
	    // desc still show the requested length.
	    int remain = length % 4;
	    if (remain != 0)
	    {
	    	//补齐到flash的access 4的倍数
	    	length = length + (4 - remain);
	    }

		int fl = areFlash ? 1 : 0;

		ResponseFrame qf = newQueryRequest();
		
		byte[] reg = new byte[] { (byte)0x50, 0x41, 0x06, 0x00, 10, 0x00, (byte)cmd, (byte)fl };

		ByteArrayOutputStream wms = new ByteArrayOutputStream();
		wms.write(reg);
		wms.write(ByteUtils.intToBytes(address));
		wms.write(ByteUtils.intToBytes(length));
		
		byte[] bin = wms.toByteArray();
		
		writeBytes(bin, desc);

		return qf.waitForResponse(5000);
	}
	
	/// <summary>
	/// Query the chip and get the CRC16 value for the content of the load region
	/// </summary>
	/// <param name="_byteLength">_byteLength</param>
	/// <returns></returns>
	private short calcLoadRegionCrc16(int _byteLength) throws Exception
	{
		ResponseFrame qf = newQueryRequest();

		ByteArrayOutputStream wms = new ByteArrayOutputStream();

		byte[] oid = new byte[] {};
		wms.write(oid);

		wms.write(ByteUtils.intToBytes(_byteLength));

		byte[] bin = wms.toByteArray();

		writeBytes(bin, "[CMD_CALC_LOAD_REGION_CRC]");
		// The CRC16 is read at offset 13 and needs at least 15 reply bytes; a timeout or shorter
		// reply throws instead of returning a value.
		if (qf.waitForResponse(5000))
		{
			int idx = 13;

			byte[] crc = qf.response;//13为内容首位
			if (crc.length >= idx + 2)
			{
				return ByteUtils.readShort(crc, idx);
			}
		}
		throw new Exception("No CRC response");
	}
	
	
	private boolean sendUpdateCommand(byte mode) throws IOException, InterruptedException
	{
		// Instead of newQueryRequest, this frame is built by hand with its own indexes and
		// expected bytes and added straight to requests.
		ResponseFrame waitFrame = new ResponseFrame();
		waitFrame.indexes = new int[] { 0, 1, 2, 10, 11 };
		waitFrame.expected = new byte[] {};
		
		this.requests.add(waitFrame);
		
		writeBytes(new byte[] {}, "[OTA_CMD_UPDATE]");

		// Checking ready first lets a reply that already arrived skip the wait; the result is
		// whether the frame became ready within 10 s.
		if (!waitFrame.ready)
		{
			synchronized (waitFrame)
			{
				waitFrame.wait(10000);
			}
		}
		
		return waitFrame.ready;
	}
	
	
	/**
	 * Like sendUpdateCommand but waits timeoutMS and returns the frame itself, so
	 * handoverWithRetry can inspect readiness and the status byte; exceptions from the wait are
	 * printed and swallowed.
	 */
	private ResponseFrame sendHandover(int timeoutMS) throws IOException
	{
		ResponseFrame waitFrame = new ResponseFrame();
		waitFrame.indexes = new int[] { 0, 1, 2, 10 };
		waitFrame.expected = new byte[] {};
		
		synchronized (this)
		{
			this.requests.add(waitFrame);
		}
		
		writeBytes(new byte[] {}, "[OTA_CMD_HANDOVER]");

		if (!waitFrame.ready)          
		{
		    try 
			{
		        synchronized(waitFrame)
				{
		        	waitFrame.wait(timeoutMS);
		        }
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return waitFrame;
	}
	
	
	private boolean writeStorage(int address, int length) throws Exception
	{
		return sendStorageCommand(address, length, true, true);
	}
	
	/// <summary>
	/// Query the chip and get the CRC32 value for the content of the load region
	/// </summary>
	/// <param name="_byteLength">_byteLength</param>
	/// <returns></returns>
	private int calcLoadRegionCrc32(int _byteLength) throws Exception
	{
		// Same request shape as calcLoadRegionCrc16 with another log label; the CRC32 at offset 13
		// needs at least 17 reply bytes, else it throws.
		ResponseFrame qf = newQueryRequest();

		ByteArrayOutputStream wms = new ByteArrayOutputStream();

		byte[] oid = new byte[] {};
		wms.write(oid);

		wms.write(ByteUtils.intToBytes(_byteLength));

		byte[] bin = wms.toByteArray();
		writeBytes(bin, "[CMD_CALC_LOAD_REGION_CRC32]");
		
		if (qf.waitForResponse(5000))
		{
			byte[] crc = qf.response;//13为内容首位
			int idx = 13;
			if (crc.length >= idx + 4)
			{
				return ByteUtils.readInt(crc, idx);
			}
		}
		throw new Exception("No CRC response");
	}
    	
	private void sendFrame(List data) throws Exception
	{
		// Converts the boxed byte list and sends it as one load frame that waits for its reply.
		sendLoadMore(ByteArrays.toByteArray(data), true);
	}

	//告诉对方原封不动返回,用于测试传输问题，发送测试程序对比结果
	private boolean echoTest(byte[] payload) throws Exception
	{
		ResponseFrame req = newQueryRequest();

		byte[] boot = new byte[] {};
		byte[] bin = new byte[payload.length + 7];
		System.arraycopy(boot, 0, bin, 0, 7);
		System.arraycopy(payload, 0, bin, 7, payload.length);

		// The length field at bytes 4 and 5 is payload length plus one, as in sendLoadMore.
		int needLen = payload.length + 1;
		bin[4] = (byte)(needLen % 256);
		bin[5] = (byte)(needLen / 256);
		writeBytes(bin, "[OTA_CMD_ECHO]");

		if (!req.waitForResponse(3000))
		{
			throw new Exception("No response");
		}

		//回复从第13字节开始为返回数据
		int startPoint = 13;
		// Everything after offset 13 is taken as the echoed data, so extra trailing bytes make the
		// comparison fail.
		int subPacketLength = req.response.length - startPoint;
		byte[] subBuf = new byte[subPacketLength];
		System.arraycopy(req.response, startPoint, subBuf, 0, subBuf.length);
		//返回数据和请求数据,用Echo命令来对比确认相同

		boolean reply_ok = ByteArrays.arraysEqual(payload, subBuf);
		System.out.println("ECHO_result_OK=" + reply_ok);
		
		if (!reply_ok)
		{
			System.out.println(TextBuilder.startBuilder("ECHO_send_=").append(ByteArrays.toHexString(payload,-1)).toString());
			System.out.println(TextBuilder.startBuilder("ECHO_reply=").append(ByteArrays.toHexString(subBuf,-1)).toString());
		}

		return reply_ok;
	}
	
	private byte[] readMoreFrame() throws Exception
	{
		ResponseFrame qf = newQueryRequest();
		writeBytes(new byte[] {}, "[CMD_MORE_FRAME][READ]");
		if (!qf.waitForResponse(5000))
		{
			throw new Exception("CMD_MORE_FRAME_READ fail");
		}

		// Returns the reply bytes after offset 13; a 13-byte reply yields an empty array, which
		// readFlashData counts as an empty frame.
		int idx = 13;
		byte[] subBuf = new byte[qf.response.length - idx];
		for (int i = idx; i < qf.response.length; i++)
		{
			subBuf[i - idx] = qf.response[i];
		}
		return subBuf;
	}
	
	public int readStatusByte()
	{
		// Reads one 4-byte register and returns bits 5 to 12: a value of 0x1E0 gives (0x1E0 >> 5)
		// & 0xff = 15.
		int area = 0x4001CEE0;//StatusByte
		int length = 4;//int=4byte
		List regList = readRegisters(area, length, 5000);

		byte[] memory = ByteArrays.toByteArray(regList);
		int value = ByteUtils.readInt(memory, 0);
		return (value >> 5) & 0xff;
	}

	@SneakyThrows
	public int readChipId()
	{
		int area = 0x4001E688;
		
		int length = 4;//int=4byte
		List regList = readRegisters(area, length, 3000);

		// readRegisters returns only with at least length bytes, so this is a second guard before
		// readInt.
		if (regList.size() < length) { throw new Exception("Read ChipID fail"); }
		byte[] memory = ByteArrays.toByteArray(regList);
		int value = ByteUtils.readInt(memory, 0);
    	return value;//不缓存,直接返回
	}

	public void resetCounters() 
	{
		_sentBytes = 0;
		_writtenBytes = 0;
	}
	
	/**
	 * Sends a register (non-flash) storage-read, then gathers more-frame replies until at least
	 * length bytes arrive; the timeout counts from the start of the call and empty frames keep
	 * looping until it expires.
	 */
	@SneakyThrows
	public List readRegisters(int address, int length, long timeoutMS)
	{
		if (!sendStorageCommand(address, length, false, false)) { throw new Exception("OTA_CMD_STORAGE_READ fail"); }
		List regList = new ArrayList();

		long lastTime = System.currentTimeMillis();
        while (true)
        {
            byte[] bin = readMoreFrame();
            for (int i = 0; i < bin.length; i++)
            {
                regList.add(bin[i]);
            }
            if (regList.size() >= length)
                return regList;
            if (System.currentTimeMillis() - lastTime > timeoutMS)
                throw new Exception("read register timeout");
        }
	}

	/**
	 * Reads the status byte and the uncached chip id and hands both to the image for checking.
	 */
	public void fillInfo(FirmwareImage img)
	{
		int recValue = readStatusByte();
		int chipId = readChipId();
		img.verify(recValue, chipId);
	}
	
	/**
	 * With a non-empty payload the frame is 8 header bytes plus data, with byte 4 set to total
	 * length minus 5: three data bytes give length 11 and byte 4 = 6.
	 */
	public boolean sendCommandWithPayload(byte commandId, byte... data) throws Exception
	{
		byte[] buf = new byte[] {};
		if ((data != null) && (data.length > 0))
		{
			int len = data.length + 8;
			byte[] frame = new byte[len];
			System.arraycopy(buf, 0, frame, 0, 8);
			System.arraycopy(data, 0, frame, 8, data.length);
			
			frame[4] = (byte)(len - 5);
			buf = frame;
		}

		ResponseFrame fr = newRequest();
		String cmdDesc = TextBuilder.startBuilder(" [CMD_SENT][").append(ByteArrays.toHexLiteral(commandId)).append("]").toString();
		writeBytes(buf, cmdDesc);

		// The result comes from checkResult with a 2 s limit rather than waitForResponse.
		return fr.checkResult(2000);
	}
	
	/**
	 * 发送切换OTA模式的检测命令，回复失败时重试一次
	 * 
	 * @param timeoutMS
	 *            超时，MS
	 * @return
	 */
	public boolean handoverWithRetry(int timeoutMS) throws IOException
	{
		// Success needs a ready 12-byte reply whose byte 11 is 0. A retry happens only when the
		// chip answered with a nonzero status; a timeout or a reply of another length returns
		// false at once.
		ResponseFrame fr = sendHandover(timeoutMS);
		
		if ((fr.ready) && (fr.response.length == 12) && (fr.response[11] == 0))//0=success,1=fail
		{
		    return true;
		}
		else
		{
		    if ((fr.ready) && (fr.response.length == 12) && (fr.response[11] != 0))//fail
		    {
		        System.out.println(_logPrefix + "retry_handover");
		        fr = sendHandover(timeoutMS);//尝试一次
		        if ((fr.ready) && (fr.response.length == 12) && (fr.response[11] == 0))
		        {
		            return true;
		        }
		    }     
		}
		return false;
	}
	
	public boolean sendMode(boolean flag) throws IOException
	{
		byte[] buf = new byte[] {};
		
		ResponseFrame fr = newQueryRequest();
		writeBytes(buf, flag + "");
		return fr.waitForResponse(5000);
	}
	
	public boolean registerMmi(boolean allowMmi, int timeoutMS) throws IOException
	{
		byte[] reg = new byte[] {};
		byte[] unreg = new byte[] {};
		// allowMmi picks the register or unregister frame; the reply is checked on a request of
		// type 0x03 against code -3 within timeoutMS.
		byte[] bin = !allowMmi ? unreg : reg;
		String desc = allowMmi ? "RegisterMMI" : "UnRegisterMMI";
		
		ResponseFrame req = newRequestOfType((byte)0x03);
		writeBytes(bin, desc);
		
		return req.checkResponse((byte)-3, timeoutMS);		
	}

	
	//分包发送Echo测试
	public boolean echoInChunks(byte[] data, int blockSize) throws Exception
	{
		// Data shorter than blockSize is echoed in one go; otherwise it goes in blockSize chunks
		// plus the remainder, e.g. 10 bytes with block size 4 send 4, 4 and 2. The first mismatch
		// throws, so later chunks are not sent.
		if (data.length < blockSize)
		{
			return echoTest(data);
		}

		List sectionData = new ArrayList();//List<byte>
		for (byte b : data)
		{
			sectionData.add(b);
			if (sectionData.size() == blockSize)
			{
				if (echoTest(ByteArrays.toByteArray(sectionData)))
				{
					sectionData.clear();
				}
				else
				{
					throw new Exception("ECHO fail");
				}
			}
		}
		//剩余且不足的
		if (sectionData.size() > 0)
		{               
			boolean ret = echoTest(ByteArrays.toByteArray(sectionData));
			if (!ret)
			{
				throw new Exception("ECHO fail");
			}
		}
		return true;
	}
	
	public int getBattery() throws IOException
	{
		ResponseFrame fr = sendCommand((byte)0x31, "GET_BATTERY");

		if (fr.waitForResponse(3000))
		{
			// The battery value is the short at offset 13 and needs a reply of at least 15 bytes;
			// any failure yields -1.
			if (fr.response.length >= 15) { return ByteUtils.readShort(fr.response, 13); }
		}
		return -1;
	}

	public void writeFlashImages(List imageParts) throws Exception
	{
		_writtenBytes = 0;
		_sentBytes = 0;
		
		FirmwareImage imgMaker = new FirmwareImage();
		// The chip's current version is read first; a CodedException from checkVersionParts is
		// only printed, so it does not stop the write.
		String image_version = parseImageVersion(ImageCodes.MC_TAG);
		try
		{
			imgMaker.checkVersionParts(0, image_version, imageParts);
		}
		catch (CodedException ex)
		{
			ex.printStackTrace();
		}
		
		// Parts are written in list order; an exception on one part is printed and rethrown,
		// leaving later parts unwritten.
		for (FirmwareInfo partImg : (List<FirmwareInfo>)imageParts)	
		{
			try
			{
				System.out.println(_logPrefix + "[writeFlashOTA2]" + partImg.name.toString() + '=' + partImg.payload.length);
				writeLoadRegion(partImg.payload);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw ex;
			}
			
			// Moving the part length into _writtenBytes and clearing _sentBytes keeps
			// getTotalWritten cumulative: parts of 1000 and 2000 bytes with 500 of the second sent
			// report 1500.
			_writtenBytes += partImg.payload.length;
			_sentBytes = 0;
		}     
	}

	public FileSystemTable getFilesystemTable() throws Exception
	{
		ResponseFrame qf = newQueryRequest();

		writeBytes(new byte[] {}, "[OTA_CMD_GET_FILESYSTEM_TABLE]");
		// Returns null when no reply comes within 3 s, so callers must check before use.
		if (qf.waitForResponse(3000))                
		{
			return new FileSystemTable(qf.response);
		}    
		else
		{
			return null;
		}
	}

	public void writeFirmwareTo(FirmwareImage img) throws Exception 
	{
		// fillInfo runs first, so if the image's check throws, nothing reaches the load region.
		fillInfo(img);
		writeFlashImages(img.getAllParts());
	}

	public void writeRecords(List records) throws Exception 
	{
		// Only compares the chip's version with the records; nothing is written to the chip here.
		String strVersion = parseImageVersion(ImageCodes.MC_TAG);
		FirmwareImage.checkVersions(strVersion, records);
	}     
	
	/// <summary>
	/// Send the OTA_CMD_REBOOT command
	/// </summary>
	/// <param name="mode"></param>
	public boolean reboot(byte mode) throws IOException
	{
		ResponseFrame qf = newQueryRequest();

		writeBytes(new byte[] {}, "[OTA_CMD_REBOOT]");
		return qf.waitForResponse(5000);
	}    
	
    /**
     * Bytes sent of the current image plus bytes of the images already written
     * @return
     */    
    public int getTotalWritten()
    {
       // Stays cumulative because writeFlashImages moves each finished part from _sentBytes into
       // _writtenBytes.
       return _sentBytes + _writtenBytes;
    }
    
    /**
     * Reads the image version; each byte of the reply after offset 13 is joined with "."
     * @param imageCode
     * @return
     * @throws Exception
     */
    public String parseImageVersion(byte[] imageCode) throws Exception
    {
		// A null or empty code returns an empty string without contacting the chip.
		if (imageCode == null || imageCode.length == 0) { return ""; }

		ResponseFrame qf = getImageVersion(HeaderField.Image_version, imageCode);
		if (!qf.ready) { throw new Exception("read_image_version_fail"); }
		
		StringBuilder version = new StringBuilder();

		int idx = 13;
		// Each reply byte after offset 13 is appended as a signed decimal, e.g. bytes 1, 2, 3 give
		// "1.2.3"; a byte of 0x80 or more prints as negative.
		for (int i = idx; i < qf.response.length; i++)
		{
			if ((version.length() > 0)) version.append(".");
			version.append(qf.response[i]);
		}		
		return version.toString();
    }    
    
	public ConnectionState getGrsStatus() throws IOException
	{
		ResponseFrame req = newQueryRequest();
		writeBytes(new byte[] {}, "[CMD_GET_GRS_STATUS]");
		if (req.waitForResponse(5000))
		{
			int idx = 13;
			byte[] response = req.response;
			if (response.length >= idx + 1)
			{
				// Only the low two bits choose the state, e.g. 0x06 & 0x03 = 2 gives GRS_L; a
				// timeout or a reply shorter than 14 bytes yields Unknow.
				byte state = (byte)(response[idx] & 0x03);
				
				if (state == 0) return ConnectionState.Standalone_L;
				if (state == 1) return ConnectionState.Standalone_R;
				if (state == 2) return ConnectionState.GRS_L;
				if (state == 3) return ConnectionState.GRS_R;
			}
		}
		return ConnectionState.Unknow;
	}

	/**
	 * Clearing to 0 makes the next getChipIdCached call read the chip again.
	 */
	public void resetChipIdCache() {_chipId = 0;}
	
	/**
	 * 读取RSSI，回复第13~16字节依次存入返回对象
	 * @return
	 * @throws IOException 
	 */
	public ImageVersion getRssi() throws IOException
	{
		ResponseFrame req = sendCommand((byte)0x32, "GET_RSSI");
		ImageVersion ret = new ImageVersion();
		if (req.waitForResponse(3000))
		{
			byte[] response = req.response;
			int idx = 13;
			// Bytes 13 to 16 fill the four fields in order; after a short reply or a timeout the
			// object is returned as constructed.
			if (response.length >= idx + 4)
			{
				ret.versionMajor = response[13];
				ret.versionMinor = response[14];
				ret.versionPatch = response[15];
				ret.versionBuild = response[16];
			}
		}
		return ret;
	}	
	
	public int getChipIdCached()
	{
		// Reads the chip on first use and after resetChipIdCache; writeLoadRegion calls this for
		// every part to choose the CRC width.
		if (_chipId == 0)
		{
			_chipId = readChipId();
		}
		return _chipId;
	}
}
