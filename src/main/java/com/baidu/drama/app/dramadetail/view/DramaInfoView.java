/*
 * Binds one DramaDetailData onto the drama detail header. bindData is the entry point: it loads
 * the vertical poster twice (a small sharp cover and a full-width blurred background), fills the
 * episode and update texts, hands labels and title to the tag title view, and fills the
 * description, staff strip, review entry and novel entrance. updateLongTitle and updateDescribe
 * run only from bindData and read the same dataSource. Clicks on the review entry and the novel
 * entrance go to the DetailClickListener from setClickListener. The logProvider from
 * setLogProvider is passed to every show-log call, and onDestroy forwards to the staff strip.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.dramadetail.DetailClickListener;
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger;
import com.baidu.drama.app.dramadetail.model.DramaDetailData;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 剧集详情信息View
 */
@Instrumented
public class DramaInfoView extends MRelativeLayout<DramaDetailData> implements View.OnClickListener {
    /**
     * Passed as-is to DramaDetailLogger and to staffScroll, so setLogProvider must run before
     * bindData for the show events to carry page info.
     */
    private PageInfoProvider logProvider;
    @InjectView(R.id.drama_bg)
    private SimpleDraweeView bgImage;
    @InjectView(R.id.drama_img)
    private SimpleDraweeView coverImage;
    @InjectView(R.id.drama_title_label)
    private DramaTagTextView titleLabel;
    @InjectView(R.id.grade_level)
    private TextView gradeLevel;
    @InjectView(R.id.update_episode_num)
    private TextView updateEpisodeNum;
    @InjectView(R.id.update_frequency)
    private TextView updateFrequency;
    @InjectView(R.id.update_episode_num_line_split)
    private View updateEpisodeNumLineSplit;
    @InjectView(R.id.drama_describe)
    private TextView describe;
    @InjectView(R.id.drama_long_title)
    private TextView longTitle;
    @InjectView(R.id.nova_entrance)
    private RelativeLayout novaEntrance;
    @InjectView(R.id.novel_icon)
    private SimpleDraweeView novelIcon;
    @InjectView(R.id.book_info)
    private TextView bookInfo;
    @InjectView(R.id.go_to_read)
    private TextView goToRead;
    @InjectView(R.id.drama_staff_scroll)
    private DramaStaffHScrollView staffScroll;
    private DetailClickListener clickListener;

    public DramaInfoView(Context context) {
        this(context, null);
    }

    public DramaInfoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DramaInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView() {
        // Only the review entry is wired here; the novel entrance gets its listener in
        // bindNovelEntrance, and only when it is shown.
        gradeLevel.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // With no data set, nothing is bound and the views keep whatever they showed before.
        if (dataSource == null) {
            return;
        }

        if (dataSource.getDramaInfo() != null) {
            // The cover is decoded at 78x104 dip with fading off, so a rebind swaps the image
            // without a fade.
            DraweeImageLoader.with(getContext()).resizeDip(78, 104)
                    .load(dataSource.getDramaInfo().getPosterVertical())
                    .setFadeDuration(0).into(coverImage);
            // The same poster URL is decoded at full screen width by 211 dip and box-blurred to
            // serve as the header background.
            DraweeImageLoader.with(getContext()).resizeDip(DisplayUtils.getScreenWidth(getContext()), 211)
                    .load(dataSource.getDramaInfo().getPosterVertical())
                    .setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(6, 10))
                    .into(bgImage);
            updateEpisodeNum.setText(dataSource.getDramaInfo().getEpisodeCountStr());

            updateFrequency.setText(dataSource.getDramaInfo().getUpdateTimeText());
            // Without update-time text the divider between episode count and frequency is hidden,
            // so no separator is left dangling.
            if (TextUtils.isEmpty(dataSource.getDramaInfo().getUpdateTimeText())) {
                updateEpisodeNumLineSplit.setVisibility(GONE);
            }

            // Made visible first; bindTags hides it again when there are neither labels nor a
            // title.
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.bindTags(dataSource.getDramaInfo().getLabels(), dataSource.getDramaInfo().getTitle());

            // Both helpers re-check dataSource and getDramaInfo, so they stay harmless if called
            // on their own.
            updateLongTitle();
            updateDescribe();

            // A null id becomes "" so staffScroll and the logger always receive a string.
            String dramaId = dataSource.getDramaInfo().getDramaId();
            if (dramaId == null) {
                dramaId = "";
            }
            staffScroll.setData(dataSource.getStaffInfo(), dramaId);

            if (!TextUtils.isEmpty(dataSource.getDramaInfo().getRemarkRankText())) {
                gradeLevel.setText(dataSource.getDramaInfo().getRemarkRankText());
                gradeLevel.setVisibility(View.VISIBLE);
                // The last argument is true only for a non-null rank above zero, e.g. 8.5 gives
                // true while 0 or a missing rank gives false.
                DramaDetailLogger.logReviewEntranceShow(logProvider, dramaId, dataSource.getDramaInfo().getRemarkRank() != null && dataSource.getDramaInfo().getRemarkRank().doubleValue() > 0.0);
            } else {
                gradeLevel.setVisibility(View.GONE);
            }
        }
        // Sits outside the drama-info block, so the novel entrance is bound even when drama info
        // is missing.
        bindNovelEntrance(dataSource.getNovelInfo());
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
        // staffScroll is also given the provider, keeping its own logging on the same page info.
        staffScroll.setLogProvider(this.logProvider);
    }

    private void updateLongTitle() {
        if (dataSource == null || dataSource.getDramaInfo() == null) {
            return;
        }
        // Posted so it runs after the title has been laid out; before layout getLayout is null and
        // the title counts as not truncated.
        titleLabel.post(new Runnable() {
            @Override
            public void run() {
                if (titleLabel.getLayout() != null && titleLabel.getLayout().getEllipsisCount(0) > 0) {
                    longTitle.setVisibility(View.VISIBLE);
                    longTitle.setText(String.format("《%s》", dataSource.getDramaInfo().getTitle()));
                } else {
                    longTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Prefixes each category as "#tag" plus two spaces before the description and bolds every
     * prefix; with no categories the plain description is shown.
     */
    private void updateDescribe() {
        if (dataSource == null || dataSource.getDramaInfo() == null) {
            return;
        }
        String desStr = dataSource.getDramaInfo().getDescribe();
        int len = 0;
        StringBuilder builder = new StringBuilder();
        StringBuilder append;
        if (dataSource.getDramaInfo().getCategories() != null && dataSource.getDramaInfo().getCategories().size() > 0) {
            for (String tag : dataSource.getDramaInfo().getCategories()) {
                builder.append("#" + tag + "  ");
            }
            append = builder.append(desStr);
            SpannableString spanStr = new SpannableString(append);
            // spanStart stays one past each prefix start, so spanStart - 1 is the start and len
            // the end; for categories A and BC the text is "#A  #BC  desc" and the bold ranges are
            // 0..4 and 4..9.
            int spanStart = 1;
            for (String tag : dataSource.getDramaInfo().getCategories()) {
                String str = "#" + tag + "  ";
                len += str.length();
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), spanStart - 1, len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStart += str.length();
            }
            describe.setText(spanStr);
        } else {
            describe.setText(desStr);
        }
    }

    private void bindNovelEntrance(DramaDetailData.NovelInfo info) {
        // A null or empty novel info hides the whole entrance.
        if (info == null || info.isEmpty()) {
            novaEntrance.setVisibility(View.GONE);
        } else {
            // Without an icon URL the icon view is hidden instead of showing a stale or blank
            // image.
            if (!TextUtils.isEmpty(info.getIcon())) {
                DraweeImageLoader.with(getContext()).load(info.getIcon()).resizeDip(20, 19).setFadeDuration(0).into(novelIcon);
            } else {
                novelIcon.setVisibility(View.GONE);
            }
            bookInfo.setText(info.getText());
            goToRead.setText(info.getBtnText());
            novaEntrance.setOnClickListener(this);
            novaEntrance.setVisibility(VISIBLE);
            // The drama id falls back to "" when drama info is missing.
            DramaDetailLogger.logNovelGuideShow(logProvider, info.getBookId(), dataSource.getDramaInfo() != null ? dataSource.getDramaInfo().getDramaId() : "");
        }
    }

    public void setClickListener(DetailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // enterViewOnClick must be paired with exitViewOnClick on every path, which is why the
        // early return also calls exit.
        XrayTraceInstrument.enterViewOnClick(this, v);

        if (clickListener == null) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }
        // The view id decides the button type, so only the two views registered with this listener
        // lead to a callback.
        switch (v.getId()) {
            case R.id.grade_level:
                clickListener.onButtonClick(DetailClickListener.ButtonType.TYPE_REMARK_CLICK);
                break;
            case R.id.nova_entrance:
                clickListener.onButtonClick(DetailClickListener.ButtonType.TYPE_NOVEL_DETAIL);
                break;
            default:
                // do nothing
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    public void onDestroy() {
        // Forwards teardown to the staff strip; the owner must call it, since nothing here calls
        // it on detach.
        staffScroll.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_drama_detail_info;
    }
}
