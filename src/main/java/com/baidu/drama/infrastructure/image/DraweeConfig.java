package com.baidu.drama.infrastructure.image;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

/** Drawee and image pipeline options. */
public class DraweeConfig {

  /** image request. */
  public com.facebook.imagepipeline.request.Postprocessor imageRequest;
  /** image callback. */
  public ImageCallback<com.facebook.imagepipeline.image.ImageInfo> imageSupplier;
  /** 圆角参数. */
  public RoundingParams roundingParams;
  /** fadeDuration. */
  public int fadeDuration = -1;
  /** 焦点. */
  public PointF focusPoint = new PointF(0.5F, 0.0F);
  /** retry刻度. */
  public ScalingUtils.ScaleType retryScaleType = ScalingUtils.ScaleType.FOCUS_CROP;
  /** 占位图刻度. */
  public ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.FOCUS_CROP;
  /** 展示刻度. */
  public ScalingUtils.ScaleType progressScaleType = ScalingUtils.ScaleType.FOCUS_CROP;

  //Drawable
  /** placeholder. */
  public Drawable placeholderDrawable;
  /** failure. */
  public Drawable failureDrawable;
  /** retry. */
  public Drawable retryDrawable;
  /** progress. */
  public Drawable progressDrawable;
  /** animationBackend. */
  public com.facebook.fresco.animation.drawable.AnimationListener animationBackend;

  //fresco
  /** decodeOptions. */
  public com.facebook.imagepipeline.common.ResizeOptions decodeOptions;
  /** priority. */
  public com.facebook.imagepipeline.common.RotationOptions priority = com.facebook.imagepipeline.common.RotationOptions.autoRotate();

}
