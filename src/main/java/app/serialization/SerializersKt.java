/*
 * Static entry points for looking up serializers by class, by type, or for a list of type
 * parameters. Each method passes its arguments unchanged to the matching SerializerLookup method
 * and returns that result. None of them adds logic of its own, so what happens for unknown types
 * or missing type arguments, including whether null is returned, is decided entirely by
 * SerializerLookup.
 */
package app.serialization;

import functions.TypeFactory;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.modules.SerializersModule;

public abstract class SerializersKt {


    public static final KSerializer serializerForClass(KClass receiver) {
        return SerializerLookup.forClass(receiver);
    }


    public static final KSerializer serializerOrNullForType(SerializersModule receiver, KType type) {
        return SerializerLookup.orNullForType(receiver, type);
    }


    public static final KSerializer serializerForClassArgs(KClass receiver, List argumentTypes, TypeFactory typeFactory) {
        return SerializerLookup.forClassArgs(receiver, argumentTypes, typeFactory);
    }


    public static final KSerializer serializerForType(SerializersModule receiver, KType type) {
        return SerializerLookup.forType(receiver, type);
    }


    public static final List serializersForParameters(SerializersModule receiver, List typeParameters, boolean failOnMissingTypeArgument) {
        return SerializerLookup.forParameters(receiver, typeParameters, failOnMissingTypeArgument);
    }
}
