/*
 * Fluent wrapper over the Fresco image pipeline. with() makes a fresh loader for each use; load or
 * loadResource sets the source URI and the setters fill a DraweeConfig. A final call then uses
 * them: into binds a controller to a SimpleDraweeView, fetchBitmap decodes and hands a Bitmap to a
 * callback on the UI thread, and prefetch fills the bitmap cache. On the static side,
 * memoryTrimListener shares a list of memory trimmables with the pipeline config, and trimMemory
 * maps Android trim levels either to a full cache clear or to trims of those registered objects.
 */
package com.baidu.drama.infrastructure.image;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.baidu.drama.app.push.callback.ResultCallback;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于Fresco的图片加载
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DraweeImageLoader {

    // Filled through memoryTrimListener, which the pipeline config registers, and walked by
    // trimMemory.
    private static List<com.facebook.common.memory.MemoryTrimmable> memoryTrimCallbacks = new ArrayList<>();
    // Registry handed to the pipeline config by ImagePipelineInitializer; it only records
    // trimmables, adding them to and removing them from memoryTrimCallbacks.
    static com.facebook.common.memory.MemoryTrimmableRegistry memoryTrimListener = new com.facebook.common.memory.MemoryTrimmableRegistry() {
        @Override
        public void registerMemoryTrimmable(com.facebook.common.memory.MemoryTrimmable trimmable) {
            memoryTrimCallbacks.add(trimmable);
        }

        @Override
        public void unregisterMemoryTrimmable(com.facebook.common.memory.MemoryTrimmable trimmable) {
            memoryTrimCallbacks.remove(trimmable);
        }
    };
    // Per-loader state: uri stays null until load or loadResource sets it, and options holds every
    // optional setting the final calls read.
    private Context mContext;
    private Resources resources;
    private Uri uri;
    private DraweeConfig options;

    private DraweeImageLoader(Context context) {
        this.mContext = context;
        this.options = new DraweeConfig();
        this.resources = mContext.getResources();
    }

    /**
     * 使用Fresco进行图片加载.
     * @param context Context
     * @return DraweeImageLoader。
     */
    public static DraweeImageLoader with(Context context) {
        return new DraweeImageLoader(context);
    }

    /**
     * 网络图片等对应的加载方式.
     * @param url 图片url
     * @return DraweeImageLoader
     */
    public DraweeImageLoader load(String url) {
        // A null url leaves uri null; into then clears the view, and fetchBitmap and prefetch
        // return without doing anything.
        this.uri = parseUri(url);
        return this;
    }

    /**
     * 直接通过资源ID加载图片.
     * @param resId 资源ID
     * @return DraweeImageLoader
     */
    public DraweeImageLoader loadResource(int resId) {
        // Builds a resource URI from the id without checking that the resource exists.
        this.uri = com.facebook.common.util.UriUtil.getUriForResourceId(resId);
        return this;
    }

    /**
     * 设置圆角大小.
     * @param roundingParams RoundingParams
     * @return DraweeImageLoader
     */
    public DraweeImageLoader setRoundingParams(RoundingParams roundingParams) {
        options.roundingParams = roundingParams;
        return this;
    }

    /**
     * 设置显示动画持续时间.
     * @param fadeDuration 动画持续时间
     * @return DraweeImageLoader
     */
    public DraweeImageLoader setFadeDuration(int fadeDuration) {
        options.fadeDuration = fadeDuration;
        return this;
    }

    /**
     * 设置Resize的宽度和高度.
     * @param width 宽
     * @param height 高
     * @return DraweeImageLoader
     */
    public DraweeImageLoader resize(int width, int height) {
        options.resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(width, height);
        return this;
    }

    /**
     * 设置Resize的宽度、高度和最大尺寸.
     * @param width 宽
     * @param height 高
     * @param maxBitmapsize 图片最大能显示的尺寸
     * @return DraweeImageLoader
     */
    public DraweeImageLoader resizeWithRatio(int width, int height, int maxBitmapsize) {
        options.resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(width, height, maxBitmapsize);
        return this;
    }

    /**
     * 设置Resize的宽度和高度.
     * 根据dp来进行计算
     * @param width 宽
     * @param height 高
     * @return DraweeImageLoader
     */
    public DraweeImageLoader resizeDip(int width, int height) {
        int dipWidth = DisplayUtils.dip2px(mContext, width);
        // Equal sides convert only once: resizeDip(40, 40) calls dip2px a single time and uses the
        // result for both width and height.
        int dipHeight = width == height ? dipWidth : DisplayUtils.dip2px(mContext, height);
        options.resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(dipWidth, dipHeight);
        return this;
    }

    /**
     * 设置占位图片.
     * @param placeholderRes 占位图的资源
     * @return DraweeImageLoader
     */
    @SuppressWarnings("deprecation")
    public DraweeImageLoader setPlaceholderRes(int placeholderRes) {
        // The drawable is resolved right away, so an unknown id throws Resources.NotFoundException
        // here and not at load time.
        options.placeholderDrawable = resources.getDrawable(placeholderRes);
        return this;
    }

    /**
     * 设置占位图Drawable.
     * @param placeholderDrawable 占位图的Drawable
     * @return DraweeImageLoader
     */
    public DraweeImageLoader setPlaceholderDrawable(Drawable placeholderDrawable) {
        options.placeholderDrawable = placeholderDrawable;
        return this;
    }

    /**
     * 设置加载失败图片.
     * @param failureRes 加载图片失败的资源
     * @return DraweeImageLoader
     */
    @SuppressWarnings("deprecation")
    public DraweeImageLoader setFailureRes(int failureRes) {
        // Resolved immediately like the placeholder, with the same exception for an unknown id.
        options.failureDrawable = resources.getDrawable(failureRes);
        return this;
    }

    /**
     * Set the hierarchy ScaleType.
     *
     * @param scaleType the hierarchy ScaleType
     * @return DraweeImageLoader
     */
    public DraweeImageLoader setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        options.actualImageScaleType = scaleType;
        return this;
    }

    /**
     * 设置ImageRequest postprocessor.
     * @param postprocessor ImageRequest postprocessor
     * @return DraweeImageLoader
     */
    public DraweeImageLoader setPostprocessor(com.facebook.imagepipeline.request.Postprocessor postprocessor) {
        options.postprocessor = postprocessor;
        return this;
    }

    /**
     * 设置 controller listener.
     * @param listener controller listener
     * @return DraweeImageLoader
     */
    public DraweeImageLoader setControllerListener(ImageCallback<com.facebook.imagepipeline.image.ImageInfo> listener) {
        options.imageCallback = listener;
        return this;
    }

    /**
     * 设置SimpleDraweeView加载策略.
     * @param simpleDraweeView SimpleDraweeView
     */
    public void into(final SimpleDraweeView simpleDraweeView) {
        // A null view throws before the uri is checked.
        if (simpleDraweeView == null) {
            throw new NullPointerException("DraweeView should not be null");
        }
        if (uri == null) {
            //加载时没有一些必要的属性配置，比较可能未调用load或者资源未找到。每次必须调用load（）方法。
            simpleDraweeView.setImageURI((String) null);
            return;
        }
        // Throws IllegalArgumentException from here if no resize option was set.
        applyRequest(simpleDraweeView);

    }

    /**
     * fetch Bitmap.
     * @param callback 回调
     */
    public void fetchBitmap(final ResultCallback<Bitmap> callback) {
        if (uri == null) {
            //加载时没有一些必要的属性配置，比较可能未调用load或者资源未找到。每次必须调用load（）方法。
            return;
        }
        try {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            // Low priority, and the resize is applied only if one was set; unlike into,
            // fetchBitmap works without a resize.
            builder.setRequestPriority(Priority.LOW);
            if (options.resizeOptions != null) {
                builder.setResizeOptions(options.resizeOptions);
            }
            ImageRequest request = builder.build();
            // The caller context is null. The subscriber runs on UiThreadImmediateExecutorService,
            // so callbacks arrive on the main thread and report the loader's uri field as it is at
            // that moment.
            ImagePipelineFactory.getInstance().getImagePipeline()
                    .fetchDecodedImage(request, null)
                    .subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                        @Override
                        protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                            if (callback == null) {
                                return;
                            }
                            Throwable throwable = null;
                            if (dataSource != null) {
                                throwable = dataSource.getFailureCause();
                            }
                            // The failure cause passed on is null when no data source is given.
                            callback.onFailure(DraweeImageLoader.this.uri, throwable);
                        }

                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (callback == null) {
                                return;
                            }
                            // BaseBitmapDataSubscriber releases the bitmap reference after this
                            // returns, so a callback that needs the Bitmap later must copy it.
                            callback.onSuccess(DraweeImageLoader.this.uri, bitmap);
                        }
                    }, UiThreadImmediateExecutorService.getInstance());
        } catch (Throwable t) {
            // Errors while building or subscribing are printed and dropped, and the callback then
            // receives nothing.
            t.printStackTrace();
        }
    }

    /**
     * 加载图片到缓存中.
     */
    public void prefetch() {
        // Builds the same request as fetchBitmap but with no result callback. resizeOptions are
        // optional here.
        if (uri == null) {
            //加载时没有一些必要的属性配置，比较可能未调用load或者资源未找到。每次必须调用load（）方法。
            return;
        }
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (options.resizeOptions != null) {
            requestBuilder.setResizeOptions(options.resizeOptions);
        }
        requestBuilder.setRequestPriority(Priority.LOW);
        // Uses mContext as the caller context and fills only the bitmap cache; nothing is returned
        // or called back.
        imagePipeline.prefetchToBitmapCache(requestBuilder.build(), mContext);
    }

    /**
     * set handler to DraweeView.
     * @param draweeView DraweeView
     */
    private void applyRequest(GenericDraweeView draweeView) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        builder.setProgressiveRenderingEnabled(true);
        // into therefore needs resize, resizeWithRatio or resizeDip first; without one, this
        // exception leaves into.
        if (options.resizeOptions == null) {
            throw new IllegalArgumentException("Must set resize options in order to optimize memory");
        }
        // resize controls memory usage by bitmap
        builder.setResizeOptions(options.resizeOptions);
        if (options.postprocessor != null) {
            builder.setPostprocessor(options.postprocessor);
        }
        if (options.rotationOptions != null) {
            builder.setRotationOptions(options.rotationOptions);
        }

        builder.setCacheChoice(ImageRequest.CacheChoice.DEFAULT);

        // The hierarchy is set up before the new controller is attached.
        applyHierarchy(draweeView.getHierarchy());

        bindController(draweeView, builder.build());
    }

    /**
     * apply options to the hierarchy.
     * @param hierarchy the hierarchy of the DraweeView
     */
    private void applyHierarchy(com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
        // The default focus is the middle of the top edge (0.5, 0.0); options.focusPoint replaces
        // it further down when set. The focus point only matters for focus-crop scaling.
        hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.0f));
        if (options.roundingParams != null) {
            hierarchy.setRoundingParams(options.roundingParams);
        }
        if (options.placeholderDrawable != null) {
            hierarchy.setPlaceholderImage(options.placeholderDrawable, options.placeholderScaleType);
        }
        if (options.failureDrawable != null) {
            hierarchy.setFailureImage(options.failureDrawable, options.failureScaleType);
        }
        if (options.actualImageScaleType != null) {
            hierarchy.setActualImageScaleType(options.actualImageScaleType);
        }
        if (options.focusPoint != null) {
            hierarchy.setActualImageFocusPoint(options.focusPoint);
        }
        if (options.retryDrawable != null) {
            hierarchy.setRetryImage(options.retryDrawable);
        }
        if (options.progressDrawable != null) {
            hierarchy.setProgressBarImage(options.progressDrawable);
        }
        // A fadeDuration of -1 leaves the hierarchy's fade setting as it is.
        if (options.fadeDuration != -1) {
            hierarchy.setFadeDuration(options.fadeDuration);
        }
    }

    /**
     * Draweeview bind controller.
     * @param draweeView Draweeview
     * @param request     request
     */
    private void bindController(GenericDraweeView draweeView, ImageRequest request) {
        try {
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            //数据来源选择
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder newDraweeControllerBuilder = builder
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setAutoPlayAnimations(true);
            newDraweeControllerBuilder = newDraweeControllerBuilder.setControllerListener(buildControllerListener());
            draweeView.setController(newDraweeControllerBuilder.build());
        } catch (Throwable t) {
            // A failure here is printed and the view keeps its previous controller.
            t.printStackTrace();
        }
    }

    // Returns null, so no listener is attached, when neither imageCallback nor animationListener is
    // set.
    private com.facebook.drawee.controller.ControllerListener<? super com.facebook.imagepipeline.image.ImageInfo> buildControllerListener() {
        com.facebook.drawee.controller.ControllerListener<? super com.facebook.imagepipeline.image.ImageInfo> listener = null;
        if (options.imageCallback != null || options.animationListener != null) {
            ImageControllerListener controllerListener = new ImageControllerListener();
            controllerListener.setListener(options.imageCallback);
            controllerListener.setAnimationCallback(options.animationListener);
            listener = controllerListener;
        }
        return listener;
    }

    /**
     *
     * @param path 加载的路径
     * @return uri
     */
    public static Uri parseUri(String path) {
        if (path == null) {
            return null;
        }
        // Only network URIs are kept as parsed; any other string is treated as a file path, so
        // "/sdcard/a.jpg" becomes the file URI for that path.
        Uri uri = com.facebook.common.util.UriUtil.parseUriOrNull(path);
        if (com.facebook.common.util.UriUtil.isNetworkUri(uri)) {
            return uri;
        }
        return com.facebook.common.util.UriUtil.getUriForFile(new File(path));
    }

    /**
     * 在创建管道后恢复管道。
     */
    public static void resumePipeline() {
        // Acts only when the pipeline reports that it is paused.
        if (Fresco.getImagePipeline().isPaused()) {
            Fresco.getImagePipeline().resume();
        }
    }

    public static void trimMemory(int level) {
        try {
            // TRIM_MEMORY_MODERATE (60) and above, which includes COMPLETE (80), clears all memory
            // caches; lower levels go to the registered trimmables.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                Fresco.getImagePipeline().clearMemoryCaches();
            } else {
                MemoryTrimType type = toMemoryTrimType(level);
                if (type == null) {
                    return;
                }
                List<com.facebook.common.memory.MemoryTrimmable> trimmables = getMemoryTrimCallbacks();
                if (trimmables != null && trimmables.size() > 0) {
                    for (com.facebook.common.memory.MemoryTrimmable trimmable : trimmables) {
                        trimmable.trim(type);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed.
            e.printStackTrace();
        }
    }

    // Only levels below MODERATE arrive here: BACKGROUND (40) and up map to the background type
    // and RUNNING_CRITICAL (15) to the foreground type. Every other level, such as UI_HIDDEN (20)
    // or RUNNING_LOW (10), returns null and trimMemory does nothing.
    private static MemoryTrimType toMemoryTrimType(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            return MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
        }
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            return MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
        }
        return null;
    }

    private static List<com.facebook.common.memory.MemoryTrimmable> getMemoryTrimCallbacks() {
        return memoryTrimCallbacks;
    }
}
