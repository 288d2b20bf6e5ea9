// Stand-in for the player interface of ijkplayer (with the members the app's players add to it):
// what the app's player views call on a media player. The app's own players implement it.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.view.View;

import java.util.Map;

public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    /** Whether the player was made and can play. */
    boolean isValid();

    /** The id under which the player is shared between views. */
    String getUniqueID();

    void setDataSource(Uri uri, Map<String, String> headers);

    /** The address of the video, or null before setDataSource. */
    String getDataSource();

    /** The view the video is drawn on. */
    View getVideoView();

    /** How the video fills its view. */
    void setRenderStyle(int style);

    void start();

    void pause();

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setVolume(float left, float right);

    void setSpeed(float speed);

    void release();

    /** More players exist than allowed: the player tells its OnOverMaxPlayerCountListener. */
    void overMaxSize();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnOverMaxPlayerCountListener(OnOverMaxPlayerCountListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** A looping player went back to the start. */
    interface OnLoopingListener {
        void onLoop();
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /** More players exist than the engine allows. */
    interface OnOverMaxPlayerCountListener {
        void onOverMaxPlayerCount();
    }
}
