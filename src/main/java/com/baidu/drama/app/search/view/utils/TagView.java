/*
 * A tag whose constructor inflates a text label and a type icon; bindTag fills the label from a
 * TagItem. Clicks on the label and on the icon pass a fast-click filter and go to one
 * OnTagClickListener. An icon click also removes the shown text from SearchState's history and
 * reports the deletion before calling onIconClick.
 */
package com.baidu.drama.app.search.view.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.search.result2.SearchState;
import com.baidu.drama.app.search.report.SearchReport;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class TagView extends FrameLayout
{
  private OnTagClickListener clickListener;
  private TextView textView;
  private ImageView typeIcon;
  /**
   * Stays null until setLogProvider; the deletion report gets whatever is set at click time.
   */
  private PageInfoProvider logProvider;
  
  public TagView(Context context)
  {
    this(context, null);
  }
  
  public TagView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public TagView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  private void init()
  {
    inflate(getContext(), R.layout.search_tag_view, this);
    this.textView = ((TextView)findViewById(R.id.tag_view_text));
    this.typeIcon = ((ImageView)findViewById(R.id.tag_view_type));
    this.typeIcon.setVisibility(View.VISIBLE);
    this.textView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // Rapid repeat clicks are dropped before reaching the listener.
        if (DisplayUtils.isFastClick())
        {
          XrayTraceInstrument.exitViewOnClick();
          return;
        }
        if (TagView.this.clickListener != null) {
          TagView.this.clickListener.onClick(v);
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
    this.typeIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        XrayTraceInstrument.enterViewOnClick(this, v);
        if (DisplayUtils.isFastClick())
        {
          XrayTraceInstrument.exitViewOnClick();
          return;
        }
        if (TagView.this.clickListener != null)
        {
          // Removal and reporting use the text currently shown, and happen only when a click
          // listener is set; the listener then redraws the history without it.
          SearchState.getInstance().removeHistory(TagView.this.getTagText());
          SearchReport.reportHistoryDelete(TagView.this.logProvider, TagView.this.getTagText());
          TagView.this.clickListener.onIconClick(v);
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
  }
  
  public void setLogProvider(PageInfoProvider provider)
  {
    this.logProvider = provider;
  }
  
  public void setClickListener(OnTagClickListener listener)
  {
    this.clickListener = listener;
  }
  
  /**
   * A null tag or one with empty text leaves the label showing its previous text; extra is not
   * read here.
   */
  public void bindTag(TagItem tag)
  {
    if ((tag == null) || (TextUtils.isEmpty(tag.text))) {
      return;
    }
    this.textView.setText(tag.text);
  }
  
  public String getTagText()
  {
    return this.textView.getText().toString();
  }
  
  /**
   * Values of 0 or below are ignored, leaving the label's current limit.
   */
  public void setMaxEms(int num)
  {
    if (num > 0) {
      this.textView.setMaxEms(num);
    }
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
  
  /**
   * text is what the label shows and what history removal uses; extra is carried but not read in
   * this class.
   */
  public static class TagItem
  {
    public String text;
    public String extra;
    
    public TagItem() {}
    
    public TagItem(String text)
    {
      this.text = text;
    }
  }
  
  /**
   * onClick receives label clicks; onIconClick comes after the history entry has been removed and
   * reported.
   */
  public static abstract interface OnTagClickListener
  {
    public abstract void onIconClick(View view);
    
    public abstract void onClick(View view);
  }
}
