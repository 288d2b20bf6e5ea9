/*
 * Fills the drawer's user header from a UserProfile: avatar, name, and fans and follow counts with
 * their labels. Each bind call writes the views and wires the clicks. The avatar and name log an
 * author click and open the profile's cmd scheme. The four count and label views share one
 * FollowClickListener, which opens the fans or follow list for the logged-in user.
 * refreshFollowCount rewrites only the follow count, reading from the SlideDataManager singleton
 * instead of the profile passed to bind.
 */
package com.baidu.drama.app.home.ui.drawer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.home.model.UserProfile;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.FansActivity;
import com.baidu.drama.app.my.FollowActivity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.facebook.drawee.generic.RoundingParams;

import common.log.LogParams;

/**
 * user profile view holder.
 */
public class UserInfoViewHolder extends BaseViewHolder<UserProfile> {

    private AvatarView avatarView;
    private TextView fansView;
    private TextView fansCountView;
    private TextView followView;
    private TextView followCountView;
    private TextView nameView;
    /**
     * One listener instance, created in the constructor and reused across binds, that tells the
     * four views apart by id.
     */
    private FollowClickListener clickListener;

    /**
     * construction
     *
     * @param itemView
     */
    public UserInfoViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.slide_avatar);
        // Rounds the avatar corners to 4dp converted to pixels for the screen density; set once
        // here because it does not depend on the profile.
        avatarView.setRoundingParams(new RoundingParams().setCornersRadius(DisplayUtils.dip2px(itemView.getContext(), 4.0f)));
        fansCountView = itemView.findViewById(R.id.fans_count);
        followCountView = itemView.findViewById(R.id.follow_count);
        followView = itemView.findViewById(R.id.follow);
        fansView = itemView.findViewById(R.id.fans);
        nameView = itemView.findViewById(R.id.user_name);
        clickListener = new FollowClickListener();
    }

    /**
     * bind user profile
     *
     * @param profile  user profile
     * @param position position of user profile
     */
    @Override
    public void bind(final UserProfile profile, int position) {
        // A null or empty avatar string shows the default avatar.
        if (!TextUtils.isEmpty(profile.getAvatar())) {

            avatarView.setAvatar(profile.getAvatar());
        } else {
            avatarView.showDefaultAvatar();
        }


        // fans number
        if (profile.getInteractInfo() != null) {
            // Counts below 10000 are shown as the raw number, so 9999 shows "9999"; from 10000 up
            // the preformatted getFansNumStr string is shown instead. Without interact info the
            // count reads 0.
            if (profile.getInteractInfo().getFansNum() < 10000) {
                fansCountView.setText(String.valueOf(profile.getInteractInfo().getFansNum()));
            } else {
                fansCountView.setText(String.valueOf(profile.getInteractInfo().getFansNumStr()));
            }
        } else {
            fansCountView.setText("0");
        }

        // fans text
        if (profile.getInteractInfo() != null) {
            // The label is replaced only when the profile supplies non-empty text; otherwise the
            // view keeps whatever text it already has.
            String tmp = profile.getInteractInfo().getFansText();
            if (!TextUtils.isEmpty(tmp)) {
                fansView.setText(tmp);
            }
        }

        // follows number
        if (profile.getInteractInfo() != null) {
            // Same 10000 threshold as the fans count, using getFollowNum and getFollowNumStr.
            if (profile.getInteractInfo().getFollowNum() < 10000) {
                followCountView.setText(String.valueOf(profile.getInteractInfo().getFollowNum()));
            } else {
                followCountView.setText(profile.getInteractInfo().getFollowNumStr());
            }
        } else {
            followCountView.setText("0");
        }

        // follows text
        if (profile.getInteractInfo() != null) {
            String tmp = profile.getInteractInfo().getFollowText();
            if (!TextUtils.isEmpty(tmp)) {
                followView.setText(tmp);
            }
        }

        // Both a number and its label open the same list, so all four views route to the shared
        // listener, which switches on the view id.
        fansView.setOnClickListener(clickListener);
        fansCountView.setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
        followCountView.setOnClickListener(clickListener);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only in HomeActivity is the click logged, with item type graph and location
                // drawer_menu; the context is cast to PageInfoProvider for the event.
                if (itemView.getContext() instanceof HomeActivity) {
                    PageInfoProvider context = (PageInfoProvider) itemView.getContext();
                    LogParams params = LogParams.create()
                            .withItemType("graph")
                            .withLoc("drawer_menu");
                    LogEventBuilder
                            .create(context)
                            .asClick()
                            .withValue("author")
                            .withExtra(params)
                            .send("1207");
                }
                // The profile page opens only when cmd is non-empty, so a profile without cmd just
                // logs the click.
                if (!TextUtils.isEmpty(profile.getCmd())) {
                    new SchemeBuilder(profile.getCmd()).launch(getContext());
                }
            }
        });

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the avatar click, except the logged item type is nickname.
                if (itemView.getContext() instanceof HomeActivity) {
                    PageInfoProvider context = (PageInfoProvider) itemView.getContext();
                    LogParams params = LogParams.create()
                            .withItemType("nickname")
                            .withLoc("drawer_menu");
                    LogEventBuilder
                            .create(context)
                            .asClick()
                            .withValue("author")
                            .withExtra(params)
                            .send("1207");
                }
                if (!TextUtils.isEmpty(profile.getCmd())) {
                    new SchemeBuilder(profile.getCmd()).launch(getContext());
                }
            }
        });

        // INVISIBLE rather than GONE keeps the name's space in the layout when the name is empty.
        if (!TextUtils.isEmpty(profile.getName())) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(profile.getName());
        } else {
            nameView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * refresh follow number
     */
    public void refreshFollowCount() {
        // Reads the profile cached in SlideDataManager, not the one given to bind, so the follow
        // count can be updated without rebinding; display rules match bind.
        UserProfile profile = SlideDataManager.Companion.getInstance().getUserInfo();
        if (profile.getInteractInfo() != null) {
            if (profile.getInteractInfo().getFollowNum() < 10000) {
                followCountView.setText(String.valueOf(profile.getInteractInfo().getFollowNum()));
            } else {
                followCountView.setText(profile.getInteractInfo().getFollowNumStr());
            }
        } else {
            followCountView.setText("0");
        }

    }

    /**
     * Dispatches by view id: fans or fans_count opens FansActivity, follow or follow_count opens
     * FollowActivity, and any other id does nothing.
     */
    private class FollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.fans_count:
                case R.id.fans:
                    // A fast repeat click returns before logging or starting the activity.
                    if (DisplayUtils.isFastClick()) {
                        return;
                    }
                    if (itemView.getContext() instanceof HomeActivity) {
                        LogEventBuilder.create((PageInfoProvider) itemView.getContext())
                                .asClick()
                                .withValue("fans")
                                .send("1207");
                    }

                    intent = new Intent();
                    intent.setClass(view.getContext(), FansActivity.class);
                    // The list is opened for the logged-in user's uk from UserEntity, not for the
                    // profile that was bound.
                    intent.putExtra("fans_info", UserEntity.get().uk);
                    view.getContext().startActivity(intent);
                    break;
                case R.id.follow_count:
                case R.id.follow:
                    if (DisplayUtils.isFastClick()) {
                        return;
                    }
                    if (itemView.getContext() instanceof HomeActivity) {
                        LogEventBuilder.create((PageInfoProvider) itemView.getContext())
                                .asClick()
                                .withValue("followed")
                                .send("1207");
                    }
                    intent = new Intent();
                    intent.setClass(view.getContext(), FollowActivity.class);
                    // Passes the logged-in user's uk under follow_info, mirroring the fans_info
                    // extra above.
                    intent.putExtra("follow_info", UserEntity.get().uk);
                    view.getContext().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
