package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import app.ui.Graphics;

/**
 * A sprite sheet: frames, animations, palette pages and collision boxes, read through GameScreen
 * from an entry of the open data pack. Layout: a frame count byte; per frame a short left, top,
 * width and height around the origin, an int ARGB colour, a box count byte and per box four
 * shorts (left, top, width, height); then an animation count byte; per animation a step count
 * byte and per step a frame byte and a short time in milliseconds. A frame is one solid shape.
 */
final class Sprite {
    /** The palette page drawn, set by setFrame. */
    int pageIndex;
    int frameIndex;
    /** The image mapping drawn: a colour set by setImageAt replaces the frames' own. */
    int animSpeed;
    short[][] frames;
    int[] colors;
    short[][] boxes;
    byte[][] animFrames;
    short[][] animTimes;
    /** Pages past 0, in order: {source page, ARGB, amount} blends the source towards ARGB. */
    private int[][] pages = new int[0][];
    private int[] images = new int[50];
    private Object[] slots;
    private int remapPage = -1, remapFrom, remapTo;
    /** Drawing scale in 1/256. */
    private int drawScale = 256;

    void load(String name) {
        GameScreen.openSection(Integer.parseInt(name));
        int count = GameScreen.readByte();
        frames = new short[count][];
        colors = new int[count];
        boxes = new short[count][];
        for (int i = 0; i < count; i++) {
            frames[i] = readShorts(4);
            colors[i] = GameScreen.readInt();
            boxes[i] = readShorts(GameScreen.readByte() * 4);
        }
        count = GameScreen.readByte();
        animFrames = new byte[count][];
        animTimes = new short[count][];
        for (int i = 0; i < count; i++) {
            int steps = GameScreen.readByte();
            animFrames[i] = new byte[steps];
            animTimes[i] = new short[steps];
            for (int j = 0; j < steps; j++) {
                animFrames[i][j] = (byte) GameScreen.readByte();
                animTimes[i][j] = (short) GameScreen.readShort();
            }
        }
    }

    private static short[] readShorts(int count) {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = (short) GameScreen.readShort();
        }
        return values;
    }

    /** Adds a page: the page source drawn blended towards argb by amount / 256. */
    void configure(int source, int argb, int amount, boolean unused1, boolean unused2) {
        int[][] grown = new int[pages.length + 1][];
        System.arraycopy(pages, 0, grown, 0, pages.length);
        grown[pages.length] = new int[] {source, argb, amount};
        pages = grown;
    }

    void scale(int scale) {
        drawScale = scale;
    }

    void setFrame(int page) {
        pageIndex = page;
    }

    /** On the page, the colour from is drawn as to. */
    void remapColor(int page, int from, int to) {
        remapPage = page;
        remapFrom = from;
        remapTo = to;
    }

    void reset() {
        slots = new Object[3];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new int[2];
        }
    }

    void setSlot(int slot, int value) {
        if (slots == null) {
            reset();
        }
        ((int[]) slots[slot])[0] = value;
    }

    Object getSlot(int slot) {
        return slots[slot];
    }

    /** Reads the colour of image mapping index from the entry name of the open pack. */
    void setImageAt(int index, String name) {
        GameScreen.openSection(Integer.parseInt(name));
        images[index] = GameScreen.readInt();
    }

    /** The frame at a step of an animation, or -1. */
    int getFrame(int anim, int step) {
        return anim < 0 || anim >= animFrames.length || step >= animFrames[anim].length ? -1
                : animFrames[anim][step];
    }

    int boxLeft(int frame) {
        return frame < 0 ? 0 : frames[frame][0] * drawScale >> 8;
    }

    int boxTop(int frame) {
        return frame < 0 ? 0 : frames[frame][1] * drawScale >> 8;
    }

    int boxWidth(int frame) {
        return frame < 0 ? 0 : frames[frame][2] * drawScale >> 8;
    }

    int boxHeight(int frame) {
        return frame < 0 ? 0 : frames[frame][3] * drawScale >> 8;
    }

    /** The count at [0], then left, top, width and height per box; null without boxes. */
    int[] getCollisionBoxes(int frame) {
        if (frame < 0 || boxes[frame].length == 0) {
            return null;
        }
        int[] result = new int[boxes[frame].length + 1];
        result[0] = boxes[frame].length / 4;
        for (int i = 0; i < boxes[frame].length; i++) {
            result[i + 1] = boxes[frame][i];
        }
        return result;
    }

    /** {left, top, right, bottom} of the frame drawn at x, y. */
    void computeRect(int[] out, int frame, int x, int y) {
        out[0] = x + boxLeft(frame);
        out[1] = y + boxTop(frame);
        out[2] = out[0] + boxWidth(frame);
        out[3] = out[1] + boxHeight(frame);
    }

    void computeBounds(int[] out, int anim, int step, int x, int y) {
        computeRect(out, getFrame(anim, step), x, y);
    }

    int frameModuleCount(int frame) {
        return frame < 0 || frame >= frames.length || frames[frame][2] == 0 ? 0 : 1;
    }

    /** flags 2 mirrors the frame around x. */
    void drawFrame(Graphics g, int frame, int x, int y, int flags, int unused1, int unused2) {
        if (frame < 0 || frame >= frames.length) {
            return;
        }
        int color = pageColor(images[animSpeed] != 0 ? images[animSpeed] : colors[frame], pageIndex);
        if (pageIndex == remapPage && color == remapFrom) {
            color = remapTo;
        }
        int left = boxLeft(frame);
        int width = boxWidth(frame);
        g.setColor(color);
        g.fillRect((flags & 2) != 0 ? x - left - width : x + left, y + boxTop(frame), width, boxHeight(frame));
    }

    private int pageColor(int color, int page) {
        if (page <= 0 || page > pages.length) {
            return color;
        }
        int[] made = pages[page - 1];
        return blend(made[0] < page ? pageColor(color, made[0]) : color, made[1], made[2]);
    }

    private static int blend(int color, int toward, int amount) {
        int result = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int from = color >> shift & 0xFF;
            result |= from + (((toward >> shift & 0xFF) - from) * amount >> 8) << shift;
        }
        return result;
    }
}
