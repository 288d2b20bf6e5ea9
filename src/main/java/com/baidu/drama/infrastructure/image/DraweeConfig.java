package com.baidu.drama.infrastructure.image;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

/** Drawee and image pipeline options. */
public class DraweeConfig {

  /** postprocessor. */
  public com.facebook.imagepipeline.request.Postprocessor postprocessor;
  /** image callback. */
  public ImageCallback<com.facebook.imagepipeline.image.ImageInfo> imageCallback;
  /** 圆角参数. */
  public RoundingParams roundingParams;
  /** fadeDuration. */
  public int fadeDuration = -1;
  /** 焦点. */
  public PointF focusPoint = new PointF(0.5F, 0.0F);
  /** actual image scale type. */
  public ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP;
  /** 占位图刻度. */
  public ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.FOCUS_CROP;
  /** failure image scale type. */
  public ScalingUtils.ScaleType failureScaleType = ScalingUtils.ScaleType.FOCUS_CROP;

  //Drawable
  /** placeholder. */
  public Drawable placeholderDrawable;
  /** failure. */
  public Drawable failureDrawable;
  /** retry. */
  public Drawable retryDrawable;
  /** progress. */
  public Drawable progressDrawable;
  /** animationListener. */
  public com.facebook.fresco.animation.drawable.AnimationListener animationListener;

  //fresco
  /** resizeOptions. */
  public com.facebook.imagepipeline.common.ResizeOptions resizeOptions;
  /** rotationOptions. */
  public com.facebook.imagepipeline.common.RotationOptions rotationOptions = com.facebook.imagepipeline.common.RotationOptions.autoRotate();

}
