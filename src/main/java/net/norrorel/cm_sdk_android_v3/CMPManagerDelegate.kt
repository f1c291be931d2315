/*
 * CMPManager calls didShowConsentLayer after showing the layer, and on consent calls
 * didReceiveConsent followed by didCloseConsentLayer; any failure sends only didReceiveError.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/**
 * Callbacks of the CMP manager: the consent layer shown and closed, a consent received from the
 * layer (the consent string and the consent JSON as a map), and errors.
 */
@Keep
interface CMPManagerDelegate {
    fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>)

    fun didShowConsentLayer()

    fun didCloseConsentLayer()

    fun didReceiveError(error: String)
}
