/*
 * Converts objects to and from strings using a given Serializer or Deserializer.
 */
package app.serialization;

public interface StringFormat extends SerializersModuleProvider {
    Object decodeFromString(Deserializer deserializer, String str);
    String encodeToString(Serializer serializer, Object obj);
}
