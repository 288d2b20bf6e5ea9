/*
 * Shows a login prompt: a centred vertical stack of image, description and login button. Image and
 * text come from the login_img and login_text XML attributes, or from default drawable and string
 * resources when absent. A tap on the button calls the LoginActionCallback only when the network
 * is available; offline it shows a no-network toast instead.
 */
package common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

import common.share.base.image.util.ImageLoader;
import common.utils.DisplayUtils;

public class NeedLoginView extends LinearLayout {

  private SimpleDraweeView imageView;

  private ShadeColorTextView loginButton;

  private TextView descTextView;

  private LoginActionCallback actionCallback;

  public void setActionCallback(LoginActionCallback actionCallback) {
    this.actionCallback = actionCallback;
  }

  public NeedLoginView(Context context) {
    this(context, null);
  }

  public NeedLoginView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NeedLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Attributes come from the LoginView styleable; -1 marks an unset image, and an empty or
    // missing text counts as unset.
    TypedArray a = getContext().obtainStyledAttributes(attrs, com.baidu.mv.drama.R.styleable.LoginView, defStyleAttr, 0);
    int loginImg = a.getResourceId(com.baidu.mv.drama.R.styleable.LoginView_login_img, -1);
    CharSequence text = a.getText(com.baidu.mv.drama.R.styleable.LoginView_login_text);
    a.recycle();
    LayoutInflater.from(getContext()).inflate(com.baidu.mv.drama.R.layout.widget_login_view, this);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundResource(com.baidu.mv.drama.R.color.app_common_bg_normal);
    imageView = (SimpleDraweeView) findViewById(com.baidu.mv.drama.R.id.loginview_img);
    loginButton = (ShadeColorTextView) findViewById(com.baidu.mv.drama.R.id.loginview_clicklogin);
    descTextView = (TextView) findViewById(com.baidu.mv.drama.R.id.loginview_desc);

    if (loginImg != -1) {
      setActualImageImage(loginImg);
    } else {
      setActualImageImage(com.baidu.mv.drama.R.drawable.feed_no_login);
    }
    if (!TextUtils.isEmpty(text)) {
      descTextView.setText(text);
    } else {
      descTextView.setText(com.baidu.mv.drama.R.string.widget_login_to_show);
    }

    initListeners();
  }

  public void setText(CharSequence text) {
    descTextView.setText(text);
  }

  public void setText(int textId) {
    descTextView.setText(textId);
  }

  /**
   * -1 is ignored; other resources load into a 180 dp square, converted to pixels through
   * DisplayUtils.
   */
  public void setActualImageImage(int imgResource) {
    if (imgResource != -1) {
      int helpImageSize = DisplayUtils.dip2px(getContext(), 180);
      ImageLoader.loadImage(imgResource, imageView, helpImageSize, helpImageSize);
    }
  }

  /**
   * Runs at the end of the constructor, after the views are looked up, so an override runs before
   * subclass fields are initialised.
   */
  protected void initListeners() {
    loginButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // The offline path calls exitViewOnClick before returning, so each enterViewOnClick is
        // matched.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
          ToastUtil.showResource(com.baidu.mv.drama.R.string.no_network);
          XrayTraceInstrument.exitViewOnClick();
          return;
        }
        // The callback field is read at tap time, so it can be set after construction; while it is
        // null, online taps do nothing.
        if (actionCallback != null) {
          actionCallback.onAction(view);
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
  }

  /**
   * Receives the login button as v.
   */
  public interface LoginActionCallback {

    void onAction(View v);
  }
}
