/*
 * Implements the picture selector's ImageEngine with Glide, as a singleton created on first use.
 * Each load method first checks the context with ActivityCompatHelper.assertValidRequest and drops
 * the request when that fails, then builds a Glide request sized for its purpose: full image,
 * album cover, grid thumbnail or a caller-given size. The pause and resume methods pass straight
 * to Glide's request tracking for the context, without that check.
 */
package com.belvivik.android.store.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

public class ImageLoaderImpl implements ImageEngine {

    /**
     * The JVM initializes this holder on the first getInstance call, so INSTANCE is created once,
     * lazily and thread-safely.
     */
    public abstract static class InstanceHolder {
        public static final ImageLoaderImpl INSTANCE = new ImageLoaderImpl();
    }

    public static ImageLoaderImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // For a finishing or destroyed activity the call returns silently, leaving the view's
        // current content untouched.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Loads as a bitmap at 180x180, which sizeMultiplier 0.5 halves to about 90x90, then
        // center-crops before rounding corners with an 8-pixel radius, and shows the library
        // placeholder until loaded.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(),
                        new RoundedCorners(8))
                .placeholder(com.luck.picture.lib.R.drawable.ps_image_placeholder)
                .into(imageView);
    }
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int width, int height) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The given width and height replace the view's own measured size as the decode target.
        Glide.with(context)
                .load(url)
                .override(width, height)
                .into(imageView);
    }
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells load at 200x200 with a center crop and show the library placeholder until the
        // image arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(com.luck.picture.lib.R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void resumeRequests(Context context) {
        // Restarts the requests Glide is tracking for this context that were held by
        // pauseRequests.
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pauseRequests(Context context) {
        // Holds Glide's requests for this context until resumeRequests is called.
        Glide.with(context).pauseRequests();
    }

}
