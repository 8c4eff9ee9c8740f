package com.belvivik.android.store.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import connectivity.NetworkUtils;
import imageengine.ImageLoader;
import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;

public class ImageLoaderImpl implements ImageLoader {

    /**
     * The holder class is initialized on first getInstance call, so the singleton is created
     * lazily and only once.
     */
    public abstract static class InstanceHolder {
        public static final ImageLoaderImpl INSTANCE = new ImageLoaderImpl();
    }

    public static ImageLoaderImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Without a network the call returns silently, leaving the view's current content
        // untouched.
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }
    @Override
    public void loadRoundedThumbnail(Context context, String url, ImageView imageView) {
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        // Override 180 by 180 with multiplier 0.5 loads at 90 by 90. Center crop runs before
        // rounding so the corners are not cropped away.
        Glide.with(context)
                .m()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .j0(new CenterCropTransform(),
                        new RoundedCornersTransform(8))
                .V(com.luck.picture.lib.d_2.ps_image_placeholder)
                .into(imageView);
    }
    @Override
    public void loadImageSized(Context context, ImageView imageView, String url, int width, int height) {
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        // The caller's width and height pass straight to override.
        Glide.with(context)
                .load(url)
                .override(width, height)
                .into(imageView);
    }
    @Override
    public void loadThumbnail(Context context, String url, ImageView imageView) {
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .c()
                .V(com.luck.picture.lib.d_2.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void resumeLoading(Context context) {
        Glide.with(context).z();
    }

    @Override
    public void pauseLoading(Context context) {
        Glide.with(context).A();
    }

}
