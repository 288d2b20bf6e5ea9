/*
 * Backs an adapter view of image thumbnails for ImageChooseActivity and lets the user tick images
 * up to a limit. getView reuses row views through ViewHolder. It asks BitmapLoader for a cached
 * thumbnail and passes a callback built from the holder, showing a placeholder when nothing is
 * cached. Selection state lives in the shared SelectedImages store rather than in the adapter.
 * Every bind reads that store, and each checkbox click adds or removes a path there and then
 * refreshes the activity's send button with the new count.
 */
package com.pridatec.imagechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;

import java.util.ArrayList;

/**
 * 图片列表适配器.
 */
public class ImageChooseAdapter extends BaseAdapter {

	private Context mContext = null;
	private ImageChooseActivity chooseActivity = null;
	private ArrayList<ImageGroup.ImageItem> items = new ArrayList<ImageGroup.ImageItem>();
	/**
	 * Zero means no own limit, and the click handler then uses SelectedImages.maxCount instead.
	 */
	private int maxSelectable;// 最大可以选取图片数量限制

	public ImageChooseAdapter(Context context, ArrayList<ImageGroup.ImageItem> items, int maxselect) {
		this.items = items;
		this.mContext = context;
		// The context must be an ImageChooseActivity, or this cast throws ClassCastException.
		chooseActivity = (ImageChooseActivity) context;
		this.maxSelectable = maxselect;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 获得点击的 item.
	 */
	public ImageGroup.ImageItem getItemAt(int position) {
		// An out-of-range position yields null instead of throwing, and getView then returns the
		// row without binding it.
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_chooser_list_item, null);
			holder.photoView = (PhotoImageView) convertView.findViewById(R.id.list_item_iv);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.list_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageGroup.ImageItem item = getItemAt(position);
		if (item == null) {
			return convertView;
		}
		// The tag is set on every bind, including recycled rows, so the view carries the path of
		// the item it now shows.
		holder.photoView.setTag(item.path);
		Bitmap cachedBitmap = BitmapLoader.getInstance(mContext).loadBitmap(item, holder.photoView.getPoint(),
				BitmapLoader.createCallback(holder, item.path, R.drawable.pic_thumb, R.drawable.pic_thumb));
		if (cachedBitmap != null) {
			holder.photoView.setImageBitmap(cachedBitmap);
			holder.thumbnail = cachedBitmap;
			holder.path = item.path;
		} else {
			// The placeholder replaces whatever bitmap a recycled row still showed from its
			// previous item.
			holder.photoView.setImageResource(R.drawable.pic_thumb);
		}
		if (!SelectedImages.containsPath(item.path)) {
			holder.checkBox.setImageResource(R.drawable.image_chooser_unselect);
		} else {
			holder.checkBox.setImageResource(R.drawable.image_chooser_selected);
		}
		// The holder variable is assigned in two branches, so a final copy is needed for the
		// anonymous listener to capture it.
		final ViewHolder finalHolder = holder;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XrayTraceInstrument.enterViewOnClick(this, v);
				boolean isSelect = SelectedImages.containsPath(item.path);
				// With maxSelectable 0 the limit is SelectedImages.maxCount; with maxSelectable 9
				// it is 9.
				int maxCount = ImageChooseAdapter.this.maxSelectable == 0 ? SelectedImages.maxCount
						: ImageChooseAdapter.this.maxSelectable;
				if (!isSelect) {
					// For example, with a limit of 9 and 9 already selected, only the dialog
					// appears and nothing is added.
					if (SelectedImages.getCount() >= maxCount) {
						SelectedImages.showMaxDialog(mContext, maxCount);
					} else {

						// The value stored with the path is the displayName, else the cached path
						// for the item, else an empty string, so it is never null.
						String path = item.displayName;
						if (path == null || path.isEmpty()) {
							path = CachePathStore.getInstance().getCachedPath(item.path);
							if (path == null) {
								path = "";
							}
						}
						SelectedImages.addPath(item.path, path);
						chooseActivity.updateSendButton(SelectedImages.getCount());
						finalHolder.checkBox.setImageResource(R.drawable.image_chooser_selected);
					}
				} else {
					SelectedImages.removePath(item.path);
					chooseActivity.updateSendButton(SelectedImages.getCount());
					finalHolder.checkBox.setImageResource(R.drawable.image_chooser_unselect);
				}
				XrayTraceInstrument.exitViewOnClick();
			}
		});
		return convertView;
	}

	/**
	 * Attached to each row as its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public PhotoImageView photoView;
		public String path = null;
		public ImageView checkBox;
		public Bitmap thumbnail = null;
	}
}
