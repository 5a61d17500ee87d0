/*
 * Builds a dialogue script byte by byte in little-endian form and wraps it in a pack with one
 * entry. The pack goes into GameCanvas's private static pack field, and the script is then stepped
 * with CachingScriptRunner. The script has four nodes: a line, a choice between nodes 2 and 3, and
 * two nodes that each call function 10 with a score. Taking child 1 of the choice must run node
 * 3's call, which leaves Actor.score at 70. After that, advance reports the end of the script.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.Pack;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;

public class DialogueScriptTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void u8(int v) { out.write(v); }
    /**
     * The low byte is written first: u16(0x1234) writes 0x34 and then 0x12, and u32 writes its low
     * half and then its high half.
     */
    private void u16(int v) { out.write(v); out.write(v >> 8); }
    private void u32(int v) { u16(v); u16(v >> 16); }

    /** A condition list holding one call: function id with one integer argument. */
    private void call(int function, int argument) {
        u8(1);
        u16(2);
        u32(0x10000000 | argument);
        // Shift binds tighter than |, so this word is 0x60000000 | 0x10000 | function.
        u32(0x60000000 | 1 << 16 | function);
    }

    private void node(boolean choice) {
        u16(0);
        u8(choice ? 1 : 0);
        u8(0);
    }

    @Test
    public void scriptRunsToItsEndThroughTheTakenChoice() throws Exception {
        // 0: a line -> 1: a choice of 2 or 3 -> 2 scores 40, 3 scores 70, then the script ends.
        u16(4);
        node(false); u8(0); u8(1); u16(1); u8(0);
        node(true); u8(0); u8(2); u16(2); u8(0); u16(3); u8(0);
        node(false); call(10, 40); u8(0);
        node(false); call(10, 70); u8(0);
        // Writes the two bytes 0xFF 0xFF after the four nodes.
        u16(-1);
        // The 7 written here matches the 7 that runner.enterBlock is given below.
        u8(1); u32(7); u16(0);
        byte[] script = out.toByteArray();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        // The pack header is the bytes 1 and 0 followed by two 32-bit little-endian offsets, 0 and
        // script.length, which bound the one entry that load(0) reads.
        pack.write(1); pack.write(0);
        for (int offset : new int[] {0, script.length}) {
            pack.write(offset); pack.write(offset >> 8); pack.write(offset >> 16); pack.write(offset >> 24);
        }
        pack.write(script);
        // the pack that GameCanvas.openResource reads the script from
        Field f = GameCanvas.class.getDeclaredField("pack");
        f.setAccessible(true);
        f.set(null, new Pack(new ByteArrayInputStream(pack.toByteArray())));

        CachingScriptRunner runner = new CachingScriptRunner();
        runner.load(0);
        runner.enterBlock(7);
        // The first advance lands on the line node, which has no children, and the second lands on
        // the choice, which has two.
        assertTrue(runner.advance());
        assertEquals(0, runner.childCount());
        assertTrue(runner.advance());
        assertEquals(2, runner.childCount());
        // Index 1 is the second child, node 3, so its call adds the score of 70.
        assertTrue(runner.enterChild(1));
        assertEquals(70, Actor.score);
        assertFalse(runner.advance());
    }
}
