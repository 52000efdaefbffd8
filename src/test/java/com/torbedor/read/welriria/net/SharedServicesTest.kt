package com.torbedor.read.welriria.net

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.provider.Settings
import android.widget.ImageView
import app.httpdns.HttpDnsService
import app.net.http.getFetcher
import app.net.http.getHttp
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.shortvideo.event.sendLaunchEvent
import com.torbedor.read.welriria.app.shortvideo.event.setLaunchReported
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.fetchFeatureValue
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.net.api.PvNetworkMonitor
import com.torbedor.read.welriria.net.api.PvNetworkMonitor.PvState
import com.torbedor.read.welriria.net.api.PvNetworkMonitorUtil
import com.torbedor.read.welriria.net.impl.NetConfig
import com.torbedor.read.welriria.net.impl.PvOkHttpBuilder
import com.tencent.mmkv.MMKV
import device2.getDevice
import image.fetch
import app.image3.loadWithPlaceholder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import report.ReportResult
import report.ReportSender
import java.util.concurrent.CopyOnWriteArrayList

/** The services every part of the app uses, reached the way the app's own callers reach them (router paths, helpers). */
@RunWith(RobolectricTestRunner::class)
class SharedServicesTest {
    companion object {
        @get:ClassRule @JvmStatic val api = ApiStandIn()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        StartApp.prepareHost()
        assertTrue("visitor account", StartApp.runUntil(30_000) { requireAccount().name.isNotEmpty() })
    }

    /** A request made as the repositories make it carries the common parameters and the signed headers. */
    @Test
    fun httpClientSendsTheCommonParametersAndHeaders() {
        val response = runBlocking(Dispatchers.IO) {
            getFetcher().fetch { setUrl(getHttp().getHostPath() + "/shorts/open/search/entry") }
        }
        assertEquals(200, response.code)
        val seen = api.server.lastRequest("/shorts/open/search/entry")!!
        val device = mutableMapOf<String, String>().also { getDevice().addParams(it) }
        assertEquals(device["p1"], seen["p1"])
        assertEquals("500888", seen["p4"])
        assertEquals(requireAccount().name, seen["usr"])
        assertEquals(PvOkHttpBuilder.obtainUserAgent(), seen["user-agent"])
        assertEquals("RSA-SHA256", seen["x-sig-alg"])
        assertNotNull(seen["x-sig-timestamp"]?.toLongOrNull())
    }

    /** With its DNS server (eva.dns.host) not answering, HTTP DNS gives nothing and the app's client resolves with the system. */
    @Test
    fun httpDnsLeavesTheLookupToTheSystemWhenItsServerDoesNotAnswer() = runBlocking(Dispatchers.IO) {
        val started = System.currentTimeMillis()
        assertNull(HttpDnsService.getDnsService()!!.lookupAddresses("api.ixdatra.example"))
        assertTrue("answered at once", System.currentTimeMillis() - started < 3000)
        assertTrue(NetConfig.resolveDns("localhost").all { it.isLoopbackAddress })
    }

    /** A change of connectivity reaches the monitor's listeners: Wi-Fi, then mobile, then none. */
    @Test
    fun networkMonitorReportsConnectivityChanges() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        val states = CopyOnWriteArrayList<PvState>()
        val job = GlobalScope.launch(Dispatchers.IO) { PvNetworkMonitor.getInstanceOrNull()!!.observeState().collect { states += it } }
        assertTrue(StartApp.runUntil(30_000) { states.isNotEmpty() })
        val cellular = ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
        shadowOf(cm).setNetworkCapabilities(network, cellular)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, cellular) }
        assertTrue(StartApp.runUntil(30_000) { states.last() == PvState.MOBILE })
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(cm).setActiveNetworkInfo(null)
        assertTrue(StartApp.runUntil(30_000) { states.last() == PvState.NONE })
        job.cancel()
        assertEquals(listOf(PvState.WIFI, PvState.MOBILE, PvState.NONE), states)
        assertFalse(PvNetworkMonitorUtil.isNetworkAvailableNow())
    }

    /** The app's image loaders (Glide with the app's module) put a served PNG (through the router's fetcher) and an SVG (decoded by the module's SVG decoder) into views. */
    @Test
    fun imageLoadersLoadServedImagesIntoViews() {
        val png = ImageView(app).apply { layout(0, 0, 60, 60) }
        val svg = ImageView(app).apply { layout(0, 0, 60, 60) }
        png.fetch(api.server.baseUrl() + "/cover/s1.png")
        svg.loadWithPlaceholder(api.server.baseUrl() + "/icon/star.svg")
        assertTrue(StartApp.runUntil(30_000) { png.drawable is BitmapDrawable && svg.drawable is PictureDrawable })
    }

    /** A remote image that fails to load is reported to the image failure monitor with its address. */
    @Test
    fun imageLoadFailureIsReportedWithItsAddress() {
        val reports = CopyOnWriteArrayList<String>()
        PvLOG.setListener { tag, message, level -> if (tag == "image_load" && level == PvLOG.PvLEVEL.WARN) reports += message }
        val url = api.server.baseUrl() + "/poster/none.png"
        ImageView(app).apply { layout(0, 0, 60, 60) }.loadWithPlaceholder(url)
        assertTrue(StartApp.runUntil(30_000) { reports.isNotEmpty() })
        PvLOG.setListener(null)
        assertTrue(reports.first(), reports.first().contains("model:$url"))
    }

    /** A variant the server's A/B config gives reaches the app's A/B provider. */
    @Test
    fun abValueFromTheServerReachesTheProvider() {
        api.server.abVariant(PvABTest.PlayerExitRetainRequestTime.name, "3")
        assertEquals("3", runBlocking(Dispatchers.IO) { PvABTest.PlayerExitRetainRequestTime.fetchFeatureValue() })
        assertEquals("3", PvABTest.PlayerExitRetainRequestTime.getCurrentValue())
    }

    /** The device provider fills every request's device fields: one install id kept, the device's id, screen and network. */
    @Test
    fun deviceProviderFillsTheDeviceFields() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val first = mutableMapOf<String, String>().also { getDevice().addParams(it) }
        val again = mutableMapOf<String, String>().also { getDevice().addParams(it) }
        assertEquals(first["p1"], again["p1"])
        assertEquals(first["p1"], MMKV.mmkvWithID("device_config", MMKV.SINGLE_PROCESS_MODE).getString("p1", null)) // kept for the next start
        assertEquals("a1b2c3d4", first["p31"])
        val metrics = app.resources.displayMetrics
        assertEquals("${minOf(metrics.widthPixels, metrics.heightPixels)}_${maxOf(metrics.widthPixels, metrics.heightPixels)}", first["p5"])
        assertEquals("3", first["p21"]) // Wi-Fi
    }

    /** The launch event is queued with the common properties and uploaded as a batch to the tracking server. */
    @Test
    fun trackedEventIsUploadedWithTheCommonProperties() {
        val uploads = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
        ReportSender.sender = { url, params -> uploads += url to params; ReportResult(200, null) }
        setLaunchReported(false) // as when the app went to the background
        runBlocking { sendLaunchEvent("hot", "icon").join() }
        fun launches() = uploads.flatMap { (url, params) ->
            JSONArray(params["data_list"]).let { list -> (0 until list.length()).map { url to list.getJSONObject(it) } }
        }.filter { it.second.getString("event") == "init_app" && it.second.getJSONObject("properties").optString("start_type") == "hot" }
        assertTrue(StartApp.runUntil(30_000) { launches().isNotEmpty() })
        val (url, event) = launches().single()
        assertTrue(url, url.endsWith("/sensorlog"))
        val props = event.getJSONObject("properties")
        assertEquals("popovibe_android_app", props.getString("\$project"))
        assertEquals(requireAccount().name, props.getString("login_id"))
    }
}
