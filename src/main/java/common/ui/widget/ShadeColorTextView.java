/*
 * Paints the view's text with a horizontal linear gradient between two colors read from XML. The
 * gradient spans from x 0 to the measured width of the current text. While a shader is set, each
 * text change rebuilds it so it stretches to the new width. clearGradient removes the shader, and
 * after that text changes no longer bring the gradient back.
 */
package common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.mv.drama.R;

/**
 * 带渐变色的字体
 */
public class ShadeColorTextView extends AppCompatTextView {

    /**
     * 开始色
     */
    private int textColorStart;

    /**
     * 结束色
     */
    private int textColorEnd;

    public ShadeColorTextView(Context context) {
        this(context, null);
    }

    public ShadeColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadeColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads both gradient ends from XML and applies the shader, sized to the current text width.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ShadeColorTextView);
        // -0x1 is both the default and the "unset" marker, and it equals opaque white
        // (0xFFFFFFFF), so an explicit white end also counts as unset.
        textColorStart = t.getColor(R.styleable.ShadeColorTextView_textColorStart, -0x1);
        textColorEnd = t.getColor(R.styleable.ShadeColorTextView_textColorEnd, -0x1);
        t.recycle();
        applyGradient();
    }

    private void applyGradient() {
        // Both ends must be set. Otherwise the paint keeps whatever shader it already had, but the
        // view is still invalidated.
        if (textColorStart != -0x1 && textColorEnd != -0x1) {
            // With text 120px wide, the start color sits at x 0 and the end color at x 120. CLAMP
            // holds the end color beyond that, and y stays 0 so the gradient is purely horizontal.
            LinearGradient gradient = new LinearGradient(0f, 0f, getTextWidth(), 0f, textColorStart,
                    textColorEnd, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        }
        invalidate();
    }

    public void clearGradient() {
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only rebuild while a gradient is active, so after clearGradient the text stays plain.
        if (getPaint().getShader() != null) {
            applyGradient();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public float getTextWidth() {
        return getPaint().measureText(getText().toString());
    }
}
