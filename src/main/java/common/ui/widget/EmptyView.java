/*
 * Shows a no-data placeholder: a centred vertical stack of an image over a text line. Both are
 * filled from the empty_img and empty_text XML attributes, or from default drawable and string
 * resources when those are absent. Callers may replace the text or image afterwards, and taps on
 * the text are forwarded to an optional OnClickCopyListener.
 */
package common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class EmptyView extends LinearLayout {

  private ImageView imageView;
  private AppCompatTextView emptyTextView;

  private OnClickCopyListener clickCopyListener;

  public void setOnClickCopyListener(OnClickCopyListener clickCopyListener) {
    this.clickCopyListener = clickCopyListener;
  }

  public EmptyView(Context context) {
    this(context, null);
  }

  public EmptyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // -1 stands for an unset image attribute; the TypedArray is recycled before inflation because
    // only these two values are needed.
    TypedArray a = context.obtainStyledAttributes(attrs, com.baidu.mv.drama.R.styleable.EmptyView, defStyleAttr, 0);
    int emptyImage = a.getResourceId(com.baidu.mv.drama.R.styleable.EmptyView_empty_img, -1);
    CharSequence emptyText = a.getText(com.baidu.mv.drama.R.styleable.EmptyView_empty_text);
    a.recycle();
    // Inflating with this as root attaches the layout's children here, which the findViewById
    // lookups below depend on.
    LayoutInflater.from(context).inflate(com.baidu.mv.drama.R.layout.view_empty, this);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundResource(com.baidu.mv.drama.R.color.app_common_bg_normal);
    imageView = (ImageView) findViewById(com.baidu.mv.drama.R.id.empty_image);
    emptyTextView = (AppCompatTextView) findViewById(com.baidu.mv.drama.R.id.empty_text);
    if (emptyImage != -1) {
      imageView.setImageResource(emptyImage);
    } else {
      imageView.setImageResource(com.baidu.mv.drama.R.drawable.no_data);
    }
    if (!TextUtils.isEmpty(emptyText)) {
      emptyTextView.setText(emptyText);
    } else {
      emptyTextView.setText(com.baidu.mv.drama.R.string.no_data);
    }

    // Only the text responds to taps; the listener field is read at click time, so it may be set
    // after construction or cleared with null.
    emptyTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        if (clickCopyListener != null){
          clickCopyListener.onClickCopy();
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
  }

  public void setText(CharSequence text) {
    emptyTextView.setText(text);
  }

  public void setText(int textId) {
    emptyTextView.setText(textId);
  }

  public AppCompatTextView getEmptyTextView() {
    return emptyTextView;
  }

  /**
   * -1 is ignored, leaving the current image, matching the constructor's sentinel.
   */
  public void setImageResource(int emptyImg) {
    if (emptyImg != -1) {
      imageView.setImageResource(emptyImg);
    }
  }


  /**
   * Receives taps on the empty text.
   */
  public interface OnClickCopyListener {

    void onClickCopy();
  }
}
