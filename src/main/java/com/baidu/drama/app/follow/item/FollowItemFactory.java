/*
 * Builds and binds the follow-list rows of a feed. parseItem wraps each JSON object in a
 * FollowItemModel, createViewHolder inflates the user row, and FollowViewHolder shows avatar,
 * name, intro and follow button for the bound model. Tapping the row opens the author's scheme
 * command with origin-page extras; tapping the button logs in first when needed, then toggles the
 * follow through FollowRequests and, on success, refreshes the row, posts a DetailParam on
 * EventBus and logs a click.
 */
package com.baidu.drama.app.follow.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.follow.FollowRequests;
import com.baidu.drama.app.follow.entity.FollowInfo;
import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginConfig;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.facebook.drawee.generic.RoundingParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FollowItemFactory extends FeedItemFactory {

    /**
     * Page logger shared by every holder; it supplies the page and subpage names and is the source
     * for click logs.
     */
    private PageInfoProvider appLogger;

    public FollowItemFactory(PageInfoProvider appLogger) {
        this.appLogger = appLogger;
    }

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Inflated without a parent root; the parent only supplies the context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_view, null);
        return new FollowViewHolder(view);
    }

    @Override
    public FeedItem parseItem(JSONObject jo) {
        FollowItemModel followItemModel = new FollowItemModel();
        // parseJson swallows parse errors, so the returned model may carry a null entity; the
        // holder checks for it.
        followItemModel.parseJson(jo);
        return followItemModel;
    }

    /**
     * Holds the parsed FollowInfo. Type 1 matches the key used in FollowDelegates.
     */
    public class FollowItemModel extends FeedItem {

        /**
         * Null when FollowInfo.parse threw.
         */
        public FollowInfo entity;

        public FollowItemModel() {
            super(1);
        }

        public void parseJson(JSONObject jo) {
            try {
                entity = FollowInfo.parse(jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps one row's views and the model last bound to it; the click listeners read item and
     * position when clicked, so they follow rebinding.
     */
    public class FollowViewHolder extends FeedViewHolder {

        private FollowItemModel item;
        private View rootView;
        private AvatarView avatarView;
        private TextView nameView;
        private FollowView followView;
        private TextView introView;
        /**
         * Adapter position from the last bind, used to refresh this row after a successful follow.
         */
        private int position;

        public FollowViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            avatarView = rootView.findViewById(R.id.user_header);
            // Avatar corners are rounded by 2dp converted to pixels for the device density.
            avatarView.setRoundingParams(
                    new RoundingParams().setCornersRadius(DisplayUtils.dip2px(itemView.getContext(), 2.0f)));
            nameView = rootView.findViewById(R.id.user_name);
            followView = rootView.findViewById(R.id.user_follow);
            introView = rootView.findViewById(R.id.user_intro);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows without a parsed author ignore taps.
                    if (item == null || item.entity == null || item.entity.getAuthorInfo() == null) {
                        return;
                    }
                    Bundle extras = new Bundle();
                    // The current page and subpage go along with the author's command as "prepage"
                    // and "presubpage" extras.
                    extras.putString("prepage", appLogger.getPage());
                    extras.putString("presubpage", appLogger.getSubpage());
                    SchemeLauncher.launchSchemeWithExtras(view.getContext(),
                            item.entity.getAuthorInfo().getCmd(), extras);
                }
            });
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user follows at once; otherwise login starts with tag "bf_skr",
                    // the follow runs only after a successful login, and cancelling does nothing.
                    if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
                        onFollowClick();
                    } else {
                        LoginConfig.loginTag = "bf_skr";
                        LoginFlow.startLogin(view.getContext(), new LoginCallback() {
                            @Override
                            public void onSuccess() {
                                onFollowClick();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        }

        /**
         * Does nothing for a row without author data; otherwise sends the toggle and reacts only
         * to success.
         */
        public void onFollowClick() {
            if (item == null || item.entity == null || item.entity.getAuthorInfo() == null) {
                return;
            }
            final FollowRequests.FollowCallback followCallback =
                    new FollowRequests.FollowCallback() {
                        @Override
                        public void onSuccess() {
                            // Redraws this row so the button reflects the flag FollowRequests just
                            // flipped.
                            FollowItemFactory.this.getFeedAction().notifyItemChanged(position);
                            // isFans is read after the flip, so the event carries the new state
                            // along with the author's uk.
                            EventBus.getDefault().post(new DetailParam(1,
                                    item.entity.getAuthorInfo().getUk(),
                                    item.entity.getAuthorInfo().getFollowInfo().isFans()));
                            // Logs a "follow" click for this page, sent with "1193".
                            LogEventBuilder.create(appLogger).asClick()
                                    .withValue("follow")
                                    .send("1193");
                        }

                        @Override
                        public void onFailure(int errorCode, String error) {

                        }
                    };
            // The wrapper forwards both outcomes to followCallback.
            FollowRequests.toggleFollow(item.entity,
                    new FollowRequests.FollowCallback() {
                        @Override
                        public void onSuccess() {
                            if (followCallback != null) {
                                followCallback.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String error) {
                            if (followCallback != null) {
                                followCallback.onFailure(errorCode, error);
                            }
                        }
                    });
        }

        @Override
        public void bind(FeedItem item, int position) {
            // The cast expects a FollowItemModel, which type-1 feed entries supply; a null item
            // passes the cast and skips binding.
            this.item = (FollowItemModel) item;
            this.position = position;
            if (this.item != null && this.item.entity != null
                    && this.item.entity.getAuthorInfo() != null) {
                avatarView.setAvatar(this.item.entity.getAuthorInfo().getAvatar());
                nameView.setText(this.item.entity.getAuthorInfo().getName());
                // Only a null description hides the intro line; any other value, even an empty
                // one, shows it.
                if (this.item.entity.getAuthorInfo().getDescribe() != null) {
                    introView.setText(this.item.entity.getAuthorInfo().getDescribe());
                    introView.setVisibility(View.VISIBLE);
                } else {
                    introView.setVisibility(View.GONE);
                }
                // Button state comes from the author's follow flags through FollowView.bindAuthor.
                followView.bindAuthor(this.item.entity.getAuthorInfo().getFollowInfo());
            }
        }

    }

}
