/*
 * Drives a RetryManager on a TestScope clock, with a WebViewManager as its retryable. Each retry
 * waits 2, 4 and then 8 seconds before reloading the last loaded URL, and the fourth call reports
 * failure.
 */
package net.norrorel.cm_sdk_android_v3

import android.webkit.WebView
import com.norrorel.unity.TestSupport
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class RetryManagerTest {
    @Test
    fun retriesReloadAfterDoublingDelaysThenFail() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        val webViewManager = WebViewManager(webView, { _, _ -> }, {})
        // Gives performRetry a URL to reload.
        webViewManager.load("https://layer.test/")
        val scope = TestScope()
        val retryManager = RetryManager(retryable = webViewManager, coroutineScope = scope)
        val results = mutableListOf<Boolean>()

        for (delay in listOf(2000L, 4000L, 8000L)) {
            // A blank page marks the view, so the reload shows up in lastLoadedUrl.
            webView.loadUrl("about:blank")
            retryManager.retry { results += it }
            // advanceTimeBy stops short of a task due exactly at the delay, so no reload has
            // happened yet; runCurrent then runs that task, and idleMain runs the posted reload.
            scope.advanceTimeBy(delay)
            TestSupport.idleMain()
            assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
            scope.runCurrent()
            TestSupport.idleMain()
            assertEquals("https://layer.test/", shadowOf(webView).lastLoadedUrl)
        }
        retryManager.retry { results += it }

        // The three reloads add nothing to results; only the fourth retry, with the retries spent,
        // answers, and it answers false.
        assertEquals(listOf(false), results)
    }
}
