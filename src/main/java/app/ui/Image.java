package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * The games' image, in the shape of the Java ME Image they were written for, over an
 * android.graphics.Bitmap. createImage(width, height) gives a mutable image, white at first, that
 * getGraphics draws into; the others are made from pixels or from encoded image bytes.
 */
public final class Image {
    /** The pixels, for a view that shows the image (the game screen). */
    public final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        return new Image(bitmap);
    }

    /**
     * Decodes a PNG (or another format Android reads) held in the bytes.
     */
    public static Image createImage(byte[] data, int offset, int length) {
        return new Image(BitmapFactory.decodeByteArray(data, offset, length));
    }

    /**
     * An image of the ARGB pixels, row after row; without processAlpha they are opaque.
     */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        return new Image(toBitmap(rgb, 0, width, width, height, processAlpha));
    }

    public Graphics getGraphics() {
        return new Graphics(new Canvas(this.bitmap));
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    /**
     * Copies the ARGB pixels of a region into rgb, scan ints apart per row.
     */
    public void getRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height) {
        this.bitmap.getPixels(rgb, offset, scan, x, y, width, height);
    }

    static Bitmap toBitmap(int[] rgb, int offset, int scan, int width, int height, boolean processAlpha) {
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(rgb, offset + row * scan, pixels, row * width, width);
        }
        if (!processAlpha) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] |= 0xFF000000;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
