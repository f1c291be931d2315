/*
 * Reports an unknown field; the index constructor turns index 3 into "An unknown field for index
 * 3".
 */
package app.serialization;

public final class UnknownFieldException extends SerialException {
    public UnknownFieldException(String message) {
        super(message);
    }

    public UnknownFieldException(int index) {
        this("An unknown field for index " + index);
    }
}
