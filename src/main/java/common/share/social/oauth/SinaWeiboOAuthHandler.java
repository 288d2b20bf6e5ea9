package common.share.social.oauth;

import common.share.ShareCallback;
import common.share.social.core.MediaType;

/**
 * Login for Weibo shares. The Weibo login SDK is not part of the app, so this reports that the
 * login is unavailable.
 */
class SinaWeiboOAuthHandler extends OAuthHandler {
    SinaWeiboOAuthHandler(SocialOAuthActivity activity, String clientId, String appSecret, String bduss,
                          ShareCallback callback) {
        super(activity, clientId, MediaType.SINAWEIBO.toString(), appSecret, bduss, callback);
    }
}
