// Stand-in for the CombineBitmap library: loads each picture (HTTP URL or file path) off the main thread and tiles them into one size x size bitmap.
package com.othershe.combinebitmap.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.othershe.combinebitmap.layout.ILayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;
import com.othershe.combinebitmap.listener.OnSubItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Builder {

    private static final int MAX_COUNT = 9;
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILayoutManager layoutManager;
    private int size;
    private int gap;
    private int gapColor;
    private int placeholder;
    private String[] urls = new String[0];
    private OnSubItemClickListener subItemClickListener;
    private OnProgressListener progressListener;

    public Builder(Context context) {
        this.context = context.getApplicationContext();
    }

    public Builder setLayoutManager(ILayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** The side of the combined picture, in dp. */
    public Builder setSize(int size) {
        this.size = dp2px(size);
        return this;
    }

    /** The gap between tiles, in dp. */
    public Builder setGap(int gap) {
        this.gap = dp2px(gap);
        return this;
    }

    public Builder setGapColor(int gapColor) {
        this.gapColor = gapColor;
        return this;
    }

    /** The drawable resource shown for a picture that could not be loaded. */
    public Builder setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public Builder setUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    public Builder setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.subItemClickListener = listener;
        return this;
    }

    public Builder setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void build() {
        final int count = Math.min(urls.length, MAX_COUNT);
        final int subSize = layoutManager.getSubSize(size, gap, count);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] bitmaps = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    // Each picture is loaded again on every build, because this stub keeps no
                    // memory or disk cache of the pictures it loaded, unlike the library.
                    Bitmap bitmap = load(urls[i]);
                    if (bitmap == null) {
                        bitmap = placeholder(subSize);
                    }
                    bitmaps[i] = bitmap;
                }
                final Bitmap result = layoutManager.combineBitmap(size, subSize, gap, gapColor, bitmaps);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onComplete(result);
                        }
                    }
                });
            }
        }, "CombineBitmap").start();
    }

    private static Bitmap load(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Bitmap placeholder(int subSize) {
        Drawable drawable = placeholder != 0 ? ContextCompat.getDrawable(context, placeholder) : null;
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(subSize, subSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, subSize, subSize);
        drawable.draw(canvas);
        return bitmap;
    }

    private int dp2px(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
