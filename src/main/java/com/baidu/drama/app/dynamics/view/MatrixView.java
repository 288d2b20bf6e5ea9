/*
 * Lays out a list of image items as a grid of rows inside a vertical LinearLayout, and cuts
 * rounded corners out of the finished drawing. The caller passes items, an item layout, spacing in
 * dp, a column count, a style and a listener to setData. setData clears the old content, then
 * builds the rows at once when a width was set with setMWidth, or in a posted task once the view
 * can report a width. Each item view is sized by the style rules, bound through the listener, and
 * given a click handler that reports its position and the shared list of item views. dispatchDraw
 * draws the children into an offscreen layer, then erases each corner whose radius, read from XML,
 * is above zero.
 */
package com.baidu.drama.app.dynamics.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mv.drama.R;
import com.baidu.drama.app.dynamics.entity.DynamicAttachImage;
import com.baidu.drama.app.dynamics.style.DynamicImageSizer;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片矩阵显示流式布局
 */

public class MatrixView<T extends DynamicAttachImage> extends LinearLayout {
    /**
     * Paints with DST_OUT, so wherever it draws, the pixels already in the layer become
     * transparent; this is how the corners are cut.
     */
    private Paint fillPaint;
    /**
     * Paint for the offscreen layer; its null xfermode composites the layer back normally.
     */
    private Paint layerPaint;
    private boolean clickable = false;
    private boolean canClickCancel = true;
    private boolean canSelect = true;

    private int verticalSpacing = 0;

    private int horizontalSpacing = 0;

    private int itemWidth = 0;
    /**
     * -1 means no fixed height, so normal-style items are drawn square; setItemH sets one pixel
     * height for every normal-style item.
     */
    private int itemHeight = -1;

    /**
     * Items per row. layoutItems divides by it, so a value of zero throws at the first item, and
     * the catch there stops the layout.
     */
    private int columnCount = 0;

    private List<T> items;

    private List<View> itemViews;

    public static int STYLE_NORMAL = 0;
    public static int STYLE_ADAPTIVE = 1;

    private int style = STYLE_NORMAL;

    /**
     * Width in pixels to lay out against. 0 means unknown, which makes setData defer the layout
     * and find a width itself.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private MatrixItemListener listener;

    public Context mContext;

    /**
     * Corner radii in pixels from XML; a radius of 0 leaves that corner square.
     */
    private float cornerRadiusTopLeft;
    private float cornerRadiusTopRight;
    private float cornerRadiusBottomLeft;
    private float cornerRadiusBottomRight;

    /**
     * Callbacks from layoutItems. onItemBind runs once per laid-out item, right after its view
     * joins a row. onItemClick runs when that view is tapped and receives the live list of all
     * item views.
     */
    public interface MatrixItemListener<T> {
        void onItemBind(View view, T t, int position);

        void onItemClick(int position, View view, T t, List<View> allViews);
    }

    public MatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
        readAttributes(attrs);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    public MatrixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
        readAttributes(attrs);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    /**
     * Vertical orientation stacks the row layouts that layoutItems adds.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        items = new ArrayList<T>();
        itemViews = new ArrayList<>();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.MatrixView);
            // Index 0 is a shared radius, and indexes 1 to 4 are the top-left, top-right,
            // bottom-left and bottom-right radii, each falling back to the shared one. With no
            // attributes, all radii stay 0 and no corner is cut.
            float radius = ta.getDimension(0, 0);
            cornerRadiusTopLeft = ta.getDimension(1, radius);
            cornerRadiusTopRight = ta.getDimension(2, radius);
            cornerRadiusBottomLeft = ta.getDimension(3, radius);
            cornerRadiusBottomRight = ta.getDimension(4, radius);
            ta.recycle();
        }
    }

    /**
     * The spacing arguments are in dp and are converted to pixels here; the column count and style
     * apply to the whole grid. Old views and items are cleared first, so null or empty data leaves
     * the view empty.
     */
    public void setData(List<T> datas, final int itemLayoutId, final int verticalSpacing, final int horizontalSpacing, int column, int style, MatrixItemListener<T> listener) {
        clearData();

        if (datas == null || datas.size() == 0) {
            return;
        }

        this.columnCount = column;
        this.style = style;
        this.listener = listener;
        this.verticalSpacing = DisplayUtils.dip2px(mContext, verticalSpacing);
        this.horizontalSpacing = DisplayUtils.dip2px(mContext, horizontalSpacing);

        items.addAll(datas);

        // Without a preset width, the layout waits for a posted task so the view can be measured
        // first. The task removes existing rows before building, so several queued tasks each
        // rebuild without stacking rows.
        if (mWidth == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isLayouting) {
                        return;
                    }
                    isLayouting = true;
                    removeAllViews();
                    itemViews.clear();
                    layoutItems(itemLayoutId, 0);
                    isLayouting = false;
                }
            });
        } else {
            layoutItems(itemLayoutId, mWidth);
        }
    }

    public void setMWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setItemH(int h) {
        this.itemHeight = h;
    }

    private boolean isLayouting = false;

    /**
     * Builds rows from items. A new horizontal LinearLayout starts whenever childIndex is 0, and
     * childIndex wraps to 0 after columnCount items. Any exception ends the loop without notice,
     * keeping the rows added so far.
     */
    private void layoutItems(final int itemLayoutId, int width) {
        try {
            // The width falls back in order: the view's current width, then its measured width
            // with no constraints, then the screen width.
            if (width == 0) {
                width = getWidth();
                if (width == 0) {
                    measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    width = getMeasuredWidth();
                }
                if (width == 0) {
                    width = DisplayUtils.getScreenWidth(getContext());
                }
            }
            int childIndex = 0;
            LinearLayout ll = new LinearLayout(mContext);
            int rowIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                if (style == STYLE_ADAPTIVE) {
                    // Adaptive grids show at most nine items; later items are skipped.
                    if (i >= 9) {
                        break;
                    }
                }
                if (childIndex == 0) {
                    rowIndex++;

                    ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Rows after the first get the vertical gap as a top margin, so no gap sits
                    // above the grid.
                    if (rowIndex > 1) {
                        llp.topMargin = verticalSpacing;
                    }
                    addView(ll, llp);
                }
                // The view is inflated without a parent, so the item layout's own root size is
                // ignored and llp sets the size.
                View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Every item but the first in a row gets the horizontal gap on its left.
                if (childIndex != 0) {
                    llp.leftMargin = horizontalSpacing;
                }

                if (style == STYLE_ADAPTIVE) {
                    // A single image spans two columns plus the gap between them. For example,
                    // width 1000, three columns and a 10 px gap give itemWidth (1000 - 20) / 3 =
                    // 326 and a width of 326 * 2 + 10 = 662; the height is scaled from that width
                    // by the image's pic style.
                    if (items.size() == 1) {
                        itemWidth = (width - (columnCount - 1) * horizontalSpacing) / columnCount;
                        llp.width = itemWidth * 2 + horizontalSpacing;
                        T t = items.get(0);
                        llp.height = DynamicImageSizer.Companion.scaleForStyle(
                                llp.width,
                                t.getPicStyle());
                    } else if (items.size() == 2) {
                        // Two images split the width into squares: (1000 - 10) / 2 = 495 px.
                        itemWidth = (width - horizontalSpacing) / 2;
                        llp.width = itemWidth;
                        llp.height = itemWidth;
                    } else if (items.size() == 4) {
                        itemWidth = (width - horizontalSpacing) / 2;
                        llp.width = itemWidth;
                        llp.height = itemWidth;
                        // 四张图时第二张后换行，排成两行两列
                        if (i == 1) {
                            // -1 becomes 0 after the increment below, so the third image opens a
                            // new row whatever columnCount is.
                            childIndex = -1;
                        }
                    } else {
                        // Other counts use a grid of columnCount square cells.
                        itemWidth = (width - (columnCount - 1) * horizontalSpacing) / columnCount;
                        llp.width = itemWidth;
                        llp.height = itemWidth;
                    }
                } else {
                    // Normal style uses equal column widths; the height is the one set by
                    // setItemH, or else equals the width.
                    itemWidth = (width - (columnCount - 1) * horizontalSpacing) / columnCount;
                    llp.width = itemWidth;
                    if (itemHeight != -1) {
                        llp.height = itemHeight;
                    } else {
                        llp.height = itemWidth;
                    }
                }
                // Views are recorded in item order, so a position indexes itemViews directly.
                itemViews.add(itemView);
                ll.addView(itemView, llp);
                childIndex++;
                final T item = items.get(i);
                if (listener != null) {
                    listener.onItemBind(itemView, item, i);
                }
                final int index = i;
                // The handler captures this item's position, view and data. itemViews is passed as
                // the shared list, which later setData calls clear and refill.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Xray enter and exit calls bracket the listener call for tracing.
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        if (listener != null) {
                            listener.onItemClick(index, itemView, item, itemViews);
                        }
                        XrayTraceInstrument.exitViewOnClick();
                    }
                });

                // Resets after a full row so that the next item starts a new row.
                if (childIndex >= columnCount) {
                    childIndex = 0;
                }
            }
        } catch (Exception e) {
        }
    }

    public void setCanClickCancel(boolean canClickCancel) {
        this.canClickCancel = canClickCancel;
    }

    public void setCanSelect(boolean select) {
        this.canSelect = select;
    }

    /**
     * Drops rows, items and item views; the listener and spacing stay until the next non-empty
     * setData replaces them.
     */
    private void clearData() {
        removeAllViews();
        items.clear();
        itemViews.clear();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw into an offscreen layer the size of the canvas, so the DST_OUT corners
        // erase only this view's pixels and not what was drawn beneath it.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);
        // 用DST_OUT画笔把四个角挖掉，形成圆角
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // restore composites the layer, with its cut corners, onto the canvas.
        canvas.restore();
    }

    /**
     * Builds the region between the square corner and a quarter circle of radius r. The path goes
     * from (0, r) up to the corner, across to (r, 0), then along the arc of the 2r box from its
     * top point back to its left point.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (cornerRadiusTopLeft > 0) {
            Path path = new Path();
            path.moveTo(0, cornerRadiusTopLeft);
            path.lineTo(0, 0);
            path.lineTo(cornerRadiusTopLeft, 0);
            path.arcTo(new RectF(
                    0,
                    0,
                    cornerRadiusTopLeft * 2,
                    cornerRadiusTopLeft * 2), -90, -90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Same shape at the top right: the edges reach (w - r, 0) and (w, r), and the arc runs from
     * the circle's right point counterclockwise to its top.
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (cornerRadiusTopRight > 0) {
            final int viewWidth = getWidth();

            Path path = new Path();
            path.moveTo(viewWidth - cornerRadiusTopRight, 0);
            path.lineTo(viewWidth, 0);
            path.lineTo(viewWidth, cornerRadiusTopRight);
            path.arcTo(new RectF(
                            viewWidth - cornerRadiusTopRight * 2,
                            0,
                            viewWidth,
                            cornerRadiusTopRight * 2),
                    0,
                    -90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Bottom left: the edges reach (0, h) and (r, h), and the arc runs from the circle's bottom
     * point clockwise to its left.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (cornerRadiusBottomLeft > 0) {
            final int viewHeight = getHeight();

            Path path = new Path();
            path.moveTo(0, viewHeight - cornerRadiusBottomLeft);
            path.lineTo(0, viewHeight);
            path.lineTo(cornerRadiusBottomLeft, viewHeight);
            path.arcTo(new RectF(
                            0,
                            viewHeight - cornerRadiusBottomLeft * 2,
                            cornerRadiusBottomLeft * 2,
                            viewHeight),
                    90,
                    90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Bottom right: the edges reach (w, h) and (w, h - r), and the arc runs from the circle's
     * right point clockwise to its bottom.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (cornerRadiusBottomRight > 0) {
            final int viewHeight = getHeight();
            final int viewWidth = getWidth();

            Path path = new Path();
            path.moveTo(viewWidth - cornerRadiusBottomRight, viewHeight);
            path.lineTo(viewWidth, viewHeight);
            path.lineTo(viewWidth, viewHeight - cornerRadiusBottomRight);
            path.arcTo(new RectF(
                            viewWidth - cornerRadiusBottomRight * 2,
                            viewHeight - cornerRadiusBottomRight * 2,
                            viewWidth,
                            viewHeight),
                    0,
                    90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

}
