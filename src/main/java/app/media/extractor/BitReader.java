package app.media.extractor;

import util.Assertions;

/**
 * Reads each byte from its least significant bit upward. bytePosition and bitPosition together
 * form the cursor, with bitPosition kept in 0..7.
 */
public final class BitReader {

    private final byte[] data;
    private final int limit;

    private int bitPosition;
    private int bytePosition;

    /**
     * Creates a new instance for parsing the provided {@code data} array from the beginning.
     *
     * @param data The array to be parsed.
     */
    public BitReader(byte[] data) {
        this.data = data;
        limit = data.length;
    }

    private void assertValidOffset() {
        // The cursor may equal limit only with bitPosition 0, meaning exactly at the end.
        Assertions.checkState(bytePosition >= 0 && (bytePosition < limit
                || (bytePosition == limit && bitPosition == 0)));
    }

    /**
     * Returns the current position in bits.
     */
    public int getBitPosition() {
        return bytePosition * 8 + bitPosition;
    }


    public boolean readBit() {
        // Indexes data directly, so reading at the end throws ArrayIndexOutOfBoundsException
        // before any state check.
        boolean returnValue = (((data[bytePosition] & 0xFF) >> bitPosition) & 1) == 1;
        skipBits(1);
        return returnValue;
    }

    /**
     * Reads up to 32 bits and returns them as the 'n' least significant bits of a 32-bit integer.
     *
     * @param numBits The number of bits to read.
     * @return The read value consisting of the 'n' least significant bits.
     */
    public int readBits(int numBits) {
        int readPosition = bytePosition;

        // The first byte supplies at most 8 - bitPosition bits, and later bytes are ORed in above
        // them. For example, at bit 3, reading 10 bits takes 5 bits, then the next byte shifted
        // left by 5.
        int bitsAdded = Math.min(numBits, 8 - bitPosition);
        int tempByte = data[readPosition++] & 0xFF;
        int returnValue = (tempByte >> bitPosition) & (0xFF >> (8 - bitsAdded));

        while (bitsAdded < numBits) {
            returnValue |= (data[readPosition++] & 0xFF) << bitsAdded;
            bitsAdded += 8;
        }

        skipBits(numBits);

        // The mask drops the surplus high bits of the last byte read. numBits 0 returns 0 but
        // still reads the current byte.
        return returnValue & (0xFFFFFFFF >>> (32 - numBits));
    }


    /** Skips the specified number of bits in the array. */
    public void skipBits(int numBits) {

        int wholeBytes = (numBits / 8);
        int bitsLeft = numBits - (wholeBytes * 8);

        bytePosition = bytePosition + wholeBytes;
        bitPosition = bitPosition + bitsLeft;

        // Carries overflow into the next byte. For example, at bit 6, skipping 3 gives bit 9,
        // which becomes the next byte at bit 1.
        if (bitPosition > 7) {
            bytePosition++;
            bitPosition -= 8;
        }

        // The cursor has already moved when this check fails.
        assertValidOffset();
    }


}
