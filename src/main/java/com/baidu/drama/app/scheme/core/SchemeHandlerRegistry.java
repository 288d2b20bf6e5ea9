package com.baidu.drama.app.scheme.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.hao123.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps each route (scheme, host and path of a DeepLinkRoute or DeepLinkAlias) to the activity it
 * opens or the handler that handles it. A scheme is looked up by its scheme, host and path, then
 * by scheme and host, then by its scheme alone (a route with an empty host takes every host of
 * its scheme), then by the route whose scheme is "*".
 */
public class SchemeHandlerRegistry {

    private static final String TAG = "SchemeHandlerRegistry";
    private static final String ANY_SCHEME = "*";

    private final Map<String, Class<? extends Activity>> activities = new HashMap<>();
    private final Map<String, Class<? extends SchemeHandler>> handlerClasses = new HashMap<>();
    private final Map<Class<? extends SchemeHandler>, SchemeHandler> handlers = new HashMap<>();

    public void registerActivity(Class<? extends Activity> activity) {
        DeepLinkRoute route = activity.getAnnotation(DeepLinkRoute.class);
        if (route != null) {
            activities.put(key(route.scheme(), route.host(), route.path()), activity);
        }
        DeepLinkAlias alias = activity.getAnnotation(DeepLinkAlias.class);
        if (alias != null) {
            activities.put(key(alias.scheme(), alias.host(), alias.path()), activity);
        }
    }

    public void registerHandler(Class<? extends SchemeHandler> handler) {
        DeepLinkRoute route = handler.getAnnotation(DeepLinkRoute.class);
        if (route != null) {
            handlerClasses.put(key(route.scheme(), route.host(), route.path()), handler);
        }
    }

    public boolean handle(Context context, SchemeBuilder builder) {
        Uri uri = builder.getUri();
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        String[] keys = {
                key(scheme, uri.getHost(), uri.getPath()),
                key(scheme, uri.getHost(), ""),
                key(scheme, "", ""),
                key(ANY_SCHEME, "", "")
        };
        for (String key : keys) {
            Class<? extends SchemeHandler> handlerClass = handlerClasses.get(key);
            if (handlerClass != null) {
                SchemeHandler handler = getHandler(handlerClass);
                return handler != null && handler.handle(context, builder);
            }
            Class<? extends Activity> activity = activities.get(key);
            if (activity != null) {
                return startActivity(context, activity, builder);
            }
        }
        LogUtils.warn(TAG, "no route for " + uri);
        return false;
    }

    private synchronized SchemeHandler getHandler(Class<? extends SchemeHandler> handlerClass) {
        SchemeHandler handler = handlers.get(handlerClass);
        if (handler == null) {
            try {
                handler = handlerClass.newInstance();
                handlers.put(handlerClass, handler);
            } catch (Exception e) {
                LogUtils.error(TAG, "cannot create " + handlerClass.getName() + ": " + e);
            }
        }
        return handler;
    }

    /**
     * The scheme's extras go to the activity. A request code of 0 or more starts it for a result
     * when the context is an activity; reuse brings an instance already on top back instead of a
     * new one; outside an activity it starts in a new task.
     */
    public static boolean startActivity(Context context, Class<? extends Activity> activity,
                                        SchemeBuilder builder) {
        Intent intent = new Intent(context, activity);
        if (builder.getExtra() != null) {
            intent.putExtras(builder.getExtra());
        }
        if (builder.getFlags() != -1) {
            intent.addFlags(builder.getFlags());
        }
        if (builder.isReuseTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        try {
            if (context instanceof Activity) {
                Activity caller = (Activity) context;
                if (builder.getRequestCode() >= 0) {
                    caller.startActivityForResult(intent, builder.getRequestCode());
                } else {
                    caller.startActivity(intent);
                }
                if (builder.getEnterAnim() != -1 && builder.getExitAnim() != -1) {
                    caller.overridePendingTransition(builder.getEnterAnim(), builder.getExitAnim());
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            LogUtils.error(TAG, "cannot open " + activity.getName() + ": " + e);
            return false;
        }
    }

    /**
     * Schemes compare without case, hosts as written, paths without a trailing slash.
     */
    private static String key(String scheme, String host, String path) {
        String p = path == null ? "" : path;
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return scheme.toLowerCase(Locale.ROOT) + "://" + (host == null ? "" : host) + p;
    }
}
