/*
 * Holds tunable settings as public static fields with literal starting values: screen size, tile
 * and buffer sizes, frame and sound rates, fixed-point movement steps, and many on/off switches.
 * No field is final, so each one is a plain mutable global, not a compile-time constant. Any
 * reader sees whatever value was last written to it at run time. The class has no methods, so the
 * fields can be read and written in any order.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * The class is declared final and package-private. Only classes in this package can reach these
 * fields, and no subclass can add to them.
 */
final class Config {
    /**
     * 240 by 320 is a 3:4 portrait area. With tileSize 16 it holds 240 / 16 = 15 columns and 320 /
     * 16 = 20 rows of whole tiles.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Every flagN field in this class starts true. Every boolean that starts false is among the
     * named switches from preloadSounds onward.
     */
    public static boolean flag1 = true;
    public static boolean flag2 = true;
    public static int value1 = 25;
    public static boolean flag3 = true;
    public static int value2 = 1;
    public static boolean flag4 = true;
    public static boolean flag5 = true;
    public static boolean flag6 = true;
    public static boolean flag7 = true;
    /**
     * 16 is 1 << 4, a power of two, as powerOfTwoTiles below declares.
     */
    public static int tileSize = 16;
    public static boolean flag8 = true;
    /**
     * -1 is a value that no zero-based array index can take.
     */
    public static int noneIndex = -1;
    public static boolean flag9 = true;
    public static int value3 = -6;
    public static int value4 = -7;
    public static int value5 = -5;
    /**
     * leftSoftKey and rightSoftKey hold -1 and -2. Together with value3 to value7 around them,
     * this block takes each of the seven values -1 through -7 exactly once.
     */
    public static int leftSoftKey = -1;
    public static int rightSoftKey = -2;
    public static int value6 = -3;
    public static int value7 = -4;
    public static boolean flag10 = true;
    public static int scrollIndex = 8;
    public static int scrollOffset = 8;
    public static boolean flag11 = true;
    public static boolean flag12 = true;
    public static boolean flag13 = true;
    public static int firstVisibleRow = 40;
    public static int maxScroll = 9;
    public static boolean fromCinematic = true;
    public static int visibleRows = 3;
    public static boolean flag14 = true;
    public static boolean flag15 = true;
    public static boolean flag16 = true;
    public static boolean flag17 = true;
    public static boolean flag18 = true;
    public static boolean flag19 = true;
    public static boolean cinematicRequested = true;
    public static boolean flag20 = true;
    public static int value8 = 7;
    /**
     * 256 equals 1 << fixedPointShift, the fixed-point value for 1.
     */
    public static int value9 = 256;
    public static boolean flag21 = true;
    public static int value10 = -1;
    public static boolean flag22 = true;
    public static int value11 = 4;
    public static boolean flag23 = true;
    public static boolean flag24 = true;
    public static int value12 = 15;
    public static int value13 = 16;
    public static int value14 = 16000;
    public static int value15 = -1;
    public static boolean flag25 = true;
    public static boolean flag26 = true;
    public static boolean flag27 = true;
    public static boolean flag28 = true;
    public static boolean flag29 = true;
    public static boolean flag30 = true;
    public static boolean flag31 = true;
    public static boolean flag32 = true;
    public static boolean flag33 = true;
    public static boolean timerRunning = true;
    public static boolean flag34 = true;
    public static boolean flag35 = true;
    public static int pageIndex = 55;
    public static boolean flag36 = true;
    public static boolean flag37 = true;
    public static boolean flag38 = true;
    public static boolean flag39 = true;
    public static boolean flag40 = true;
    public static boolean flag41 = true;
    public static boolean flag42 = true;
    public static boolean flag43 = true;
    public static boolean flag44 = true;
    public static boolean flag45 = true;
    public static boolean flag46 = true;
    public static boolean flag47 = true;
    public static boolean flag48 = true;
    public static boolean flag49 = true;
    public static boolean flag50 = true;
    public static boolean flag51 = true;
    public static boolean flag52 = true;
    public static boolean flag53 = true;
    public static boolean flag54 = true;
    public static boolean flag55 = true;
    public static boolean flag56 = true;
    public static boolean flag57 = true;
    public static boolean flag58 = true;
    public static boolean flag59 = true;
    public static int savedLevel = 16;
    public static boolean flag60 = true;
    public static boolean flag61 = true;
    public static boolean flag62 = true;
    public static boolean flag63 = true;
    public static int menuDepth = 500;
    public static boolean restartPending = true;
    public static boolean flag64 = true;
    public static boolean flag65 = true;
    public static boolean flag66 = true;
    public static boolean flag67 = true;
    public static boolean flag68 = true;
    public static boolean flag69 = true;
    public static boolean flag70 = true;
    public static boolean flag71 = true;
    public static boolean flag72 = true;
    public static boolean flag73 = true;
    public static boolean flag74 = true;
    public static boolean flag75 = true;
    public static boolean flag76 = true;
    public static boolean flag77 = true;
    /**
     * Fixed-point values keep this many fraction bits: 1 << 8 = 256 stands for 1.
     */
    public static int fixedPointShift = 8;
    /**
     * frameRate and soundUpdateRate both start at 20. They are separate fields, so changing one
     * leaves the other as it is.
     */
    public static int frameRate = 20;
    /**
     * Length of the line-break buffers copied out of SpriteSheet's line data.
     */
    public static int maxLines = 64;
    /**
     * 256 is the number of values one unsigned byte can hold, 0 to 255.
     */
    public static int paletteSize = 256;
    public static int scriptVarCount = 64;
    /**
     * shortBufferSize and slotCount are both 1024, that is 1 << 10.
     */
    public static int shortBufferSize = 1024;
    public static int slotCount = 1024;
    public static int bankCount = 8;
    public static int tileLayerCount = 3;
    /**
     * These three start at zero, the same value an int field holds without an initializer.
     */
    public static int displayFlags = 0;
    public static int selectionX = 0;
    public static int selectionY = 0;
    /**
     * Player moves: nudgeStep and probeOffset are fixed-point pixels, powerStep and powerMax the
     * shooter's fixed-point power.
     */
    public static int nudgeStep = 256;
    /**
     * With 8 fraction bits, 1024 >> 8 = 4, so probeOffset is 4 pixels, or four nudgeSteps of one
     * pixel each.
     */
    public static int probeOffset = 1024;
    /**
     * powerStep 128 is 0.5 in fixed point and powerMax 1280 is 5.0. Reaching powerMax from zero
     * therefore takes 1280 / 128 = 10 steps.
     */
    public static int powerStep = 128;
    public static int powerMax = 1280;
    public static int soundChannelCount = 2;
    public static int soundQueueLength = 8;
    public static int soundUpdateRate = 20;
    public static boolean soundEnabled = true;
    public static boolean soundThreadEnabled = true;
    /**
     * These three prefetch and preload switches start false, while every other sound switch in
     * this block starts true.
     */
    public static boolean preloadSounds = false;
    public static boolean keepSoundsPrefetched = false;
    public static boolean prefetchOnLoad = false;
    public static boolean volumeControlEnabled = true;
    public static boolean rewindBeforePlay = true;
    public static boolean soundDurationSupported = true;
    public static boolean stopAllSoundsEnabled = true;
    public static boolean powerOfTwoTiles = true;
    public static boolean trackDirtyRects = false;
    public static boolean skipHiddenLayer = false;
    public static boolean offsetFlippedTiles = false;
    public static boolean drawFinishedAnimations = false;
    public static boolean primaryEffectEnabled = true;
    public static boolean secondaryEffectEnabled = true;
    public static boolean useSaveBuffers = false;
    /**
     * False: GLoftHUHS runs the loop on its own thread.
     */
    public static boolean useDirectStart = false;
    public static boolean wideMode = false;
    public static boolean fullTextSet = true;
    public static boolean lineBreakTriples = false;
    public static boolean colorCodesEnabled = true;
    public static boolean useLineHeight = true;
    public static boolean hasFrameMarkers = true;
    public static boolean useExtendedModuleIds = false;
    public static boolean useAtanTable = true;
    public static boolean alphaSupported = true;
    public static boolean lowDetail = false;
}
