/*
 * Draws into small images and reads their pixels back row by row, at index y * width + x, to check
 * clipping, alpha and turned, anchored regions.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    private static final int W = 0xFFFFFFFF, R = 0xFFFF0000, B = 0xFF0000FF;

    private static int[] pixels(Image image) {
        int[] out = new int[image.getWidth() * image.getHeight()];
        image.getRGB(out, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return out;
    }

    @Test
    public void fillsAndPixelsStayInsideTheClip() {
        Image image = Image.createImage(4, 3);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.setClip(1, 0, 2, 2);
        // The clip becomes the overlap of x 1..2, y 0..1 and x 0..3, y 1..2, so only (1, 1) and
        // (2, 1), indices 5 and 6, turn red.
        g.clipRect(0, 1, 4, 2);
        g.fillRect(0, 0, 4, 3);
        g.setClip(0, 2, 4, 1);
        // With alpha not processed, all three source pixels land as opaque blue at (1, 2) to (3,
        // 2), indices 9 to 11.
        g.drawRGB(new int[] {B, 0x0000FF, 0x800000FF}, 0, 3, 1, 2, 3, 1, false);
        assertArrayEquals(new int[] {W, W, W, W, W, R, R, W, W, B, B, B}, pixels(image));
    }

    @Test
    public void regionsTurnAndAnchor() {
        // 2 x 1 source: red then blue
        Image source = Image.createRGBImage(new int[] {R, B}, 2, 1, true);
        Image image = Image.createImage(3, 3);
        Graphics g = image.getGraphics();
        // rotate 90 clockwise: red above blue, the bottom right corner at (3, 3)
        g.drawRegion(source, 0, 0, 2, 1, 5, 3, 3, 8 | 32);
        // mirror: blue then red in the top row, centred on x 1
        g.drawRegion(source, 0, 0, 2, 1, 2, 1, 0, 1 | 16);
        // The turned region is 1 wide and 2 high, so it fills x 2, y 1..2 (indices 5 and 8). The
        // mirrored one starts at x 0, giving indices 0 and 1.
        assertArrayEquals(new int[] {B, R, W, W, W, R, W, W, B}, pixels(image));
    }
}
