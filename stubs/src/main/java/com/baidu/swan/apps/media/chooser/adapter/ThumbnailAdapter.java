// Stand-in for the mini-app engine's thumbnail strip adapter (com.baidu.swan, not served): one
// square picture per selected item.
package com.baidu.swan.apps.media.chooser.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.swan.apps.media.chooser.model.MediaModel;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<MediaModel> data;

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }

    public void setData(ArrayList<MediaModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public MediaModel getItem(int position) {
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    /** The item's position, or -1. */
    public int getPosition(MediaModel model) {
        return data == null ? -1 : data.indexOf(model);
    }

    public void notifyRemoved(int position) {
        if (position >= 0) {
            notifyItemRemoved(position);
        }
    }

    public void notifyInserted(int position) {
        if (position >= 0) {
            notifyItemInserted(position);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = size / 8;
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaModel model = getItem(position);
        ((ImageView) holder.itemView).setImageURI(model == null || model.getPath() == null
                ? null : Uri.fromFile(new File(model.getPath())));
    }
}
