/*
 * Runs the consent flow through one shared instance. The host hands over a WebView and an
 * Activity, then checkAndOpen or forceOpen loads the layer URL through the WebViewManager built in
 * setWebView and shows it in a dialog. That manager calls back onConsentReceived or onLayerError,
 * and both end in finish, which passes the result to the completion stored by the latest open.
 * Every status query re-reads and re-parses the stored consent. Network monitoring starts in the
 * constructor and runs until onDestroy.
 */
package cmp

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.annotation.Keep
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import net.norrorel.cm_sdk_android_v3.CMPConsentModel
import net.norrorel.cm_sdk_android_v3.CMPConsentModel.Companion.toUserConsentStatus
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate
import net.norrorel.cm_sdk_android_v3.CMPUserPreferencesService
import net.norrorel.cm_sdk_android_v3.CMPUserPreferencesServiceImpl
import net.norrorel.cm_sdk_android_v3.ConsentLayerDialog
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig
import net.norrorel.cm_sdk_android_v3.ConsentModeStatus
import net.norrorel.cm_sdk_android_v3.ConsentType
import net.norrorel.cm_sdk_android_v3.NetworkMonitor
import net.norrorel.cm_sdk_android_v3.NetworkMonitorDelegate
import net.norrorel.cm_sdk_android_v3.UrlConfig
import net.norrorel.cm_sdk_android_v3.UserConsentStatus
import net.norrorel.cm_sdk_android_v3.WebViewContainer
import net.norrorel.cm_sdk_android_v3.WebViewManager
import java.lang.ref.WeakReference

/**
 * One shared manager: opens the consent layer (the consent server's page in a WebView inside a
 * [ConsentLayerDialog]), stores the consent that the page hands back and answers status questions
 * from it. Results go to the delegate and to the completion of the open call.
 */
@Keep
class CMPManager private constructor(
    context: Context,
    private val urlConfig: UrlConfig,
    private val uiConfig: ConsentLayerUIConfig,
    private val delegate: CMPManagerDelegate
) : NetworkMonitorDelegate {
    private val userPreferences: CMPUserPreferencesService = CMPUserPreferencesServiceImpl(context)
    private val networkMonitor = NetworkMonitor(context)
    /**
     * Network changes are posted through this, so the dialog and WebView are only touched on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var webView: WebView? = null
    private var webViewManager: WebViewManager? = null
    /**
     * A weak reference keeps the long-lived shared manager from holding the activity alive; once
     * the activity is collected, open reports it as missing.
     */
    private var activityRef = WeakReference<Activity>(null)
    private var dialog: ConsentLayerDialog? = null
    /**
     * The completion of the latest open; finish invokes it at most once and then clears it.
     */
    private var completion: ((CMPResult) -> Unit)? = null

    init {
        networkMonitor.delegate = this
        networkMonitor.startMonitoring()
    }

    /**
     * Must come before any open. Each call builds a new WebViewManager, which sets the view's
     * client and JavaScript interface, so the callbacks of the latest call are the ones that fire.
     */
    fun setWebView(webView: WebView) {
        this.webView = webView
        webViewManager = WebViewManager(webView, ::onConsentReceived, ::onLayerError)
    }

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /** Succeeds without opening when hideIfValid is set and a user choice is stored. */
    fun checkAndOpen(hideIfValid: Boolean, completion: (CMPResult) -> Unit) {
        // With nothing stored, storedConsent is an empty model, so this falls through to open.
        // When it skips, no delegate callback is made.
        if (hideIfValid && storedConsent().hasUserChoice()) {
            completion(CMPResult.success())
        } else {
            open(completion)
        }
    }

    /** Opens the consent layer whatever the flag says. */
    fun forceOpen(hideIfValid: Boolean, completion: (CMPResult) -> Unit) {
        open(completion)
    }

    private fun open(completion: (CMPResult) -> Unit) {
        val activity = activityRef.get()
        val view = webView
        val manager = webViewManager
        // Stored before the checks so that even an early failure reaches this completion; a
        // completion still pending from an earlier open is replaced without being called.
        this.completion = completion
        if (!networkMonitor.isConnected) return onLayerError("No network connection")
        if (activity == null || view == null || manager == null) return onLayerError("No activity or WebView set")
        closeLayer()
        // load also resets WebViewManager's retry count, so each open gets the full set of
        // retries.
        manager.load(layerUrl())
        dialog = ConsentLayerDialog(activity, uiConfig, WebViewContainer(view), manager).also { it.show() }
        delegate.didShowConsentLayer()
    }

    private fun layerUrl(): String = Uri.Builder()
        .scheme("https")
        .authority(urlConfig.domain)
        .path("/")
        .appendQueryParameter("id", urlConfig.id)
        .appendQueryParameter("lang", urlConfig.language)
        .appendQueryParameter("appname", urlConfig.appName)
        .build()
        .toString()

    private fun onConsentReceived(consent: String, json: String) {
        // JSON that does not parse becomes a layer error before anything is saved.
        val consentJson = try {
            Json.parseToJsonElement(json).jsonObject
        } catch (e: Exception) {
            return onLayerError("Invalid consent JSON: ${e.message}")
        }
        // Saved before the delegate hears of it, so a delegate that calls getUserStatus already
        // sees the new consent.
        userPreferences.saveConsentData(json, consent)
        closeLayer()
        delegate.didReceiveConsent(consent, consentJson)
        delegate.didCloseConsentLayer()
        finish(CMPResult.success())
    }

    /**
     * Handles both the failed checks in open and the errors that WebViewManager reports; unlike
     * the consent path, it sends no didCloseConsentLayer.
     */
    private fun onLayerError(error: String) {
        closeLayer()
        delegate.didReceiveError(error)
        finish(CMPResult.failure(Exception(error)))
    }

    private fun finish(result: CMPResult) {
        // Cleared before the call, so a completion that opens again keeps its new completion, and
        // a later result with nothing pending goes nowhere.
        val pending = completion
        completion = null
        pending?.invoke(result)
    }

    private fun closeLayer() {
        dialog?.dismiss()
        dialog = null
    }

    /** A network that comes back while the layer is open reloads it. */
    override fun networkStatusDidChange(isConnected: Boolean) {
        mainHandler.post {
            // The check runs inside the posted task, so it sees whether the dialog is showing at
            // the time the task runs.
            if (isConnected && dialog?.isShowing() == true) webViewManager?.load(layerUrl())
        }
    }

    /**
     * No stored JSON, or a parse that gives null (as the JSON literal null does), yields an empty
     * CMPConsentModel.
     */
    private fun storedConsent(): CMPConsentModel =
        userPreferences.getConsentData().consentJson?.let { CMPConsentModel.parse(it) } ?: CMPConsentModel()

    fun getUserStatus(): UserConsentStatus = storedConsent().toUserConsentStatus()

    /** The stored consent mode under its serial names, e.g. analytics_storage to granted. */
    fun getGoogleConsentModeStatus(): Map<String, String> =
        storedConsent().consentMode?.entries?.associate { (type, status) ->
            ConsentType.serializer().descriptor.getElementName(type.ordinal) to
                ConsentModeStatus.serializer().descriptor.getElementName(status.ordinal)
        } ?: emptyMap()

    fun resetConsentManagementData() {
        userPreferences.resetConsentManagementData()
    }

    fun onPause() {
        webView?.onPause()
    }

    fun onResume() {
        webView?.onResume()
    }

    fun onDestroy() {
        closeLayer()
        networkMonitor.stopMonitoring()
    }

    companion object {
        @Volatile
        private var instance: CMPManager? = null

        /** The shared manager, created on the first call; later calls return it as it is. */
        @JvmStatic
        fun getInstance(
            context: Context,
            urlConfig: UrlConfig,
            uiConfig: ConsentLayerUIConfig,
            delegate: CMPManagerDelegate
        ): CMPManager = instance ?: synchronized(this) {
            // Rechecked under the lock, so two threads that both saw null build only one manager;
            // the context and configs of later calls are ignored.
            instance ?: CMPManager(context, urlConfig, uiConfig, delegate).also { instance = it }
        }
    }
}
