/*
 * A WebView that joins the binder scheme without any binding attributes: it registers with its
 * host when built, unregisters when detached, and holds a data context and a fragment. It also
 * tells VerticalViewPager whether the page can still scroll in a given direction.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.widget.viewpager.VerticalViewPager;

public class MWebView extends WebView implements DataContextHolder, FragmentHolder, VerticalViewPager.VerticalScrollable {

	protected DataBinder binder;

	public MWebView(Context context) {
		super(context);
		initBinder(context);
	}

	public MWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initBinder(context);
	}

	public MWebView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initBinder(context);
	}

	protected void initBinder(Context context) {
		binder = new DataBinder(context, this);
		binder.register();
	}

	@Override
	protected void onDetachedFromWindow() {
		binder.unregister();
		super.onDetachedFromWindow();
	}

	@Override
	public void setDataContext(Object dataContext) {
		// WebView is a ViewGroup, so the binder also passes the context to any direct
		// DataContextHolder children.
		binder.setDataContext(dataContext);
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

	@Override
	public boolean canChildScrollVertically(final int direction) {
		// Range is the largest scroll offset. Example: content 2000 and viewport 800 give 1200, so
		// downward scrolling is reported up to offset 1198 and upward scrolling from offset 1; a
		// range of 0 means the page fits.
		final int offset = computeVerticalScrollOffset();
		final int range = computeVerticalScrollRange()
				- computeVerticalScrollExtent();
		if (range == 0) {
			return false;
		}
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}
}
