/*
 * Turns a DVB application information table section into Metadata with one AppInfoTable for each
 * application that carries both a base URL and an initial path. decode rejects any table id other
 * than 0x74, then parseAit walks the section with a BitReader through the header fields, the
 * application loop and each application's descriptor loop. The result is null for a wrong table id
 * or when no application yields both strings.
 */
package app.dvb;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;

import app.metadata.MetadataBuffer;
import app.metadata.MetadataDecoderBase;

import app.text.TextEncodings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.util.BitReader;

public final class AitDecoder extends MetadataDecoderBase {

    @Override
    protected Metadata decode(MetadataBuffer inputBuffer, ByteBuffer buffer) {
        if (buffer.get() != 0x74) { // table_id.
            return null;
        }
        // get() advanced the buffer, but the reader is built over the array from its start, so
        // parseAit meets table_id again and skips it.
        BitReader sectionData = new BitReader(buffer.array(), buffer.limit());
        return parseAit(sectionData);
    }

    private static Metadata parseAit(BitReader sectionData) {
        sectionData.skipBits(12);
        int sectionLength = sectionData.readBits(12);
        // section_length counts the bytes after itself, so this is where the application entries
        // end, four bytes before the CRC; for example, position 3 and length 100 give limit 99.
        int limit = sectionData.getBytePosition() + sectionLength - 4; // crc_32.

        sectionData.skipBits(4 * 11);
        // Skips the common descriptor block, whose byte length is the 12 bits just read; the 16
        // bits after it are skipped too, and the loop is bounded by limit instead.
        sectionData.skipBytes(sectionData.readBits(12));
        sectionData.skipBits(4 * 4);
        List<AppInfoTable> appInfoTables = new ArrayList<>();
        while (sectionData.getBytePosition() < limit) {
            sectionData.skipBits(6 * 8); // application_identifier.
            int applicationControlCode = sectionData.readBits(8);

            sectionData.skipBits(4); // reserved_for_future_use.
            int applicationDescriptorsLoopLength = sectionData.readBits(12);

            int nextLoopPosition = sectionData.getBytePosition() + applicationDescriptorsLoopLength;
            String baseUrl = null;
            String initialPath = null;
            while (sectionData.getBytePosition() < nextLoopPosition) {
                int applicationDescriptorTag = sectionData.readBits(8);
                int applicationDescriptorLength = sectionData.readBits(8);

                int positionAfterDescriptor = sectionData.getBytePosition() + applicationDescriptorLength;
                if (applicationDescriptorTag == 0x02) {
                    // application_descriptor().
                    int descriptorProfileCode = sectionData.readBits(16);

                    sectionData.skipBits(8);
                    if (descriptorProfileCode == 0x03) {
                        // Reads length-prefixed URL strings, each followed by a counted list of
                        // length-prefixed selector bytes; a later URL overwrites an earlier one.
                        while (sectionData.getBytePosition() < positionAfterDescriptor) {
                            int profileLength = sectionData.readBits(8);
                            baseUrl = sectionData.readString(profileLength, TextEncodings.STRING_CHARSET);

                            int numParameters = sectionData.readBits(8);
                            for (int i = 0; i < numParameters; i++) {
                                int parameterLength = sectionData.readBits(8);
                                sectionData.skipBytes(parameterLength); // selector_byte.
                            }
                        }
                    }
                } else if (applicationDescriptorTag == 0x15) {
                    // initial_service_path().
                    initialPath = sectionData.readString(applicationDescriptorLength, TextEncodings.STRING_CHARSET);
                }
                // Jumps to the descriptor's end, given in bits, so unknown tags and partly read
                // descriptors don't misalign the next tag.
                sectionData.setPosition(positionAfterDescriptor * 8);
            }
            sectionData.setPosition(nextLoopPosition * 8);

            if (baseUrl != null && initialPath != null) {
                appInfoTables.add(
                        new AppInfoTable(applicationControlCode, baseUrl + initialPath));
            }
        }
        return appInfoTables.isEmpty() ? null : new Metadata(appInfoTables);
    }

}
