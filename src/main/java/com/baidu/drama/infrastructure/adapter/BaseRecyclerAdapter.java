/*
 * Generic RecyclerView adapter that leaves view-type choice and holder creation to a TypeFactory
 * supplied by the subclass and binds each item from a plain List. Created holders must extend
 * BaseViewHolder; at creation they receive the listeners set at that moment and are reported to an
 * optional ViewHolderListener, which also hears every bind. Attach and detach events are forwarded
 * to the holder's own hooks.
 */
package com.baidu.drama.infrastructure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.drama.infrastructure.adapter.listener.ItemDoubleClickListener;
import com.baidu.drama.infrastructure.adapter.listener.ItemLongClickListener;

import java.util.List;

/**
 * Item 的 Adapter 封装，用于简化重复代码
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

	/**
	 * Held by reference; setItems does not notify the adapter, so callers must do so after
	 * replacing or changing the list.
	 */
	private List<T> 						items;
	private TypeFactory 					typeFactory;
	private ItemClickListener 				itemClickListener;
	private ItemLongClickListener 			itemLongClickListener;
	private ItemDoubleClickListener 		itemDoubleClickListener;
	private ViewHolderListener 				viewHolderListener;
	protected LayoutInflater inflater;

	public BaseRecyclerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// createTypeFactory runs inside this constructor, before subclass fields are initialised,
		// so overrides must not rely on them.
		this.typeFactory = createTypeFactory();
	}

	/**
	 * 创建 Item 的类型工厂，用于生成 ViewHolder 的实例
	 */
	protected abstract TypeFactory createTypeFactory();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseViewHolder) holder, position);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		attachViewHolder((BaseViewHolder) holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		detachViewHolder((BaseViewHolder) holder);
	}

	/**
	 * Listeners are handed to the holder only here, so listeners set after holders exist do not
	 * reach those holders.
	 */
	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		Binder binder = typeFactory.createHolder(inflater, parent, viewType);
		if (!(binder instanceof BaseViewHolder)) {
			throw new IllegalStateException(String.format("Please make %s extends BaseViewHolder", binder.getClass().getName()));
		}
		BaseViewHolder viewHolder = (BaseViewHolder) binder;

		onViewHolderCreated(viewHolder, parent, viewType);
		if (viewHolderListener != null) {
			viewHolderListener.onCreate(viewHolder, parent, viewType);
		}

		if (itemClickListener != null) {
			viewHolder.setItemClickListener(itemClickListener);
		}

		if (itemLongClickListener != null) {
			viewHolder.setItemLongClickListener(itemLongClickListener);
		}

		// The double-click path installs a gesture detector that also forwards single taps and
		// long presses to the click and long-click listeners stored on the holder.
		if (itemDoubleClickListener != null) {
			viewHolder.setItemGestureListener(itemDoubleClickListener);
		}
		return viewHolder;
	}

    /**
     * 该方法可在子类覆写，做一些特殊逻辑处理，如缓存 ViewHolder 的实例
     */
	protected void onViewHolderCreated(BaseViewHolder viewHolder, ViewGroup parent, int viewType) {

	}

	/**
	 * With a null or empty list the holder is bound to a null model.
	 */
	public void bindViewHolder(BaseViewHolder holder, int position) {
		holder.bindModel(getItem(position), position);
		if (null != viewHolderListener) {
			viewHolderListener.onBind(holder, position, getItem(position));
		}
	}

	@Override
	public int getItemViewType(int position) {
		return typeFactory.getViewType(position, getItem(position));
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return getDataCount();
	}

	public int getDataCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * 根据位置获取实体对象
	 * @param position  内部不会对 position 的值进行校验
	 */
	public T getItem(int position) {
		// For a null or empty list null comes back whatever the position; otherwise an
		// out-of-range position throws from List.get.
		if (items == null || items.size() == 0) {
			return null;
		}
		return items.get(position);
	}

	public List<T> getItems() {
		return items;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setItemLongClickListener(ItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	public void setItemDoubleClickListener(ItemDoubleClickListener listener) {
		this.itemDoubleClickListener = listener;
	}

	public void attachViewHolder(BaseViewHolder baseViewHolder) {
		super.onViewAttachedToWindow(baseViewHolder);
		baseViewHolder.onViewAttached();
	}

	public void detachViewHolder(BaseViewHolder baseViewHolder) {
		super.onViewDetachedFromWindow(baseViewHolder);
		baseViewHolder.onViewDetached();
	}

	public void setViewHolderListener(ViewHolderListener listener) {
		this.viewHolderListener = listener;
	}

	/**
	 * ViewHolder 生命周期监听，方便使用方在多类型监听时统一处理一些通过逻辑
	 */
	public interface ViewHolderListener {

		/**
		 * 在 ViewHolder 创建时回调
		 */
		void onCreate(BaseViewHolder holder, ViewGroup parent, int viewType);

		/**
		 * ViewHolder 绑定数据时回调
		 */
		void onBind(BaseViewHolder holder, int position, Object itemModel);

	}

}
