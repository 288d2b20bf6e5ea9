/*
 * A search field whose init inflates an EditText and a clear button into this layout and wires
 * their listeners, so init must run before any text or hint method. Typing makes the clear button
 * visible and emptying the field makes it invisible, and every text change also goes to an
 * optional SearchTopBar.OnTextChangeListener. Pressing Enter clears focus and hands the trimmed
 * text to an OnSubmitListener. Losing focus hides the soft keyboard before the optional focus
 * listener runs.
 */
package com.baidu.drama.app.search.view.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.hao123.framework.utils.KeyboardUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.ui.widget.MyImageView;

@Instrumented
public class SearchView extends LinearLayout
{
  private EditText editText;
  private MyImageView cleanButton;
  /**
   * Each listener is optional and checked for null before use; the focus and text-change setters
   * ignore null.
   */
  private OnSubmitListener submitListener;
  private OnClickListener cleanClickListener;
  private SearchTopBar.OnTextChangeListener textChangeListener;
  private OnFocusChangeListener focusChangeListener;
  private PageInfoProvider logProvider;
  
  public SearchView(Context context)
  {
    this(context, null);
  }
  
  public SearchView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public SearchView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  /**
   * Focusability is the inverse of the flag: true makes this LinearLayout itself unfocusable in
   * normal and touch mode, false makes it focusable.
   */
  public void setAutoFocus(boolean focus)
  {
    setFocusable(!focus);
    setFocusableInTouchMode(!focus);
  }
  
  public void disableAutoFocus()
  {
    setAutoFocus(false);
  }
  
  /**
   * Sets the background and centering, inflates the field and clear button, then attaches the
   * click, key, text and focus listeners.
   */
  public void init()
  {
    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_edit_bg));
    setGravity(Gravity.CENTER);
    LayoutInflater.from(getContext()).inflate(R.layout.search_view, this, true);
    this.editText = ((EditText)findViewById(R.id.search_edit_text));
    this.cleanButton = ((MyImageView)findViewById(R.id.search_clean));
    // Invisible rather than gone, so the button keeps its space while the field is empty.
    this.cleanButton.setVisibility(View.INVISIBLE);
    this.cleanButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // setText(null) empties the field and fires onTextChanged with empty text, which hides
        // this button; focus is then moved back to the field if it had lost it.
        SearchView.this.editText.setText(null);
        if (!SearchView.this.editText.isFocused()) {
          SearchView.this.editText.requestFocus();
        }
        if (SearchView.this.cleanClickListener != null)
        {
          SearchView.this.cleanClickListener.onClick(v);
          XrayTraceInstrument.exitViewOnClick();
          return;
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
    // Returning false lets every key, Enter included, continue to the EditText's own handling.
    this.editText.setOnKeyListener(new OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Enter key submits the current text
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
          // Only ACTION_DOWN matches, so one press submits once and its release is ignored.
          SearchView.this.clearFocus();
          if (SearchView.this.submitListener != null) {
            SearchView.this.submitListener.onSubmit(SearchView.this.getTextContent());
          }
        }
        return false;
      }
    });
    // The watcher updates the clear button before forwarding each callback to textChangeListener.
    XrayTraceInstrument.addTextChangedListener(this.editText, new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        if (SearchView.this.textChangeListener != null) {
          SearchView.this.textChangeListener.beforeTextChanged(s, start, count, after);
        }
      }
      
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if ((s != null) && (s.length() != 0))
        {
          // The text turns white whenever the field holds any text.
          if (SearchView.this.cleanButton.getVisibility() == View.INVISIBLE) {
            SearchView.this.cleanButton.setVisibility(View.VISIBLE);
          }
          SearchView.this.editText.setTextColor(SearchView.this.editText.getContext().getResources().getColor(com.baidu.mv.drama.R.color.white));
        }
        else
        {
          // Empty or null text hides the button but leaves the text color as it was.
          SearchView.this.cleanButton.setVisibility(View.INVISIBLE);
        }
        if (SearchView.this.textChangeListener != null) {
          SearchView.this.textChangeListener.onTextChanged(s, start, before, count);
        }
      }
      
      public void afterTextChanged(Editable s)
      {
        if (SearchView.this.textChangeListener != null) {
          SearchView.this.textChangeListener.afterTextChanged(s);
        }
      }
    });
    this.editText.setOnFocusChangeListener(new OnFocusChangeListener()
    {
      public void onFocusChange(View v, boolean hasFocus)
      {
        // The keyboard is hidden on focus loss before the external listener sees the change.
        if (!hasFocus) {
          KeyboardUtils.hideSoftInput(SearchView.this.getContext(), v);
        }
        if (SearchView.this.focusChangeListener != null) {
          SearchView.this.focusChangeListener.onFocusChange(v, hasFocus);
        }
      }
    });
  }
  
  public void setHintText(String hint)
  {
    if (!TextUtils.isEmpty(hint)) {
      this.editText.setHint(hint);
    }
  }
  
  public String getHintText()
  {
    return this.editText.getHint().toString().trim();
  }
  
  public void setSubmitListener(OnSubmitListener listener)
  {
    this.submitListener = listener;
  }
  
  public void setFocusChangeListener(OnFocusChangeListener focusChangeListener)
  {
    if (focusChangeListener != null) {
      this.focusChangeListener = focusChangeListener;
    }
  }
  
  public void setTextChangeListener(SearchTopBar.OnTextChangeListener textChangeListener)
  {
    if (textChangeListener != null) {
      this.textChangeListener = textChangeListener;
    }
  }
  
  public void setLogProvider(PageInfoProvider provider)
  {
    this.logProvider = provider;
  }
  
  /**
   * Trimmed, so a field holding only spaces yields an empty string; the Enter submit passes this
   * value.
   */
  public String getTextContent()
  {
    return this.editText.getText().toString().trim();
  }
  
  /**
   * Setting text fires the watcher, so non-empty content shows the clear button and reaches
   * textChangeListener when one is set.
   */
  public void setTextContent(String content)
  {
    this.editText.setText(content);
  }
  
  public static abstract interface OnSubmitListener
  {
    public abstract void onSubmit(String s);
  }
}
