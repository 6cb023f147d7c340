/*
 * Turns a pairing code into a URL through fetchUrlFromPairingCode and drives the screen state from
 * the result. A hit saves the URL and code under saved_url and pairing_code and opens the webview.
 * A miss shows an error message, waits 2.5 seconds and then returns to input.
 */
package com.example.wandremote

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun submitPairingCodeOnDone(code: String, activity: MainActivity, targetUrlState: MutableState<String>, currentScreenState: MutableState<String>, statusMessageState: MutableState<String>) {
    val resolvedUrl = fetchUrlFromPairingCode(code)
    if (resolvedUrl != null) {
        // Both keys are written in one edit, so they are applied together.
        activity.getSharedPreferences("wand_remote_prefs", Context.MODE_PRIVATE).edit().putString("saved_url", resolvedUrl).putString("pairing_code", code).apply()
        targetUrlState.value = resolvedUrl
        currentScreenState.value = "webview"
    } else {
        statusMessageState.value = "Pairing code not found or expired."
        delay(2500)
        currentScreenState.value = "input"
    }
}
