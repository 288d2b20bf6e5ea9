/*
 * Base holder that stores the bound model before calling the subclass's bind, and wires click,
 * long-click and gesture listeners onto itemView. Each listener reports itemView, this holder and
 * getAdapterPosition read at event time, which is RecyclerView.NO_POSITION once the holder has no
 * position.
 */
package com.baidu.drama.infrastructure.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.infrastructure.adapter.listener.GestureHelper;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.drama.infrastructure.adapter.listener.ItemDoubleClickListener;
import com.baidu.drama.infrastructure.adapter.listener.ItemLongClickListener;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public abstract class BaseViewHolder<MODEL> extends RecyclerView.ViewHolder implements Binder<MODEL> {

	private ItemClickListener itemClickListener;
	private ItemLongClickListener itemLongClickListener;
	private MODEL model;

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Package-private so binding is driven from BaseRecyclerAdapter; getModel returns the model
	 * from the latest call.
	 */
	void bindModel(MODEL model, int position) {
		this.model = model;
		this.bind(this.model, position);
	}

    public void setItemClickListener(final ItemClickListener listener) {
		// A null listener leaves any earlier listener and click handler in place.
		if (listener == null) {
			return;
		}
		this.itemClickListener = listener;
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XrayTraceInstrument.enterViewOnClick(this, v);
				listener.onItemClick(itemView, BaseViewHolder.this, getAdapterPosition());
				XrayTraceInstrument.exitViewOnClick();
			}
		});
	}

	public void setItemLongClickListener(final ItemLongClickListener listener) {
		if (listener == null) {
			return;
		}
		this.itemLongClickListener = listener;
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return listener.onItemLongClick(itemView, BaseViewHolder.this, getAdapterPosition());
			}
		});
	}

	/**
	 * Replaces itemView's touch listener with a GestureHelper detector; single taps and long
	 * presses go to the listeners saved by the two setters above and are dropped when those were
	 * never set, and the long-press result is ignored.
	 */
	public void setItemGestureListener(final ItemDoubleClickListener listener) {
		GestureHelper.attach(itemView,
				new GestureHelper.SingleTapListener() {
					@Override
					public void onSingleTap(View parentView) {
						if(itemClickListener != null){
							itemClickListener.onItemClick(itemView, BaseViewHolder.this, getAdapterPosition());
						}
					}
				},

				new GestureHelper.DoubleTapListener() {
					@Override
					public void onDoubleTap(View childView, MotionEvent e) {
						if (listener != null) {
							listener.onItemDoubleClick(itemView, BaseViewHolder.this, getAdapterPosition());
						}
					}
				},

				new GestureHelper.LongPressListener() {
					@Override
					public void onLongPress(View childView, MotionEvent e) {
						if (itemLongClickListener != null) {
							itemLongClickListener.onItemLongClick(childView, BaseViewHolder.this, getAdapterPosition());
						}
					}
				}
		);
	}

	public MODEL getModel() {
		return model;
	}

	protected Context getContext() {
		return itemView.getContext();
	}

	protected <T extends View> T findViewById(int viewId) {
		return itemView.findViewById(viewId);
	}

	public void onViewDetached() {}

	public void onViewAttached() {}

}
