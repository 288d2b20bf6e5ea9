/*
 * Shows a paged, full-screen preview of the images held in SelectedImages and lets the user toggle
 * the selection of the current page and then send. onCreate positions the title bar under the
 * status bar and wires the page, back, checkbox and send listeners. It then reads the
 * "extra_max_selected" and "extra_index" intent extras, and only fills the pager when the index
 * extra is present. The checkbox mirrors whether the current page's path is in SelectedImages, and
 * toggling it adds or removes that path within the selection limit. updateSendButton restyles the
 * send button from the selected count, and initSystemBar makes the status bar translucent or
 * transparent depending on API level.
 */
package com.pridatec.imagechooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;
import com.baidu.drama.infrastructure.widget.StatusBarTintManager;

import common.statusbar.ProfileUpdateListener;
import common.statusbar.StatusBarStyle;

import java.util.ArrayList;

/**
 * image browser activity.
 */
@Instrumented
public class ImageBrowseActivity extends BaseActivity implements StatusBarStyle
{
	/**
	 * select image path list.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();

	/**
	 * current preview image show index.
	 */
	private int currentIndex = 0;

	/**
	 * the adapter.
	 */
	private PreviewPagerAdapter imageAdapter = null;

	/**
	 * preview image viewpager.
	 */
	private ViewPager viewPager = null;

	/**
	 * back button.
	 */
	private TextView backButton = null;

	/**
	 * send button.
	 */
	private Button sendButton = null;

	/**
	 * the checkbox in the title bar.
	 */
	private CheckBox selectCheckBox = null;

	/**
	 * max select number.
	 */
	private int maxSelected;

	/**
	 * the status bar tint manager.
	 */
	private StatusBarTintManager statusBarTintManager;

	/**
	 * Title bar that setApplyTintView pushes down by the status bar height.
	 */
	private View groupTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Opens the tracing bracket that the exit call at the end of onCreate closes.
		XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser_browse);

		// Runs after setContentView because getContentView reads the first child of the content
		// frame.
		initSystemBar();

		viewPager = (ViewPager) findViewById(R.id.imagechooser_vp);

		sendButton = (Button) findViewById(R.id.imagechooser_send);
		selectCheckBox = (CheckBox) findViewById(R.id.imagechooser_selected);
		groupTitleView = findViewById(R.id.grouptitle);
		// The title view's layout params must be RelativeLayout.LayoutParams, or the cast in
		// setApplyTintView fails.
		setApplyTintView(groupTitleView);
		Drawable checkboxDrawable = getResources().getDrawable(R.drawable.image_chooser_selector);
		// setCompoundDrawables uses the drawable's bounds as given, so a 21 dp square is set
		// first.
		checkboxDrawable.setBounds(0, 0, UnitUtils.dip2px(this, 21), UnitUtils.dip2px(this, 21));
		selectCheckBox.setCompoundDrawables(null, null, checkboxDrawable, null);
		backButton = (TextView) findViewById(R.id.imagechooser_back);
		backButton.setText("");
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position)
			{
				// Stored so that the checkbox handler knows which item to toggle.
				currentIndex = position;
				String path = "";
				// An out-of-range position gives an empty path instead of an exception.
				if (position < imagePaths.size()) {
					path = imagePaths.get(position);
				}
				if (SelectedImages.containsPath(path)) {
					setCheckedState(true);
				} else {
					setCheckedState(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// Not used
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				// Not used
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				XrayTraceInstrument.enterViewOnClick(this, v);
				Intent intent = new Intent();
				intent.putExtra("result", "browse is finish.");
				setResult(Activity.RESULT_OK, intent);
				ImageBrowseActivity.this.finish();
				XrayTraceInstrument.exitViewOnClick();
			}
		});

		selectCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				XrayTraceInstrument.enterViewOnClick(this, v);
				// The toggled item is looked up by page index in SelectedImages, because the pager
				// list was built from those same items; the guard skips indexes past the end.
				if (SelectedImages.getItems().size() >= (currentIndex + 1)) {
					ImageGroup.ImageItem item = SelectedImages.getItems().get(currentIndex);
					boolean checked = selectCheckBox.isChecked();

					int maxCount;
					// 0 means the default limit is used
					if (maxSelected == 0) {
						maxCount = SelectedImages.maxCount;
					} else {
						maxCount = maxSelected;
					}

					if (checked) {
						// The click has already checked the box, so at the limit it is reverted;
						// for example, with a limit of 9 and 9 selected, the dialog shows and the
						// box unchecks.
						if (SelectedImages.getCount() >= maxCount) {
							SelectedImages.showMaxDialog(ImageBrowseActivity.this, maxCount);
							// Return the checkbox to unchecked
							selectCheckBox.setChecked(false);
						} else {
							String displayPath = item.displayName;
							// Falls back to the cached path and then to an empty string, so
							// addPath never gets a null display path.
							if (displayPath == null || displayPath.isEmpty()) {
								displayPath = CachePathStore.getInstance().getCachedPath(item.path);
								if (displayPath == null) {
									displayPath = "";
								}
							}
							SelectedImages.addPath(item.path, displayPath);
							updateSendButton(SelectedImages.getCount());
						}
					} else {
						SelectedImages.removePath(item.path);
						updateSendButton(SelectedImages.getCount());
					}
				}
				XrayTraceInstrument.exitViewOnClick();
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				XrayTraceInstrument.enterViewOnClick(this, v);
				Intent intent = new Intent();
				// The broadcast carries no extras, and the preview closes right after sending it.
				intent.setAction("com.baidu.sumeru.implugin.sendimage");
				sendBroadcast(intent);
				ImageBrowseActivity.this.finish();
				XrayTraceInstrument.exitViewOnClick();
			}
		});

		Intent i = getIntent();
		// Without this extra, maxSelected stays 0, and the checkbox handler then uses
		// SelectedImages.maxCount.
		if (i.hasExtra("extra_max_selected")) {
			maxSelected = i.getIntExtra("extra_max_selected", 0);
		}

		if (i.hasExtra("extra_index")) {
			// The paths are copied once, so later changes to SelectedImages do not change the
			// pager's list.
			for (ImageGroup.ImageItem item : SelectedImages.getItems()) {
				imagePaths.add(item.path);
			}

			// An index past the list leaves the checkbox unchecked; ViewPager clamps the current
			// item to the adapter's range.
			currentIndex = i.getIntExtra("extra_index", 0);
			String path = "";
			if (currentIndex < imagePaths.size()) {
				path = imagePaths.get(currentIndex);
			}
			if (SelectedImages.containsPath(path)) {
				setCheckedState(true);
			} else {
				setCheckedState(false);
			}
			updateSendButton(SelectedImages.getCount());

			imageAdapter = new PreviewPagerAdapter(imagePaths);
			viewPager.setAdapter(imageAdapter);
			viewPager.setCurrentItem(currentIndex);
		} else {
			// initial status
			updateSendButton(0);
		}
		setBackIcon();
		XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
	}

	private void setBackIcon()
	{
		try {
			if (backButton != null) {
				// Unlike the checkbox drawable, this one is sized from its intrinsic bounds.
				backButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_back_white), null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a count above zero the button gets the red background, is clickable and has white text;
	 * with zero it gets the unselected background, is not clickable and has grey text. A
	 * single-select limit always shows the "complete" label at 48 dp; otherwise it is 62 dp and
	 * the send label gets a count suffix, such as "(3)" for three images.
	 */
	public void updateSendButton(int count)
	{
		ViewGroup.LayoutParams lp = sendButton.getLayoutParams();
		if (count > 0) {
			sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_button_send_red));
			sendButton.setClickable(true);
			if (maxSelected == 1) {
				lp.width = UnitUtils.dip2px(this, 48.0F);
				sendButton.setText(getResources().getString(R.string.image_chooser_complete));
			} else {
				lp.width = UnitUtils.dip2px(this, 62.0F);
				sendButton.setText(getResources().getString(R.string.image_chooser_send) + "(" + count + ")");
			}

			sendButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_button_send_red_unselected));
			sendButton.setClickable(false);
			if (maxSelected == 1) {
				lp.width = UnitUtils.dip2px(this, 48.0F);
				sendButton.setText(getResources().getString(R.string.image_chooser_complete));
			} else {
				lp.width = UnitUtils.dip2px(this, 62.0F);
				sendButton.setText(getResources().getString(R.string.image_chooser_send));
			}
			sendButton.setTextColor(Color.parseColor("#BFBFBF"));
		}
		// The params are set again so that the width change takes effect.
		sendButton.setLayoutParams(lp);
	}

	public void setCheckedState(boolean isChecked)
	{
		selectCheckBox.setChecked(isChecked);
	}

	/**
	 * Does nothing below API 19; the ProfileUpdateListener branch tints the status bar from the
	 * listener's color and light-background flag.
	 */
	protected void initSystemBar()
	{ // This section creates and applies the tint manager stuff
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if (this instanceof ProfileUpdateListener) {
				View v = getContentView();
				if (v != null) {
					v.setFitsSystemWindows(true);
				}

				setTranslucentStatus(true);

				statusBarTintManager = new StatusBarTintManager(this);
				ProfileUpdateListener activity = (ProfileUpdateListener) this;
				statusBarTintManager.setStatusBarTintEnabled(true);
				statusBarTintManager.setTintColor(obtainColor(activity.getBackgroundColorRes()));
				statusBarTintManager.applyTintMode(activity.isLightBackground(), this);
			} else if (this instanceof StatusBarStyle) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					// Lets content draw under a transparent status bar on API 21 and up; the title
					// margin from setApplyTintView keeps the title clear of it.
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.TRANSPARENT);
				} else {
					// On API 19 and 20 only the translucent-status flag is available.
					Window window = getWindow();
					WindowManager.LayoutParams winParams = window.getAttributes();
					final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
					winParams.flags |= bits;
					window.setAttributes(winParams);
				}
				statusBarTintManager = new StatusBarTintManager(this);
			}
		}
	}

	/**
	 * Resolves a color resource id through getResources().getColor.
	 */
	private int obtainColor(int colorId)
	{
		try {
			if (colorId != 0) {
				return this.getResources().getColor(colorId);
			} else {
				return this.getResources().getColor(colorId);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return this.getResources().getColor(colorId);
	}

	/**
	 * Returns the root of the layout set by setContentView, taken as the first child of the
	 * window's content frame.
	 */
	protected View getContentView()
	{
		ViewGroup content = (ViewGroup) getWindow().getDecorView();
		return ((FrameLayout) content.findViewById(android.R.id.content)).getChildAt(0);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void setApplyTintView(View view)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The top margin equals the platform status bar height, or 0 when that dimension is not
		// found.
		layoutParams.setMargins(0, getInternalDimensionSize(this.getResources(), "status_bar_height"), 0, 0);
		view.setLayoutParams(layoutParams);
	}

	private int getInternalDimensionSize(Resources res, String key)
	{
		int result = 0;
		// getIdentifier returns 0 when the name is unknown, which leaves the result at 0.
		int resourceId = res.getIdentifier(key, "dimen", "android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Wraps the default focus handling in the same enter/exit tracing pair used in onCreate.
		XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
		XrayTraceInstrument.exitOnWindowFocusChanged(this);
	}

}
