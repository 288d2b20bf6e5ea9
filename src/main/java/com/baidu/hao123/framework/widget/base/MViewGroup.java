/*
 * An abstract ViewGroup base that uses the same binder scheme as MTextView, but without text and
 * foreground. Click, background and visibility expressions are read from layout attributes and
 * applied in setDataContext. Setting a data context first passes it to the direct children that
 * hold one and then applies the group's own bindings, so nested views update from a single call.
 * The binder registers while the group is built and unregisters when it is detached.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.manager.ThemeManager;

public abstract class MViewGroup extends ViewGroup implements
		DataContextHolder, FragmentHolder {

	protected DataBinder binder;

	/**
	 * Only constructors with attributes exist, so every instance goes through readAttributes.
	 */
	public MViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBinder(context);
		readAttributes(attrs, 0);
	}

	public MViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBinder(context);
		readAttributes(attrs, defStyle);
	}

	protected void initBinder(Context context) {
		binder = new DataBinder(context, this);
		binder.register();
	}

	/**
	 * A parsed click or background expression clears the layout's own value until a data context
	 * supplies one; visibility is only recorded.
	 */
	protected void readAttributes(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.DataContext, defStyle, 0);

		{
			String onclickBinding = a
					.getString(R.styleable.DataContext_binding_onclick);
			if (binder.bindAttribute(R.styleable.DataContext_binding_onclick, onclickBinding))
				setOnClickListener(null);

			String backgroundBinding = a
					.getString(R.styleable.DataContext_binding_background);
			if (binder.bindAttribute(R.styleable.DataContext_binding_background,
					backgroundBinding))
				setBackgroundResource(0);

			String visibilityBinding = a
					.getString(R.styleable.DataContext_binding_visibility);
			binder.bindAttribute(R.styleable.DataContext_binding_visibility,
					visibilityBinding);
		}
		a.recycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The matching removal for the registration made in initBinder.
		binder.unregister();
		super.onDetachedFromWindow();
	}

	@Override
	public void setDataContext(Object dataContext) {
		// Passes the context to direct DataContextHolder children before the group's own bindings
		// below are applied.
		binder.setDataContext(dataContext);
		try {
			if (binder.hasBinding(R.styleable.DataContext_binding_onclick)) {
				Object value = binder
						.getBindingValue(R.styleable.DataContext_binding_onclick);
				if (value == null || !(value instanceof View.OnClickListener))
					setOnClickListener(null);
				else
					setOnClickListener((View.OnClickListener) value);
			}

			if (binder.hasBinding(R.styleable.DataContext_binding_background)) {
				Object value = binder.getBindingValue(R.styleable.DataContext_binding_background);
				if (value == null || !(value instanceof Integer))
					setBackgroundResource(0);
				else
					ThemeManager.applyBackground(this, (Integer) value);
			}

			// A null or non-Integer value makes the group VISIBLE.
			if (binder.hasBinding(R.styleable.DataContext_binding_visibility)) {
				Object value = binder
						.getBindingValue(R.styleable.DataContext_binding_visibility);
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

	public Object getDataContext() {
		return binder.getDataContext();
	}

	@Override
	public void setFragment(FragmentListener fragment) {
		binder.setFragment(fragment);		
	}

	public FragmentListener getFragment() {
		return binder.getFragment();
	}
}
