/*
 * Shows the trailing see-more card in a horizontal row and opens the card's command when tapped.
 * The constructor sizes the content to match the episode cards, and bind installs a click listener
 * that launches the bound PopularCommand's scheme.
 */
package com.baidu.drama.app.popular.template;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.drama.app.popular.entity.PopularCommand;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.mv.drama.R;
import common.utils.DisplayUtils;

public class WatchMoreHolder extends BaseViewHolder<PopularCommand> {

    private LinearLayout contentLayout;

    public WatchMoreHolder(View view) {
        super(view);
        contentLayout = view.findViewById(R.id.layout_content);

        // The card is one third of the screen width minus 50dp, with a height of 4/3 of that
        // width, so it matches the neighbouring poster cards; e.g. 1080px at density 3 gives 310
        // by 413px.
        int viewWith = DisplayUtils.getScreenWidth(view.getContext()) - DisplayUtils.dip2px(view.getContext(), 50.0F);
        int w = viewWith / 3;
        int h = w * 4 / 3;
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        if (params != null) {
            params.width = w;
            params.height = h;
            contentLayout.setLayoutParams(params);
        }
    }

    @Override
    public void bind(final PopularCommand command, int position) {
        // Each bind installs a new listener that captures the command, so a recycled holder opens
        // the command of the item it currently shows.
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder viewHolder, int pos) {
                SchemeLauncher.launchScheme(getContext(), command.getCmd());
            }
        });
    }

}
