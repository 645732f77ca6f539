/*
 * Rasterizes a decoded SVG into a bitmap drawable: the SVG is recorded as a Picture, its size is
 * read through a PictureDrawable, and the picture is drawn once onto an ARGB_8888 bitmap of that
 * size.
 */
package io.channel.plugin.android.util.svg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import com.dordavel.channel.plugin.svg.SVG
import io.channel.com.bumptech.glide.load.Options
import io.channel.com.bumptech.glide.load.engine.Resource
import io.channel.com.bumptech.glide.load.resource.SimpleResource
import io.channel.com.bumptech.glide.load.resource.transcode.ResourceTranscoder

class SvgDrawableTranscoder(
    private val context: Context,
) : ResourceTranscoder<SVG, Drawable> {

    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<Drawable> {
        val svg = toTranscode.get()
        val picture = svg.renderToPicture()
        val drawable = PictureDrawable(picture)
        // The intrinsic size is the picture's size, which follows any document width and height
        // SvgDecoder set from the target.
        val returnedBitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(returnedBitmap)
        canvas.drawPicture(drawable.picture)

        // Passing the resources lets the BitmapDrawable scale for the screen density.
        return SimpleResource(BitmapDrawable(context.resources, returnedBitmap))
    }
}
