/*
 * Shows the city-choose layout, reporting a white background color resource and isLightBackground
 * true to match it.
 */
package com.baidu.drama.app.my.userinfoedit;

import android.os.Bundle;

import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.mv.drama.R;

import common.statusbar.ProfileUpdateListener;

public class UserinfoEditCityActivity extends BaseSwipeActivity implements ProfileUpdateListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		selectProvince("province");
	}

	@Override
	protected void onInitData()
	{
		super.onInitData();
	}

	private void selectProvince(String selectedProvince)
	{
	}

	@Override
	public int getBackgroundColorRes()
	{
		return com.baidu.mv.drama.R.color.white;
	}

	@Override
	public boolean isLightBackground()
	{
		return true;
	}
}
