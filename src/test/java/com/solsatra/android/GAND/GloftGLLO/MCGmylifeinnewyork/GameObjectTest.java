/*
 * Draws a GameObject cell into an 8x1 image under Robolectric's native graphics and compares the
 * pixels. The SpriteSheet is built by hand: two 1x1 modules cut from a red-and-blue image, one
 * frame and one animation. An actor of type 21 is placed in Level.actors, and the camera is set so
 * the cell lands at screen x 4. The first draw uses fullRepaint and paints the whole sprite. The
 * second turns dirty rectangles on and paints only what falls inside the invalidated area.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

import static org.junit.Assert.assertArrayEquals;

import app.ui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameObjectTest {
    /**
     * All three colours are opaque ARGB, and W is what untouched pixels of a fresh image read back
     * as.
     */
    private static final int W = 0xFFFFFFFF, R = 0xFFFF0000, B = 0xFF0000FF;

    private static int[] drawCell(GameObject cell) {
        Image screen = Image.createImage(8, 1);
        // process draws through the static GameCanvas.graphics, so pointing that field at the
        // image captures what the cell draws.
        GameCanvas.graphics = screen.getGraphics();
        cell.process(0);
        int[] out = new int[8];
        screen.getRGB(out, 0, 8, 0, 0, 8, 1);
        return out;
    }

    @Test
    public void aCellDrawsItsSpriteOnTheScreenAndRepaintsOnlyDirtyRectangles() {
        SpriteSheet sprite = new SpriteSheet();
        sprite.images = new Image[] {Image.createRGBImage(new int[] {R, B}, 2, 1, false)};
        sprite.moduleTypes = new byte[2];
        sprite.moduleX = new short[] {0, 1};
        sprite.moduleY = new short[2];
        sprite.moduleWidth = new short[] {1, 1};
        sprite.moduleHeight = new short[] {1, 1};
        // frame 0: red, then blue right of it; animation 0 shows it 1 px right, mirrored (flag 1)
        sprite.frames = new short[][] {{0, 0, 0, 0, 1, 0, 1, 0}};
        sprite.anims = new short[][] {{0, 1, 0, 1}};
        Actor actor = new Actor();
        actor.type = 21;
        actor.sprite = sprite;
        actor.bounds = new int[] {-4, -4, 4, 4};
        Level.actors = new Actor[] {actor};
        Level.viewRight = 240;
        Level.viewBottom = 320;
        // cell 1, 0 lies at 16, 8 on the map; the camera at 12, 8 puts it at 4, 0 on the screen
        Level.cameraX = 12;
        Level.cameraY = 8;
        GameObject cell = new GameObject();
        cell.reset((short) 1, (short) 0);
        cell.cinematicIds[0] = 0;
        Level.fullRepaint = true;
        // Mirroring swaps the two modules, so blue lands at x 3 and red at x 4.
        assertArrayEquals(new int[] {W, W, W, B, R, W, W, W}, drawCell(cell));
        // Only the dirty rectangle over map x 16 (screen x 4) is painted again.
        Level.fullRepaint = false;
        Level.dirtyRectsEnabled = true;
        Actor area = new Actor();
        // These bounds cover only map x 16, which is screen x 4 with the camera at 12. Each
        // drawCell uses a fresh image, so pixel 3 reading white shows that blue was not drawn
        // again.
        area.bounds = new int[] {16, 8, 17, 9};
        Level.invalidate(area);
        assertArrayEquals(new int[] {W, W, W, W, R, W, W, W}, drawCell(cell));
    }
}
