/*
 * Parses a URI into routing data and hands it to SchemeRouter. For a bddrama URI with a query,
 * each query parameter becomes a string extra, the JSON in "params" is flattened one level with
 * three keys diverted to stores, tab, tag, source, passphrase and back have side effects, then the
 * visit source is logged and a push click may be reported. Any other scheme only sets external.
 * Fluent setters add extras, callback, request code and task reuse before launch().
 */
package com.baidu.drama.app.scheme;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.backtocome.BackToSourceManager;
import com.baidu.drama.app.detail.activities.ActivitiesManager;
import com.baidu.drama.app.scheme.core.SchemeCallback;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.hao123.framework.utils.LogUtils;

import common.log.LogParams;
import common.log.LogVisit;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class SchemeBuilder {
    private SchemeCallback callback;
    private Uri uri;
    private Bundle extras;
    /**
     * -1 marks an unset request code, flag set or animation.
     */
    private int mRequestCode = -1;
    private int mFlags = -1;
    private int enterAnim = -1;
    private int exitAnim = -1;
    private boolean reuseTask = false;
    private String tab;
    private String mTag;
    private String mSource;
    private BackSchemeInfo backInfo = null;
    private boolean external = false;
    private String referrer = null;

    /**
     * Non-empty only via the clipboard constructor; it is logged once and reset to empty after the
     * first parse.
     */
    private String pasteboardSource = "";
    private String mScheme = "";// 日志参数

    private PageInfoProvider appLogCallback;

    public SchemeBuilder(Uri uri) {
        setUri(uri);
    }

    public SchemeBuilder(String uri) {
        setUriString(uri);
    }

    /**
     * pasteboardSource is assigned before parsing because parseQueryParams reads it to pick the
     * "pasteboard" origin.
     */
    public SchemeBuilder(String uri, String pasteboardSource) {
        this.pasteboardSource = pasteboardSource;
        setUriString(uri);
    }

    public SchemeBuilder(Uri uri, PageInfoProvider appLogCallback) {
        this.appLogCallback = appLogCallback;
        this.mScheme = String.valueOf(uri);
        setUri(uri);
    }

    /**
     * A null uri leaves every parsed field unchanged; a later call adds to the existing extras
     * instead of replacing them, and external is never reset to false.
     */
    public SchemeBuilder setUri(Uri uri) {
        this.uri = uri;
        if (this.uri != null) {
            if (TextUtils.equals(this.uri.getScheme(), "bddrama")) {
                parseQueryParams();
            } else {
                external = true;
            }
        }
        return this;
    }

    private void parseQueryParams() {
        tab = "";
        mTag = "";
        mSource = "";
        try {
            Set<String> paramNames = uri.getQueryParameterNames();
            // A bddrama URI with no query skips extras, logging and push reporting, so extras
            // stays null unless putExtras set it.
            if (paramNames != null && !paramNames.isEmpty()) {
                if (null == extras) {
                    extras = new Bundle();
                }
                for (String param : paramNames) {
                    String value = uri.getQueryParameter(param);

                    // Example: params={"id":"7","feedext":"x"} puts id=7 in extras and sends x
                    // only to FeedExtStore; the raw params text is never stored itself.
                    if (param.equals("params")) {//对params参数做一级解析
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                JSONObject json = new JSONObject(value);
                                Iterator<String> it = json.keys();

                                while (it.hasNext()) {
                                    String key = it.next();
                                    if (TextUtils.equals(key, "feedext")) {
                                        FeedExtStore.getInstance().setFeedExt(json.optString(key, ""));
                                    } else if (TextUtils.equals(key, "activityTask")) {
                                        ActivityTaskStore.getInstance().setActivityTask(json.optString(key, ""));
                                    } else if (TextUtils.equals(key, "eopa_task")) {
                                        ActivitiesManager.Companion.getInstance().updateTaskFromJson(json.optString(key));
                                    } else {
                                        extras.putString(key, json.optString(key, ""));
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.warn("SchemeBuilder", e.toString());
                            }
                        }
                    } else {
                        extras.putString(param, value);
                    }

                    // Runs for every parameter, even ones already copied into extras, so
                    // ?source=push_a yields both extra source=push_a and mSource=push_a.
                    if (TextUtils.equals(param, "tab")) {//上报打点字段
                        tab = value;
                    } else if (TextUtils.equals(param, "tag")) {
                        mTag = value;
                    } else if (TextUtils.equals(param, "source")) {
                        mSource = value;
                    } else if (TextUtils.equals(param, "passphrase")) {
                        ClipboardSchemeManager.openScheme(Application.get(), value, false);
                    } else if (TextUtils.equals(param, "back")) {
                        backInfo = BackSchemeInfo.parse(value);
                    }
                }

                //剪切板打开与内部重定向区分
                boolean isOpenApp = ClipboardSchemeManager.getInstance().isEnabled();
                LogVisit.VisitExtra visitExtra = LogVisit.VisitExtra.create()
                        .withPrepage(tab).withPresubpage(mTag).withPageDesc(mSource).withScheme(uri.toString());
                // The origin is "pasteboard" only when a clipboard source was passed in and the
                // clipboard manager is enabled; otherwise it is "scheme".
                if (!TextUtils.isEmpty(this.pasteboardSource) && isOpenApp) {//剪切板打开app
                    visitExtra.withMsgFrom("pasteboard");
                } else {
                    visitExtra.withMsgFrom("scheme");
                }
                visitExtra.withPasteboard(pasteboardSource);

                //push 点击上报
                reportPushClick(extras);

                // Example: source=push_daily with the clipboard disabled logs origin "push" and
                // launchSource "5"; source=partner gives "third_part" and "3"; with the clipboard
                // enabled neither changes, but BackToSourceManager still gets the source.
                if (!TextUtils.isEmpty(mSource)) {
                    BackToSourceManager.getInstance().setSource(mSource);
                    if (!isOpenApp) {
                        if (mSource.contains("push")) {
                            visitExtra.mSource = "push";
                            Application.get().launchSource = "5";
                        } else {
                            visitExtra.mSource = "third_part";
                            Application.get().launchSource = "3";
                        }
                    }
                }
                LogVisit.get().setEntrySource(visitExtra);
                pasteboardSource = "";
            }
        } catch (Throwable t) {
            LogUtils.warn("SchemeBuilder", t.toString());
        }
    }

    private void reportPushClick(Bundle extra) {
        if (extra != null) {
            String source = extra.getString("source", "");
            // Event 1547 is sent only for a source starting with "push" and a non-null log
            // provider; instanceof rejects null, which covers builders made without the
            // Uri-plus-provider constructor.
            if (!TextUtils.isEmpty(source) && source.startsWith("push")
                    && appLogCallback instanceof PageInfoProvider) {
                LogEventBuilder.create(appLogCallback).asClick().withExtra(LogParams.create()
                        .withSource(source)
                        .withScheme(mScheme)).withValue("push_click").send("1547");
            }
        }
    }

    /**
     * If Uri.parse throws, uri becomes null, so the builder survives but launch() returns false.
     */
    public SchemeBuilder setUriString(String uriString) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriString);
        } catch (Throwable t) {
            LogUtils.warn("SchemeBuilder", t.toString());
        }
        return setUri(uri);
    }

    public <T> SchemeBuilder setCallback(SchemeCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * putAll lets incoming keys override parsed query values; with no extras yet, the given Bundle
     * object itself is kept, so later parsing writes into it.
     */
    public SchemeBuilder putExtras(Bundle extras) {
        if (this.extras != null) {
            this.extras.putAll(extras);
        } else {
            this.extras = extras;
        }
        return this;
    }

    public SchemeBuilder setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    public SchemeBuilder setReuseTask(boolean reuse) {
        this.reuseTask = reuse;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public SchemeCallback getCallback() {
        return callback;
    }

    public Bundle getExtra() {
        return extras;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getFlags() {
        return mFlags;
    }

    public String getStringExtraOrDefault(String key, String defaultValue) {
        if (null == extras) {
            return defaultValue;
        }
        return extras.getString(key, defaultValue);
    }

    public String getStringExtra(String key) {
        return getStringExtraOrDefault(key, null);
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public boolean isReuseTask() {
        return reuseTask;
    }

    public boolean isExternal() {
        return external;
    }

    /**
     * A null uri fails here without reaching the router; otherwise the result is whatever the
     * registry's handling returns.
     */
    public boolean launch(Context ctx) {
        if (uri == null) {
            return false;
        }
        return SchemeRouter.getInstance().route(ctx, this);
    }

    public String getTab() {
        return tab;
    }

    public String getTag() {
        return mTag;
    }

    public String getSource() {
        return mSource;
    }

    public BackSchemeInfo getBackInfo() {
        return backInfo;
    }

    public SchemeBuilder setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }
}
