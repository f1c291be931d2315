/*
 * Writes a value to an Encoder and exposes the SerialDescriptor describing its shape.
 */
package app.serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface Serializer {
    SerialDescriptor getDescriptor();

    void serialize(
            Encoder encoder, Object value);
}
