/*
 * Builds the OAuth handler for a media type string, reusing the activity, client id, secret,
 * session value and callback given once to the constructor for every handler it creates.
 */
package common.share.social.oauth;

import common.share.ShareCallback;
import common.share.social.core.MediaType;

class OAuthHandlerFactory {
    
    private SocialOAuthActivity activity;
    private String clientId;
    private ShareCallback callback;
    private String appSecret;
    private String bduss;

    public OAuthHandlerFactory(SocialOAuthActivity activity, String clientId, String appSecret, String bduss,ShareCallback callback) {
        this.activity = activity;
        this.clientId = clientId;
        this.callback = callback;
        this.appSecret = appSecret;
        this.bduss = bduss;
    }
    
    /**
     * Two media types get dedicated subclasses, which take no media type argument. Every other
     * value gets a plain OAuthHandler that keeps the raw mediaType string.
     */
    public OAuthHandler createHandler(String mediaType) {
    	
        OAuthHandler result = null;
        
        switch (MediaType.fromString(mediaType)) {
            case SINAWEIBO:
                result = new SinaWeiboOAuthHandler(activity, clientId, appSecret, bduss, callback);
                break;
            case QZONE:
                result = new QZoneOAuthHandler(activity, clientId, appSecret, bduss, callback);
                break;
            default:
                result = new OAuthHandler(activity, clientId, mediaType, appSecret, bduss, callback);
        }
        
        return result;
    }

}
