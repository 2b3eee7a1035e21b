/*
 * A process-wide singleton. init stores the application context once, then getImagesBucketList
 * reads the media store on the first call or on refresh and caches the result. readBuckets first
 * maps each image id to its thumbnail path, then walks all images newest first and groups them by
 * bucket id, attaching a thumbnail path where one exists. init must run before the first read,
 * because readBuckets uses the stored context.
 */
package symetia.copper.coppercity.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, grouped into albums (buckets).
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private Context mContext;
    private List<ImageBucket> mBuckets;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (mContext == null) {
            // Only the application context is kept, so the singleton holds no activity, and later
            // init calls keep the first context.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * The albums, newest pictures first. The list is read once and kept unless refresh is true.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || mBuckets == null) {
            mBuckets = readBuckets();
        }
        return mBuckets;
    }

    private List<ImageBucket> readBuckets() {
        ContentResolver resolver = mContext.getContentResolver();
        Map<String, String> thumbnails = new HashMap<String, String>();
        // A failed thumbnail query is only logged. The images are still listed, just without
        // thumbnail paths.
        try (Cursor c = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                thumbnails.put(c.getString(0), c.getString(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // LinkedHashMap keeps buckets in the order their first image appears. Because images
        // arrive newest first, the bucket holding the newest picture comes first.
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                // Rows are grouped by BUCKET_ID rather than by display name, so two folders with
                // the same name stay separate.
                ImageBucket bucket = buckets.get(c.getString(2));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = c.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(c.getString(2), bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = c.getString(0);
                item.imagePath = c.getString(1);
                // Null when the image has no thumbnail row.
                item.thumbnailPath = thumbnails.get(item.imageId);
                bucket.imageList.add(item);
                bucket.count++;
            }
        } catch (RuntimeException e) {
            // A failure partway through the query still returns the buckets read up to that point.
            e.printStackTrace();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
