package app.media.extractor;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.InternalFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.Util;

public final class GaplessInfoHolder {

    // Matches the encoder delay and padding hex values of an iTunSMPB comment.
    private static final Pattern GAPLESS_PATTERN =
            Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

    /** Encoder delay, or -1 if unset. */
    public int encoderDelay;
    /** Encoder padding, or -1 if unset. */
    public int encoderPadding;

    /**
     * Creates an instance with no gapless information set.
     */
    public GaplessInfoHolder() {
        encoderDelay = -1;
        encoderPadding = -1;
    }

    /** Parses encoder delay and padding from an iTunSMPB comment string. */
    private boolean parseGaplessInfo(String data) {
        Matcher matcher = GAPLESS_PATTERN.matcher(data);
        if (matcher.find()) {
            try {
                // A group above 7FFFFFFF overflows int and throws NumberFormatException. It is
                // caught, so the method returns false.
                int firstInt = Integer.parseInt(Util.castNonNull(matcher.group(1)), 16);
                int secondInt = Integer.parseInt(Util.castNonNull(matcher.group(2)), 16);
                // Delay and padding both zero count as no information; the fields keep their
                // previous values.
                if (firstInt > 0 || secondInt > 0) {
                    encoderDelay = firstInt;
                    encoderPadding = secondInt;
                    return true;
                }
            } catch (NumberFormatException ex) {
                // Ignore malformed values.
            }
        }
        return false;
    }

    /**
     * Returns true if the encoder delay and encoder padding are set to valid values.
     */
    public boolean hasGaplessInfo() {
        // -1 is the unset marker, and both values must be set.
        return encoderDelay != -1 && encoderPadding != -1;
    }

    /** Parses gapless information from Metadata. */
    public boolean findGaplessInfo(Metadata metadata) {
        // Stops at the first frame that parses. A matching frame that fails to parse does not end
        // the search.
        for (int i = 0; i < metadata.q(); i++) {
            Metadata.Entry entry = metadata.k(i);
            if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                if ("iTunSMPB".equals(commentFrame.c)
                        && parseGaplessInfo(commentFrame.d)) {
                    return true;
                }
            } else if (entry instanceof InternalFrame) {
                InternalFrame internalFrame = (InternalFrame) entry;
                if ("com.apple.iTunes".equals(internalFrame.b)
                        && "iTunSMPB".equals(internalFrame.c)
                        && parseGaplessInfo(internalFrame.d)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets encoder delay and padding from a value holding the delay above the lowest 12 bits and
     * the padding in the lowest 12 bits.
     */
    public boolean setPackedDelayAndPadding(int encoderDelayAndPadding) {
        // Top bits hold the delay and the low 12 bits the padding. For example, 0x210A3C gives
        // delay 0x210 = 528 and padding 0xA3C = 2620. The arithmetic shift keeps the input's sign
        // in the delay.
        int firstInt = encoderDelayAndPadding >> 12;
        int secondInt = encoderDelayAndPadding & 0x0FFF;
        if (firstInt > 0 || secondInt > 0) {
            encoderDelay = firstInt;
            encoderPadding = secondInt;
            return true;
        }
        return false;
    }

}
