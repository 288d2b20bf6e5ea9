/*
 * Fragment that shows a user profile header: avatar, nickname, fan and follow counts, intro,
 * constellation and sex. onCreateView inflates the layout and looks up every view. bindUserInfo
 * then fills those views and stores the profile and the isSelf flag, which the click handler and
 * follow logic read later. Clicks are routed by view id; most log an event and then open a scheme
 * page. A follow click makes sure the user is logged in, toggles the follow through
 * FollowRequests, then updates the button and fan count and posts a DetailParam on EventBus.
 */
package com.baidu.drama.app.my.profile;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.FollowInfo;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.drama.app.follow.FollowRequests;
import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginConfig;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.ImageShowActivity;
import com.baidu.drama.app.my.entity.UserProfile;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.facebook.drawee.generic.RoundingParams;

import org.greenrobot.eventbus.EventBus;

public class UserInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Public, static and non-final; SEX_FEMALE takes int's default 0. bindUserInfo compares
     * getSex() against the literals 1 and 0, not these fields.
     */
    public static int SEX_MALE = 1;
    public static int SEX_FEMALE;
    /**
     * Set from getActivity() in onCreate. The click-log calls cast it to PageInfoProvider, so the
     * host activity must implement that interface.
     */
    private Context mContext;
    private View rootView;

    private AvatarView avatarView;
    private TextView nickText;
    private TextView starText;
    private TextView sexText;
    private ImageView sexIcon;
    private TextView fansCountText;
    private TextView followCountText;
    private TextView fansTextLabel;
    private TextView followTextLabel;
    private TextView introText;
    private ImageView editIcon;
    private RelativeLayout sexLayout;
    private FollowView followView;

    private LinearLayout fansLayout;
    private LinearLayout followLayout;

    /**
     * isSelf and userProfile stay false and null until bindUserInfo runs, and the click paths
     * return early while no profile is bound.
     */
    private boolean isSelf;
    private UserProfile userProfile;
    /**
     * Written only by the fans click, holding the last user key sent to the fans page.
     */
    private String fansInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the XML root's layout_ attributes are not
        // resolved against container.
        rootView = inflater.inflate(R.layout.view_my_userinfo, null);
        // Must run before bindUserInfo, which uses every view field this fills.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        avatarView = (AvatarView) rootView.findViewById(R.id.avatar_icon);
        RoundingParams roundingParams = new RoundingParams();
        // Rounds the avatar corners by 4 dp converted to pixels for this context.
        int cornerRadius = DisplayUtils.dip2px(mContext, 4);
        roundingParams.setCornersRadius(cornerRadius);
        avatarView.setRoundingParams(roundingParams);
        nickText = (TextView) rootView.findViewById(R.id.tv_nick);
        editIcon = (ImageView) rootView.findViewById(R.id.iv_edit);
        followView = (FollowView) rootView.findViewById(R.id.tv_follow_status);
        sexLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sex);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        sexIcon = (ImageView) rootView.findViewById(R.id.iv_sex);
        starText = (TextView) rootView.findViewById(R.id.tv_star);
        introText = (TextView) rootView.findViewById(R.id.tv_intro);
        fansCountText = (TextView) rootView.findViewById(R.id.tv_fans_num);
        followCountText = (TextView) rootView.findViewById(R.id.tv_follow_num);
        fansTextLabel = (TextView) rootView.findViewById(R.id.tv_fans_text);
        followTextLabel = (TextView) rootView.findViewById(R.id.tv_follow_text);
        fansLayout = (LinearLayout) rootView.findViewById(R.id.ll_fans);
        followLayout = (LinearLayout) rootView.findViewById(R.id.ll_follow);
        bindClickListeners();
    }

    private void bindClickListeners() {
        avatarView.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        followView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checked before the switch, so a tap it rejects is neither logged nor handled.
        if (DisplayUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // head
            case R.id.avatar_icon:
                // The host context must implement PageInfoProvider or this cast throws. The click
                // is logged before the null checks, so it is logged even when nothing opens.
                LogEventBuilder.create((PageInfoProvider) mContext).asClick().withValue("head").send("1207");
                if (userProfile == null) {
                    return;
                }
                // Tapping your own avatar opens the edit page keyed by the user key. Tapping
                // another user's avatar opens the large-avatar viewer.
                if (isSelf) {
                    if (TextUtils.isEmpty(userProfile.getUserKey())) {
                        return;
                    }
                    Bundle editBundle = new Bundle();
                    editBundle.putString("user_edit_info",
                            userProfile.getUserKey());
                    SchemeLauncher.launchSchemeWithExtras(mContext,
                            "bddrama://author/userEdit",
                            editBundle);
                } else {
                    // The avatar's on-screen bounds are passed to ImageShowActivity together with
                    // the big avatar URL.
                    Rect judgeRect = new Rect();
                    v.getGlobalVisibleRect(judgeRect);
                    ImageShowActivity.start(v.getContext(),
                            judgeRect,
                            userProfile.getBigAvatar());
                }
                break;
            case R.id.tv_follow_status:
                // A logged-in user follows at once. Otherwise follow() runs only after a
                // successful login, and a cancel does nothing; follow() checks login again on its
                // own.
                if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
                    follow();
                } else {
                    // A static tag is set on LoginConfig just before each login flow starts.
                    LoginConfig.loginTag = "bf_skr";
                    LoginFlow.startLogin(getContext(), new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            follow();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            // edit
            case R.id.iv_edit:
                LogEventBuilder.create(((PageInfoProvider) mContext)).asClick().withValue("profile_edit")
                        .send("1207");
                // The click is already logged here. With no profile or an empty user key, the
                // method returns without launching anything; the fans and follow cases use the
                // same guard.
                if (userProfile == null || TextUtils.isEmpty(userProfile.getUserKey())) {
                    return;
                }
                Bundle editBundle = new Bundle();
                editBundle.putString("user_edit_info", userProfile.getUserKey());
                SchemeLauncher.launchSchemeWithExtras(mContext, "bddrama://author/userEdit",
                        editBundle);
                break;
            case R.id.ll_fans:
                LogEventBuilder.create(((PageInfoProvider) mContext)).asClick().withValue("fans")
                        .send("1207");
                if (userProfile == null || TextUtils.isEmpty(userProfile.getUserKey())) {
                    return;
                }
                fansInfo = userProfile.getUserKey();
                Bundle fansBundle = new Bundle();
                fansBundle.putString("fans_info", fansInfo);
                SchemeLauncher.launchSchemeWithExtras(mContext, "bddrama://author/fans",
                        fansBundle);
                break;
            case R.id.ll_follow:
                LogEventBuilder.create(((PageInfoProvider) mContext)).asClick().withValue("followed")
                        .send("1207");
                if (userProfile == null || TextUtils.isEmpty(userProfile.getUserKey())) {
                    return;
                }
                Bundle followBundle = new Bundle();
                followBundle.putString("follow_info", userProfile.getUserKey());
                SchemeLauncher.launchSchemeWithExtras(mContext, "bddrama://author/follows",
                        followBundle);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a follow toggle for userInfo. On success it updates the button, posts an EventBus
     * event and adjusts the shown fan count; on failure it changes nothing in the view.
     */
    private void doFollow(final com.baidu.drama.app.detail.entity.UserInfo userInfo,
                          final FollowInfo followInfo) {
        // Tags the button with this exact FollowInfo. A success response restyles the button only
        // if the tag is still the same object, so a later doFollow call stops an earlier reply
        // from overwriting it.
        followView.setTag(followInfo);
        FollowRequests.FollowCallback followCallback = new FollowRequests.FollowCallback() {

            @Override
            public void onSuccess() {
                if (followInfo != null) {
                    Object tag = followView.getTag();
                    if (tag == followInfo) {
                        followView.applyFollowState(followInfo);
                    }
                }
                if (followInfo != null) {
                    // Posts a DetailParam carrying 1, the user key and the isFans state, for any
                    // EventBus subscribers.
                    EventBus.getDefault().post(new DetailParam(1, userInfo.getUk(), followInfo.isFans()));
                }
                // Adjust the shown fan count to the new follow state
                try {
                    // Worked cases: a false isFans() turns "12" into "11" and leaves "0" as it is.
                    // A true isFans() turns "9998" into "9999", and "9999" becomes the fixed text
                    // "1万". Text that parseInt can't read, such as "1万", throws, and the catch
                    // leaves the count unchanged.
                    String countText = fansCountText.getText().toString();
                    int count = Integer.parseInt(countText);
                    if (!followInfo.isFans()) {
                        if (count > 0) {
                            --count;
                            fansCountText.setText(count + "");
                        }
                    } else if (count < 9999) {
                        ++count;
                        fansCountText.setText(count + "");
                    } else if (count == 9999) {
                        fansCountText.setText("1万");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {

            }
        };

        // Copies the profile's follow state onto the UserInfo, then wraps it in the follow-package
        // FollowInfo, a different class from the detail FollowInfo used above, which is what
        // toggleFollow takes.
        userInfo.setFollowInfo(userProfile.getFollowInfo());
        com.baidu.drama.app.follow.entity.FollowInfo mFollowInfo = new com.baidu.drama.app.follow.entity
                .FollowInfo();
        mFollowInfo.setAuthorInfo(userInfo);
        // This wrapper only forwards to followCallback, whose onFailure is empty, so a failed
        // toggle leaves the button and counts untouched.
        FollowRequests.toggleFollow(mFollowInfo, new FollowRequests.FollowCallback() {

            @Override
            public void onSuccess() {
                if (followCallback != null) {
                    followCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                if (followCallback != null) {
                    followCallback.onFailure(errorNo, errorMsg);
                }
            }
        });
    }

    /**
     * Returns before logging when no profile is bound. Otherwise it logs the follow click and
     * builds the target UserInfo from the profile's user key.
     */
    public void follow() {
        if (userProfile == null) {
            return;
        }
        LogEventBuilder.create(((PageInfoProvider) mContext)).asClick().withValue("follow")
                .send("1193");
        final com.baidu.drama.app.detail.entity.UserInfo userInfo = new com.baidu.drama.app.detail.entity.UserInfo(userProfile.getUserKey());
        final FollowInfo followInfo = userProfile.getFollowInfo();
        if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
            doFollow(userInfo, followInfo);
        } else {
            LoginConfig.loginTag = "bf_skr";
            LoginFlow.startLogin(mContext, new LoginCallback() {

                @Override
                public void onSuccess() {
                    doFollow(userInfo, followInfo);
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }

    /**
     * A null profile is ignored and the previous state is kept. Call this only after onCreateView,
     * because it writes to the views found in initView.
     */
    public void bindUserInfo(UserProfile userProfile) {
        if (userProfile == null) {
            return;
        }
        this.userProfile = userProfile;
        isSelf = this.userProfile.isMine();

        // Your own profile shows the edit icon and hides the follow button. Any other profile
        // shows the follow button, styled from its FollowInfo when one is present.
        if (isSelf) {
            editIcon.setVisibility(View.VISIBLE);
            followView.setVisibility(View.GONE);
        } else {
            editIcon.setVisibility(View.GONE);
            followView.setVisibility(View.VISIBLE);
            if (this.userProfile.getFollowInfo() != null) {
                followView.applyFollowState(this.userProfile.getFollowInfo());
            }
        }

        // The avatar's tag holds the last URL loaded. An unchanged, non-empty URL skips
        // setAvatarWithFade, so rebinding the same profile does not reload the image.
        String url = (String) avatarView.getTag();
        if (!TextUtils.isEmpty(url) && this.userProfile.getAvatar().equals(url)) {

        } else {
            avatarView.setAvatarWithFade(this.userProfile.getAvatar(), 0);
            avatarView.setTag(this.userProfile.getAvatar());
        }

        nickText.setText(this.userProfile.getNick());

        fansCountText.setText(this.userProfile.getFansNumStr());
        fansTextLabel.setText(this.userProfile.getFansText());

        followCountText.setText(this.userProfile.getFollowNumStr());
        followTextLabel.setText(this.userProfile.getFollowText());

        // An empty description falls back to the R.string.intro text.
        if (TextUtils.isEmpty(this.userProfile.getDescribe())) {
            introText.setText(mContext.getResources().getString(R.string.intro));
        } else {
            introText.setText(this.userProfile.getDescribe());
        }

        // Shows or hides the constellation first; the sex branch below may hide it again.
        setTextOrHide(starText, this.userProfile.getConstellation());

        sexLayout.setVisibility(View.VISIBLE);
        sexIcon.setVisibility(View.VISIBLE);
        // Sex 1 shows the male icon and text, 0 the female ones. Any other value hides the icon
        // and moves the constellation into sexText with starText hidden. With no constellation,
        // the whole sex row turns INVISIBLE and still takes up its space.
        if (this.userProfile.getSex() == 1) {
            sexIcon.setImageResource(R.drawable.icon_mine_boy);
            sexText.setText(mContext.getResources().getString(R.string.male));
        } else if (this.userProfile.getSex() == 0){
            sexIcon.setImageResource(R.drawable.icon_mine_girl);
            sexText.setText(mContext.getResources().getString(R.string.female));
        } else {
            sexIcon.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(this.userProfile.getConstellation())) {
                starText.setVisibility(View.GONE);
                sexText.setText(this.userProfile.getConstellation());
            } else {
                sexLayout.setVisibility(View.INVISIBLE);
            }
            // Adds 6 dp of left padding only in the no-icon branch.
            sexText.setPadding(DisplayUtils.dip2px(mContext, 6), 0, 0, 0);
        }

    }

    /**
     * Hides the view (GONE) for null or empty text; otherwise makes it visible and sets the text.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
