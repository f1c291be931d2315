/*
 * Holds a consent state decoded from JSON, and derives from it which purpose and vendor IDs are
 * enabled or disabled and the consent status for each ID. JSON enters through the companion's
 * parse, which uses a lenient Json instance. The resulting model feeds toUserConsentStatus, which
 * pairs the ID lists with the per-ID status lookups. Every field defaults to null, so a key
 * missing from the JSON decodes to null.
 */
package net.norrorel.cm_sdk_android_v3

import android.util.Log
import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * Every property is nullable with a null default, so any subset of keys decodes; consentMode alone
 * goes through a custom map serializer.
 */
@Keep
@Serializable
data class CMPConsentModel(
    @SerialName("cmpString") val cmpStringBase64Encoded: String? = null,
    @SerialName("addtlConsent") val googleAdditionalConsent: String? = null,
    @SerialName("consentstring") val consentString: String? = null,
    val gdprApplies: Boolean? = null,
    val googleVendorConsents: Map<String, Boolean>? = null,
    val hasGlobalScope: Boolean? = null,
    val publisherCC: String? = null,
    val regulation: Int? = null,
    val regulationKey: String? = null,
    @SerialName("tcfcompliant") val tcfCompliant: Boolean? = null,
    @SerialName("tcfversion") val tcfVersion: Int? = null,
    val lastButtonEvent: Int? = null,
    @SerialName("tcfcaversion") val tcfcaVersion: Int? = null,
    @SerialName("gppversions") val gppVersions: List<String>? = null,
    @SerialName("uspstring") val uspString: String? = null,
    val vendorsList: List<Vendor>? = null,
    val purposesList: List<Purpose>? = null,
    val purposeLI: Map<String, Boolean>? = null,
    val vendorLI: Map<String, Boolean>? = null,
    val vendorConsents: Map<String, Boolean>? = null,
    val purposeConsents: Map<String, Boolean>? = null,
    val metadata: List<CmpMetadata>? = null,
    val userChoiceExists: Boolean? = null,
    val purModeActive: Boolean? = null,
    val purModeLoggedIn: Boolean? = null,
    val purModeLogic: Int? = null,
    val consentExists: Boolean? = null,
    @Serializable(with = ConsentModeMapSerializer::class)
    @SerialName("consentmode") val consentMode: Map<ConsentType, ConsentModeStatus>?=null,
    val gppdata:GPPData? = null,
) {

    // Returns the raw cmpString value as received, or an empty string when it is absent.
    fun exportCMPInfo(): String {
        return cmpStringBase64Encoded ?: ""
    }

    val allPurposesIDs: List<String>
        get() = purposesList?.map { it.id.stringValue } ?: emptyList()

    val allVendorsIDs: List<String>
        get() = vendorsList?.map { it.id.stringValue } ?: emptyList()

    // Set difference of listed purposes minus those with a true consent. Example: purposes 1, 2, 3
    // with purposeConsents {1:true, 2:false} gives 2 and 3, since a missing entry counts as not
    // enabled.
    val disabledPurposesIDs: List<String>
        get() = allPurposesIDs.toSet().minus(enabledPurposesIDs.toSet()).toList()

    // Same difference for vendors, taking vendorsList against the true entries of vendorConsents.
    val disabledVendorsIDs: List<String>
        get() = allVendorsIDs.toSet().minus(enabledVendorsIDs.toSet()).toList()

    // Only keys whose consent value is true are reported
    val enabledPurposesIDs: List<String>
        get() = purposeConsents?.filterValues { it }?.keys?.toList() ?: emptyList()

    val enabledVendorsIDs: List<String>
        get() = vendorConsents?.filterValues { it }?.keys?.toList() ?: emptyList()

    // The ID is lowercased with Locale.ROOT before lookup, so only lowercase map keys can match. A
    // null map gives CHOICE_DOESNT_EXIST, while a missing key or a false value gives DENIED.
    internal fun getStatusForPurpose(id: String): ConsentStatus {
        val purpose = id.lowercase(Locale.ROOT)
        val purposeConsents = this.purposeConsents ?: return ConsentStatus.CHOICE_DOESNT_EXIST
        return if (purposeConsents[purpose] == true) ConsentStatus.GRANTED else ConsentStatus.DENIED
    }

    fun hasPurposeConsent(id: String): Boolean {
        return getStatusForPurpose(id).toBoolean()
    }

    // Only a non-empty consentString counts as a choice; the userChoiceExists and consentExists
    // fields are not consulted.
    fun hasUserChoice(): Boolean {
        return !consentString.isNullOrEmpty()
    }

    fun hasVendorConsent(id: String): Boolean {
        return getStatusForVendor(id).toBoolean()
    }

    // Same rules as getStatusForPurpose, applied to vendorConsents.
    internal fun getStatusForVendor(id: String): ConsentStatus {
        val vendor = id.lowercase(Locale.ROOT)
        val vendorConsents = this.vendorConsents ?: return ConsentStatus.CHOICE_DOESNT_EXIST
        return if (vendorConsents[vendor] == true) ConsentStatus.GRANTED else ConsentStatus.DENIED
    }

    companion object {
        /**
         * Unknown keys are skipped, lenient parsing accepts loosely formatted JSON, and coercion
         * turns invalid values for properties with defaults into those defaults.
         */
        private val json = Json {
            coerceInputValues = true
            ignoreUnknownKeys = true
            isLenient = true
        }

        /**
         * The nullable serializer makes a JSON literal null return null. Any exception is logged
         * and replaced by an all-null model, so a null result comes only from that literal.
         */
        fun parse(jsonString: String): CMPConsentModel? {
            return try {
                json.decodeFromString(serializer().nullable, jsonString)
            } catch (e: Exception) {
                Log.e("CMPConsentModel", "Error parsing JSON: ${e.message}", e)
                CMPConsentModel() // Fallback object
            }
        }

        /**
         * Status maps are keyed by IDs from vendorsList and purposesList, so consent entries for
         * unlisted IDs are left out, and null strings become empty strings.
         */
        fun CMPConsentModel.toUserConsentStatus(): UserConsentStatus {
            return UserConsentStatus(
                if (hasUserChoice()) UserChoiceStatus.CHOICE_EXISTS
                else UserChoiceStatus.CHOICE_DOESNT_EXIST,
                allVendorsIDs.associateWith { getStatusForVendor(it) },
                allPurposesIDs.associateWith { getStatusForPurpose(it) },
                 consentString ?: "",
                 googleAdditionalConsent ?: "",
                 regulationKey ?: ""
            )
        }
    }
}
