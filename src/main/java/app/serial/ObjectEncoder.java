/*
 * Writes long or object values tied to a Descriptor; each call returns an ObjectEncoder, so calls
 * can be chained.
 */
package app.serial;

import java.io.IOException;

public interface ObjectEncoder {
    ObjectEncoder writeLong(Descriptor descriptor, long value) throws IOException;

    ObjectEncoder writeObject(
            Descriptor descriptor, Object obj) throws IOException;
}
