/*
 * Reads a little-endian pack from bytes: a 16-bit entry count, then count + 1 32-bit offsets into
 * the data that follows them.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class PackTest {
    @Test
    public void readsEntriesWholeAndLowByteFirst() throws Exception {
        byte[] bytes = {
            3, 0,                    // 3 entries
            0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 9, 0, 0, 0,
            (byte) 0xAB, 0x01,       // entry 0
                                     // entry 1 is empty
            7, (byte) 0xFE, (byte) 0xFF, 0x78, 0x56, 0x34, 0x12 // entry 2
        };
        Pack pack = new Pack(new ByteArrayInputStream(bytes));
        assertEquals(3, pack.getEntryCount());
        assertArrayEquals(new byte[] {(byte) 0xAB, 1}, pack.getEntry(0));
        assertEquals(0, pack.getEntry(1).length);
        // Offsets 2 and 9 give entry 2 its seven bytes. Seek moves to its start, and FE FF read
        // low byte first is the short -2.
        pack.seek(2);
        assertEquals(7, pack.readByte());
        assertEquals(-2, (short) pack.readShort());
        assertEquals(0x12345678, pack.readInt());
    }
}
