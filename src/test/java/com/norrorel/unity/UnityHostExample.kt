/*
 * Reads its arguments from system properties, with demo defaults. It prints the URL the layer
 * loaded, feeds in the consent file, then prints the two status strings the bridge reports.
 */
package com.norrorel.unity

import android.app.Activity
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: plays Unity's part under Robolectric (Unity itself is not to be had) and sets the
 * bridge going as a Unity script would, then plays the consent page by handing the consent string
 * and JSON to the JavaScript interface on the layer's WebView. Not a test: surefire's default names
 * leave it out. Run it with
 * `mvn -B -q test -Dtest=UnityHostExample -Dconsent=path/to/consent.json`; the initialize arguments
 * come from -DbaseUrl, -DdomainId, -DdomainPath and -Dlanguage.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Must be online before opening, or checkAndOpen fails and no layer shows.
        TestSupport.setOnline(activity)
        UnityPlayer.currentActivity = activity

        val bridge = ConsentManagerBridge.getInstance()
        bridge.setGameObjectName("ConsentManager")
        // Each argument falls back to its default when its property is unset.
        bridge.initialize(activity, System.getProperty("baseUrl", "cmp.example.com"), System.getProperty("domainId", "demo123"),
            System.getProperty("domainPath", "unity-demo"), System.getProperty("language", "en"))
        bridge.checkAndOpen(false)
        // Fails the run when no dialog is showing, as happens after an open that ended in an
        // error.
        val webView = TestSupport.shownWebView() ?: error("No consent layer is showing")
        println("Loaded URL: " + shadowOf(webView).lastLoadedUrl)

        val json = File(System.getProperty("consent", TestSupport.SAMPLE_CONSENT_PATH)).readText()
        // The consent string is the JSON's consentstring field, or empty when that field is
        // missing.
        val consent = Json.parseToJsonElement(json).jsonObject["consentstring"]?.jsonPrimitive?.content ?: ""
        TestSupport.page(webView).onConsentReceived(consent, json)
        // Delivers the consent posted by the interface before the statuses are read.
        TestSupport.idleMain()

        println("getUserStatus: " + bridge.userStatus)
        println("getGoogleConsentModeStatus: " + bridge.googleConsentModeStatus)
    }
}
