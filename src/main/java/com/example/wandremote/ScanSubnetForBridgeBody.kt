/*
 * Searches an address range for a bridge by launching one child coroutine for each host suffix
 * from 1 to 254. Each coroutine checks the host with checkIpForBridge on the given port. The first
 * address that answers within five seconds is returned, or null if none does.
 */
package com.example.wandremote

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// Probes every host of the subnet in parallel; the first one that answers wins.
suspend fun CoroutineScope.scanSubnetForBridgeBody(prefix: String, port: Int): String? {
    val result = CompletableDeferred<String>()
    val jobs = mutableListOf<Job>()
    for (i in 1..254) {
        jobs.add(launch {
            val ip = "$prefix$i"
            if (checkIpForBridge(ip, port)) {
                // Only the first complete call takes effect; later matches return false and are
                // dropped.
                result.complete(ip)
            }
        })
    }
    var foundIp: String? = null
    try {
        // After 5000 ms withTimeout throws, the empty catch swallows it, and foundIp stays null.
        withTimeout(5000) { foundIp = result.await() }
    } catch (e: Exception) {
    } finally {
        // Stops the probes that are still running, whether the search matched, timed out or
        // failed.
        jobs.forEach { it.cancel() }
    }
    return foundIp
}
