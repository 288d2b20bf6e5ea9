/*
 * Builds a paged emoji panel: a vertical LinearLayout holding a ViewPager that fills the remaining
 * height, with a CircleIndicator fixed below it. setEmotions splits the emoji list into pages of
 * 20 and adds one leading page for the recent list when that list is non-empty. It creates one
 * seven-column GridView per page, wired to the shared EmojiInputHelper listeners, and binds each
 * grid to an adapter over that page's slice. Each grid shows 21 cells, the last one a delete
 * button. onSizeChanged spreads the pager's spare height around three 48dp rows as padding and row
 * spacing.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

import common.ui.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * "表情包"布局，可以滚动的网格布局
 */
public class EmotionBagLayout extends LinearLayout {

    private CircleIndicator indicator;

    // pager 管理表情网格
    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    // 行间距
    private int rowSpacing;

    // pager管理的多个表情列表
    private List<GridView> grids = new ArrayList<GridView>();

    // 常用表情列表
    private List<String> recentEmotions;

    // 表情列表
    private List<String> emotions;

    public EmotionBagLayout(Context context) {
        this(context, null);
    }

    public EmotionBagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionBagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(getContext().getApplicationContext().getResources().getColor(R.color.comment_emotion_bag_bg));
        setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager(context);

        indicator = new CircleIndicator(context);

        // Height 0 with weight 1 lets the pager take all the height left after the indicator's
        // fixed 16dp and its 20dp bottom margin.
        LayoutParams indeterParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        indeterParams.weight = 1;
        viewPager.setLayoutParams(indeterParams);

        int indicatorViewHeight = UnitUtils.dip2px(context, 16);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorViewHeight);
        indicatorParams.weight = 0;
        indicatorParams.bottomMargin = UnitUtils.dip2px(context, 20);
        indicator.setLayoutParams(indicatorParams);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        // Child order matters: onSizeChanged reads getChildAt(0) as the pager.
        addView(viewPager);
        addView(indicator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 有三行表情，每次计算有多余的空间，根据多余的空间算出行间距
        int space = getChildAt(0).getMeasuredHeight() - UnitUtils.dip2px(getContext(), 48) * 3;
        // At density 1 the steps trace as follows: a 200px pager minus three 48px rows leaves
        // space 56; padding is 56/4 + 2 = 16; rowSpacing is (56-32)/2 = 12. Two row gaps plus top
        // and bottom padding then use 12*2 + 16*2 = 56, the whole spare height.
        int padding = space / 4;
        padding += UnitUtils.dip2px(getContext(), 2);
        rowSpacing = (space - padding * 2) / 2;

        // Only grids already in the list when the size changes get these values; grids created
        // later by setEmotions keep GridView defaults until the next size change.
        for (GridView item : grids) {
            item.setPadding(UnitUtils.dip2px(getContext(), 10), padding, UnitUtils.dip2px(getContext(), 10), padding);
            item.setVerticalSpacing(rowSpacing);
            item.setHorizontalSpacing(UnitUtils.dip2px(getContext(), 3));
        }

    }

    /**
     * recentEmotionls must be non-null whenever emotions is non-empty, since its size is read here
     * and in getPageEmotions without a check.
     */
    public void setEmotions(List<String> emotions, List<String> recentEmotionls) {
        this.emotions = emotions;
        this.recentEmotions = recentEmotionls;
        if (this.emotions != null && this.emotions.size() > 0) {

            int pageCount = 0;
            int emotionSize = this.emotions.size();
            // Rounds up size/20: 45 emojis give 2 + 1 = 3 pages, and 40 give exactly 2.
            if (emotionSize % 20 == 0) {
                pageCount = emotionSize / 20;
            } else {
                pageCount = emotionSize / 20 + 1;
            }

            boolean hasHistoryList = false;
            // A non-empty recent list adds one page in front, and getPageEmotions shifts the main
            // list back by one page to match. Example: 45 emojis plus recents give 4 pages.
            if(this.recentEmotions.size() > 0){
                pageCount += 1;
                hasHistoryList = true;
            }

            for (int i = 0; i < pageCount; i++) {
                GridView gridView = new EmotionGridView(getContext());
                gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Seven columns by three 48dp rows hold the 21 cells each adapter reports.
                gridView.setNumColumns(7);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

                // All grids share the single helper's click, long-click and touch listeners.
                EmojiInputHelper emojiPanel = EmojiInputHelper.getInstance(getContext().getApplicationContext());
                gridView.setOnItemClickListener(emojiPanel.getOnItemClickListener());
                gridView.setOnItemLongClickListener(emojiPanel.getOnItemLongClickListener());
                gridView.setOnTouchListener(emojiPanel.getTouchListener());

                // A fully transparent selector hides the default press highlight.
                gridView.setSelector(new ColorDrawable(0));
                grids.add(gridView);
            }


            // 设置GridView 的adapter
            bindGridAdapters();

            // 设置PagerAdapter
            pagerAdapter = new EmotionPagerAdapter(grids);
            viewPager.setAdapter(pagerAdapter);

            indicator.setHasHistoryEmotion(hasHistoryList);
            // The history flag is set before setViewPager, which triggers the first redraw, so
            // slot 0 is drawn as the history bitmap from the start.
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * 绑定PagerAdapter ， 支持滑动表情
     */
    private class EmotionPagerAdapter extends PagerAdapter {

        private List<GridView> grids;

        public EmotionPagerAdapter(List<GridView> grids) {
            this.grids = grids;
        }

        @Override
        public int getCount() {
            return grids.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The grid itself is the page key: it is added on instantiation, removed in
            // destroyItem, and matched by identity in isViewFromObject.
            container.addView(grids.get(position));
            return grids.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(grids.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 绑定网格布局adapter ， 绑定每页中单个表情合适的布局
     */
    public class EmotionGridAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private List<String> emotions;

        public EmotionGridAdapter(Context context, List<String> emotions) {
            this.emotions = emotions;
            inflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Always 21, whatever the page holds: positions 0 to 19 are emoji slots, and position
            // 20 is delete.
            return 21;
        }

        public String getEmotion(int position){

            // A page list holds at most 20 entries, so null comes back for every cell past the
            // page's emojis, including the delete cell at 20.
            if(position < emotions.size()){
                return emotions.get(position);
            }else {
                return null;
            }
        }

        @Override
        public Object getItem(int position) {
            return getEmotion(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout item;

            if (convertView == null) {
                item = (LinearLayout) inflater.inflate(R.layout.emotion_grid_item, parent, false);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                // Fixes each cell at 48dp tall, the row height onSizeChanged assumes.
                params.height = UnitUtils.dip2px(mContext, 48);
                item.setLayoutParams(params);
            } else {
                item = (LinearLayout) convertView;
            }

            MyImageView imgItem = (MyImageView) item.findViewById(R.id.img_item);

            // The delete check comes first, so position 20 always shows the delete icon.
            if (position == getCount() - 1) {
                imgItem.setImageResource(R.drawable.face_delete);
            } else if (position < emotions.size()) {
                // A Resources.NotFoundException for an emoji is swallowed, leaving that cell's
                // image as it was.
                try {
                    String emotion = emotions.get(position);
                    imgItem.setImageResource(EmojiManager.getEmojiResId(emotion));
                } catch (Resources.NotFoundException e) {
                    ;
                }
            }

            return item;
        }
    }


    /**
     * 表情面板的GridView
     */
    private class EmotionGridView extends GridView {

        public EmotionGridView(Context context) {
            super(context);
        }

    }

    /**
     * 将表情列表分页，绑定到grid中
     */
    private void bindGridAdapters() {
        int pageCount = grids.size();

        for (int i = 0; i < pageCount; i++) {
            GridView gridView = grids.get(i);
            // 获得gridView的每页列表
            List<String> emotionItems_currentPage = getPageEmotions(i);
            gridView.setAdapter(new EmotionGridAdapter(getContext(), emotionItems_currentPage));
        }
    }

    /**
     * 针对pager列表的第i页，获得该页对应的数据列表
     */
    private List<String> getPageEmotions(int i) {
        List<String> sList;
        int start, end;

        // Page 0 is the recent list, capped at 20, when that list is non-empty, and the later
        // pages shift back by one. Example with recents: page 2 reads emotions 20 to 39.
        if (recentEmotions.size() > 0) {
            if (i == 0) {
                sList = recentEmotions;
                start = 0;
            } else {
                sList = emotions;
                start = (i - 1) * 20;
            }
        } else {
            sList = emotions;
            start = i * 20;
        }

        end = start + 20;
        // Clamped to the list size so the last page may be short; for example, 45 emojis at page
        // index 2 without recents give entries 40 to 44.
        end = Math.min(end, sList.size());

        // Copies into a new list rather than taking a view, so the adapter's data does not follow
        // later changes to the source list.
        List<String> subList = new ArrayList<String>();
        for (int k = start; k < end; k++) {
            subList.add(sList.get(k));
        }
        return subList;
    }

}
