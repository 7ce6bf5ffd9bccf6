/*
 * An exception that carries a string code beside its message; getCode returns an empty string
 * instead of null.
 */
package app.filesystem.codec;

public class CodedException extends Exception {

	public static final String OLD_MCU_VERSION_WARNING="warning_old_mcu_version";
	
	String code=null;
	public CodedException(String code,String msg){
		super(msg);
		this.code=code;
	}
	public String getCode(){
		return this.code==null?"":this.code;
	}
}
