package common.share.base.image.util;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into drawee views through the Fresco pipeline.
 */
public class ImageLoader {

    /**
     * Decodes the drawable resource at about width x height pixels, so a large picture does not
     * take a full-size bitmap, and shows it in view.
     */
    public static void loadImage(int resId, SimpleDraweeView view, int width, int height) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(UriUtil.getUriForResourceId(resId))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
