package com.baidu.drama.infrastructure.adapter;

/**
 * BaseRecyclerAdapter requires every implementation it receives to extend BaseViewHolder.
 */
public interface Binder<MODEL> {
	/**
	 * 将 Model 绑定到对应的 holder
	 */
	void bind(MODEL model, int position);
}
