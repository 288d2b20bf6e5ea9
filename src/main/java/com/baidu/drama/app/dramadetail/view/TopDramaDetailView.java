/*
 * Top section of the drama detail page, stacking the title, interaction info, description, episode
 * count and continue-watching button in a vertical layout. bindDetail fills these from a
 * DramaDetailModel and passes the same model on to the interaction view. Taps on the continue
 * button or on the interaction area are reported to one DetailClickListener as a button type.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.dramadetail.DetailClickListener;
import com.baidu.drama.app.dramadetail.model.DramaDetailModel;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 视频详情页上面部分 标题+互动信息+简介+集数+续播按钮 view
 */

@Instrumented
public class TopDramaDetailView extends MLinearLayout<Void> implements View.OnClickListener {

    // 视频标题标签
    @InjectView(R.id.drama_title)
    private TagTextView titleView;
    // 作者信息和互动信息等
    @InjectView(R.id.drama_interact_info)
    private DramaInteractInfoView interactInfoView;
    // 描述信息
    @InjectView(R.id.describe_info)
    private ExpandableTextView describeView;
    // 分集信息
    @InjectView(R.id.episode_count)
    private UnderLineTextView episodeCountView;
    // 续播按钮
    @InjectView(R.id.continue_watch)
    private TextView continueWatchView;

    private DetailClickListener clickListener;

    public TopDramaDetailView(Context context) {
        this(context, null);
    }

    public TopDramaDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopDramaDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView() {
        setOrientation(VERTICAL);
        // Registers this view as the click handler for both children, and onClick tells them apart
        // by identity.
        continueWatchView.setOnClickListener(this);
        interactInfoView.setOnClickListener(this);
    }


    @Override
    protected void onViewReady() {

    }

    @Override
    protected void bindData() {
    }

    /**
     * Without a listener, clicks are still traced but otherwise ignored.
     */
    public void setClickListener(DetailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Text fields are set as given, including null or empty values; only the tag, the continue
     * text and the nested objects are checked. The interaction view is bound even when the drama
     * info is missing, because it null-checks the model itself.
     */
    public void bindDetail(DramaDetailModel dramaDetailModel) {
        if (dramaDetailModel == null) {
            return;
        }

        if (dramaDetailModel.getDramaInfo() != null) {
            if (!TextUtils.isEmpty(dramaDetailModel.getDramaInfo().getTag())) {
                titleView.setTagAndText(dramaDetailModel.getDramaInfo().getTag(), dramaDetailModel.getDramaInfo().getTitle());
            } else {
                titleView.setText(dramaDetailModel.getDramaInfo().getTitle());
            }

            describeView.setText(dramaDetailModel.getDramaInfo().getDescription());

            episodeCountView.setText(dramaDetailModel.getDramaInfo().getEpisodeCount());
            // Starts empty, so a missing play record hides the continue button below.
            String continuePlayStamp = "";
            if (dramaDetailModel.getPlayRecord() != null) {
                continuePlayStamp = dramaDetailModel.getPlayRecord().getContinueText();
            }
            // The button shows only when there is resume text and the model type differs from the
            // literal checked here. Its label is a string resource prefix followed by that text.
            if (!TextUtils.isEmpty(continuePlayStamp)
                    && !"dramadetail_drama_horizonta".equals(dramaDetailModel.getType())) {
                String info = getResources().getString(R.string.watch_info_Prdfix) + continuePlayStamp;
                continueWatchView.setVisibility(VISIBLE);
                continueWatchView.setText(info);
            } else {
                continueWatchView.setVisibility(GONE);
            }
        }
        interactInfoView.bindDetail(dramaDetailModel);
    }

    @Override
    public void onClick(View v) {
        // Every return path calls exitViewOnClick, which keeps the trace enter and exit calls
        // paired.
        XrayTraceInstrument.enterViewOnClick(this, v);
        if (clickListener == null) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }
        if (v == continueWatchView) {
            clickListener.onButtonClick(DetailClickListener.ButtonType.TYPE_CONTINUE_CLICK);
        } else if (v == interactInfoView) {
            clickListener.onButtonClick(DetailClickListener.ButtonType.TYPE_AUTHER_CLICK);
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_drama_detail;
    }

}
