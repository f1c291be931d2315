/*
 * load, performRetry and the WebViewClient callbacks share url, loadFailed and retryCompletion. A
 * main-frame error marks the current load as failed and asks RetryManager for a retry.
 * RetryManager was given this manager as its retryable, so it calls back performRetry, which
 * reloads the last URL on the main thread. onPageFinished answers that retry with true only if the
 * load saw no error.
 */
package net.norrorel.cm_sdk_android_v3

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep

/**
 * Drives the consent layer's WebView: loads the layer URL, registers the JavaScript interface
 * that the layer's page hands its result to, and retries a failed main-frame load through a
 * [RetryManager]. The page's result and the final load failure reach the owner on the main thread.
 */
@Keep
class WebViewManager(
    private val webView: WebView,
    private val onConsentReceived: (consent: String, json: String) -> Unit,
    private val onError: (error: String) -> Unit
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val retryManager = RetryManager(retryable = this)
    private var url: String? = null
    private var loadFailed = false
    private var retryCompletion: ((Boolean) -> Unit)? = null

    init {
        webView.addJavascriptInterface(JsInterface(), JS_INTERFACE_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors in subresources such as images or scripts leave the layer alone.
                if (!request.isForMainFrame) return
                loadFailed = true
                // Each failed load asks for one more retry; once they are spent the layer fails.
                retryManager.retry { success ->
                    if (!success) onError("Consent layer failed to load: ${error.description}")
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // The page still finishes after an error; loadFailed stops that from counting as
                // success, and the pending completion is dropped rather than answered.
                if (!loadFailed) retryCompletion?.invoke(true)
                retryCompletion = null
            }
        }
    }

    /** Loads the layer URL afresh, with the retry count back at zero. */
    fun load(url: String) {
        retryManager.reset()
        loadUrl(url)
    }

    private fun loadUrl(url: String) {
        this.url = url
        // Cleared for each new load, so only this load's errors block the success report.
        loadFailed = false
        webView.loadUrl(url)
    }

    /** Reloads the layer URL on the main thread; completion(true) once that load finishes cleanly. */
    fun performRetry(completion: (Boolean) -> Unit) {
        mainHandler.post {
            // Before any load there is nothing to reload, so the retry fails at once.
            val lastUrl = url ?: return@post completion(false)
            retryCompletion = completion
            loadUrl(lastUrl)
        }
    }

    /** What the layer's page calls; the calls come off the main thread and are handed to it. */
    inner class JsInterface {
        @JavascriptInterface
        fun onConsentReceived(consent: String, jsonObject: String) {
            // this@WebViewManager selects the constructor's lambda; an unqualified call here would
            // call this method itself.
            mainHandler.post { this@WebViewManager.onConsentReceived(consent, jsonObject) }
        }

        @JavascriptInterface
        fun onError(error: String) {
            mainHandler.post { this@WebViewManager.onError(error) }
        }
    }

    companion object {
        const val JS_INTERFACE_NAME = "CMPSdk"
    }
}
