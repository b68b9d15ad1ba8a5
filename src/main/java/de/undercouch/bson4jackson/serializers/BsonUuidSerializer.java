/*
 * Writes a UUID as a 16-byte BSON binary value of subtype 3, with each 64-bit half laid out
 * least-significant byte first.
 */
package de.undercouch.bson4jackson.serializers;

import com.fasterxml.jackson.databind.SerializerProvider;

import de.undercouch.bson4jackson.BsonGenerator;

import java.io.IOException;
import java.util.UUID;

public class BsonUuidSerializer extends BsonSerializer<UUID> {
    @Override
    public void serialize(UUID value, BsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeBinary(null, (byte) 3, uuidToLittleEndianBytes(value), 0, 16);
    }

    protected static byte[] uuidToLittleEndianBytes(UUID value) {
        long msb = value.getMostSignificantBits();
        long lsb = value.getLeastSignificantBits();

        byte[] buffer = new byte[16];
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (msb >>> 8 * i);
        }
        for (int i = 8; i < 16; i++) {
            // Java masks long shift distances to six bits, so 8 * (i - 16) for i = 8 is -64 and
            // acts as 0, placing the low half's bytes 8..15 in the same order as the first loop.
            buffer[i] = (byte) (lsb >>> 8 * (i - 16));
        }

        return buffer;
    }
}
