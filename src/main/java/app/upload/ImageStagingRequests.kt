package app.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException
import kotlin.jvm.JvmStatic

/**
 * Factory that produces [GraphRequest] instances targeting the
 * `me/staging_resources` endpoint.
 */
object ImageStagingRequests {

    /**
     * Build a staging request from a [Uri]. File URIs are converted to a
     * [File]-backed request; content URIs are attached as a
     * [GraphRequest.ParcelableResourceWithMimeType].
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createRequestForUri(
        accessToken: AccessToken?,
        imageUri: Uri,
        callback: GraphRequest.Callback?,
    ): GraphRequest {
        // A file URI with a null path does not take the file branch; unless it also counts as a
        // content URI, it ends in the exception below.
        val path = imageUri.path
        return if (Utility.isFileUri(imageUri) && path != null) {
            createRequestForFile(accessToken, File(path), callback)
        } else if (Utility.isContentUri(imageUri)) {
            // The MIME type is always image/png, whatever the URI actually holds.
            val resource = GraphRequest.ParcelableResourceWithMimeType<Uri>(imageUri, "image/png")
            val params = Bundle(1).apply { putParcelable("file", resource) }
            GraphRequest(accessToken, "me/staging_resources",
                params, HttpMethod.POST, callback)
        } else {
            // Any other scheme, such as http, is rejected here.
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }
    }

    /**
     * Build a staging request directly from a [File]. Opens the file in
     * read-only mode and wraps it in a [ParcelFileDescriptor].
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createRequestForFile(
        accessToken: AccessToken?,
        file: File?,
        callback: GraphRequest.Callback?,
    ): GraphRequest {
        // Throws FileNotFoundException if the file cannot be opened. The descriptor stays open
        // after return and is carried by the request's bundle.
        val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val resource = GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor>(fileDescriptor, "image/png")
        val params = Bundle(1).apply { putParcelable("file", resource) }
        return GraphRequest(accessToken, "me/staging_resources",
            params, HttpMethod.POST, callback)
    }
}
