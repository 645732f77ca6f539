/*
 * Wraps a Glide request manager and a typed request builder in a fluent API that loads images as
 * Drawable, GifDrawable or Bitmap. The static factories pick a private subclass, whose constructor
 * first lets the base constructor obtain the manager and then derives the typed builder from it.
 * Configuration calls then replace the builder step by step, and a terminal call (into or get)
 * runs the request. If no manager could be obtained, builder stays null and every call quietly
 * does nothing, except get, which throws.
 */
package com.dordavel.channel.plugin.android.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.dordavel.channel.plugin.android.glide.GlideChannelApp;
import com.dordavel.rx.functions.Action0;
import com.dordavel.rx.functions.Action1;

import io.channel.com.bumptech.glide.RequestBuilder;
import io.channel.com.bumptech.glide.RequestManager;
import io.channel.com.bumptech.glide.load.engine.DiskCacheStrategy;
import io.channel.com.bumptech.glide.load.resource.gif.GifDrawable;
import io.channel.com.bumptech.glide.request.target.CustomTarget;
import io.channel.com.bumptech.glide.request.target.Target;
import io.channel.com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GlideManager<T> {

    /**
     * Null whenever manager is null; each configuring method reassigns it with the builder Glide
     * returns, so options accumulate in call order.
     */
    @Nullable
    protected RequestBuilder<T> builder;
    /**
     * Left null when the context is a finishing or destroyed Activity, or when obtaining the
     * manager throws.
     */
    @Nullable
    protected RequestManager manager;

    /**
     * Any exception from GlideChannelApp.with is swallowed, so a failed setup shows up only as a
     * null manager and the no-op behaviour that follows from it.
     */
    public GlideManager(Context context) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    manager = GlideChannelApp.with(activity);
                }
            } else {
                manager = GlideChannelApp.with(context);
            }
        } catch (Exception e) {
            //Ignore any exception
        }
    }

    public static GlideManager<Drawable> with(Context context) {
        return new DrawableGlideManager(context);
    }

    public static GlideManager<GifDrawable> withGif(Context context) {
        return new GifDrawableGlideManager(context);
    }

    public static GlideManager<Bitmap> withBitmap(Context context) {
        return new BitmapGlideManager(context);
    }

    /**
     * Like every option method below, this returns the same instance for chaining and has no
     * effect when builder is null.
     */
    public GlideManager<T> load(@Nullable String path) {
        if (builder != null) {
            builder = builder.load(path);
        }
        return this;
    }

    public GlideManager<T> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        if (builder != null) {
            builder = builder.load(resourceId);
        }
        return this;
    }

    public GlideManager<T> load(@Nullable Uri uri) {
        if (builder != null) {
            builder = builder.load(uri);
        }
        return this;
    }

    public GlideManager<T> centerCrop() {
        if (builder != null) {
            builder = builder.centerCrop();
        }
        return this;
    }

    public GlideManager<T> dontAnimate() {
        if (builder != null) {
            builder = builder.dontAnimate();
        }
        return this;
    }

    /**
     * DATA caches the unmodified source on disk, while cacheResult's RESOURCE caches the decoded
     * and transformed output; calling both keeps whichever was applied last.
     */
    public GlideManager<T> cacheOrigin() {
        if (builder != null) {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.DATA);
        }
        return this;
    }

    public GlideManager<T> cacheResult() {
        if (builder != null) {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return this;
    }

    public GlideManager<T> override(int width, int height) {
        if (builder != null) {
            builder = builder.override(width, height);
        }
        return this;
    }

    public GlideManager<T> placeholder(@DrawableRes int resourceId) {
        if (builder != null) {
            builder = builder.placeholder(resourceId);
        }
        return this;
    }

    public GlideManager<T> error(@DrawableRes int resourceId) {
        if (builder != null) {
            builder = builder.error(resourceId);
        }
        return this;
    }

    public void into(@NonNull ImageView imageView) {
        if (builder != null) {
            builder.into(imageView);
        }
    }

    /**
     * Builds a separate Drawable manager from the given context only to obtain its request
     * manager, loads the thumbnail URL with RESOURCE caching, and attaches it through a raw cast
     * so it fits a builder of any T.
     */
    public GlideManager<T> thumbnail(Context context, String thumbnailURL) {
        if (builder != null) {
            RequestManager manager = with(context).manager;
            if (manager != null) {
                RequestBuilder<Drawable> thumbnail = manager.load(thumbnailURL)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                builder = builder.thumbnail((RequestBuilder) thumbnail);
            }
        }
        return this;
    }

    /**
     * Supplies an empty failure action, so load failures are ignored.
     */
    public void into(Action1<T> success) {
        into(success, () -> {
        });
    }

    /**
     * Exactly one of the two callbacks runs per load: success with the decoded resource, or failed
     * with no argument; clearing the target calls neither.
     */
    public void into(Action1<T> success, Action0 failed) {
        if (builder != null) {
            builder.into(new CustomTarget<T>() {
                @Override
                public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                    success.call(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // nothing to do
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    failed.call();
                }
            });
        }
    }

    /**
     * Requests the image at its full original size.
     */
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return get(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, timeout, unit);
    }

    /**
     * Blocks the calling thread until the future completes or the timeout expires; a missing
     * builder is reported as an ExecutionException wrapping a NullPointerException, so callers
     * handle it like any other load failure.
     */
    public T get(int width, int height, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (builder != null) {
            return builder.submit(width, height).get(timeout, unit);
        } else {
            throw new ExecutionException(new NullPointerException());
        }
    }

    /**
     * Uses the manager instead of the builder, so it still cancels the view's request after the
     * builder has been replaced by chaining.
     */
    public void clear(ImageView imageView) {
        if (manager != null) {
            manager.clear(imageView);
        }
    }

    /**
     * Each subclass sets the typed builder after super has run, and only if that constructor
     * obtained a manager.
     */
    private static class DrawableGlideManager extends GlideManager<Drawable> {
        public DrawableGlideManager(Context context) {
            super(context);

            if (manager != null) {
                builder = manager.asDrawable();
            }
        }
    }

    private static class GifDrawableGlideManager extends GlideManager<GifDrawable> {
        public GifDrawableGlideManager(Context context) {
            super(context);

            if (manager != null) {
                builder = manager.asGif();
            }
        }
    }

    private static class BitmapGlideManager extends GlideManager<Bitmap> {
        public BitmapGlideManager(Context context) {
            super(context);

            if (manager != null) {
                builder = manager.asBitmap();
            }
        }
    }
}
