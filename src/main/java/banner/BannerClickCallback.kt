package banner

/**
 * Tap on a banner page.
 */
interface BannerClickCallback {
    fun onItemClick(position: Int)
}
