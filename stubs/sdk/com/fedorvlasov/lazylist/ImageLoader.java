// Small working replacement for the LazyList image loader (com.fedorvlasov.lazylist), which no registry serves.
// Loads a URL's image off the main thread into an ImageView (or its background), with a memory and a file cache.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface OnImageLoadResultListener {
        void onImageLoadResult(boolean isSuccess, Exception e);
    }

    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        cacheDir = new File(context.getCacheDir(), "lazylist");
        cacheDir.mkdirs();
    }

    public void DisplayImage(String url, ImageView imageView) {
        display(url, imageView, false, null);
    }

    public void DisplayImage(String url, ImageView imageView, OnImageLoadResultListener listener) {
        display(url, imageView, false, listener);
    }

    public void DisplayImageBackground(String url, ImageView imageView) {
        display(url, imageView, true, null);
    }

    public void clearMemoryCache() {
        memoryCache.clear();
    }

    private void display(final String url, final ImageView imageView, final boolean background, final OnImageLoadResultListener listener) {
        if (url == null || imageView == null) {
            if (listener != null) {
                listener.onImageLoadResult(false, new IllegalArgumentException("no url"));
            }
            return;
        }
        requested.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            apply(imageView, cached, background);
            if (listener != null) {
                listener.onImageLoadResult(true, null);
            }
            return;
        }
        // While the image loads, the view keeps whatever it showed before; LazyList's loader sets
        // its placeholder image at this point instead.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = load(url);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onImageLoadResult(false, e);
                    }
                    return;
                }
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(requested.get(imageView))) {
                            apply(imageView, bitmap, background);
                        }
                    }
                });
                if (listener != null) {
                    listener.onImageLoadResult(true, null);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void apply(ImageView imageView, Bitmap bitmap, boolean background) {
        if (background) {
            imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap load(String url) throws Exception {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            File part = new File(cacheDir, file.getName() + ".part");
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            part.renameTo(file);
        }
        // The file is decoded at full size here, while LazyList's loader decodes it downsampled to
        // a small required size.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            file.delete();
            throw new IllegalStateException("not an image: " + url);
        }
        return bitmap;
    }
}
