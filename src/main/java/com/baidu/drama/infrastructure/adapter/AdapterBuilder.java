/*
 * Builds a RecyclerView adapter from registrations mapping a model class to a layout and a holder
 * class. build numbers the registrations as view types and returns a BaseRecyclerAdapter whose
 * factory looks up the type from the item's exact class, inflates the registered layout and
 * creates the holder through its View constructor.
 */
package com.baidu.drama.infrastructure.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * 构建通用的 Adapter
 */
public class AdapterBuilder {

	private Context							context;

	/**
	 * Keyed by exact model class; registering the same class again replaces the earlier layout and
	 * holder.
	 */
	private HashMap<Class, TypeInfo> 		typeInfos;
	private SparseArray<TypeInfo> 			typeInfoByViewType;

	private AdapterBuilder(Context context) {
		this.context = context;
		this.typeInfos = new HashMap<>();
		this.typeInfoByViewType = new SparseArray<>();
	}

	public static AdapterBuilder create(Context context) {
		return new AdapterBuilder(context);
	}

	/**
	 * 注册 Model 对应的布局以及 Holder
	 */
	public AdapterBuilder register(Class model, int layout, Class<? extends BaseViewHolder> holder) {
		typeInfos.put(model, new TypeInfo(layout, holder));
		return this;
	}

	/**
	 * 基于注册的 Mode, Holder 以及 Layout 构建 Adapter
	 * @param <T> 可以使用 Object
	 * @return 通用 Adapter
	 */
	public <T> BaseRecyclerAdapter<T> build() {
		// Types are assigned in HashMap iteration order, not registration order, starting at
		// 30001; three registrations get 30001, 30002 and 30003 in whatever order the map yields
		// them.
		int typeId = 1;
		for (TypeInfo info : typeInfos.values()) {
			info.type = typeId + 30000;
			typeInfoByViewType.put(info.type, info);
			typeId++;
		}

		return new BaseRecyclerAdapter<T>(context) {
			@Override
			public TypeFactory createTypeFactory() {
				return new HolderTypeFactory();
			}
		};
	}

	private class HolderTypeFactory implements TypeFactory {

		@Override
		public Binder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
			return createViewHolder(inflater, parent, viewType);
		}

		public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
			TypeInfo info = typeInfoByViewType.get(viewType);
			View view = inflater.inflate(info.layoutId, parent, false);
			BaseViewHolder viewHolder = null;

			try {
				// The holder needs a constructor taking exactly a View; setAccessible allows
				// non-public ones, and any reflection failure becomes an IllegalStateException.
				Constructor<? extends BaseViewHolder> constructor = info.holderClass.getDeclaredConstructor(View.class);
				constructor.setAccessible(true);
				viewHolder = constructor.newInstance(view);
			} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
				throw new IllegalStateException(String.format("Cannot create holder[%s]", info.holderClass), e);
			}
			return viewHolder;
		}

		@Override
		public int getViewType(int position, Object model) {
			// Lookup uses the exact runtime class, so a subclass of a registered model throws
			// unless it is registered itself.
			TypeInfo info = typeInfos.get(model.getClass());
			if (info == null) {
				throw new IllegalStateException(String.format("This class[%s] not register", model.getClass()));
			}
			return info.type;
		}
	}

	private class TypeInfo {
		private int type;
		private int layoutId;
		private Class<? extends BaseViewHolder> holderClass;

		TypeInfo(int layoutId, Class<? extends BaseViewHolder> holderClass) {
			this.layoutId = layoutId;
			this.holderClass = holderClass;
		}
	}
}
