/*
 * Collects playback error details for a player, answers PlaybackInfo queries from them, and raises
 * a synthetic error through the given OnErrorListener when loading stalls. reportError appends one
 * JSON event per error to the events array under the current sessionId, while onMediaPlayerUpdated
 * records errorCode and position; getErrorMsg and the other getters read those fields back. Two
 * watchdogs share a BackgroundHandler: a 7000 ms timeout armed by setMediaPlayer for local or
 * loopback urls, and a 7000 ms stall check armed when controls show during preparing. Both are
 * cancelled on prepare, start, player update, release and destroy, and clear starts a new session
 * with an empty event list and zeroed codes.
 */
package com.baidu.minivideo.player.foundation.dispatch;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.minivideo.player.controller.PlayerConfig;
import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlaybackInfo;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStates;
import com.baidu.minivideo.player.foundation.dispatch.visibility.ControlVisibilityListener;
import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;
import com.baidu.minivideo.player.util.PlayerLog;
import com.baidu.minivideo.player.util.PlayerUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放错误记录与超时处理器。
 */
public class PlaybackErrorHandler extends AbstractPlayerController
        implements PlaybackInfo, ControlVisibilityListener {

    /**
     * 错误观察者。
     */
    public interface ErrorObserver {
    }

    /**
     * Error events of the current session as JSON objects; replaced by an empty array in clear.
     */
    private JSONArray events;
    /**
     * Random UUID stored in each event and renewed in clear, so events from different sessions can
     * be told apart.
     */
    private String sessionId;
    private IMediaPlayer.OnErrorListener errorListener;
    private ErrorObserver observer;
    private PlayerStateProvider player;
    private int whatCode;
    private int extraCode;
    /**
     * -90006 when no network was detected, otherwise the last what from onMediaPlayerUpdated;
     * zeroed in resetState.
     */
    private int errorCode;
    private String url;
    private int errorType = 0;
    /**
     * Must be non-empty for reportError to record anything.
     */
    private String videoPath;
    /**
     * Counts the reportError calls that pass the early checks since the last reset; written into
     * each event as playerRetryTime.
     */
    private int retryCount = 0;
    private long mPosition;

    /**
     * Reports what -20000 and extra 0 with a null player to the error listener; run by the timeout
     * itself and by stallRunnable.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (errorListener != null) {
                errorListener.onError(null, -20000, 0);
            }
        }
    };

    private Runnable stallRunnable = new Runnable() {
        @Override
        public void run() {
            boolean active = PlayerStates.isActive(player);
            // Fires only when the player is not active and is still at position 0, or when no
            // provider is set.
            if (!active && (player == null || player.getCurrentPosition() == 0)) {
                timeoutRunnable.run();
            }
        }
    };

    /**
     * 构造错误处理器。
     *
     * @param listener 错误回调
     */
    public PlaybackErrorHandler(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        workHandler = new BackgroundHandler();
        events = new JSONArray();
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * 设置错误观察者。
     *
     * @param observer 观察者
     */
    public void setObserver(ErrorObserver observer) {
        this.observer = observer;
    }

    /**
     * 记录一次播放错误。
     *
     * @param player   播放内核
     * @param type     播放器类型
     * @param what     错误码
     * @param extra    扩展码
     * @param url      播放地址
     * @param playerConfig 播放配置
     * @return 始终为 false
     */
    public boolean reportError(IMediaPlayer player, int type, int what, int extra, Uri url,
                               PlayerConfig playerConfig) {
        // Nothing is recorded without a url, before a video path is known, or when autoPlay is
        // set; each of these cases returns false.
        if (url == null || TextUtils.isEmpty(videoPath) || playerConfig.autoPlay) {
            return false;
        }
        whatCode = what;
        extraCode = extra;
        ++retryCount;
        // With no network, errorCode becomes -90006, which mapErrorCode turns into NO_NETWORK_APP.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            errorCode = -90006;
        }
        boolean rollback = false;
        appendEvent(events, sessionId, errorType, PlayerUtils.getPlayerTypeName(type), what, extra,
                retryCount, rollback, url == null ? "null" : url.toString());
        // rollback is never set to true, so this always returns false.
        return rollback;
    }

    @Override
    public void setStateProvider(PlayerStateProvider player) {
        this.player = player;
    }

    @Override
    public void setVideoPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            videoPath = url;
        }
    }

    @Override
    public void setDefinition(String videoPath) {
        // Fills videoPath only when none has been set yet, so a path from setVideoPath takes
        // precedence.
        if (!TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(this.videoPath)) {
            this.videoPath = videoPath;
        }
    }

    @Override
    public void setSourceId(String getUrl) {
        url = getUrl;
    }

    @Override
    public void setMediaPlayer(IMediaPlayer player) {
        // The player argument is not used; whether the timeout is armed depends only on url from
        // setSourceId.
        startTimeoutWatch();
    }

    @Override
    public void onPrepared() {
        cancelTimeouts();
    }

    @Override
    public void onCompletion() {
        clear();
    }

    @Override
    public void onMediaPlayerUpdated(IMediaPlayer player, boolean isPlaying, int what, int extra,
                                     int completed) {
        // Any player update ends both watchdogs before the codes are recorded.
        cancelTimeouts();
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            errorCode = -90006;
        } else {
            errorCode = what;
        }

        try {
            // If reading the position throws, the error is logged and mPosition keeps its previous
            // value.
            mPosition = player.getCurrentPosition();
        } catch (Throwable ex) {
            PlayerLog.e(ex);
        }
    }

    @Override
    public void onLoop() {
        clear();
    }

    @Override
    public void release() {
        cancelTimeouts();
    }

    @Override
    public void start() {
        cancelTimeouts();
    }

    private void startTimeoutWatch() {
        // Only local or loopback urls get the 7000 ms timeout; both runnables are removed first,
        // so repeated calls leave a single pending timeout.
        if (PlayerUtils.isLocalPath(url) || PlayerUtils.isLoopbackUrl(url)) {
            workHandler.removeCallbacks(stallRunnable);
            workHandler.removeCallbacks(timeoutRunnable);
            workHandler.postDelayed(timeoutRunnable, 7000);
        }
    }

    private void cancelTimeouts() {
        workHandler.removeCallbacks(stallRunnable);
        workHandler.removeCallbacks(timeoutRunnable);
    }

    private void startStallWatch() {
        workHandler.removeCallbacks(stallRunnable);
        workHandler.postDelayed(stallRunnable, 7000);
    }

    @Override
    protected void clear() {
        // A fresh session id goes with the empty event list; url and videoPath are kept.
        events = new JSONArray();
        sessionId = UUID.randomUUID().toString();
        resetState();
    }

    @Override
    public void destroy() {
        cancelTimeouts();
    }

    @Override
    public String getErrorMsg() {
        // Codes are tried in the order what, extra, errorCode; for example what 5 with extra -1004
        // gives MEDIA_ERROR_IO_SYSTEM, and what 5, extra 7, errorCode 0 gives UNKNOWN_ERROR_5_7.
        String msg = mapErrorCode(whatCode);
        if (TextUtils.isEmpty(msg)) {
            msg = mapErrorCode(extraCode);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = mapErrorCode(errorCode);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = formatUnknownError(whatCode, extraCode);
        }
        return msg;
    }

    @Override
    public String getDataSourceUrl() {
        // Returned unchanged if serialising the events throws.
        String result = "[{\"jsonException\":\"1\"}]";
        try {
            result = events.toString();
        } catch (Exception e) {
            PlayerLog.e(e);
        }
        return result;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int getBufferPercent() {
        // Returns the what code recorded by reportError.
        return whatCode;
    }

    @Override
    public int getDecodeType() {
        // Returns the extra code recorded by reportError.
        return extraCode;
    }

    @Override
    public long getPosition() {
        return mPosition;
    }

    @Override
    public boolean isHardwareDecode() {
        return CyberPlayerManager.hasCacheFile(url);
    }

    /**
     * 重置错误与重试状态。
     */
    public void resetState() {
        // Zeroes the codes, position and retry count and stops both watchdogs; events and
        // sessionId are only renewed by clear.
        cancelTimeouts();
        mPosition = 0;
        errorCode = 0;
        retryCount = 0;
        extraCode = 0;
        whatCode = 0;
        errorType = 0;
    }

    /**
     * 记录错误事件日志。
     */
    private static void appendEvent(JSONArray jsonArray, String sessionId, int errorType,
                                    String playerType, int what, int extra, int tryCount,
                                    boolean rollback, String url) {
        try {
            JSONObject errorObject = new JSONObject();
            errorObject.put("uuid", sessionId);
            errorObject.put("time", System.currentTimeMillis());
            errorObject.put("errorType", errorType);
            errorObject.put("player", playerType);
            errorObject.put("what", what);
            errorObject.put("extra", extra);
            errorObject.put("playerRetryTime", tryCount);
            // The key isMeetingPlayingConditions carries the rollback flag.
            errorObject.put("isMeetingPlayingConditions", rollback);
            // Network availability is read at write time and stored as 1 or 0.
            int netAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()) ? 1 : 0;
            errorObject.put("netAvailable", netAvailable);
            errorObject.put("sdk", Build.VERSION.SDK_INT);
            errorObject.put("urlType", classifyUrl(url));
            // If any put throws, the exception is logged and this event is not added.
            jsonArray.put(errorObject);
        } catch (Exception e) {
            PlayerLog.e(e);
        }
    }

    private static String classifyUrl(String errorUrl) {
        String urlType = "unknown";
        try {
            if (errorUrl != null && !"".equals(errorUrl)) {
                if (errorUrl.contains("127.0.0.1")) {
                    urlType = "proxy";
                } else if (errorUrl.contains("http")) {
                    urlType = PlayerUtils.isIpHostUrl(errorUrl) ? "dns" : "direct";
                } else {
                    urlType = "file";
                }
            }
        } catch (Exception ex) {
            urlType = "unknown";
        }
        return urlType;
    }

    /**
     * Maps known what or extra codes to fixed names; unknown codes give an empty string, which
     * getErrorMsg treats as no match.
     */
    public static String mapErrorCode(int errorCode) {
        switch (errorCode) {
            case Integer.MIN_VALUE:
                return "MEDIA_ERROR_DEFAULT_SYSTEM";
            case -1010:
                return "MEDIA_ERROR_UNSUPPORTED_SYSTEM";
            case -1007:
                return "MEDIA_ERROR_MALFORMED_SYSTEM";
            case -1004:
                return "MEDIA_ERROR_IO_SYSTEM";
            case -110:
                return "MEDIA_ERROR_TIMED_OUT_SYSTEM";
            case -10000:
                return "MEDIA_ERROR_IJK_MEDIA_PLAYER";
            case -90006:
                return "NO_NETWORK_APP";
            case -90003:
                return "MEDIA_PROXY_ERROR";
            case 1:
                return "MEDIA_ERROR_UNKNOWN_SYSTEM";
            case 100:
                return "MEDIA_ERROR_SERVER_DIED_SYSTEM";
            case 200:
                return "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK_SYSTEM";
            default:
                return "";
        }
    }

    public static String formatUnknownError(int what, int extra) {
        return "UNKNOWN_ERROR_" + what + "_" + extra;
    }

    @Override
    public void onControlsToggled(boolean isShown, boolean animation) {
        // Hiding controls does nothing; showing them while the player is preparing arms the 7000
        // ms stall check.
        if (!isShown) {
            return;
        } else if (PlayerStates.isPreparing(player)) {
            startStallWatch();
        }
    }
}
