/*
 * Serializable vendor record where googleid and iabid default to 0 when absent, and id and
 * purposes use custom serializers.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Vendor(val googleid: Int = 0, val iabid: Int = 0, @Serializable(with = FlexibleIdSerializer::class) val id: FlexibleId, val name: String, @Serializable(with = NonNullListSerializer::class) val purposes: List<String>, val systemid: String)
