package common.share.social.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The access tokens that media logins returned during this share session, by media type.
 */
public class SocialCache {
    private static final Map<String, String> tokens = new HashMap<>();

    public static synchronized void putToken(String mediaType, String token) {
        tokens.put(mediaType, token);
    }

    /**
     * Forgets every token, when the share session ends.
     */
    public static synchronized void clean() {
        tokens.clear();
    }
}
