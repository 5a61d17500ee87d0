package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The games' drawing context, in the shape of the Java ME Graphics they were written for, over an
 * android.graphics.Canvas: an Image's own canvas (Image.getGraphics) or the game view's canvas.
 * Colours are 0xRRGGBB and drawn opaque; anchors are the Java ME bits (1 HCENTER, 2 VCENTER,
 * 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 0 = top left).
 */
public final class Graphics {
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Paint imagePaint = new Paint();
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        this.clipWidth = canvas.getWidth();
        this.clipHeight = canvas.getHeight();
        this.paint.setColor(0xFF000000);
        // The save point is the canvas without a clip, so setClip can widen the clip again.
        canvas.save();
    }

    public void setColor(int rgb) {
        this.paint.setColor(0xFF000000 | rgb);
    }

    public void setClip(int x, int y, int width, int height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
        this.canvas.restore();
        this.canvas.save();
        this.canvas.clipRect(x, y, x + width, y + height);
    }

    /**
     * Narrows the clip to its overlap with the rectangle.
     */
    public void clipRect(int x, int y, int width, int height) {
        int left = Math.max(x, this.clipX);
        int top = Math.max(y, this.clipY);
        int right = Math.min(x + width, this.clipX + this.clipWidth);
        int bottom = Math.min(y + height, this.clipY + this.clipHeight);
        this.setClip(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    public int getClipX() {
        return this.clipX;
    }

    public int getClipY() {
        return this.clipY;
    }

    public int getClipWidth() {
        return this.clipWidth;
    }

    public int getClipHeight() {
        return this.clipHeight;
    }

    public void fillRect(int x, int y, int width, int height) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
    }

    /**
     * Both end points are drawn, as in Java ME.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, this.paint);
        this.canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, this.paint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawPath(path, this.paint);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, this.paint);
    }

    /**
     * The outline covers width + 1 by height + 1 pixels, as in Java ME.
     */
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f),
                arcWidth / 2f, arcHeight / 2f, this.paint);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        Bitmap bitmap = image.bitmap;
        this.canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor), anchorY(y, bitmap.getHeight(), anchor),
                this.imagePaint);
    }

    /**
     * Draws a width x height region of the image turned by a Java ME transform: 0 none, 1 mirror
     * and rotate 180, 2 mirror, 3 rotate 180, 4 mirror and rotate 270, 5 rotate 90, 6 rotate 270,
     * 7 mirror and rotate 90 (rotations clockwise, the mirror first). The anchor places the
     * turned region.
     */
    public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform,
            int x, int y, int anchor) {
        boolean mirror = transform == 1 || transform == 2 || transform == 4 || transform == 7;
        int quarters = transform == 5 || transform == 7 ? 1 : transform == 3 || transform == 1 ? 2
                : transform == 6 || transform == 4 ? 3 : 0;
        Matrix matrix = new Matrix();
        matrix.setTranslate(-srcX, -srcY);
        if (mirror) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(width, 0);
        }
        matrix.postRotate(90 * quarters);
        matrix.postTranslate(quarters == 1 ? height : quarters == 2 ? width : 0,
                quarters == 2 ? height : quarters == 3 ? width : 0);
        int turnedWidth = quarters % 2 == 0 ? width : height;
        int turnedHeight = quarters % 2 == 0 ? height : width;
        int left = anchorX(x, turnedWidth, anchor);
        int top = anchorY(y, turnedHeight, anchor);
        matrix.postTranslate(left, top);
        this.canvas.save();
        this.canvas.clipRect(left, top, left + turnedWidth, top + turnedHeight);
        this.canvas.drawBitmap(image.bitmap, matrix, this.imagePaint);
        this.canvas.restore();
    }

    /**
     * Draws ARGB pixels, scan ints apart per row; without processAlpha they are drawn opaque.
     */
    public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height, boolean processAlpha) {
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Image.toBitmap(rgb, offset, scan, width, height, processAlpha);
        this.canvas.drawBitmap(bitmap, x, y, this.imagePaint);
        bitmap.recycle();
    }

    private static int anchorX(int x, int width, int anchor) {
        return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
    }

    private static int anchorY(int y, int height, int anchor) {
        return (anchor & 2) != 0 ? y - height / 2 : (anchor & 32) != 0 ? y - height : y;
    }
}
