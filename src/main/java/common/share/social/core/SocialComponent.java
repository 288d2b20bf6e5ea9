package common.share.social.core;

import android.content.Context;

/**
 * Base of the social components: they work with the caller's context and the app's client id.
 */
public abstract class SocialComponent {
    protected Context mContext;
    protected String clientId;

    protected SocialComponent(Context context) {
        setContext(context);
    }

    protected void setContext(Context context) {
        this.mContext = context;
        this.clientId = SocialConfig.getInstance(context).getClientId();
    }
}
