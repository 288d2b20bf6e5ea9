/*
 * Renders one drawer menu row from a MenuOptionEntity: icon, title, optional unread badge and
 * trailing icon. A tap is turned into a click log plus a scheme launch. bind sets each of these
 * views on every call, so a recycled holder shows only the entity last bound, and its new click
 * listener captures that entity.
 */
package com.baidu.drama.app.home.ui.drawer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.model.MenuOptionEntity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.drama.infrastructure.utils.DisplayUtils;

import com.baidu.mv.drama.R;

/**
 * options list view holder.
 */
public class MenuOptionViewHolder extends BaseViewHolder<MenuOptionEntity> {

    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;
    private TextView badgeView;

    public MenuOptionViewHolder(View itemView) {
        super(itemView);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(com.baidu.mv.drama.R.id.news);
        badgeView = findViewById(com.baidu.mv.drama.R.id.unread_msg_count);
        arrowView = findViewById(com.baidu.mv.drama.R.id.right_arrow);
    }

    /**
     * bind view.
     *
     * @param entity   option entity
     * @param position position of option entity
     */
    @Override
    public void bind(final MenuOptionEntity entity, int position) {
        // The value from getRightType is used as a drawable resource id for the left icon.
        iconView.setImageResource(entity.getRightType());
        titleView.setText(entity.getTitle());
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, BaseViewHolder holder, int position) {
                // When isFastClick reports true the tap is dropped: no log and no launch.
                if (DisplayUtils.isFastClick()) {
                    return;
                }
                logMenuClick(entity);
                // The launched scheme target always gets prepage=setting in its extras, whatever
                // the option's id.
                Bundle bundle = new Bundle();
                bundle.putString("prepage", "setting");
                SchemeLauncher.launchSchemeWithExtras(getContext(), entity.getScheme(), bundle);
            }
        });

        // The badge appears only for the option with id message and a positive count: 42 shows
        // "42", 150 shows "99+", and 0 hides the badge and clears its text.
        if (entity.getTotalMessageCount() > 0 && entity.getId().equals("message")) {
            badgeView.setVisibility(View.VISIBLE);
            if (entity.getTotalMessageCount() > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(String.valueOf(entity.getTotalMessageCount()));
            }

        } else {
            badgeView.setVisibility(View.GONE);
            badgeView.setText("");
        }

        // The trailing icon checks the count but not the id. For RIGHT_ARROW or RIGHT_STAR a
        // positive count shows icon_side_push, otherwise icon_sidebar_arrow; any other style
        // always shows icon_sidebar_arrow.
        if (entity.getStyleType() ==  MenuOptionEntity.STYLETYPE.RIGHT_ARROW) {
            if (entity.getTotalMessageCount() > 0) {
                arrowView.setImageResource(com.baidu.mv.drama.R.drawable.icon_side_push);
            } else {
                arrowView.setImageResource(com.baidu.mv.drama.R.drawable.icon_sidebar_arrow);
            }
        } else if (entity.getStyleType() == MenuOptionEntity.STYLETYPE.RIGHT_STAR) {
            if (entity.getTotalMessageCount() > 0) {
                arrowView.setImageResource(com.baidu.mv.drama.R.drawable.icon_side_push);
            } else {
                arrowView.setImageResource(com.baidu.mv.drama.R.drawable.icon_sidebar_arrow);
            }
        } else {
            arrowView.setImageResource(com.baidu.mv.drama.R.drawable.icon_sidebar_arrow);
        }
    }

    /**
     * Maps the option id to the logged value: message stays message, mine becomes link_my, and
     * every other id is logged as setting.
     */
    private void logMenuClick(MenuOptionEntity entity) {
        String value;
        switch (entity.getId()) {
            case "message":
                value = "message";
                break;
            case "mine":
                value = "link_my";
                break;
            default:
                value = "setting";
                break;
        }
        // The click is logged only when the row's context is HomeActivity, which is cast to
        // PageInfoProvider to build the event; elsewhere the scheme still launches but nothing is
        // logged.
        if (itemView.getContext() instanceof HomeActivity) {
            LogEventBuilder.create((PageInfoProvider) itemView.getContext())
                    .asClick()
                    .withValue(value)
                    .send("1207");
        }
    }
}
