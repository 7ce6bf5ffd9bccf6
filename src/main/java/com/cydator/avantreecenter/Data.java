/*
 * Application subclass holding app-wide values (coordinates, current page, connection text,
 * language index, permission stage, version) in plain fields with getters and setters; nothing is
 * saved, so the values last only as long as the process.
 */
package com.cydator.avantreecenter;

import android.app.Application;

public class Data  extends Application {
    private String Lat;
    private String Lng;
    private String CurPage;
    private String connStr;
    private int languageIndex = 0;
    private int firstReqPermission = 0;
    private String version;

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String inVersion) {
        this.version = inVersion;
    }

    public int getLanguageIndex() {
        return this.languageIndex;
    }

    /**
     * Both int setters return the value they store, so a call can be used inline as an expression.
     */
    public int setLanguageIndex(int inLanguageIndex) {
        this.languageIndex = inLanguageIndex;
        return inLanguageIndex;
    }

    public int getFirstReqPermission() {
        return this.firstReqPermission;
    }

    public int setFirstReqPermission(int inFirstReqPermission) {
        this.firstReqPermission = inFirstReqPermission;
        return inFirstReqPermission;
    }

    public String getLat() {
        return this.Lat;
    }

    public void setLat(String inLat) {
        this.Lat = inLat;
    }

    public String getLng() {
        return this.Lng;
    }

    public void setLng(String inLng) {
        this.Lng = inLng;
    }

    public String getCurPage() {
        return this.CurPage;
    }

    public void setCurPage(String inCurPage) {
        this.CurPage = inCurPage;
    }

    public String getConnStr() {
        return this.connStr;
    }

    public void setConnStr(String inStr) {
        this.connStr = inStr;
    }

    @Override
    public void onCreate() {

        // CurPage starts as "load" in every new process and is set before the framework's own
        // onCreate runs.
        this.CurPage = "load";

        super.onCreate();
    }
}
