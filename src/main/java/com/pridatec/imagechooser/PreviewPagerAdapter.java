/*
 * Feeds a ViewPager with full-screen previews of local images, one page per path in the
 * constructor's list. Each page is a new SimpleDraweeView that Fresco loads from a file URI and
 * scales with FIT_CENTER. Pages are added to the container when instantiated and removed when
 * destroyed. The page view itself is the key object the pager compares.
 */
package com.pridatec.imagechooser;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片的 ViewPager 适配器
 * 
 */
public class PreviewPagerAdapter extends PagerAdapter {
	private List<String> imagePaths = new ArrayList<String>();
	private String currentPath = null;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 保存要预览的图片路径
	 */
	public PreviewPagerAdapter(ArrayList<String> paths) {
		// The list is stored as given, not copied.
		this.imagePaths = paths;
	}

	public Object getItem(int index) {
		// An index past the end returns null, which toFileUri turns into an empty URI; a negative
		// index throws.
		if (index < imagePaths.size()) {
			return imagePaths.get(index);
		}
		return null;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	/**
	 * 创建一个预览页面.
	 * 
	 * @return 生成一个 {@link SimpleDraweeView}.
	 */
	public View createPage(ViewGroup container, int position) {
		SimpleDraweeView draweeView = new SimpleDraweeView(container.getContext());
		draweeView.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Holds the most recently created page's path, which may be a neighbour the pager builds
		// ahead of the visible page.
		currentPath = (String) getItem(position);
		draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		draweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(toFileUri(currentPath)))
				.setOldController(draweeView.getController())
				.build());
		container.addView(draweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return draweeView;
	}

	private static String toFileUri(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		if (path.startsWith("file://")) {
			return path;
		}

		return "file://" + path;
	}



}
