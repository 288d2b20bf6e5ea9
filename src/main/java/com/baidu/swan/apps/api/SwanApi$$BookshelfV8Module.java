/*
 * Exposes four bookshelf operations as JavaScript-callable methods that take and return strings,
 * each delegating to one BookshelfApi cached in this object. Every call takes the same path. It
 * opens a performance mark and fetches or creates the cached BookshelfApi. ApiChecker may then
 * answer in the API's place with its own JSON. Otherwise the matching BookshelfApi method runs and
 * its ApiResponse becomes a JSON string, or an empty string when it is null. In debug builds a
 * failure is logged and raised again on the main thread; otherwise it is rethrown at once. The
 * finally block closes the mark on every exit.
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
public class SwanApi$$BookshelfV8Module {
    /**
     * Same tag as the Favorite and Webview modules, so all their debug lines can be filtered
     * together.
     */
    private static final String TAG = "Api-Base";
    /**
     * Switches on the verbose logging and chooses which of the two failure paths each catch block
     * takes.
     */
    private static final boolean DEBUG = ApiConfig.DEBUG;
    private SwanApiContext mSwanApiContext;

    /**
     * Cache of API objects by string key. All four methods use the same key with a BookshelfApi
     * value, so they share one instance. The concurrent map keeps the table consistent when calls
     * come in on different threads.
     */
    private ConcurrentHashMap<String, Object> mApis = new ConcurrentHashMap<>();

    /**
     * Only stores the context; no BookshelfApi exists until the first bookshelf call builds one.
     */
    public SwanApi$$BookshelfV8Module(SwanApiContext context) {
        mSwanApiContext = context;
    }

    /**
     * Passes the raw JavaScript parameter to BookshelfApi.insertBookshelf and returns a JSON
     * string. That string is the checker's response if it blocks the call, the API's response
     * otherwise, and empty when the API returns null or when anything throws in a debug build.
     */
    @JavascriptInterface
    public String insertBookshelf(String param) {
        String resultString = "";
        try {
            // Opened inside the try, so the finally block closes it under the same name even if a
            // later step throws or returns early.
            PerformanceMonitor.getInstance().onApiStart("insertBookshelf");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.insertBookshelf[type:V8, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            // An empty slot or one holding another type leads to a fresh BookshelfApi, which is
            // stored for reuse. Example: on a new module the first insertBookshelf finds nothing
            // and creates the instance, and a following queryBookshelf finds it and skips
            // construction.
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/insertBookshelf");
            // When the Pair's first value is true, the checker's response becomes the result and
            // insertBookshelf is never invoked; the finally block still records the end mark.
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.insertBookshelf(param);
            // A null response maps to an empty string, not to the text null.
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.insertBookshelf[type:V8, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            // In debug builds the call returns normally while the error is raised again later,
            // outside the caller's stack.
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.insertBookshelf[type:V8, v8 binding:false] with exception]]", t);
                // Rethrow the original throwable on the main thread so the failure surfaces in debug builds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        throwUnchecked(t);
                    }

                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
                        // Because T is erased, the cast does no runtime check. This lets run()
                        // throw even a checked exception without a throws clause, and the original
                        // object is thrown without wrapping.
                        throw (T) thrown;
                    }
                });
                // This is the same empty string that a null API response produces, so the caller
                // cannot tell the two cases apart.
                return "";
            } else {
                // Outside debug builds the throwable reaches the caller unchanged. This compiles
                // without a throws clause because t is final and the try block throws only
                // unchecked exceptions.
                throw t;
            }
        } finally {
            // Runs after a normal finish, the checker's early return and either catch path, so
            // each onApiStart is matched by exactly one onApiEnd.
            PerformanceMonitor.getInstance().onApiEnd("insertBookshelf");
        }
        return resultString;
    }

    /**
     * Same sequence as insertBookshelf, but it checks the swanAPI/bookshelf/navigateToBookshelf
     * route and forwards param to navigateToBookshelf.
     */
    @JavascriptInterface
    public String navigateToBookshelf(String param) {
        String resultString = "";
        try {
            PerformanceMonitor.getInstance().onApiStart("navigateToBookshelf");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.navigateToBookshelf[type:V8, v8 binding:false]====================");
            }
            // Finds the instance that any earlier bookshelf call in this module cached, whichever
            // method created it.
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/navigateToBookshelf");
            // A blocked call returns the checker's JSON before navigateToBookshelf runs.
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.navigateToBookshelf(param);
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.navigateToBookshelf[type:V8, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.navigateToBookshelf[type:V8, v8 binding:false] with exception]]", t);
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
     * Forwards param unparsed to BookshelfApi.queryBookshelf, behind the same cache, checker, and
     * performance mark as the other methods.
     */
    @JavascriptInterface
    public String queryBookshelf(String param) {
        String resultString = "";
        try {
            PerformanceMonitor.getInstance().onApiStart("queryBookshelf");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.queryBookshelf[type:V8, v8 binding:false]====================");
            }
            Object objectApi = mApis.get("1460300387");
            BookshelfApi api;
            if (objectApi == null || !(objectApi instanceof BookshelfApi)) {
                api = new BookshelfApi(mSwanApiContext);
                mApis.put("1460300387", api);
            } else {
                api = (BookshelfApi) objectApi;
            }

            // Each method passes its own route name, so the checker can judge each operation
            // separately against the same API object.
            Pair<Boolean, ApiResponse> precondition = ApiChecker.checkApi(api,"swanAPI/bookshelf/queryBookshelf");
            if (precondition.first) {
                return precondition.second.toJsonString();
            }


            ApiResponse res = api.queryBookshelf(param);
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.queryBookshelf[type:V8, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.queryBookshelf[type:V8, v8 binding:false] with exception]]", t);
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
     * Forwards param to BookshelfApi.updateBookshelfReadTime with the same lookup, check, and
     * error handling as its siblings.
     */
    @JavascriptInterface
    public String updateBookshelfReadTime(String param) {
        String resultString = "";
        try {
            PerformanceMonitor.getInstance().onApiStart("updateBookshelfReadTime");
            if (DEBUG) {
                Log.d(TAG, "====================Bookshelf.updateBookshelfReadTime[type:V8, v8 binding:false]====================");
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
            // Null becomes an empty string, which is also what a debug-build failure returns.
            if (res == null)
                resultString = "";
            else
                resultString = res.toJsonString();
            if (DEBUG) {
                Log.d(TAG, "====================["+"[Bookshelf.updateBookshelfReadTime[type:V8, v8 binding:false] result]]"+resultString);
            }
        } catch(final Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "====================["+"[Bookshelf.updateBookshelfReadTime[type:V8, v8 binding:false] with exception]]", t);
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
            // Closes the mark opened under updateBookshelfReadTime, on every exit.
            PerformanceMonitor.getInstance().onApiEnd("updateBookshelfReadTime");
        }
        return resultString;
    }

}
