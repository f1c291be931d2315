package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

/**
 * Represents a purpose/consent category that can be requested from users.
 * Purposes define specific data processing activities that require user consent.
 *
 * @property id Unique identifier for this purpose
 * @property name Human-readable name of the purpose
 */
@Serializable
@Keep
data class Purpose(
    @Serializable(with = FlexibleIdSerializer::class) val id: FlexibleId,
    val name: String
)
