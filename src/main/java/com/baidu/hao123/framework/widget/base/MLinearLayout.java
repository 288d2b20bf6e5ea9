/*
 * Linear layout whose click handler, background and visibility can be driven by data bindings.
 * Binding expressions from XML are registered on a DataBinder during inflation. setDataContext
 * later applies each bound value, falling back to no listener, no background or VISIBLE when a
 * value is missing or of the wrong type. The binder is registered in every constructor and
 * unregistered on detach.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.manager.ThemeManager;

public class MLinearLayout extends LinearLayout implements DataContextHolder, FragmentHolder
{
    protected DataBinder dataBinder;

    public MLinearLayout(Context context)
    {
        super(context);
        // This constructor reads no XML, so it registers no binding expressions.
        initBinder(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initBinder must come before applyXmlAttributes, which calls into dataBinder.
        initBinder(context);
        applyXmlAttributes(attrs, 0);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyle)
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
        // Binding expressions are read from the shared DataContext styleable, and defStyle lets a
        // default style supply them.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);

        String clickhandler = a.getString(R.styleable.DataContext_binding_onclick);
        // When the binder accepts a click binding, any listener set from XML is dropped so clicks
        // reach only the bound handler.
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_onclick, clickhandler)) {
            setOnClickListener(null);
        }
        String background = a.getString(R.styleable.DataContext_binding_background);
        // An accepted background binding likewise removes the XML background until a data context
        // supplies one.
        if (dataBinder.bindAttribute(R.styleable.DataContext_binding_background, background)) {
            setBackgroundResource(0);
        }
        String visibility = a.getString(R.styleable.DataContext_binding_visibility);
        // Visibility keeps its XML value, and only setDataContext changes it.
        dataBinder.bindAttribute(R.styleable.DataContext_binding_visibility, visibility);

        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        dataBinder.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void setDataContext(Object data)
    {
        // Each property is updated only when a binding exists for it, so unbound settings are left
        // alone.
        dataBinder.setDataContext(data);
        try {
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_onclick)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_onclick);
                if (obj != null && obj instanceof View.OnClickListener) {
                    // A value that is not an OnClickListener, including null, removes the
                    // listener.
                    setOnClickListener((View.OnClickListener)obj);
                } else {
                    setOnClickListener(null);
                }
            }
            if (dataBinder.hasBinding(R.styleable.DataContext_binding_background)) {
                Object obj = dataBinder.getBindingValue(R.styleable.DataContext_binding_background);
                if (obj != null && obj instanceof Integer) {
                    // Integer values are passed to ThemeManager, and anything else clears the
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
                    // A missing or non-Integer value shows the layout.
                    setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)  {
            // A thrown exception skips every later property, which keeps its earlier value.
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
