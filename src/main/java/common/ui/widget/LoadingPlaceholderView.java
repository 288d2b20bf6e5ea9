/*
 * Loading placeholder with a static image behind a looping Lottie animation. Nothing plays until
 * startLoading has run. After that, the animation follows this view's visibility: it is shown and
 * played on VISIBLE, and hidden and cancelled on any other value.
 */
package common.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mv.drama.R;
import com.facebook.drawee.view.SimpleDraweeView;

import common.utils.DisplayUtils;

public class LoadingPlaceholderView extends RelativeLayout {

  private SimpleDraweeView imageView;
  private LottieAnimationView animationView;
  /**
   * Gates showAnimation and hideAnimation, so visibility changes before startLoading leave the
   * animation untouched.
   */
  private boolean loadingStarted;

  public LoadingPlaceholderView(Context context) {
    this(context, null);
  }

  public LoadingPlaceholderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadingPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_loading_placeholser, this);
    imageView = (SimpleDraweeView) findViewById(R.id.placeholser_image);
    animationView = (LottieAnimationView) findViewById(R.id.animation_loading);
    loadingStarted = false;
  }

  /**
   * Only loads the looping animation; playback starts at the next setVisibility(VISIBLE).
   */
  public void startLoading() {
    loadingStarted = true;
    animationView.loop(true);
    animationView.setAnimation("page_center_loading.json");
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      showAnimation();
    } else {
      hideAnimation();
    }
  }

  private void showAnimation() {
    if (loadingStarted) {
      animationView.setVisibility(VISIBLE);
      animationView.playAnimation();
    }
  }

  private void hideAnimation() {
    if (loadingStarted) {
      animationView.setVisibility(GONE);
      animationView.cancelAnimation();
    }
  }

  public void setImageResource(int resId) {
    if (resId != -1) {
      // Focus point at the horizontal centre of the top edge, handed to DisplayUtils.setImage; -1
      // leaves the image unchanged.
      PointF focusPoint = new PointF(0.5f, 0.0f);
      DisplayUtils.setImage(getContext(),imageView,focusPoint,resId);
    }
  }

  /**
   * Replaces centring in the parent with horizontal centring plus a top margin of top pixels;
   * removeRule needs API level 17 or later.
   */
  public void setCenterAnimationMarginTop(int top){
    RelativeLayout.LayoutParams layoutParams = (LayoutParams) animationView.getLayoutParams();
    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.topMargin = top;
    animationView.setLayoutParams(layoutParams);
  }

  /**
   * Cancels and hides the animation if it was started; the image is left as is.
   */
  public void destory(){
    hideAnimation();
  }
}
