/*
 * Decides which bridge address the remote should open, by checking candidate URLs over HTTP and,
 * when none is known, by scanning the phone's Wi-Fi subnet. startNetworkScan drives the scan: it
 * reads the Wi-Fi address with getLocalIp, cuts it to a subnet prefix and hands that prefix to
 * scanSubnetForBridge on the IO dispatcher. It then reports the outcome through the status,
 * failure and success callbacks. checkIpForBridge and checkUrlActive are blocking probes that
 * count only an HTTP 200 from a health path as a live bridge.
 */
package com.example.wandremote

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainNavigation() }
    }

    /** The phone's Wi-Fi IPv4 address as dotted text, or null when it has none. */
    fun getLocalIp(context: Context): String? {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifi.connectionInfo.ipAddress
        return if (ip == 0) null else "${ip and 255}.${ip shr 8 and 255}.${ip shr 16 and 255}.${ip ushr 24}"
    }

    /**
     * coroutineScope returns only after every child coroutine the body starts has finished, so the
     * caller gets a single answer.
     */
    suspend fun scanSubnetForBridge(prefix: String, port: Int): String? =
        coroutineScope { scanSubnetForBridgeBody(prefix, port) }
}

/**
 * Blocking probe of one host that returns true only for a 200 reply on /remote/api/health;
 * timeouts and any exception give false, and the connection is always released in finally.
 */
fun checkIpForBridge(ip: String, port: Int): Boolean {
    var connection: HttpURLConnection? = null
    return try {
        val url = URL("http://$ip:$port/remote/api/health")
        connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 1200
        connection.readTimeout = 1200
        connection.requestMethod = "GET"
        connection.responseCode == 200
    } catch (_: Exception) {
        false
    } finally {
        connection?.disconnect()
    }
}

fun checkUrlActive(urlString: String): Boolean {
    var connection: HttpURLConnection? = null
    return try {
        val baseUrl = URL(urlString)
        val port = if (baseUrl.port != -1) ":${baseUrl.port}" else ""
        val path = baseUrl.path
        val cleanPath = if (path.endsWith("/")) path.substring(0, path.length - 1) else path
        val healthUrl = URL("${baseUrl.protocol}://${baseUrl.host}$port$cleanPath/api/health")
        connection = healthUrl.openConnection() as HttpURLConnection
        connection.connectTimeout = 1500
        connection.readTimeout = 1500
        connection.requestMethod = "GET"
        connection.setRequestProperty("Bypass-Tunnel-Reminder", "true")
        connection.responseCode == 200
    } catch (_: Exception) {
        false
    } finally {
        connection?.disconnect()
    }
}

/**
 * Resolves the code with no network request: it appends the code unchanged to a fixed relay URL.
 */
suspend fun fetchUrlFromPairingCode(code: String): String {
    return withContext(Dispatchers.IO) {
        "https://bridge-relay.example/remote/?code=$code"
    }
}

suspend fun startNetworkScan(
    activity: MainActivity,
    onStatusChange: (String) -> Unit,
    onFail: () -> Unit,
    onSuccess: (String) -> Unit
) {
    onStatusChange("Detecting local network configuration...")
    val localIp = activity.getLocalIp(activity)
    if (localIp == null) {
        onStatusChange("Failed to obtain device IP. Connect to Wi-Fi.")
        delay(2000)
        onFail()
        return
    }

    val subnetPrefix = localIp.substring(0, localIp.lastIndexOf('.') + 1)
    onStatusChange("Scanning local Wi-Fi subnet $subnetPrefix* for running trainer...")

    // The subnet scan blocks on many connections, so it runs on IO while the callbacks stay on the
    // caller's dispatcher.
    val foundIp = withContext(Dispatchers.IO) {
        activity.scanSubnetForBridge(subnetPrefix, 3223)
    }

    if (foundIp != null) {
        onSuccess("http://$foundIp:3223/remote/")
    } else {
        // The message stays visible for two seconds before onFail switches the screen.
        onStatusChange("No running PC bridge discovered on this subnet.")
        delay(2000)
        onFail()
    }
}
