/*
 * Callback that receives a single isPreLoad flag through onPreload.
 */
package preload

interface PreloadCallback {
    fun onPreload(isPreLoad: Boolean)
}
