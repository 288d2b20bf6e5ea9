/*
 * A TextView that uses the DataBinder scheme. Each constructor creates a binder and registers it,
 * and the attribute constructors read binding expressions for text, click, background, foreground
 * and visibility. setDataContext applies those bindings. All text passes through a TypefaceLoader,
 * and an optional index into TextSizeConfig.SIZE_ARRAYS picks an sp size for the level that
 * TextSizeManager reports. When DeviceUtils.hasJellyBean() is false the view tracks its own max
 * lines and max height, so that onMeasure can give a MeasureListener both the unlimited and the
 * limited height.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.manager.ThemeManager;
import com.baidu.hao123.framework.manager.changetextsize.TextSizeConfig;
import com.baidu.hao123.framework.manager.changetextsize.TextSizeManager;
import com.baidu.hao123.framework.utils.DeviceUtils;
import com.baidu.hao123.framework.widget.fontinator.TypefaceLoader;

public class MTextView extends TextView implements DataContextHolder, FragmentHolder {

    /**
     * Called on each measure pass while set, with the height the text needs without a limit and
     * the height it gets under the current line or height limit; equal values mean the limit did
     * not shorten the view.
     */
    public interface MeasureListener {
        public void onLinesMeasured(int fullHeight, int limitedHeight);
    }

    private static final int MAX_LINE_MODE = 1;

    private static final int MAX_HEIGHT_MODE = 2;

    protected MeasureListener measureListener;

    protected DataBinder binder;

    /**
     * Used only when hasJellyBean() is false: holds the last line count or, in MAX_HEIGHT_MODE,
     * the last height in pixels, and maxLinesMode tells which.
     */
    protected int savedMaxLines = Integer.MAX_VALUE;

    protected int maxLinesMode = MAX_LINE_MODE;

    private TypefaceLoader typefaceLoader;
    
    private Context context;
    private boolean textSizeEnabled = false;

    /**
     * -1 means no size array; readAttributes or setTextSizeArrayIndex sets an index and turns on
     * resizing.
     */
    private int textSizeIndex = -1;

    /** View construct function */
    public MTextView(Context context) {
        // Built without attributes, so no bindings or text size index are read.
        super(context);
        this.context = context;
        initBinder(context);
        typefaceLoader = TypefaceLoader.create(this, context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBinder(context);
        readAttributes(context, attrs, 0);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBinder(context);
        readAttributes(context, attrs, defStyle);
    }

    public void setMeasureListener(MeasureListener listener) {
        measureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureListener != null) {
            // measure once without a line limit and once with it, and report both heights
            int originalMaxLines = getMaxLines();
            // Both values are read before setMaxLines(Integer.MAX_VALUE), which when
            // hasJellyBean() is false overwrites savedMaxLines and the mode.
            int originalMaxHeight = originalMaxLines != -1 ? -1
                    : (DeviceUtils.hasJellyBean() ? getMaxHeight() : this.savedMaxLines);
            this.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int realHeight = getMeasuredHeight();
            if (originalMaxLines == -1) {
                this.setMaxHeight(originalMaxHeight);
            } else {
                this.setMaxLines(originalMaxLines);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int maxLinesHeight = getMeasuredHeight();
            measureListener.onLinesMeasured(realHeight, maxLinesHeight);
            // The second, limited pass sets the view's size.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * When hasJellyBean() is false the value is recorded for getMaxLines and onMeasure, because
     * the superclass getters are not used then; a height counts as a max height.
     */
    @Override
    public void setHeight(int pixels) {
        super.setHeight(pixels);
        if (!DeviceUtils.hasJellyBean()) {
            this.savedMaxLines = pixels;
            this.maxLinesMode = MAX_HEIGHT_MODE;
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        if (!DeviceUtils.hasJellyBean()) {
            this.savedMaxLines = maxHeight;
            this.maxLinesMode = MAX_HEIGHT_MODE;
        }
    }

    /**
     * Recorded as a line limit, like setMaxLines.
     */
    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        if (!DeviceUtils.hasJellyBean()) {
            this.savedMaxLines = lines;
            this.maxLinesMode = MAX_LINE_MODE;
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (!DeviceUtils.hasJellyBean()) {
            this.savedMaxLines = maxLines;
            this.maxLinesMode = MAX_LINE_MODE;
        }
    }

    /**
     * Returns -1 while a height limit is active; onMeasure relies on this to choose which limit to
     * put back.
     */
    @Override
    public int getMaxLines() {
        if (DeviceUtils.hasJellyBean()) {
            return super.getMaxLines();
        } else {
            if (maxLinesMode == MAX_LINE_MODE) {
                return this.savedMaxLines;
            } else {
                return -1;
            }
        }
    }

    /**
     * Runs before readAttributes, which needs the binder.
     */
    protected void initBinder(Context context) {
        binder = new DataBinder(context, this);
        binder.register();
    }

    /**
     * A bound attribute whose expression parses clears the layout's literal value until a data
     * context supplies one; foreground and visibility are only recorded.
     */
    protected void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);
        {
            String textBinding = a.getString(R.styleable.DataContext_binding_text);
            if (binder.bindAttribute(R.styleable.DataContext_binding_text, textBinding))
            	setText(null);

            String onclickBinding = a.getString(R.styleable.DataContext_binding_onclick);
            if (binder.bindAttribute(R.styleable.DataContext_binding_onclick,
                    onclickBinding))
                setOnClickListener(null);

            String backgroundBinding = a.getString(R.styleable.DataContext_binding_background);
            if (binder.bindAttribute(R.styleable.DataContext_binding_background,
                    backgroundBinding))
                setBackgroundResource(0);

            String forgroundBinding = a.getString(R.styleable.DataContext_binding_forground);
            binder.bindAttribute(R.styleable.DataContext_binding_forground, forgroundBinding);

            String visibilityBinding = a.getString(R.styleable.DataContext_binding_visibility);
            binder.bindAttribute(R.styleable.DataContext_binding_visibility,
            		visibilityBinding);
        }
        a.recycle();

        // The superclass constructor can call setText while this field is still null, which is why
        // setText passes it to the static transformWith.
        typefaceLoader = TypefaceLoader.create(this, context, attrs);
        
        {
            TypedArray a1 = getContext().obtainStyledAttributes(attrs, R.styleable.ChangeTextSize, defStyle, 0);
            // A non-negative index turns on sizing; updateTextSize checks the upper bound.
            textSizeIndex = a1.getInt(R.styleable.ChangeTextSize_textSizeArrayIndex, -1);
            if (textSizeIndex >= 0) {
                textSizeEnabled = true;
            }
            a1.recycle();
        }
        updateTextSize();
    }

    /**
     * All text, bound text included, goes through the typeface transform, which may return other
     * text and another buffer type.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        Pair<CharSequence, BufferType> transformed = TypefaceLoader.transformWith(typefaceLoader, text, type);
        super.setText(transformed.first, transformed.second);
    }

    public void setFont(String path) {
        typefaceLoader.setFont(path);
    }

    public void setFont(int resourceId) {
        // The resource is a string that holds the font path.
        typefaceLoader.setFont(getResources().getString(resourceId));
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // The matching removal for the registration made while the view was built.
        binder.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void setDataContext(Object dataContext) {
        binder.setDataContext(dataContext);
        try {
            if (binder.hasBinding(R.styleable.DataContext_binding_text)) {
                Object value = binder
                        .getBindingValue(R.styleable.DataContext_binding_text);
                // Example: an Integer 5 shows as "5", a CharSequence is set as it is so its spans
                // stay, and null clears the text.
                if (value == null)
                    setText(null);
                else if (value instanceof CharSequence)
                    setText((CharSequence) value);
                else
                    setText(String.valueOf(value));
            }

            if (binder.hasBinding(R.styleable.DataContext_binding_onclick)) {
                Object value = binder
                        .getBindingValue(R.styleable.DataContext_binding_onclick);
                // Any value that is not an OnClickListener removes the click handler.
                if (value == null || !(value instanceof View.OnClickListener))
                    setOnClickListener(null);
                else
                    setOnClickListener((View.OnClickListener) value);
            }

            if (binder.hasBinding(R.styleable.DataContext_binding_background)) {
                Object value = binder.getBindingValue(R.styleable.DataContext_binding_background);
                // An Integer goes to ThemeManager.applyBackground; anything else clears the
                // background.
                if (value == null || !(value instanceof Integer))
                    setBackgroundResource(0);
                else
                    ThemeManager.applyBackground(this, (Integer) value);
            }

            if (binder.hasBinding(R.styleable.DataContext_binding_forground)) {
            	Object value = binder.getBindingValue(R.styleable.DataContext_binding_forground);
            	// Unlike the other bindings, a missing or non-Integer foreground leaves the
            	// current one as it is.
            	if (value != null && value instanceof Integer)
                    ThemeManager.applyForeground(this, (Integer) value);
            }
            
            if (binder.hasBinding(R.styleable.DataContext_binding_visibility)) {
                Object value = binder.getBindingValue(R.styleable.DataContext_binding_visibility);
                // A null or non-Integer value makes the view VISIBLE rather than keeping the old
                // state.
                if (value != null && value instanceof Integer) {
                    setVisibility((Integer) value);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getDataContext()
    {
    	return binder.getDataContext();
    }
    
	@Override
	public void setFragment(FragmentListener fragment) {
		binder.setFragment(fragment);	
	}
	
	public FragmentListener getFragment() {
		return binder.getFragment();
	}
	
    /**
     * An index out of range is ignored and the current setting is kept.
     */
    public void setTextSizeArrayIndex(int index) {
         if (index >= 0 && index < TextSizeConfig.SIZE_ARRAYS.length) {
            textSizeEnabled = true;
            textSizeIndex = index;
            updateTextSize();
        }
    }

    /**
     * Public so the size can be applied again; does nothing unless sizing is on and the index is
     * inside SIZE_ARRAYS.
     */
    public void updateTextSize() {
        if (!textSizeEnabled) {
            return;
        }
        if (textSizeIndex >= 0 && textSizeIndex < TextSizeConfig.SIZE_ARRAYS.length) {
            int[] textsize = TextSizeConfig.SIZE_ARRAYS[textSizeIndex];
            applyTextSizeArray(context, textsize);
        }
    }
    
    /**
     * Uses entry 0 to 3 for SMALL, NORMAL, BIG and LARGE, so each array needs at least four sp
     * sizes; any other level changes nothing. super.setTextSize is called because the overrides
     * below call this method.
     */
    private void applyTextSizeArray(Context context, int[] textsize) {
        if (context == null)
            return;
        switch (TextSizeManager.getInstance().getTextSizeLevel(context)) {
            case SMALL: {
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize[0]);
                break;
            }
            case NORMAL: {
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize[1]);
                break;
            }
            case BIG: {
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize[2]);
                break;
            }
            case LARGE: {
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize[3]);
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void setTextSize(float size) {
        if(textSizeEnabled && textSizeIndex >= 0 && textSizeIndex < TextSizeConfig.SIZE_ARRAYS.length){
            int[] textsize = TextSizeConfig.SIZE_ARRAYS[textSizeIndex];
            applyTextSizeArray(context, textsize);
        }
         super.setTextSize(size);
    }
    
    @Override
    public void setTextSize(int unit, float size) {
        if(textSizeEnabled && textSizeIndex >= 0 && textSizeIndex < TextSizeConfig.SIZE_ARRAYS.length){
            int[] textsize = TextSizeConfig.SIZE_ARRAYS[textSizeIndex];
            applyTextSizeArray(context, textsize);
        }
        super.setTextSize(unit, size);
    }
    
}
