/*
 * Stacks a full-size MyImageView under a ClipView overlay so the user can pan and pinch-zoom an
 * image behind the clip frame, then cuts out the framed area. setImageSrc waits for the first
 * layout pass so view sizes are known. loadImage then decodes a downsampled bitmap, applies its
 * EXIF rotation, scales it to cover the clip rect and centers it through imageMatrix. onTouchEvent
 * rebuilds imageMatrix from savedMatrix on each move, while keepImageInClip and minScale/maxScale
 * keep the image around the frame. getClippedBitmap copies the framed pixels from the view's
 * drawing cache and scales them to 200x200.
 */
package com.baidu.drama.app.my.userinfoedit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.drama.app.my.userinfoedit.ImageFileUtils;
import com.baidu.mv.drama.R;

import common.ui.widget.MyImageView;

import java.io.IOException;

/*
 * 裁剪控件的ViewGroup
 */

public class ClipViewLayout extends RelativeLayout
{
	private MyImageView imageView;
	private ClipView    clipView;

	//裁剪框上下边到图片上下边的最小距离，也表示了裁剪框的位置
	private float clipTop;

	// 形成剪切区域
	private float cropHorizontalPadding;

	/**
	 * Transform currently shown by imageView. loadImage only posts onto it and never resets it, so
	 * it must run once per layout instance.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot taken at gesture start. Each move restarts from it, so finger deltas measured from
	 * the start point do not accumulate.
	 */
	private Matrix savedMatrix = new Matrix();

	/** 拖动 */
	private static final int DRAG  = 1;
	/** 缩放 */
	private static final int ZOOM  = 2;
	/** 拖动和缩放的模式 */
	private int mode = 0;
	/** 开始拖动的点和两点的中点 */
	private PointF startPoint = new PointF();
	private PointF midPoint   = new PointF();

	/**
	 * Finger spacing when the second finger went down. The zoom factor is current spacing divided
	 * by this value.
	 */
	private float oldDistance = 1f;
	private final float[] matrixValues = new float[9];

	/** 可以缩放的最大倍数 */
	private float maxScale = 4;

	// 图像的最小scale
	private float minScale;

	public ClipViewLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initAttributes(context, attrs);
	}

	public ClipViewLayout(Context context)
	{
		this(context, null);
	}

	public ClipViewLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public void initAttributes(Context context, AttributeSet attrs)
	{
		//获取自定义属性值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);

		// Styleable indices are positional: 1 is horizontal padding (default 50dp), 2 is border
		// width (default 1dp) and 0 is clip type.
		cropHorizontalPadding = typedArray.getDimensionPixelSize(1, (int)
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
		int strokeWidth = typedArray.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
				.getDisplayMetrics()));
		int clipType = typedArray.getInt(0, 1);

		typedArray.recycle();

		clipView = new ClipView(context);
		// Clip type 1, which is also the default, gives a circle. Any other value gives a
		// rectangle.
		clipView.setClipType(clipType == 1 ? ClipView.ClipType.CIRCLE : ClipView.ClipType.RECTANGLE);
		clipView.setClipBorderWidth(strokeWidth);
		clipView.setmHorizontalPadding(cropHorizontalPadding);

		imageView = new MyImageView(context);

		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The image view is added first so the clip overlay draws on top of it.
		addView(imageView, layoutParams);
		addView(clipView, layoutParams);
	}

	public void setImageSrc(final Uri uri)
	{
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				loadImage(uri);

				// The listener is removed after the first call. A later layout would otherwise
				// call loadImage again and compound the scale and translation posted onto
				// imageMatrix.
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	public void loadImage(Uri uri)
	{
		if (uri == null)
		{
			return;
		}

		String path = ImageFileUtils.getPath(getContext(), uri);

		if (TextUtils.isEmpty(path))
		{
			return;
		}

		// 按采样率解码图片
		Bitmap bitmap = decodeSampledBitmap(path, 720, 1280);
		if (bitmap == null)
		{
			return;
		}

		// 读取图片属性：旋转的角度
		int degree = readRotationDegrees(path);

		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);

		// The rotation is baked into the bitmap, so for 90 or 270 degrees width and height swap.
		// The orientation test below uses the rotated size.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// 缩放
		float scale;

		// The longer side is fitted to the view, and minScale makes the shorter side at least
		// cover the clip rect. Example: a 720x480 bitmap in a 1080-wide view gives scale 1.5. With
		// a 600-high clip rect, minScale is 1.25, so scale stays 1.5.
		if (bitmap.getWidth() >= bitmap.getHeight())
		{
			// 先确定w上的的缩放比例
			scale = (float) imageView.getWidth() / bitmap.getWidth();

			// 优化：保证h也会同时填满！
			minScale = (float) clipView.getClipRect().height() / bitmap.getHeight();
			if (scale < minScale)
			{
				scale = minScale;
			}
		}
		else
		{
			// 先确定h上的缩放比例
			scale = (float) imageView.getHeight() / bitmap.getHeight();

			// 优化：保证w也会同时填满！
			minScale = (float) clipView.getClipRect().width() / bitmap.getWidth();
			if (scale < minScale)
			{
				scale = minScale;
			}
		}

		//缩放
		imageMatrix.postScale(scale, scale);

		// 平移
		int translateX = imageView.getWidth() / 2;
		int translateY = imageView.getHeight() / 2;

		// 图片的边长缩放后的值的一半  = 缩放后的图片的宽高/2
		int a = (int) (bitmap.getWidth() * scale / 2);
		int b = (int) (bitmap.getHeight() * scale / 2);

		// Centers the scaled image in the view. Example: a 1080x1920 view and a 1080x720 scaled
		// image give a translation of (0, 960-360) = (0, 600).
		imageMatrix.postTranslate(translateX - a, translateY - b);

		// 设置图片
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(imageMatrix);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 读取照片属性：旋转的角度
	 *
	 * @param path 照片路径
	 * @return 角度
	 */
	public static int readRotationDegrees(String path)
	{
		ExifInterface exif = null;

		try
		{
			exif = new ExifInterface(path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (exif != null)
		{
			// A missing tag, a failed EXIF read or any orientation other than the three pure
			// rotations (including mirrored ones) yields 0 degrees.
			int rotationDegrees = 0;
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (ori != -1)
			{
				switch (ori)
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotationDegrees = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotationDegrees = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotationDegrees = 270;
						break;
				}
			}

			return rotationDegrees;
		}

		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDistance = getFingerSpacing(event);
				// A spacing of 10px or less is ignored as jitter, and the gesture stays in DRAG
				// mode.
				if (oldDistance > 10f)
				{
					savedMatrix.set(imageMatrix);
					computeMidPoint(midPoint, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After a finger lifts, moves do nothing until a new ACTION_DOWN starts another
				// drag.
				mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				// 这是点击状态，而且为单点拖动：平移
				if ((mode == DRAG))
				{
					imageMatrix.set(savedMatrix);
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;

					// 在没有移动之前的位置上进行移动
					clipTop = clipView.getClipRect().top;

					imageMatrix.postTranslate(dx, dy);

					keepImageInClip();
				}

				// 双指拖动：缩放
				else if (mode == ZOOM)
				{
					float fingerSpacing = getFingerSpacing(event);

					// 至少两个手指的位移大于10个像素才有效，防抖处理
					if (fingerSpacing > 10f)
					{
						float fingerSpacingScale = fingerSpacing / oldDistance;

						// 缩小图片
						if (fingerSpacingScale < 1.0f)
						{
							// Shrinking applies only while above minScale. The loop then enlarges
							// in 1% steps until the scale is back at or just above minScale.
							if (getScale() > minScale)
							{
								imageMatrix.set(savedMatrix);
								clipTop = clipView.getClipRect().top;
								imageMatrix.postScale(fingerSpacingScale, fingerSpacingScale, midPoint.x, midPoint.y);
								// 防止缩小后比minScale还小！
								while (getScale() < minScale)
								{
									imageMatrix.postScale(1.01f, 1.01f, midPoint.x, midPoint.y);
								}
							}

							keepImageInClip();
						}
						// 放大图片
						else if (getScale() <= maxScale)
						{
							imageMatrix.set(savedMatrix);
							clipTop = clipView.getClipRect().top;
							imageMatrix.postScale(fingerSpacingScale, fingerSpacingScale, midPoint.x, midPoint.y);
						}
					}
				}

				// Applied on every move, including when mode is 0 and nothing changed.
				imageView.setImageMatrix(imageMatrix);
				break;
		}
		// Consuming every event is what keeps MOVE and POINTER events arriving after DOWN.
		return true;
	}

	/**
	 * Maps the drawable's intrinsic bounds through the matrix to get its on-screen rect. With no
	 * drawable, the result is an empty rect at the origin.
	 */
	private RectF getMappedImageRect(Matrix matrix)
	{
		RectF rectF = new RectF();
		Drawable drawable = imageView.getDrawable();
		if (drawable != null)
		{
			rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rectF);
		}

		return rectF;
	}

	private void keepImageInClip()
	{
		RectF imageRectF = getMappedImageRect(imageMatrix);

		int imageViewWidth = imageView.getWidth();
		int imageViewHeight = imageView.getHeight();

		float translateX = 0;
		float translateY = 0;

		float imageWidth = imageRectF.width();

		// 如果宽大于裁切的宽
		if (imageWidth >= imageViewWidth - cropHorizontalPadding * 2)
		{
			if (imageRectF.left > cropHorizontalPadding)
			{
				translateX = -imageRectF.left + cropHorizontalPadding;
			}
			if (imageRectF.right < imageViewWidth - cropHorizontalPadding)
			{
				translateX = imageViewWidth - cropHorizontalPadding - imageRectF.right;
			}
		}

		float imageHeight = imageRectF.height();

		// 如果高大于裁切的高
		if (imageHeight >= imageViewHeight - clipTop * 2)
		{
			if (imageRectF.top > clipTop)
			{
				translateY = -imageRectF.top + clipTop;
			}
			if (imageRectF.bottom < imageViewHeight - clipTop)
			{
				translateY = imageViewHeight - clipTop - imageRectF.bottom;
			}
		}

		imageMatrix.postTranslate(translateX, translateY);
	}

	/**
	 * 获取当前图片的缩放值
	 */
	public final float getScale()
	{
		// MSCALE_X equals the uniform scale because only scales and translations are ever posted
		// onto imageMatrix.
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 获取两只手指间的距离
	 */
	private float getFingerSpacing(MotionEvent event)
	{
		// Reads pointer indices 0 and 1. It is only called on POINTER_DOWN or in ZOOM mode, when a
		// second pointer exists.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算中点
	 */
	private void computeMidPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 获取剪切图片
	 */
	public Bitmap getClippedBitmap()
	{
		// 利用Bitmap建立缓存
		imageView.setDrawingCacheEnabled(true);
		imageView.buildDrawingCache();

		// 获取裁剪框的边界
		Rect clipBorder = clipView.getClipRect();

		// 剪切图的大小
		int outputWidth = 200;
		int outputHeight = 200;

		Bitmap croppedImage = null;
		Bitmap cropImage = null;
		// createBitmap throws if the clip rect falls outside the cache bitmap. The exception is
		// caught, so the method then returns null.
		try
		{
			// Create a bitmap backed by the view's buffer and crop
			cropImage = Bitmap.createBitmap(imageView.getDrawingCache(), clipBorder.left, clipBorder
					.top, clipBorder.width(), clipBorder.height());
			croppedImage = scaleBitmap(cropImage, outputWidth, outputHeight);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// release memory
		if (cropImage != null)
		{
			cropImage.recycle();
		}
		imageView.destroyDrawingCache();

		return croppedImage;
	}

	/**
	 * 将图片缩放到指定的宽高
	 *
	 * @param width  宽
	 * @param height 高
	 */
	public static Bitmap scaleBitmap(Bitmap adjustBitmap, int width, int height)
	{
		// Scales each axis independently to exactly width x height. Example: a 400x300 crop gives
		// factors 0.5 and about 0.667.
		int origWidth = adjustBitmap.getWidth();
		int origHeight = adjustBitmap.getHeight();

		float scaleWidth = ((float) width) / origWidth;
		float scaleHeight = ((float) height) / origHeight;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap and set it back
		return Bitmap.createBitmap(adjustBitmap, 0, 0, origWidth, origHeight, matrix, false);
	}

	public static Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		// RGB_565 uses 2 bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		// The second pass decodes with the computed sample size. BitmapFactory returns null if the
		// file cannot be decoded.
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * 计算图片解码的采样率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Rounds both size ratios and takes the smaller one. Results of 3 to 6 become 4 and 7
		// becomes 8. Example: a 3000x4000 file with 720x1280 gives round(3.125)=3 and
		// round(4.17)=4, so the minimum 3 becomes 4.
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = Math.round((float) height / reqHeight);
			final int halfWidth = Math.round((float) width / reqWidth);
			inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
			if (inSampleSize >= 3)
			{
				inSampleSize = inSampleSize < 6.5 ? 4 : (inSampleSize < 8) ? 8 : inSampleSize;
			}
		}
		return inSampleSize;
	}
}
