/*
 * Version data holder that is also Serializable, so an instance can be passed or stored as a
 * whole. Besides accessors for its eight String fields, it derives an apk file name from
 * versionname and places that file in the public Downloads directory. apkName and apkFile rely on
 * setVersionname having been called first; otherwise the name contains null.
 */
package com.belmelix.colourmedia.data.response;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

public class VersionResponseEntity implements Serializable {

    private String result;
    private String detail;
    private String newversion;

    private String minversion;
    private String tips;
    private String downloadurl;

    private String versionname;

    private String localdownloadurl;

    public String getLocaldownloadurl() {
        return localdownloadurl;
    }

    public void setLocaldownloadurl(String localdownloadurl) {
        this.localdownloadurl = localdownloadurl;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNewversion() {
        return newversion;
    }

    public void setNewversion(String newversion) {
        this.newversion = newversion;
    }

    public String getMinversion() {
        return minversion;
    }

    public void setMinversion(String minversion) {
        this.minversion = minversion;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    /**
     * For example, "2.1" gives "belmelix_2.1.apk"; a null version gives "belmelix_null.apk".
     */
    public static String makeFileName(String version) {
        return "belmelix_" + version + ".apk";
    }

    /**
     * Uses versionname, not newversion or minversion, so a missing versionname gives the
     * null-named file shown for makeFileName.
     */
    public String apkName() {
        return makeFileName(versionname);
    }

    /**
     * Built from apkName alone and ignores downloadurl and localdownloadurl; it only makes a File
     * path, and nothing is created or checked on disk.
     */
    public File apkFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName());
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }
}
