package mapper

import okhttp3.HttpUrl
import request.Options

/** Convert a [HttpUrl] into a [String] by calling [HttpUrl.toString].  */
class HttpUrlMapper : Mapper2<HttpUrl, String> {

    /**
     * Never null; gives the full URL text that HttpUrl holds.
     */
    override fun map(data: HttpUrl, options: Options): String {
        return data.toString()
    }

}
