// Stand-in for the Baidu client-update SDK's answer about a newer version of the app.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** "1" when a newer version exists. */
    public String mStatus;
    /** "1" when the update is forced. */
    public String mIsForceUpdate;
    public String mVername;
    public String mChangelog;
    public String mDownurl;
    /** The package's md5 (lowercase hex), which a download is checked against. */
    public String mMd5;

    @Override
    public String toString() {
        return "ClientUpdateInfo{status=" + mStatus + ", force=" + mIsForceUpdate + ", version=" + mVername
                + ", url=" + mDownurl + "}";
    }
}
