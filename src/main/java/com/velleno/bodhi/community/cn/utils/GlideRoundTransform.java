/*
 * Glide's caches tell transformations apart through equals, hashCode and the disk cache key, and
 * all three depend only on the pixel radius. Images rounded by the same radius therefore share
 * cache entries, and different radii never do.
 */
package com.velleno.bodhi.community.cn.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds an image's corners by the given radius in dp; 0 leaves it square.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // dp is converted to pixels and truncated, e.g. 4 dp at density 2.5 gives 10 px; 1 dp at
        // density 0.75 truncates to 0, which leaves the image square.
        radius = (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Returning the input bitmap unchanged is allowed by Glide and skips the copy.
        if (radius <= 0) return toTransform;
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.getName().hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class name plus the radius, e.g. "...GlideRoundTransform10", keeps disk entries for
        // different radii apart.
        messageDigest.update((GlideRoundTransform.class.getName() + radius).getBytes(Charset.forName("UTF-8")));
    }
}
