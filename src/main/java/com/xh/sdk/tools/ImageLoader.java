/*
 * Shows network images in ImageView widgets through one process-wide instance with a two-level
 * cache: an in-memory LruCache measured in kilobytes, and PNG files in the app cache directory
 * named from the URL's hashCode. loadImage and loadAvatar first call getBitmapFromCache, which
 * checks memory and then disk, and copies disk hits into memory. On a miss they show defaultImage
 * and start an ImageLoadTask, which downloads and decodes off the main thread. Its onPostExecute
 * shows the result, cropped to a circle for avatars, and stores the uncropped bitmap through
 * addBitmapToCache, so plain and avatar loads of one URL share a single entry.
 */
package com.xh.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载工具类
 */
public class ImageLoader {
    /**
     * Created lazily by getInstance; the first non-null Context fixes the cache directory and
     * default image for the rest of the process.
     */
    private static ImageLoader instance;
    private final LruCache<String, Bitmap> memoryCache;
    private final Bitmap defaultImage;
    private final File cacheDir;

    private ImageLoader(Context context) {
        // 配置内存缓存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the VM heap limit, in KB; for example, a 256 MB limit gives 262144 / 8 =
        // 32768 KB.
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Dividing by 1024 keeps entry sizes in the same KB unit as cacheSize; a bitmap of
                // 40000 bytes counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
        // 磁盘缓存目录
        cacheDir = context.getCacheDir();
        // 获取默认图片
        defaultImage = BitmapFactory.decodeResource(context.getResources(), ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    /**
     * 获取图片加载类的单利
     * @param context 上下文
     * @return 单利对象
     */
    public static ImageLoader getInstance(Context context) {
        // A null context yields null instead of a loader, so callers such as onPostExecute must
        // check the result.
        if (context == null){
            return null;
        }
        // The outer test skips the lock once the instance exists; the inner test stops two racing
        // threads from both constructing one.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     * @param url 图片地址
     * @param imageView ImageView控件
     */
    public void loadImage(String url, ImageView imageView) {
        if (imageView == null){
            return;
        }
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The default image replaces whatever the view showed before, so an old picture is not
            // left up while the download runs.
            imageView.setImageBitmap(defaultImage);
            new ImageLoadTask(url, imageView, false).execute();
        }
    }

    /**
     * 加载头像，对图片进行裁剪处理
     * @param url 头像地址
     * @param imageView ImageView控件
     */
    public void loadAvatar(String url, ImageView imageView) {
        if (imageView == null){
            return;
        }
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap != null) {
            // The crop is redone on each display because the cache holds only the uncropped
            // original.
            Bitmap circleBitmap = cropToCircle(bitmap);
            imageView.setImageBitmap(circleBitmap);
        } else {
            imageView.setImageBitmap(defaultImage);
            new ImageLoadTask(url, imageView, true).execute();
        }
    }

    /**
     * Returns null for a null URL or when both levels miss; a disk file that fails to decode
     * counts as a miss and is left in place.
     */
    private Bitmap getBitmapFromCache(String url) {
        if (url == null){
            return null;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        } else {
            // 从磁盘缓存读取
            String filename = url.hashCode() + StringFog.decrypt(new byte[]{}, new byte[]{});
            // The file name must be built exactly as in addBitmapToCache, or reads would never
            // find the files that writes create.
            File file = new File(cacheDir, filename);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                    return bitmap;
                }
            }
        }
        return null;
    }


    /**
     * 添加到缓存
     *
     * @param url 图片地址
     * @param bitmap 图片图像
     */
    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (url == null || bitmap == null){
            return;
        }
        // An entry already in memory is kept as it is rather than replaced by the new decode.
        if (memoryCache.get(url) == null) {
            // 缓存到内存
            memoryCache.put(url, bitmap);
        }
        // 缓存到磁盘
        String filename = url.hashCode() + StringFog.decrypt(new byte[]{}, new byte[]{});
        File file = new File(cacheDir, filename);
        // An existing file is not rewritten, so the first stored copy of a URL stays on disk. PNG
        // ignores the quality value of 100 and is lossless.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)){
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+e);
            }
        }
    }

    /**
     * Keeps the target view and the avatar flag so the result can be shaped and shown on the main
     * thread after the background download.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView imageView;
        private final boolean isAvatar;

        public ImageLoadTask(String url, ImageView imageView, boolean isAvatar) {
            this.url = url;
            this.imageView = imageView;
            this.isAvatar = isAvatar;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL imageUrl = new URL(url);
                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // A decode that fails, or any exception, ends with null; onPostExecute turns null
                // into the default image.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                Bitmap shown = bitmap;
                if (isAvatar) {
                    shown = cropToCircle(bitmap);
                }
                imageView.setImageBitmap(shown);
                // The bitmap handed to the cache is the uncropped download, not the circle shown
                // for an avatar.
                ImageLoader imageLoader = ImageLoader.getInstance(imageView.getContext());
                if(imageLoader != null) {
                    imageLoader.addBitmapToCache(url, bitmap);
                }
            }else {
                imageView.setImageBitmap(defaultImage);
            }
        }
    }

    /**
     * 裁剪图片为圆形
     * @param bitmap 图片图像
     * @return 圆形图片
     */
    private static Bitmap cropToCircle(Bitmap bitmap) {
        // Draws a filled circle as wide as the shorter side, then draws the source with SRC_IN so
        // only pixels inside the circle remain. The top-left square of the source is used: a
        // 200x120 image gives a 120x120 circle cut from its left 120 columns.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int diameter = Math.min(width, height);
        // 创建圆形图像
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);
        final RectF rectF = new RectF(rect);
        // 抗锯齿
        paint.setAntiAlias(true);
        // 背景颜色
        paint.setColor(0xff424242);
        canvas.drawOval(rectF, paint);
        // 只保留源图像与圆形相交的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


}
