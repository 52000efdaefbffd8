/*
 * The top-level function and the object both return the DownloadProvider that the router resolves.
 */
package download.provider

fun getDownloadProvider(): DownloadProvider? {
    return DownloadProvider.getInstance()
}

object DownloadProviderHelper {
    fun getDownloadProvider(): DownloadProvider? = download.provider.getDownloadProvider()
}
