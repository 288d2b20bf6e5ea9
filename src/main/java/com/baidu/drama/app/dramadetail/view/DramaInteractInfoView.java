/*
 * Shows the author name and avatar, a subscribe button, and like and watch counts for one drama,
 * filled from a DramaDetailModel. The framework base class inflates the layout from getLayoutResId
 * and injects the annotated views. onViewReady then styles them and hides the subscribe button.
 * bindDetail later reveals the button and fills whichever parts of the model are present. An empty
 * text field hides its TextView instead of leaving a blank gap.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.drama.app.dramadetail.model.DramaDetailModel;
import com.baidu.drama.app.popular.view.SubscribleDramaView;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;
import com.facebook.drawee.generic.RoundingParams;

/*
 * 视频各种互动信息,有次上方作者信息和视频关注，喜欢（点赞），观看数
 */
public class DramaInteractInfoView extends MRelativeLayout<Void> {

    // 作者名
    @InjectView(R.id.author_name)
    private TextView authorNameView;
    // 作者头像
    @InjectView(R.id.avatar_icon)
    private AvatarView avatarView;
    // 视频关注
    @InjectView(R.id.drama_trace)
    private SubscribleDramaView subscribeView;
    //视频喜欢
    @InjectView(R.id.drama_like)
    private TextView likeView;
    //视频观看数
    @InjectView(R.id.watch_info)
    private TextView watchInfoView;

    public DramaInteractInfoView(Context context) {
        this(context, null);
    }

    public DramaInteractInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DramaInteractInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onViewReady() {
        // The subscribe button stays hidden until bindDetail receives a non-null model, so a view
        // that is never bound shows no button.
        subscribeView.setWithoutBg(R.drawable.bg_button_without_zhui_nogradient);
        subscribeView.setWithoutTextColor(R.color.black);
        subscribeView.setVisibility(GONE);
        // Rounds the avatar corners with a 2dp radius, converted to pixels for the current screen.
        avatarView.setRoundingParams(
                new RoundingParams().setCornersRadius((float) DisplayUtils.dip2px(getContext(), 2.0F)));
    }

    @Override
    protected void bindData() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_drama_detail_interact;
    }

    /**
     * Each nested object is null-checked on its own, so a partial model updates only the matching
     * views. Views whose data is missing keep whatever they showed before. A null model changes
     * nothing, not even the subscribe button's visibility.
     */
    public void bindDetail(DramaDetailModel dramaDetailModel) {
        if (dramaDetailModel == null) {
            return;
        }
        subscribeView.setVisibility(VISIBLE);

        if (dramaDetailModel.getDramaInfo() != null) {
            if (dramaDetailModel.getDramaInfo().getInteractInfo() != null) {
                setTextOrHide(likeView, dramaDetailModel.getDramaInfo().getInteractInfo().getLikeCount());
                setTextOrHide(watchInfoView, dramaDetailModel.getDramaInfo().getInteractInfo().getWatchCount());
            }
            if (dramaDetailModel.getDramaInfo().getSubscribeInfo() != null) {
                subscribeView.setDramaSubscribeInfo(dramaDetailModel.getDramaInfo().getSubscribeInfo());
            }
        }
        if (dramaDetailModel.getAuthor() != null) {
            setTextOrHide(authorNameView, dramaDetailModel.getAuthor().getName());
            avatarView.setAvatar(dramaDetailModel.getAuthor().getAvatar());
        }
    }

    /**
     * Null or empty text hides the view. Otherwise the view is made visible again, so a reused
     * view comes back after an earlier empty value.
     */
    private void setTextOrHide(TextView targetTextView, String text) {
        if (TextUtils.isEmpty(text)) {
            targetTextView.setVisibility(GONE);
        } else {
            targetTextView.setVisibility(VISIBLE);
            targetTextView.setText(text);
        }
    }

}
