/*
 * Shows an error placeholder with an image, a message, and reload and network-settings buttons,
 * picking image and message from whether the network is available. The reload button reaches the
 * ActionCallback only when online; otherwise it shows a no-network toast. While attached, the view
 * is subscribed to the default EventBus. A CommonEvent of type 10008 received while the view is
 * visible and online adds it to NetworkRecovery, whose onNetworkRecovered callback reloads through
 * notifyReload.
 */
package common.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.provider.Settings;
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

import common.event.CommonEvent;
import common.network.util.NetworkRecovery;
import common.share.base.image.util.ImageLoader;
import common.utils.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErrorView extends LinearLayout implements NetworkRecovery.RecoveryListener {

  private SimpleDraweeView imageView;

  private ShadeColorTextView reloadButton;

  private ShadeColorTextView networkSettingButton;

  private TextView descTextView;

  private ActionCallback actionCallback;

  /**
   * Read by setShowSettingButton and setVisibility when they set the settings button's visibility.
   */
  private boolean showSettingButton = true;

  public void setActionCallback(ActionCallback actionCallback) {
    this.actionCallback = actionCallback;
  }

  public void setShowSettingButton(boolean isShow) {
    this.showSettingButton = isShow;
    if (this.showSettingButton && !NetworkUtils.isNetworkAvailable(getContext())) {
      networkSettingButton.setVisibility(GONE);
    } else {
      networkSettingButton.setVisibility(GONE);
    }
  }

  public ErrorView(Context context) {
    this(context, null);
  }

  public ErrorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray a = getContext().obtainStyledAttributes(attrs, com.baidu.mv.drama.R.styleable.ErrorView, defStyleAttr, 0);
    // An error_img attribute fixes the first image; without it (-1) the image is picked from the
    // network state at construction time.
    int errorImg = a.getResourceId(com.baidu.mv.drama.R.styleable.ErrorView_error_img, -1);
    a.recycle();
    LayoutInflater.from(getContext()).inflate(com.baidu.mv.drama.R.layout.widget_errorview, this);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundResource(com.baidu.mv.drama.R.color.app_common_bg_normal);
    imageView = (SimpleDraweeView) findViewById(com.baidu.mv.drama.R.id.errorview_img);
    reloadButton = (ShadeColorTextView) findViewById(com.baidu.mv.drama.R.id.errorview_clickreload);
    networkSettingButton = (ShadeColorTextView) findViewById(com.baidu.mv.drama.R.id.errorview_check_network);
    descTextView = (TextView) findViewById(com.baidu.mv.drama.R.id.errorview_desc);

    if (errorImg != -1) {
      setActualImageImage(errorImg);
    } else {
      if (!NetworkUtils.isNetworkAvailable(getContext())) {
        setActualImageImage(com.baidu.mv.drama.R.drawable.no_network);
      } else {
        setActualImageImage(com.baidu.mv.drama.R.drawable.error_data);
      }
    }

    initListeners();
  }

  /**
   * -1 is ignored; other resources are loaded into a 180 dp square, converted to pixels through
   * DisplayUtils.
   */
  public void setActualImageImage(int imgResource) {
    if (imgResource != -1) {
      int helpImageSize = DisplayUtils.dip2px(getContext(), 180);
      ImageLoader.loadImage(imgResource, imageView, helpImageSize, helpImageSize);
    }
  }

  /**
   * Runs from the constructor, so a subclass override executes before the subclass's own fields
   * are initialised.
   */
  protected void initListeners() {
    reloadButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // Offline taps end here with a toast and never reach the callback; exitViewOnClick is
        // called on this path too, so every enter has a matching exit.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
          ToastUtil.showResource(com.baidu.mv.drama.R.string.no_network);
          XrayTraceInstrument.exitViewOnClick();
          return;
        }
        if (actionCallback != null) {
          actionCallback.onAction(view);
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
    networkSettingButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // Starting the wireless settings screen can throw, for example when no activity handles
        // the intent; the exception is swallowed and the tap does nothing.
        try {
          Intent intent = (new Intent(Settings.ACTION_WIRELESS_SETTINGS));
          getContext().startActivity(intent);
        } catch (Exception e) {
          //ignore
        }
        XrayTraceInstrument.exitViewOnClick();
      }
    });
  }

  /**
   * Only a change to VISIBLE refreshes the message and image from the current network state; other
   * values are just forwarded.
   */
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == View.VISIBLE) {
      if (showSettingButton && !NetworkUtils.isNetworkAvailable(getContext())) {
        networkSettingButton.setVisibility(View.GONE);
      } else {
        networkSettingButton.setVisibility(View.GONE);
      }

      if (NetworkUtils.isNetworkAvailable(getContext())) {
        descTextView.setText(com.baidu.mv.drama.R.string.error_tips_server_error);
        setActualImageImage(com.baidu.mv.drama.R.drawable.error_data);
      } else {
        descTextView.setText(com.baidu.mv.drama.R.string.network_invalid);
        setActualImageImage(com.baidu.mv.drama.R.drawable.no_network);
      }
    }
  }

  /**
   * Passes reloadButton so the callback receives the same view as for a real tap; unlike the tap
   * handler, this path makes no network check.
   */
  public void notifyReload() {
    if (actionCallback != null) {
      actionCallback.onAction(reloadButton);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is what lets onEventBusArrive receive events; it is paired with the unregister
    // on detach.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this);
    super.onDetachedFromWindow();
  }

  /**
   * Lets callers stop event delivery before the view is detached.
   */
  public void clear(){
    EventBus.getDefault().unregister(this);
  }

  /**
   * MAIN delivery means getVisibility and NetworkRecovery are used on the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventBusArrive(CommonEvent event) {
    if (event.type == 10008) {
      if (NetworkUtils.isNetworkAvailable(getContext()) && getVisibility() == VISIBLE) {
        // Each qualifying event calls addListener again with this view.
        NetworkRecovery.getInstance().addListener(this);
      }
    }
  }

  @Override
  public void onNetworkRecovered() {
    notifyReload();
  }

  public interface ActionCallback {

    void onAction(View v);
  }
}
