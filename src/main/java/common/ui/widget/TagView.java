/*
 * Draws a small tag: an optional outline shape, then a solid or gradient background with
 * per-corner rounding (or a circle), then centered single-line text. Attributes are read once in
 * the constructor, and viewStyle 0–3 fills the values still marked unset (-1, or 0 for traceWidth)
 * with per-style defaults. When a dimension is not exact, onMeasure derives width from text width
 * plus margins and outline, and takes height from the stored height field. onSizeChanged
 * overwrites width and height with the real size, and those fields drive every drawing step.
 * onDraw paints the full-size outline first, then the background inset by traceWidth over it, so
 * only a rim of outline stays visible.
 */
package common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mv.drama.R;

import common.utils.DisplayUtils;

/**
 * 标签视图
 */
public class TagView extends View {
    /**
     * 宽度
     */
    private float width = -1;
    /**
     * 高度
     */
    private float height = -1;
    /**
     * 背景色
     */
    private int mBgColor;
    /**
     * 背景画笔
     */
    private Paint bgPaint;
    /**
     * 轮廓线画笔
     */
    private Paint tracePaint;
    /**
     * 文本画笔
     */
    private Paint textPaint;
    /**
     * 文本色
     */
    private int mTextColor;
    /**
     * 文本
     */
    private String text;
    /**
     * 左下圆角半径
     */
    private float leftBottomRadius;
    /**
     * 左上圆角半径
     */
    private float leftTopRadius;
    /**
     * 右下圆角半径
     */
    private float rightBottomRadius;
    /**
     * 右上圆角半径
     */
    private float rightTopRadius;
    /**
     * Kept so applyStyleDefaults can convert dp values with DisplayUtils.dip2px.
     */
    private Context mContext;
    /**
     * 渐变颜色
     */
    private int bgGradientStartColor;
    /**
     * Only takes effect when bgGradientStartColor is also set, since drawBackground checks the
     * start color alone.
     */
    private int bgGradientEndColor;
    /**
     * 渐变角度
     */
    private int bgGradientAngle;
    /**
     * 字体是否加粗
     */
    private boolean textBold;
    /**
     * 文本尺寸
     */
    private float textSize;
    /**
     * 渐变
     */
    private LinearGradient bgGradient;
    /**
     * 轮廓线宽度
     */
    private float traceWidth;
    /**
     * 轮廓线颜色
     */
    private int traceColor;
    /**
     * 水平方向间距
     */
    private float horizontalMargin;
    /**
     * -1 means no preset. Values 0 to 3 pick a preset in applyStyleDefaults, and 1 also switches
     * measuring and drawing to a circle.
     */
    private int viewStyle = -1;

    public void setText(String text) {
        this.text = text;
        // The measured width depends on the text width, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initFromAttributes(attrs);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Setting both gradient ends to -1 stops drawBackground from building a gradient, and the
     * shader is cleared here, so any color, white included, replaces a gradient.
     */
    public void setBgColor(int bgColor) {
        // 单色背景时，取消渐变
        mBgColor = bgColor;
        bgGradientStartColor = bgGradientEndColor = -1;
        bgPaint.setColor(bgColor);
        bgPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Wrap-content width example: traceWidth 3px, horizontalMargin 15px and text 40px wide
        // give 3*2 + 15*2 + 40 = 76. The circle style ignores text and uses its fixed width.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (viewStyle == 1) {
                // 圆形TagView
                widthSize = (int) width;
            } else {
                widthSize = (int) (traceWidth * 2 + horizontalMargin * 2);
                if (!TextUtils.isEmpty(text)) {
                    widthSize += textPaint.measureText(text);
                }
            }
        }

        // Non-exact height comes from the height field: the style default at first, then the last
        // real height after onSizeChanged.
        setMeasuredDimension(widthSize, heightMode != MeasureSpec.EXACTLY ? (int) height : heightSize);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces the preset width and height with the actual size, so every path, circle and
        // text position scales to the laid-out view.
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline goes first because the background, drawn next and inset by traceWidth,
        // covers its interior.
        drawTrace(canvas);
        drawBackground(canvas);
        drawText(canvas);
    }

    private void initFromAttributes(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.TagView);
        // Colors use -1 as "not given", and -1 is opaque white, so white set in XML behaves like
        // an absent value here and in applyStyleDefaults.
        mBgColor = typedArray.getColor(R.styleable.TagView_bgColor, -1);
        bgGradientStartColor = typedArray.getColor(
                R.styleable.TagView_bgGradientStartColor, -1);
        bgGradientEndColor = typedArray.getColor(
                R.styleable.TagView_bgGradientEndColor, -1);
        mTextColor = typedArray.getColor(R.styleable.TagView_textColor, -1);
        traceColor = typedArray.getColor(R.styleable.TagView_bgTraceColor, -1);
        bgGradientAngle = typedArray.getDimensionPixelSize(
                R.styleable.TagView_bgGradientAngle, -1);
        textSize = typedArray.getDimensionPixelSize(R.styleable.TagView_textSize, -1);
        textBold = typedArray.getBoolean(R.styleable.TagView_textIsBold, false);
        horizontalMargin = typedArray.getDimensionPixelSize(R.styleable.TagView_horizontalMargin, -1);

        traceWidth = typedArray.getDimensionPixelSize(R.styleable.TagView_traceWidth,
                0);

        leftBottomRadius = typedArray.getDimensionPixelSize(
                R.styleable.TagView_leftBottomConnerRadius, -1);
        leftTopRadius = typedArray.getDimensionPixelSize(
                R.styleable.TagView_leftTopConnerRadius, -1);
        rightTopRadius = typedArray.getDimensionPixelSize(
                R.styleable.TagView_rightTopConnerRadius, -1);
        rightBottomRadius = typedArray.getDimensionPixelSize(
                R.styleable.TagView_rightBottomConnerRadius, -1);

        viewStyle = typedArray.getInt(R.styleable.TagView_viewStyle, -1);

        text = typedArray.getString(R.styleable.TagView_text);
        typedArray.recycle();

        // 初始化背景画笔
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setDither(true);

        // 初始化文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Must run before the text paint is configured and before the traceWidth check below.
        // Styles 1–3 can raise traceWidth from 0, and only then is tracePaint created.
        applyStyleDefaults();
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(textBold);

        // tracePaint exists only when traceWidth is nonzero, and drawTrace returns early in
        // exactly that case, so it is never used while null.
        if (traceWidth != 0) {
            tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tracePaint.setStyle(Paint.Style.FILL);
            tracePaint.setDither(true);
        }
    }

    /**
     * Each preset keeps a value from XML where one was given, except where the assignment has no
     * condition (for example style 2's corner radii or the circle style's size), which always
     * overrides it.
     */
    private void applyStyleDefaults() {
        if (viewStyle == -1) {
            return;
        } else if (viewStyle == 0) {// 默认形式


            height = height != -1 ? height : DisplayUtils.dip2px(mContext,
                    15f);

            mBgColor = mBgColor != -1 ? mBgColor : 0xFFFF6619;


            leftBottomRadius = leftBottomRadius != -1 ? leftBottomRadius
                    : DisplayUtils.dip2px(mContext,
                    8f);
            leftTopRadius = leftTopRadius != -1 ? leftTopRadius : DisplayUtils.dip2px(mContext,
                    8f);

            rightBottomRadius = rightBottomRadius != -1 ? rightBottomRadius
                    : DisplayUtils.dip2px(mContext,
                    8f);
            rightTopRadius = rightTopRadius != -1 ? rightTopRadius : DisplayUtils.dip2px(mContext,
                    8f);

            textSize = textSize != -1 ? textSize : DisplayUtils.dip2px(mContext,
                    9f);

            mTextColor = mTextColor != -1 ? mTextColor : 0xFFFFFFFF;

            horizontalMargin = DisplayUtils.dip2px(mContext, 6f);

        } else if (viewStyle == 1) {// 圆形风格

            // Circle preset: a 10dp square whose 1dp outline circle has radius 5dp. The 4dp
            // background circle inside it leaves a 1dp ring showing.
            height = DisplayUtils.dip2px(mContext, 10f);
            width = DisplayUtils.dip2px(mContext, 10f);

            leftBottomRadius = rightBottomRadius = leftTopRadius = rightTopRadius = DisplayUtils.dip2px(mContext, 4f);

            bgGradientStartColor = bgGradientStartColor != -1 ? bgGradientStartColor : 0xFFFF1E66;
            bgGradientEndColor = bgGradientEndColor != -1 ? bgGradientEndColor : 0xFFFF6619;
            bgGradientAngle = bgGradientAngle != -1 ? bgGradientAngle : 45;

            traceWidth = DisplayUtils.dip2px(mContext, 1f);
            traceColor = traceColor != -1 ? traceColor : 0xFFFFFFFF;

        } else if (viewStyle == 2) {

            height = height != -1 ? height : DisplayUtils.dip2px(mContext,
                    18f);

            bgGradientStartColor = bgGradientStartColor != -1 ? bgGradientStartColor : 0xFFFF1E66;
            bgGradientEndColor = bgGradientEndColor != -1 ? bgGradientEndColor : 0xFFFF6619;
            bgGradientAngle = bgGradientAngle != -1 ? bgGradientAngle : 45;

            traceWidth = traceWidth != 0 ? traceWidth : DisplayUtils.dip2px(mContext, 1f);
            traceColor = traceColor != -1 ? traceColor : 0xFFFFFFFF;


            leftBottomRadius = DisplayUtils.dip2px(mContext,
                    2.0f);
            leftTopRadius = DisplayUtils.dip2px(mContext,
                    8.7f);

            rightBottomRadius = DisplayUtils.dip2px(mContext,
                    9f);
            rightTopRadius = rightBottomRadius;

            textSize = textSize != -1 ? textSize : DisplayUtils.dip2px(mContext,
                    12f);

            mTextColor = mTextColor != -1 ? mTextColor : 0xFFFFFFFF;

            horizontalMargin = horizontalMargin != -1 ? horizontalMargin : DisplayUtils.dip2px(mContext, 5.5f);

            textBold = true;

        } else if (viewStyle == 3) {
            // The height field is still -1 here because it is not read from XML, so the 12dp
            // default is what the radii below use.
            height = height != -1 ? height : DisplayUtils.dip2px(mContext,
                    12f);

            bgGradientStartColor = bgGradientStartColor != -1 ? bgGradientStartColor : 0xFFFF1E66;
            bgGradientEndColor = bgGradientEndColor != -1 ? bgGradientEndColor : 0xFFFF6619;
            bgGradientAngle = bgGradientAngle != -1 ? bgGradientAngle : 45;

            traceWidth = traceWidth != 0 ? traceWidth : DisplayUtils.dip2px(mContext, 1f);
            traceColor = traceColor != -1 ? traceColor : 0xFFFFFFFF;


            leftBottomRadius = DisplayUtils.dip2px(mContext,
                    2.0f);
            // Radii of half the height turn the left-top and right side into semicircular ends.
            // For example, 12dp tall gives 6dp radii, while the left-bottom corner stays a sharp
            // 2dp.
            leftTopRadius = height / 2f;

            rightBottomRadius = height / 2f;
            rightTopRadius = height / 2f;

            textSize = textSize != -1 ? textSize : DisplayUtils.dip2px(mContext,
                    9f);

            mTextColor = mTextColor != -1 ? mTextColor : 0xFFFFFFFF;

            horizontalMargin = horizontalMargin != -1 ? horizontalMargin : DisplayUtils.dip2px(mContext, 4f);

            textBold = true;
        }
    }

    /**
     * 绘制轮廓线
     */
    private void drawTrace(Canvas canvas) {
        if (traceWidth == 0) {
            return;
        }

        tracePaint.setColor(traceColor);

        if (viewStyle == 1) {

            // Radius is half the height, centered in the view, so the outline fills the square.
            canvas.drawCircle(width / 2, height / 2, height / 2, tracePaint);

        } else {
            Path tracePath = new Path();

            // 移动到左上角
            if (leftTopRadius != -1) {
                // Each corner is a quadratic curve whose control point is the view corner itself.
                // Adding traceWidth to the radius lines the outline's curve up with the background
                // curve, which is inset by traceWidth. With no left-top radius there is no moveTo,
                // and the path starts at the origin.
                tracePath.moveTo(0, leftTopRadius + traceWidth);
                // 左上圆角
                tracePath.quadTo(0, 0, leftTopRadius + traceWidth, 0);
            }

            // 移动到右上点
            if (rightTopRadius != -1) {
                tracePath.lineTo(width - (rightTopRadius + traceWidth), 0);
            } else {
                tracePath.lineTo(width, 0);
            }
            if (rightTopRadius != -1) {
                // 右上圆角
                tracePath.quadTo(width, 0, width, rightTopRadius + traceWidth);
            }
            // 移动到右下角
            if (rightBottomRadius != -1) {
                tracePath.lineTo(width, height
                        - (rightBottomRadius + traceWidth));
            } else {
                tracePath.lineTo(width, height);
            }
            if (rightBottomRadius != -1) {
                // 右下圆角
                tracePath.quadTo(width, height, width
                        - (rightBottomRadius + traceWidth), height);
            }

            // 移动到左下角
            if (leftBottomRadius != -1) {
                tracePath.lineTo(leftBottomRadius + traceWidth, height);
            } else {
                tracePath.lineTo(0, height);
            }
            if (leftBottomRadius != -1) {
                // 左下圆角
                tracePath.quadTo(0, height, 0, height
                        - (leftBottomRadius + traceWidth));
            }
            // 封口，内部形成闭合区域
            tracePath.close();
            canvas.drawPath(tracePath, tracePaint);
        }
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas) {

        if (bgGradientStartColor != -1) {
            // Rebuilt on every draw so it fits the current size. It always runs diagonally from
            // the top-left to the bottom-right corner.
            bgGradient = new LinearGradient(0, 0, width, height,
                    bgGradientStartColor, bgGradientEndColor, Shader.TileMode.CLAMP);
            bgPaint.setShader(bgGradient);
        }

        // A solid color wins over a gradient: the shader set just above is cleared again.
        if (mBgColor != -1) {
            bgPaint.setColor(mBgColor);
            bgPaint.setShader(null);
        }


        if (viewStyle == 1) {

            // Uses leftBottomRadius as the circle radius, which the circle preset sets to 4dp.
            canvas.drawCircle(width / 2, height / 2, leftBottomRadius, bgPaint);

        } else {
            Path path = new Path();
            // 移动到左上点
            if (leftTopRadius != -1) {
                // Same outline as drawTrace, but every edge is pulled in by traceWidth, so the
                // outline rim stays exposed around it.
                path.moveTo(traceWidth, leftTopRadius + traceWidth);
                // 左上圆角
                path.quadTo(traceWidth, traceWidth, leftTopRadius + traceWidth,
                        traceWidth);
            }

            // 移动到右上点
            if (rightTopRadius != -1) {
                path.lineTo(width - traceWidth - rightTopRadius, traceWidth);
            } else {
                path.lineTo(width - traceWidth, traceWidth);
            }
            if (rightTopRadius != -1) {
                // 右上圆角
                path.quadTo(width - traceWidth, traceWidth, width - traceWidth,
                        rightTopRadius + traceWidth);
            }

            // 移动到右下点
            if (rightBottomRadius != -1) {
                path.lineTo(width - traceWidth, height - traceWidth
                        - rightBottomRadius);
            } else {
                path.lineTo(width - traceWidth, height - traceWidth);
            }
            if (rightBottomRadius != -1) {
                // 右下圆角
                path.quadTo(width - traceWidth, height - traceWidth, width
                        - traceWidth - rightBottomRadius, height - traceWidth);
            }

            // 移动到左下点
            if (leftBottomRadius != -1) {
                path.lineTo(leftBottomRadius + traceWidth, height - traceWidth);
            } else {
                path.lineTo(traceWidth, height - traceWidth);
            }
            if (leftBottomRadius != -1) {
                // 左下圆角
                path.quadTo(traceWidth, height - traceWidth, traceWidth, height
                        - traceWidth - leftBottomRadius);
            }
            // 封口，内部形成闭合区域
            path.close();
            canvas.drawPath(path, bgPaint);
        }

    }

    /**
     * 绘制文本
     */
    private void drawText(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            textPaint.setColor(mTextColor);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centers the text's font box vertically. With height 40, top -30 and bottom 8: (40 -
            // 8 + 30) / 2 = 31, and the box then spans from 1 to 39, centered at 20. Horizontal
            // centering comes from Align.CENTER at width / 2.
            int baseline = ((int) height + 0 - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(text, width / 2, baseline, textPaint);
        }

    }

    /**
     * Only changes what is drawn when traceWidth is nonzero. Otherwise drawTrace returns before
     * using the color.
     */
    public void setStroke(int traceColor) {
        this.traceColor = traceColor;
        invalidate();
    }
}
