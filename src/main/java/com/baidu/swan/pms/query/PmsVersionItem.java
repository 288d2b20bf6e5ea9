/*
 * Describes one named, versioned item of a package with MD5, signature and type. The version comes
 * either as an int or parsed from a string tag.
 */
package com.baidu.swan.pms.query;

public class PmsVersionItem extends PmsBaseItem {

    private String packageName;
    private int versionCode;

    private String md5;
    private String signature;

    private String name;

    private int minVersion = -1;


    public PmsVersionItem(String packageName, String tag, String name, int type) {
        super(type);
        this.packageName = packageName;
        this.name = name;
        // Integer.valueOf parses the tag as decimal, so "12" gives 12. A null, empty or
        // non-numeric tag throws NumberFormatException and falls back to 0.
        try {
            versionCode = Integer.valueOf(tag);
        } catch (NumberFormatException ignore) {
            versionCode = 0;
        }
    }

    public PmsVersionItem(String packageName, int version, String name, int type) {
        super(type);
        this.packageName = packageName;
        this.name = name;
        this.versionCode = version;
    }

    public PmsVersionItem setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSignature() {
        return signature;
    }

    public String getMd5() {
        return md5;
    }
}
