/*
 * Holds one pending scene string shared across threads; every read and write goes through lock.
 */
package app.ctx

object PendingScene {

    @Volatile
    private var pendingScene: String? = null

    private val lock = Any()

    fun setScene(scene: String?) {
        if (scene.isNullOrBlank()) return
        synchronized(lock) {
            pendingScene = scene
        }
    }

    fun clearScene() {
        synchronized(lock) {
            pendingScene = null
        }
    }

    /**
     * Prefers a non-blank pending scene over the argument and always clears it. For example,
     * pending null with "home" passed returns "home".
     */
    fun consumeScene(preferRuntimeScene: String?): String {
        synchronized(lock) {
            val scene = if (!pendingScene.isNullOrBlank()) pendingScene else preferRuntimeScene
            pendingScene = null
            return scene.orEmpty()
        }
    }

    fun peekScene(): String {
        synchronized(lock) { return pendingScene.orEmpty() }
    }
}
