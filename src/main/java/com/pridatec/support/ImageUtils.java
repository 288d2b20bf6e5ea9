/*
 * Prepares a local photo: compressAndSave decodes it downsampled, turns it upright from its EXIF
 * orientation, shrinks it to fit 1080 by 1080 and writes it as JPEG. It then copies the remaining
 * EXIF tags across and returns the saved size. decodeSampledBitmap decodes twice: a bounds-only
 * pass that feeds calculateSampleScale, then a pixel pass at that sample size, followed by an
 * exact matrix scale. Orientation and dimension tags are not copied because the saved pixels are
 * already rotated and resized.
 */
package com.pridatec.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.internal.Util;

@Instrumented
public class ImageUtils {

	public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
		int degree = readExifRotation(path);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only reads dimensions into outWidth and outHeight.
		options.inJustDecodeBounds = true;
		XrayBitmapInstrument.decodeFile(path, options);
		int actualWidth = options.outWidth;
		int actualHeight = options.outHeight;
		// For 90 or 270 degrees, width and height are swapped so the limits are compared against
		// the upright image.
		if (degree == 90 || degree == 270) {
			actualWidth = options.outHeight;
			actualHeight = options.outWidth;
		}
		float sampleScale = calculateSampleScale(actualWidth, actualHeight, maxWidth, maxHeight);
		// The ratio is truncated. A 4000x3000 photo against 1080x1080 gives ratios 3.70 and 2.78,
		// so inSampleSize is 3.
		options.inSampleSize = (int) sampleScale;
		options.inJustDecodeBounds = false;
		Bitmap bmp = XrayBitmapInstrument.decodeFile(path, options);
		if (bmp == null) {
			return null;
		}
		// The exact factor that makes the decoded bitmap fit; axes are swapped for quarter turns
		// because the limits apply after rotation.
		float scale = 1F;
		if (degree == 90 || degree == 270) {
			scale = (float) maxWidth / (float) bmp.getHeight();
			float scaleH = (float) maxHeight / (float) bmp.getWidth();
			if (scaleH < scale) {
				scale = scaleH;
			}
		} else {
			scale = (float) maxWidth / (float) bmp.getWidth();
			float scaleH = (float) maxHeight / (float) bmp.getHeight();
			if (scaleH < scale) {
				scale = scaleH;
			}
		}
		boolean rotate = false;
		if (degree != 0) {
			rotate = true;
		}
		// The matrix scale is used only when the sampled bitmap still exceeds the limits, so it
		// never enlarges.
		boolean scale_down = false;
		if (degree == 90 || degree == 270) {
			if (bmp.getWidth() > maxHeight || bmp.getHeight() > maxWidth) {
				scale_down = true;
			}
		} else {
			if (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight) {
				scale_down = true;
			}
		}
		if (rotate || scale_down) {
			Matrix sMatrix = new Matrix();
			if (rotate) {
				sMatrix.postRotate(degree, bmp.getWidth() / 2F, bmp.getHeight() / 2F);
			}
			if (scale_down) {
				sMatrix.postScale(scale, scale);
			}
			Bitmap curBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), sMatrix, true);
			// The source is recycled because the transformed copy replaces it.
			bmp.recycle();
			return curBitmap;
		} else {
			return bmp;
		}
	}

	public static int readExifRotation(String path) {
		// A null path, an unreadable file, or a flipped or transposed orientation all give 0.
		if (path == null) {
			return 0;
		}

		try {
			ExifInterface ei = new ExifInterface(path);
			int degree = 0;
			int ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
			}
			return degree;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static float calculateSampleScale(int actualWidth, int actualHeight, int maxWidth, int maxHeight) {
		float scale = 1.0F;

		// Returns 1 when the image already fits; otherwise it returns the larger of
		// height/maxHeight and width/maxWidth.
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			float ratioX = (float) actualHeight / (float) maxHeight;
			float ratioY = (float) actualWidth / (float) maxWidth;
			scale = ratioX > ratioY ? ratioX : ratioY;
		}

		return scale;
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String file, int quality) {
		boolean result = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(file));
			// Returns what compress reports. A file that cannot be opened gives false, and the
			// stream is closed in every case.
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			Util.closeQuietly(out);
		}
		return result;
	}

	public static boolean copyExifAttributes(String inputImagePath, String outputImagePath) {
		try {
			android.media.ExifInterface oldExifInterface = new android.media.ExifInterface(inputImagePath);
			android.media.ExifInterface exifInterface = new android.media.ExifInterface(outputImagePath);
			// Each public field whose name starts with "TAG" is read statically to get an
			// attribute name, and non-null input values are copied.
			Field[] fileds = android.media.ExifInterface.class.getFields();
			for (int i = 0; i < fileds.length; i++) {
				String fieldName = fileds[i].getName();
				if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {
					String propertyName = fileds[i].get(android.media.ExifInterface.class).toString();
					String attributesText = oldExifInterface.getAttribute(propertyName);
					if (!TextUtils.isEmpty(propertyName)) {
						switch (propertyName) {
							case android.media.ExifInterface.TAG_ORIENTATION:
							case android.media.ExifInterface.TAG_IMAGE_WIDTH:
							case android.media.ExifInterface.TAG_PIXEL_X_DIMENSION:
							case android.media.ExifInterface.TAG_IMAGE_LENGTH:
							case android.media.ExifInterface.TAG_PIXEL_Y_DIMENSION:
								break;
							default:
								if (attributesText != null) {
									exifInterface.setAttribute(propertyName, attributesText);
								}
								break;
						}
					}
				}
			}
			// Writes the collected attributes into the output file; any exception along the way
			// returns false.
			exifInterface.saveAttributes();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * synchronized serializes callers on the class lock.
	 */
	public static synchronized Rect compressAndSave(String srcPath, String targetPath) {
		Rect rect = new Rect();
		Bitmap desBmp = ImageUtils.decodeSampledBitmap(srcPath, 1080, 1080);
		if (null == desBmp)
			return null;

		boolean isSaveSuccess = saveBitmapToFile(desBmp, targetPath, 100);
		if (!isSaveSuccess) return null;

		rect.set(0, 0, desBmp.getWidth(), desBmp.getHeight());
		// Its result is ignored, so a failed EXIF copy still returns the size.
		copyExifAttributes(srcPath, targetPath);//压缩图复制非宽高旋转属性到压缩图

		// The Rect was filled before recycling, so it keeps the saved dimensions.
		if (desBmp != null) {
			try {
				desBmp.recycle();
			} catch (Exception e) {
			}
		}
		return rect;
	}
}
