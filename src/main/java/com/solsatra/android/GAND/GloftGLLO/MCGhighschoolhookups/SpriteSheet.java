package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.Graphics;
import app.ui.Image;

/**
 * A sheet of sprites and the bitmap font: modules (rectangles of one palette-indexed image),
 * frames (modules placed about an origin), animations (timed frames) and palettes, drawn through
 * app.ui.Graphics with GameCanvas's alpha and scale effects. A font sheet maps characters to
 * frames (setData). The bytes that load reads, numbers low byte first:
 * <pre>
 * byte flags: 1 colour key (palette colour 0xFF00FF is clear), 2 alpha in the palettes
 * short modules, each: byte type (5 = a marker, not drawn), short x, y, width, height in the image
 * short frames, each: short count, each of its modules: byte module, byte flags (1 mirror,
 *       2 flip, 0x10 hidden), short x, short y
 * short animations, each: short count, each of its frames: short frame, byte duration in ticks,
 *       short x, short y, byte flags
 * byte palettes, short colours per palette, the colours (int 0xAARRGGBB each)
 * short image width, short image height, one palette index byte per pixel
 * </pre>
 * Palette data (setPaletteData) is a palette's colours, an int each.
 */
public final class SpriteSheet {
    /** The lines that splitLines made: the count, then per line its end and width (and start). */
    static short[] lineData;
    /** drawLine draws only characters scrollIndex up to scrollOffset; -1 draws all. */
    static int scrollIndex = -1;
    static int scrollOffset = -1;
    private static int lastWidth;
    private static int lastHeight;
    private static int[] buffer;

    boolean hasColorKey;
    boolean hasAlpha;
    boolean alternateColor;
    boolean paused;
    byte[] moduleTypes;
    private short[] moduleX;
    private short[] moduleY;
    private short[] moduleWidth;
    private short[] moduleHeight;
    int imageCount;
    short[] frameModuleStart;
    private short[] frameModuleCount;
    byte[] frameModuleIds;
    byte[] frameModuleFlags;
    private short[] frameModuleX;
    private short[] frameModuleY;
    /** Frame count of each animation. */
    short[] animations;
    /** First entry of each animation in the animation frame tables. */
    int[] frameStart;
    private short[] animFrameIds;
    private byte[] animFrameTimes;
    private short[] animFrameX;
    private short[] animFrameY;
    private byte[] animFrameFlags;
    int[][] palettes;
    int paletteCount;
    int paletteLength;
    /** The palette that drawing uses. */
    int palette;
    private byte[] pixels;
    private int imageWidth;
    /** The modules as images, per palette, made when first drawn. */
    private Image[][] cache;
    /** Frame of each character code, -1 for none. */
    private short[] charMap;
    private int lineHeight = -1;

    SpriteSheet() {
    }

    void load(byte[] data) {
        int[] at = {1};
        int flags = data[0];
        this.hasColorKey = (flags & 1) != 0;
        this.hasAlpha = (flags & 2) != 0;
        int count = next(data, at, 2);
        this.imageCount = count;
        this.moduleTypes = new byte[count];
        this.moduleX = new short[count];
        this.moduleY = new short[count];
        this.moduleWidth = new short[count];
        this.moduleHeight = new short[count];
        for (int i = 0; i < count; i++) {
            this.moduleTypes[i] = (byte) next(data, at, 1);
            this.moduleX[i] = (short) next(data, at, 2);
            this.moduleY[i] = (short) next(data, at, 2);
            this.moduleWidth[i] = (short) next(data, at, 2);
            this.moduleHeight[i] = (short) next(data, at, 2);
        }
        count = next(data, at, 2);
        this.frameModuleStart = new short[count];
        this.frameModuleCount = new short[count];
        int entries = 0;
        int[] starts = new int[count];
        int start = at[0];
        for (int i = 0; i < count; i++) {
            starts[i] = at[0];
            int modules = next(data, at, 2);
            this.frameModuleStart[i] = (short) entries;
            this.frameModuleCount[i] = (short) modules;
            entries += modules;
            at[0] += modules * 6;
        }
        this.frameModuleIds = new byte[entries];
        this.frameModuleFlags = new byte[entries];
        this.frameModuleX = new short[entries];
        this.frameModuleY = new short[entries];
        at[0] = start;
        for (int i = 0, e = 0; i < count; i++) {
            for (int m = next(data, at, 2); m > 0; m--, e++) {
                this.frameModuleIds[e] = (byte) next(data, at, 1);
                this.frameModuleFlags[e] = (byte) next(data, at, 1);
                this.frameModuleX[e] = (short) next(data, at, 2);
                this.frameModuleY[e] = (short) next(data, at, 2);
            }
        }
        count = next(data, at, 2);
        this.animations = new short[count];
        this.frameStart = new int[count];
        entries = 0;
        start = at[0];
        for (int i = 0; i < count; i++) {
            int frames = next(data, at, 2);
            this.animations[i] = (short) frames;
            this.frameStart[i] = entries;
            entries += frames;
            at[0] += frames * 8;
        }
        this.animFrameIds = new short[entries];
        this.animFrameTimes = new byte[entries];
        this.animFrameX = new short[entries];
        this.animFrameY = new short[entries];
        this.animFrameFlags = new byte[entries];
        at[0] = start;
        for (int i = 0, e = 0; i < count; i++) {
            for (int f = next(data, at, 2); f > 0; f--, e++) {
                this.animFrameIds[e] = (short) next(data, at, 2);
                this.animFrameTimes[e] = (byte) next(data, at, 1);
                this.animFrameX[e] = (short) next(data, at, 2);
                this.animFrameY[e] = (short) next(data, at, 2);
                this.animFrameFlags[e] = (byte) next(data, at, 1);
            }
        }
        this.paletteCount = next(data, at, 1);
        this.paletteLength = next(data, at, 2);
        this.palettes = new int[Math.max(this.paletteCount, 1)][];
        for (int p = 0; p < this.paletteCount; p++) {
            this.palettes[p] = new int[this.paletteLength];
            for (int c = 0; c < this.paletteLength; c++) {
                this.palettes[p][c] = next(data, at, 2) & 0xFFFF | next(data, at, 2) << 16;
            }
        }
        this.imageWidth = next(data, at, 2);
        int height = next(data, at, 2);
        this.pixels = new byte[this.imageWidth * height];
        System.arraycopy(data, at[0], this.pixels, 0, this.pixels.length);
        this.cache = new Image[this.palettes.length][];
        this.palette = 0;
    }

    private static int next(byte[] data, int[] at, int bytes) {
        int value = data[at[0]] & 0xFF;
        if (bytes == 2) {
            value = (short) (value | data[at[0] + 1] << 8);
        }
        at[0] += bytes;
        return value;
    }

    /**
     * Palette index's colours from the bytes; its module images are made again.
     */
    void setPaletteData(int index, byte[] data) {
        if (index >= this.palettes.length) {
            int[][] grown = new int[index + 1][];
            System.arraycopy(this.palettes, 0, grown, 0, this.palettes.length);
            this.palettes = grown;
            Image[][] cache = new Image[index + 1][];
            System.arraycopy(this.cache, 0, cache, 0, this.cache.length);
            this.cache = cache;
            this.paletteCount = index + 1;
        }
        int[] colours = new int[data.length >> 2];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = GameCanvas.readShort(data, i << 2) & 0xFFFF | GameCanvas.readShort(data, (i << 2) + 2) << 16;
        }
        this.palettes[index] = colours;
        // Once the pixels are released the module images made stay: they cannot be made again.
        if (this.pixels != null) {
            this.cache[index] = null;
        }
    }

    /**
     * Palettes are about to be set: the module images made so far are dropped.
     */
    void beginLoad() {
        this.cache = new Image[this.palettes.length][];
    }

    /**
     * Makes the module images of the palette in use now.
     */
    void buildCache() {
        this.buildCache(this.palette, 0, true);
    }

    /**
     * Makes the module images of the palette from the module first on.
     */
    void buildCache(int palette, int first, boolean keep) {
        for (int module = Math.max(first, 0); module < this.imageCount && this.pixels != null; module++) {
            this.moduleImage(palette, module);
        }
    }

    /**
     * Drops the module images; they are made again when drawn.
     */
    void freeCache() {
        this.cache = new Image[this.palettes.length][];
    }

    void finishFrames() {
        this.buildCache();
    }

    void finishModules() {
    }

    void finishAnims() {
    }

    /**
     * Drops the image's pixels once the module images are made.
     */
    void releaseData() {
        this.pixels = null;
    }

    /**
     * Takes the other sheet's modules, frames, animations, palettes and images.
     */
    void shareFrom(SpriteSheet other) {
        this.hasColorKey = other.hasColorKey;
        this.hasAlpha = other.hasAlpha;
        this.moduleTypes = other.moduleTypes;
        this.moduleX = other.moduleX;
        this.moduleY = other.moduleY;
        this.moduleWidth = other.moduleWidth;
        this.moduleHeight = other.moduleHeight;
        this.imageCount = other.imageCount;
        this.frameModuleStart = other.frameModuleStart;
        this.frameModuleCount = other.frameModuleCount;
        this.frameModuleIds = other.frameModuleIds;
        this.frameModuleFlags = other.frameModuleFlags;
        this.frameModuleX = other.frameModuleX;
        this.frameModuleY = other.frameModuleY;
        this.animations = other.animations;
        this.frameStart = other.frameStart;
        this.animFrameIds = other.animFrameIds;
        this.animFrameTimes = other.animFrameTimes;
        this.animFrameX = other.animFrameX;
        this.animFrameY = other.animFrameY;
        this.animFrameFlags = other.animFrameFlags;
        this.palettes = other.palettes;
        this.paletteCount = other.paletteCount;
        this.paletteLength = other.paletteLength;
        this.pixels = other.pixels;
        this.imageWidth = other.imageWidth;
        this.cache = other.cache;
        this.charMap = other.charMap;
    }

    // ---- palettes

    void setPalette(int index) {
        this.palette = index;
    }

    int[] getPalette(int index) {
        return this.palettes[index];
    }

    /**
     * Palette 1 starts as a copy of palette 0 when the sheet has only one.
     */
    void clonePalette() {
        if (this.palettes.length < 2 || this.palettes[1] == null) {
            this.setPaletteData(1, new byte[0]);
            this.palettes[1] = this.palettes[0].clone();
        }
    }

    /**
     * Palette target becomes palette source at alpha / 255 of its opacity; clear colours stay
     * clear.
     */
    void blendPalette(int alpha, int source, int unused, int target, boolean keyed) {
        int[] from = this.palettes[source];
        if (target >= this.palettes.length || this.palettes[target] == null) {
            this.setPaletteData(target, new byte[0]);
        }
        int[] colours = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            boolean clear = keyed && (from[i] & 0xFFFFFF) == 0xFF00FF || from[i] >>> 24 == 0 && this.hasAlpha;
            colours[i] = clear ? from[i] : (from[i] >>> 24) * alpha / 255 << 24 | from[i] & 0xFFFFFF;
        }
        this.palettes[target] = colours;
        this.cache[target] = null;
    }

    /**
     * The module's pixels in the palette's colours.
     */
    int[] getImageData(int module) {
        int width = this.moduleWidth[module];
        int height = this.moduleHeight[module];
        int[] colours = this.palettes[this.palette];
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int colour = colours[this.pixels[(this.moduleY[module] + y) * this.imageWidth + this.moduleX[module] + x] & 0xFF];
                if (this.hasColorKey && (colour & 0xFFFFFF) == 0xFF00FF) {
                    colour = 0;
                } else if (!this.hasAlpha) {
                    colour |= 0xFF000000;
                }
                argb[y * width + x] = colour;
            }
        }
        return argb;
    }

    private Image moduleImage(int palette, int module) {
        if (this.cache[palette] == null) {
            this.cache[palette] = new Image[this.imageCount];
        }
        Image image = this.cache[palette][module];
        if (image == null) {
            int saved = this.palette;
            this.palette = palette;
            image = Image.createRGBImage(this.getImageData(module), this.moduleWidth[module], this.moduleHeight[module], true);
            this.palette = saved;
            this.cache[palette][module] = image;
        }
        return image;
    }

    // ---- frames and animations

    /**
     * Frame 0 of the tile frame's modules: the module that a map tile shows.
     */
    int getImageIndex(int frame) {
        return this.frameModuleIds[this.frameModuleStart[frame]] & 0xFF;
    }

    int getModuleCount(int frame) {
        return this.frameModuleCount[frame];
    }

    int getModuleIndex(int frame, int module) {
        return this.frameModuleIds[this.frameModuleStart[frame] + module] & 0xFF;
    }

    int getModuleWidth(int module) {
        return this.moduleWidth[module];
    }

    int getModuleX(int frame, int module) {
        return this.frameModuleX[this.frameModuleStart[frame] + module];
    }

    int getModuleY(int frame, int module) {
        return this.frameModuleY[this.frameModuleStart[frame] + module];
    }

    /**
     * The x offset of an animation frame entry (frameStart[animation] + frame).
     */
    int getModuleX(int entry) {
        return this.animFrameX[entry];
    }

    int getModuleY(int entry) {
        return this.animFrameY[entry];
    }

    int getFrameCount(int animation) {
        return this.animations[animation];
    }

    int getFrameIndex(int animation, int frame) {
        return this.animFrameIds[this.frameStart[animation] + frame];
    }

    int getFrameDuration(int animation, int frame) {
        return this.animFrameTimes[this.frameStart[animation] + frame];
    }

    /**
     * The frame's drawn modules' box about (x, y) as x1, y1, x2, y2.
     */
    void frameBounds(int[] rect, int frame, int x, int y) {
        rect[0] = rect[1] = Integer.MAX_VALUE;
        rect[2] = rect[3] = Integer.MIN_VALUE;
        for (int i = 0; i < this.frameModuleCount[frame]; i++) {
            int e = this.frameModuleStart[frame] + i;
            int module = this.frameModuleIds[e] & 0xFF;
            if (this.moduleTypes[module] == 5 || (this.frameModuleFlags[e] & 0x10) != 0) {
                continue;
            }
            rect[0] = Math.min(rect[0], this.frameModuleX[e]);
            rect[1] = Math.min(rect[1], this.frameModuleY[e]);
            rect[2] = Math.max(rect[2], this.frameModuleX[e] + this.moduleWidth[module]);
            rect[3] = Math.max(rect[3], this.frameModuleY[e] + this.moduleHeight[module]);
        }
        if (rect[0] > rect[2]) {
            rect[0] = rect[1] = rect[2] = rect[3] = 0;
        }
        rect[0] += x;
        rect[1] += y;
        rect[2] += x;
        rect[3] += y;
    }

    void animBounds(int[] rect, int animation, int frame, int x, int y) {
        int e = this.frameStart[animation] + frame;
        this.frameBounds(rect, this.animFrameIds[e], x + this.animFrameX[e], y + this.animFrameY[e]);
    }

    int getFrameWidth(int frame) {
        int[] rect = new int[4];
        this.frameBounds(rect, frame, 0, 0);
        return rect[2] - rect[0];
    }

    int getFrameHeight(int frame) {
        int[] rect = new int[4];
        this.frameBounds(rect, frame, 0, 0);
        return rect[3] - rect[1];
    }

    int getFrameX(int frame) {
        int[] rect = new int[4];
        this.frameBounds(rect, frame, 0, 0);
        return rect[0];
    }

    int getFrameY(int frame) {
        int[] rect = new int[4];
        this.frameBounds(rect, frame, 0, 0);
        return rect[1];
    }

    /**
     * 0: map tiles may be drawn as single modules.
     */
    int getDrawMode() {
        return 0;
    }

    /**
     * Makes the images of the frame's modules before it is drawn.
     */
    void prepareFrame(int frame) {
        for (int i = 0; i < this.frameModuleCount[frame]; i++) {
            this.moduleImage(this.palette, this.frameModuleIds[this.frameModuleStart[frame] + i] & 0xFF);
        }
    }

    /**
     * Draws the frame with its origin at (x, y); flags 1 mirrors it, 2 flips it.
     */
    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        for (int i = 0; i < this.frameModuleCount[frame]; i++) {
            int e = this.frameModuleStart[frame] + i;
            int module = this.frameModuleIds[e] & 0xFF;
            int moduleFlags = this.frameModuleFlags[e];
            if (this.moduleTypes[module] == 5 || (moduleFlags & 0x10) != 0) {
                continue;
            }
            int dx = this.frameModuleX[e];
            int dy = this.frameModuleY[e];
            if ((flags & 1) != 0) {
                dx = -dx - this.moduleWidth[module];
            }
            if ((flags & 2) != 0) {
                dy = -dy - this.moduleHeight[module];
            }
            this.drawModule(g, module, x, y, dx, dy, (moduleFlags ^ flags) & 3);
        }
    }

    /**
     * The module at (x + dx, y + dy), mirrored (1) or flipped (2); an effect scales the offset
     * and the module about (x, y) and fades it.
     */
    private void drawModule(Graphics g, int module, int x, int y, int dx, int dy, int flags) {
        int width = this.moduleWidth[module];
        int height = this.moduleHeight[module];
        int scale = GameCanvas.effectScale;
        int alpha = GameCanvas.effectAlpha;
        if (scale == 100 && alpha == 255) {
            int transform = flags == 1 ? 2 : flags == 2 ? 1 : flags == 3 ? 3 : 0;
            g.drawRegion(this.moduleImage(this.palette, module), 0, 0, width, height, transform, x + dx, y + dy, 0);
            return;
        }
        int[] source = new int[width * height];
        this.moduleImage(this.palette, module).getRGB(source, 0, width, 0, 0, width, height);
        int scaledWidth = Math.max(1, width * scale / 100);
        int scaledHeight = Math.max(1, height * scale / 100);
        int[] target = new int[scaledWidth * scaledHeight];
        for (int row = 0; row < scaledHeight; row++) {
            int sy = row * height / scaledHeight;
            if ((flags & 2) != 0) {
                sy = height - 1 - sy;
            }
            for (int col = 0; col < scaledWidth; col++) {
                int sx = col * width / scaledWidth;
                if ((flags & 1) != 0) {
                    sx = width - 1 - sx;
                }
                int colour = source[sy * width + sx];
                target[row * scaledWidth + col] = (colour >>> 24) * alpha / 255 << 24 | colour & 0xFFFFFF;
            }
        }
        g.drawRGB(target, 0, scaledWidth, x + dx * scale / 100, y + dy * scale / 100, scaledWidth, scaledHeight, true);
    }

    /**
     * Draws frame of the animation, offset as the animation places it.
     */
    void paintAnimFrame(Graphics g, int animation, int frame, int x, int y, int flags) {
        int e = this.frameStart[animation] + frame;
        int dx = (flags & 1) != 0 ? -this.animFrameX[e] : this.animFrameX[e];
        int dy = (flags & 2) != 0 ? -this.animFrameY[e] : this.animFrameY[e];
        this.drawFrame(g, this.animFrameIds[e], x + dx, y + dy, flags ^ this.animFrameFlags[e] & 3);
    }

    // ---- the bitmap font: character c is frame charMap[c]

    /**
     * The frame of each character code.
     */
    void setData(short[] map) {
        this.charMap = map;
    }

    private int charFrame(char c) {
        return this.charMap != null && c < this.charMap.length ? this.charMap[c] : -1;
    }

    private int charWidth(char c) {
        int frame = this.charFrame(c);
        return frame < 0 ? this.getSpaceWidth() : this.getFrameWidth(frame) + 1;
    }

    /**
     * A colour code: a backslash and the next character ("\^" switches to the alternate colour,
     * the next palette) are not drawn.
     */
    private static boolean isCode(String text, int i) {
        return Config.colorCodesEnabled && text.charAt(i) == '\\' && i + 1 < text.length();
    }

    /**
     * The height of a line of text: the tallest character frame.
     */
    int getLineHeight() {
        if (this.lineHeight < 0) {
            for (int frame = 0; frame < this.frameModuleCount.length; frame++) {
                this.lineHeight = Math.max(this.lineHeight, this.getFrameHeight(frame));
            }
        }
        return this.lineHeight;
    }

    /**
     * The gap between lines.
     */
    int getLineSpacing() {
        return 2;
    }

    int getSpaceWidth() {
        int frame = this.charFrame(' ');
        return frame >= 0 ? this.getFrameWidth(frame) : Math.max(1, this.getLineHeight() / 3);
    }

    /**
     * Width and height of the text (lines end at '\n'), for getLastWidth and getLastHeight.
     */
    void measureText(String text) {
        int width = 0;
        int lines = 1;
        int line = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isCode(text, i)) {
                i++;
            } else if (c == '\n') {
                lines++;
                line = 0;
            } else {
                line += this.charWidth(c);
                width = Math.max(width, line);
            }
        }
        lastWidth = width;
        lastHeight = lines * this.getLineHeight() + (lines - 1) * this.getLineSpacing();
    }

    static int getLastWidth() {
        return lastWidth;
    }

    static int getLastHeight() {
        return lastHeight;
    }

    /**
     * Breaks the text into lines of at most width pixels at spaces and at '\n'; lineData holds the
     * count, then per line its end index and width (and its start with Config.lineBreakTriples).
     */
    short[] splitLines(String text, int width) {
        int stride = Config.lineBreakTriples ? 3 : 2;
        short[] lines = new short[Math.max(Config.maxLines, 1 + stride * (text.length() + 1))];
        int count = 0;
        int start = 0;
        while (start <= text.length()) {
            int end = start;
            int lineWidth = 0;
            int breakAt = -1;
            int breakWidth = 0;
            while (end < text.length() && text.charAt(end) != '\n') {
                if (isCode(text, end)) {
                    end += 2;
                    continue;
                }
                int w = this.charWidth(text.charAt(end));
                if (lineWidth + w > width && end > start) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    breakAt = end;
                    breakWidth = lineWidth;
                }
                lineWidth += w;
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && breakAt > start) {
                end = breakAt;
                lineWidth = breakWidth;
            }
            lines[1 + count * stride] = (short) end;
            lines[2 + count * stride] = (short) lineWidth;
            if (stride == 3) {
                lines[3 + count * stride] = (short) start;
            }
            count++;
            start = nextStart(text, end);
        }
        lines[0] = (short) count;
        lineData = lines;
        return lines;
    }

    /**
     * Where the line after one ending at end starts: a space or '\n' there is skipped.
     */
    private static int nextStart(String text, int end) {
        return end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n' ? end : end + 1;
    }

    /**
     * Draws the text at (x, y) placed by the anchor (1 centre, 8 right, 2 middle, 32 bottom);
     * only the characters scrollIndex up to scrollOffset when those are set.
     */
    void drawLine(Graphics g, String text, int x, int y, int anchor, boolean unused) {
        int first = scrollIndex >= 0 ? scrollIndex : 0;
        int last = scrollOffset >= 0 ? Math.min(scrollOffset, text.length()) : text.length();
        if (first >= last) {
            return;
        }
        String part = text.substring(first, last);
        this.measureText(part);
        if ((anchor & 1) != 0) {
            x -= lastWidth >> 1;
        } else if ((anchor & 8) != 0) {
            x -= lastWidth;
        }
        if ((anchor & 2) != 0) {
            y -= lastHeight >> 1;
        } else if ((anchor & 32) != 0) {
            y -= lastHeight;
        }
        int left = x;
        int palette = this.palette;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (isCode(part, i)) {
                if (part.charAt(++i) == '^') {
                    this.alternateColor = !this.alternateColor;
                }
                continue;
            }
            this.palette = this.alternateColor && palette + 1 < this.palettes.length ? palette + 1 : palette;
            if (c == '\n') {
                x = left;
                y += this.getLineHeight() + this.getLineSpacing();
                continue;
            }
            int frame = this.charFrame(c);
            if (frame >= 0) {
                this.drawFrame(g, frame, x - this.getFrameX(frame), y - this.getFrameY(frame), 0);
            }
            x += this.charWidth(c);
        }
        this.palette = palette;
    }

    void drawString(Graphics g, String text, int x, int y, int anchor) {
        this.drawLine(g, text, x, y, anchor, false);
    }

    /**
     * Draws lines first up to first + count (count -1: all) of the lines that splitLines made,
     * one under the other from y.
     */
    void drawTextBlock(Graphics g, String text, short[] lines, int x, int y, int first, int count, int anchor) {
        int stride = Config.lineBreakTriples ? 3 : 2;
        int end = count < 0 ? lines[0] : Math.min(lines[0], first + count);
        for (int line = first; line < end; line++) {
            scrollIndex = line == 0 ? 0 : nextStart(text, lines[1 + (line - 1) * stride]);
            scrollOffset = lines[1 + line * stride];
            this.drawLine(g, text, x, y, anchor & ~(2 | 32), false);
            y += this.getLineHeight() + this.getLineSpacing();
        }
        scrollIndex = -1;
        scrollOffset = -1;
    }

    /**
     * All the lines, centred on the screen, from y.
     */
    void drawWrappedText(Graphics g, String text, short[] lines, int y) {
        this.drawTextBlock(g, text, lines, 120, y, 0, -1, 1);
    }

    /**
     * The shared scratch array of 240 x 320 ints.
     */
    static int[] createBuffer(int[] unused) {
        if (buffer == null) {
            buffer = new int[240 * 320];
        }
        return buffer;
    }
}
