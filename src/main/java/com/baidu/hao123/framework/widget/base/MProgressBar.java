/*
 * Progress bar whose progress, maximum, click handler, background and visibility can be set from
 * data bindings. XML binding expressions are registered on a DataBinder during construction, and
 * progress and max are reset to 0 wherever a binding is accepted. setDataContext then reads the
 * bound values and applies them, max before progress. Missing or mistyped values fall back to 0,
 * no listener, no background or VISIBLE.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.manager.ThemeManager;

public class MProgressBar extends ProgressBar implements DataContextHolder, FragmentHolder
{

    protected DataBinder dataBinder;

    public MProgressBar(Context context)
    {
        super(context);
        // No XML is read here, so this constructor declares no bindings.
        initBinder(context);
    }

    public MProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // dataBinder must exist before applyXmlAttributes registers bindings on it.
        initBinder(context);
        applyXmlAttributes(attrs, 0);
    }

    public MProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initBinder(context);
        applyXmlAttributes(attrs, defStyle);
    }

    protected void initBinder(Context context)
    {
        dataBinder = new DataBinder(context, this);
        dataBinder.register();
    }

    protected void applyXmlAttributes(AttributeSet attrs, int defStyle)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);

        String value = a.getString(R.styleable.DataContext_binding_value);
        // An accepted value binding zeroes the progress from XML, so the bar shows empty until
        // bound data arrives.
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_value, value)) {
            setProgress(0);
        }
        String maxval = a.getString(R.styleable.DataContext_binding_maxval);
        // An accepted maxval binding likewise resets the maximum to 0 until bound data arrives.
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_maxval, maxval)) {
            setMax(0);
        }
        String clickhandler = a.getString(R.styleable.DataContext_binding_onclick);
        // Click and background bindings clear the XML listener and background in the same way.
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_onclick, clickhandler)) {
            setOnClickListener(null);
        }
        String background = a.getString(R.styleable.DataContext_binding_background);
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_background, background)) {
            setBackgroundResource(0);
        }
        String visibility = a.getString(R.styleable.DataContext_binding_visibility);
        // Visibility is registered without clearing anything, so the XML visibility holds until a
        // data context is set.
        dataBinder.bindAttribute(R.styleable.DataContext_binding_visibility, visibility);

        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // This releases the registration made in initBinder before the superclass detach.
        dataBinder.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void setDataContext(Object data)
    {
        dataBinder.setDataContext(data);
        try {
            // Max is applied before progress, as ProgressBar clamps progress to the current max.
            // With max 100, a bound value of 150 and a bound maxval of 200, the bar ends at 150 of
            // 200.
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_maxval)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_maxval);
                if (obj != null && obj instanceof Integer) {
                    setMax(((Integer)obj).intValue());
                } else {
                    // A non-Integer maxval, such as a Long or a String, resets the maximum to 0.
                    // By the clamping noted above, that also pulls any higher progress down.
                    setMax(0);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_value)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_value);
                if (obj != null && obj instanceof Integer) {
                    // Only Integer values are taken, so a Long or String progress falls to 0.
                    setProgress(((Integer)obj).intValue());
                } else {
                    setProgress(0);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_onclick)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_onclick);
                // Non-listener values, null included, remove the click listener.
                if (obj != null && obj instanceof View.OnClickListener) {
                    setOnClickListener((View.OnClickListener)obj);
                } else {
                    setOnClickListener(null);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_background)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_background);
                if (obj != null && obj instanceof Integer) {
                    // Integer backgrounds go through ThemeManager, and other values clear the
                    // background to resource 0.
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
                    // A missing or non-Integer value shows the bar.
                    setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)  {
            // An exception skips all later bindings. For example, a failure while setting max
            // leaves progress, click, background and visibility at their previous values.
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

}
