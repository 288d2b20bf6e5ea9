// Stand-in for the Baidu client-update SDK's download record, sent with each download broadcast.
package com.baidu.clientupdate.download;

import java.io.Serializable;

public class Download implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Who asked for the download: the app's package name and the version. */
    public String mSourceKey;
    public String mUrl;
    public String mSavedPath;
    private DownloadState state = DownloadState.DOWNLOADING;

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }
}
