/*
 * Carries one thumbnail load for BitmapLoader: the item's path, its displayName as thumbnailPath,
 * the target size and the callback to notify. Equality and hash use the path alone. Two requests
 * for the same image with different sizes or callbacks therefore count as equal in sets and maps.
 */
package com.pridatec.imagechooser;

import android.graphics.Point;

/**
 * 缩略图请求对象
 * 
 */
public class ThumbnailRequest {
	// item项目路径
	private String mPath = "";

	// 缩略图路径
	private String thumbnailPath = "";

	// 压缩尺寸
	private Point size = null;

	// 缩略图加载回调接口
	private BitmapLoader.LoadCallback callback = null;

	/**
	 * item.path must be non-null, since equals and hashCode dereference it.
	 */
	public ThumbnailRequest(ImageGroup.ImageItem item, Point size, BitmapLoader.LoadCallback callback) {
		this.mPath = item.path;
		this.thumbnailPath = item.displayName;
		this.size = size;
		this.callback = callback;
	}

	/**
	 * @return the mPath
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * @return the thumbnailPath
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * @return the size
	 */
	public Point getSize() {
		return size;
	}

	/**
	 * @return the callback
	 */
	public BitmapLoader.LoadCallback getCallback() {
		return callback;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ThumbnailRequest other = (ThumbnailRequest) obj;
		// Requests for "/a.jpg" at 100x100 and at 200x200 are equal because only the path is
		// compared.
		if (mPath.equals(other.mPath)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mPath.hashCode();
	}

	@Override
	public String toString() {
		return "ImageRequest [mPath=" + mPath + ", mThumbnail=" + thumbnailPath + ", mSize=" + size + ", mCallBack="
				+ callback + "]";
	}

}
