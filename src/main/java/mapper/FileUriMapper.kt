/*
 * Turns a Uri into a File only when it names a local absolute path: not an asset, with no scheme
 * or "file", a path starting with "/", and a path from UriUtils. Any other Uri maps to null.
 */
package mapper

import android.content.ContentResolver
import android.net.Uri
import request.Options
import java.io.File
import util.UriUtils

class FileUriMapper : Mapper2<Uri, File> {

    private fun isFileUri(data: Uri): Boolean {
        return !UriUtils.isAssetUri(data) &&
                (data.scheme == null || data.scheme == ContentResolver.SCHEME_FILE) &&
                (data.path ?: "").startsWith('/') &&
                UriUtils.getFilePath(data) != null
    }

    override fun map(data: Uri, options: Options): File? {
        if (!isFileUri(data)) return null

        // Map all 'file:' Uris.
        if (data.scheme == ContentResolver.SCHEME_FILE) return data.path?.let(::File)

        // A Uri without a scheme is a plain path.
        return File(data.toString())
    }
}
