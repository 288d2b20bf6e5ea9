package common.share.social.share;

import common.share.social.share.handler.ShareHandler;

/**
 * The handler of the share in progress, kept until its result has been reported or the share
 * session is cleaned.
 */
public class ShareCache {
    private static ShareHandler currentHandler;

    public static synchronized void setCurrentHandler(ShareHandler handler) {
        currentHandler = handler;
    }

    public static synchronized ShareHandler getCurrentHandler() {
        return currentHandler;
    }

    public static synchronized void clean() {
        currentHandler = null;
    }
}
