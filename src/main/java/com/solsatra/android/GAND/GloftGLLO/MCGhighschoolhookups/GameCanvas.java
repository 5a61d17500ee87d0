package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.activity.BuildInfo;
import app.ui.ClassicControlManager;
import app.ui.GameScene;
import app.ui.Graphics;
import app.ui.Image;
import app.ui.Pack;
import app.ui.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The engine base of the game: the frame loop (update2, then render2, into a 240x320 screen image
 * that the game view shows scaled), key state, fixed-point maths, drawing helpers with the alpha
 * and scale effects, the data packs and text packs of the game's asset folder, and the saves.
 * Everything but the loop is static, as the game calls it.
 */
public abstract class GameCanvas implements Runnable {
    /** The host activity: the assets and the saves are its own. */
    static BuildInfo midlet;
    /** The game view while a canvas exists; GLoftHUHS hands the loop over only when it is set. */
    static GameScene pendingScene;
    static Graphics graphics;
    private static Image screen;
    private static Graphics screenGraphics;

    /** Milliseconds of the last frame. */
    static int frameDelta = 1000 / Config.frameRate;
    /** The game clock in milliseconds, advanced by advanceTimers. */
    static long currentTime;
    static long nextVibrateTime;
    /** True while the game is hidden; focusLost and forceRedraw hold for the first frame back. */
    static boolean paused;
    static boolean focusLost;
    static boolean forceRedraw;
    /** -1 ends the loop and closes the game. */
    static int requestedState;
    static int loadState;
    static int initPhase = -1;
    static Random rng = new Random();
    static int selectionX;
    static int selectionY;
    static byte[] saveDataA;
    static byte[] saveDataB;
    static int saveSize;
    /** True while the game view is touched. */
    static boolean pointerHeld;

    static final int fixedOne = 1 << Config.fixedPointShift;
    static final int fixedRound = fixedOne >> 1;
    static final int speedFactor = fixedOne;
    /** Angles are fixed-point fractions of a turn. */
    static final int angle90 = fixedOne >> 2;
    static final int angle180 = fixedOne >> 1;
    static final int angle270 = angle90 * 3;
    static final int angle360 = fixedOne;
    static final int atanSteps = 64;
    static int[] atanTable;

    /** Game key of each J2ME key code from -8 to 57; see bindKey. */
    private static final int[] keyTable = new int[66];
    private static final Object keyLock = new Object();
    private static int keysDown;
    private static int keysDownSinceFrame;
    private static int keysUpSinceFrame;
    private static int lastDown = -1;
    private static int lastUp = -1;
    private static int keysHeld;
    private static int keysPressed;
    private static int keysReleased;
    private static int pressedKey = -1;
    private static int releasedKey = -1;

    /** The colour of setColor with its alpha byte, for the translucent fills. */
    private static int color;
    /** The active effect: 10 alpha (param 1 alpha), 11 scale (param 1 percent, param 2 alpha). */
    static int effectScale = 100;
    static int effectAlpha = 255;

    private static Pack pack;
    static int lastResourceSize;
    static InputStream dataStream;
    static byte[][] resourceChunks;
    private static String encoding = "UTF-8";
    private static String[] texts = new String[0];
    private static final int[][] textParts = new int[64][];
    private static Pack textPack;
    private static String textPackName;
    private static final String[] languageCodes = {"EN", "DE", "FR", "IT", "SP", "BR", "PT", "JP", "CN"};

    static {
        for (int digit = 0; digit < 10; digit++) {
            bindKey('0' + digit, 6 + digit);
        }
        bindKey('*', 16);
        bindKey('#', 17);
        for (int key = 1; key <= 5; key++) {
            bindKey(-key, key);
        }
        bindKey(-6, 18);
        bindKey(-7, 19);
    }

    private final GameScene scene;

    GameCanvas(Object owner, Object context) {
        midlet = (BuildInfo) owner;
        requestedState = 0;
        screen = Image.createImage(240, 320);
        screenGraphics = screen.getGraphics();
        graphics = screenGraphics;
        this.scene = new GameScene() {
            private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                synchronized (screen) {
                    canvas.drawBitmap(screen.bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), this.paint);
                }
            }

            @Override
            public boolean onKeyEvent(KeyEvent event) {
                keyEvent(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN);
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getActionMasked();
                pointerHeld = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
                return true;
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    onResume();
                } else {
                    onPause();
                }
            }
        };
        pendingScene = this.scene;
        // The tile layers' state exists from the start: a level places its actors against the
        // camera before its layers load.
        MediaLayerPlayer.initBuffers();
        if (context != null) {
            ((ClassicControlManager) context).setGameView(this.scene);
        }
    }

    /**
     * One frame per pass, Config.frameRate frames a second, until requestedState is -1 (the
     * host is then closed), the host is gone or a newer canvas has taken the view. Nothing runs
     * while paused.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (requestedState != -1 && !midlet.isDestroyed() && pendingScene == this.scene) {
            long start = System.currentTimeMillis();
            if (!paused) {
                frameDelta = (int) (start - last);
                startFrame();
                boolean redraw = forceRedraw;
                synchronized (screen) {
                    graphics = screenGraphics;
                    update2();
                    render2();
                    endEffect();
                }
                if (redraw) {
                    forceRedraw = false;
                    focusLost = false;
                }
                this.scene.postInvalidate();
            }
            last = start;
            try {
                Thread.sleep(Math.max(1, 1000 / Config.frameRate - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
        if (requestedState == -1) {
            midlet.finish();
        }
    }

    void update2() {
    }

    void render2() {
    }

    /**
     * The game is hidden: the loop and the sounds rest.
     */
    public void onPause() {
        paused = true;
        focusLost = true;
        clearKeys();
    }

    /**
     * The first frame back redraws everything.
     */
    public void onResume() {
        paused = false;
        forceRedraw = true;
    }

    // ---- keys: game keys 1 up, 2 down, 3 left, 4 right, 5 fire, 6..15 digits 0..9, 16 '*',
    // 17 '#', 18 left soft key, 19 right soft key

    /**
     * From now on the J2ME key code raw (a character code, or -1..-7 for the arrows, fire and
     * soft keys) gives the game key.
     */
    static void bindKey(int raw, int key) {
        keyTable[raw + 8] = key;
    }

    static void keyEvent(int raw, boolean down) {
        int key = raw >= -8 && raw < 58 ? keyTable[raw + 8] : 0;
        if (key == 0) {
            return;
        }
        synchronized (keyLock) {
            if (down) {
                keysDown |= 1 << key;
                keysDownSinceFrame |= 1 << key;
                lastDown = key;
            } else {
                keysDown &= ~(1 << key);
                keysUpSinceFrame |= 1 << key;
                lastUp = key;
            }
        }
    }

    /**
     * What the keys did since the last frame; a key pressed and let go in between still counts
     * as held for this frame.
     */
    static void startFrame() {
        synchronized (keyLock) {
            keysPressed = keysDownSinceFrame;
            keysReleased = keysUpSinceFrame;
            keysHeld = keysDown | keysPressed;
            pressedKey = lastDown;
            releasedKey = lastUp;
            keysDownSinceFrame = 0;
            keysUpSinceFrame = 0;
            lastDown = -1;
            lastUp = -1;
        }
    }

    /**
     * The key pressed this frame, or -1.
     */
    static int getPressedKey() {
        return pressedKey;
    }

    static void setInputMode(int key) {
        pressedKey = key;
    }

    static int releasedKey() {
        return releasedKey;
    }

    /**
     * The last pressed key that is still held, or -1.
     */
    static int getHeldKey() {
        if (pressedKey != -1 && isKeyHeld(pressedKey)) {
            return pressedKey;
        }
        for (int key = 1; key < 20; key++) {
            if (isKeyHeld(key)) {
                return key;
            }
        }
        return -1;
    }

    static boolean isKeyHeld(int key) {
        return (keysHeld >> key & 1) != 0;
    }

    static boolean isKeyPressed(int key) {
        return (keysPressed >> key & 1) != 0;
    }

    static boolean wasReleased(int key) {
        return (keysReleased >> key & 1) != 0;
    }

    static void clearKeys() {
        synchronized (keyLock) {
            keysDown = keysDownSinceFrame = keysUpSinceFrame = 0;
            keysHeld = keysPressed = keysReleased = 0;
            lastDown = lastUp = pressedKey = releasedKey = -1;
        }
    }

    /**
     * A new screen: its first frame is drawn whole and takes no key of the last one.
     */
    static void refreshScreen() {
        clearKeys();
        forceRedraw = true;
    }

    // ---- fixed point and maths

    static int toFixed(int value) {
        return value << Config.fixedPointShift;
    }

    static int fromFixed(int value) {
        return value >> Config.fixedPointShift;
    }

    static int fixedMul(int a, int b) {
        return (int) ((long) a * b >> Config.fixedPointShift);
    }

    static int fixedDiv(int a, int b) {
        return (int) (((long) a << Config.fixedPointShift) / b);
    }

    /**
     * a / b in fixed point.
     */
    static int ratio(int a, int b) {
        return toFixed(a) / b;
    }

    /**
     * A fixed-point value as an alpha level, 0 to 255.
     */
    static int toAlpha(int value) {
        return max(0, min(255, fromFixed(value)));
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }

    static int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * From low up to high, high left out.
     */
    static int randomRange(int low, int high) {
        return high <= low ? low : low + rng.nextInt(high - low);
    }

    /**
     * The frame time, at most limit milliseconds.
     */
    static int scaleTime(int limit, int time) {
        return min(limit, time);
    }

    static int scaleByAngle(int value, int factor) {
        return fixedMul(value, factor);
    }

    static int stepSize(int offset) {
        return offset < 0 ? -offset : offset;
    }

    static int toAngle(int degrees) {
        return toFixed(degrees) / 360;
    }

    static int cos(int angle) {
        return (int) Math.round(Math.cos(2 * Math.PI * angle / fixedOne) * fixedOne);
    }

    static int sin(int angle) {
        return (int) Math.round(Math.sin(2 * Math.PI * angle / fixedOne) * fixedOne);
    }

    /**
     * The angle of the vector (x, y), 0 up to angle360.
     */
    static int scaleSpeed(int x, int y) {
        int angle = (int) Math.round(Math.atan2(y, x) / (2 * Math.PI) * fixedOne);
        return angle < 0 ? angle + angle360 : angle;
    }

    /**
     * Rectangles as x1, y1, x2, y2.
     */
    static boolean rectsIntersect(int[] a, int[] b) {
        return boxesIntersect(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    static boolean boxesIntersect(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ax1 < bx2 && bx1 < ax2 && ay1 < by2 && by1 < ay2;
    }

    /**
     * Advances the game clock.
     */
    static void advanceTimers(int milliseconds) {
        currentTime += milliseconds;
    }

    // ---- drawing

    static int getScreenWidth() {
        return 240;
    }

    static int getScreenHeight() {
        return 320;
    }

    /**
     * Later drawing goes into the image, or back to the screen with null.
     */
    static void setRenderTarget(Image image) {
        graphics = image != null ? image.getGraphics() : screenGraphics;
    }

    /**
     * 0xAARRGGBB; the plain drawing is opaque, the translucent fills use the alpha.
     */
    static void setColor(int argb) {
        color = argb;
        graphics.setColor(argb & 0xFFFFFF);
    }

    static void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    static void fillTranslucentRect(Graphics g, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] row = new int[width];
        java.util.Arrays.fill(row, color);
        g.drawRGB(row, 0, 0, x, y, width, height, true);
    }

    /**
     * The outline covers width + 1 by height + 1 pixels.
     */
    static void drawRectOutline(int x, int y, int width, int height) {
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y + height, x + width, y + height);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(x + width, y, x + width, y + height);
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    static void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * A falling streak: length rows of the given width from colour head to colour tail, each row
     * slant / 16 pixels left of the one before.
     */
    static void drawStreak(int x, int y, int width, int length, int head, int tail, int slant) {
        for (int i = 0; i < length; i++) {
            int mix = i * 256 / length;
            int rgb = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int from = head >> shift & 0xFF;
                rgb |= (from + ((tail >> shift & 0xFF) - from) * mix / 256) << shift;
            }
            graphics.setColor(rgb);
            graphics.fillRect(x - i * slant / 16, y - i, width, 1);
        }
    }

    static void drawRgb(Graphics g, int[] rgb, int scan, int x, int y, int width, int height, boolean alpha) {
        g.drawRGB(rgb, 0, scan, x, y, width, height, alpha);
    }

    static Image createImage(int[] rgb, int width, int height, boolean alpha) {
        return Image.createRGBImage(rgb, width, height, alpha);
    }

    static void getPixels(Image image, int[] rgb, int scan, int x, int y, int width, int height) {
        image.getRGB(rgb, 0, scan, x, y, width, height);
    }

    /**
     * The colour as an image stores it: exact, 24 bits.
     */
    static int mapColor(int rgb) {
        return rgb & 0xFFFFFF;
    }

    static void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * The whole screen again.
     */
    static void setClip(int mode) {
        graphics.setClip(0, 0, 240, 320);
    }

    static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    static void clipRect(Graphics g, int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    static boolean hasClip(Graphics g) {
        return g != null && g.getClipWidth() > 0 && g.getClipHeight() > 0;
    }

    static int getClipX(Graphics g) {
        return g.getClipX();
    }

    static int getClipY(Graphics g) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    /**
     * Sprites drawn until endEffect take the effect: 10 fades them, 11 scales them about their
     * position (and may fade them).
     */
    static void beginEffect(int effect) {
        effectScale = 100;
        effectAlpha = 255;
    }

    static void setEffectParam(int effect, int param, int value) {
        if (effect == 11 && param == 1) {
            effectScale = value;
        } else {
            effectAlpha = max(0, min(255, value));
        }
    }

    static void endEffect() {
        effectScale = 100;
        effectAlpha = 255;
    }

    // ---- packs in the game's asset folder

    /**
     * Drops the open pack.
     */
    static void beginSection() {
        pack = null;
    }

    /**
     * Opens the pack (a name such as "/7") as the one that readBytes and openResource read,
     * and returns its bytes as a stream; null if it cannot be read.
     */
    static InputStream enterSection(String name) {
        try {
            byte[] data = readAsset(name);
            pack = new Pack(new ByteArrayInputStream(data));
            return new ByteArrayInputStream(data);
        } catch (IOException e) {
            pack = null;
            return null;
        }
    }

    private static byte[] readAsset(String name) throws IOException {
        InputStream in = midlet.getAssets().open("MCGhighschoolhookups" + name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static byte[] readBytes(int entry) {
        byte[] data = pack.getEntry(entry);
        lastResourceSize = data.length;
        return data;
    }

    static short[] readShorts(int entry) {
        byte[] data = readBytes(entry);
        short[] values = new short[data.length >> 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = readShort(data, i << 1);
        }
        return values;
    }

    static void setResourceSize(int size) {
        lastResourceSize = size;
    }

    /**
     * Low byte first, as the packs store numbers.
     */
    static short readShort(byte[] data, int offset) {
        return (short) (data[offset] & 0xFF | data[offset + 1] << 8);
    }

    static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /**
     * The next reads of readByte, readShort and readInt take the entry of the open pack.
     */
    static void openResource(int entry) {
        dataStream = new ByteArrayInputStream(readBytes(entry));
    }

    /**
     * The next byte of dataStream, 0 to 255.
     */
    static int readByte() {
        byte[] data = new byte[1];
        readFully(data, 1);
        return data[0] & 0xFF;
    }

    /**
     * The next short of dataStream, low byte first.
     */
    static short readShort() {
        byte[] data = new byte[2];
        readFully(data, 2);
        return readShort(data, 0);
    }

    /**
     * The next int of dataStream, low byte first.
     */
    static int readInt() {
        return readShort() & 0xFFFF | readShort() << 16;
    }

    static void readFully(byte[] buffer, int length) {
        try {
            for (int n = 0; n < length; ) {
                int read = dataStream.read(buffer, n, length - n);
                if (read < 0) {
                    throw new IOException("end of data");
                }
                n += read;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void copyArray(Object source, Object target, int length) {
        System.arraycopy(source, 0, target, 0, length);
    }

    /**
     * A build constant of the data, its number of bits: the value itself.
     */
    static int getConstant(int bits) {
        return bits;
    }

    /**
     * Drops the open packs; the next start sets the engine up again (initPhase).
     */
    static void releaseResources() {
        initPhase = -1;
        pack = null;
        textPack = null;
        textPackName = null;
        resourceChunks = null;
        System.gc();
    }

    // ---- text packs: each entry a part, a short first id, a short count, then per text a short
    // byte length and the bytes in the set encoding

    static void setEncoding(String name) {
        encoding = name;
    }

    /**
     * The language's text pack name, without the slash.
     */
    static String startViewport(int language) {
        return languageCodes[language];
    }

    /**
     * Every part of the pack.
     */
    static void loadStrings(String name) {
        enterSection(name);
        for (int part = 0; part < pack.getEntryCount(); part++) {
            readTexts(pack.getEntry(part));
        }
    }

    /**
     * One part of the text pack; its texts stay until unloadSlot.
     */
    static void loadPart(String name, int part) {
        if (!name.equals(textPackName)) {
            textPack = openPack(name);
            textPackName = name;
        }
        textParts[part] = readTexts(textPack.getEntry(part));
    }

    private static Pack openPack(String name) {
        try {
            return Pack.open(midlet, "MCGhighschoolhookups" + name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int[] readTexts(byte[] data) {
        int first = readShort(data, 0) & 0xFFFF;
        int count = readShort(data, 2) & 0xFFFF;
        if (texts.length < first + count) {
            String[] grown = new String[first + count];
            System.arraycopy(texts, 0, grown, 0, texts.length);
            texts = grown;
        }
        for (int i = 0, at = 4; i < count; i++) {
            int length = readShort(data, at) & 0xFFFF;
            try {
                texts[first + i] = new String(data, at + 2, length, encoding);
            } catch (IOException e) {
                texts[first + i] = new String(data, at + 2, length);
            }
            at += 2 + length;
        }
        return new int[] {first, count};
    }

    static boolean isSlotUsed(int part) {
        return textParts[part] != null;
    }

    static void unloadSlot(int part) {
        int[] range = textParts[part];
        for (int i = 0; i < range[1]; i++) {
            texts[range[0] + i] = null;
        }
        textParts[part] = null;
    }

    /**
     * Drops every part, as for a new language.
     */
    static void prepareStorage() {
        for (int part = 0; part < textParts.length; part++) {
            if (textParts[part] != null) {
                unloadSlot(part);
            }
        }
        textPack = null;
        textPackName = null;
    }

    /**
     * The text, or "" while it is not loaded.
     */
    static String getText(int id) {
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    /**
     * The first \%x token of the text becomes the argument.
     */
    static String formatWithArg(String text, String arg) {
        int at = text.indexOf("\\%");
        return at < 0 || at + 3 > text.length() ? text : text.substring(0, at) + arg + text.substring(at + 3);
    }

    /**
     * "$" and the value in groups of three digits, with the language's group mark.
     */
    static String formatCurrency(int value, int language) {
        String digits = String.valueOf(Math.abs(value));
        char mark = language == 0 || language == 7 || language == 8 ? ',' : '.';
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(mark);
            }
            text.append(digits.charAt(i));
        }
        return (value < 0 ? "-$" : "$") + text;
    }

    // ---- saves: one record per store

    /**
     * The saved bytes, or null if there are none.
     */
    static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(midlet, name, false);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(midlet, name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the loading state; -1 marks the end of a load.
     */
    static void requestExit(int state) {
        loadState = state;
    }
}
