/*
 * Decodes a JSON object into a map from ConsentType to ConsentModeStatus, matching keys loosely
 * and silently dropping entries it cannot use; it works only with JSON decoders and cannot encode.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Custom serializer for Map<ConsentType, ConsentModeStatus> deserialization
 */
object ConsentModeMapSerializer : KSerializer<Map<ConsentType, ConsentModeStatus>> {
    override val descriptor = buildClassSerialDescriptor("ConsentModeMap")

    override fun deserialize(decoder: Decoder): Map<ConsentType, ConsentModeStatus> {
        // The raw element can only be read through JsonDecoder.decodeJsonElement, so other formats
        // are rejected up front.
        if (decoder !is JsonDecoder) {
            throw SerializationException("ConsentModeMapSerializer can only be used with JSON")
        }

        val jsonElement = decoder.decodeJsonElement()
        if (jsonElement !is JsonObject) {
            throw SerializationException("Expected JSON object")
        }

        // If two keys resolve to the same ConsentType, such as "FOO_BAR" and "foobar", the final
        // toMap keeps the later one.
        return jsonElement.toMap().mapNotNull { (key, value) ->
            try {
                // Find matching enum value by name
                val consentType = ConsentType.entries.firstOrNull {
                    // Matching ignores case and underscores, so an entry named FOO_BAR matches
                    // "foo_bar", "FOOBAR" or "Foo_Bar".
                    it.name.equals(key, ignoreCase = true) ||
                    it.name.replace("_", "").equals(key.replace("_", ""), ignoreCase = true)
                }

                // Unknown keys are skipped instead of failing the whole map.
                if (consentType == null) {
                    return@mapNotNull null
                }

                // Parse the ConsentModeStatus
                val statusString = value.jsonPrimitive.content.lowercase()
                // Any text other than "granted", in any case, maps to DENIED: "yes", "" and a JSON
                // null (whose content is "null") all become DENIED.
                val status = when (statusString) {
                    "granted" -> ConsentModeStatus.GRANTED
                    "denied" -> ConsentModeStatus.DENIED
                    else -> ConsentModeStatus.DENIED
                }
                consentType to status
            } catch (e: Exception) {
                // A value that is an object or array makes jsonPrimitive throw, and only that
                // entry is dropped.
                null
            }
        }.toMap()
    }

    override fun serialize(encoder: Encoder, value: Map<ConsentType, ConsentModeStatus>) {
        throw NotImplementedError("Serializing ConsentMode map is not implemented")
    }
}
