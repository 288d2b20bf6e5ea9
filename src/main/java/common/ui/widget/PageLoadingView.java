/*
 * Hosts loading, error and empty child views in one frame and picks which to show from a
 * load-state code. setLoadingState hides all three children before showing the one for the state.
 * The other setters forward images, text and offsets to the matching child.
 */
package common.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mv.drama.R;

public class PageLoadingView extends FrameLayout {

  private LoadingPlaceholderView loadingView;
  private ErrorView errorView;
  private EmptyView emptyView;

  public PageLoadingView(Context context) {
    this(context, null);
  }

  public PageLoadingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PageLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    inflateLayout(LayoutInflater.from(context));
    findViews();
  }

  /**
   * Overridable hook run from the constructor. The inflated layout must contain drama_loading,
   * drama_error and drama_empty of the cast types, or the casts in findViews throw or leave fields
   * null.
   */
  protected View inflateLayout(LayoutInflater inflater) {
    return inflater.inflate(R.layout.load_container_layout, this);
  }

  protected void findViews() {
    loadingView = (LoadingPlaceholderView) findViewById(R.id.drama_loading);
    errorView = (ErrorView) findViewById(R.id.drama_error);
    emptyView = (EmptyView) findViewById(R.id.drama_empty);
  }

  public void setLoadingImg(int loadingImg){
    loadingView.setImageResource(loadingImg);
  }

  public void startLoading() {
    loadingView.startLoading();
  }

  public void setCenterAnimationMarginTop(int top){
    loadingView.setCenterAnimationMarginTop(top);
  }

  public ErrorView getErrorView(){
    return errorView;
  }

  /**
   * A 0 image and a null or empty text are skipped, keeping the current content; EmptyView itself
   * also skips -1.
   */
  public void setEmptyContent(String emptyText, int emptyImg) {
    if (emptyImg != 0) {
      emptyView.setImageResource(emptyImg);
    }
    if (!TextUtils.isEmpty(emptyText)) {
      emptyView.setText(emptyText);
    }
  }

  /**
   * Gravity is replaced, not combined, so the error view sits at top centre, offset by top pixels.
   */
  public void setErrorViewToTop(int top){
    LayoutParams layoutParams = (LayoutParams) errorView.getLayoutParams();
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    layoutParams.topMargin = top;
  }

  public void setEmptyViewToTop(int top){
    LayoutParams layoutParams = (LayoutParams) emptyView.getLayoutParams();
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    layoutParams.topMargin = top;
  }

  /**
   * States: 0 shows loading and makes this container visible, 1 empty, 2 hides the container, -1
   * error. When the container is not visible, only state 0 acts; for example, -1 while GONE
   * changes nothing. Any other code while visible just hides all three children.
   */
  public void setLoadingState(int loadState) {
    if (getVisibility() == VISIBLE || loadState == 0) {
      loadingView.setVisibility(GONE);
      errorView.setVisibility(GONE);
      emptyView.setVisibility(GONE);
      switch (loadState) {
        case 0:
          this.setVisibility(VISIBLE);
          loadingView.setVisibility(VISIBLE);
          break;
        case 1:
          emptyView.setVisibility(VISIBLE);
          break;
        case 2:
          this.setVisibility(GONE);
          break;
        case -1:
          errorView.setVisibility(VISIBLE);
          break;
      }
    }
  }

  public void onDestroy(){
    loadingView.destory();
  }


}
