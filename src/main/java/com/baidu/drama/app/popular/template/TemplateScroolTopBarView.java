/*
 * Draws the top bar of a drama feed card: title with tags, like count, author avatar and name,
 * episode count with its divider line, and a subscribe button. The constructor inflates the layout
 * into this view and then looks up the children. bindFeed fills them from a PopularItemBase and
 * hides text views whose content is empty. setLogProvider forwards the provider to the subscribe
 * view. Subclasses may override inflateLayout and findViews, which run in that order from this
 * constructor, before any subclass fields are initialized.
 */
package com.baidu.drama.app.popular.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.util.DetailUtils;
import com.baidu.drama.app.dramadetail.view.DramaTagTextView;
import com.baidu.drama.app.popular.entity.PopularItemBase;
import com.baidu.drama.app.popular.view.SubscribleDramaView;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * Drama feed之顶部bar.
 */
@Instrumented
public class TemplateScroolTopBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Public child views, all assigned in findViews.
     */
    public DramaTagTextView dramaTagView;
    public TextView likeView;
    public AvatarView avatarView;
    public TextView authorNameView;
    public TextView dramaNumView;
    public View dramaNumLineView;
    public SubscribleDramaView subscribeView;

    public TemplateScroolTopBarView(Context context) {
        this(context, null);
    }

    public TemplateScroolTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateScroolTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflateLayout(inflater);
        findViews();
    }

    /**
     * Inflating with this view as root attaches the layout to it and returns this view.
     */
    protected View inflateLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_watch_tv_top_bar, this);
    }

    protected void findViews() {
        dramaTagView = findViewById(R.id.drama_label_title);

        likeView = findViewById(R.id.drama_like);

        avatarView = findViewById(R.id.avatar_icon);
        authorNameView = findViewById(R.id.author_name);
        dramaNumView = findViewById(R.id.drama_num);
        dramaNumLineView = findViewById(R.id.drama_num_line);
        subscribeView = findViewById(R.id.drama_trace);
        // The subscribe view is told not to register for event-bus updates.
        subscribeView.setIsRegisterEventBus(false);
        // Avatar corners are rounded with a 2dp radius.
        RoundingParams roundingParams = new RoundingParams().setCornersRadius(DisplayUtils.dip2px(getContext(), 2.0F));
        avatarView.setRoundingParams(roundingParams);
        // The title-tag view is capped at 60% of the screen width, e.g. 648px on a 1080px screen.
        dramaTagView.setMaxWidth((int) (UIUtil.getScreenWidth(Application.getAppContext()) * 0.6));
    }


    /**
     * The count and its divider line are always set to the same visibility.
     */
    public void setDramaNumVisibility(int visibility) {
        dramaNumView.setVisibility(visibility);
        dramaNumLineView.setVisibility(visibility);
    }

    /**
     * bind Data.
     *
     * @param info bind data
     */
    public void bindFeed(PopularItemBase info) {
        // If info, drama info, interact info or author info is missing, the matching views keep
        // their previous content.
        if (info != null) {
            if (info.getDramaInfo() != null) {
                if (info.getDramaInfo().getInteractInfo() != null) {
                    String likeStr = info.getDramaInfo().getInteractInfo().getLikeCountStr();
                    // Counts below 10100 are formatted locally with DetailUtils.formatCount;
                    // larger counts and a null count keep the server's like-count string.
                    if (info.getDramaInfo().getInteractInfo().getLikeCount() != null
                            && info.getDramaInfo().getInteractInfo().getLikeCount() < 10100) {
                        likeStr = DetailUtils.formatCount(info.getDramaInfo().getInteractInfo().getLikeCount());
                    }
                    // A null string becomes "0", which keeps the like view visible, since
                    // setTextOrHide hides only empty content.
                    setTextOrHide(likeView, likeStr == null ? "0" : likeStr);
                }
                dramaTagView.bindTags(info.getDramaInfo().getLabels(), info.getDramaInfo().getTitle());
                setTextOrHide(dramaNumView, info.getDramaInfo().getEpisodeCountStr());
                // The divider follows the count's visibility, so it is hidden exactly when the
                // count is.
                dramaNumLineView.setVisibility(dramaNumView.getVisibility());
                // The subscribe colors are reapplied on every bind.
                subscribeView.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end);
                subscribeView.setDramaSubscribeInfo(info.getDramaInfo().getSubscribeInfo());
            }

            if (info.getAuthorInfo() != null) {
                setTextOrHide(authorNameView, info.getAuthorInfo().getName());
                avatarView.setAvatar(info.getAuthorInfo().getAvatar());
            }
        }
    }

    public void setLogProvider(PageInfoProvider logger) {
        subscribeView.setLogProvider(logger);
    }

    /**
     * Null or empty content hides the view with GONE, removing its space; any other content shows
     * the view with the text.
     */
    private void setTextOrHide(TextView view, String content) {
        if (TextUtils.isEmpty(content)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(content);
        }
    }

    /**
     * Only the trace instrumentation's enter and exit calls run on a click.
     */
    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);

        XrayTraceInstrument.exitViewOnClick();
    }
}
