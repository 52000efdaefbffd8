package com.torbedor.read.welriria

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import apiserver.ApiStubServer
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeTabFragment
import com.torbedor.read.welriria.router.api.PvRouter
import org.junit.BeforeClass
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The start command (README): starts the app as Android would, with Robolectric as the host, and prints what shows.
 * `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Duri=<deep link>]`; not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        const val APP = "com.torbedor.read.welriria.app.shortvideo.EvaApplication"
        const val MAIN = "com.torbedor.read.welriria.app.shortvideo.main.MainActivity"

        /**
         * What Android does for an app and Robolectric leaves to the caller: the runtime's http.agent property, and the
         * manifest's content providers (Firebase's init provider among them) created as the app starts.
         */
        @JvmStatic
        fun prepareHost() {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
            val app = RuntimeEnvironment.getApplication()
            // a device online over Wi-Fi (Robolectric's default network has no capabilities: the app would see itself offline)
            val cm = app.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
                shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            })
            @Suppress("UNCHECKED_CAST")
            app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>, it.authority)
            }
        }

        /**
         * Starts MainActivity as the launcher does and lets it run until the main tabs show: a cold start shows the splash
         * ad first when the visitor's account and the ad are ready before the activity, and the splash hands over to the tabs.
         */
        @JvmStatic
        fun startMain(): MainActivity {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            runUntil(30_000) { main.supportFragmentManager.fragments.any { it is PvHomeTabFragment } }
            return main
        }

        /** Lets the main looper and the app's background work (requests, SDK callbacks) run until [done] or [ms] pass. */
        @JvmStatic
        fun runUntil(ms: Long, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + ms
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                Thread.sleep(20)
            }
            return done()
        }

        /** The semantics nodes of the shown Compose views under [v], laid out first (Compose lays out again on draw, which Robolectric skips). */
        @JvmStatic
        fun semanticsNodes(v: View): List<SemanticsNode> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is ViewRootForTest -> allNodes(v.also { it.measureAndLayoutForTest() }.semanticsOwner.unmergedRootSemanticsNode)
            v is ViewGroup -> (0 until v.childCount).flatMap { semanticsNodes(v.getChildAt(it)) }
            else -> emptyList()
        }

        private fun allNodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { allNodes(it) }

        /** [v] and every view under it. */
        @JvmStatic
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

        /** The shown text view under [v] whose text is [text], if any. */
        @JvmStatic
        fun viewShowing(v: View, text: String): TextView? =
            views(v).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

        /**
         * A finger down and up at the centre of [target], as the screen delivers it to [target]'s window (so the touch
         * reaches whatever takes it there); [target] must show at a finger's size (40 dp). The click it makes runs when
         * the main looper next runs.
         */
        @JvmStatic
        fun tap(target: View) {
            val at = IntArray(2).also { target.getLocationInWindow(it) }
            val dp = target.resources.displayMetrics.density
            check(target.isShown && target.width >= 40 * dp && target.height >= 40 * dp) { "$target: ${target.width}x${target.height}, shown ${target.isShown}" }
            val x = at[0] + target.width / 2f
            val y = at[1] + target.height / 2f
            val down = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
                target.rootView.dispatchTouchEvent(event)
                event.recycle()
            }
        }

        /** The texts that [n] and the nodes under it show. */
        @JvmStatic
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }

        /** Clicks the innermost clickable node under [n] that shows [text]; whether there was one. */
        @JvmStatic
        fun click(n: SemanticsNode, text: String): Boolean {
            n.children.forEach { if (click(it, text)) return true }
            val action = n.config.getOrNull(SemanticsActions.OnClick) ?: return false
            return text in texts(n) && action.action!!.invoke()
        }

        /** Opens a routed fragment as the app does (PvRouter.startFragment starts its container activity) and returns it. */
        @JvmStatic
        fun openRoutedFragment(path: String): Fragment {
            val app = RuntimeEnvironment.getApplication()
            PvRouter.getInstance().startFragment(app, path, null)
            val next = shadowOf(app).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val host = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<FragmentActivity>, next).setup().get()
            return host.supportFragmentManager.findFragmentByTag(path)!!
        }

        /** The first WebView under [v]. */
        @JvmStatic
        fun findWeb(v: View): WebView? =
            v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWeb(g.getChildAt(it)) } }

        /** Calls the page bridge's [method] as a page's script does (`_dsbridge.call`; WebView makes the bridge accessible); returns its direct answer. */
        @JvmStatic
        fun callBridge(web: WebView, method: String, args: String): String? {
            val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
            return bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }.invoke(bridge, method, args) as String?
        }

        @BeforeClass @JvmStatic
        fun built() {
            for (name in listOf(APP, MAIN)) {
                runCatching { Class.forName(name) }.onFailure { throw AssertionError("$name is not built yet: see not-yet-built.txt") }
            }
        }
    }

    @Test
    fun start() {
        prepareHost()
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.torbedor.read.welriria", MAIN)
        System.getProperty("uri")?.takeIf { it.isNotEmpty() }?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(MAIN) as Class<android.app.Activity>, intent).setup()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)) }
        val activity = shadowOf(controller.get().application).nextStartedActivity?.let { next ->
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        } ?: controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== activity: ${activity.javaClass.name}")
        printViews(activity.window.decorView, "")
    }

    private fun printViews(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }
        println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        if (v is ViewRootForTest) printSemantics(v.semanticsOwner.unmergedRootSemanticsNode, "$indent  ")
        if (v is ViewGroup) for (i in 0 until v.childCount) printViews(v.getChildAt(i), "$indent  ")
    }

    private fun printSemantics(n: SemanticsNode, indent: String) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("$indent\"${it.text}\"") }
        n.children.forEach { printSemantics(it, indent) }
    }
}

/**
 * The API stand-in for a test class (`@get:ClassRule @JvmStatic val api = ApiStandIn()`): started, and the app pointed at it.
 * [prepare] sets its switches before the app starts (the app asks for its settings as it starts).
 */
class ApiStandIn(private val prepare: ApiStubServer.() -> Unit = {}) : ExternalResource() {
    lateinit var server: ApiStubServer

    override fun before() {
        server = ApiStubServer.start().apply(prepare)
        System.setProperty("eva.api.host", server.baseUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("eva.api.host")
    }
}
