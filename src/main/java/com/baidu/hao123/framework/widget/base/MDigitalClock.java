/*
 * Wraps the platform digital clock so it can hold a data context and a fragment listener. Both are
 * forwarded to a DataBinder that is created and registered in the constructor and unregistered
 * when the view leaves its window.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;

@Deprecated
public class MDigitalClock extends DigitalClock implements DataContextHolder, FragmentHolder
{
	
	protected DataBinder dataBinder;
	
	public MDigitalClock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// This runs after super so the binder receives a fully constructed view. Every other
		// method here dereferences dataBinder, so it must be set first.
		initBinder(context);
	}
	
	protected void initBinder(Context context)
	{
		dataBinder = new DataBinder(context, this);
		dataBinder.register();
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
