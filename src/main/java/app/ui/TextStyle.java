/*
 * Provides one shared text style and its line height, measured with a single static anti-aliased
 * Paint. A static block prepares eight typefaces and notes which requested bold or italic bits
 * each one lacks, so the constructor can fake them before measuring. getInstance builds the single
 * instance on first use.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextStyle {
    private static TextStyle instance = null;
    private static Typeface[] typefaces = new Typeface[8];
    private static byte[] styleFlags = new byte[8];
    private static float[] textSizes = new float[]{14.0f, 11.0f, 18.0f};
    private static Paint paint;
    private byte flags;
    private byte height;
    private byte style;
    private byte sizeIndex;

    static {
        for (int i = 0; i < 8; i++) {
            String str = null;
            if ((i & 4) != 0) {
                str = "monospace";
            }
            typefaces[i] = Typeface.create(str, i & 3);
            // These are the bits requested by i & 3 but missing from the created typeface's actual
            // style.
            styleFlags[i] = (byte) (i & 3 & (typefaces[i].getStyle() ^ -1));
        }
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private TextStyle(int style, int flags, int sizeIndex) {
        this.flags = 0;
        this.style = 0;
        this.sizeIndex = 0;
        // The Paint is shared, so it stays locked while it is configured and measured.
        synchronized (paint) {
            Paint paint = TextStyle.paint;
            // Flag bit 32 shifted right by 3 becomes 4, which picks the monospace half of the
            // tables.
            int index = this.style & 3 | ((this.flags & 32) >> 3);
            byte flag = styleFlags[index];
            paint.setTypeface(typefaces[index]);
            paint.setTextSize(textSizes[this.sizeIndex >> 3]);
            boolean z = true;
            if ((flag & 1) == 0) {
                z = false;
            }
            paint.setFakeBoldText(z);
            paint.setTextSkewX((flag & 2) == 0 ? 0.0f : 0.25f);
            int ascent = Math.round(paint.ascent());
            // Ascent is negative, so an ascent of -13 and a descent of 4 give a height of 17.
            this.height = (byte) (Math.round(paint.descent()) - ascent);
        }
    }

    public static TextStyle getInstance() {
        if (instance == null) {
            instance = new TextStyle(0, 0, 0);
        }
        return instance;
    }

    public final int getHeight() {
        return this.height;
    }
}
