/*
 * Loads thumbnail bytes for image paths on a fixed pool of four worker threads and keeps them in a
 * byte-sized LRU memory cache owned by one lazily created instance. loadBitmap returns a decoded
 * bitmap from the cache at once, or queues a request. enqueue marks the path in pendingPaths and
 * calls dispatchRequests, which hands requests near the tail of the list to idle threads, while
 * runningPaths keeps one path from running twice. Each worker reads an existing thumbnail file, or
 * shrinks the original and writes a PNG cache file recorded in CachePathStore. It then caches the
 * bytes and posts them to a ResultHandler, which removes the request, dispatches more and calls
 * the callback.
 */
package com.pridatec.imagechooser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LruCache;

import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;
import com.pridatec.support.CommentFileUtils;
import com.pridatec.support.ImageSizeUtils;
import com.pridatec.support.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 图片加载、缩放类
 * <p/>
 * 采用单例模式
 */
@Instrumented
public class BitmapLoader {
    /**
     * Log tag for every LogUtils call in this class; it is public and not final, so other code can
     * reassign it.
     */
    public static String TAG = "i";
    /**
     * 内存缓存
     */
    private LruCache<String, byte[]> memoryCache = null;
    /**
     * 线程池
     */
    public ThreadPoolExecutor executor = null;
    /**
     * 请求列表
     */
    private ArrayList<ThumbnailRequest> requests = new ArrayList<ThumbnailRequest>();
    /**
     * 标记正在请求中的路径
     */
    private ArrayMap<String, String> pendingPaths = new ArrayMap<String, String>();
    /**
     * 标记正在请求中的路径，线程异步执行结束后删除
     */
    ArrayMap<String, String> runningPaths = new ArrayMap<String, String>();

    /**
     * 是否正在调度请求
     */
    private boolean dispatching = false;
    /**
     * 单实例
     */
    private static BitmapLoader instance = null;

    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * 加载完成回调接口
     */
    public interface LoadCallback {
        /**
         * data is null when the file could not be opened or decoded. path is the request's
         * original image path. This runs on the looper of the thread that called submit.
         */
        void onLoaded(byte[] data, String path);
    }

    /**
     * 添加ResultHandler变量，用于耗时运行体通知UI
     */
    private static class ResultHandler extends Handler {
        /**
         * Weak references keep a queued message from holding the loader or the request in memory;
         * if either has been collected, its part of the work is skipped.
         */
        private final WeakReference<BitmapLoader> loaderRef;
        private final WeakReference<ThumbnailRequest> requestRef;

        public ResultHandler(BitmapLoader loader, ThumbnailRequest request) {
            loaderRef = new WeakReference<BitmapLoader>(loader);
            requestRef = new WeakReference<ThumbnailRequest>(request);
        }

        /**
         * Removing the request first also dispatches the next queued ones, or clears the
         * dispatching flag when the queue is empty, before the callback sees the bytes.
         */
        @Override
        public void handleMessage(Message msg) {
            ThumbnailRequest requestObj = requestRef.get();
            if (requestObj != null) {
                BitmapLoader loader = loaderRef.get();
                if (loader != null) {
                    loader.removeRequest(requestObj);
                }
                requestObj.getCallback().onLoaded((byte[]) msg.obj, requestObj.getPath());
            }
        }
    }

    /**
     * @param context 上下文
     */
    private BitmapLoader(Context context) {
        mContext = context;

        // freeMemory is in bytes, so this is half the free heap in KB. For example, 12 MB free
        // gives 12288 / 2 = 6144 KB, which falls between 5120 and 10240 and becomes 6144 * 1024
        // bytes. Anything at or below 5120 KB gives 5 MB, and anything at or above 10240 KB gives
        // 10 MB.
        int memCacheSize = (int) (Runtime.getRuntime().freeMemory() / 1024) / 2;
        if (memCacheSize <= 5 * 1024) {
            memCacheSize = 5 * 1024 * 1024;
        } else if (memCacheSize >= 10 * 1024) {
            memCacheSize = 10 * 1024 * 1024;
        } else {
            // 以KB计算，缓存大小按字节计
            memCacheSize = memCacheSize * 1024;
        }
        LogUtils.d(TAG, "alloc memory cache " + memCacheSize);
        // sizeOf returns the array length, so the maximum passed above counts bytes, not entries.
        memoryCache = new LruCache<String, byte[]>(memCacheSize) {

            @Override
            protected int sizeOf(String key, byte[] value) {
                return sizeOfEntry(key, value);
            }

            protected int sizeOfEntry(String k, byte[] v) {
                return v.length;
            }
        };
        // The core pool size of 4 is the thread count that dispatchRequests compares with
        // getActiveCount.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);

    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return 单例
     */
    public static BitmapLoader getInstance(Context context) {
        // Only the context from the first call is kept; later calls return the same loader
        // whatever context they pass, until release clears it.
        if (instance == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null) {
                    instance = new BitmapLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     *
     * @param item     图片项
     * @param size     大小
     * @param callback 回调接口
     * @return 图片
     */
    @SuppressLint("HandlerLeak")
    public Bitmap loadBitmap(ImageGroup.ImageItem item, Point size, LoadCallback callback) {
        // A miss queues a request, and its callback later receives the bytes asynchronously. A
        // cached entry that fails to decode also returns null but queues nothing.
        Bitmap bmp = getCachedBitmap(item.path);
        if (bmp == null) {
            enqueue(new ThumbnailRequest(item, size, callback));
        }
        return bmp;
    }

    /**
     * 重置缩略图加载请求列表
     */
    public void reset() {
        // Tasks already running are not cancelled; their results still reach their callbacks
        // through ResultHandler.
        synchronized (requests) {
            requests.clear();
            pendingPaths.clear();
            runningPaths.clear();
        }
    }

    /**
     * 销毁当前实例.
     */
    public void release() {
        // After this, the next getInstance builds a new loader with a new cache and pool. Workers
        // still running find memoryCache null in cacheBytes and skip caching.
        synchronized (BitmapLoader.class) {
            executor.shutdown();
            instance = null;
            synchronized (requests) {
                requests.clear();
                pendingPaths.clear();
                runningPaths.clear();
                if (memoryCache != null) {
                    if (memoryCache.size() > 0) {
                        memoryCache.evictAll();
                    }
                    memoryCache = null;
                }
            }
        }
    }

    private void enqueue(ThumbnailRequest request) {
        if (request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }
        synchronized (requests) {
            // For a path that is already pending, the entry moves to the tail only when it sits
            // more than 20 places from the end. With 50 entries, index 10 gives 40 and moves;
            // index 35 gives 15 and stays.
            if (pendingPaths.containsKey(request.getPath())) {
                // 如果requests队列中存在相同路径的请求，判断位置，不在队列尾部20个之内则调整
                int i = requests.indexOf(request);
                if ((requests.size() - i) > 20) {
                    requests.remove(request);
                    requests.add(request);
                }
            } else {
                pendingPaths.put(request.getPath(), "0");
                requests.add(request);
            }
        }
        // dispatching is read here outside the lock. While it is true, the next completed request
        // drives dispatch through removeRequest.
        if (dispatching == false) {
            dispatchRequests();
        }
    }

    /**
     * Called from ResultHandler after each task finishes. It keeps dispatching while requests
     * remain and clears the flag once the list is empty.
     */
    private void removeRequest(ThumbnailRequest request) {
        if(request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }
        synchronized (requests) {
            requests.remove(request);
            pendingPaths.remove(request.getPath());
            if (requests.size() > 0) {
                dispatchRequests();
            } else {
                dispatching = false;
            }
        }
    }

    /**
     * 调度请求
     */
    private void dispatchRequests() {
        dispatching = true;
        // When all four core threads are busy, the method returns with dispatching still true, so
        // dispatch resumes when a running task completes.
        if (executor.getActiveCount() >= executor.getCorePoolSize()) {
            return;
        }

        // For example, 4 core threads with 1 active leaves 3 free slots.
        int availCount = executor.getCorePoolSize() - executor.getActiveCount();
        ThumbnailRequest head;
        synchronized (requests) {
            // When there are fewer requests than free threads, every request is offered; submit
            // skips paths that are already running.
            if (requests.size() < availCount) {//请求数少于空闲线程数，全部提交
                head = null;
                for (ThumbnailRequest next : requests) {
                    head = next;
                    submit(head);
                }
            } else {
                // 只从队尾这么多请求中提交
                int maxloadAmount = 24;
                // Dispatch works only in a window of the newest 24 requests. With 30 queued and 3
                // free threads, offset is 6 and indices 6, 7 and 8 are submitted. With 10 queued,
                // offset clamps to 0 and indices 0 to 2 are submitted.
                int offset = requests.size() - maxloadAmount;
                offset = offset < 0? 0:offset;
                for (int i = offset; i < (offset + availCount); i++) {
                    submit(requests.get(i));
                }
            }
        }
    }

    private void submit(final ThumbnailRequest request) {
        // This check stops a second task for a path whose decode is still running.
        if (runningPaths.containsKey(request.getPath())) {
            return;
        }

        try {
            runningPaths.put(request.getPath(), "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument Handler constructor binds to the looper of the calling thread, so the
        // result is delivered on that thread, not on the worker thread.
        final ResultHandler handler = new ResultHandler(this, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data;

                // getThumbnailPath must not be null here, because isEmpty is called on it
                // directly.
                if (!request.getThumbnailPath().isEmpty()){
                    // 直接读取缩略图文件
                    data = readFileBytes(request.getThumbnailPath());
                } else {
                    // 通过原图路径进行缩略图生成，然后写入缩略图文件
                    Point pt = request.getSize();
                    // A missing size, or one with a zero side, falls back to the full screen size
                    // so the sample-size division never uses zero.
                    if (pt == null || pt.x == 0 || pt.y == 0) {
                        pt = getScreenSize(mContext);
                    }
                    data = decodeThumbnail(request.getPath(), pt.x, pt.y, false);
                }

                // Null data is not cached, so a failed load is retried on the next loadBitmap.
                cacheBytes(request.getPath(), data);

                // runningPaths is cleared under the same lock that reset and enqueue use, so a
                // later submit for this path can run again.
                synchronized (requests) {
                    if (runningPaths.containsKey(request.getPath())) {
                        runningPaths.remove(request.getPath());
                    }
                }

                // The message carries the bytes, possibly null, to handleMessage.
                Message msg = handler.obtainMessage();
                msg.obj = data;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The field is copied to a local so that release nulling it mid-call cannot cause a null
     * dereference. An entry that is already cached is kept, not replaced.
     */
    private void cacheBytes(String path, byte[] data) {
        LruCache<String, byte[]> cache = memoryCache;
        if (cache != null) {
            synchronized (cache) {
                if (cache.get(path) == null && data != null) {
                    cache.put(path, data);
                }
            }
        }
    }

    /**
     * On a hit, the entry is re-inserted even when decoding fails, so undecodable bytes stay
     * cached and keep returning null.
     */
    private Bitmap getCachedBitmap(String path) {
        synchronized (memoryCache) {
            byte[] data = memoryCache.get(path);
            if (data != null) {
                Bitmap bmp = null;
                try {
                    bmp = XrayBitmapInstrument.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    LogUtils.e(TAG, "decodeByteArray fail " + path +
                            " exception:" + e.getMessage());
                }
                memoryCache.remove(path);
                memoryCache.put(path, data);//拉到队尾，避免被清理
                return bmp;
            }
            return null;
        }
    }

    /**
     * Returns null only when the file cannot be opened. A read error part-way gives the bytes read
     * so far, as readAll returns.
     */
    private byte[] readFileBytes(String path) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "readBitmapFromFile can not read file "
                    + path + " exception:" + e.getMessage());
        }
        if (stream == null) {
            return null;
        }
        byte[] data = readAll(stream);
        return data;
    }

    /**
     * The first pass reads only the dimensions. Sampling then shrinks the image further unless
     * isBigThumb is set. For example, a computed size of 4 on a file of at most 10 MB becomes 4 +
     * 2 + 2 = 8, and on a larger file it becomes 4 + 2 + 4 = 10.
     */
    private byte[] decodeThumbnail(String path, int width, int height, boolean isBigThumb) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmapR = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // Only outWidth and outHeight are filled in this pass; no pixel memory is allocated.
        opt.inJustDecodeBounds = true;
        XrayBitmapInstrument.decodeFile(path, opt);
        opt.inSampleSize = calculateSampleSize(opt, width, height);

        int sudden = 2;
        if (file.length() > 10 * 1024 * 1024) {//10M
            sudden = 4;
        }
        if (!isBigThumb) {
            opt.inSampleSize += ((opt.inSampleSize / 2) + sudden);
        }

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inJustDecodeBounds = false;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        try {
            InputStream stream = new FileInputStream(file);
            Bitmap bitmap;
            try {
                bitmap = XrayBitmapInstrument.decodeStream(stream, null, opt);
            } finally {
                stream.close();
            }
            // A nonzero EXIF rotation makes a rotated copy, so the thumbnail shows upright.
            int degree = ImageUtils.readExifRotation(path);
            if (degree != 0) {
                bitmapR = ImageSizeUtils.rotateBitmap(degree, bitmap);
            } else {
                bitmapR = bitmap;
            }

            //将原图路径的文件写入缓存路径
            byte[] data = compressToBytes(bitmapR);
            // If getCacheDir returns null, this throws, and the catch below returns null, so the
            // decoded bytes are not cached.
            String cacheDir = CommentFileUtils.getCacheDir().getAbsolutePath();
            // The cache file is the cache dir plus the last path segment cut at its first dot and
            // the hex hash of the whole path, so /x/IMG_1.jpg becomes <cache>/IMG_1_<hash> and
            // pictures of one name in other folders or types keep their own files.
            // CachePathStore.getCachedPath rebuilds the same name, and both must match.
            String[] shortName = path.split("/");
            if (shortName != null && shortName.length > 0){
                String[] fileshortName = shortName[shortName.length - 1].split("\\.");
                if (fileshortName != null && fileshortName.length > 0){
                    String cacheFilePath = cacheDir + File.separator
                            + fileshortName[0] + "_" + Integer.toHexString(path.hashCode());
                    // The bytes written to the file are the same PNG bytes that are returned and
                    // cached in memory.
                    ImageSizeUtils.writeBytes(data, new File(cacheFilePath));
                    // 保存原图路径和缓存图路径的映射
                    CachePathStore.getInstance().putCachePath(path, cacheFilePath);
                } else {
                    // Without a file name, no cache file is written and the decoded bytes are
                    // dropped.
                    return null;
                }
            } else {
                return null;
            }
            // Only the compressed bytes leave this method; the decoded bitmap is released here.
            bitmap.recycle();
            bitmap = null;
            return data;
        } catch (Exception e) {
            LogUtils.e(TAG, "decodeThumbBitmapForFile " + path +
                    " exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Example: a 4000x3000 source with a 1080x1920 target gives ratios round(3.70) = 4 and
     * round(1.5625) = 2, and the smaller, 2, is taken. 12,000,000 / 4 = 3,000,000 is within the
     * 4,147,200 cap, so 2 is returned, and decodeThumbnail then raises it to 2 + 1 + 2 = 5.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // When the bounds pass fails, outWidth and outHeight are -1, so this test fails and the
        // size stays 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 取宽高比例里边小的
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // 两倍目标尺寸
            float totalPixels = width * height;
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 创建加载完成回调
     *
     * @param holder    视图持有者
     * @param adapter   数据提供者
     * @param pos       展示的位置
     * @param loadingResId 默认展示图片id
     * @return 加载完成回调
     */
    public static LoadCallback createCallback(final ImageChooseAdapter.ViewHolder holder, Object adapter,
                                              final int pos, final int loadingResId) {
        // The tag check stops a recycled view from showing an image meant for another path.
        // Prefixing "" turns a null path into the text null instead of throwing.
        return new LoadCallback() {
            @Override
            public void onLoaded(byte[] data, String callbackPath) {
                if (holder.photoView == null ||
                        !(("" + callbackPath).equals(holder.photoView.getTag()))) {
                    return;
                }
                Bitmap photo = null;
                // If decoding fails, the view is set to a null bitmap. Null data or a hidden view
                // gets the placeholder instead.
                if (data != null && holder.photoView.getVisibility() == View.VISIBLE) {
                    try {
                        photo = BitmapLoader.toBitmap(data);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage());
                    }
                    holder.photoView.setImageBitmap(photo);
                    holder.thumbnail = photo;
                    holder.path = callbackPath;
                } else {
                    holder.photoView.setImageResource(loadingResId);
                }
            }
        };
    }

    /**
     * Returns the full display size in pixels, used when a request has no usable size.
     */
    private static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Point pt = new Point();
        pt.x = dm.widthPixels;
        pt.y = dm.heightPixels;
        return pt;
    }

    /**
     * The array must not be null; an empty array gives null without decoding.
     */
    public static Bitmap toBitmap(byte[] bitmapArray) {
        if (bitmapArray.length != 0) {
            return XrayBitmapInstrument.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } else {
            return null;
        }
    }

    /**
     * Reads in 100-byte chunks until read returns -1 or 0. On an IOException, the bytes read so
     * far are still returned. Closing a ByteArrayOutputStream does not stop toByteArray from
     * working, so the result is returned after the finally block.
     */
    public static final byte[] readAll(InputStream stream) {
        ByteArrayOutputStream arrayOuputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[100];
            int count = 0;
            while ((count = stream.read(buffer, 0, 100)) > 0) {
                arrayOuputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
        } finally {
            try {
                stream.close();
                arrayOuputStream.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "excepation" + e.getMessage());
            }
        }
        return arrayOuputStream.toByteArray();
    }

    /**
     * 将bitmap 压缩为数组
     * @param bitmap    bitmap数据
     * @return  bitmap数据经压缩后的数组
     */
    public static byte[] compressToBytes(Bitmap bitmap) {
        // PNG is lossless and ignores the quality value. Any exception, such as one from a null
        // bitmap, makes this return null.
        byte[] datas = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            datas = baos.toByteArray();
            baos.close();
        } catch (Exception e){
            LogUtils.e(TAG, "excepation" + e.getMessage());
        }
        return datas;
    }

}
