/*
 * Always UTF-8, so the bytes don't depend on the device's default charset.
 */
package util;

import java.nio.charset.StandardCharsets;

/**
 * Text to the bytes a codec works on (UTF-8); null stays null.
 */
public final class StringBytes {

    private StringBytes() {
    }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
