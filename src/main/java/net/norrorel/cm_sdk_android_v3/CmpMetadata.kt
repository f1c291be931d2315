package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Represents a metadata entry from the ConsentLayer system.
 *
 * @property name The name of the metadata field
 * @property type The type of the value ("int" or "string")
 * @property value The actual value as a MetadataValue instance
 */
@Serializable
@Keep
data class CmpMetadata(
    val name: String,
    val type: String,
    @Serializable(with = MetadataValueSerializer::class)
    val value: MetadataValue
)
