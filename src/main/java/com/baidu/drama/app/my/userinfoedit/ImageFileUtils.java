package com.baidu.drama.app.my.userinfoedit;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Picking the new avatar for the profile editor: from the album (request 1005) or the camera
 * (request 1004, into mini_camera_temp_image.jpg on external storage), after asking for storage
 * access (requests 1003 and 1002); and shrinking the cropped picture for the upload.
 */
public class ImageFileUtils {

    private static final String CAMERA_FILE = "mini_camera_temp_image.jpg";
    private static final int MAX_SIDE = 640;
    private static final int JPEG_QUALITY = 90;
    private static final ImageFileUtils instance = new ImageFileUtils();

    public static ImageFileUtils getInstance() {
        return instance;
    }

    public void pickFromAlbum(Activity activity) {
        if (!hasStoragePermission(activity, 1003)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startForResult(activity, intent, 1005);
    }

    public void pickFromCamera(Activity activity) {
        if (!hasStoragePermission(activity, 1002)) {
            return;
        }
        File image = new File(Environment.getExternalStorageDirectory(), CAMERA_FILE);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            output = Uri.fromFile(image);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        startForResult(activity, intent, 1004);
    }

    /**
     * The file path behind a file or media content Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    return index >= 0 ? cursor.getString(index) : null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The bitmap itself when its longer side is at most MAX_SIDE, else a copy scaled down to it.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Asks for storage access with the request code when it is missing; the editor picks again
     * once it is granted.
     */
    private boolean hasStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    private void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // no album or camera app
        }
    }
}
