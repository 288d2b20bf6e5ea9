// Stand-in for the Xray APM SDK's bitmap hooks: each call decodes through BitmapFactory, unmeasured.
package com.baidu.xray.agent.instrument;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

public final class XrayBitmapInstrument {

    private XrayBitmapInstrument() {
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset, length);
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    public static Bitmap decodeStream(InputStream stream, Rect outPadding, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(stream, outPadding, options);
    }
}
