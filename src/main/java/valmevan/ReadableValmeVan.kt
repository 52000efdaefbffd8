package valmevan

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * Read-only view; ValmeVan redeclares clickUri and landingUri as var.
 */
interface ReadableValmeVan {

    val imageDrawable: Drawable?
    val iconUri: Uri?
    val iconDrawable: Drawable?

    val clickUri: Uri?
    val landingUri: Uri?
}
