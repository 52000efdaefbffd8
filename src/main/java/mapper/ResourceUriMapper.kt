package mapper

import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri
import request.Options

/** Convert an android.resource [Uri] naming a resource by type and name into one naming it by id. */
class ResourceUriMapper : Mapper2<Uri, Uri> {

    private fun isAndroidResourceUri(data: Uri): Boolean {
        // Needs exactly two path segments, so type and name can be read at 0 and 1.
        return data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE && !data.authority.isNullOrBlank() && data.pathSegments.size == 2
    }

    override fun map(data: Uri, options: Options): Uri? {
        if (!isAndroidResourceUri(data)) return null

        val authority = data.authority.orEmpty()
        // Throws PackageManager.NameNotFoundException when no application has this package name.
        val resources = options.context.packageManager.getResourcesForApplication(authority)
        val pathSegments = data.pathSegments
        val type = pathSegments[0]
        val name = pathSegments[1]
        val id = resources.getIdentifier(name, type, authority)
        // getIdentifier returns 0 for an unknown name, so check then throws IllegalStateException.
        check(id != 0) { "Invalid android.resource URI: $data" }
        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$id".toUri()
    }
}
