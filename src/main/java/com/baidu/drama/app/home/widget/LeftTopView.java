/*
 * A top-left header widget that shows either a more icon (with a reminder dot for unread messages)
 * when a user is logged in, or a login label when not, and forwards taps on them to a
 * LeftTopClickListener. Visibility is computed at construction and again on each refresh call. It
 * does not update by itself when login state or the message count changes.
 */
package com.baidu.drama.app.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.home.model.MenuOptionEntity;
import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.mv.drama.R;

/**
 * show left top states
 */
public class LeftTopView extends FrameLayout {

    private ImageView clickView;
    private ImageView remindView;
    private TextView loginView;
    private LeftTopClickListener listener;

    public LeftTopView(Context context) {
        super(context);
        initialize(context);
    }

    public LeftTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LeftTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Every constructor ends here: the layout is inflated into this FrameLayout before the
     * children are looked up, then the current login state is applied.
     */
    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_left_top_layout, this);
        clickView = findViewById(R.id.left_top_click);
        remindView = findViewById(R.id.left_top_remind);
        loginView = findViewById(R.id.login);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored until a listener is set, and also when
                // isLoginWithOutRefreshLoginInfo is false, even if the icon is visible.
                if (listener != null && UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
                    listener.onMoreClick();
                }
            }
        });

        loginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoginClick();
                }
            }
        });

        updateVisibility();
    }

    /**
     * Logged in: more icon shown, login label hidden, and the reminder dot shown only when the
     * message entity exists with a count above 0. Logged out: only the login label is shown.
     */
    private void updateVisibility() {
        if (UserEntity.get().isLogin()) {
            clickView.setVisibility(VISIBLE);
            loginView.setVisibility(GONE);

            MenuOptionEntity entity = SlideDataManager.Companion.getInstance().findMessageEntity();
            if (entity != null && entity.getTotalMessageCount() > 0) {
                remindView.setVisibility(VISIBLE);
            } else {
                remindView.setVisibility(GONE);
            }
        } else {
            clickView.setVisibility(GONE);
            loginView.setVisibility(VISIBLE);
            remindView.setVisibility(GONE);
        }
    }

    public void setLeftTopOnClickListener(LeftTopClickListener listener) {
        this.listener = listener;
    }

    /**
     * refresh view state
     */
    public void refresh() {
        updateVisibility();
    }

    /**
     * apply theme to custom drawable
     *
     * @param isNight
     */
    public void applyTheme(boolean isNight) {
        // Only the more icon and login label color change; the reminder dot keeps its drawable in
        // both themes.
        if (isNight) {
            clickView.setImageResource(R.drawable.icon_topbar_more_white);
            loginView.setTextColor(getResources().getColor(R.color.white_80));
        } else {
            clickView.setImageResource(R.drawable.icon_topbar_more_black);
            loginView.setTextColor(getResources().getColor(R.color.color_black_80_a));
        }
    }

    /**
     * listener
     */
    public interface LeftTopClickListener {
        void onMoreClick();

        void onLoginClick();
    }
}
