package com.baidu.drama.infrastructure.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Item 类型工厂，用户 Adapter 创建 Item 的对应 Binder（ViewHolder）
 */
public interface TypeFactory {

	/**
	 * 创建 Item 的 Binder（ViewHolder）
	 */
	Binder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

	/**
	 * 根据位置以及 Model 获取该 Model 对应的 viewType
	 */
	int getViewType(int position, Object model);
}
