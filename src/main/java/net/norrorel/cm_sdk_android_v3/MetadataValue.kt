package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents different types of metadata values that can be included in consent data.
 * This sealed class provides a type-safe way to handle various metadata types while
 * maintaining serialization compatibility.
 */
@Serializable
@Keep
sealed class MetadataValue {
    /**
     * Gets the string representation of this metadata value.
     * For numeric types, this returns the string conversion of the number.
     * For string types, this returns the string value directly.
     */
    abstract val stringValue: String

    /**
     * Gets the integer representation of this metadata value if it can be converted.
     * For integer types, returns the integer value.
     * For string types, attempts to parse the string as an integer.
     * Returns null if no integer representation is available.
     */
    abstract val intValue: Int?

    /**
     * Represents an integer metadata value.
     *
     * @property value The integer value to be stored
     */
    @Serializable
    @SerialName("int")
    data class IntValue(
        private val value: Int,
    ) : MetadataValue() {
        // String form of the integer, computed once at construction
        override val stringValue: String = value.toString()

        // Since we already have the integer, return it directly
        override val intValue: Int = value
    }

    /**
     * Represents a string metadata value.
     *
     * @property value The string value to be stored
     */
    @Serializable
    @SerialName("string")
    data class StringValue(
        private val value: String,
    ) : MetadataValue() {
        // String value is already available
        override val stringValue: String = value

        // Parsed once at construction; null if the string is not an integer
        override val intValue: Int? = value.toIntOrNull()
    }
}
