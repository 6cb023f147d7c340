/*
 * Logs WebView load errors under the WandRemote tag and cancels any page load that reports an SSL
 * error.
 */
package com.example.wandremote

import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class WandWebViewClient : WebViewClient() {
    /**
     * Only the deprecated four-argument overload is overridden, and it only logs, with no retry or
     * fallback page.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.e("WandRemote", "WebView Error ($errorCode): $description for URL: $failingUrl")
    }
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling aborts the load for every SSL error, and a null handler is skipped.
        handler?.cancel()
    }
}
