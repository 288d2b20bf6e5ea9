/*
 * Binds a title row through the generic BaseViewHolder adapter by setting the UpdateTitle's title
 * on its text view; a null model or title clears the text.
 */
package com.baidu.drama.app.dramaupdate.holder

import android.view.View
import android.widget.TextView
import com.baidu.drama.app.dramaupdate.model.UpdateTitle
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.mv.drama.R

class DramaUpdateTitleHolder(itemView: View) : BaseViewHolder<UpdateTitle>(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.title_view)

    override fun bind(updateTitle: UpdateTitle?, position: Int) {
        titleView?.text = updateTitle?.title
    }
}
