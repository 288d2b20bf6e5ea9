/*
 * Bottom bar of the drama detail page, holding subscribe, share and continue-watch controls bound
 * to a DramaDetailData. onInitView styles the subscribe view and wires the click listeners;
 * bindData passes the subscribe info on and recomputes the continue label. Clicks go through
 * onClick to shareDrama, which builds a share dialog with tracking and result toasts. The other
 * path is continueWatch, which picks an episode, packs a Bundle and launches its scheme. The host
 * sets the log provider and the data linkage key, and both click paths read them at click time.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.ShareInfo;
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger;
import com.baidu.drama.app.dramadetail.model.DramaDetailData;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.popular.view.SubscribleDramaView;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.share.ShareHelper;
import com.baidu.drama.app.share.ShareReporter;
import com.baidu.drama.app.share.ShareType;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.share.BaiduException;
import common.share.ShareCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 剧集详情页底部栏
 */
@Instrumented
public class DramaDetailBottomBar extends MRelativeLayout<DramaDetailData> implements View.OnClickListener {

    /**
     * Shared with subscribeView and passed to every log call. When it is null, the
     * DramaDetailLogger calls return without sending.
     */
    private PageInfoProvider logProvider;

    /**
     * Replaced with a new helper on every share tap.
     */
    private ShareHelper shareHelper;

    @InjectView(R.id.drama_trace)
    private SubscribleDramaView subscribeView;

    @InjectView(R.id.drama_share)
    private TextView shareView;

    @InjectView(R.id.drama_continue_watch)
    private TextView continueWatchView;

    /**
     * Passed to the launched page as key_data_linkage; stays null unless setDataLinkageKey is
     * called.
     */
    private String dataLinkageKey;

    public DramaDetailBottomBar(Context context) {
        this(context, null);
    }

    public DramaDetailBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DramaDetailBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView() {
        setPadding(dipToPx(10), 0, dipToPx(17), 0);
        subscribeView.setBoldText();
        subscribeView.setIsRegisterEventBus(false);
        subscribeView.setTextSize(13);
        subscribeView.setTextColor(R.color.color_btn_gradient_start,R.color.color_btn_gradient_end);
        shareView.setOnClickListener(this);
        continueWatchView.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // With null data nothing is touched, so the subscribe state and the continue label keep
        // whatever they showed before.
        if (dataSource == null) {
            return;
        }
        if (dataSource.getDramaInfo() != null) {
            subscribeView.setDramaSubscribeInfo(dataSource.getDramaInfo().getSubscribeInfo());
        }

        updateContinueText();
    }

    /**
     * Uses subscribeView, so call it only after the views are injected. The subscribe button then
     * logs under the same page info as the bar.
     */
    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
        subscribeView.setLogProvider(this.logProvider);
    }

    public void setDataLinkageKey(String dataLinkageKey) {
        this.dataLinkageKey = dataLinkageKey;
    }

    public PageInfoProvider getLogProvider() {
        return logProvider;
    }

    private void updateContinueText() {
        String txtKey = "";
        // Called only from bindData after its null check, so dataSource is non-null here. With no
        // watch info, txtKey stays empty and the start text is used.
        if (dataSource.getWatchInfo() != null) {
            // A finished episode that has a next one shows the next episode's order. Otherwise the
            // watched episode's own order is shown, even if that episode is finished.
            if (dataSource.getWatchInfo().getPlayProgressInfo() != null
                    && dataSource.getWatchInfo().getPlayProgressInfo().isFinish()
                    && dataSource.getWatchInfo().getPlayProgressInfo().getNextWatchInfo() != null) {
                txtKey = dataSource.getWatchInfo().getPlayProgressInfo().getNextWatchInfo().getEpisodeOrderStr();
            } else {
                txtKey = dataSource.getWatchInfo().getEpisodeOrderStr();
            }
        }
        // 横版短剧模板不拼接集数
        if (!TextUtils.isEmpty(txtKey) && !"dramadetail_drama_horizonta".equals(dataSource.getTplName())) {
            // Example: continue text "Continue " and order "EP3" give "Continue EP3". The two are
            // joined with no separator, so any spacing must be in the continue text itself.
            // Without continue text, the continue_watch format string receives the order.
            String content;
            if (dataSource.getExtInfo() != null && !TextUtils.isEmpty(dataSource.getExtInfo().getContinueText())) {
                content = dataSource.getExtInfo().getContinueText() + txtKey;
            } else {
                content = String.format(mContext.getString(R.string.continue_watch), txtKey);
            }
            continueWatchView.setText(content);
        } else {
            // Reached when there is no order or the template is the horizontal one. Uses the ext
            // default text if it is non-empty, otherwise the start_to_watch string.
            String content;
            if (dataSource.getExtInfo() != null && !TextUtils.isEmpty(dataSource.getExtInfo().getDefaultText())) {
                content = dataSource.getExtInfo().getDefaultText();
            } else {
                content = mContext.getString(R.string.start_to_watch);
            }
            continueWatchView.setText(content);
        }
    }

    private int dipToPx(float dip) {
        return DisplayUtils.dip2px(getContext(), dip);
    }

    @Override
    public void onClick(View v) {
        // Enter and exit calls bracket the switch. No branch returns early, so each enter is
        // matched by an exit unless a handler throws.
        XrayTraceInstrument.enterViewOnClick(this, v);
        switch (v.getId()) {
            case R.id.drama_share:
                shareDrama();
                break;
            case R.id.drama_continue_watch:
                continueWatch();
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    private void shareDrama() {
        shareHelper = new ShareHelper(mContext);
        // With no drama info nothing happens: no dialog and no logs.
        if (dataSource != null && dataSource.getDramaInfo() != null) {
            ShareInfo shareInfo = dataSource.getDramaInfo().getShareInfo();
            // Without share info the dialog still opens, with the helper's fields left unset.
            if (shareInfo != null) {
                shareHelper.setTitle(shareInfo.getTitle())
                        .setSummary(shareInfo.getText())
                        .setImageUrl(shareInfo.getPoster())
                        .setLinkUrl(shareInfo.getUrl())
                        .setType(shareInfo.getShareType());
            }
            // The track listener and the result callback are set only after the dialog is shown.
            shareHelper.showShareDialog(mContext);
            // ubc 日志埋点
            shareHelper.setTrackListener(new ShareHelper.ShareTrackListener() {
                @Override
                public void track(int shareTo, String logKey) {
                    // Reads dataSource when the callback fires, so the id comes from the data
                    // bound at that time; the drama type is sent empty.
                    DramaDetailLogger.logShareTo(getLogProvider(), dataSource.getDramaInfo().getDramaId(), shareTo, "");
                    ShareReporter.reportShare(dataSource.getDramaInfo().getDramaId(), ShareType.DRAMA.getValue());
                }
            });

            shareHelper.setShareCallback(new ShareCallback() {
                @Override
                public void onComplete() {
                    // All three success callbacks show the same toast.
                    ToastUtil.showResource(R.string.poetize_share_success);
                }

                @Override
                public void onComplete(JSONObject result) {
                    ToastUtil.showResource(R.string.poetize_share_success);
                }

                @Override
                public void onJsonArray(JSONArray jsonArray) {
                    ToastUtil.showResource(R.string.poetize_share_success);
                }

                @Override
                public void onCancel() {
                    ToastUtil.showResource(R.string.poetize_share_canceled);
                }

                @Override
                public void onError(BaiduException exception) {
                    ToastUtil.showResource(R.string.share_failed);
                }
            });

            // The share tap is logged as soon as the dialog opens, whatever the user picks
            // afterward.
            DramaDetailLogger.logShare(getLogProvider(), dataSource.getDramaInfo().getDramaId());
        }
    }

    private void continueWatch() {
        if (dataSource == null) {
            return;
        }
        DramaEpisode dramaInfo = dataSource.getWatchInfo();
        // Falls back to the first episode. getEpisodes must not be null, and an empty list leaves
        // dramaInfo null so that the method returns.
        if (dramaInfo == null) {
            // 如果没有获取到继续观看剧集，则直接跳转到第一集
            if (dataSource.getEpisodes().size() > 0) {
                dramaInfo = dataSource.getEpisodes().get(0);
            }
        }
        if (dramaInfo == null) {
            return;
        }
        // Example: episode 3 finished with episode 4 as its next episode and type 1 launches
        // episode 4; the same case with type 0 relaunches episode 3.
        if (dramaInfo.getPlayProgressInfo() != null
                && dramaInfo.getPlayProgressInfo().isFinish()
                && dramaInfo.getPlayProgressInfo().getNextWatchInfo() != null
                && dramaInfo.getType() == 1) {
            // Unlike the label in updateContinueText, navigation moves to the next episode only
            // when type is 1.
            dramaInfo = dramaInfo.getPlayProgressInfo().getNextWatchInfo();
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_data_linkage", dataLinkageKey);
        if (getLogProvider() != null) {
            // 来源页面标识
            bundle.putString("prepage", getLogProvider().getPage());
            bundle.putString("presubpage", getLogProvider().getSubpage());
        }
        // 已经记录日志的不再重复记录
        bundle.putBoolean("key_log_drama_click", false);
        bundle.putBoolean("key_log_episode_click", false);

        // 未看完的剧集，传递上次播放位置
        if (dramaInfo.getPlayProgressInfo() != null
                && dramaInfo.getPlayProgressInfo().hasPlayed()
                && !dramaInfo.getPlayProgressInfo().isFinish()
                && dramaInfo.getType() == 1) {
            // After the next-episode switch, this checks the chosen episode's own progress, so a
            // next episode that was never played gets no play_at.
            bundle.putDouble("play_at", dramaInfo.getPlayProgressInfo().getPlayAt());
        }
        // Launches the episode's cmd scheme with the bundle as extras, before any logging.
        SchemeLauncher.launchSchemeWithExtras(getContext(), dramaInfo.getCmd(), bundle);

        // ubc 埋点
        PopularUbcLogger.logEpisodeClick(getLogProvider(), dramaInfo.getDramaId(), 0, dramaInfo.getEpisodeId(), dramaInfo.getLogExt());
        // Above this, the episode click is logged at position 0 for every launch. The drama click
        // and watching history events below also need drama info.
        if (dataSource.getDramaInfo() != null) {
            PopularUbcLogger.logDramaItemClick(getLogProvider(), 0, dataSource.getDramaInfo());
            DramaDetailLogger.logWatchingHistory(getLogProvider(), dataSource.getDramaInfo().getDramaId());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_drama_detail_bottom_bar;
    }
}
