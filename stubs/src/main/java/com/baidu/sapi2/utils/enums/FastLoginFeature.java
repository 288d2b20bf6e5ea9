// Stand-in for the passport (sign-in) SDK's setting of the third-party sign-ins offered.
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
    TX_WEIXIN_SSO, TX_QQ_SSO, SINA_WEIBO_SSO
}
