package mapper

import android.net.Uri
import androidx.core.net.toUri
import request.Options

/** Convert a [String] into a [Uri] by calling [String.toUri].  */
class StringUriMapper : Mapper2<String, Uri> {

    override fun map(data: String, options: Options): Uri {
        // Parses leniently, so malformed text still yields a Uri rather than failing.
        return data.toUri()
    }

}
