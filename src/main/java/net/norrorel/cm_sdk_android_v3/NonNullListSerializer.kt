/*
 * Deserializes a JSON string list after removing null elements, so ["a", null, "b"] becomes ["a",
 * "b"].
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonTransformingSerializer

internal object NonNullListSerializer :
	JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
	override fun transformDeserialize(element: JsonElement): JsonElement {
		if (element is JsonArray) {
			val nonNullItems =
				element.filterNot { it is JsonNull }
			return JsonArray(nonNullItems)
		}
		// Non-array input passes through unchanged, leaving the list serializer to accept or
		// reject it.
		return element
	}
}
