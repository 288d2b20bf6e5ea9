/*
 * Decides whether a back-to-source entry is shown and adds it to the decor view of each resumed
 * activity. setSource turns the entry on or off. After init registers the resume callback, each
 * resume runs attachToActivity, which skips activities that already hold the tagged view. If the
 * cached back info is complete it is used at once. Otherwise it is requested from the
 * "system/backtosource" path and the view is added only when the response's switch equals 1. The
 * source, the shown flag and the cached entity are shared by all activities through the singleton.
 */
package com.baidu.drama.app.backtocome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.ThreadUtils;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * back to source manager
 */
public class BackToSourceManager {
    /**
     * Tag used to find an existing strip in a decor view, so each window gets at most one.
     */
    public final String viewTag = "back_view";
    public final boolean debug = false;
    private boolean shown = false;
    private String mSource;
    /**
     * Cached server back info; setSource drops it when a different non-empty source arrives.
     */
    private BackToComeEntity backToComeInfo;
    private static BackToSourceManager instance;

    public static BackToSourceManager getInstance() {
        if (instance == null) {
            synchronized (BackToSourceManager.class) {
                if (instance == null) {
                    instance = new BackToSourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call registers one more callback.
     */
    public void init() {
        Application.getInstance().registerActivityLifecycleCallbacks(new ResumeCallback());
    }

    /**
     * A null or empty source hides the entry, and any non-empty source enables it. The back info
     * fetched for another source is dropped, so the entry leads back to this source.
     */
    public void setSource(final String source) {
        // Example: "a" then "b" drops the cache; "a" then "a" keeps it; null keeps the cache but
        // hides the entry.
        if (!TextUtils.isEmpty(source) && !TextUtils.equals(source, mSource)) {
            backToComeInfo = null;
        }
        mSource = source;
        if (TextUtils.isEmpty(source)) {
            shown = false;
        } else {
            shown = true;
        }
    }

    public boolean isShown() {
        return shown;
    }

    private class ResumeCallback implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            // Every resume tries to attach, so the strip follows the user into each activity.
            attachToActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * shows the back view, fetching the back info first if it is incomplete
     */
    private void showBackView(final Context context, final ViewGroup group) {
        if (group == null) {
            return;
        }

        if (TextUtils.isEmpty(mSource)) {
            return;
        }

        if (!isShown()) {
            return;
        }

        // Complete means image URL, title and URL are all non-null; an entity with only an image
        // id is fetched again on each show.
        if (backToComeInfo == null || (backToComeInfo != null && (backToComeInfo.getImageUrl() == null ||
                backToComeInfo.getTitle() == null || backToComeInfo.getUrl() == null))) {
            fetchAndShow(context, group);
        } else {
            addBackView(context, group, backToComeInfo);
        }
    }

    private void fetchAndShow(final Context context, final ViewGroup group) {
        try {
            ApiRequest request = buildRequest(mSource);
            ApiClient.getInstance().send(request, new ResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // If data or back_info is missing, the null dereference goes to the empty
                        // catch and nothing is shown.
                        JSONObject data = response.optJSONObject("data").optJSONObject("back_info");

                        // 开关
                        boolean switchButt = (data.optInt("switch") == 1);

                        // Only switch 1 caches the entity and adds the view; any other value
                        // leaves the old cache in place.
                        if (switchButt == true) {
                            backToComeInfo = BackToComeEntity.parse(data);

                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checks the tag again, since another resume may have added
                                    // the strip while the request was in flight.
                                    if (group.findViewWithTag(viewTag) == null) {
                                        addBackView(context, group, backToComeInfo);
                                    }
                                }
                            }, 0L);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        } catch (Exception e) {
        }
    }

    private ApiRequest buildRequest(final String source) {
        return new ApiRequest() {

            @Override
            public String getPath() {
                return "system/backtosource";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                // The source is the only request parameter.
                parameters.add(Pair.create("source", source));
                return parameters;
            }
        };
    }

    public void attachToActivity(Activity activity) {
        // Needs a window with a decor view; an existing tagged strip stops a second one.
        if (getInstance().isShown() && activity.getWindow().getDecorView().findViewWithTag(viewTag) == null) {
            showBackView(activity, (ViewGroup) activity.getWindow().getDecorView());
        }
    }

    private void addBackView(Context context, ViewGroup group, BackToComeEntity info) {
        BackToComeView view = new BackToComeView(context, info);
        view.setTag(viewTag);
        view.setBackground(context.getResources().getDrawable(R.drawable.back_to_come_bg));
        // The height is 32dp converted to pixels.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UnitUtils.dip2px(context, 32.0F));
        view.setLayoutParams(layoutParams);
        // Added to the decor view with a 32dp height; BackToComeView sets its vertical offset
        // itself.
        group.addView(view);
    }
}
