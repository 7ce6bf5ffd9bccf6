/*
 * Holds one expected reply frame. matchPattern looks through the incoming frames for one whose
 * bytes at the given indexes equal the expected bytes. When it finds one, it stores that frame in
 * response and sets ready. The wait methods block on this object's monitor while ready is false,
 * then test fixed byte positions of response. Waiters only wake early if something calls notify on
 * this object after a match.
 */
package firmware.image;

import java.util.List;

public class ResponseFrame {	
	public long timestamp = System.currentTimeMillis();
	public Boolean received = false;
	public Boolean ready = false;
	public byte[] response = new byte[0];
	public int[] indexes = new int[0];
	public byte[] expected = new byte[0];
	
	public boolean matchPattern(List<byte[]> frames) {
		if (indexes == null) {return false;}
		if (expected == null) {return false;}
		if (indexes.length == 0) {return false;}
		if (expected.length == 0) {return false;}
		if (indexes.length != expected.length) {return false;}
		
		// The largest index sets the minimum frame length; for example, indexes {10, 12} need
		// frames longer than 12 bytes.
		int max = 0;
		for (int index : indexes) {
			if (index > max) {
				max = index;
			}
		}

		for (byte[] frame : frames) {
			if (frame == null) {continue;}
			if (frame.length <= max) {continue;}
			
			boolean matched = true;
			for (int i = 0; i < indexes.length; i++) {
				if (frame[indexes[i]] != expected[i]) {
					matched = false;
				}
			}
			
 			if (matched) {
				response = frame;
				ready = true;
				break;
			}
		}
		
		// The result can be true even with no match in this call, if an earlier call already set
		// ready.
		return ready;
	}
	
	public boolean waitForResponse(int timeout) {
		
		// Waits at most timeout ms, or with no limit when timeout is 0, and only if no match has
		// arrived yet.
		// ready is checked under the monitor that the dispatcher notifies on, so a reply that
		// comes between the check and the wait is not missed.
		synchronized (this) {
			if (!ready) {
				try {this.wait(timeout);} catch (InterruptedException ex) {Thread.currentThread().interrupt();} 
			}
		}
		
		if (!ready) {
			return false;
		}
		
		// Byte 12 must exist and hold 0 or 1; only then is received set.
		if (response.length < 13) {
			return false;
		}
		
		if (response[12] != 0 && response[12] != 1) {
			return false;
		}
		
		received = true;
		return true;
	}
	
	public boolean checkResult(int timeout) throws Exception {
		synchronized (this) {
			if (!ready) {
				try {this.wait(timeout);} catch (InterruptedException ex) {Thread.currentThread().interrupt();} 
			}
		}
		
		if (!ready) {
			throw new Exception("no_response");
		}
		
		// Throws when no reply arrives; otherwise the result is true only when byte 14 is zero.
		if (response.length < 15) {
			throw new Exception("no_response_length_not_enough");
		}
		
		return response[14] == 0x00;
	}
	
	public boolean checkResponse(byte id, int timeout) {
		synchronized (this) {
			if (!ready) {
				try {this.wait(timeout);} catch (InterruptedException ex) {Thread.currentThread().interrupt();} 
			}
		}
		
		if (!ready) {
			return false;
		}
		
		if (response.length < 14) {
			return false;	
		}
		
		// Byte 10 must be 0x03 and byte 12 must equal id; the result is then true only when byte
		// 13 is zero.
		if (response[10] != 0x03) {
			return false;
		}		

		if (response[12] != id) {
			return false;
		}

		return response[13] == 0x00;
	}
}
