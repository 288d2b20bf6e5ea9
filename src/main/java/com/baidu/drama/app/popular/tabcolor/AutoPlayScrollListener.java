/*
 * Chooses which video cell in a RecyclerView feed should play, and plays, pauses or swaps
 * QuickVideoView instances as the list scrolls. Scroll events go to findPlayablePosition, which
 * picks the first visible video at the top edge, the last one at the bottom edge, and otherwise
 * the most visible one. playOrToggle then either toggles the current player or calls start to bind
 * a new one. videoView and currentPosition hold the active player and its adapter position, and -1
 * means none. The constructor registers this listener and installs a callback that resets the
 * player and picks again after layout.
 */
package com.baidu.drama.app.popular.tabcolor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.minivideo.player.foundation.PlayerManager;
import com.baidu.minivideo.player.foundation.QuickVideoView;
import com.baidu.mv.drama.R;

public class AutoPlayScrollListener extends RecyclerView.OnScrollListener {
    private QuickVideoView videoView;
    private FeedContainer feedContainer;
    private boolean registered;
    private boolean pendingPause = false;
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell that the pause came
     * from the lifecycle and restart playback directly.
     */
    private boolean pausedByUser = false;
    //1 up, -1 down
    private int scrollDirection = 0;
    /**
     * True only while the list settles after a fling; onScrolled skips picking in that phase, and
     * the move to idle does the pick once.
     */
    private boolean isScrolling = false;
    /**
     * Adapter position of the cell whose player is bound; -1 makes the next playOrToggle call
     * start instead of toggling.
     */
    private int currentPosition = -1;
    private String pageName;

    public AutoPlayScrollListener(FeedContainer feedContainer, String pageName) {
        this.feedContainer = feedContainer;
        this.pageName = pageName;
        if (this.feedContainer != null) {
            register();

            feedContainer.setScrollCallback(new FeedContainer.ScrollCallback() {
                @Override
                public void onScrollReady(RecyclerView recyclerView) {
                    // Clearing the position and releasing the player before posting means the
                    // posted pick always binds a fresh player through start.
                    currentPosition = -1;
                    if (videoView != null) {
                        videoView.reset();
                        videoView = null;
                    }
                    // Posted so that the choice runs after the RecyclerView has laid out its new
                    // children.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            int bestPosition = findPlayablePosition(recyclerView);
                            playOrToggle(bestPosition);
                        }
                    });
                }
            });
        }
    }

    /**
     * The registered flag makes repeated calls add the listener only once.
     */
    public void register() {
        if (feedContainer == null) {
            return;
        }
        if (!registered) {
            feedContainer.addScrollListener(this);
            registered = true;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // On idle, a pick happens only if the list was settling; a drag that ends without a
            // fling has already picked in onScrolled.
            if (isScrolling) {
                isScrolling = false;
                int bestPosition = findPlayablePosition(recyclerView);
                playOrToggle(bestPosition);
            }
        } else if (newState ==  RecyclerView.SCROLL_STATE_DRAGGING) {
            // While dragging, isScrolling stays false, so each onScrolled call picks the player
            // again as the list moves.
            isScrolling = false;
        } else if (newState ==  RecyclerView.SCROLL_STATE_SETTLING) {
            isScrolling = true;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The sign of dy feeds the tie-break in findPlayablePosition, where a negative value
        // favours the later child.
        scrollDirection = dy;
        if (!isScrolling) {
            // With no vertical movement, the direction is inferred by comparing the container's
            // scroll position with currentPosition: a smaller position gives 1, otherwise -1. The
            // inference is skipped when the container reports -1000.
            if ((scrollDirection == 0) && (feedContainer.getScrollPosition() != -1000)) {
                if (feedContainer.getScrollPosition() < currentPosition) {
                    scrollDirection = 1;
                } else {
                    scrollDirection = -1;
                }
            }
            int bestPosition = findPlayablePosition(recyclerView);
            playOrToggle(bestPosition);
        }
    }

    //位置一样时，toggle播放状态
    private void playOrToggle(int position) {
        // With the same position and a bound player, only pause or resume by visibility. Otherwise
        // rebind through start, which also handles -1 by pausing and dropping the player.
        if (videoView != null && position == currentPosition) {
            togglePlayback();
        } else {
            start(position);
        }
    }

    private void togglePlayback() {
        if (videoView != null) {
            float ratio = visibleRatio(videoView);
            // Pauses below 30% visibility and plays at 30% or more; for example, 200 of 600 px
            // visible gives 0.33, so the video plays.
            if (ratio < 0.3f) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            } else {
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
            }
        }
    }

    public void onResume() {
        if (feedContainer == null) {
            return;
        }
        // With no player yet, wait 300 ms for layout, then pick from scratch, or toggle if a
        // player was bound in the meantime.
        if (videoView == null) {
            feedContainer.getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView == null) {
                        currentPosition = -1;
                        playOrToggle(findPlayablePosition(feedContainer.getRecyclerView()));
                    } else {
                        if (!videoView.isPlaying()) {
                            togglePlayback();
                        }
                    }
                }
            }, 300);
            return;
        }
        if (pendingPause) {
            videoView.pause();
        } else {
            // After a lifecycle pause, playback restarts directly; otherwise it resumes only if
            // the visibility threshold in togglePlayback allows it.
            if (pausedByUser) {
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
            } else {
                if (!videoView.isPlaying()) {
                    togglePlayback();
                }
            }
        }
        pausedByUser = false;
    }

    public void onPause() {
        if (videoView != null) {
            pausedByUser = true;
            videoView.pause();
        }
    }

    /**
     * Resets the player rather than only pausing it, and clears the binding so the next pick goes
     * through start.
     */
    public void resetPlayer() {
        currentPosition = -1;
        if (videoView != null) {
            videoView.reset();
            videoView = null;
        }
    }

    public void start(int position) {
        pendingPause = false;
        // Positions outside 0 to the last visible position, including -1 from a failed search,
        // fall to the else branch, which pauses and drops the current player.
        if (position >= 0 && position <= feedContainer.getFeedAction().getLastVisiblePosition()) {
            int size = feedContainer.getFeedAction().getChildCount();
            for (int i = 0; i < size; i++) {
                View itemView = feedContainer.getFeedAction().getChildAt(i);
                // Each child without a QuickVideoView pauses and clears the current binding before
                // the loop moves on.
                if (itemView == null || !(itemView.findViewById(R.id.quick_video_view) instanceof QuickVideoView)) {
                    if (videoView != null) {
                        videoView.pause();
                        videoView = null;
                    }
                    continue;
                }
                QuickVideoView childVideoView = itemView.findViewById(R.id.quick_video_view);
                int childPosition = feedContainer.getFeedAction().getChildPosition(itemView);
                if (childPosition == position) {
                    // The old player is paused unless PlayerManager reports that both views share
                    // the same media player, so a view that reuses the player keeps playing.
                    if ((childVideoView == null || videoView == null) || !PlayerManager.getInstance().isSamePlayer(childVideoView.getMediaPlayer(), videoView.getMediaPlayer())) {
                        if (videoView != null) {
                            videoView.pause();
                        }
                    }
                    videoView = childVideoView;
                    if (videoView != null) {
                        Object tag = videoView.getTag(R.id.video_url);
                        // The cell must carry its URL as a String tag under video_url; without it,
                        // currentPosition is not updated and the loop keeps scanning.
                        if (tag instanceof String) {
                            String url = (String) tag;
                            videoView.setVideoPathIfChanged(url);
                            // While the feed reports itself paused, the path is set but playback
                            // does not start; currentPosition is still recorded, so a later toggle
                            // can start it.
                            boolean paused = feedContainer.getFeedAction().isPaused();
                            if (!paused) {
                                videoView.start();
                            }
                            currentPosition = position;
                            break;
                        }
                    }
                }
            }
        } else {
            if (videoView != null) {
                videoView.pause();
                videoView = null;
            }
        }
    }

    private int findPlayablePosition(RecyclerView recyclerView) {
        int position = -1;
        // canScrollVertically(-1) returning false means the list is at its top, and (1) returning
        // false means it is at its bottom. At these edges the first or last partly visible video
        // wins, even if it is never the most visible.
        if (!recyclerView.canScrollVertically(-1)) {
            //最顶部
            return findFirstPlayable();
        } else if (!recyclerView.canScrollVertically(1)) {
            //最底部
            return findLastPlayable();
        }

        // A strictly greater ratio wins. On a nonzero tie, the later child wins only when
        // scrollDirection is negative; for example, two cells both at 1.0 with dy -5 select the
        // later one.
        float maxRatio = 0;
        int size = feedContainer.getFeedAction().getChildCount();
        for (int i = 0; i < size; i++) {
            View itemView = feedContainer.getFeedAction().getChildAt(i);
            if (itemView != null && itemView.findViewById(R.id.quick_video_view) instanceof QuickVideoView) {
                QuickVideoView qv = itemView.findViewById(R.id.quick_video_view);
                float ratio = visibleRatio(qv);
                if (maxRatio < ratio) {
                    maxRatio = ratio;
                    position = feedContainer.getFeedAction().getChildPosition(itemView);
                } else if ((maxRatio == ratio) && (maxRatio != 0) && (scrollDirection < 0)) {
                    maxRatio = ratio;
                    position = feedContainer.getFeedAction().getChildPosition(itemView);
                }
            }
        }
        return position;
    }

    private float visibleRatio(QuickVideoView video) {
        Rect r = new Rect();
        float ratio = 0;
        // getLocalVisibleRect returns false when the view is entirely off screen, giving 0;
        // otherwise the ratio is visible height over full height, for example 150 of 600 px gives
        // 0.25.
        boolean visible = video.getLocalVisibleRect(r);
        int height = video.getHeight();
        if (visible) {
            ratio = 1f * (r.bottom - r.top) / height;
        }
        return ratio;
    }

    /**
     * Returns the adapter position of the first child, in layout order, whose video is at least
     * partly visible, or -1 if none is.
     */
    private int findFirstPlayable() {
        int position = -1;
        int size = feedContainer.getFeedAction().getChildCount();
        for (int i = 0; i < size; i++) {
            View itemView = feedContainer.getFeedAction().getChildAt(i);
            if (itemView != null && itemView.findViewById(R.id.quick_video_view) instanceof QuickVideoView) {
                QuickVideoView qv = itemView.findViewById(R.id.quick_video_view);
                float ratio = visibleRatio(qv);
                if (ratio > 0) {
                    position = feedContainer.getFeedAction().getChildPosition(itemView);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Same search as findFirstPlayable, but scanning backwards from the last child.
     */
    private int findLastPlayable() {
        int position = -1;
        int size = feedContainer.getFeedAction().getChildCount();
        for (int i = size - 1; i >= 0; i--) {
            View itemView = feedContainer.getFeedAction().getChildAt(i);
            if (itemView != null && itemView.findViewById(R.id.quick_video_view) instanceof QuickVideoView) {
                QuickVideoView qv = itemView.findViewById(R.id.quick_video_view);
                float ratio = visibleRatio(qv);
                if (ratio > 0) {
                    position = feedContainer.getFeedAction().getChildPosition(itemView);
                    break;
                }
            }
        }
        return position;
    }
}
