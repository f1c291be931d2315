/*
 * Keeps consent data in the app's default SharedPreferences. saveConsentData stores the raw JSON
 * and consent string under two fixed keys, and writes each "metadata" entry as its own preference
 * named after the entry. getMetadataValue reads such a value back by trying Int, then String, then
 * Boolean. getConsentData rebuilds ConsentData from the two fixed keys, and
 * resetConsentManagementData clears the whole default preference file. Every method logs
 * exceptions instead of throwing them.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.annotation.Keep
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import v5.ConsentData

@Keep
class CMPUserPreferencesServiceImpl(context: Context) : CMPUserPreferencesService {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        private const val KEY_CONSENT_JSON = "consentJson"
        private const val KEY_CONSENT_STRING = "consentString"
    }

    override fun getConsentData(): ConsentData {
        return try {
            ConsentData(
                prefs.getString(KEY_CONSENT_JSON, null),
                prefs.getString(KEY_CONSENT_STRING, null)
            )
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error retrieving consent data", e)
            // Reached when, for example, a fixed key holds a non-String value, so getString throws
            // ClassCastException; both fields then come back null.
            ConsentData(null, null)
        }
    }

    override fun getMetadataValue(key: String): Any? {
        return try {
            if (prefs.contains(key)) {
                try {
                    // getInt throws ClassCastException for a stored String or Boolean, which moves
                    // on to the next type. Since contains was already true, a stored -1 is
                    // returned as -1, not null.
                    prefs.getInt(key, -1).let { if (prefs.contains(key)) it else null }
                } catch (e: ClassCastException) {
                    try {
                        prefs.getString(key, null)
                    } catch (e: ClassCastException) {
                        try {
                            // Only reached when the value is neither Int nor String; a Float or
                            // Long under the key falls through to null.
                            prefs.getBoolean(key, false).let { if (prefs.contains(key)) it else null }
                        } catch (e: ClassCastException) {
                            null
                        }
                    }
                }
            } else null
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error retrieving metadata value for key: $key", e)
            null
        }
    }

    override fun resetConsentManagementData() {
        try {
            prefs.edit().clear().apply()
            Log.d("CMPUserPrefsService", "Consent data cleared successfully")
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error clearing consent data", e)
        }
    }

    override fun saveConsentData(json: String, consentString: String) {
        try {
            // Parsing happens before any edit, so malformed JSON or a non-object root saves
            // nothing.
            val jsonObject = Json.parseToJsonElement(json).jsonObject

            // All puts go into one editor committed by the final apply(); if "metadata" is not an
            // array, jsonArray throws and none of them, raw JSON included, are written.
            prefs.edit().apply {
                // Save raw JSON data
                putString(KEY_CONSENT_JSON, json)
                putString(KEY_CONSENT_STRING, consentString)

                // Parse metadata section and save each value
                jsonObject["metadata"]?.let { metadataElement ->
                    metadataElement.jsonArray.forEach { item ->
                        val itemObject = item.jsonObject
                        // Entries without a name are skipped. Unknown types, object or array values
                        // and "int" values that do not parse as Int are dropped without logging.
                        val name = itemObject["name"]?.jsonPrimitive?.content ?: return@forEach
                        val type = itemObject["type"]?.jsonPrimitive?.content
                        val value = itemObject["value"] as? JsonPrimitive

                        // For an "int" entry, value 42 or "42" gives putInt(name, 42), while "x"
                        // is dropped; "string" stores the primitive's content as text.
                        when (type) {
                            "int" -> value?.intOrNull?.let { putInt(name, it) }
                            "string" -> value?.content?.let { putString(name, it) }
                        }
                    }
                }
            }.apply()

            Log.d("CMPUserPrefsService", "Consent data saved successfully")
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error saving consent data", e)
        }
    }
}
