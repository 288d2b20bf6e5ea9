/*
 * A drama header bar that inflates its layout into itself, finds the title, like, play, episode
 * and subscribe views, and fills them from a PopularItemBase in bindData. The constructors run
 * inflateLayout and then initViews; initViews must follow inflation because it looks up the
 * inflated children, and setLogProvider needs the subscribe view it stores. setIsMine must be
 * called before bindData to matter: while it is false, bindData shows the subscribe view and hides
 * the play count. Empty strings hide their view through setTextOrHide instead of showing blank
 * text.
 */
package com.baidu.drama.app.my.view;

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
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

@Instrumented
public class PublishTeleplayTopBarView extends RelativeLayout implements View.OnClickListener {

    public DramaTagTextView dramaLabelTitleView;
    public TextView dramaLikeView;
    public TextView dramaPlayView;
    public TextView dramaNumView;
    public SubscribleDramaView dramaTraceView;

    /**
     * Read only in bindData; when true, bindData leaves the subscribe and play-count visibility as
     * they were.
     */
    private boolean isMine = false;

    public PublishTeleplayTopBarView(Context context) {
        this(context, null);
    }

    public PublishTeleplayTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishTeleplayTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflateLayout(inflater);
        initViews();
    }

    public void setLogProvider(PageInfoProvider pageInfoProvider) {
        dramaTraceView.setLogProvider(pageInfoProvider);
    }

    protected View inflateLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_publish_tv_top_bar, this);
    }

    protected void initViews() {
        dramaLabelTitleView = findViewById(R.id.drama_label_title);
        dramaLikeView = findViewById(R.id.drama_like);
        dramaPlayView = findViewById(R.id.drama_play);
        dramaNumView = findViewById(R.id.drama_num);
        dramaTraceView = findViewById(R.id.drama_trace);
        dramaTraceView.setIsRegisterEventBus(false);

        // The title may use at most 60% of the screen width, e.g. 648 px on a 1080 px wide screen.
        dramaLabelTitleView.setMaxWidth((int) (0.6 * UIUtil.getScreenWidth(Application.getInstance())));
    }

    public void setDramaTraceVisibility(int visibility) {
        dramaTraceView.setVisibility(visibility);
    }

    public void setDramaPlayVisibility(int visibility) {
        dramaPlayView.setVisibility(visibility);
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    /**
     * A null item or null drama info leaves every child view untouched, keeping whatever the last
     * bind showed.
     */
    public void bindData(PopularItemBase popularItemBase) {
        if (popularItemBase != null && popularItemBase.getDramaInfo() != null) {
            if (popularItemBase.getDramaInfo().getInteractInfo() != null) {
                String likeText = popularItemBase.getDramaInfo().getInteractInfo().getLikeCountStr();
                // Counts below 10100 are formatted locally by DetailUtils.formatCount; a null
                // count or one of 10100 and up keeps the server's likeCountStr, e.g. 9500 is
                // formatted while 25000 shows the given string.
                if (null != popularItemBase.getDramaInfo().getInteractInfo().getLikeCount()
                        && popularItemBase.getDramaInfo().getInteractInfo().getLikeCount() < 10100) {
                    likeText = DetailUtils.formatCount(popularItemBase.getDramaInfo().getInteractInfo().getLikeCount());
                }

                // A missing like string becomes "0", so the like view stays visible rather than
                // being hidden.
                setTextOrHide(dramaLikeView, likeText == null ? "0" : likeText);
            }

            if (popularItemBase.getDramaInfo().getInteractInfo() != null) {
                setTextOrHide(dramaPlayView, popularItemBase.getDramaInfo().getInteractInfo().getPlayCountStr());
            }

            dramaLabelTitleView.bindTags(popularItemBase.getDramaInfo().getFeedLabels(), popularItemBase.getDramaInfo().getTitle());

            setTextOrHide(dramaNumView, popularItemBase.getDramaInfo().getEpisodeCountStr());

            // This runs after the play count was set above, so for other users' dramas GONE
            // overrides the visibility setTextOrHide chose.
            if (!isMine) {
                setDramaTraceVisibility(View.VISIBLE);
                setDramaPlayVisibility(View.GONE);
            }

            // Gradient colors go in as color resource ids, not resolved color values.
            dramaTraceView.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end);
            dramaTraceView.setDramaSubscribeInfo(popularItemBase.getDramaInfo().getSubscribeInfo());
        }
    }

    /**
     * Null or empty content hides the view without clearing its old text; any other content shows
     * the view and replaces the text.
     */
    private void setTextOrHide(TextView view, String content) {
        if (TextUtils.isEmpty(content)) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        XrayTraceInstrument.exitViewOnClick();
    }
}
