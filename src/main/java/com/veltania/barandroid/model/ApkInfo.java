/*
 * A plain holder with getters and setters and no logic of its own. The nested Apk is attached
 * through setApk, and its version fields are kept as Strings, not numbers, so any comparison has
 * to parse them first.
 */
package com.veltania.barandroid.model;

/**
 * 版本信息（getApkInfo 的返回）：status、file、apk、msg
 */
public class ApkInfo {
    /**
     * False by default, so an ApkInfo that was never marked reads as not OK.
     */
    private boolean ok;//status 是否为 OK
    private String file;//安装包下载地址
    /**
     * Null until setApk is called, so reading getApk().getVersionCode() needs it set first.
     */
    private Apk apk;//安装包版本信息
    private String message;//说明

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Apk getApk() {
        return apk;
    }

    public void setApk(Apk apk) {
        this.apk = apk;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * apk 节点：versionCode、versionName、apkPackage、minSdkVersion
     */
    public static class Apk {
        /**
         * Kept as text exactly as set; a caller comparing versions must convert it to a number.
         */
        private String versionCode;//版本号
        private String versionName;//版本名称
        private String apkPackage;//包名
        private String minSdkVersion;//最低系统版本

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setApkPackage(String apkPackage) {
            this.apkPackage = apkPackage;
        }

        public void setMinSdkVersion(String minSdkVersion) {
            this.minSdkVersion = minSdkVersion;
        }
    }
}
