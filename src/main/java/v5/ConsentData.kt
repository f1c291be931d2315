package v5

import androidx.annotation.Keep

/**
 * The stored consent: the consent JSON and the consent string, each null when none is stored.
 */
@Keep
data class ConsentData(
    val consentJson: String?,
    val consentString: String?
)
