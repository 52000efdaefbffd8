/*
 * Maps the rendering model's ScaleType to ImageView.ScaleType: ToFill to FIT_XY, AspectFill to
 * CENTER_CROP, AspectFit to CENTER_INSIDE, while a null receiver and None both give null.
 */
package ad.render.params

import android.widget.ImageView
import io.bidmachine.rendering.model.ScaleType

fun ScaleType?.toAndroidScaleType(): ImageView.ScaleType? {
    return when (this) {
        null, ScaleType.None -> null
        ScaleType.ToFill -> ImageView.ScaleType.FIT_XY
        ScaleType.AspectFill -> ImageView.ScaleType.CENTER_CROP
        ScaleType.AspectFit -> ImageView.ScaleType.CENTER_INSIDE
    }
}
