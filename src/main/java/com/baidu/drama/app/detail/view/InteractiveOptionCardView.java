/*
 * Shows an interactive episode's question and its answer choices as a two-column card. bindData
 * takes the StoryNode from EpisodeDetail.getEpisode, sets the title and rebuilds one option view
 * per choice, in order. Building each view sends a display log; tapping a view sends a click log,
 * dims it and hands the choice to OptionClickListener. Both logs read their ids from the last
 * bound detail. Visibility is driven from outside through show and hide, and every touch on the
 * card is consumed so it does not reach views behind it.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DetailNode;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.StoryNode;
import com.baidu.drama.app.detail.entity.VideoInfo;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.app.search.view.utils.FlowLayout;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.List;

import common.log.LogParams;

public class InteractiveOptionCardView extends FrameLayout implements StatusViewController.StatusView {

    private TextView titleView;
    private Context mContext;
    /**
     * Last detail passed to bindData that had an episode; the report methods take the vid, drama
     * id and episode id from it.
     */
    private EpisodeDetail interactiveData;
    private FlowLayout optionsContainer;
    private OptionClickListener optionClickListener;
    private PageInfoProvider logProvider;

    /**
     * onOptionsLoaded fires once for every option added, not once per bind; onOptionClick is
     * always followed by onHide.
     */
    public interface OptionClickListener {
        void onOptionsLoaded();

        void onHide();

        void onOptionClick(DetailNode option);
    }

    public void setIOnClickOptionListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public InteractiveOptionCardView(Context context) {
        this(context, null);
    }

    public InteractiveOptionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InteractiveOptionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_interactive_option_card, this);
        titleView = (TextView) findViewById(R.id.interactive_title);
        optionsContainer = (FlowLayout) findViewById(R.id.options_container);
        // Caps the flow at two options per row, so the choices pair up as A B, then C D.
        optionsContainer.setMaxColumn(2);
    }

    /**
     * 为容器添加选项
     *
     * @param option 当前DetailNode节点
     * @param index  当前选项的索引位置
     */
    private void addOptionView(final DetailNode option, int index) {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        // Gap placed between the two columns: the screen width minus 50dp and 304dp. For example,
        // a 1080px screen at density 3 gives 1080 - 150 - 912 = 18px; only even indices, the left
        // column, get it.
        int rightMargin = screenWidth - DisplayUtils.dip2px(getContext(), 50f) - DisplayUtils.dip2px(getContext(), 304f);
        if (index % 2 == 0) {
            params.rightMargin = rightMargin;
        }
        params.bottomMargin = DisplayUtils.dip2px(getContext(), 12f);
        View optionRoot = LayoutInflater.from(mContext).inflate(R.layout.view_item_interactive_option, null);
        TextView mOptionText = (TextView) optionRoot.findViewById(R.id.option_text);
        ImageView mOptionImage = (ImageView) optionRoot.findViewById(R.id.option_image);
        mOptionText.setText(option.getContent());
        // Indices 0 to 2 get the A, B and C badges; every later index reuses the D badge.
        switch (index) {
            case 0:
                mOptionImage.setImageResource(R.drawable.icon_interactive_option_a);
                break;
            case 1:
                mOptionImage.setImageResource(R.drawable.icon_interactive_option_b);
                break;
            case 2:
                mOptionImage.setImageResource(R.drawable.icon_interactive_option_c);
                break;
            default:
                mOptionImage.setImageResource(R.drawable.icon_interactive_option_d);
                break;
        }
        optionRoot.setLayoutParams(params);
        optionRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The click is logged before the listener runs, with the option's content as its
                // name.
                reportOptionClicked(option.getContent());
                // The tapped option stays dimmed until the next bindData replaces the option
                // views.
                v.setAlpha(0.3f);
                if (optionClickListener != null) {
                    optionClickListener.onOptionClick(option);
                    optionClickListener.onHide();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // The display log goes out as each option is built, so one bind with three choices sends
        // three logs.
        reportOptionShown(option.getContent());
        optionsContainer.addView(optionRoot);
        if (optionClickListener != null) {
            optionClickListener.onOptionsLoaded();
        }
    }

    /**
     * 绑定数据，顺便打印log
     *
     * @param detail detail内容
     */
    public void bindData(EpisodeDetail detail) {
        if (detail == null) {
            return;
        }
        if (detail.getEpisode() == null) {
            return;
        }
        // The detail is kept even when it has no choices, so later logs read from it.
        interactiveData = detail;
        StoryNode question = detail.getEpisode();
        // An empty choice list hides the card and keeps the old option views. bindData never sets
        // VISIBLE; show does.
        if (question.getChoices() == null || question.getChoices().size() == 0) {
            setVisibility(GONE);
            return;
        }
        interactiveData = detail;
        // Old options are removed first, so a rebind does not add to the previous set.
        optionsContainer.removeAllViews();
        titleView.setText(question.getQuestion());
        int index = 0;
        List<DetailNode> options = question.getChoices();
        for (DetailNode option : options) {
            addOptionView(option, index);
            index += 1;
        }
    }

    /**
     * 消耗事件，拦截点击事件
     *
     * @param event 点击事件
     * @return 总是返回true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    /**
     * 选项展示事件上报
     *
     * @param optionContent 选项文案
     */
    private void reportOptionShown(String optionContent) {
        // vid stays empty when the episode has no play info; with nothing bound, no log is sent.
        String vid = "";
        if (interactiveData == null) {
            return;
        }
        StoryNode node = interactiveData.getEpisode();
        if (node != null) {
            VideoInfo videoInfo = node.getPlayInfo();
            if (videoInfo != null) {
                vid = videoInfo.getVid();
            }
        }
        String dramaId = interactiveData.getDramaInfo().getDramaId();
        String episodeId = interactiveData.getWatchInfo().getEpisodeId();

        //log参数和日志展示处理
        LogParams params = LogParams.create()
                .withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId).withName(optionContent);
        // The shown and click logs share event id 1207 and value inter_choice, differing only in
        // display versus click type.
        LogEventBuilder.create(logProvider).asDisplay().withValue("inter_choice").withExtra(params).send("1207");
    }

    /**
     * 选项点击事件上报
     *
     * @param optionContent 选项文案
     */
    private void reportOptionClicked(String optionContent) {
        String vid = "";
        if (interactiveData != null) {
            VideoInfo videoInfo = interactiveData.getEpisode().getPlayInfo();
            if (videoInfo != null) {
                vid = videoInfo.getVid();
            }
        }
        String dramaId = interactiveData.getDramaInfo().getDramaId();
        String episodeId = interactiveData.getWatchInfo().getEpisodeId();
        // 日志发送
        LogParams params = LogParams.create()
                .withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId).withName(optionContent);
        LogEventBuilder.create(logProvider).asClick().withValue("inter_choice").withExtra(params).send("1207");
    }
}
