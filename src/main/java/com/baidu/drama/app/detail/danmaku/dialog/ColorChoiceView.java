/*
 * Shows a four-column grid of danmaku color options from a DanmakuTextList, under a notice text
 * taken from DanmakuConfig, and forwards taps to a ColorChoiceListener. The layout is inflated
 * once during construction. Each show call builds a new adapter and spacing decoration and sets
 * the ready flag, which destory clears. Adapter events pass through colorItemListener, which
 * reports a cleared selection as onColorRemoved.
 */
package com.baidu.drama.app.detail.danmaku.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config2.DanmakuConfig;
import com.baidu.drama.app.detail.danmaku.dialog.view.choice.ColorChoiceAdapter;
import com.baidu.drama.app.detail.danmaku.model.DanmakuText;
import com.baidu.drama.app.detail.danmaku.model.DanmakuTextList;
import com.baidu.drama.app.dramaupdate.GridSpacingItemDecoration;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import java.util.List;

public class ColorChoiceView extends LinearLayout {

    public interface ColorChoiceListener {
        void onColorSelected(int barrageId, String color, int position);

        void onColorRemoved(int position);
    }

    private Context context;

    private boolean ready = false;
    private View rootView;
    private RecyclerView recyclerView;
    private ColorChoiceListener listener;
    private ColorChoiceAdapter colorAdapter;
    /**
     * Starting selection for each adapter built by show; it is -1 unless given to the
     * three-argument constructor.
     */
    private int selectedIndex = -1;
    private TextView noticeView;
    private int itemSpacing;

    public ColorChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public ColorChoiceView(Context context, int selectedIndex, ColorChoiceListener listener) {
        this(context, null, 0);
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    public void show(DanmakuTextList textList, final PageInfoProvider pageInfoProvider, final String vid,
                     final String dramaId, final String episodeId) {
        // Children are cleared before the null check, so a null list still empties the grid when
        // the RecyclerView clips its children, and it leaves ready unchanged.
        if(recyclerView.getClipChildren()){
            recyclerView.removeAllViews();
        }
        if (textList == null) {
            return;
        }

        // Fallback spacing of 8dp, kept only when no WindowManager is returned.
        itemSpacing = DisplayUtils.dip2px(context, 8.0F);
        List<DanmakuText> items = textList.getItems();
        noticeView.setText(DanmakuConfig.getColorDesc());

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        colorAdapter = new ColorChoiceAdapter(items, colorItemListener, selectedIndex, pageInfoProvider, vid, dramaId, episodeId);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null) {
            // spread the width left over by the four columns across the three gaps
            int leftSpace = wm.getDefaultDisplay().getWidth() - DisplayUtils.dip2px(context, 334.0F);
            // For example, if the display is 1080 px wide and 334dp converts to 1002 px, the 78 px
            // left over gives 26 px per gap.
            int spacing = leftSpace/3;
            itemSpacing = spacing;
        }

        // Every decoration is removed, not just spacing ones, so repeated show calls never stack
        // spacing on the grid.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, itemSpacing, false));
        // The adapter was built before the spacing was measured, but it is attached only after the
        // decoration; ready is set last.
        recyclerView.setAdapter(colorAdapter);
        ready = true;
    }

    private void initView() {
        rootView = inflate(getContext(), R.layout.view_color_choice, this);
        recyclerView = (RecyclerView) findViewById(R.id.color_choice_recyclerView);
        noticeView = (TextView) findViewById(R.id.color_choice_notice);
    }

    public boolean isReady() {
        return ready;
    }

    public void destory() {
        if(recyclerView.getClipChildren()) {
            recyclerView.removeAllViews();
        }
        ready = false;
    }

    /**
     * Handed to every adapter that show creates; it forwards each event to the listener given at
     * construction.
     */
    public ColorChoiceAdapter.OnColorChoiceListener colorItemListener = new ColorChoiceAdapter.OnColorChoiceListener() {
        @Override
        public void onColorSelected(int barrageId, String color, int position) {
            listener.onColorSelected(barrageId, color, position);
        }

        @Override
        public void onSelectionCleared(int position) {
            listener.onColorRemoved(position);
        }
    };
}
