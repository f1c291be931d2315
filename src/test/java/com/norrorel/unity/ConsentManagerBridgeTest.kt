/*
 * Each test starts from a fresh CMPManager and an empty message list, with a resumed activity set
 * as Unity's current activity and a bridge named CMP. Page calls go through the registered
 * JavaScript interface, which posts to the main looper, so each is followed by idleMain before the
 * messages are read.
 */
package com.norrorel.unity

import android.app.Activity
import com.norrorel.unity.TestSupport.idleMain
import com.norrorel.unity.TestSupport.page
import com.norrorel.unity.TestSupport.sampleConsentJson
import com.norrorel.unity.TestSupport.shownWebView
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bridge run as a Unity script runs it, with the tests playing the consent page. */
@RunWith(RobolectricTestRunner::class)
class ConsentManagerBridgeTest {
    /**
     * resetSdk clears CMPManager's instance and the messages but not this shared bridge; setUp
     * initializes the bridge again.
     */
    private val bridge = ConsentManagerBridge.getInstance()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        TestSupport.resetSdk()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        bridge.setGameObjectName("CMP")
        bridge.initialize(activity, "cmp.example.com", "dom42", "mygame", "de")
    }

    private fun openAndConsent(): String? {
        // NetworkMonitor sees no network until this runs, and open would then fail with No network
        // connection.
        TestSupport.setOnline(activity)
        bridge.checkAndOpen(false)
        val webView = shownWebView()!!
        page(webView).onConsentReceived("CQSampleConsentString", sampleConsentJson)
        idleMain()
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun checkAndOpenShowsLayerAndReportsThePageConsent() {
        // The initialize arguments end up as domain cmp.example.com, id dom42, app name mygame and
        // language de.
        assertEquals("https://cmp.example.com/?id=dom42&lang=de&appname=mygame", openAndConsent())
        val json = Json.parseToJsonElement(sampleConsentJson)
        // The consent arrives between the opened and closed messages; the expected JSON is the
        // sample's JsonElement printed back, so the file's whitespace does not matter.
        assertEquals(listOf(
            "CMP.OnConsentLayerOpenedCallback()",
            "CMP.OnConsentReceivedCallback(CQSampleConsentString|$json)",
            "CMP.OnConsentLayerClosedCallback()"), UnityPlayer.messages)
        assertNull(shownWebView())
        assertEquals("status:choiceExists,tcf:CQSampleConsentString,addtlConsent:2~1.35~dv.3,regulation:gdpr," +
            "vendor_s23:granted,vendor_755:denied,purpose_1:granted,purpose_2:denied", bridge.userStatus)
        assertEquals("analytics_storage:granted,ad_storage:denied", bridge.googleConsentModeStatus)
    }

    @Test
    fun storedConsentSkipsCheckAndOpenButNotForceOpen() {
        openAndConsent()
        UnityPlayer.messages.clear()

        // With a stored choice and true, neither a layer nor any message appears.
        bridge.checkAndOpen(true)
        assertNull(shownWebView())
        assertEquals(emptyList<String>(), UnityPlayer.messages)

        // The same flag does not stop forceOpen.
        bridge.forceOpen(true)
        assertNotNull(shownWebView())
        assertEquals(listOf("CMP.OnConsentLayerOpenedCallback()"), UnityPlayer.messages)
    }

    @Test
    fun resetForgetsTheStoredConsent() {
        openAndConsent()
        bridge.resetConsentManagementData()

        assertEquals("status:choiceDoesntExist,tcf:,addtlConsent:,regulation:", bridge.userStatus)
        // These four denied entries, in this order, are what the bridge reports when no consent is
        // stored.
        assertEquals("ad_storage:denied,analytics_storage:denied,ad_user_data:denied,ad_personalization:denied",
            bridge.googleConsentModeStatus)
    }

    @Test
    fun offlineOpenFailsWithoutShowingTheLayer() {
        // No setOnline here, so open fails at the network check, before any dialog or opened
        // message.
        bridge.checkAndOpen(false)

        assertNull(shownWebView())
        // The error is sent twice: CMPManager.onLayerError reports it to the delegate and then
        // fails the completion.
        assertEquals(List(2) { "CMP.OnErrorCallback(No network connection)" }, UnityPlayer.messages)
    }

    @Test
    fun pageErrorClosesTheLayerAndReportsIt() {
        TestSupport.setOnline(activity)
        bridge.checkAndOpen(false)
        page(shownWebView()!!).onError("Layer script failed")
        idleMain()

        assertNull(shownWebView())
        // The error path sends no closed message, and nothing was stored.
        assertEquals(listOf("CMP.OnConsentLayerOpenedCallback()") + List(2) { "CMP.OnErrorCallback(Layer script failed)" },
            UnityPlayer.messages)
        assertEquals("status:choiceDoesntExist,tcf:,addtlConsent:,regulation:", bridge.userStatus)
    }
}
