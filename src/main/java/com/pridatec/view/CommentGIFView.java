/*
 * Shows one comment picture at a fixed size chosen from its shape, with a type badge and a stroke
 * frame, and opens the image browser when tapped. bind validates the model through checkModel,
 * which stores commentData, picInfo and linkInfo. It then sizes the view from the link image for
 * GIFs or from the pic image otherwise, sets the badge and loads the image through Fresco. The
 * load decodes at half the view size, autoplays only GIFs and shows a spinner only for a GIF that
 * is not known to be cached. A tap opens the link image URL.
 */
package com.pridatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.pridatec.imagebrowser.ImageBrowserActivity;
import com.pridatec.model.CommentImage;
import com.pridatec.model.CommentPicInfo;
import com.pridatec.support.CommentUtils;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CommentGIFView extends FrameLayout implements View.OnClickListener{

    /**
     * Turns on the error logs in bind; while false they never print.
     */
    private static final boolean DEBUG = false;

    private SimpleDraweeView gifImage;
    private ImageView labelImage;

    private Paint strokePaint;
    private CommentPicInfo commentData;
    private Context mContext;
    private CommentImage picInfo;
    private CommentImage linkInfo;



    private int mWidth;
    private int mHeight;
    private String videoId;



    public CommentGIFView(Context context) {
        this(context, null);
    }

    public CommentGIFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentGIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (strokePaint != null) {
            // Drawn after the children so the frame lies over the image, from (1,1) to the full
            // width and height.
            canvas.drawRect(1,1,getWidth(),getHeight(),strokePaint);
        }
    }

    private void init(Context context){
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.comment_gif_layout,this);
        gifImage = view.findViewById(R.id.comment_gif_iv);
        setOnClickListener(this);
        // With no fade the image replaces the placeholder color at once.
        gifImage.getHierarchy().setFadeDuration(0);
        gifImage.getHierarchy().setPlaceholderImage(R.color.notice_bg);
        labelImage = view.findViewById(R.id.comment_lable_tv);
        strokePaint= new Paint();
        strokePaint.setStrokeWidth(UnitUtils.dip2px(context,3.0F));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(mContext.getResources().getColor(R.color.comment_gif_stroke_color));
    }

    public void bind(CommentPicInfo model){
        // Hidden first so a model that fails any check leaves no old picture showing; loadUrl
        // makes the view visible again.
        setVisibility(GONE);
        if(!checkModel(model)){
            if(DEBUG){
                Log.e("CommentGIFView","loadImage: checkAndSetData error");
            }
            return;
        }

        boolean allowLoadImage = false;
        if (model.isGif()) {
            // GIFs are sized from linkInfo and still pictures from picInfo, which matches the URL
            // that loadImage picks for each.
            allowLoadImage = calculateSize(model.getLinkInfo(),model.isGif());
        } else {
            allowLoadImage = calculateSize(model.getPicInfo(),model.isGif());
        }
        if(!allowLoadImage){
            if(DEBUG){
                Log.e("CommentGIFView","loadImage: calculateAndCheckSize error");
            }
            return;
        }
        setSize(mWidth,mHeight);
        // Badge codes: "1" shows the GIF badge and "2" the long-picture badge; null, "0" or any
        // other value hides it.
        updateLabel(model.getType());
        loadImage();
    }


    public void setVid(String vid) {
        this.videoId = vid;
    }


    private void updateLabel(String type){
        if(type == null){
            labelImage.setVisibility(GONE);
            return;
        }

        switch (type){
            case "0":
                labelImage.setVisibility(GONE);
                break;
            case "1":
                labelImage.setImageResource(R.drawable.comment_pic_label_gif);
                labelImage.setVisibility(VISIBLE);
                break;
            case "2":
                labelImage.setImageResource(R.drawable.comment_pic_label_long);
                labelImage.setVisibility(VISIBLE);
                break;
            default:
                labelImage.setVisibility(GONE);
                break;
        }
    }


    /**
     * Set to 1 when Fresco reports a failed load.
     */
    private int loadState = 0;
    private void loadImage(){

        if(commentData != null) {
            boolean isGif = false;
            String url;
            if (commentData.isGif()) {
                isGif = true;
                url = linkInfo.getURL();
            } else {
                url = picInfo.getURL();
            }
            loadUrl(url, isGif);
        }
    }

    private void loadUrl(String url,boolean isGif){
        // With an empty URL the view stays hidden from bind.
        if(TextUtils.isEmpty(url))
            return;
        setVisibility(VISIBLE);

        // Decodes at half the view size; for example, a 600 x 400 px view decodes at most 300 x
        // 200 px.
        ImageRequest request =  ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(mWidth / 2, mHeight / 2))
                .build();
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                loadState = 1;
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            }
        };

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        // Passing the old controller lets Fresco reuse it, and autoplay is turned on only for
        // GIFs.
        builder.setOldController(gifImage.getController())
                .setAutoPlayAnimations(isGif)
                .setControllerListener(controllerListener)
                .setImageRequest(request);


        // The spinner is chosen before the new controller is set, so it applies to this load.
        applyPlaceholder(isGif, request);
        gifImage.setController(builder.build());

    }

    /**
     * Still images never get a spinner. Animated ones get a CircleProgressDrawable only when
     * isImageCached returns false, which includes a disk lookup that has not finished yet.
     */
    private void applyPlaceholder(boolean animate, ImageRequest request) {
        boolean fromDisk = false;
        if (animate) {
            fromDisk = !isImageCached(request);
        }

        if (fromDisk) {
            gifImage.getHierarchy().setProgressBarImage(new CircleProgressDrawable(mContext), ScalingUtils.ScaleType.CENTER_INSIDE);
        } else {
            gifImage.getHierarchy().setProgressBarImage((Drawable) null);
        }
    }

    /**
     * Memory cache is checked first. The disk result is read without waiting and counts only when
     * isFinished() holds and getResult() is non-null; otherwise it is false.
     */
    public static boolean isImageCached(ImageRequest request) {
        if (Fresco.getImagePipeline().isInBitmapMemoryCache(request)) {
            return true;
        }

        DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(request);
        boolean result = false;
        if (dataSource != null) {
            if (dataSource.isFinished() && dataSource.getResult() != null) {
                result = dataSource.getResult();
            }
            // Closing the data source releases it whether or not its result was read.
            dataSource.close();
        }
        return result;
    }


    /**
     * Builds viewer JSON from the URL with zero coordinates and checks it through validateArgs
     * when it is non-empty. It then launches the browser with the model's type and the id from
     * setVid. commentData is non-null here because checkModel sets it together with linkInfo.
     */
    private void openBrowser(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        String attiJson = CommentUtils.buildImageViewerJson(url, 0, 0, 0, 0);
        if (!TextUtils.isEmpty(attiJson)) {
            CommentUtils.validateArgs(mContext, attiJson, false);
        }
        ImageBrowserActivity.launch(mContext,url,commentData.getType(),videoId,null);

    }

    /**
     * The fields are stored before the checks, so after a failed bind they hold the rejected
     * model. Both image objects must be non-null. A GIF then needs a link URL, and a still picture
     * needs both URLs.
     */
    private boolean checkModel(CommentPicInfo model) {
        if (model == null) {
            return false;
        }
        commentData = model;
        picInfo = model.getPicInfo();
        linkInfo = model.getLinkInfo();
        return picInfo != null && linkInfo != null && (model.isGif() ? hasUrl(linkInfo) : hasUrl(picInfo) && hasUrl(linkInfo));
    }

    private boolean hasUrl(CommentImage image) {
        if(TextUtils.isEmpty(image.getURL())){
            return false;
        }
        return true;
    }


    /**
     * Only the aspect ratio matters. Wider than tall uses the horizontal dimens, taller than wide
     * uses the vertical ones, and a square uses the vertical width for both sides. A source side
     * of zero or less, or a non-positive dimen, returns false.
     */
    private boolean calculateSize(CommentImage image,boolean isLinkImage){
        if(image == null){
            return false;
        }
        if(image.getHeight() <= 0 || image.getWidth() <= 0){
            return false;
        }
        mHeight = -1;
        mWidth = -1;
        if(image.getWidth() > image.getHeight()){
            //横向图片
            mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.comment_gif_horizontal_pic_width);
            mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.comment_gif_horizontal_pic_height);
        }
        else if(image.getWidth() < image.getHeight()){
            //纵向图片
            mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.comment_gif_vertical_pic_width);
            mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.comment_gif_vertical_pic_height);
        }
        else{
            //正方形图片
            mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.comment_gif_vertical_pic_width);
            mHeight = mWidth;
        }
        return mHeight > 0 && mWidth > 0;
    }


    /**
     * Needs layout params already given by a parent. It edits them in place and sets them back so
     * that a new layout pass runs.
     */
    private void setSize(int width,int height){
        ViewGroup.LayoutParams param = this.getLayoutParams();
        param.width = width;
        param.height = height;
        this.setLayoutParams(param);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animation when the view leaves the window; nothing here restarts it.
        if (gifImage.getController() != null) {
            Animatable animatable = gifImage.getController().getAnimatable();
            if (animatable != null && animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(linkInfo != null)
            openBrowser(linkInfo.getURL());
    }

    /**
     * Rounds the corners and paints the area outside them white. It sets the stroke width to 0,
     * which Paint draws as a one-pixel hairline.
     */
    public void setRadius(float radius){
        if(gifImage != null && strokePaint != null) {
            RoundingParams params  = RoundingParams.fromCornersRadius(UnitUtils.dip2px(getContext(), radius));
            params.setOverlayColor(Color.WHITE);
            gifImage.getHierarchy().setRoundingParams(params);
            strokePaint.setStrokeWidth(0);
        }
    }
}
