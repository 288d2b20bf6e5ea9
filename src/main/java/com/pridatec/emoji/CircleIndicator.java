/*
 * Draws a row of page dots under a ViewPager, plus a highlighted dot that slides as the pager
 * scrolls. onSizeChanged and refreshPages compute the dot radius, the spacing and a startX that
 * centres the row. onDraw paints the normal dots first, then the highlight at startX plus
 * scrollOffset, which the page-change listener updates on every scroll callback. In history mode,
 * slot 0 is drawn as a bitmap instead of a circle, and the highlight becomes a selected bitmap
 * while scrollOffset is 0. setViewPager attaches nothing unless the pager already has an adapter.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;
import com.baidu.mv.drama.R;

@Instrumented
public class CircleIndicator extends View {

    private ViewPager viewPager;

    /** 半径*/
    private float dotRadius;

    /**被选中视图的半径 */
    private float selectedRadius;

    /** 点与点之间的距离*/
    private int dotSpacing;

    /** 普通状态下的颜色*/
    private int normalColor;

    /** 亮显颜色*/
    private int highlightColor;

    private Paint paint;

    /**
     * Defaults to 1, so a size change before any pager is attached centres a single dot.
     */
    private int pageCount = 1;

    /**当前滚动停留的页码*/
    private int currentPosition;

    /**
     * Pixel offset of the highlight from startX, equal to (position + positionOffset) times
     * dotSpacing.
     */
    private int scrollOffset = 0;

    /**起始坐标*/
    private int startX;

    private int mWidth;

    private int mHeight;

    private boolean hasHistoryEmotion;

    private Bitmap historyBitmap;

    private Bitmap selectedBitmap;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        normalColor = getContext().getApplicationContext().getResources().getColor(R.color.comment_emotion_circle_indicator);
        paint.setColor(normalColor);

        highlightColor = getContext().getApplicationContext().getResources().getColor(R.color.comment_emotion_circle_indicator_highlight);
        historyBitmap = XrayBitmapInstrument.decodeResource(getContext().getResources(), R.drawable.emothion_history_indecator);
        selectedBitmap = XrayBitmapInstrument.decodeResource(getContext().getResources(), R.drawable.emothion_history_indecator_selected);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mHeight = h;
        this.mWidth = w;

        // dip2px yields an int here, so halving truncates: if 7dp comes out as 21px, the radius is
        // 10, not 10.5.
        dotRadius = UnitUtils.dip2px(getContext(), 7) / 2;
        selectedRadius = UnitUtils.dip2px(getContext(), 9) / 2;

        // Centre-to-centre distance: a 10dp gap plus the 7dp dot diameter.
        dotSpacing = UnitUtils.dip2px(getContext(), 10) + UnitUtils.dip2px(getContext(), 7);

        // The first and last centres are dotSpacing*(pageCount-1) apart. Example: width 300,
        // spacing 51 and 3 pages give (300-102)/2 = 99, so the centres are at 99, 150 and 201.
        startX = (mWidth - dotSpacing * (pageCount - 1)) / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The highlight is painted after the normal dots so it covers the current one.
        drawDots(canvas);
        drawSelectedDot(canvas);
    }

    private void drawSelectedDot(Canvas canvas) {

        paint.setColor(highlightColor);

        if(hasHistoryEmotion && scrollOffset == 0){
            // The bitmap's left edge sits selectedRadius left of startX and its top at 0, the same
            // spot drawDots uses for the history bitmap.
            canvas.drawBitmap(selectedBitmap,startX - selectedRadius,0,null);
        }else {
            // The centre y equals selectedRadius, so the larger highlight touches the view's top
            // edge.
            canvas.drawCircle(startX + scrollOffset, selectedRadius, selectedRadius, paint);
        }
    }

    private void drawDots(Canvas canvas) {

        paint.setColor(normalColor);

        for (int i = 0; i < pageCount; i++) {

            if(hasHistoryEmotion){
                if(i == 0){
                    canvas.drawBitmap(historyBitmap,startX - selectedRadius,0,null);
                }else {
                    // All dots share the centre y of selectedRadius, so the smaller dots sit
                    // vertically centred on the highlight's line.
                    canvas.drawCircle(startX + dotSpacing * i, selectedRadius, dotRadius, paint);
                }
            }else {
                canvas.drawCircle(startX + dotSpacing * i, selectedRadius, dotRadius, paint);
            }
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Calls with an offset of exactly 0 are passed on too, so scrollOffset settles on
            // the page's dot.
            CircleIndicator.this.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every scroll-state change calls stopDeleteRepeat on the shared EmojiInputHelper.
            EmojiInputHelper.getInstance(getContext().getApplicationContext()).stopDeleteRepeat();
        }
    };

    public void onPageScrolled(int position, float positionOffset) {
        // Example: position 1, offset 0.5 and spacing 51 give 76.5, truncated to 76, which is
        // halfway between dots 1 and 2.
        scrollOffset = (int) ((position + positionOffset) * dotSpacing);
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        if (viewPager != null && viewPager.getAdapter() != null) {
            refreshPages();
            // Removing before adding keeps a single registration when setViewPager is called again
            // with the same pager.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            currentPosition = viewPager.getCurrentItem();
            invalidate();
        }
    }

    /**
     * Does not invalidate; it takes effect on the next draw, which setViewPager triggers.
     */
    public void setHasHistoryEmotion(boolean hasHistoryEmotion){
        this.hasHistoryEmotion = hasHistoryEmotion;
    }

    private void refreshPages() {
        // With zero pages it returns before recomputing, and drawDots then draws no dots.
        pageCount = viewPager.getAdapter().getCount();
        if (pageCount <= 0) {
            return;
        }

        dotRadius = UnitUtils.dip2px(getContext(), 7) / 2;

        dotSpacing = UnitUtils.dip2px(getContext(), 10) + UnitUtils.dip2px(getContext(), 7);

        // mWidth stays 0 until onSizeChanged runs; onSizeChanged recomputes startX from the
        // current pageCount, so the row is recentred once the view is measured.
        startX = (mWidth - dotSpacing * (pageCount - 1)) / 2;

        invalidate();
    }
}
