/*
 * Process-wide entry point for sharing. share sets the content's media type, dispatch flag and
 * statistics, wraps the callback so it carries the content, and asks a ShareHandlerFactory for a
 * handler. Media types with no handler either complete at once with a JSON description when they
 * start with "custom", or report an error. clean clears the shared caches, config and OAuth
 * callback and drops the instance, so the next getInstance builds a new one.
 */
package common.share.social.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.baidu.haokan.external.share.common.util.Validator;

import common.share.BaiduException;
import common.share.ShareCallback;
import common.share.ShareCallbackWrapper;
import common.network.CommonParams;
import common.share.lib.net.cache.CacheManager;
import common.share.social.core.SocialCache;
import common.share.social.core.SocialComponent;
import common.share.social.core.SocialConfig;
import common.share.social.oauth.SocialOAuthActivity;
import common.share.social.share.handler.ShareHandler;
import common.share.social.share.handler.ShareHandlerFactory;
import common.share.social.statistics.StatisticsActionData;
import common.share.social.statistics.StatisticsBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享器
 */
public class SocialShare extends SocialComponent {

    /**
     * 视图主题
     */
    public enum Theme {
        // 亮色主题
        LIGHT,
        // 暗色主题
        DARK,
        // 夜间主题
        NIGHT,
    }

    // 当前实例
    private static SocialShare instance;
    // 当前视图主题
    private Theme theme = Theme.LIGHT;
    // 视图
    private View view;

    // 构造分享器
    private SocialShare(Context context) {
        super(context);
    }

    /**
     * 获取分享器的单例对象
     *
     * @param context 上下文
     * @return SocialShare对象
     */
    public static SocialShare getInstance(Context context) {
        // An existing instance gets the caller's Context, so every share uses the Context of the
        // most recent getInstance call.
        if (instance == null) {
            instance = new SocialShare(context);
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    /**
     * 返回SocialShare中包含的视图
     *
     * @return 视图
     */
    public View getView() {
        return view;
    }

    /**
     * 分享指定的分享内容到其媒体类型对应的目标媒体
     *
     * @param content   分享的内容
     * @param callback  回调
     */
    public void share(ShareContent content, ShareCallback callback) {
        // Uses the media type already stored in the content's statistics, with dispatch false and
        // isB true.
        share(content, content.getMediaType(), callback, false, true);
    }

    /**
     * Checks content and mediaType with Validator before changing any state.
     */
    public void share(final ShareContent content, String mediaType, ShareCallback callback, boolean dispatch, boolean isB) {
        Validator.notNull(content, "content");
        Validator.notNullOrEmpty(mediaType, "mediaType");

        // The media type is written into the content first, so the statistics and the handler see
        // the same value. dispatch is stored as the string "true" or "false".
        content.setMediaType(mediaType);
        content.getStatistics().setDispatch(String.valueOf(dispatch));

        fillStatistics(content);
        // A new factory is made on every call with the current context, client id and theme, so a
        // theme change applies to the next share.
        ShareHandlerFactory handlerFactory = new ShareHandlerFactory(mContext, clientId, theme);
        final ShareHandler handler = handlerFactory.createHandler(mediaType);
        // An existing wrapper is passed through, so a callback is never wrapped twice. A null
        // callback is still wrapped.
        if (!(callback instanceof ShareCallbackWrapper)) {
            callback = new ShareCallbackWrapper(callback, content);
        }

        if (handler != null) {
            handler.share(content, callback, dispatch, isB);
        } else if (mediaType.startsWith("custom")) {
            JSONObject json = new JSONObject();
            try {
                json.put("mediatype", mediaType);
                json.put("sharecontent", content.toJSONObject());
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onError(new BaiduException("json format error"));
                return;
            }
            callback.onComplete(json);
        } else {
            if (callback != null) {
                BaiduException e = new BaiduException("no sharing handler for " + mediaType);
                callback.onError(e);
            }
        }
    }

    /**
     * Records the current epoch milliseconds, the configured app and product ids, the package
     * name, the device cuid and this app's versionName. The app id from the config replaces any
     * value setAppId put in the bean. If the package lookup fails, the version stays unset and the
     * other fields are kept.
     */
    private void fillStatistics(ShareContent content) {
        //设置时间
        content.setStatsTime(String.valueOf(System.currentTimeMillis()));
        //后端埋点
        StatisticsBean statistics = content.getStatistics();
        statistics.setAppId(String.valueOf(SocialConfig.getInstance(mContext).getAppId()));
        StatisticsActionData status = statistics.getActionData();
        status.setAppName(mContext.getPackageName());
        status.setProductId(String.valueOf(SocialConfig.getInstance(mContext).getProductId()));
        status.setCuid(CommonParams.getCuid());

        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            if (pi != null) {
                status.setAppVersion(String.valueOf(pi.versionName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理分享器
     */
    public static void clean() {
        // Does nothing when no instance exists. The context is cleared before the instance is
        // dropped, so any reference to it held elsewhere no longer keeps the Context.
        if (instance != null) {
            SocialCache.clean();
            ShareCache.clean();
            SocialConfig.clean();
            CacheManager.clean();
            SocialOAuthActivity.setCallback(null);
            ShareHandlerFactory.clean();
            instance.mContext = null;
            instance = null;
        }
    }

}
