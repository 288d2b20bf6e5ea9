package okhttp3;

import common.network.util.NetLogger;

/**
 * The app's helper inside OkHttp's package, where it can read a call's redacted URL. In debug
 * builds it logs how each API call ended, without the query that holds the sign and user data.
 */
public final class RealCallUtils {
    private static final NetLogger LOGGER = NetLogger.Companion.create("Call");

    private RealCallUtils() {
    }

    /**
     * The response body was read and parsed.
     */
    public static void traceCallEnd(Call call) {
        trace("end", call);
    }

    /**
     * The call failed, or its body was missing or could not be parsed.
     */
    public static void traceCallFailed(Call call) {
        trace(call.isCanceled() ? "canceled" : "failed", call);
    }

    private static void trace(String outcome, Call call) {
        if (LOGGER == null) {
            return;
        }
        String url = call instanceof RealCall ? ((RealCall) call).redactedUrl() : call.request().url().host();
        LOGGER.i(outcome + "|" + url);
    }
}
