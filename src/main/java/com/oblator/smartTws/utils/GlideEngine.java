/*
 * Each ImageEngine method hands the url to Glide bound to the given context. The shared engine
 * comes from Companion, which creates one GlideEngine on the first call under a lock and returns
 * that same engine on every later call.
 */
package com.oblator.smartTws.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading through Glide (a Kotlin-style class: callers use
 * Companion.createGlideEngine()).
 */
public class GlideEngine implements ImageEngine {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private GlideEngine instance;

        /**
         * synchronized keeps two first calls on different threads from creating two engines.
         */
        public synchronized GlideEngine createGlideEngine() {
            if (instance == null) {
                instance = new GlideEngine();
            }
            return instance;
        }
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The long-image view and the completion callback are not used; the image goes to
        // imageView as in the short form.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // asBitmap shows a still frame even for an animated image, cropped to fill the view as
        // grid cells are below.
        Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
