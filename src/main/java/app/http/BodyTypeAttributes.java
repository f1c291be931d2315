/*
 * Holds one shared AttributeKey named "BodyTypeAttributeKey" and exposes it through a static
 * getter.
 */
package app.http;

import attributes.AttributeKey;

public abstract class BodyTypeAttributes {

    private static final AttributeKey bodyTypeKey =
            new AttributeKey("BodyTypeAttributeKey");

    public static final AttributeKey getBodyTypeKey() {
        return bodyTypeKey;
    }
}
