// Stand-in for the passport (sign-in) SDK's store of accounts that other apps of the maker share.
package com.baidu.sapi2.share;

public class ShareStorage {

    /** One shared account: its name, the app it comes from and its avatar. */
    public static class StorageModel {
        public String displayname;
        public String app;
        public String url;
    }
}
