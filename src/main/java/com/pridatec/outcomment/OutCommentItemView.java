/*
 * Shows one row of the rotating strip, with a comment's text beside its author's avatar.
 */
package com.pridatec.outcomment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mv.drama.R;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.model.CommentData;
import com.facebook.drawee.view.SimpleDraweeView;

public class OutCommentItemView extends FrameLayout{
    private Context mContext;
    private TextView textView;

    private SimpleDraweeView headerImage;

    public OutCommentItemView(Context context) {
        this(context,null);
    }

    public OutCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OutCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    private void init(Context context,AttributeSet attrs,int defStyleAttr){
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a root given, inflate attaches the layout to this frame and returns the frame, so
        // the two lookups search the newly added children.
        View view = inflater.inflate(R.layout.out_comment_viewflipper_item,this,true);
        textView = view.findViewById(R.id.text_comment_item);
        headerImage = view.findViewById(R.id.header);
    }


    public void setData(CommentData.CommentItem comment){
        // A null comment leaves the row exactly as it was.
        if (comment == null) {
            return;
        }
        String img = "";
        if(textView != null) {
            // The content goes through the emoji span builder, which is given this text view,
            // before it is set.
            textView.setText(EmojiSpanBuilder.getInstance().buildSpannable(mContext,comment.getContent(),textView));
        }
        // An empty avatar URL leaves the image untouched, so a reused row keeps the avatar of the
        // comment it showed before.
        if (headerImage != null && !TextUtils.isEmpty((img = comment.getAvatar()))) {
            headerImage.setImageURI(Uri.parse(img));
        }
    }


}
