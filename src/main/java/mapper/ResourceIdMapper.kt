package mapper

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.core.net.toUri
import request.Options

class ResourceIdMapper : Mapper2<Int, Uri> {

    private fun isValidResource(@DrawableRes data: Int, context: Context): Boolean {
        return try {
            // An unknown id makes getResourceEntryName throw NotFoundException, which becomes
            // false.
            context.resources.getResourceEntryName(data) != null
        } catch (_: Resources.NotFoundException) {
            false
        }
    }

    override fun map(@DrawableRes data: Int, options: Options): Uri? {
        if (!isValidResource(data, options.context)) return null

        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${options.context.packageName}/$data".toUri()
    }
}
