/*
 * Shows a feed template's items as a looping, auto-scrolling image banner with a page indicator.
 * refreshBanner builds one image view per item, up to MAX_COUNT, and keeps a single
 * LoopPagerAdapter across refreshes. It then moves the pager to a page that maps to the first item
 * and restarts auto scroll. Attaching to the window triggers a refresh, and detaching stops
 * scrolling. Page selections and clicks go to an optional BannerChangeListener with the real item
 * index, and the banner height follows the template's image ratio, clamped to [1, 5].
 */
package com.baidu.drama.app.feed.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.baidu.drama.app.feed.template.FeedTemplate;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.a.a_2;

public class FeedBannerView extends RelativeLayout {
    private FeedSlideViewPager viewPager;
    private MagicIndicator indicator;
    private FeedSlideViewPager.LoopPagerAdapter pagerAdapter;
    private ArrayList<View> itemViews = new ArrayList<>();
    private a_2 indicatorNavigator;

    /**
     * refreshBanner stops adding pages once this many views exist, so any further items in the
     * template are never shown.
     */
    public static int MAX_COUNT = 10; // banner实际最多只能展示这么多

    private FeedTemplate bannerData;
    /**
     * Raw pager position of the last selected page; it can be far larger than the item count, so
     * convert it with getRealPosition before indexing items.
     */
    private int currentIndex;


    private int mScreenWidth; // 屏幕的宽度
    /**
     * Screen width minus marginSide on each side, for example 1080 - 2 * 24 = 1032; it is the
     * width used for the banner height and for image resizing.
     */
    private int contentWidth;
    private int bannerHeight;

    private BannerChangeListener bannerChangeListener;

    private int marginSide = 0;

    /**
     * 圆角大小
     */
    private int cornerRadiusDp;

    public FeedBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflateLayout(inflater);
        initViews();
    }


    protected View inflateLayout(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.feed_slide_pager_banner, this);
        return contentView;
    }

    protected void initViews() {
        viewPager = findViewById(R.id.circuler_viewpager);
        indicator = findViewById(R.id.dot_indicator);

        mScreenWidth = UIUtil.getScreenWidth(getContext());
        // This must run after mScreenWidth is read, because contentWidth is derived from it.
        setMarginSide(0);

        // 手动设置 宽高比例
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (contentWidth / 5d));
        // The pager starts at one fifth of the content width, the 5:1 end of the clamp range,
        // until updateBannerHeight applies the template's ratio.
        viewPager.setLayoutParams(pagerParams);
    }

    public void setBannerChangeListener(BannerChangeListener l) {
        this.bannerChangeListener = l;
    }

    public void setMarginSide(int marginSide) {
        this.marginSide = marginSide;
        // Only contentWidth changes here; the pager height and image sizes pick up the new width
        // on the next refreshBanner.
        contentWidth = mScreenWidth - marginSide * 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the stop in onDetachedFromWindow, so pages are rebuilt and scrolling runs
        // only while the view is attached.
        refreshBanner();
    }

    public void refreshBanner() {
        // Null or empty data returns early and leaves any earlier pages and scroll state as they
        // were.
        if (bannerData == null || bannerData.getItems() == null || bannerData.getItems().size() <= 0) {
            return;
        }
        // Stopping first also discards the scroll helper, so the startAutoScroll at the end builds
        // a new one that uses the interval set below.
        stopAutoScroll();
        itemViews.clear();
        updateBannerHeight(bannerData);
        // The template interval is in seconds; setInterval ignores values that are not positive,
        // so 0 keeps the previous interval.
        viewPager.setInterval(bannerData.getInterval() * 1000L);
        // Only a slide value of 1 lets startAutoScroll schedule ticks.
        viewPager.setIsSlideable(bannerData.getSlide() == 1);
        for (int i = 0; i < bannerData.getItems().size(); i++) {
            final FeedTemplate.FeedItem item = bannerData.getItems().get(i);
            SimpleDraweeView image = createImageView(item);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setScaleType(ImageView.ScaleType.CENTER);
            itemViews.add(image);
            loadImage(item.getImgUrl(), image);
            // The check comes after the add, so at most MAX_COUNT views are built.
            if (itemViews.size() >= MAX_COUNT) {
                break;
            }
        }
        // The first refresh creates the adapter and the page listener and reports item 0 directly.
        // Later refreshes give the same adapter the refilled list.
        if (pagerAdapter == null) {
            pagerAdapter = new FeedSlideViewPager.LoopPagerAdapter(itemViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateIndicatorSelection(position);
                    currentIndex = position;
                    if (bannerChangeListener != null && bannerData != null) {
                        // The position modulo the view count maps back into both itemViews and the
                        // template items, since views were built in item order.
                        int realIndex = pagerAdapter.getRealPosition(currentIndex);
                        bannerChangeListener.onBannerSelected(realIndex, bannerData.getItems().get(realIndex));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (bannerChangeListener != null && bannerData != null) {
                bannerChangeListener.onBannerSelected(0, bannerData.getItems().get(0));
            }
        } else {
            pagerAdapter.setViews(itemViews);
            pagerAdapter.notifyDataSetChanged();
        }
        // Jumps to a multiple of the item count so the page shows item 0 and has room to swipe
        // both ways. With 3 items, position 0 becomes 15, and position 7 gives offset 1 and
        // leftRows 2, so 9. An offset of 0 still moves forward a full cycle.
        if (pagerAdapter.getRealCount() > 1) { // 根据 选中的是真实的数据的 index 偏移到可以左滑/右滑的position
            int current = viewPager.getCurrentItem();
            if (current <= 0) {
                current = pagerAdapter.getRealCount() * 5;
            } else {
                int offset = current % pagerAdapter.getRealCount();
                int leftRows = pagerAdapter.getRealCount() - offset; // 距离最近的整数
                current += leftRows;
            }
            // The move is made without animation so the jump is not visible.
            viewPager.setCurrentItem(current, false);
        }
        updateIndicator(pagerAdapter.getRealCount());
        // The indicator is reset to the first dot to match the page chosen above.
        updateIndicatorSelection(0);
        startAutoScroll();
    }

    /**
     * 开始自动滑动
     */
    public void startAutoScroll() {
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    /**
     * 停止自动滑动
     */
    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    private void updateIndicator(int realCount) {
        // One item gives nothing to page through, so the indicator is hidden.
        if (realCount <= 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setVisibility(VISIBLE);
            if (indicatorNavigator == null) {
                indicatorNavigator = new a_2(getContext());
                indicatorNavigator.setFollowTouch(false);
                indicatorNavigator.setDrawRhombus(true);
                indicatorNavigator.setTrigonCount(realCount);
                indicatorNavigator.setTrigonColor(Color.BLACK);
                indicatorNavigator.notifyDataSetChanged();
                indicator.setNavigator(indicatorNavigator);
            } else {
                // The navigator is built once; later refreshes only update its count.
                indicatorNavigator.setTrigonCount(realCount);
                indicatorNavigator.notifyDataSetChanged();
            }
        }
    }

    private SimpleDraweeView createImageView(final FeedTemplate.FeedItem item) {
        SimpleDraweeView image = new com.facebook.drawee.view.SimpleDraweeView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                Bundle playBundle = new Bundle();
                // Only action type "1" with a non-empty tag passes the tag as the episode to
                // select, plus the duration as the start position when positive. Other items
                // launch their cmd with an empty bundle.
                if ("1".equals(item.getActionType()) && !TextUtils.isEmpty(item.getTag())) {
                    playBundle.putString("key_force_selected_episode_id", item.getTag());
                    if (item.getDuration() > 0) {
                        playBundle.putDouble("play_at", item.getDuration());
                    }
                }
                SchemeLauncher.launchSchemeWithExtras(getContext(), item.getCmd(), playBundle);
                if (bannerChangeListener != null) {
                    // The reported index is derived from currentIndex, the last selected page.
                    bannerChangeListener.onBannerClicked(pagerAdapter.getRealPosition(currentIndex), item);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return image;
    }

    private void loadImage(String imgUrl, SimpleDraweeView image) {
        try {
            // The corner radius is kept in dp and converted to pixels for each load.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(UnitUtils.dip2px(getContext(), cornerRadiusDp));
            DraweeImageLoader.with(getContext())
                    .setRoundingParams(roundingParams)
                    .setFadeDuration(0)
                    .load(imgUrl)
                    .setPlaceholderRes(R.color.default_img_color)
                    .setFailureRes(R.color.default_img_color)
                    .resize(contentWidth, bannerHeight).into(image);

        } catch (Exception e) {
        }
    }

    private void updateIndicatorSelection(int position) {
        if (indicator.getVisibility() == VISIBLE && pagerAdapter.getRealCount() > 1) {
            // Looping positions can be huge, so the position is reduced modulo the item count to
            // pick a dot.
            indicator.onPageSelected(position % pagerAdapter.getRealCount());
        }
    }

    /**
     * 根据配置的图片的宽高比例  重新设置父容器view的高度
     */
    private void updateBannerHeight(FeedTemplate data) {
        // A ratio of 0 leaves the current height unchanged.
        if (data == null || data.getImageRatio() == 0) {
            return;
        }
        // Only the RelativeLayout params set in initViews are adjusted.
        if (viewPager.getLayoutParams() instanceof LayoutParams) {
            double imageRatio = clampRatio(data.getImageRatio());
            // For example, width 1032 at ratio 2.5 gives 412, while a ratio of 0.5 is clamped to 1
            // and gives 1032.
            bannerHeight = (int) (contentWidth / imageRatio);
            LayoutParams bannerParams = (LayoutParams) viewPager.getLayoutParams();
            bannerParams.height = bannerHeight;
            viewPager.setLayoutParams(bannerParams);
        }
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * default 上下图的宽高比(width / height)的范围在 [1, 5]
     * clamp
     */
    private double clampRatio(double ratio) {
        if (ratio >= 5) {
            return 5;
        } else if (ratio < 1) {
            return 1;
        }
        return ratio;
    }

    /**
     * Positions passed to both callbacks are real indices into the template's items, not raw pager
     * positions.
     */
    public interface BannerChangeListener {
        void onBannerSelected(int position, FeedTemplate.FeedItem bannerItem);

        void onBannerClicked(int position, FeedTemplate.FeedItem bannerItem);
    }
}
