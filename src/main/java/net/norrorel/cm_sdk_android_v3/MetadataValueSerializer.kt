package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long

/**
 * Custom serializer for MetadataValue that properly handles different types based on JSON values.
 * Unlike IDs, metadata values come as properly typed values:
 * - If it's a JSON string, treat as string
 * - If it's a JSON number with an integral value in the Int range, treat as int
 */
object MetadataValueSerializer : JsonTransformingSerializer<MetadataValue>(MetadataValue.serializer()) {
    /**
     * This never throws: any failure yields the value {"type":"string","value":""}.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement = try {
        // Determine the type based on JSON element type
        val type = when {
            // Handle string values - preserve original string representation
            element is JsonPrimitive && element.isString -> "string"

            // Handle numeric values; integers beyond Int range stay strings with all their digits
            element is JsonPrimitive && element.intOrNull != null -> {
                "int"
            }

            // Handle null values - convert to empty string value
            element is JsonNull -> "string"

            // Default to string type for anything else
            else -> "string"
        }

        // Process the value based on type
        val processedValue = when {
            // Integral JSON numbers within the Int range; numeric strings keep their text
            element is JsonPrimitive && type == "int" -> {
                JsonPrimitive(element.long.toInt())
            }
            // For null values, use empty string
            element is JsonNull -> JsonPrimitive("")
            // Anything else, such as 1.5, true, an object or an array, is passed on as its text
            // under the "string" tag.
            element is JsonPrimitive -> JsonPrimitive(element.content)
            else -> JsonPrimitive(element.toString())
        }

        // Return a structured JSON object with the properly typed value
        JsonObject(mapOf(
            "type" to JsonPrimitive(type),
            "value" to processedValue
        ))
    } catch (e: Exception) {
        // Return a safe fallback object to prevent deserialization crashes
        JsonObject(mapOf(
            "type" to JsonPrimitive("string"),
            "value" to JsonPrimitive("")
        ))
    }
}
