package common.share.social;

import common.share.social.core.MediaType;

/**
 * Names of the share panel's targets for the logs, from the codes the panel reports.
 */
public class SharePlatform {

    /**
     * 1 WeChat friend, 2 WeChat timeline, 3 QQ friend, 4 QZone, 5 Weibo, 6 Hi, 8 copied link;
     * any other code gives "".
     */
    public static String getPlatformName(int code) {
        switch (code) {
            case 1:
                return MediaType.WEIXIN_FRIEND.toString();
            case 2:
                return MediaType.WEIXIN_TIMELINE.toString();
            case 3:
                return MediaType.QQFRIEND.toString();
            case 4:
                return MediaType.QZONE.toString();
            case 5:
                return MediaType.SINAWEIBO.toString();
            case 6:
                return MediaType.BAIDUHI.toString();
            case 8:
                return "copylink";
            default:
                return "";
        }
    }
}
