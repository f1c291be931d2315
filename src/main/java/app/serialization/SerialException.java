/*
 * An IllegalArgumentException subtype that carries a message and an optional cause, used for
 * serialization errors.
 */
package app.serialization;

public class SerialException extends IllegalArgumentException {
    public SerialException(String message) {
        super(message);
    }

    public SerialException(String message, Throwable cause) {
        super(message, cause);
    }
}
