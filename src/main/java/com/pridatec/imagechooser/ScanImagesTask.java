/*
 * Queries MediaStore for JPEG and PNG images ordered by modification date and groups them by
 * containing directory into ImageGroup objects. The inherited result field is pointed at the
 * folders list before scanning, so it holds whatever groups the scan adds. scanImages returns true
 * when the scan finishes and false when the query or iteration throws. The cursor is closed in
 * both cases.
 */
package com.pridatec.imagechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.hao123.framework.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 扫描图片路径
 *
 */
public class ScanImagesTask extends CallbackTask {

	public String logTag = this.getClass().getSimpleName();

	private Context mContext = null;

	private ArrayList<ImageGroup> folders = new ArrayList<ImageGroup>();

	public ScanImagesTask(Context context, ResultListener listener) {
		this.mContext = context;
		result = folders;
		setCallback(listener);
	}

	/**
	 * 扫描图片
	 */
	protected Boolean scanImages(Void... modules) {
		String firstImage = null;
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = mContext.getContentResolver();
		Cursor mCursor = null;
		try {
			// A null cursor makes the next line throw, which the catch turns into a false return.
			mCursor = mContentResolver.query(mImageUri, null,
					MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				do {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// The row's _ID column is what gets passed as the item's second constructor
					// argument.
					int rotate = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
					File parentFile = new File(path);
					String dir = null;
					// For "/sdcard/DCIM/a.jpg" the group name is "DCIM" and its path
					// "/sdcard/DCIM"; a path with no parent falls back to the file's own name and
					// path.
					if (parentFile.getParentFile() != null) {
						dir = parentFile.getParentFile().getName();
						firstImage = parentFile.getParent();
					} else {
						dir = parentFile.getName();
						firstImage = parentFile.getPath();
					}

					ImageGroup mImageFolder = new ImageGroup();
					mImageFolder.setDirName(dir);
					mImageFolder.setFirstImagePath(firstImage);
					// indexOf uses ImageGroup's equals to find an existing group, so a new group
					// is added only when none matches.
					int folderIndex = folders.indexOf(mImageFolder);
					if (folderIndex >= 0) {
						// Files of 100 bytes or less, including missing ones that report 0, are
						// skipped, and a directory whose images are all skipped is never added.
						if (parentFile.length() > 100) {
							folders.get(folderIndex).addImage(new ImageGroup.ImageItem(path, rotate, ""));
						}
					} else {
						if (parentFile.length() > 100) {
							mImageFolder.addImage(new ImageGroup.ImageItem(path, rotate, ""));
							folders.add(mImageFolder);
						}
					}
				} while (mCursor.moveToNext());
			}
			return true;
		} catch (Exception e) {

			LogUtils.log(logTag, e.getMessage());
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}

		}
		return false;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return scanImages((Void[]) params);
	}
}
