/*
 * Shows a single Compose screen that moves between three string-named states: "status" (logo and
 * message), "input" (pairing-code entry) and "webview" (the bridge page). On first composition a
 * one-shot effect tries the saved URL, then the saved pairing code, and falls back to
 * startNetworkScan. The scan's callbacks write the same state holders that the screen reads.
 * Pairing-code submission returns the screen to "status" and finishes in a coroutine that receives
 * those holders, so it can later change the URL, screen and message.
 */
package com.example.wandremote.ui.main

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation3.runtime.NavKey
import com.example.wandremote.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The app's one screen: status (logo and message), pairing-code input, or the bridge's remote page. */
@Composable
fun MainScreen(onNavTo: (NavKey) -> Unit, modifier: Modifier = Modifier) {
    val activity = LocalContext.current as MainActivity
    val targetUrl = remember { mutableStateOf("") }
    // Holds one of "status", "input" or "webview"; any other value would render like "status".
    val currentScreen = remember { mutableStateOf("status") }
    val statusMessage = remember { mutableStateOf("Checking saved connection...") }
    var code by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Every successful path goes through this: it sets the URL first, then the screen the WebView
    // is built on.
    val open = { url: String -> targetUrl.value = url; currentScreen.value = "webview" }
    // Keyed on Unit, so it runs once while the screen stays in composition and is not restarted by
    // state changes.
    LaunchedEffect(Unit) {
        val prefs = activity.getSharedPreferences("wand_remote_prefs", Context.MODE_PRIVATE)
        val savedUrl = prefs.getString("saved_url", null)
        val savedCode = prefs.getString("pairing_code", null)
        // The saved URL wins if its check passes. Otherwise a saved code is turned into a URL,
        // which is kept only if it passes its own check, and null means neither worked.
        val url = withContext(Dispatchers.IO) {
            if (savedUrl != null && savedUrlActive(savedUrl)) savedUrl
            else savedCode?.let { fetchUrlFromPairingCode(it) }?.takeIf { resolvedUrlActive(it) }
        }
        if (url != null) open(url)
        else startNetworkScan(activity, { statusMessage.value = it }, { currentScreen.value = "input" }, open)
    }
    // Read during composition, so submit and the Connect button always act on the text as it was
    // at the last recomposition.
    val trimmed = code.trim()
    // Blank or whitespace-only codes do nothing. The flag tells the keyboard Done action (true)
    // apart from the Connect button (false).
    val submit = { onDone: Boolean ->
        if (trimmed.isNotEmpty()) {
            statusMessage.value = "Resolving pairing code $trimmed..."
            currentScreen.value = "status"
            scope.launch {
                if (onDone) submitPairingCodeOnDone(trimmed, activity, targetUrl, currentScreen, statusMessage)
                else submitPairingCodeOnConnect(trimmed, activity, targetUrl, currentScreen, statusMessage)
            }
        }
    }
    Column(modifier, Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally) {
        if (currentScreen.value == "webview") {
            // The factory runs only when the view is created, so the WebView loads the URL that
            // was set when this branch was entered; later changes to targetUrl do not reload it.
            AndroidView({
                WebView(it).apply {
                    webViewClient = WandWebViewClient()
                    settings.javaScriptEnabled = true
                    loadUrl(targetUrl.value)
                }
            }, Modifier.fillMaxSize())
            // In WebView mode the logo and text are skipped entirely.
            return@Column
        }
        Image(painterResource(R.drawable.kanna_logo), stringResource(R.string.app_name))
        // Both "status" and any state other than "input" show just the message under the logo.
        if (currentScreen.value != "input") {
            BasicText(statusMessage.value)
            return@Column
        }
        BasicTextField(
            code, { code = it }, Modifier.width(240.dp).border(1.dp, Color.Gray).padding(12.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit(true) }),
        )
        // Disabled and grey while the trimmed code is empty, which mirrors the guard in submit.
        BasicText(
            "Connect",
            Modifier.background(if (trimmed.isEmpty()) Color.DarkGray else Color(0xFF3F51B5))
                .clickable(trimmed.isNotEmpty()) { submit(false) }.padding(12.dp),
            TextStyle(Color.White),
        )
    }
}
