/*
 * Builds fragments the normal way and, when the default reflective creation throws, asks the
 * router to produce one by path. The path is looked up in turn from the router's class-name index,
 * the in-memory classToPath map and the persisted "plugin_page_config" store. Each stage's result
 * is kept in instance fields, so a final failure can report all three in its exception.
 */
package app.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.cache.MmkvStore
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.PvRouter

@Route(path = "/main/factory/fragment")
class EvaFragmentFactory : FragmentFactory(), PvIProvider {

    companion object : MmkvStore() {

        private val classToPath = mutableMapOf<String, String>()

        fun getPagePath(className: String): String? {
            return MmkvStore.openPreferences("plugin_page_config").getString(className, null)
        }
    }

    /**
     * These hold the stages of the most recent failed lookup; they are overwritten on each failure
     * and not cleared on success.
     */
    private var lastPath: String? = null

    private var fallbackPath: String? = null
    private var configPath: String? = null


    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        var error: Exception? = null
        var fragment: Fragment? = null
        try {
            fragment = super.instantiate(classLoader, className)
        } catch (e: Exception) {
            error = e
            // Resolve the route path: router first, then the registered map, then the stored page config
            var routerPath = PvRouter.getInstance().getPathByClassName(className)
            lastPath = routerPath
            var mappedPath: String? = routerPath
            if (routerPath.isNullOrBlank()) {
                mappedPath = classToPath[className]
            }
            fallbackPath = mappedPath

            var resolvedPath: String? = mappedPath
            // Example: the router and the map give nothing, the store maps the class to a path, so
            // that path goes to getFragment.
            if (mappedPath.isNullOrBlank()) {
                resolvedPath = getPagePath(className)
            }
            configPath = resolvedPath


            fragment = if (!resolvedPath.isNullOrBlank()) {
                PvRouter.getInstance().getFragment(resolvedPath)
            } else null
        }

        // The original creation error is attached as the cause.
        return fragment ?: throw Fragment.InstantiationException(
            "EvaFragmentFactory can not instantiate className:$className , classLoader:$classLoader" +
                    ", tempPath:$lastPath" +
                    ", tempPath2:$fallbackPath" +
                    ", tempPath3:$configPath", error
        )
    }
}
