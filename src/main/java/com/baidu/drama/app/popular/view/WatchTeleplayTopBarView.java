/*
 * Shows a drama's label, name, like count, episode count and subscribe button, plus the author's
 * name and avatar, taken from a WatchTeleplayInfo. Construction inflates the layout into this view
 * and then looks up the children, both through overridable hooks, so a subclass that swaps the
 * layout must keep the same view ids or also override findViews. bindData fills the views, hides
 * any whose text is empty, caps the name's width to leave room for the label, and hides the
 * episode counts when the source is "hotfeed_drama_horizontal".
 */
package com.baidu.drama.app.popular.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.popular.entity.WatchTeleplayInfo;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * Title bar view in watch teleplay
 */
@Instrumented
public class WatchTeleplayTopBarView extends RelativeLayout implements View.OnClickListener {
    /**
     * These public child views are assigned in findViews, which every constructor reaches through
     * initView.
     */
    public TextView dramaLabel, dramaName, dramaLike, authorName, dramaNum, dramaHistoryNum;
    public View dramaNumLine, dramaHistoryNumLine;
    public AvatarView authorAvatar;
    public SubscribleDramaView dramaSubscribe;

    public WatchTeleplayTopBarView(Context context) {
        this(context, null);
    }

    public WatchTeleplayTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchTeleplayTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflateLayout(LayoutInflater.from(context));
        findViews();
    }

    /**
     * Inflates with this view as the root, so the layout's views become children of this
     * RelativeLayout; initView ignores the returned view.
     */
    protected View inflateLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_watch_tv_top_bar, this);
    }

    protected void findViews() {
        dramaLabel = (TextView) findViewById(R.id.drama_label);
        dramaName = (TextView) findViewById(R.id.drama_name);
        dramaLike = (TextView) findViewById(R.id.drama_like);

        authorAvatar = (AvatarView) findViewById(R.id.avatar_icon);
        authorName = (TextView) findViewById(R.id.author_name);

        dramaNum = (TextView) findViewById(R.id.drama_num);
        dramaNumLine = findViewById(R.id.drama_num_line);
        dramaHistoryNum = (TextView) findViewById(R.id.drama_history_num);
        dramaHistoryNumLine = findViewById(R.id.drama_history_num_line);

        dramaSubscribe = (SubscribleDramaView) findViewById(R.id.drama_trace);
        // The layout must contain drama_trace, because the subscribe view is dereferenced straight
        // away here.
        dramaSubscribe.setIsRegisterEventBus(false);
        authorAvatar.setRoundingParams(new RoundingParams().setCornersRadius((float) DisplayUtils.dip2px(getContext(), 2.0F)));
        // The default cap on the name is 55% of the screen width, for example 594px on a 1080px
        // screen; bindData recomputes it for each item.
        dramaName.setMaxWidth((int) (UIUtil.getScreenWidth(Application.getInstance()) * 0.55));
    }

    public void bindData(WatchTeleplayInfo watchTeleplayInfo) {
        // Null info leaves every view as it was.
        if (watchTeleplayInfo == null) {
            return;
        }
        // Without drama info, the drama views keep their earlier text and visibility.
        if (watchTeleplayInfo.getDramaInfo() != null) {
            setTextOrHide(dramaName, watchTeleplayInfo.getDramaInfo().getName());
            if (watchTeleplayInfo.getDramaInfo().getLikeInfo() != null) {
                setTextOrHide(dramaLike, watchTeleplayInfo.getDramaInfo().getLikeInfo().getCountText());
            }
            if (!TextUtils.isEmpty(watchTeleplayInfo.getDramaInfo().getLabel())) {
                float labelWidth = dramaLabel.getPaint().measureText(watchTeleplayInfo.getDramaInfo().getLabel());
                // With a label, the cap becomes 52% of the screen minus the label's measured
                // width; for example, a 1080px screen and a 120px label give (int)(561.6 - 120) =
                // 441px.
                dramaName.setMaxWidth((int) (UIUtil.getScreenWidth(Application.getInstance()) * 0.52 - labelWidth));
            } else {
                dramaName.setMaxWidth((int) (UIUtil.getScreenWidth(Application.getInstance()) * 0.55));
            }
            setTextOrHide(dramaLabel, watchTeleplayInfo.getDramaInfo().getLabel());
            setTextOrHide(dramaNum, watchTeleplayInfo.getDramaInfo().getEpisodeCountStr());
            // The divider copies the count's visibility, so it shows only next to a shown episode
            // count.
            dramaNumLine.setVisibility(dramaNum.getVisibility());
            // History count and its divider are hidden whenever drama info is present.
            dramaHistoryNum.setVisibility(GONE);
            dramaHistoryNumLine.setVisibility(GONE);
            dramaSubscribe.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end);
            dramaSubscribe.setDramaSubscribeInfo(watchTeleplayInfo.getDramaInfo().getSubscribeInfo());
        }

        if (watchTeleplayInfo.getAuthorInfo() != null) {
            setTextOrHide(authorName, watchTeleplayInfo.getAuthorInfo().getName());
            authorAvatar.setAvatar(watchTeleplayInfo.getAuthorInfo().getAvatar());
        }

        // This source hides both counts and their dividers, overriding the visibility set above;
        // the check runs even when drama info was null.
        if ("hotfeed_drama_horizontal".equals(watchTeleplayInfo.getSource())) {
            dramaNum.setVisibility(GONE);
            dramaNumLine.setVisibility(GONE);
            dramaHistoryNum.setVisibility(GONE);
            dramaHistoryNumLine.setVisibility(GONE);
        }
    }

    public void setLogProvider(PageInfoProvider provider) {
        dramaSubscribe.setLogProvider(provider);
    }

    /**
     * Empty or null text sets GONE, so the view takes no space; otherwise the view is made VISIBLE
     * again, which undoes a hide left over from an earlier bind.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        XrayTraceInstrument.exitViewOnClick();
    }
}
