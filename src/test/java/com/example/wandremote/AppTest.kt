/*
 * Runs the activity under Robolectric and drives each startup path end to end: no Wi-Fi, a subnet
 * scan that finds or misses a bridge, and an active saved URL. It also covers the health-URL rules
 * of checkUrlActive. The fake Wi-Fi address and the stub HTTP server on loopback stand in for the
 * network. Helpers find views and Compose semantics nodes in the activity's window and poll until
 * the asynchronous startup work shows a result. The bridge server is stopped after each test, so
 * later tests can bind the same port.
 */
package com.example.wandremote

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import stubs.startBridge

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("wand_remote_prefs", Context.MODE_PRIVATE)
    private var bridge: HttpServer? = null

    @After fun stopBridge() { bridge?.stop(0) }

    private fun wifi(ip: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /**
     * Advances the main looper by 100 ms of fake time on each pass, so delays and posted work
     * proceed, and polls for up to 20 s of real time before failing.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Depth-first search of the view tree that returns the first view of the requested class, or
     * null.
     */
    private fun <T> find(v: View, c: Class<T>): T? =
        if (c.isInstance(v)) c.cast(v) else (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it, c) }

    /**
     * Matches on the string form of each unmerged semantics node's config, so a fragment like
     * "SetText :" finds the text field by its action.
     */
    private fun Activity.node(text: String) = find(window.decorView, ViewRootForTest::class.java)!!
        .semanticsOwner.getAllSemanticsNodes(true).firstOrNull { text in it.config.toString() }

    private fun Activity.loadedUrl() = waitFor { find(window.decorView, WebView::class.java) }
        .let { shadowOf(it).lastLoadedUrl }

    @Test fun noWifiLeadsToInputWhereAPairingCodeOpens() {
        val a = Robolectric.setupActivity(MainActivity::class.java)
        assertNotNull(a.node("[WandRemote]"))
        waitFor { a.node("Failed to obtain device IP. Connect to Wi-Fi.") }
        // The padded input checks that submission trims it: the URL and the saved code must both
        // use "ab12".
        waitFor { a.node("SetText :") }.config[SemanticsActions.SetText].action!!(AnnotatedString(" ab12 "))
        waitFor { a.node("Connect") }.config[SemanticsActions.OnClick].action!!()
        val url = "https://bridge-relay.example/remote/?code=ab12"
        assertEquals(url, a.loadedUrl())
        assertEquals(url, prefs.getString("saved_url", null))
        assertEquals("ab12", prefs.getString("pairing_code", null))
    }

    @Test fun scanOpensBridgeOnSubnet() {
        // Only the Wi-Fi address is faked, so the real scan path with port 3223 is exercised.
        wifi("127.0.0.5")
        bridge = startBridge("127.0.0.9", 3223)
        val a = Robolectric.setupActivity(MainActivity::class.java)
        assertEquals("http://127.0.0.9:3223/remote/", a.loadedUrl())
    }

    @Test fun subnetWithoutBridgeLeadsToInput() {
        wifi("127.0.0.5")
        val a = Robolectric.setupActivity(MainActivity::class.java)
        waitFor { a.node("No running PC bridge discovered on this subnet.") }
        waitFor { a.node("Connect") }
    }

    @Test fun activeSavedUrlOpensAndSslErrorsCancel() {
        bridge = startBridge("127.0.0.9", 3223)
        prefs.edit().putString("saved_url", "http://127.0.0.9:3223/remote/").commit()
        val a = Robolectric.setupActivity(MainActivity::class.java)
        assertEquals("http://127.0.0.9:3223/remote/", a.loadedUrl())
        var cancelled = false
        val handler = object : SslErrorHandler() { override fun cancel() { cancelled = true } }
        // The WebView's client must call cancel on any SSL error; null view and error arguments
        // are passed.
        shadowOf(find(a.window.decorView, WebView::class.java)).webViewClient.onReceivedSslError(null, handler, null)
        assertTrue(cancelled)
    }

    @Test fun healthUrlRules() {
        bridge = startBridge("127.0.0.9", 3223)
        assertTrue(checkUrlActive("http://127.0.0.9:3223/remote/"))
        assertTrue(checkUrlActive("http://127.0.0.9:3223/remote"))
        // Fails because the stub serves only /remote/api/health, so "/other/api/health" does not
        // get a 200.
        assertFalse(checkUrlActive("http://127.0.0.9:3223/other/"))
        bridge?.stop(0)
        bridge = startBridge("127.0.0.9", 80)
        // A URL with no port probes port 80, where the restarted stub listens.
        assertTrue(checkUrlActive("http://127.0.0.9/remote/"))
    }
}
