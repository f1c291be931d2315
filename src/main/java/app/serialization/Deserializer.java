/*
 * Reads an Object from a Decoder and exposes the SerialDescriptor describing its shape.
 */
package app.serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface Deserializer {
    Object deserialize(Decoder decoder);

    SerialDescriptor getDescriptor();
}
