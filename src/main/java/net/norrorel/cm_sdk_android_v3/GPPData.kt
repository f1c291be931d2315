/*
 * Reads the tcfeuv2 JSON key into tcfSection; a missing key leaves it null.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class GPPData(
    @SerialName("tcfeuv2") val tcfSection: TCFSection? = null
)
