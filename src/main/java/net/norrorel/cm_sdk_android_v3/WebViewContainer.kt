/*
 * Hosts a single WebView in a newly built FrameLayout that fills its parent, first detaching the
 * view from any earlier ViewGroup.
 */
package net.norrorel.cm_sdk_android_v3

import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep

@Keep
class WebViewContainer(private val webView: WebView) {

    private fun addWebViewSafely(layout: FrameLayout) {
        try {
            webView.parent?.let {
                if (it is ViewGroup) {
                    it.removeView(webView)
                }
            }
            layout.addView(
                webView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }catch (t : Exception) {
            // If any exception occurs, the layout is returned without the WebView, and the
            // exception itself is not logged.
            Log.e("CMP SDK", "Error adding webview")
        }
    }

    /**
     * Repeat calls move the same WebView into the new layout, which leaves earlier containers
     * empty.
     */
    fun createContainer(context: android.content.Context): FrameLayout {
        return FrameLayout(context).apply {
            addWebViewSafely(this)
        }
    }
}
