package symetia.copper.coppercity.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import symetia.copper.coppercity.R;

/**
 * Loads images from URLs, resources and local files into ImageViews with universal-image-loader.
 */
public class ImageManager {
    /** A picture that is empty or fails to load shows the placeholder (the app's default options). */
    public static final DisplayImageOptions PLACEHOLDER = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.picture_placeholder).showImageOnFail(R.drawable.picture_placeholder).build();

    private static final ImageManager sInstance = new ImageManager();

    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cloneFrom(PLACEHOLDER)
            .cacheInMemory(true).cacheOnDisk(true).build();
    private final DisplayImageOptions mCircleOptions = new DisplayImageOptions.Builder().cloneFrom(PLACEHOLDER)
            .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    public static ImageManager getInstance() {
        return sInstance;
    }

    /** A bare path (a picture just picked or taken) is a local file. */
    public void loadUrlImage(Context context, String url, ImageView imageView) {
        if (url != null && url.startsWith("/")) {
            loadLocalImage(context, url, imageView);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, mOptions);
        }
    }

    public void loadCircleImage(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mCircleOptions);
    }

    public void loadResImage(Context context, int resId, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, mOptions);
    }

    public void loadCircleResImage(Context context, int resId, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, mCircleOptions);
    }

    public void loadLocalImage(Context context, String path, ImageView imageView) {
        // not cached: a cropped picture is written again under the same path
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }
}
