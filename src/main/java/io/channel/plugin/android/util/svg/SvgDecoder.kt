/*
 * Decodes an SVG document from a Glide input stream and sizes it to the requested target, so Glide
 * can load SVG images; SvgDrawableTranscoder later rasterizes the resulting SVG resource.
 */
package io.channel.plugin.android.util.svg

import com.dordavel.channel.plugin.svg.SVG
import com.dordavel.channel.plugin.svg.SVGParseException
import io.channel.com.bumptech.glide.load.Options
import io.channel.com.bumptech.glide.load.ResourceDecoder
import io.channel.com.bumptech.glide.load.engine.Resource
import io.channel.com.bumptech.glide.load.resource.SimpleResource
import io.channel.com.bumptech.glide.request.target.Target
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, SVG> {
    override fun handles(source: InputStream, options: Options): Boolean {
        // Accepts every stream without inspecting it, so a non-SVG source only fails later, inside
        // decode.
        return true
    }

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)

            // SIZE_ORIGINAL means no target size was requested, so the document keeps its own
            // width and height.
            if (width != Target.SIZE_ORIGINAL) {
                // With width 200 and height SIZE_ORIGINAL, only the document width becomes 200f.
                svg.documentWidth = width.toFloat()
            }
            if (height != Target.SIZE_ORIGINAL) {
                svg.documentHeight = height.toFloat()
            }

            return SimpleResource(svg)
        } catch (e: SVGParseException) {
            // Glide's decode contract expects IOException, so a parse error becomes an ordinary
            // load failure with the cause kept.
            throw IOException("Cannot load SVG from stream", e)
        }
    }
}
