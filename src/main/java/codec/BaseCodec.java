/*
 * Base for byte encoders that write into a growable output buffer and hand the results back. A
 * subclass supplies processBytes and isInAlphabet. encode resets all state, feeds the whole input,
 * makes one more call with length -1, then copies out pos bytes. pos marks how far output has been
 * written and readPos how far it has been read, and available reports the gap between them.
 */
package codec;

import util.StringBytes;

public abstract class BaseCodec {
    public final int maxResultSize;
    public final int lineLength;
    public final int unitSize;
    public final int chunkSize;
    /**
     * Null until resizeBuffer first allocates it, and set back to null once readResults has handed
     * out everything written.
     */
    public byte[] buffer;
    public final byte pad = (byte)61;
    /**
     * Write index into buffer; readPos trails it as results are read out.
     */
    public int pos;
    public int readPos;
    public int currentLinePos;
    public int modulus;
    public boolean eof;

    public BaseCodec(int lineLength, int unitSize, int resultSize, int chunkSize) {
        this.lineLength = lineLength;
        this.unitSize = unitSize;
        // round down to a multiple of unitSize
        if (resultSize > 0 && chunkSize > 0) {
            this.maxResultSize = resultSize / unitSize * unitSize;
        } else {
            this.maxResultSize = 0;
        }

        this.chunkSize = chunkSize;
    }

    public abstract void processBytes(byte[] data, int offset, int length);

    public abstract boolean isInAlphabet(byte value);

    /**
     * Null or empty input gives false; otherwise the method returns true at the first byte that is
     * the pad byte or passes isInAlphabet.
     */
    public boolean containsAlphabetOrPad(byte[] data) {
        if (data == null) {
            return false;
        } else {
            int length = data.length;

            for(int index = 0; index < length; ++index) {
                byte value = data[index];
                // A pad byte counts even when isInAlphabet rejects it.
                if (pad == value) {
                    return true;
                }

                if (this.isInAlphabet(value)) {
                    return true;
                }
            }

            return false;
        }
    }

    public byte[] encode(byte[] data) {
        this.reset();
        // Null or empty input is returned as the same reference, without calling processBytes.
        if (data != null && data.length != 0) {
            this.processBytes(data, 0, data.length);
            // The length is read from pos only after this final call, so anything the subclass
            // writes during it lands in the result.
            this.processBytes(data, 0, -1);
            int length = this.pos;
            byte[] result = new byte[length];
            this.readResults(result, 0, length);
            return result;
        } else {
            return data;
        }
    }

    public void ensureBufferSize(int size) {
        // Grows only when size bytes would not fit past pos, and then by a single resizeBuffer
        // step.
        if (this.buffer == null || this.buffer.length < this.pos + size) {
            this.resizeBuffer();
        }

    }

    public int readResults(byte[] target, int offset, int length) {
        if (this.buffer != null) {
            // Copies whichever is smaller, what is unread or what was asked for; with 10 bytes
            // unread and a length of 4, it returns 4 and advances readPos by 4.
            int count = Math.min(this.available(), length);
            System.arraycopy(this.buffer, this.readPos, target, offset, count);
            this.readPos = this.readPos + count;
            // Once all output is read, the buffer is dropped, so the next call returns -1 if eof
            // is set and 0 otherwise.
            if (this.readPos >= this.pos) {
                this.buffer = null;
            }

            return count;
        } else {
            return this.eof ? -1 : 0;
        }
    }

    public final void reset() {
        this.buffer = null;
        this.pos = 0;
        this.readPos = 0;
        this.currentLinePos = 0;
        this.modulus = 0;
        this.eof = false;
    }

    public final void resizeBuffer() {
        // A fresh buffer starts empty, so both indexes return to zero.
        if (this.buffer == null) {
            this.buffer = new byte[this.getDefaultBufferSize()];
            this.pos = 0;
            this.readPos = 0;
        } else {
            // Doubling keeps every written byte and leaves pos and readPos where they were.
            byte[] resized = new byte[this.buffer.length * 2];
            System.arraycopy(this.buffer, 0, resized, 0, this.buffer.length);
            this.buffer = resized;
        }

    }

    public int getDefaultBufferSize() {
        return 8192;
    }

    public int available() {
        return this.buffer != null ? this.pos - this.readPos : 0;
    }

    public byte[] encodeString(String text) {
        return this.encode(StringBytes.toBytes(text));
    }
}
