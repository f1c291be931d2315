/*
 * Writes booleans and strings; each call returns a ScalarEncoder so calls chain.
 */
package app.serial;

import java.io.IOException;

public interface ScalarEncoder {
    ScalarEncoder writeBoolean(boolean b) throws IOException;

    ScalarEncoder writeString(String str) throws IOException;
}
