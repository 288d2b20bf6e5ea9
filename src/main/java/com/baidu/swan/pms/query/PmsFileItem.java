/*
 * Describes one file of a package by name, type, version, path, signature, MD5 and timestamp, with
 * a minimum version. Its setters return the item for chaining. The inherited tag setters return
 * PmsBaseItem, so call them last in a chain.
 */
package com.baidu.swan.pms.query;

public class PmsFileItem extends PmsBaseItem {

    private String packageName;
    /**
     * -1 marks a version code that was never set; timestamp and minVersion use the same -1
     * default.
     */
    private int versionCode = -1;
    private String mPath;

    private String signature;
    private String md5;
    private long timestamp = -1L;

    private int minVersion = -1;

    public PmsFileItem(String packageName, int type) {
        super(type);
        this.packageName = packageName;
    }

    public PmsFileItem setMinVersion(int version) {
        minVersion = version;
        return this;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public PmsFileItem setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public PmsFileItem setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public PmsFileItem setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public PmsFileItem setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public PmsFileItem setPath(String path) {
        this.mPath = path;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return mPath;
    }
}
