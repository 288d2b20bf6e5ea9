// Stand-in for the mini-app engine's preview pager adapter (com.baidu.swan, not served): one
// full-size picture per item; a tap on it toggles the bars.
package com.baidu.swan.apps.media.chooser.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.baidu.swan.apps.media.chooser.listener.PreviewPageListener;
import com.baidu.swan.apps.media.chooser.model.MediaModel;

import java.io.File;
import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<MediaModel> models;
    private final SparseArray<ImageView> pages = new SparseArray<>();
    private PreviewPageListener listener;

    public PreviewPagerAdapter(Context context, ArrayList<MediaModel> models) {
        this.context = context;
        this.models = models == null ? new ArrayList<MediaModel>() : models;
    }

    public void setPreviewPageListener(PreviewPageListener listener) {
        this.listener = listener;
    }

    /** Sets the background colour resource of the page at position, if it is shown. */
    public void setItemBackground(int position, int colorRes) {
        ImageView page = pages.get(position);
        if (page != null) {
            page.setBackgroundColor(context.getResources().getColor(colorRes));
        }
    }

    /** The pager's scroll state changed; the pages are kept as they are. */
    public void onPageStateChanged() {
    }

    /** Lets go of the shown pages. */
    public void destroy() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setImageDrawable(null);
        }
        pages.clear();
        listener = null;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MediaModel model = models.get(position);
        if (model != null && model.getPath() != null) {
            page.setImageURI(Uri.fromFile(new File(model.getPath())));
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toggleBars();
                }
            }
        });
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }
}
