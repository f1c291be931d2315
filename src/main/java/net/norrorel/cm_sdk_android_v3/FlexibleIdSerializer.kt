package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull

/**
 * Serializer that handls transforming the Json and then also checking explicitely for strings
 * and proper int numbers.
 */
object FlexibleIdSerializer : JsonTransformingSerializer<FlexibleId>(FlexibleId.serializer()) {
	/**
	 * Wraps a bare primitive as {"type": ..., "value": ...}. "type" is the default class
	 * discriminator of kotlinx Json, so the sealed serializer can pick the subclass from it.
	 */
	override fun transformDeserialize(element: JsonElement): JsonElement {
        // Check if it's a string or number
        val type = when {
            // Strings are tested first, so "42" stays a StringId and does not become an IntId.
            element is JsonPrimitive && element.isString -> "string"
            // Numbers outside Int range, fractions, null, arrays and objects all throw.
            element is JsonPrimitive && element.intOrNull != null -> "int"
            else -> throw SerializationException("Invalid ID format")
        }

        // Return a structured JSON object for kotlinx deserialization
        return JsonObject(mapOf(
            "type" to JsonPrimitive(type),
            "value" to element
        ))
	}
}
