/*
 * Four consent categories, each serialized by kotlinx.serialization under its snake_case name,
 * such as ad_storage for AD_STORAGE, instead of the enum constant name.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
enum class ConsentType {
    @SerialName("analytics_storage")
    ANALYTICS_STORAGE,

    @SerialName("ad_storage")
    AD_STORAGE,

    @SerialName("ad_user_data")
    AD_USER_DATA,

    @SerialName("ad_personalization")
    AD_PERSONALIZATION
}
