/*
 * Glide transcoder that turns a decoded SVG into a PictureDrawable by rendering the SVG once to a
 * Picture, so Glide can display vector images as ordinary drawables.
 */
package app.svg

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgToPictureTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    override fun transcode(
        toTranscode: Resource<SVG>,
        options: Options
    ): Resource<PictureDrawable>? {
        val svg = toTranscode.get()
        // The Picture is recorded once here. Drawing it later replays the recording without
        // parsing the SVG again.
        val picture = svg.renderToPicture()
        return SimpleResource(PictureDrawable(picture))
    }
}
