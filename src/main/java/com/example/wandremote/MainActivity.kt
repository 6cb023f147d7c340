package com.example.wandremote

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.coroutineScope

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

    suspend fun scanSubnetForBridge(prefix: String, port: Int): String? =
        coroutineScope { scanSubnetForBridgeBody(prefix, port) }
}
