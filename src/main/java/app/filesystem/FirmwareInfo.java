/*
 * Holds one image's decoded fields; getDisplayText joins the trimmed version and notes on separate
 * lines.
 */
package app.filesystem;

public class FirmwareInfo{
    public short formatVersion;
    public ImageType name=ImageType.UNKNOW;

    public byte[] rawData;
    public int length;
    public byte[] payload;

    public ImageHeader signature;

    public String imageVersion;
    public String notes;

    public String description="";
    public boolean valid=false;

    /**
     * The CRLF is added only when the version trims to non-empty text, so a blank version with
     * notes "abc" gives just "abc".
     */
    public String getDisplayText(){
        StringBuilder sb=new StringBuilder();
        if(this.imageVersion !=null){
            sb.append(this.imageVersion.trim());
        }
        if(sb.length()>0){
            sb.append("\r\n");			//move line
        }


        if(this.notes !=null){
            sb.append(this.notes.trim());
        }

        return sb.toString();
    }
    public String toString(){

        return "name="+this.name+",image_version="+this.imageVersion;
    }
}
