/*
 * Supplies the SerializersModule that a format uses to look up serializers.
 */
package app.serialization;

import kotlinx.serialization.modules.SerializersModule;

public interface SerializersModuleProvider {
    SerializersModule getSerializersModule();
}
