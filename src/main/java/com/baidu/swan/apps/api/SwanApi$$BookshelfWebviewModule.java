/*
 * Gives JavaScript the same four bookshelf operations, each forwarded to one BookshelfApi cached
 * in this object's own map, so it never shares that instance with the V8 bookshelf module. On each
 * call a performance mark opens and the cached API is fetched or built. ApiChecker may then answer
 * in the API's place; otherwise the API's response becomes a JSON string, empty when the response
 * is null. The finally block closes the mark on every path. Exceptions are deferred to the main
 * thread in debug builds and rethrown at once otherwise.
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
import com.baidu.swan.apps.api.result.ApiResponse;
import com.baidu.swan.apps.module.bookshelf.BookshelfApi;
import com.baidu.swan.apps.performance.monitor.PerformanceMonitor;

import java.util.concurrent.ConcurrentHashMap;

@Keep
public class SwanApi$$BookshelfWebviewModule {
    private static final String TAG = "Api-Base";
    /**
     * Turns on the verbose logging and decides which catch behaviour runs.
     */
    private static final boolean DEBUG = ApiConfig.DEBUG;
    private SwanApiContext mSwanApiContext;

    /**
     * Holds at most one entry, because every method writes the same key with a BookshelfApi value.
     */
    private ConcurrentHashMap<String, Object> mApis = new ConcurrentHashMap<>();

    /**
     * Only stores the context; whichever bookshelf method runs first builds the API object lazily.
     */
    public SwanApi$$BookshelfWebviewModule(SwanApiContext context) {
        mSwanApiContext = context;
    }

    /**
     * Returns one of three strings: the checker's response JSON when it blocks the call, the JSON
     * from BookshelfApi.insertBookshelf otherwise, or an empty string for a null response or a
     * debug-build failure.
     */
    @JavascriptInterface
    public String insertBookshelf(String param) {
        String resultString = "";
        try {
            // Opened inside the try so the matching onApiEnd in finally always runs, even if this
            // call itself throws.
            PerformanceMonitor.getInstance().onApiStart("insertBookshelf");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.insertBookshelf[type:Webview, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            // A missing entry or one of another type both lead to a new BookshelfApi, which then
            // replaces whatever was stored under the key.
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            // Route names take the form swanAPI/bookshelf/ plus the method name. From the route
            // and the API object, ApiChecker decides whether to answer in the API's place.
            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/insertBookshelf");
            // A true first value short-circuits the call and returns the checker's JSON; the API
            // method is not called.
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            // param is passed on exactly as JavaScript sent it; this method does no parsing of its
            // own.
            ApiResponse res = api.insertBookshelf(param);
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.insertBookshelf[type:Webview, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            // Debug path: log with the stack trace, queue the rethrow on the main looper, and
            // answer this call with an empty string.
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.insertBookshelf[type:Webview, v8 binding:false] with exception]]", t);
                // Rethrow the original throwable on the main thread so the failure surfaces in debug builds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        throwUnchecked(t);
                    }

                    // Generic throw helper; the unchecked cast lets run() rethrow any Throwable
                    // without declaring it.
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
                return "";
            } else {
                // Release path: the original throwable reaches the caller of insertBookshelf
                // unchanged.
                throw t;
            }
        } finally {
            // Also runs after the early checker return and after either catch path.
            PerformanceMonitor.getInstance().onApiEnd("insertBookshelf");
        }
        return resultString;
    }

    /**
     * Same flow as insertBookshelf, but it checks the swanAPI/bookshelf/navigateToBookshelf route.
     * Example: if the checker's Pair has first set to true, its response JSON is returned and
     * navigateToBookshelf is never reached.
     */
    @JavascriptInterface
    public String navigateToBookshelf(String param) {
        String resultString = "";
        try {
            PerformanceMonitor.getInstance().onApiStart("navigateToBookshelf");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.navigateToBookshelf[type:Webview, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/navigateToBookshelf");
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.navigateToBookshelf(param);
            // A null response yields an empty string rather than the text null.
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.navigateToBookshelf[type:Webview, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.navigateToBookshelf[type:Webview, v8 binding:false] with exception]]", t);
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
                throw t;
            }
        } finally {
            PerformanceMonitor.getInstance().onApiEnd("navigateToBookshelf");
        }
        return resultString;
    }

    /**
     * Reuses the instance that earlier calls cached; on a fresh module it creates one instead.
     */
    @JavascriptInterface
    public String queryBookshelf(String param) {
        String resultString = "";
        try {
            PerformanceMonitor.getInstance().onApiStart("queryBookshelf");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.queryBookshelf[type:Webview, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/queryBookshelf");
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.queryBookshelf(param);
            // Null becomes an empty string, the same value a debug-build failure returns.
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.queryBookshelf[type:Webview, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.queryBookshelf[type:Webview, v8 binding:false] with exception]]", t);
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
                throw t;
            }
        } finally {
            PerformanceMonitor.getInstance().onApiEnd("queryBookshelf");
        }
        return resultString;
    }

    /**
     * Follows the same sequence for updateBookshelfReadTime, and its param string is passed on
     * unparsed.
     */
    @JavascriptInterface
    public String updateBookshelfReadTime(String param) {
        String resultString = "";
        try {
            PerformanceMonitor.getInstance().onApiStart("updateBookshelfReadTime");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.updateBookshelfReadTime[type:Webview, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/updateBookshelfReadTime");
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.updateBookshelfReadTime(param);
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.updateBookshelfReadTime[type:Webview, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.updateBookshelfReadTime[type:Webview, v8 binding:false] with exception]]", t);
                // Rethrow the original throwable on the main thread so the failure surfaces in debug builds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Throws t itself from run() on the main thread, where no code here
                        // catches it.
                        throwUnchecked(t);
                    }

                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
                return "";
            } else {
                throw t;
            }
        } finally {
            // Closes the updateBookshelfReadTime mark on every exit, including the early and
            // failure returns.
            PerformanceMonitor.getInstance().onApiEnd("updateBookshelfReadTime");
        }
        return resultString;
    }

}
