// Stand-in for the mini-app engine's thumbnail reordering (com.baidu.swan, not served): dragging a
// thumbnail sideways moves it in the selection.
package com.baidu.swan.apps.media.chooser.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.swan.apps.media.chooser.adapter.ThumbnailAdapter;
import com.baidu.swan.apps.media.chooser.helper.SelectedMediaManager;

public class ThumbnailDragCallback extends ItemTouchHelper.Callback {
    private final SelectionChangeListener listener;
    private final ThumbnailAdapter adapter;

    public ThumbnailDragCallback(SelectionChangeListener listener, ThumbnailAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        SelectedMediaManager.move(fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onSelectionChanged(toPosition, SelectedMediaManager.getSelectedCount());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
