/*
 * Bridges Unity scripts to a consent manager through one shared instance. initialize posts work to
 * the UI thread that builds the URL and UI configs and a WebView with JavaScript enabled, then
 * obtains the CMPManager with this bridge as its delegate. Every other operation does nothing
 * until cmpManager is set. Results and errors go back to Unity through UnitySendMessage on the
 * game object named by gameObjectName, which must define the callback methods named here. The
 * status getters return comma-separated "key:value" strings, with fixed fallbacks when the manager
 * is missing or fails.
 */
package com.norrorel.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import cmp.CMPManager;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate;
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig;
import net.norrorel.cm_sdk_android_v3.UrlConfig;
import net.norrorel.cm_sdk_android_v3.UserConsentStatus;

import org.jetbrains.annotations.NotNull;

public class ConsentManagerBridge implements CMPManagerDelegate {
    private static final String TAG = "ConsentManagerBridge";
    /**
     * A single static lock guards the assignment of cmpManager, the UI-thread calls into it, and
     * the read in isInitialized.
     */
    private static final Object lock = new Object();

    /**
     * Stays null until the posted initialize task reaches CMPManager.getInstance; the public
     * operations check it before use.
     */
    private CMPManager cmpManager;
    private WeakReference<Activity> activityRef;
    private List<String> allocatedStrings;
    private static final AtomicReference<ConsentManagerBridge> instance = new AtomicReference<>();
    /**
     * The name is read each time a message is sent, so a rename takes effect from the next
     * callback.
     */
    private String gameObjectName = "ConsentManager"; // Default name that can be overridden

    private ConsentManagerBridge() {
        allocatedStrings = new ArrayList<>();
    }

    /**
     * Uses double-checked creation: the second get inside the synchronized block stops two threads
     * that both saw null from building two bridges.
     */
    public static ConsentManagerBridge getInstance() {
        ConsentManagerBridge result = instance.get();
        if (result == null) {
            synchronized (ConsentManagerBridge.class) {
                result = instance.get();
                if (result == null) {
                    result = new ConsentManagerBridge();
                    instance.set(result);
                }
            }
        }
        return result;
    }

    public void setGameObjectName(String name) {
        this.gameObjectName = name;
    }

    /**
     * Initializes the CMPManager with the given parameters and a WebView component
     * where the consent dialog will be displayed.
     **/
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize(final Activity activity, final String baseUrl, final String domainId, final String domainPath, final String language) {
        // The setup runs later on the UI thread, so this method returns before cmpManager exists.
        // This catch only sees failures while posting, such as a NullPointerException when
        // UnityPlayer.currentActivity is null.
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            // The passed activity is only stored here; the WebView, the manager
                            // context and setActivity use UnityPlayer.currentActivity instead.
                            activityRef = new WeakReference<>(activity);
                            // The derived url config to use the CMPManager
                            UrlConfig urlConfig = new UrlConfig(domainId, baseUrl, language, domainPath);
                            // The default ui config to use the CMPManager
                            ConsentLayerUIConfig uiConfig = new ConsentLayerUIConfig();
                            // The WebView handed to the CMPManager
                            WebView webView = new WebView(UnityPlayer.currentActivity);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            // The application context is passed rather than the activity, and
                            // registering this bridge as delegate routes the did* callbacks below
                            // to Unity.
                            cmpManager = CMPManager.getInstance(
                                    UnityPlayer.currentActivity.getApplicationContext(),
                                    urlConfig,
                                    uiConfig,
                                    ConsentManagerBridge.this
                            );
                            Log.d(TAG, "Found cmp manager: " + cmpManager);
                            // If setWebView or setActivity throws, cmpManager has already been
                            // assigned, so isInitialized still reports true.
                            cmpManager.setWebView(webView);

                            cmpManager.setActivity(UnityPlayer.currentActivity);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to initialize ConsentManagerBridge: " + e.getMessage());
                            sendError("Initialization failed: " + e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize ConsentManagerBridge: " + e.getMessage());
            sendError("Initialization failed: " + e.getMessage());
        }
    }

    private void sendError(String errorMessage) {
        // A null message is dropped, so a failed result whose exception has a null message reaches
        // Unity as nothing at all.
        if (errorMessage != null) {
            UnityPlayer.UnitySendMessage(gameObjectName, "OnErrorCallback", errorMessage);
        }
    }

    /**
     * Opens the consent layer dialog.
     */
    public void checkAndOpen(final boolean hideIfValid) {
        // Does nothing before initialization; the request itself runs on the UI thread under the
        // lock.
        if (cmpManager != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized(lock) {
                        cmpManager.checkAndOpen(hideIfValid, result -> {
                            // Only a failed result that carries an exception is reported; the
                            // lambda returns null as the callback's result.
                            if (!result.isSuccess() && result.exceptionOrNull() != null) {
                                sendError(result.exceptionOrNull().getMessage());
                            }
                            return null;
                        });
                    }
                }
            });
        }
    }

    /**
     * Forces the consent layer dialog to open.
     */
    public void forceOpen(final boolean hideIfValid) {
        Log.d(TAG, "Force open " + cmpManager);
        // Follows the same pattern as checkAndOpen, but the manager reference is logged first,
        // even when it is null.
        if (cmpManager != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized(lock) {
                        cmpManager.forceOpen(hideIfValid, result -> {
                            if (!result.isSuccess() && result.exceptionOrNull() != null) {
                                sendError(result.exceptionOrNull().getMessage());
                            }
                            return null;
                        });
                    }
                }
            });
        }
    }

    /**
     * Resets the current consent management data.
     */
    public void resetConsentManagementData() {
        if (cmpManager != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        cmpManager.resetConsentManagementData();
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread without the lock. The output has the form
     * "status:<choice>,tcf:<tcf>,addtlConsent:<..>,regulation:<..>" followed by any vendor and
     * purpose entries.
     */
    public String getUserStatus() {
        Log.d(TAG, "getUserStatus called");
        if (cmpManager != null) {
            try {
                UserConsentStatus status = cmpManager.getUserStatus();
                Log.d(TAG, "Raw UserConsentStatus received: " + status);
                StringBuilder result = new StringBuilder();

                // Basic status
                result.append("status:").append(status.getHasUserChoice());

                // StringBuilder.append turns a null value into the text "null" rather than
                // failing.
                result.append(",tcf:").append(status.getTcf());
                result.append(",addtlConsent:").append(status.getAddtlConsent());
                result.append(",regulation:").append(status.getRegulation());

                // Vendors
                Map<String, ?> vendors = status.getVendors();
                // If getVendors returned null, this line would throw a NullPointerException, and
                // the catch below would return the fallback string.
                if (!vendors.isEmpty()) {
                    Log.d(TAG, "Vendors found: " + vendors.size());
                    for (Map.Entry<String, ?> entry : vendors.entrySet()) {
                        // For example, key "v1" with value true appends ",vendor_v1:true";
                        // purposes follow the same pattern with "purpose_".
                        String vendorEntry = ",vendor_" + entry.getKey() + ":" + entry.getValue();
                        result.append(vendorEntry);
                        Log.d(TAG, "Added vendor: " + vendorEntry);
                    }
                } else {
                    Log.d(TAG, "No vendors found in status");
                }

                // Purposes
                Map<String, ?> purposes = status.getPurposes();
                if (!purposes.isEmpty()) {
                    Log.d(TAG, "Purposes found: " + purposes.size());
                    for (Map.Entry<String, ?> entry : purposes.entrySet()) {
                        String purposeEntry = ",purpose_" + entry.getKey() + ":" + entry.getValue();
                        result.append(purposeEntry);
                        Log.d(TAG, "Added purpose: " + purposeEntry);
                    }
                } else {
                    Log.d(TAG, "No purposes found in status");
                }

                String finalResult = result.toString();
                Log.d(TAG, "Final getUserStatus result: " + finalResult);
                return finalResult;
            } catch (Exception e) {
                Log.e(TAG, "Error getting user status: " + e.getMessage(), e);
                sendError("Error getting user status: " + e.getMessage());
                // Returns the same fallback as the uninitialized case, but also reports the error
                // to Unity.
                return "status:choiceDoesntExist,tcf:,addtlConsent:,regulation:";
            }
        }
        // Without a manager, the failure is only logged; Unity gets no error message.
        Log.e(TAG, "CMPManager is null");
        return "status:choiceDoesntExist,tcf:,addtlConsent:,regulation:";
    }

    /**
     * Unlike getUserStatus, this method never calls sendError; every failure path returns the
     * all-denied default string.
     */
    public String getGoogleConsentModeStatus() {
        if (cmpManager != null) {
            try {
                Map<String, String> consentModeStatus = cmpManager.getGoogleConsentModeStatus();
                if (consentModeStatus == null || consentModeStatus.isEmpty()) {
                    // Return default values when no status is available
                    return "ad_storage:denied,analytics_storage:denied,ad_user_data:denied,ad_personalization:denied";
                }
                
                StringBuilder result = new StringBuilder();
                // The first flag keeps a leading comma out, so {ad_storage=granted,
                // analytics_storage=denied} gives "ad_storage:granted,analytics_storage:denied",
                // in the map's iteration order.
                boolean first = true;
                for (Map.Entry<String, String> entry : consentModeStatus.entrySet()) {
                    if (!first) result.append(",");
                    result.append(entry.getKey())
                          .append(":")
                          .append(entry.getValue());
                    first = false;
                }
                return result.toString();
            } catch (Exception e) {
                Log.e(TAG, "Error getting Google Consent Mode status: " + e.getMessage());
                // Return default values on error
                return "ad_storage:denied,analytics_storage:denied,ad_user_data:denied,ad_personalization:denied";
            }
        }
        // Return default values if manager not available
        return "ad_storage:denied,analytics_storage:denied,ad_user_data:denied,ad_personalization:denied";
    }

    /**
     * Empties allocatedStrings; nothing else is released.
     */
    public void cleanupResources() {
        allocatedStrings.clear();
        Log.d(TAG, "Cleaned up allocated resources");
    }

    /**
     * The finally block makes super.finalize run even when cleanupResources throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            cleanupResources();
        } finally {
            super.finalize();
        }
    }

    // CMPManagerDelegate implementation
    @Override
    public void didCloseConsentLayer() {
        // Layer open and close events reach Unity with an empty string as the payload.
        UnityPlayer.UnitySendMessage(gameObjectName, "OnConsentLayerClosedCallback", "");
    }

    @Override 
    public void didShowConsentLayer() {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnConsentLayerOpenedCallback", "");
    }

    @Override
    public void didReceiveError(@NotNull String error) {
        // Errors are sent through sendError, so null messages are dropped there as well.
        sendError(error);
    }

    @Override 
    public void didReceiveConsent(@NotNull String consent, @NotNull Map<String, ?> jsonObject) {
        try {
            // Unity receives the consent string and the map's toString() text joined by "|".
            String result = consent + "|" + jsonObject;
            UnityPlayer.UnitySendMessage(gameObjectName, "OnConsentReceivedCallback", result);
        } catch (Exception e) {
            sendError("Failed to process consent data: " + e.getMessage());
        }
    }

    // Activity lifecycle methods
    public void updateActivity(Activity activity) {
        // The call is ignored for a null activity or before initialization; otherwise the stored
        // reference is replaced and the manager is pointed at the new activity.
        if (activity != null && cmpManager != null) {
            this.activityRef = new WeakReference<>(activity);
            cmpManager.setActivity(activity);
        }
    }

    /**
     * Lifecycle calls are forwarded on the caller's thread without the lock, and do nothing before
     * initialization.
     */
    public void onPause() {
        if (this.cmpManager != null) {
            this.cmpManager.onPause();
        }
    }

    public void onResume() {
        if (this.cmpManager != null) {
            this.cmpManager.onResume();
        }
    }

    /**
     * The weak reference is cleared but cmpManager is kept, so isInitialized still returns true
     * after destruction.
     */
    public void onDestroy() {
        if (this.cmpManager != null) {
            this.cmpManager.onDestroy();
        }
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
    }

    public boolean isInitialized() {
        // Returns true only once the posted initialize task has assigned cmpManager, so it can
        // still be false right after initialize returns.
        synchronized(lock) {
            return cmpManager != null;
        }
    }
}
