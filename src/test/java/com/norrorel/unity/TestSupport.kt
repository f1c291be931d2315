/*
 * resetSdk belongs in setup, setOnline must come before any open, and after page calls idleMain
 * delivers the posted results.
 */
package com.norrorel.unity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cmp.CMPManager
import com.unity3d.player.UnityPlayer
import net.norrorel.cm_sdk_android_v3.WebViewManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** Helpers that play the host's and the consent page's part under Robolectric. */
object TestSupport {
    const val SAMPLE_CONSENT_PATH = "src/test/resources/sample-consent.json"

    /**
     * The file is read on each access, so its current contents on disk are used.
     */
    val sampleConsentJson: String get() = File(SAMPLE_CONSENT_PATH).readText()

    /** Forgets the shared manager and the sent messages, as a fresh app start would. */
    fun resetSdk() {
        // Setting CMPManager's static instance field to null makes the next getInstance build a
        // new manager with the next test's context.
        CMPManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        UnityPlayer.messages.clear()
    }

    fun setOnline(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the INTERNET capability, which NetworkMonitor.isConnected reads
        // as online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** The WebView inside the dialog that is showing, or null. */
    fun shownWebView(): WebView? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::findWebView)

    /**
     * Searches the dialog's view tree depth first; the first WebView found wins.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /** The page's script: the JavaScript interface that the SDK registered on the WebView. */
    fun page(webView: WebView) =
        shadowOf(webView).getJavascriptInterface(WebViewManager.JS_INTERFACE_NAME) as WebViewManager.JsInterface

    /**
     * Runs the tasks posted to the main looper, such as the JavaScript interface's hand-offs and
     * WebViewManager's retries.
     */
    fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
}
