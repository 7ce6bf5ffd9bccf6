/*
 * Holds four version bytes. isEmpty is true only when all four are zero, and toString joins them
 * with commas in major, minor, patch, build order, e.g. "1,2,0,7".
 */
package app.filesystem;

public class ImageVersion {
  public byte versionMajor = 0;
  public byte versionMinor = 0;
  public byte versionPatch = 0;
  public byte versionBuild = 0;

  public boolean isEmpty() {
    return (this.versionMajor == 0) && (this.versionMinor == 0) && (this.versionPatch == 0) && (this.versionBuild == 0);
  }

  @Override
  public String toString() {
    return 
               this.versionMajor + "," + 
               this.versionMinor + "," + 
               this.versionPatch + "," + 
               this.versionBuild;
  }
}
