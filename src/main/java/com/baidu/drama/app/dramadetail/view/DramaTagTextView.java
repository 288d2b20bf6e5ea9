/*
 * Shows a list of labels as drawn chips followed by a title, all in one text. bindTags appends
 * every label name and then the title into tagText, and replaces each label's characters with a
 * TagImageSpan whose background depends on the label id. A chip whose running width passes
 * getMaxWidth is set to zero width. The view hides itself when it has neither labels nor a title.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.mv.drama.R;

import java.util.List;

public class DramaTagTextView extends TagTextView {
    public DramaTagTextView(Context context) {
        super(context);
    }

    public DramaTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DramaTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDramaTagStart(List<DramaDetail.Label> list) {
        // Shows labels only; the empty title becomes a single space inside bindTags.
        bindTags(list,"");
    }

    public void bindTags(List<DramaDetail.Label> list, String title) {
        // Hidden only when both are missing; labels alone or a title alone still render.
        if ((list == null || list.size() == 0) && TextUtils.isEmpty(title)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        tagText = new StringBuffer();
        if (list != null) {
            for (DramaDetail.Label item : list) {
                tagText.append(item.getLabelName());
            }
        }
        // An empty title becomes one space, so text always follows the chips.
        title = TextUtils.isEmpty(title) ? " " : title;
        tagText.append(title);
        SpannableString spannableString = new SpannableString(tagText);
        int startIndex = 1, endIndex = 0;
        int tagWidth = 0;
        // Label names were appended in this same order, so each label covers the next
        // label-name-length characters; names "AB" and "CDE" give ranges 0..2 and 2..5.
        for (int i = 0; list != null && i < list.size(); i++) {
            DramaDetail.Label item = list.get(i);
            // Ids other than these two keep the previous tagBackground, which is the last label's
            // choice or the inherited default.
            if ("exclusive".equals(item.getLabelId())) {
                tagBackground = R.drawable.bg_drama_tags_exclusive;
            } else if ("interact".equals(item.getLabelId())) {
                tagBackground = R.drawable.bg_drama_tags_interactive;
            }
            startIndex = endIndex;
            endIndex += item.getLabelName().length();
            Drawable drawable = Application.getInstance(

            ).getResources().getDrawable(tagBackground);
            TagImageSpan imageSpan = new TagImageSpan(item.getLabelName(), drawable);
            tagWidth += imageSpan.getSize();
            // tagWidth accumulates chip widths; once the sum passes a set max width, this chip and
            // every later one are reset to zero size, so they take no room and are not drawn.
            if (getMaxWidth() > 0 && tagWidth > getMaxWidth()) {
                imageSpan.resetSize();
            }
            spannableString.setSpan(imageSpan, startIndex, endIndex, 1);
        }
        setText(spannableString, TextView.BufferType.SPANNABLE);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
