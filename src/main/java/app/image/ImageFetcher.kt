/*
 * Routed image-loading entry point: each fetch creates a fresh ImageRequestBuilder, loads the
 * model, runs the caller's configuration lambda, then starts the load into the view.
 */
package app.image

import android.view.View
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Route(path = "/main/image/fetcher")
@Module("image")
class ImageFetcher : image.ImageFetcher, PvIProvider {
    override fun fetch(view: View, model: Any?, builder: (image.ImageRequestBuilder) -> Unit) {
        ImageRequestBuilder().load(model).also { builder(it) }.into(view)
    }
}
