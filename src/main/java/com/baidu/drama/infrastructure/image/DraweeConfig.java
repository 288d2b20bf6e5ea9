package com.baidu.drama.infrastructure.image;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.p;
import com.facebook.drawee.generic.RoundingParams;

/** Drawee and image pipeline options. */
public class DraweeConfig {

  /** image request. */
  public com.facebook.imagepipeline.request.b imageRequest;
  /** image callback. */
  public ImageCallback<com.facebook.imagepipeline.image.f> imageSupplier;
  /** 圆角参数. */
  public RoundingParams roundingParams;
  /** fadeDuration. */
  public int fadeDuration = -1;
  /** 焦点. */
  public PointF focusPoint = new PointF(0.5F, 0.0F);
  /** retry刻度. */
  public p.b retryScaleType = p.b.fsC;
  /** 占位图刻度. */
  public p.b placeholderScaleType = p.b.fsC;
  /** 展示刻度. */
  public p.b progressScaleType = p.b.fsC;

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
  public com.facebook.fresco.animation.c.b animationBackend;

  //fresco
  /** decodeOptions. */
  public com.facebook.imagepipeline.common.d decodeOptions;
  /** priority. */
  public com.facebook.imagepipeline.common.e priority = com.facebook.imagepipeline.common.e.bBX();

}
