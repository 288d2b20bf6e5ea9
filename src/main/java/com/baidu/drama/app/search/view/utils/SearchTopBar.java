/*
 * A top bar holding a back button and a SearchView, inflated only when setup is called. setup must
 * run before the text, hint, listener and clearFocus methods, which call the search view directly.
 * Measuring replaces AT_MOST sizes with the screen width or a 64dp bar height, both computed in
 * setup. Back clicks pass a fast-click filter to an OnBackClickListener, while text, focus and
 * submit listeners are handed to the SearchView, which calls them from its own field.
 */
package com.baidu.drama.app.search.view.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.search.config.SearchConfig;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class SearchTopBar
  extends FrameLayout
{
  private OnBackClickListener backClickListener;
  private ImageView backButton;
  /**
   * barHeight and screenWidth are set in setup and stay 0 before it, so an AT_MOST measure before
   * setup gives that dimension 0.
   */
  private int barHeight;
  private int screenWidth;
  private int hintTextSize;
  private int searchBoxHeight;
  private LayoutParams searchLayoutParams;
  private SearchView searchView;
  /**
   * Read once in setup, which hands it to the search view; a provider set after setup does not
   * reach the search view.
   */
  private PageInfoProvider logProvider;
  /**
   * Rapid repeat clicks are dropped, and only clicks on backButton reach the listener; every path
   * calls exitViewOnClick to pair the enter call.
   */
  private View.OnClickListener backButtonClickHandler = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      XrayTraceInstrument.enterViewOnClick(this, v);
      if (!DisplayUtils.isFastClick())
      {
        if (SearchTopBar.this.backClickListener != null)
        {
          if (v == SearchTopBar.this.backButton) {
            SearchTopBar.this.backClickListener.onBackClick(v);
          }
          XrayTraceInstrument.exitViewOnClick();
          return;
        }
        XrayTraceInstrument.exitViewOnClick();
        return;
      }
      XrayTraceInstrument.exitViewOnClick();
    }
  };
  
  public SearchTopBar(Context context)
  {
    this(context, null);
  }
  
  public SearchTopBar(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public SearchTopBar(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  /**
   * Before setup searchView is null and this does nothing; setup calls it again once the view
   * exists.
   */
  public void setAutoFocus(boolean focus)
  {
    if (this.searchView != null) {
      this.searchView.setAutoFocus(focus);
    }
  }
  
  /**
   * Both sizes go to FrameLayout as EXACTLY, so an EXACTLY or UNSPECIFIED size is kept as given; a
   * wrap_content height under an AT_MOST spec becomes the 64dp bar height.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // AT_MOST dimensions fall back to the screen width and the bar height
    if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
      width = this.screenWidth;
      height = this.barHeight;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      width = this.screenWidth;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      height = this.barHeight;
    }
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
    
      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
  
  /**
   * Order matters: the layout is inflated and searchView found before setAutoFocus, init and the
   * text setters use it. A null text becomes empty, and an empty hint falls back to
   * SearchConfig.getTips().
   */
  public void setup(String textContent, String hint, boolean focus)
  {
    this.screenWidth = DisplayUtils.getScreenWidth(getContext());
    this.barHeight = DisplayUtils.dip2px(getContext(), 64.0F);
    this.hintTextSize = DisplayUtils.dip2px(getContext(), 17.0F);
    this.searchBoxHeight = DisplayUtils.dip2px(getContext(), 67.0F);
    int dp13 = DisplayUtils.dip2px(getContext(), 13.0F);
    
    setPadding(dp13, 0, 0, 0);
    inflate(getContext(), R.layout.top_bar_search, this);
    this.searchView = ((SearchView)findViewById(R.id.search_view));
    setAutoFocus(focus);
    this.searchView.init();
    this.searchLayoutParams = ((LayoutParams)this.searchView.getLayoutParams());
    this.backButton = ((ImageView)findViewById(R.id.search_back));
    this.backButton.setOnClickListener(this.backButtonClickHandler);
    setTextContent(textContent == null ? "" : textContent);
    setHintText(TextUtils.isEmpty(hint) ? SearchConfig.getTips() : hint);
    // clearFocus also turns off auto-focus on the search view, so the focus flag affects only this
    // setup call.
    if (!focus) {
      clearFocus();
    }
    this.searchView.setLogProvider(this.logProvider);
  }
  
  /**
   * Null or empty hints are ignored, keeping the current hint.
   */
  public void setHintText(String text)
  {
    if (!TextUtils.isEmpty(text)) {
      this.searchView.setHintText(text);
    }
  }
  
  public String getHintText()
  {
    String hint = this.searchView.getHintText();
    // Turns a null hint from the search view into an empty string.
    return hint == null ? "" : hint;
  }
  
  public void setOnBackClickListener(OnBackClickListener listener)
  {
    this.backClickListener = listener;
  }
  
  public void setLogProvider(PageInfoProvider provider)
  {
    this.logProvider = provider;
  }
  
  public void setSubmitListener(SearchView.OnSubmitListener listener)
  {
    this.searchView.setSubmitListener(listener);
  }
  
  /**
   * A null listener is ignored here and in setTextChangeListener, so neither can clear a listener
   * once one is set.
   */
  public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener)
  {
    if (focusChangeListener != null) {
      this.searchView.setFocusChangeListener(focusChangeListener);
    }
  }
  
  public void setTextChangeListener(OnTextChangeListener textChangeListener)
  {
    if (textChangeListener != null) {
      this.searchView.setTextChangeListener(textChangeListener);
    }
  }
  
  public String getTextContent()
  {
    return this.searchView.getTextContent();
  }
  
  public void setTextContent(String content)
  {
    this.searchView.setTextContent(content);
  }
  
  /**
   * disableAutoFocus makes the SearchView container focusable again before focus is cleared on it
   * and on this bar.
   */
  public void clearFocus()
  {
    this.searchView.disableAutoFocus();
    this.searchView.clearFocus();
    super.clearFocus();
  }
  
  public static abstract interface OnBackClickListener
  {
    public abstract void onBackClick(View view);
  }
  
  /**
   * Mirrors TextWatcher; SearchView's watcher forwards each of its three callbacks here with the
   * same arguments.
   */
  public static abstract interface OnTextChangeListener
  {
    public abstract void beforeTextChanged(CharSequence text, int start, int count, int after);
    
    public abstract void onTextChanged(CharSequence text, int start, int before, int count);
    
    public abstract void afterTextChanged(Editable editable);
  }
}
