package common.share.social.share.handler;

import android.content.Context;

import common.share.social.core.MediaType;
import common.share.social.share.SocialShare;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the handler for a media type; handlers are kept for the share session and reused while
 * the caller's context stays the same.
 */
public class ShareHandlerFactory {
    private static final Map<MediaType, ShareHandler> handlers = new HashMap<>();

    private final Context context;

    public ShareHandlerFactory(Context context, String clientId, SocialShare.Theme theme) {
        this.context = context;
    }

    /**
     * Null for a name that is no media type, such as the "custom..." ones SocialShare answers
     * itself.
     */
    public ShareHandler createHandler(String mediaType) {
        MediaType type;
        try {
            type = MediaType.fromString(mediaType);
        } catch (IllegalArgumentException e) {
            return null;
        }
        synchronized (handlers) {
            ShareHandler handler = handlers.get(type);
            // A handler made for an earlier screen is replaced, so no finished activity is kept.
            if (handler == null || handler.context != context) {
                handler = new ShareHandler(context, type, targetPackage(type));
                handlers.put(type, handler);
            }
            return handler;
        }
    }

    public static void clean() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    static String targetPackage(MediaType type) {
        switch (type) {
            case WEIXIN_FRIEND:
            case WEIXIN_TIMELINE:
                return "com.tencent.mm";
            case QQFRIEND:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINAWEIBO:
                return "com.sina.weibo";
            default:
                return null;
        }
    }
}
