package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ID fields may come as either [String] or [Int].
 * This wrapper provides a single wrapper type which is derived from the value.
 *
 * Raw JSON values are mapped onto it by [FlexibleIdSerializer].
 */
@Serializable
sealed class FlexibleId {
	abstract val stringValue: String

	@Serializable
	@SerialName("string")
	data class StringId(
		val value: String
	) : FlexibleId() {
		override val stringValue: String = value
		/**
		 * Null when the text is not a decimal integer, e.g. "abc".
		 */
		val intValue: Int? = value.toIntOrNull()
	}

	@Serializable
	@SerialName("int")
	data class IntId(
		val value: Int
	) : FlexibleId() {
		override val stringValue: String = value.toString()
		val intValue: Int = value
	}
}
