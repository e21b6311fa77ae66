/*
 * Builds a small hex codec on BaseCodec and checks its behaviour through BaseCodec's public calls.
 * HexCodec writes two lowercase digits into the inherited buffer for each input byte and sets eof
 * when the length is negative. The tests cover encoding a string and a large array, empty and null
 * input, the alphabet-or-pad check, and how the constructor sizes maxResultSize.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * A codec built on BaseCodec, as a caller of the library part writes one: hex digits, the end of
 * input marked by a length of -1.
 */
public class BaseCodecTest {

    /**
     * Lowercase digits indexed by a nibble value from 0 to 15, so each input byte yields two of
     * them.
     */
    static final byte[] DIGITS = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    static class HexCodec extends BaseCodec {
        HexCodec() {
            super(0, 2, 0, 0);
        }

        @Override
        public void processBytes(byte[] data, int offset, int length) {
            // A negative length ends the input; the class comment gives -1 as the end marker, and
            // no bytes are read in that call.
            if (length < 0) {
                eof = true;
                return;
            }
            for (int i = offset; i < offset + length; i++) {
                // Room for the two digits is requested before each byte, so the buffer grows while
                // the loop runs; 5000 input bytes end as 10000 digits.
                ensureBufferSize(2);
                // The shift keeps the sign, and the mask removes it: for byte 0xe4, which is -28
                // as a Java byte, -28 >> 4 is -2, and -2 & 15 is 14, which gives 'e'.
                buffer[pos++] = DIGITS[(data[i] >> 4) & 15];
                buffer[pos++] = DIGITS[data[i] & 15];
            }
        }

        @Override
        public boolean isInAlphabet(byte value) {
            return value >= '0' && value <= '9' || value >= 'a' && value <= 'f';
        }
    }

    @Test
    public void encodesTextAndLongInputThroughTheGrowingBuffer() {
        HexCodec codec = new HexCodec();
        // The expected digits are the UTF-8 bytes of the text, e4 b8 ad for the first character
        // and 41 for 'A', two digits per byte.
        assertEquals("e4b8ad41", new String(codec.encodeString("中A"), StandardCharsets.US_ASCII));

        byte[] large = new byte[5000];
        byte[] encoded = codec.encode(large);
        assertEquals(10000, encoded.length);
        // Once encode has returned, a further read finds nothing buffered and the end already
        // reached.
        assertEquals("drained and at the end", -1, codec.readResults(new byte[1], 0, 1));
    }

    @Test
    public void emptyInputPadAndAlphabet() {
        HexCodec codec = new HexCodec();
        byte[] empty = new byte[0];
        // Empty input comes back as the very same array, not as a new empty one.
        assertSame(empty, codec.encode(empty));
        assertNull(codec.encodeString(null));
        // '=' makes the check pass although isInAlphabet rejects it, so the check also accepts a
        // pad byte.
        assertTrue(codec.containsAlphabetOrPad("xy=".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(codec.containsAlphabetOrPad("xya".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(codec.containsAlphabetOrPad("xyz".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(codec.containsAlphabetOrPad(null));
        // From a third argument of 77 and a unit of 4, the test expects 76, the largest multiple
        // of 4 that is not above 77.
        assertEquals("rounds down to units", 76, new BaseCodec(0, 4, 77, 1) {
            @Override
            public void processBytes(byte[] data, int offset, int length) {
            }

            @Override
            public boolean isInAlphabet(byte value) {
                return false;
            }
        }.maxResultSize);
    }
}
