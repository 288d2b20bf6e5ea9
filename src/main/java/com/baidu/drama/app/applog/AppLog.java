/*
 * Routes app analytics. It configures StatService at startup and turns activity and fragment
 * lifecycle calls into stay-time, visit and app-state updates. It also builds JSON events for H5
 * page shows, crashes and package checks, and each of these ends in UbcLog.logDeprecated through
 * sendLogRaw. On activity resume and pause, the MyAppState singleton is updated first, since it
 * may reset session and visit ids. Page, subpage, previous-page and source fields are then read
 * off whichever known context type was passed. Events carry their type under the "k" key, and
 * empty optional fields are left out.
 */
package com.baidu.drama.app.applog;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.drama.infrastructure.activity.LoadingActivity;
import com.baidu.drama.infrastructure.fragment.BaseFragment;
import com.baidu.drama.infrastructure.fragment.BaseFragmentActivity;
import com.baidu.mobstat.StatService;

import common.log.LogStayTime;
import common.log.LogVisit;
import common.log.UbcLog;
import common.network.CommonParams;

import java.util.ConcurrentModificationException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLog {

    /**
     * The app key, debug flag and channel are set in every process, but consent state and
     * automatic tracing are set only in the main process. If setup throws
     * ConcurrentModificationException, the remaining steps are skipped, but the session time below
     * is still reset.
     */
    public static void initAnalytics(Context context) {
        try {
            StatService.setAppKey("YOUR_MTJ_APP_KEY");
            StatService.setDebugOn(false);
            StatService.setAppChannel(context, CommonParams.getTnConfig(context), true);

            if (Application.getInstance().isMainProcess()) {
                // StatService is marked authorized only once the privacy agreement is accepted, so
                // before consent it runs unauthorized.
                if (PrivacyHelper.Companion.getInstance().isPrivacyAgreed()) {
                    StatService.setAuthorizedState(context, true);
                } else {
                    StatService.setAuthorizedState(context, false);
                }

                StatService.autoTrace(context);
            }
        } catch (ConcurrentModificationException e) {
        }
        UbcLog.resetSessionTime();
    }

    public static void onResumeActivity(Context ctx) {
        // App state goes first so that any visit-id reset it makes is in place before resume()
        // sends the visit log.
        MyAppState.get().resume(ctx);
        resume(ctx);
    }

    public static void onFragmentResume(BaseFragment fragment) {
        // The shared LogStayTime is taken from the application, while the fragment's own context
        // and simple class name identify the page.
        LogStayTime.get(Application.getInstance())
                .parceResume(fragment.getContext(),
                        fragment.getClass().getSimpleName(),
                        fragment.page, fragment.subpage,
                        fragment.prePage, fragment.preSubpage, fragment.source);
    }

    public static void onPauseActivity(Context ctx) {
        MyAppState.get().pause(ctx);
        pause(ctx);
    }

    public static void onFragmentPause(BaseFragment fragment) {
        // Unlike onFragmentResume, no source is passed on pause.
        LogStayTime.get(Application.getInstance())
                .parcePause(fragment.getContext(),
                        fragment.getClass().getSimpleName(),
                        fragment.page, fragment.subpage,
                        fragment.prePage, fragment.preSubpage);
    }

    public static void sendH5Show(Context context, String pageID, String subPageID, String sourceID,
                                  String prePageID, String preSubPageID, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("k", "h5_show");
            // Null or empty ids are left out rather than stored as empty strings; for example, a
            // null sourceID produces no "source" key.
            putIfNotEmpty(obj, "tab", pageID);
            putIfNotEmpty(obj, "tag", subPageID);
            putIfNotEmpty(obj, "source", sourceID);
            putIfNotEmpty(obj, "pretab", prePageID);
            putIfNotEmpty(obj, "pretag", preSubPageID);
            putIfNotEmpty(obj, "url", url);
            // Position and video id are always 0 and "none" for H5 shows.
            obj.put("pos_int", 0);
            obj.put("vid", "none");
        } catch (JSONException e) {
        }
        // The event is sent even if a put failed, carrying whatever fields were added before the
        // exception.
        sendLog(context, obj, true);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one leaves obj unchanged.
     */
    public static void putIfNotEmpty(JSONObject obj, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) { obj.put(key, value); }
    }

    public static void sendCrash(String title, String detail) {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("k", "crash");
            obj.put("v", title);
            obj.put("message", detail);
            // Logs through the application instance, so the caller passes no context, and flags
            // the event as a non-info log; if any put throws, nothing is sent.
            sendLog(Application.getInstance(), obj, false);
        } catch (JSONException e) {
        }
    }

    public static void sendPackageVerify(Context context, int type, String filename) {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("k", "notice");
            obj.put("v", "package_verify");
            obj.put("tab","index");
            // The int type is stored under "otherid" and the file name under "name".
            obj.put("otherid", type);
            obj.put("name", filename);
            sendLog(context, obj, true);
        } catch (JSONException e) {
        }
    }


    /**
     * Reads page fields from the first matching context type, in the order shown, and falls back
     * to empty strings for any other context. It then starts stay-time tracking and sends a visit
     * log.
     */
    private static void resume(Context ctx) {
        String page = "";
        String subPage = "";
        String prePage = "";
        String preSubPage = "";
        String source = "";
        if (ctx instanceof BaseActivity) {
            page = ((BaseActivity) ctx).pageName;
            subPage = ((BaseActivity) ctx).subPage;
            prePage = ((BaseActivity) ctx).prePage;
            preSubPage = ((BaseActivity) ctx).preSubPage;
            source = ((BaseActivity) ctx).pageSource;
        } else if (ctx instanceof BaseFragmentActivity) {
            page = ((BaseFragmentActivity) ctx).page;
            subPage = ((BaseFragmentActivity) ctx).subpage;
            prePage = ((BaseFragmentActivity) ctx).prePage;
            preSubPage = ((BaseFragmentActivity) ctx).preSubpage;
            source = ((BaseFragmentActivity) ctx).source;
        } else if (ctx instanceof LoadingActivity) {
            page = ((LoadingActivity) ctx).pageKey;
            subPage = ((LoadingActivity) ctx).pageTag;
            prePage = ((LoadingActivity) ctx).pageFrom;
            preSubPage = ((LoadingActivity) ctx).pagePreTag;
            source = ((LoadingActivity) ctx).pageSource;
        } else if (ctx instanceof StatContextWrapper) {
            page = ((StatContextWrapper) ctx).page;
            subPage = ((StatContextWrapper) ctx).subPage;
            prePage = ((StatContextWrapper) ctx).prePage;
            preSubPage = ((StatContextWrapper) ctx).preSubPage;
            source = ((StatContextWrapper) ctx).source;
        }

        LogStayTime.get(ctx).parceResume(ctx, ctx.getClass().getSimpleName(), page,
                subPage, prePage, preSubPage, source);
        LogVisit.get().send(ctx);
    }

    /**
     * Mirrors resume() but without the source field and without a visit log. Being public, it can
     * be called without the MyAppState update that onPauseActivity adds.
     */
    public static void pause(Context ctx) {
        String page = "";
        String subPage = "";
        String prePage = "";
        String preSubPage = "";
        if (ctx instanceof BaseActivity) {
            page = ((BaseActivity) ctx).pageName;
            subPage = ((BaseActivity) ctx).subPage;
            prePage = ((BaseActivity) ctx).prePage;
            preSubPage = ((BaseActivity) ctx).preSubPage;
        } else if (ctx instanceof BaseFragmentActivity) {
            page = ((BaseFragmentActivity) ctx).page;
            subPage = ((BaseFragmentActivity) ctx).subpage;
            prePage = ((BaseFragmentActivity) ctx).prePage;
            preSubPage = ((BaseFragmentActivity) ctx).preSubpage;
        } else if (ctx instanceof LoadingActivity) {
            page = ((LoadingActivity) ctx).pageKey;
            subPage = ((LoadingActivity) ctx).pageTag;
            prePage = ((LoadingActivity) ctx).pageFrom;
            preSubPage = ((LoadingActivity) ctx).pagePreTag;
        } else if (ctx instanceof StatContextWrapper) {
            page = ((StatContextWrapper) ctx).page;
            subPage = ((StatContextWrapper) ctx).subPage;
            prePage = ((StatContextWrapper) ctx).prePage;
            preSubPage = ((StatContextWrapper) ctx).preSubPage;
        }
        final String name = ctx.getClass().getSimpleName();
        LogStayTime.get(ctx).parcePause(ctx, name, page, subPage, prePage, preSubPage);
    }

    /**
     * Updates app state and sends a visit log, but starts no stay-time tracking.
     */
    public static void onResumeAppVisit(Context ctx) {
        MyAppState.get().resume(ctx);
        LogVisit.get().send(ctx);
    }

    /**
     * Only records the pause in MyAppState; no stay-time pause is logged.
     */
    public static void onPauseAppState(Context ctx) {
        MyAppState.get().pause(ctx);
    }

    /**
     * Always passes upload as false; use sendLogRaw to choose it.
     */
    public static void sendLog(Context context, JSONObject obj, boolean isInfoLog) {
        sendLogRaw(context, obj, false, isInfoLog);
    }

    public static void sendLogRaw(Context context, JSONObject obj, boolean upload, boolean isInfoLog) {
        // A null context or a null event is dropped silently.
        if (context == null || obj == null) {
            return;
        }
        UbcLog.logDeprecated(context, obj, upload, isInfoLog);
    }
}
