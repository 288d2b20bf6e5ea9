/*
 * Binds the album list to grid cells, showing each group's folder name, image count and first
 * image as a thumbnail. Rows are recycled through a ViewHolder kept in the view tag. Thumbnails
 * come from the shared BitmapLoader: a bitmap returned at once is shown directly, otherwise a
 * placeholder is shown until the load callback fills it. The callback finds its target by
 * searching gridView for a view tagged with the image path, so a recycled row that now shows
 * another group is not overwritten.
 */
package com.pridatec.imagechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mv.drama.R;

import java.util.List;

/**
 * @description: GroupAdapter
 */
public class GroupAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<ImageGroup> groups = null;
    /**
     * Container searched by path tag when an asynchronous thumbnail arrives; it must be the grid
     * that holds these rows.
     */
    private View gridView = null;

    static class ViewHolder {
        public PhotoImageView image;
        public TextView title;
        public TextView count;
    }

    public GroupAdapter(Context context, List<ImageGroup> groups, View gridView) {
        this.groups = groups;
        mContext = context;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public ImageGroup getGroup(int position) {
        if (position < 0 || position > groups.size()) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated once and its child views are cached, so later reuse skips the
        // findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.image_chooser_group_item, null);
            holder.image = (PhotoImageView) view.findViewById(R.id.group_item_image_iv);
            holder.title = (TextView) view.findViewById(R.id.group_item_title_tv);
            holder.count = (TextView) view.findViewById(R.id.group_item_count_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 分组图片
        ImageGroup group = getGroup(position);

        // 加载图片
        if (group != null) {
            ImageGroup.ImageItem item = group.getFirstImage();
            // The group is expected to hold at least one image, since getFirstImage returns null
            // for an empty group.
            String path = item.path;

            holder.title.setText(group.getDirName());
            holder.count.setText("(" + group.getImageCount() + ")");

            // The tag must be set before loadBitmap so that findViewWithTag(path) in the callback
            // can locate this view; rebinding the row replaces the tag.
            holder.image.setTag(path);
            // getPoint passes the cell's last measured size, which stays (0,0) until the view has
            // been measured once.
            Bitmap bitmap = BitmapLoader.getInstance(mContext).loadBitmap(
                    item, holder.image.getPoint(),
                    new BitmapLoader.LoadCallback() {
                        @Override
                        public void onLoaded(byte[] data, String path) {
                            // 异步加载，回调时需要判断View是否已经被撤回
                            ImageView imageView = (ImageView) gridView.findViewWithTag(path);
                            // The view may have been rebound, removed or hidden while loading, so
                            // the bitmap is applied only if a visible view still carries this
                            // path.
                            if (data != null && imageView != null
                                    && imageView.getVisibility() == View.VISIBLE) {
                                Bitmap bitmap = BitmapLoader.toBitmap(data);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });

            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                holder.image.setImageResource(R.drawable.pic_thumb);
            }
        }
        return view;
    }
}
