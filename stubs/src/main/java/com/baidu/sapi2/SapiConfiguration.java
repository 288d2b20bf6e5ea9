// Stand-in for the passport (sign-in) SDK's configuration, made by its Builder. The stand-in keeps
// the values; it has no server to send them to.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.baidu.sapi2.utils.enums.Switch;

/**
 * The Builder stores only some of its values. sofireSdkConfig, wxAppID, qqAppID, sinaAppID,
 * chinaMobileOauthConfig and chinaTelecomOauthConfig drop their arguments in this stub. In the SDK
 * these set up the security SDK and the third-party sign-ins.
 */
public class SapiConfiguration {
    final Context context;
    String tpl;
    String appId;
    String appSignKey;
    Domain environment = Domain.DOMAIN_ONLINE;
    FastLoginFeature[] fastLoginFeatures = new FastLoginFeature[0];
    LoginShareStrategy shareStrategy = LoginShareStrategy.SILENT;
    SmsLoginConfig smsLoginConfig;
    boolean agreeDangerousProtocol;
    boolean showRegLink;
    boolean debug;
    String skin;
    public boolean isDarkMode;

    SapiConfiguration(Context context) {
        this.context = context;
    }

    /** Whether the user agreed to the protocols that let the SDK read device data. */
    public void setAgreeDangerousProtocol(boolean agreed) {
        agreeDangerousProtocol = agreed;
    }

    /** Which parts the SMS login view shows. */
    public static class SmsLoginConfig {
        final Switch[] switches;

        public SmsLoginConfig(Switch first, Switch second, Switch third, Switch fourth, Switch fifth) {
            switches = new Switch[]{first, second, third, fourth, fifth};
        }
    }

    public static class Builder {
        private final SapiConfiguration config;

        public Builder(Context context) {
            config = new SapiConfiguration(context.getApplicationContext());
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            config.tpl = tpl;
            config.appId = appId;
            config.appSignKey = appSignKey;
            return this;
        }

        /** The keys of the security SDK. */
        public Builder sofireSdkConfig(String appKey, String secretKey, int hostId) {
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            config.fastLoginFeatures = features;
            return this;
        }

        public Builder setAgreeDangerousProtocol(boolean agreed) {
            config.agreeDangerousProtocol = agreed;
            return this;
        }

        /** The ids of the third-party sign-ins; they are not here. */
        public Builder wxAppID(String id) {
            return this;
        }

        public Builder qqAppID(String id) {
            return this;
        }

        public Builder sinaAppID(String id) {
            return this;
        }

        public Builder chinaMobileOauthConfig(String appId, String appKey) {
            return this;
        }

        public Builder chinaTelecomOauthConfig(String appId, String appSecret) {
            return this;
        }

        public Builder setRuntimeEnvironment(Domain domain) {
            config.environment = domain;
            return this;
        }

        public Builder initialShareStrategy(LoginShareStrategy strategy) {
            config.shareStrategy = strategy;
            return this;
        }

        public Builder showRegLink(boolean show) {
            config.showRegLink = show;
            return this;
        }

        public Builder smsLoginConfig(SmsLoginConfig smsConfig) {
            config.smsLoginConfig = smsConfig;
            return this;
        }

        public Builder skin(String url) {
            config.skin = url;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return config;
        }
    }
}
