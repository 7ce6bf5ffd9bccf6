/*
 * Numeric product and format constants with an inclusive range check.
 */
package app.filesystem.codec;

public class ProductCodes {
	public static final int LEGACY_CODE =40309009;
	public static final int MODERN_CODE =40309282;
	
	public static final int CODE_RANGE_START=41484288;
	public static final int CODE_RANGE_END=41523609;
	
	public static final short HEADER_TYPE=5;
	
	public static final byte FORMAT_V1=1;
	public static final byte FORMAT_V2=2;
	
	/**
	 * Both ends count, so CODE_RANGE_START and CODE_RANGE_END both return true.
	 */
	public static boolean isCodeInRange(int code) {
		if(code>= CODE_RANGE_START && code<= CODE_RANGE_END) {
			return true;
		}
		else {
			return false;
		}
	}
	

}
