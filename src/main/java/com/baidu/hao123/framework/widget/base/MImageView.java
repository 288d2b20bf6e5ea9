/*
 * Image view whose drawable, click handler, background and visibility can come from data bindings
 * declared in XML, and whose measured height can follow a ratio of its width. At inflation the XML
 * binding expressions are handed to a DataBinder, which clears any static value a binding
 * replaces. setDataContext then reads each bound value and applies it according to its type.
 * onMeasure reshapes the height after the superclass measures, clamps it with optional min and max
 * ratios and reports the size to an optional listener.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.manager.ThemeManager;

public class MImageView extends ImageView implements DataContextHolder, FragmentHolder
{
    protected DataBinder dataBinder;
    /**
     * This is a height-to-width ratio. A value above zero fixes the height at width times the
     * ratio, and -1 makes the height follow the drawable's intrinsic proportions. Any other value,
     * including the default 0, leaves the superclass measurement untouched.
     */
    protected float aspectRatio;
    /**
     * The min and max values are lower and upper height-to-width bounds applied after the ratio. A
     * bound whose computed height is 0 or less is ignored.
     */
    protected float minAspectRatio;
    protected float maxAspectRatio;
    protected OnSizeChangeListener sizeListener;

    /**
     * The callback is invoked from onMeasure on every pass that reshapes the height, so it can
     * fire many times with the same size.
     */
    public void setDrawableCallback(OnSizeChangeListener callback) {
        sizeListener = callback;
    }

    /**
     * No attributes are read here, so all three ratios stay 0 and onMeasure keeps the superclass
     * size.
     */
    public MImageView(Context context) {
        super(context);
        initBinder(context);
    }

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The binder must exist before applyXmlAttributes registers bindings on it.
        initBinder(context);
        applyXmlAttributes(attrs, 0);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBinder(context);
        applyXmlAttributes(attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            if (width > 0) {
                // The multiplication truncates. A width of 300 with ratio 0.5 gives 150, and with
                // maxAspectRatio 0.4 the cap is 120, so 120 is used.
                int height = (int)(width * aspectRatio);
                int minHeight = (int)(width * minAspectRatio);
                int maxHeight = (int)(width * maxAspectRatio);
                // The min check runs only when the max did not cap the height.
                if (maxHeight > 0 && height > maxHeight) {
                    height = maxHeight;
                } else if (minHeight > 0 && height < minHeight) {
                    height = minHeight;
                }

                setMeasuredDimension(width, height);
                if (sizeListener != null) {
                    sizeListener.onSizeChanged(width, height);
                }
            }
        } else if (aspectRatio == -1) {
            // Height follows the drawable's intrinsic proportions
            int width = getMeasuredWidth();
            if (width > 0) {

                int height;
                Drawable drawable = getDrawable();
                if (drawable !=null && drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
                    // This uses integer arithmetic: a width of 300 with a 200x100 drawable gives
                    // 300*100/200 = 150.
                    height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                } else {
                    // When there is no drawable or it has no intrinsic size, such as a colour
                    // drawable, the superclass height is kept before clamping.
                    height = getMeasuredHeight();
                }

                int minHeight = (int)(width * minAspectRatio);
                int maxHeight = (int)(width * maxAspectRatio);
                if (maxHeight > 0 && height > maxHeight) {
                    height = maxHeight;
                } else if (minHeight > 0 && height < minHeight) {
                    height = minHeight;
                }

                setMeasuredDimension(width, height);
                if (sizeListener != null) {
                    sizeListener.onSizeChanged(width, height);
                }
            }
        }
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // requestLayout triggers a new measure pass so the ratio takes effect. The min and max
        // bounds keep their XML values.
        requestLayout();
    }

    protected void initBinder(Context context) {
        dataBinder = new DataBinder(context, this);
        dataBinder.register();
    }

    protected void applyXmlAttributes(AttributeSet attrs, int defStyle) {
        // Each binding expression is handed to the binder. When bindAttribute returns true, the
        // matching static XML value is cleared so only the bound value shows once a data context
        // arrives.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);

        String imgsrc = a.getString(R.styleable.DataContext_binding_imgsrc);
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_imgsrc, imgsrc)) {
            setImageDrawable(null);
        }
        String clickhandler = a.getString(R.styleable.DataContext_binding_onclick);
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_onclick, clickhandler)) {
            setOnClickListener(null);
        }
        String background = a.getString(R.styleable.DataContext_binding_background);
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_background, background)) {
            setBackgroundResource(0);
        }
        String visibility = a.getString(R.styleable.DataContext_binding_visibility);
        // Visibility has no static value to clear, so the XML visibility stays until a data
        // context is set.
        dataBinder.bindAttribute(R.styleable.DataContext_binding_visibility, visibility);

        // This array is recycled before the second obtainStyledAttributes call.
        a.recycle();

        a = getContext().obtainStyledAttributes(attrs, R.styleable.MImageView, defStyle, 0);
        // Missing attributes default to 0, which disables the ratio and both bounds.
        aspectRatio = a.getFloat(R.styleable.MImageView_MImageView_aspectratio, 0);
        minAspectRatio = a.getFloat(R.styleable.MImageView_MImageView_minaspectratio, 0);
        maxAspectRatio = a.getFloat(R.styleable.MImageView_MImageView_maxaspectratio, 0);

        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // This releases the registration made in initBinder before the superclass detach runs.
        dataBinder.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void setDataContext(Object data)
    {
        dataBinder.setDataContext(data);
        // Each block below runs only for a property bound in XML, so unbound properties keep their
        // current values.
        try {
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_imgsrc)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_imgsrc);
                if (obj != null) {
                    // Accepted image sources are a Bitmap, a Drawable, an Integer taken as a
                    // resource id, or a Uri. Any other type leaves the current image unchanged.
                    if (obj instanceof Bitmap) {
                        setImageBitmap((Bitmap)obj);
                    } else if (obj instanceof Drawable) {
                        setImageDrawable((Drawable)obj);
                    } else if (obj instanceof Integer) {
                        setImageResource((Integer)obj);
                    } else if (obj instanceof Uri) {
                        setImageURI((Uri)obj);
                    }
                } else {
                    setImageDrawable(null);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_onclick)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_onclick);
                if (obj != null && obj instanceof View.OnClickListener) {
                    setOnClickListener((View.OnClickListener)obj);
                } else {
                    setOnClickListener(null);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_background)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_background);
                if (obj != null && obj instanceof Integer) {
                    // An Integer background goes through ThemeManager. Any other value, null
                    // included, removes the background.
                    ThemeManager.applyBackground(this, (Integer)obj);
                } else {
                    setBackgroundResource(0);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_visibility)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_visibility);
                if (obj != null && obj instanceof Integer) {
                    setVisibility(((Integer)obj).intValue());
                } else {
                    // A missing or non-Integer value shows the view.
                    setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e)  {
            // Any exception skips the remaining bindings, so properties after the failing one keep
            // their previous values.
            e.printStackTrace();
        }
    }

    public Object getDataContext()
    {
        return dataBinder.getDataContext();
    }

    @Override
    public void setFragment(FragmentListener fragmentListener)
    {
        dataBinder.setFragment(fragmentListener);
    }

    public FragmentListener getFragment()
    {
        return dataBinder.getFragment();
    }


    /**
     * Receives the width and height that onMeasure sets whenever the aspect-ratio logic chooses
     * the measured size.
     */
    public interface OnSizeChangeListener {
        void onSizeChanged(int width, int height);
    }

}
