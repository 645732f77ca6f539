package io.channel.com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.dordavel.channel.plugin.svg.SVG;

import io.channel.plugin.android.util.svg.SvgDecoder;
import io.channel.plugin.android.util.svg.SvgDrawableTranscoder;

import java.io.InputStream;

/**
 * The plug-in's own Glide module. Glide looks this class up by name when it starts (the place of the class an
 * annotation processor would generate); it adds SVG decoding after the built-in image decoders.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

  /**
   * Glide creates this class by reflection with a Context argument; the context is not used here.
   */
  GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    // Adds a transcoder from SVG to Drawable, and appends the SVG decoder so the built-in decoders
    // try first.
    registry.register(SVG.class, Drawable.class, new SvgDrawableTranscoder(context))
        .append(InputStream.class, SVG.class, new SvgDecoder());
  }
}
