/*
 * Connects the comment module to the app by registering a CommentManager listener. The listener
 * forwards scheme launches, uid lookups, context checks, login, session failure and image-loader
 * setup to app classes. Image upload always throws, while URL handling, prepare, the observer
 * methods and the share calls do nothing.
 */
package com.baidu.drama.app.comment;

import android.content.Context;

import com.baidu.drama.app.login.LoginConfig;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.infrastructure.image.ImagePipelineInitializer;
import com.baidu.drama.infrastructure.utils.ContextUtils;
import com.baidu.searchbox.c_2;
import com.pridatec.CommentManager;
import com.pridatec.callback.LoginCallback;
import com.pridatec.callback.OnUploadCallback;

import common.listener.Observer2;

public class CommentBridge {

    public static void register() {
        CommentManager.getInstance().setListener(new CommentManager.CommentListener() {
            @Override
            public void handleUrl(String url) {
            }

            @Override
            public void openScheme(String url, Context context) {
                new SchemeBuilder(url).launch(context);
            }

            @Override
            public String getUid() {
                return SapiAuth.getUid();
            }

            @Override
            public String getEncodedUid() {
                // Passes the manager's uid and the "baiduuid_" prefix to c_2.aq and returns its
                // result.
                return c_2.aq(CommentManager.getInstance().getUid(), "baiduuid_");
            }

            @Override
            public boolean isContextAvailable(Context context) {
                return ContextUtils.isAvailable(context);
            }

            @Override
            public void prepare() {

            }

            @Override
            public void uploadImage(String path, OnUploadCallback callback) {
                // Any image comment attempt fails with this exception; its message says image
                // comments are not supported.
                throw new RuntimeException("不支持图片评论");
            }

            @Override
            public void login(final Context context, final String loginTag, final LoginCallback loginCallback) {
                // loginTag must not be null. The comment and like tags map to the login tags
                // shown, and any other tag leaves the static LoginConfig.loginTag at its previous
                // value.
                if (loginTag.equals(CommentManager.LOGIN_TAG_COMMENT)) {
                    LoginConfig.loginTag = "br_comment";
                } else if (loginTag.equals(CommentManager.LOGIN_TAG_LIKE)) {
                    LoginConfig.loginTag = "zan_title";
                }
                // The app's LoginCallback is written fully qualified because the comment module's
                // LoginCallback is imported under the same simple name. Success and cancel are
                // relayed to the module's callback.
                LoginFlow.startLogin(context, new com.baidu.drama.app.login.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        loginCallback.onLoginSuccess();
                    }

                    @Override
                    public void onCancel() {
                        loginCallback.onLoginCancel();
                    }
                });
            }

            @Override
            public void handleSessionFail() {
                // Session failures are handed to the app's login flow.
                LoginFlow.handleSessionFail();
            }

            @Override
            public void addObserver(Observer2 observer2) {
            }

            @Override
            public void removeObserver(Observer2 observer2) {

            }

            @Override
            public void initImageLoader() {
                ImagePipelineInitializer.getInstance().initialize();
            }

            @Override
            public void shareVideo(Context context, String shortVideoUrl, String coverUrl, String avatarUrl, String desc, boolean isAtlas) {
            }

            @Override
            public void openShare(Context context) {
            }
        });
    }

}
