/*
 * Gives JavaScript the showFavoriteGuide call through a ShowFavoriteGuideApi cached in this
 * object's own map, separate from the V8 favorite module's instance. The flow matches that module
 * apart from the type label in log text. First comes a performance mark, then the cache lookup and
 * the ApiChecker gate, then the API call converted to JSON, or an empty string when the response
 * is null.
 */
package com.baidu.swan.apps.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.baidu.swan.apps.api.base.ApiConfig;
import com.baidu.swan.apps.api.base.SwanApiContext;
import com.baidu.swan.apps.api.check.ApiChecker;
import com.baidu.swan.apps.api.module.favorite.ShowFavoriteGuideApi;
import com.baidu.swan.apps.api.result.ApiResponse;
import com.baidu.swan.apps.performance.monitor.PerformanceMonitor;

import java.util.concurrent.ConcurrentHashMap;

@Keep
public class SwanApi$$FavoriteWebviewModule {
    private static final String TAG = "Api-Base";
    private static final boolean DEBUG = ApiConfig.DEBUG;
    private SwanApiContext mSwanApiContext;

    /**
     * Only the ShowFavoriteGuideApi key is ever written, so the map holds at most that one
     * instance.
     */
    private ConcurrentHashMap<String, Object> mApis = new ConcurrentHashMap<>();

    public SwanApi$$FavoriteWebviewModule(SwanApiContext context) {
        mSwanApiContext = context;
    }

    /**
     * Returns the checker's JSON when the call is blocked, the API's JSON otherwise, and an empty
     * string for a null response or any debug-build failure.
     */
    @JavascriptInterface
    public String showFavoriteGuide(String param) {
        String resultString = "";
        try {
            // Opened inside the try, so the finally block closes it even when a later step throws
            // or returns early.
            PerformanceMonitor.getInstance().onApiStart("showFavoriteGuide");
            if (DEBUG) {
                Log.d(TAG, "====================Favorite.showFavoriteGuide[type:Webview, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("269275578");
            ShowFavoriteGuideApi api;
            // An empty slot or a value of another type causes a fresh ShowFavoriteGuideApi to be
            // built and stored for later calls.
            if (objectApi == null || !(objectApi instanceof ShowFavoriteGuideApi)) {
                api = new ShowFavoriteGuideApi(mSwanApiContext);
                mApis.put("269275578", api);
            } else {
                api = (ShowFavoriteGuideApi) objectApi;
            }

            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/showFavoriteGuide");
            if (precondition.first) {
                // The checker's response replaces the API call entirely; showFavoriteGuide is not
                // invoked.
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.showFavoriteGuide(param);
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Favorite.showFavoriteGuide[type:Webview, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                // Debug path: log with the stack trace, raise the same throwable later on the main
                // thread, and return an empty string now.
                Log.e(TAG, "====================["+"[Favorite.showFavoriteGuide[type:Webview, v8 binding:false] with exception]]", t);
                // Rethrow the original throwable on the main thread so the failure surfaces in debug builds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        throwUnchecked(t);
                    }

                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
                return "";
            } else {
                // Release path: the throwable goes straight back to the caller.
                throw t;
            }
        } finally {
            // Closes the mark after the normal return, the checker's early return, or a failure.
            PerformanceMonitor.getInstance().onApiEnd("showFavoriteGuide");
        }
        return resultString;
    }

}
