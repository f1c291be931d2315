/*
 * CMPManager saves after each consent from the page and re-reads getConsentData for every status
 * query; after a reset, both fields read null.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import v5.ConsentData

/**
 * Stores the consent that the consent layer hands back, with the metadata values it carries.
 */
@Keep
interface CMPUserPreferencesService {
    fun getConsentData(): ConsentData

    fun getMetadataValue(key: String): Any?

    fun resetConsentManagementData()

    fun saveConsentData(json: String, consentString: String)
}
