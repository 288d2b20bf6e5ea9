/*
 * Shows scrolling floating comments in a RecyclerView that stacks from the bottom. setDataSource
 * keeps the full comment list and starts an empty display list. A Handler then appends one source
 * comment per message, and an adapter observer smooth-scrolls by one row on each insert.
 * startScrolling, pauseScrolling, resumeScrolling and clearComments drive that handler, and each
 * does nothing while FloatingCommentConfig is disabled. A GestureDetector on the list resolves
 * each single tap to a comment or to blank space.
 */
package com.baidu.drama.app.detail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.config.FloatingCommentConfig;
import com.baidu.drama.infrastructure.adapter.AdapterBuilder;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.mv.drama.R;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.model.CommentData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FloatingCommentView extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter<CommentData.CommentItem> commentAdapter;
    /**
     * The full list supplied by setDataSource; the handler reads it by index and never changes it.
     */
    private List<CommentData.CommentItem> sourceComments;
    /**
     * The display list is shared by reference with the adapter, so every change to it must be
     * followed by a notify call.
     */
    private List<CommentData.CommentItem> commentList;
    private CommentScrollHandler scrollHandler;

    /**
     * getVerticalSnapPreference returns LinearLayoutManager.VERTICAL, whose value equals
     * SNAP_TO_END, so the target row lines up with the bottom edge. Each scroll step gets a fixed
     * 180 ms whatever its distance.
     */
    private LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        protected int getVerticalSnapPreference() {
            return LinearLayoutManager.VERTICAL;
        }

        @Override
        protected int calculateTimeForScrolling(int displayWidth) {
            return 180;
        }

    };

    private CommentItemClickListener itemClickListener;

    public interface CommentItemClickListener {
        void onCommentClick(CommentData.CommentItem comment);

        void onBlankClick();
    }

    public FloatingCommentView(Context context) {
        this(context, null);
    }

    public FloatingCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_floating_conment, this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (itemClickListener == null) {
                    return super.onSingleTapConfirmed(event);
                }
                // A tap with no child under it, or on a child whose holder has no adapter position
                // (-1), counts as a blank click. Otherwise the position indexes commentList, the
                // same list the adapter shows.
                View targetView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (targetView == null) {
                    itemClickListener.onBlankClick();
                } else {
                    RecyclerView.ViewHolder targetVH = recyclerView.getChildViewHolder(targetView);
                    int position;
                    if (targetVH == null) {
                        position = -1;
                    } else {
                        position = targetVH.getAdapterPosition();
                    }
                    if (position >= 0) {
                        CommentData.CommentItem item = commentList.get(position);
                        itemClickListener.onCommentClick(item);
                    } else {
                        itemClickListener.onBlankClick();
                    }
                }
                return super.onSingleTapConfirmed(event);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Feeds each touch to the detector so single taps can be recognised; the
                // detector's return value decides whether the list intercepts the gesture.
                return gestureDetector.onTouchEvent(e);
            }
        });

        // Stacking from the end keeps the newest comments at the bottom as rows are appended.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // The no-argument Handler uses the Looper of the thread that constructs this view, so
        // messages are handled on that thread.
        scrollHandler = new CommentScrollHandler();
    }

    /**
     * 开始滚动弹幕
     */
    public void startScrolling() {
        if (!FloatingCommentConfig.isEnabled()) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }
        // A queued message means a run is in progress, so the display is emptied before restarting
        // from the first comment.
        if (scrollHandler.hasPendingComment()) {
            clearComments();
        }
        // reset starts from index 0 and posts the first message immediately rather than after the
        // interval.
        scrollHandler.reset();
    }

    /**
     * 是否正在滚动弹幕
     */
    public boolean isScrolling() {
        if (!FloatingCommentConfig.isEnabled()) {
            return false;
        }
        // True only while a message is queued; between a pause and a resume, or after a short list
        // has finished, this is false.
        return scrollHandler.hasPendingComment();
    }

    /**
     * 弹幕是否处于播放状态
     */
    public boolean isActive() {
        if (!FloatingCommentConfig.isEnabled()) {
            return false;
        }
        // Checks the finished flag rather than queued messages, so a paused run still counts as
        // active.
        return scrollHandler.isRunning();
    }

    /**
     * 清空弹幕数据
     */
    public void clearComments() {
        if (!FloatingCommentConfig.isEnabled()) {
            return;
        }
        // Stopping first prevents a queued message from adding a comment right after the list is
        // emptied.
        scrollHandler.stop();
        if (commentList != null && commentList.size() > 0) {
            commentList.clear();
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    public void resumeScrolling() {
        if (!FloatingCommentConfig.isEnabled()) {
            return;
        }
        // Returning when a message is already queued avoids two timers posting comments in
        // parallel.
        if (scrollHandler.hasPendingComment()) {
            return;
        }
        scrollHandler.resumeIfNotFinished();
    }

    public void pauseScrolling() {
        if (!FloatingCommentConfig.isEnabled()) {
            return;
        }
        // Removes only the queued message and keeps nextIndex and finished, so resumeScrolling
        // continues with the next comment.
        scrollHandler.cancelPending();
    }

    public void setDataSource(List<CommentData.CommentItem> data) {
        // Stopping here leaves the new data idle until startScrolling is called.
        if (scrollHandler != null) {
            scrollHandler.stop();
        }
        sourceComments = data;
        commentList = new ArrayList<>();
        // Each call builds a new adapter and display list, and the scroll observer below is
        // attached to that new adapter.
        commentAdapter = AdapterBuilder.create(getContext())
                .register(CommentData.CommentItem.class, R.layout.view_item_floating_commemnt, CommentViewHolder.class)
                .build();
        commentAdapter.setItems(commentList);
        recyclerView.setAdapter(commentAdapter);

        commentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Each insert sets the target one row past the first visible item, so the list
                // shifts up by one row per new comment.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                smoothScroller.setTargetPosition(firstPosition + 1);
                layoutManager.startSmoothScroll(smoothScroller);
            }
        });
    }

    public void setOnCommentItemClick(CommentItemClickListener listener) {
        itemClickListener = listener;
    }

    @SuppressLint("HandlerLeak")
    private class CommentScrollHandler extends Handler {
        private int nextIndex;
        private boolean finished;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (sourceComments == null || sourceComments.size() == 0) {
                    return;
                }
                // nextIndex of -1 marks a stopped or finished run, so a message that arrives then
                // adds nothing.
                if (nextIndex == -1) {
                    return;
                }
                // Caps the display at 120 rows: the list is emptied and numbering restarts at
                // source comment 0.
                if (commentList.size() >= 120) {
                    commentList.clear();
                    commentAdapter.notifyDataSetChanged();
                    nextIndex = 0;
                }
                // The modulo lets long sources loop; for example, with 10 source comments,
                // nextIndex 13 shows source comment 3.
                int index = nextIndex % sourceComments.size();
                commentList.add(sourceComments.get(index));
                commentAdapter.notifyItemInserted(commentList.size() - 1);

                ++nextIndex;
                // Short lists are shown once; longer ones keep looping
                if (sourceComments.size() <= 4 && nextIndex == sourceComments.size()) {
                    // With three source comments, indexes 0, 1 and 2 are shown and then nextIndex
                    // reaches 3, so the run ends here with finished set and no further message.
                    nextIndex = -1;
                    finished = true;
                } else {
                    // Longer lists schedule the next comment after the configured interval.
                    postNextCommentDelayed();
                }
            }
        }

        private void reset() {
            nextIndex = 0;
            finished = false;
            postNextComment();
        }

        private void postNextComment() {
            sendEmptyMessage(1);
        }

        private boolean hasPendingComment() {
            return hasMessages(1);
        }

        private void postNextCommentDelayed() {
            // Seconds from the config are turned into milliseconds; an interval of 3 gives a 3000
            // ms delay.
            sendEmptyMessageDelayed(1, FloatingCommentConfig.getIntervalSeconds() * 1000);
        }

        private void cancelPending() {
            removeMessages(1);
        }

        private void resumeIfNotFinished() {
            if (!finished) {
                postNextComment();
            }
        }

        private void stop() {
            // Setting both flags stops resumeIfNotFinished and any stray message from continuing
            // this run; only reset restarts it.
            nextIndex = -1;
            finished = true;
            removeMessages(1);
        }

        public boolean isRunning() {
            return !finished;
        }
    }

    public static class CommentViewHolder extends BaseViewHolder<CommentData.CommentItem> {

        private SimpleDraweeView avatarView;
        private TextView contentView;

        public CommentViewHolder(View root) {
            super(root);

            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar_drawee_view);
            contentView = (TextView) itemView.findViewById(R.id.content_view);
        }

        @Override
        public void bind(CommentData.CommentItem item, int index) {
            // Avatars are loaded at 40 by 40. The comment text is parsed as HTML and then given
            // emoji spans before it is set on the TextView.
            DraweeImageLoader.with(getContext())
                    .resize(40, 40)
                    .load(item.getAvatar())
                    .into(avatarView);

            Spanned html = Html.fromHtml(item.getContent());
            SpannableString content = EmojiSpanBuilder.getInstance().buildSpannable(Application.get(), html, contentView);
            contentView.setText(content);
        }
    }
}
