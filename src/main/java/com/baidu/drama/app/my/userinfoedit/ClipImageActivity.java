/*
 * Shows an image-cropping screen. The incoming intent's data URI goes to the crop layout. Cancel
 * closes the screen with no result. Confirm writes the clipped bitmap as a JPEG into the app cache
 * directory and returns that file's URI with RESULT_OK. If no bitmap is produced or the write
 * fails, the screen stays open and no result is set.
 */
package com.baidu.drama.app.my.userinfoedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.my.userinfoedit.view.ClipViewLayout;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.mv.drama.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片裁剪页面
 */

public class ClipImageActivity extends BaseActivity implements View.OnClickListener
{
	private ClipViewLayout clipViewLayout;
	private TextView       cancelButton;
	private TextView       okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);

		clipViewLayout = (ClipViewLayout) findViewById(R.id.clip_view_layout);

		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		okButton = (TextView) findViewById(R.id.bt_ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// setImageSrc waits for the first global layout before loading, so it is fine to call it
		// here before the views have been measured.
		clipViewLayout.setImageSrc(getIntent().getData());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.bt_ok:
				saveClippedImage();
				break;
			default:
				break;
		}
	}

	private void saveClippedImage()
	{
		Bitmap bitmap = clipViewLayout.getClippedBitmap();
		if (bitmap == null)
		{
			return;
		}

		// The file name is fixed, so every confirmed crop overwrites the previous "cropped.jpg" in
		// the cache directory.
		Uri uri = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
		if (uri != null)
		{
			OutputStream outputStream = null;
			boolean saved = false;

			try
			{
				outputStream = getContentResolver().openOutputStream(uri);
				if (outputStream != null)
				{
					// Quality is 90 out of 100. compress returns false when it cannot encode,
					// which leaves saved false.
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			}
			catch (IOException ex)
			{
				// 写入失败时不返回结果
				saved = false;
			}
			finally
			{
				if (outputStream != null)
				{
					try
					{
						outputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A failed close also discards the result, because the written bytes may
						// be incomplete.
						saved = false;
					}
				}
			}

			// On failure the method returns without calling setResult or finish, so the user can
			// try again.
			if (!saved)
			{
				return;
			}

			Intent intent = new Intent();
			intent.setData(uri);
			setResult(RESULT_OK, intent);

			finish();
		}
	}
}
