package common.share.social.oauth;

import common.share.ShareCallback;
import common.share.social.core.MediaType;

/**
 * Login for QZone shares. The QQ login SDK is not part of the app, so this reports that the login
 * is unavailable.
 */
class QZoneOAuthHandler extends OAuthHandler {
    QZoneOAuthHandler(SocialOAuthActivity activity, String clientId, String appSecret, String bduss,
                      ShareCallback callback) {
        super(activity, clientId, MediaType.QZONE.toString(), appSecret, bduss, callback);
    }
}
