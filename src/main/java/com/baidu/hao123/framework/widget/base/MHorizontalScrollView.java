/*
 * Horizontal scroll container that holds a data context and a fragment listener for its content by
 * forwarding each accessor to a DataBinder. The binder is registered when the view is constructed
 * and unregistered when it is detached.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;

public class MHorizontalScrollView extends HorizontalScrollView implements DataContextHolder, FragmentHolder
{
	
	protected DataBinder dataBinder;
	
	public MHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initBinder(context);
	}
	
	public MHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initBinder(context);
	}
	
	protected void initBinder(Context context)
	{
		// Both constructors route here, so dataBinder is set before any accessor or
		// onDetachedFromWindow can run.
		dataBinder = new DataBinder(context, this);
		dataBinder.register();
	}

    @Override
	protected void onDetachedFromWindow()
	{
		// This releases the registration made in initBinder before the superclass finishes
		// detaching.
		dataBinder.unregister();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setDataContext(Object data)
	{
		dataBinder.setDataContext(data);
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
