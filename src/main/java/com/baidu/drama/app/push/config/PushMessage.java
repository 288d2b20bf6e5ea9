/*
 * Mutable holder for the fields of one push message, with no behavior.
 */
package com.baidu.drama.app.push.config;

public class PushMessage {
    public String mType = "";
    public String mName = "";
    public String iconUrl = "";
    public String mUrl = "";
    public String mPkgName = "";
    public String action = "";

    public String content = "";
    public String pushId = "";
    public String extra = "";
    public String title = "";
    public String channelId = "";
    /**
     * Unlike the other strings, source starts as null; priority has no initializer and starts at
     * 0.
     */
    public String source;
    public String notiBg = "";
    public String notiSound = "";
    public String vid = "";

    public int style = 0;
    public int priority;
}
