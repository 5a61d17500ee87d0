/*
 * Renders scrolling tile-map layers, plays sound through per-channel command queues, and animates
 * one sprite sequence per instance. Layers are set up by initBuffers and then initLayer. drawLayer
 * keeps a wrapping off-screen buffer image in step with the scroll offset: it redraws only the
 * tile rows and columns that came into view, then copies the buffer to the screen in up to four
 * pieces. Sound requests are pushed into a ring per channel by enqueue and carried out by
 * processQueues, either from the background thread started in initTables or inline from
 * startPumping. Each instance holds a sprite sheet, a sequence and a frame; advance moves the
 * frame forward by elapsed time and paint draws it.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.Graphics;
import app.ui.Image;
import a.a.c.Manager;
import a.a.c.Player;
import a.a.c.a.VolumeControl;

import java.io.ByteArrayInputStream;

/**
 * Runnable so that the single instance created in initTables can serve as the sound thread body.
 * All layer and sound state is static, while the instance fields belong to one animation.
 */
final class MediaLayerPlayer implements Runnable {
    /**
     * Number of tile layers; sizes every per-layer array made in initBuffers.
     */
    private static int layerCount = Config.tileLayerCount;
    /**
     * Graphics of each layer's buffer image, one slot per layer; every layer after 0 holds the
     * same object as layer 0.
     */
    private static Graphics[][] bitmaps;
    /**
     * Each layer's buffer image, shared with layer 0 in the same way as bitmaps.
     */
    private static Image[][] images;
    /**
     * Sixteen ints per layer. Indices 0 and 1 must both be 1 for drawing, 2 and 3 hold the map
     * size in tiles, and 5 and 6 the map size in pixels. Indices 7 and 8 hold the buffer image
     * size, 9 to 12 the first column, first row, last column and last row already in the buffer,
     * 13 and 14 the scroll offset, and 15 the flag bits.
     */
    private static int[][] layerState;
    /**
     * Per layer, plane 0 holds one tile index byte per map cell in row-major order, and plane 1,
     * which may be null, holds one flags byte per cell.
     */
    private static byte[][][] tileData;
    /**
     * View width and height at 0 and 1, tile width, shift and mask at 2 to 4, and tile height,
     * shift and mask at 5 to 7; filled by initBuffers.
     */
    private static int[] dimensions;
    /**
     * Per layer, up to six buffer rectangles of x, y, width and height recorded by drawTiles;
     * drawSprites reads only layer 0's.
     */
    private static int[][][] clipRects;
    /**
     * Rectangles recorded since drawLayer last reset the count; one counter shared by all layers.
     */
    private static int clipCount;
    /**
     * Sprite sheet each layer draws its tiles from, set by initLayer.
     */
    private static SpriteSheet[] frames;
    /**
     * Layer that drawLayer(-1) passes over when Config.skipHiddenLayer is on.
     */
    private static int lastSkipped = -1;
    /**
     * Sequence value stored when no animation is selected.
     */
    static int noSelection = -1;
    /**
     * Milliseconds per animation time unit; a frame rate of 20 gives 50.
     */
    private static int frameMs = 1000 / Config.frameRate;
    /**
     * Raw sound bytes per track slot; loadTrack clears a slot again once a preloaded player has
     * been built from it.
     */
    private static byte[][] trackData;
    /**
     * Resource size kept with each track and handed to GameCanvas.setResourceSize before a player
     * is created from its bytes.
     */
    private static int[] trackSizes;
    /**
     * Number of track slots, set to 31 by initTables.
     */
    private static int slotCount;
    private static final int playerCount = Config.soundChannelCount;
    /**
     * Player currently attached to each channel, null while the channel is idle.
     */
    private static Player[] players;
    /**
     * Per track slot, a player built at load time when Config.preloadSounds is on; startTrack
     * reuses it and stopPlayer leaves it open.
     */
    private static Player[] preloadedPlayers;
    /**
     * Track slot attached to each channel, -1 for none.
     */
    private static int[] currentTracks;
    /**
     * Per channel, the priority of the command that started the current playback; startTrack
     * compares new requests against it.
     */
    private static int[] loopsLeft;
    /**
     * Per channel: 0 no player, 1 player ready or stopped, 2 playing, 3 paused.
     */
    private static int[] states;
    /**
     * Per channel, the volume of the last started command, scaled by masterVolume in
     * setMasterVolume.
     */
    private static int[] volumes;
    /**
     * Per channel, the loop count of the last started command.
     */
    private static int[] loopCounts;
    /**
     * Flat ring storage of soundQueueLength slots of five ints for each channel, addressed through
     * queueIndex.
     */
    private static int[] commandQueue;
    /**
     * Slot of the oldest pending command for each channel.
     */
    private static int[] queueHeads;
    /**
     * Number of pending commands for each channel, cancelled ones included.
     */
    private static int[] queueCounts;
    /**
     * Set by initTables; while it is false, enqueue drops commands and the playback calls do
     * nothing.
     */
    private static boolean active;
    /**
     * Marks that processQueues is running, so that a second caller returns at once when the sound
     * thread is used.
     */
    private static boolean dispatching;
    /**
     * Scratch command filled by popCommand: five command ints, then at index 5 the queue count
     * seen before the pop, which is 0 when nothing was taken.
     */
    private static int[] currentCommand;
    /**
     * Sound thread; run keeps looping while this is non-null.
     */
    private static Thread playerThread;
    private static MediaLayerPlayer instance;
    /**
     * Global volume in percent, 100 after initTables.
     */
    static int masterVolume;
    /**
     * Sprite sheet the animation reads its frames from.
     */
    SpriteSheet source;
    /**
     * Position paint passes to paintAnimFrame, with originY.
     */
    int originX;
    int originY;
    /**
     * Selected animation sequence, negative for none.
     */
    int sequence;
    /**
     * Index of the current frame within the sequence.
     */
    int frame;
    /**
     * Transform passed to paintAnimFrame, in the numbering setTransform converts into.
     */
    private int transform;
    /**
     * Milliseconds accumulated toward the current frame's duration, already multiplied by speed.
     */
    private int elapsed;
    /**
     * True once the last repeat has ended; play clears it.
     */
    private boolean finished;
    /**
     * Repeats still to run after the current pass: 0 means this pass is the last, and a negative
     * value means endless.
     */
    private int repeatsLeft;
    private int overrideIndex;
    private int speed = 1;
    /**
     * Parameter for effect 11 in paint, -1 when off.
     */
    private int primaryValue;
    /**
     * Parameter for effect 10, or the second parameter of effect 11; -1 when off.
     */
    private int auxValue;
    /**
     * Set by initBuffers; the layer methods return early until then.
     */
    private static boolean initialized = false;

    static {
        // Unused lookup tables
        short[] indexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
        short[] stepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
                80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
                598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
                3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
                15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    }

    /**
     * Leaves the animation idle with no sheet; initTables uses this form for the sound thread
     * instance.
     */
    MediaLayerPlayer() {
        this.resetState();
    }

    /**
     * Places the animation at x, y. setSource then leaves no sequence selected, so nothing is
     * drawn until play is called.
     */
    MediaLayerPlayer(SpriteSheet spriteSheet, int x, int y) {
        this.resetState();
        this.originX = x;
        this.originY = y;
        this.setSource(spriteSheet);
    }

    /**
     * Masks the byte to 0..255 so that tile values above 127 are not read as negative; drawTiles
     * treats 255 as an empty cell.
     */
    private static int byteAt(int layer, int plane, int index) {
        return MediaLayerPlayer.tileData[layer][plane][index] & 255;
    }

    /**
     * True when the slot still holds raw bytes or, after preloading, a player built from them;
     * slots out of range or not yet allocated give false.
     */
    static boolean hasTrack(int track) {
        return !(MediaLayerPlayer.trackData == null || track >= MediaLayerPlayer.trackData.length || MediaLayerPlayer.trackData[track] == null) || !(MediaLayerPlayer.preloadedPlayers == null || track >= MediaLayerPlayer.preloadedPlayers.length || MediaLayerPlayer.preloadedPlayers[track] == null);
    }

    /**
     * A channel counts as playing when its player reports state 400; false when sound is off, not
     * yet initialised, or the channel has no player.
     */
    protected static boolean isPlaying(int channel) {
        return Config.soundEnabled && MediaLayerPlayer.active && channel < playerCount && MediaLayerPlayer.players[channel] != null && MediaLayerPlayer.players[channel].getState() == 400;
    }

    /**
     * Stores a layer's scroll offset, with y passed through flipY. With flag 16, x is kept within
     * 0 to pixel width minus view width minus 1, and flag 32 does the same for y; for a 640 pixel
     * wide map and a 240 wide view, x = 500 becomes 399.
     */
    static final void setOffset(int layer, int x, int y) {
        MediaLayerPlayer.layerState[layer][13] = x;
        MediaLayerPlayer.layerState[layer][14] = MediaLayerPlayer.flipY(layer, y);
        if (MediaLayerPlayer.hasFlag(layer, 16)) {
            if (MediaLayerPlayer.layerState[layer][13] < 0) {
                MediaLayerPlayer.layerState[layer][13] = 0;
            } else if (MediaLayerPlayer.layerState[layer][13] + MediaLayerPlayer.dimensions[0] >= MediaLayerPlayer.layerState[layer][5]) {
                MediaLayerPlayer.layerState[layer][13] = MediaLayerPlayer.layerState[layer][5] - MediaLayerPlayer.dimensions[0] - 1;
            }
        }
        if (MediaLayerPlayer.hasFlag(layer, 32)) {
            if (MediaLayerPlayer.layerState[layer][14] < 0) {
                MediaLayerPlayer.layerState[layer][14] = 0;
            } else if (MediaLayerPlayer.layerState[layer][14] + MediaLayerPlayer.dimensions[1] >= MediaLayerPlayer.layerState[layer][6]) {
                MediaLayerPlayer.layerState[layer][14] = MediaLayerPlayer.layerState[layer][6] - MediaLayerPlayer.dimensions[1] - 1;
            }
        }
    }

    /**
     * Attaches map data to a layer and sizes its buffer; does nothing before initBuffers. The
     * header's first two shorts give the map width and height in tiles. The flags end with
     * clamping on for both axes and wrapping and flip off.
     */
    static void initLayer(int layer, byte[] header, byte[] tiles, byte[] tileFlags, SpriteSheet spriteSheet) {
        if (initialized) {
            // Replaces the layer's state with fresh zeros, clearing all flags, but keeps its image
            // arrays.
            MediaLayerPlayer.allocLayer(layer, false);
            MediaLayerPlayer.tileData[layer][0] = tiles;
            MediaLayerPlayer.tileData[layer][1] = tileFlags;
            MediaLayerPlayer.layerState[layer][2] = GameCanvas.readShort(header, 0);
            MediaLayerPlayer.layerState[layer][3] = GameCanvas.readShort(header, 2);
            // Pixel size of the whole map; a map 40 tiles wide with 16 pixel tiles is 640 pixels
            // wide.
            MediaLayerPlayer.layerState[layer][5] = MediaLayerPlayer.layerState[layer][2] * MediaLayerPlayer.dimensions[2];
            MediaLayerPlayer.layerState[layer][6] = MediaLayerPlayer.layerState[layer][3] * MediaLayerPlayer.dimensions[5];
            MediaLayerPlayer.frames[layer] = spriteSheet;
            try {
                if (Config.powerOfTwoTiles) {
                    // The buffer is the view rounded down to whole tiles plus one tile, and must
                    // be at least one full tile larger than the view. A 240 view with 16 pixel
                    // tiles gives 240 + 16 = 256. A 250 view also gives 256, which is less than a
                    // tile larger, so it grows to 272.
                    MediaLayerPlayer.layerState[layer][7] = (MediaLayerPlayer.dimensions[0] & ~MediaLayerPlayer.dimensions[4]) + MediaLayerPlayer.dimensions[2] * 1;
                    MediaLayerPlayer.layerState[layer][8] = (MediaLayerPlayer.dimensions[1] & ~MediaLayerPlayer.dimensions[7]) + MediaLayerPlayer.dimensions[5] * 1;
                    if (MediaLayerPlayer.layerState[layer][7] - MediaLayerPlayer.dimensions[0] < MediaLayerPlayer.dimensions[2]) {
                        int[] state = MediaLayerPlayer.layerState[layer];
                        state[7] = state[7] + MediaLayerPlayer.dimensions[2];
                    }
                    if (MediaLayerPlayer.layerState[layer][8] - MediaLayerPlayer.dimensions[1] < MediaLayerPlayer.dimensions[5]) {
                        int[] state = MediaLayerPlayer.layerState[layer];
                        state[8] = state[8] + MediaLayerPlayer.dimensions[5];
                    }
                } else {
                    int[] state;
                    // Same sizing without shifts: a view that is not a whole number of tiles gets
                    // two extra tiles and an exact one gets one. So 250 gives 250 - 10 + 32 = 272,
                    // and 240 gives 256.
                    int extraCol = MediaLayerPlayer.dimensions[0] % MediaLayerPlayer.dimensions[2] != 0 ? 1 : 0;
                    int[] widthState = MediaLayerPlayer.layerState[layer];
                    widthState[7] = MediaLayerPlayer.dimensions[0] - MediaLayerPlayer.dimensions[0] % MediaLayerPlayer.dimensions[2] + MediaLayerPlayer.dimensions[2] * (extraCol + 1);
                    int extraRow = MediaLayerPlayer.dimensions[1] % MediaLayerPlayer.dimensions[5] != 0 ? 1 : 0;
                    state = MediaLayerPlayer.layerState[layer];
                    state[8] = MediaLayerPlayer.dimensions[1] - MediaLayerPlayer.dimensions[1] % MediaLayerPlayer.dimensions[5] + MediaLayerPlayer.dimensions[5] * (extraRow + 1);
                }
                // Only layer 0 creates the buffer image. Other layers reuse it, so layer 0 must be
                // initialised first. The image is rebuilt only when its size changes, and layer
                // 0 always turns on dirty tracking.
                if (layer == 0) {
                    if (MediaLayerPlayer.images[layer][0] == null || MediaLayerPlayer.images[layer][0].getWidth() != MediaLayerPlayer.layerState[layer][7] || MediaLayerPlayer.images[layer][0].getHeight() != MediaLayerPlayer.layerState[layer][8]) {
                        MediaLayerPlayer.images[layer][0] = Image.createImage(MediaLayerPlayer.layerState[layer][7], MediaLayerPlayer.layerState[layer][8]);
                        MediaLayerPlayer.bitmaps[layer][0] = MediaLayerPlayer.images[layer][0].getGraphics();
                    }
                    if (Config.trackDirtyRects) {
                        MediaLayerPlayer.setFlag(layer, 64, true);
                    }
                } else {
                    MediaLayerPlayer.images[layer][0] = MediaLayerPlayer.images[0][0];
                    MediaLayerPlayer.bitmaps[layer][0] = MediaLayerPlayer.bitmaps[0][0];
                }
                // Marks the layer as drawing through the buffer. If anything above throws, the
                // catch skips this, and drawLayer draws the tiles straight to the target instead.
                MediaLayerPlayer.setFlag(layer, 4, true);
            }
            catch (Exception e) {
            }
            // Setting every stored range to -1 makes the next drawLayer see all rows as new and
            // redraw the whole buffer.
            MediaLayerPlayer.layerState[layer][9] = -1;
            MediaLayerPlayer.layerState[layer][10] = -1;
            MediaLayerPlayer.layerState[layer][11] = -1;
            MediaLayerPlayer.layerState[layer][12] = -1;
            // Indices 0 and 1 both set to 1 enable drawLayer for this layer.
            MediaLayerPlayer.layerState[layer][0] = 1;
            MediaLayerPlayer.layerState[layer][1] = 1;
            MediaLayerPlayer.layerState[layer][13] = 0;
            MediaLayerPlayer.layerState[layer][14] = 0;
            MediaLayerPlayer.setFlag(layer, 1, false);
            MediaLayerPlayer.setFlag(layer, 16, true);
            MediaLayerPlayer.setFlag(layer, 2, false);
            MediaLayerPlayer.setFlag(layer, 32, true);
            MediaLayerPlayer.setFlag(layer, 8, false);
        }
    }

    /**
     * Pops the oldest command of a channel into command[0..4] and puts the count before the pop in
     * command[5], so callers test command[5] > 0 to know a command was taken. Synchronized with
     * enqueue, which may run on another thread when the sound thread is on.
     */
    private static synchronized void popCommand(int channel, int[] command) {
        command[5] = MediaLayerPlayer.queueCounts[channel];
        if (MediaLayerPlayer.queueCounts[channel] > 0) {
            int index = MediaLayerPlayer.queueIndex(channel, MediaLayerPlayer.queueHeads[channel]);
            System.arraycopy(MediaLayerPlayer.commandQueue, index, command, 0, 5);
            MediaLayerPlayer.queueHeads[channel] = MediaLayerPlayer.wrapIndex(MediaLayerPlayer.queueHeads[channel] + 1);
            int[] counts = MediaLayerPlayer.queueCounts;
            counts[channel] = counts[channel] - 1;
        }
    }

    /**
     * Brings one layer, or every layer for -1, up to date and draws it to graphics at x, y; a null
     * graphics only updates the buffer. Buffered layers redraw just the tile rows and columns that
     * entered the view since the last call and then copy the buffer. Other layers draw every
     * visible tile directly.
     */
    private static void drawLayer(Graphics graphics, int x, int y, int layer) {
        if (!initialized) {
            return;
        }
        int viewWidth = MediaLayerPlayer.dimensions[0];
        int viewHeight = MediaLayerPlayer.dimensions[1];
        if (layer == -1) {
            // Layers are drawn in index order, so a higher index is painted over a lower one.
            for (int i = 0; i < layerCount; ++i) {
                if (Config.skipHiddenLayer && i == lastSkipped) continue;
                MediaLayerPlayer.drawLayer(graphics, x, y, i);
            }
            return;
        }
        int[] state = MediaLayerPlayer.layerState[layer];
        if (state[0] != 1 || state[1] != 1) {
            return;
        }
        int scrollX = state[13];
        int scrollY = state[14];
        if (MediaLayerPlayer.hasFlag(layer, 4)) {
            int clipX;
            int clipY;
            int clipWidth;
            int clipHeight;
            // The target's clip is saved so it can be set again before and after each copied
            // piece.
            if (GameCanvas.hasClip(graphics)) {
                clipX = GameCanvas.getClipX(graphics);
                clipY = GameCanvas.getClipY(graphics);
                clipWidth = GameCanvas.getClipWidth(graphics);
                clipHeight = GameCanvas.getClipHeight(graphics);
            } else {
                clipHeight = 0;
                clipWidth = 0;
                clipY = 0;
                clipX = 0;
            }
            int firstCol;
            int firstRow;
            int lastCol;
            int lastRow;
            // Visible tile range. Right shifts floor negative offsets, so scrollX = -5 gives first
            // column -1; with scrollX = 0 and a 240 view, the last column is 240 >> 4 = 15.
            if (Config.powerOfTwoTiles) {
                firstCol = scrollX >> MediaLayerPlayer.dimensions[3];
                firstRow = scrollY >> MediaLayerPlayer.dimensions[6];
                lastCol = MediaLayerPlayer.dimensions[0] + scrollX >> MediaLayerPlayer.dimensions[3];
                lastRow = MediaLayerPlayer.dimensions[1] + scrollY >> MediaLayerPlayer.dimensions[6];
            } else {
                // Division truncates toward zero, so a negative offset is first pushed one tile
                // further left: -5 becomes -21, giving column -1. The last column comes from the
                // buffer width, 256 / 16 + first - 1, which spans 16 columns.
                int adjustedX = scrollX < 0 ? scrollX - MediaLayerPlayer.dimensions[2] : scrollX;
                int adjustedY = scrollY < 0 ? scrollY - MediaLayerPlayer.dimensions[5] : scrollY;
                firstCol = adjustedX / MediaLayerPlayer.dimensions[2];
                firstRow = adjustedY / MediaLayerPlayer.dimensions[5];
                lastCol = state[7] / MediaLayerPlayer.dimensions[2] + firstCol - 1;
                lastRow = state[8] / MediaLayerPlayer.dimensions[5] + firstRow - 1;
            }
            // Rows that became visible since the last update
            int rowEnd;
            int rowStart;
            // New rows are found by comparing with the stored range at 10 and 12. An unchanged
            // range gives none. Moving up gives the rows above the old first row, or all rows when
            // the ranges do not overlap. Moving down gives the rows after the old last row;
            // scrolling from rows 0..20 to 1..21 gives rowStart = rowEnd = 21.
            if (state[10] == firstRow && state[12] == lastRow) {
                rowEnd = 0;
                rowStart = 0;
            } else if (state[10] >= firstRow && state[12] >= lastRow) {
                if (state[10] > lastRow) {
                    rowEnd = lastRow;
                    rowStart = firstRow;
                } else {
                    rowEnd = state[10] - 1;
                    rowStart = firstRow;
                }
            } else if (state[12] < firstRow) {
                rowEnd = lastRow;
                rowStart = firstRow;
            } else {
                rowStart = state[12] + 1;
                rowEnd = lastRow;
            }
            // Dirty rectangles are collected afresh for each buffered layer update.
            if (Config.trackDirtyRects && MediaLayerPlayer.hasFlag(layer, 64)) {
                clipCount = 0;
            }
            // A column change follows the same rules as rows, after which the stored column range
            // is replaced.
            if (state[9] != firstCol || state[11] != lastCol) {
                int colEnd;
                int colStart;
                if (state[9] >= firstCol && state[11] >= lastCol) {
                    if (state[9] > lastCol) {
                        colEnd = lastCol;
                        colStart = firstCol;
                    } else {
                        colEnd = state[9] - 1;
                        colStart = firstCol;
                    }
                } else if (state[11] < firstCol) {
                    colEnd = lastCol;
                    colStart = firstCol;
                } else {
                    colStart = state[11] + 1;
                    colEnd = lastCol;
                }
                // Rows drawn for the new columns leave out the rows that the row pass below draws
                // anyway. Counts given to drawTiles are one less than the number of tiles, so when
                // the row ranges do not overlap the span drops to -1 and this pass is skipped.
                int rowSpan = lastRow - firstRow;
                int spanStart;
                if (state[10] == firstRow && state[12] == lastRow) {
                    spanStart = firstRow;
                } else if (state[10] >= firstRow && state[12] >= lastRow) {
                    rowSpan -= rowEnd - rowStart + 1;
                    spanStart = firstRow + (rowEnd - rowStart + 1);
                } else {
                    rowSpan -= rowEnd - rowStart + 1;
                    spanStart = firstRow;
                }
                if (rowSpan >= 0) {
                    MediaLayerPlayer.drawTiles(MediaLayerPlayer.bitmaps[layer][0], layer, colStart, spanStart, colEnd - colStart, rowSpan, 0, 0);
                }
                state[9] = firstCol;
                state[11] = lastCol;
            }
            if (state[10] != firstRow || state[12] != lastRow) {
                // New rows are drawn across the full visible column range, which includes any new
                // columns.
                MediaLayerPlayer.drawTiles(MediaLayerPlayer.bitmaps[layer][0], layer, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
                state[10] = firstRow;
                state[12] = lastRow;
            }
            // Copying out of the buffer starts here; without graphics, only the buffer was
            // refreshed.
            if (graphics != null) {
                boolean clipped = false;
                int srcX;
                // With neither wrapping nor clamping on x, an offset past a map edge pins the
                // source to that edge and moves the destination instead, and clipped asks
                // drawRegion to keep to the screen. With either flag set, negative offsets are
                // brought forward by whole buffer widths.
                if (!MediaLayerPlayer.hasFlag(layer, 17)) {
                    if (scrollX < 0) {
                        srcX = 0;
                        clipped = true;
                        x -= scrollX;
                    } else if (scrollX > state[5] - viewWidth) {
                        x -= scrollX - (state[5] - viewWidth);
                        srcX = state[5] - viewWidth;
                        clipped = true;
                    } else {
                        srcX = scrollX;
                    }
                } else {
                    for (srcX = scrollX; srcX < 0; srcX += state[7]) {
                    }
                }
                if (!MediaLayerPlayer.hasFlag(layer, 34)) {
                    if (scrollY < 0) {
                        y -= scrollY;
                        clipped = true;
                        scrollY = 0;
                    } else if (scrollY > state[6] - viewHeight) {
                        y -= scrollY - (state[6] - viewHeight);
                        scrollY = state[6] - viewHeight;
                        clipped = true;
                    }
                } else {
                    while (scrollY < 0) {
                        scrollY += state[8];
                    }
                }
                // Buffer positions of the view's left and right edges; an endX not beyond startX
                // means the view wraps past the buffer's right edge. With a 256 buffer, a 240 view
                // and srcX = 100, startX = 100 and endX = 84, so the view is copied as 156 pixels
                // from 100 and 84 pixels from 0.
                int startX = srcX % state[7];
                int startY = scrollY % state[8];
                int endX = (srcX + viewWidth) % state[7];
                int endY = (scrollY + viewHeight) % state[8];
                // drawRegion changes the clip through GameCanvas.clipRect, so the saved clip is
                // set again before every piece and once more at the end.
                GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                // The view is copied as one, two or four pieces, depending on whether it wraps
                // horizontally, vertically or both.
                if (endX > startX) {
                    if (endY > startY) {
                        MediaLayerPlayer.drawRegion(graphics, layer, startX, startY, viewWidth, viewHeight, x, y, clipped);
                    } else {
                        MediaLayerPlayer.drawRegion(graphics, layer, startX, startY, viewWidth, viewHeight - endY, x, y, clipped);
                        GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        MediaLayerPlayer.drawRegion(graphics, layer, startX, 0, viewWidth, endY, x, y + (viewHeight - endY), clipped);
                    }
                } else if (endY > startY) {
                    MediaLayerPlayer.drawRegion(graphics, layer, startX, startY, viewWidth - endX, viewHeight, x, y, clipped);
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    MediaLayerPlayer.drawRegion(graphics, layer, 0, startY, endX, viewHeight, x + (viewWidth - endX), y, clipped);
                } else {
                    MediaLayerPlayer.drawRegion(graphics, layer, startX, startY, viewWidth - endX, viewHeight - endY, x, y, clipped);
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    MediaLayerPlayer.drawRegion(graphics, layer, startX, 0, viewWidth - endX, endY, x, viewHeight - endY + y, clipped);
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    MediaLayerPlayer.drawRegion(graphics, layer, 0, startY, endX, viewHeight - endY, viewWidth - endX + x, y, clipped);
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    MediaLayerPlayer.drawRegion(graphics, layer, 0, 0, endX, endY, viewWidth - endX + x, viewHeight - endY + y, clipped);
                }
                GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
            }
        } else if (graphics != null) {
            int col;
            int row;
            int cols;
            int rows;
            int offsetX;
            int offsetY;
            // Unbuffered path: find the top-left tile, the number of tiles that cover the view,
            // and how far that tile starts left of or above the view. With scrollX = 21, col is 1,
            // offsetX = 16 - 21 = -5 and cols = 15. drawTiles draws cols + 1 = 16 tiles, which
            // covers the 5 pixel shift.
            if (Config.powerOfTwoTiles) {
                col = scrollX >> MediaLayerPlayer.dimensions[3];
                row = scrollY >> MediaLayerPlayer.dimensions[6];
                int fullCols = viewWidth >> MediaLayerPlayer.dimensions[3];
                cols = fullCols << MediaLayerPlayer.dimensions[3] < viewWidth ? fullCols + 1 : fullCols;
                int fullRows = viewHeight >> MediaLayerPlayer.dimensions[6];
                rows = fullRows << MediaLayerPlayer.dimensions[6] < viewHeight ? fullRows + 1 : fullRows;
                offsetX = (col << MediaLayerPlayer.dimensions[3]) - scrollX;
                offsetY = (row << MediaLayerPlayer.dimensions[6]) - scrollY;
            } else {
                int adjustedX = scrollX < 0 ? scrollX - MediaLayerPlayer.dimensions[2] : scrollX;
                int adjustedY = scrollY < 0 ? scrollY - MediaLayerPlayer.dimensions[5] : scrollY;
                col = adjustedX / MediaLayerPlayer.dimensions[2];
                row = adjustedY / MediaLayerPlayer.dimensions[5];
                int fullCols = viewWidth / MediaLayerPlayer.dimensions[2];
                cols = MediaLayerPlayer.dimensions[2] * fullCols < viewWidth ? fullCols + 1 : fullCols;
                int fullRows = viewHeight / MediaLayerPlayer.dimensions[5];
                rows = MediaLayerPlayer.dimensions[5] * fullRows < viewHeight ? fullRows + 1 : fullRows;
                offsetX = MediaLayerPlayer.dimensions[2] * col - scrollX;
                offsetY = MediaLayerPlayer.dimensions[5] * row - scrollY;
            }
            MediaLayerPlayer.drawTiles(graphics, layer, col, row, cols, rows, offsetX + x, offsetY + y);
        }
    }

    /**
     * Draws tiles starting at map column col and row row, for cols + 1 columns and rows + 1 rows,
     * placed from x, y. For a buffered layer, the position becomes the tile's place in the
     * wrapping buffer, and advances wrap to 0 at the buffer edge. The map index wraps around when
     * the layer's wrap flag is set; otherwise the range is trimmed to the map. Cells holding 255
     * are not drawn.
     */
    private static void drawTiles(Graphics graphics, int layer, int col, int row, int cols, int rows, int x, int y) {
        boolean buffered = MediaLayerPlayer.hasFlag(layer, 4);
        boolean wrapX = MediaLayerPlayer.hasFlag(layer, 1);
        boolean wrapY = MediaLayerPlayer.hasFlag(layer, 2);
        int mapWidth = MediaLayerPlayer.layerState[layer][2];
        int mapHeight = MediaLayerPlayer.layerState[layer][3];
        int tileWidth = MediaLayerPlayer.dimensions[2];
        int tileHeight = MediaLayerPlayer.dimensions[5];
        if (buffered) {
            if (Config.powerOfTwoTiles) {
                // Buffer position of the first column. A negative column gives a negative
                // remainder, which is corrected below: col -1 gives -16, then 240 in a 256 buffer.
                x += (col << MediaLayerPlayer.dimensions[3]) % MediaLayerPlayer.layerState[layer][7];
                y += (row << MediaLayerPlayer.dimensions[6]) % MediaLayerPlayer.layerState[layer][8];
            } else {
                x += MediaLayerPlayer.dimensions[2] * col % MediaLayerPlayer.layerState[layer][7];
                y += MediaLayerPlayer.dimensions[5] * row % MediaLayerPlayer.layerState[layer][8];
            }
            if (x < 0) {
                x += MediaLayerPlayer.layerState[layer][7];
            }
            if (y < 0) {
                y += MediaLayerPlayer.layerState[layer][8];
            }
        }
        if (wrapX) {
            while (col < 0) {
                col += mapWidth;
            }
            while (col >= mapWidth) {
                col -= mapWidth;
            }
        } else if (!MediaLayerPlayer.hasFlag(layer, 16)) {
            if (col < 0) {
                x -= col * tileWidth;
                cols += col;
                col = 0;
                if (buffered && x >= MediaLayerPlayer.layerState[layer][7]) {
                    x = 0;
                }
            }
            if (col + cols >= mapWidth) {
                cols = mapWidth - col - 1;
            }
            if (cols < 0) {
                return;
            }
        }
        if (wrapY) {
            while (row < 0) {
                row += mapHeight;
            }
            while (row >= mapHeight) {
                row -= mapHeight;
            }
        } else if (!MediaLayerPlayer.hasFlag(layer, 32)) {
            if (row < 0) {
                y -= row * tileHeight;
                rows += row;
                row = 0;
                if (buffered && y >= MediaLayerPlayer.layerState[layer][8]) {
                    y = 0;
                }
            }
            if (row + rows >= mapHeight) {
                rows = mapHeight - row - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        int drawY = y;
        int drawX = x;
        rowLoop:
        while (rows-- >= 0) {
            int tileCol = col;
            int colsLeft = cols;
            drawX = x;
            while (colsLeft-- >= 0) {
                int index = tileCol + row * mapWidth;
                // Cells past the end of the map are skipped.
                if (index < mapWidth * mapHeight) {
                    int tile = MediaLayerPlayer.byteAt(layer, 0, index);
                    if (tile != 255) {
                        int tileFlags = MediaLayerPlayer.tileData[layer][1] == null ? 0 : MediaLayerPlayer.byteAt(layer, 1, index);
                        // Draw mode 0 gets the cell position unchanged. In other modes, when
                        // Config.offsetFlippedTiles is on, flag bit 1 moves the anchor one tile
                        // right and bit 2 moves it one tile down.
                        if (frames[layer].getDrawMode() == 0) {
                            frames[layer].drawFrame(graphics, tile, drawX, drawY, tileFlags);
                        } else {
                            int tileX;
                            int tileY;
                            if (Config.offsetFlippedTiles) {
                                tileX = (tileFlags & 1) != 0 ? drawX + tileWidth : drawX;
                                tileY = (tileFlags & 2) != 0 ? drawY + tileHeight : drawY;
                            } else {
                                tileY = drawY;
                                tileX = drawX;
                            }
                            frames[layer].drawFrame(graphics, tile, tileX, tileY, tileFlags);
                        }
                    }
                }
                drawX += tileWidth;
                // At the map's right edge, the row continues from column 0 only when wrapping;
                // otherwise the rest of the row is dropped.
                if (++tileCol >= mapWidth) {
                    if (!wrapX) {
                        break;
                    }
                    tileCol = 0;
                }
                if (buffered && drawX >= MediaLayerPlayer.layerState[layer][7]) {
                    drawX = 0;
                }
            }
            drawY += tileHeight;
            // Rows past the map's bottom edge restart at row 0 only when wrapping; otherwise
            // drawing stops.
            if (++row >= mapHeight) {
                if (!wrapY) {
                    break rowLoop;
                }
                row = 0;
            }
            if (buffered && drawY >= MediaLayerPlayer.layerState[layer][8]) {
                drawY = 0;
            }
        }
        // Record the updated buffer area, split where it wraps around the buffer edges
        if (Config.trackDirtyRects && MediaLayerPlayer.hasFlag(layer, 64)) {
            // drawX and drawY end one tile past the last drawn cell. If that end is not beyond the
            // start, the drawing wrapped: the end value is the width of the part at the buffer's
            // left, and the main part runs to the buffer edge. With x = 240 and two columns in a
            // 256 buffer, drawX ends at 16, giving a 16 wide main part and a 16 wide wrapped part.
            int wrappedWidth;
            if (drawX > x) {
                wrappedWidth = 0;
            } else {
                wrappedWidth = drawX;
                drawX = MediaLayerPlayer.layerState[layer][7];
            }
            int wrappedHeight;
            if (drawY > y) {
                wrappedHeight = 0;
            } else {
                wrappedHeight = drawY;
                drawY = MediaLayerPlayer.layerState[layer][8];
            }
            // Parts 0 to 3 are the main rectangle, the horizontally wrapped strip at x 0, the
            // vertically wrapped strip at y 0 and the corner; parts whose wrapped size is 0 are
            // skipped.
            for (int part = 0; part < 4; ++part) {
                if ((part == 1 || part == 3) && wrappedWidth == 0 || (part == 2 || part == 3) && wrappedHeight == 0) continue;
                int[] rect = clipRects[layer][clipCount];
                rect[0] = part != 0 && part != 2 ? 0 : x;
                rect[1] = part != 0 && part != 1 ? 0 : y;
                rect[2] = part != 0 && part != 2 ? wrappedWidth : drawX - x;
                rect[3] = part != 0 && part != 1 ? wrappedHeight : drawY - y;
                ++clipCount;
            }
        }
    }

    /**
     * Copies the buffer region at srcX, srcY of size w by h to destX, destY. It passes the
     * destination rectangle to GameCanvas.clipRect and draws the whole image shifted by the
     * difference between the two positions. With clip set, regions lying fully off screen are
     * skipped and the screen rectangle is applied as well.
     */
    private static void drawRegion(Graphics g, int layer, int srcX, int srcY, int w, int h, int destX, int destY, boolean clip) {
        if (clip) {
            if (destX > GameCanvas.getScreenWidth() || destY > GameCanvas.getScreenHeight() ||
                    destX + w < 0 || destY + h < 0) {
                return;
            }
            GameCanvas.clipRect(g, destX, destY, w, h);
            GameCanvas.clipRect(g, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            g.drawImage(images[layer][0], destX - srcX, destY - srcY, 0);
            return;
        }
        GameCanvas.clipRect(g, destX, destY, w, h);
        g.drawImage(images[layer][0], destX - srcX, destY - srcY, 0);
    }

    /**
     * Draws a sprite frame into layer 0's buffer image at map position x, y, with y passed through
     * flipY. Positions are taken relative to the scroll offset rounded down to a whole tile, which
     * sits at bufferX, bufferY in the buffer. The frame is split into up to four pieces where it
     * crosses the buffer's right or bottom edge.
     */
    static void drawSprites(SpriteSheet spriteSheet, int frame, int x, int y) {
        // With dirty tracking on and no rectangle recorded in this update, there is no area to
        // draw into.
        if (Config.trackDirtyRects && MediaLayerPlayer.clipCount == 0) {
            return;
        }
        int[] state = MediaLayerPlayer.layerState[0];
        int frameX = spriteSheet.getFrameX(frame);
        int frameY = spriteSheet.getFrameY(frame);
        int frameWidth = spriteSheet.getFrameWidth(frame);
        int frameHeight = spriteSheet.getFrameHeight(frame);
        int flippedY = MediaLayerPlayer.flipY(0, y);
        int scrollX = state[13];
        int scrollY = state[14];
        // Tile-aligned scroll: scrollX = 37 gives remainder 5 and alignedX = 32. For a negative
        // offset the remainder is made positive first, so -5 gives 11 and alignedX = -16.
        int modX = scrollX % MediaLayerPlayer.dimensions[2];
        int modY = scrollY % MediaLayerPlayer.dimensions[5];
        int tileOffsetX = scrollX < 0 ? modX + MediaLayerPlayer.dimensions[2] : modX;
        int tileOffsetY = scrollY < 0 ? modY + MediaLayerPlayer.dimensions[5] : modY;
        int alignedX = scrollX - tileOffsetX;
        int alignedY = scrollY - tileOffsetY;
        int relX = x - alignedX;
        int relY = flippedY - alignedY;
        // Negative aligned positions are folded into the buffer only when layer 0 wraps or clamps
        // on that axis.
        int wrappedX = MediaLayerPlayer.hasFlag(0, 17) && alignedX < 0 ? state[7] + alignedX % state[7] : alignedX;
        int wrappedY = MediaLayerPlayer.hasFlag(0, 34) && alignedY < 0 ? state[8] + alignedY % state[8] : alignedY;
        int bufferX = wrappedX % state[7];
        int bufferY = wrappedY % state[8];
        // Distance from the aligned origin's buffer position to the buffer's right and bottom
        // edges. With a 256 buffer and alignedX = 320, bufferX = 64 and splitX = 192, so a frame
        // at relX 200 lands at 200 - 192 = 8, in the strip left of bufferX.
        int splitX = state[7] - bufferX;
        int splitY = state[8] - bufferY;
        Graphics graphics = MediaLayerPlayer.bitmaps[0][0];
        int clipX = GameCanvas.getClipX(graphics);
        int clipY = GameCanvas.getClipY(graphics);
        int clipWidth = GameCanvas.getClipWidth(graphics);
        int clipHeight = GameCanvas.getClipHeight(graphics);
        int remaining = 1;
        if (Config.trackDirtyRects) {
            remaining = MediaLayerPlayer.clipCount;
        }
        // With tracking, each recorded rectangle is tried from last to first and skipped when the
        // frame misses it, after the rectangle is moved into coordinates relative to bufferX,
        // bufferY. Without tracking, the body runs once with no rectangle.
        while (--remaining >= 0) {
            int[] rect;
            if (Config.trackDirtyRects) {
                rect = MediaLayerPlayer.clipRects[0][remaining];
                int rectX = rect[0] - bufferX;
                if (rect[0] < bufferX) {
                    rectX += state[7];
                }
                if (relX + frameX >= rect[2] + rectX || relX + frameX + frameWidth < rectX) {
                    continue;
                }
                int rectY = rect[1] - bufferY;
                if (rect[1] < bufferY) {
                    rectY += state[8];
                }
                if (relY + frameY >= rect[3] + rectY || relY + frameY + frameHeight < rectY) {
                    continue;
                }
            } else {
                rect = null;
            }
            // The main piece, then the piece wrapped into the top strip. Each piece is clipped to
            // its buffer quadrant and, with tracking, to the rectangle, so no pixels outside that
            // area are touched.
            if (relX + frameX < splitX) {
                if (relY + frameY < splitY) {
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    GameCanvas.clipRect(graphics, bufferX, bufferY, splitX, splitY);
                    if (Config.trackDirtyRects) {
                        GameCanvas.clipRect(graphics, rect[0], rect[1], rect[2], rect[3]);
                    }
                    spriteSheet.drawFrame(graphics, frame, bufferX + relX, bufferY + relY, 0);
                }
                if (relY + frameY + frameHeight >= splitY && bufferY != 0) {
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    GameCanvas.clipRect(graphics, bufferX, 0, splitX, bufferY);
                    if (Config.trackDirtyRects) {
                        GameCanvas.clipRect(graphics, rect[0], rect[1], rect[2], rect[3]);
                    }
                    spriteSheet.drawFrame(graphics, frame, bufferX + relX, relY - splitY, 0);
                }
            }
            // Pieces wrapped into the left strip, including the corner; a bufferX of 0 means there
            // is no left strip.
            if (relX + frameX + frameWidth >= splitX && bufferX != 0) {
                if (relY + frameY < splitY) {
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    GameCanvas.clipRect(graphics, 0, bufferY, bufferX, splitY);
                    if (Config.trackDirtyRects) {
                        GameCanvas.clipRect(graphics, rect[0], rect[1], rect[2], rect[3]);
                    }
                    spriteSheet.drawFrame(graphics, frame, relX - splitX, bufferY + relY, 0);
                }
                if (relY + frameY + frameHeight >= splitY && bufferY != 0) {
                    GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    GameCanvas.clipRect(graphics, 0, 0, bufferX, bufferY);
                    if (Config.trackDirtyRects) {
                        GameCanvas.clipRect(graphics, rect[0], rect[1], rect[2], rect[3]);
                    }
                    spriteSheet.drawFrame(graphics, frame, relX - splitX, relY - splitY, 0);
                }
            }
        }
        GameCanvas.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
    }

    static void initPrimaryLayer(byte[] header, byte[] tiles, byte[] tileFlags, SpriteSheet spriteSheet) {
        MediaLayerPlayer.initLayer(0, header, tiles, tileFlags, spriteSheet);
    }

    /**
     * Brings a ring index into 0..soundQueueLength-1; head + count can pass the end, and tail - i
     * - 1 can drop below 0.
     */
    private static final int wrapIndex(int index) {
        while (index >= Config.soundQueueLength) {
            index -= Config.soundQueueLength;
        }
        while (index < 0) {
            index += Config.soundQueueLength;
        }
        return index;
    }

    /**
     * Queues command 4, which stops the channel's player but keeps it attached in state 1.
     */
    static final void stopTrack(int channel) {
        if (!Config.soundEnabled) {
            return;
        }
        MediaLayerPlayer.enqueue(channel, 4, -1, -1, -1, -1);
    }

    /**
     * Stores the master volume and reapplies it to each attached player as channel volume times
     * master over 100; a channel volume of 80 with a master of 50 gives 40. Exceptions from
     * getControl or setLevel are ignored.
     */
    static void setMasterVolume(int volume) {
        if (!Config.soundEnabled || !MediaLayerPlayer.active) {
            return;
        }
        MediaLayerPlayer.masterVolume = volume;
        try {
            for (int i = 0; i < playerCount; ++i) {
                if (MediaLayerPlayer.players[i] == null || MediaLayerPlayer.players[i] == null || !Config.volumeControlEnabled) continue;
                ((VolumeControl) MediaLayerPlayer.players[i].getControl("VolumeControl")).setLevel(MediaLayerPlayer.volumes[i] * MediaLayerPlayer.masterVolume * 100 / 10000);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Gives the layer fresh state and new empty image arrays. A later initLayer then makes layer 0
     * build a new image, and has any other layer share layer 0's image again.
     */
    static void resetLayer(int layer) {
        MediaLayerPlayer.allocLayer(layer, true);
    }

    /**
     * Updates the layer's buffer without copying it anywhere; for an unbuffered layer this draws
     * nothing.
     */
    static final void renderLayer(int layer) {
        MediaLayerPlayer.drawLayer(null, 0, 0, layer);
    }

    /**
     * Stops and detaches the channel's player. The player is deallocated unless sounds stay
     * prefetched, and closed unless it is the preloaded player for the current track, so a
     * preloaded player can be started again later.
     */
    private static void stopPlayer(int channel) {
        if (!Config.soundEnabled) {
            return;
        }
        if (!MediaLayerPlayer.active) {
            return;
        }
        if (MediaLayerPlayer.players[channel] != null) {
            MediaLayerPlayer.players[channel].stop();
            if (!Config.keepSoundsPrefetched) {
                MediaLayerPlayer.players[channel].deallocate();
            }
            int track;
            if (!Config.preloadSounds || (track = MediaLayerPlayer.currentTracks[channel]) < 0 || MediaLayerPlayer.preloadedPlayers[track] == null) {
                MediaLayerPlayer.players[channel].close();
            }
            MediaLayerPlayer.players[channel] = null;
        }
        // The channel ends idle with no track, even when no player was attached.
        MediaLayerPlayer.states[channel] = 0;
        MediaLayerPlayer.currentTracks[channel] = -1;
    }

    /**
     * Attaches a player for track to the channel and leaves it in state 1 without starting it.
     */
    private static void startTrack(int channel, int track, int priority) {
        if (!Config.soundEnabled) {
            return;
        }
        // While the channel is playing, a request whose priority value is above the stored one is
        // refused; an equal or lower value replaces the current sound.
        if (MediaLayerPlayer.states[channel] == 2 && MediaLayerPlayer.loopsLeft[channel] < priority) {
            return;
        }
        // If the same track is already attached, the player is kept as it is.
        if (MediaLayerPlayer.currentTracks[channel] == track && MediaLayerPlayer.states[channel] != 0) {
            return;
        }
        int previousTrack = MediaLayerPlayer.currentTracks[channel];
        MediaLayerPlayer.stopPlayer(channel);
        if (Config.preloadSounds) {
            // Prefers the preloaded player; when there is none, a player is built from the stored
            // bytes, and with no bytes the channel stays idle.
            MediaLayerPlayer.players[channel] = MediaLayerPlayer.preloadedPlayers[track];
        }
        if (MediaLayerPlayer.players[channel] == null) {
            if (MediaLayerPlayer.trackData[track] == null) {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(MediaLayerPlayer.trackData[track]);
            GameCanvas.setResourceSize(MediaLayerPlayer.trackSizes[track]);
            MediaLayerPlayer.players[channel] = Manager.createPlayer(stream);
        }
        if (MediaLayerPlayer.players[channel] != null) {
            if (!Config.keepSoundsPrefetched) {
                MediaLayerPlayer.players[channel].prefetch();
            }
            MediaLayerPlayer.states[channel] = 1;
            MediaLayerPlayer.currentTracks[channel] = track;
            // If the previous track's preloaded player is still in state 400, it is stopped as
            // well.
            if (previousTrack >= 0 && previousTrack < slotCount && Config.preloadSounds && (Config.soundEnabled && MediaLayerPlayer.active && previousTrack >= 0 && previousTrack < slotCount && MediaLayerPlayer.preloadedPlayers != null && MediaLayerPlayer.preloadedPlayers[previousTrack] != null ? MediaLayerPlayer.preloadedPlayers[previousTrack].getState() : -1) == 400) {
                MediaLayerPlayer.preloadedPlayers[previousTrack].stop();
            }
        }
    }

    static final void drawLayerAt(Graphics graphics, int layer) {
        MediaLayerPlayer.drawLayer(graphics, 0, 0, layer);
    }

    /**
     * Queues command 3 with volume 100; a loops value of 0 makes processQueues pass -1 to
     * setLoopCount.
     */
    static void queueTrack(int channel, int track, int loops, int priority) {
        if (!Config.soundEnabled) {
            return;
        }
        if (track < 0) {
            return;
        }
        MediaLayerPlayer.enqueue(channel, 3, track, priority, 100, loops);
    }

    /**
     * Layer flags live in state[15]: 1 wrap x, 2 wrap y, 4 buffered, 8 y flipped, 16 clamp x, 32
     * clamp y, 64 record dirty rectangles.
     */
    private static final void setFlag(int layer, int flag, boolean set) {
        if (set) {
            int[] state = MediaLayerPlayer.layerState[layer];
            state[15] = state[15] | flag;
        } else {
            int[] state = MediaLayerPlayer.layerState[layer];
            state[15] = state[15] & ~flag;
        }
    }

    /**
     * Raw state of channel 0's player, -1 when there is none.
     */
    static int getPlayerState() {
        if (Config.soundEnabled && MediaLayerPlayer.active && playerCount > 0 && MediaLayerPlayer.players[0] != null) {
            return MediaLayerPlayer.players[0].getState();
        }
        return -1;
    }

    /**
     * With the sound thread enabled, starts the thread if it exists and is not running; without
     * it, runs the queues here on the caller's thread.
     */
    static void startPumping() {
        if (Config.soundThreadEnabled) {
            if (playerThread != null && !playerThread.isAlive()) {
                playerThread.start();
            }
            return;
        }
        MediaLayerPlayer.processQueues();
    }

    /**
     * When Config.stopAllSoundsEnabled is on, queues a stop for every channel and then processes
     * the queues so that the stops take effect now; exceptions are ignored.
     */
    static void startAll() {
        boolean stopAll = Config.stopAllSoundsEnabled;
        try {
            if (!stopAll) {
                return;
            }
            for (int i = 0; i < playerCount; ++i) {
                MediaLayerPlayer.stopTrack(i);
            }
            // Without the thread, the queues run through startPumping; with it, they are run
            // directly only while the game is paused.
            if (!Config.soundThreadEnabled) {
                MediaLayerPlayer.startPumping();
            } else if (GameCanvas.paused) {
                MediaLayerPlayer.processQueues();
            }
            if (!Config.soundThreadEnabled) return;
            if (!GameCanvas.paused) return;
            MediaLayerPlayer.processQueues();
        }
        catch (Exception e) {
        }
    }

    static final int getOffsetX() {
        return MediaLayerPlayer.layerState[0][13];
    }

    static final int getOffsetY() {
        // Undoes flipY so the caller gets y in the unflipped direction.
        if (MediaLayerPlayer.hasFlag(0, 8)) {
            return MediaLayerPlayer.layerState[0][6] - MediaLayerPlayer.dimensions[1] - MediaLayerPlayer.layerState[0][14];
        }
        return MediaLayerPlayer.layerState[0][14];
    }

    /**
     * Runs every pending command on every channel in order. Command types: 1 attaches a track, 2
     * stops and releases, 3 attaches and starts with loops and volume, 4 stops, 5 pauses a playing
     * channel and 6 resumes a paused one. Type 0 marks a cancelled entry and does nothing. A
     * failure in one command is ignored and the next one still runs.
     */
    private static void processQueues() {
        if (!Config.soundEnabled || !MediaLayerPlayer.active) {
            return;
        }
        // With the thread enabled, a second concurrent call returns at once instead of waiting.
        if (Config.soundThreadEnabled) {
            synchronized (MediaLayerPlayer.class) {
                if (dispatching) {
                    return;
                }
                dispatching = true;
            }
        }
        for (int i = 0; i < playerCount; ++i) {
            MediaLayerPlayer.popCommand(i, MediaLayerPlayer.currentCommand);
            if (MediaLayerPlayer.currentCommand[5] <= 0) continue;
            // A channel marked playing whose player has since stopped is set back to 1, so
            // startTrack's priority check no longer holds new sounds back.
            if (MediaLayerPlayer.states[i] == 2) {
                boolean playing = false;
                try {
                    playing = MediaLayerPlayer.isPlaying(i);
                }
                catch (Exception e) {
                }
                if (!playing) {
                    MediaLayerPlayer.states[i] = 1;
                }
            }
            while (MediaLayerPlayer.currentCommand[5] > 0) {
                try {
                    switch (MediaLayerPlayer.currentCommand[0]) {
                        case 1: {
                            MediaLayerPlayer.startTrack(i, MediaLayerPlayer.currentCommand[1], MediaLayerPlayer.currentCommand[2]);
                            break;
                        }
                        case 2: {
                            MediaLayerPlayer.stopPlayer(i);
                            break;
                        }
                        case 3: {
                            int track = MediaLayerPlayer.currentCommand[1];
                            int priority = MediaLayerPlayer.currentCommand[2];
                            int loops = MediaLayerPlayer.currentCommand[4];
                            int volume = MediaLayerPlayer.currentCommand[3];
                            // While the game is paused, play commands are dropped, not deferred.
                            if (!Config.soundEnabled || GameCanvas.paused) break;
                            MediaLayerPlayer.startTrack(i, track, priority);
                            // State 2 here means the current sound was kept, because of its
                            // priority or because the same track is still playing, and state 0
                            // means no data; in either case nothing is started.
                            if (GameCanvas.paused || MediaLayerPlayer.states[i] != 1 || MediaLayerPlayer.players[i] == null) break;
                            if (loops == 0) {
                                MediaLayerPlayer.players[i].setLoopCount(-1);
                            } else {
                                MediaLayerPlayer.players[i].setLoopCount(loops);
                            }
                            // The level is master times command volume over 100; 50 and 100 give
                            // 50.
                            if (Config.volumeControlEnabled) {
                                ((VolumeControl) MediaLayerPlayer.players[i].getControl("VolumeControl")).setLevel(MediaLayerPlayer.masterVolume * volume * 100 / 10000);
                            }
                            if (Config.rewindBeforePlay) {
                                MediaLayerPlayer.players[i].setMediaTime(0L);
                            }
                            MediaLayerPlayer.players[i].start();
                            MediaLayerPlayer.states[i] = 2;
                            MediaLayerPlayer.volumes[i] = volume;
                            MediaLayerPlayer.loopCounts[i] = loops;
                            // loopsLeft keeps the command's priority, which startTrack uses to
                            // guard this playback.
                            MediaLayerPlayer.loopsLeft[i] = priority;
                            MediaLayerPlayer.currentTracks[i] = track;
                            break;
                        }
                        case 4: {
                            if (MediaLayerPlayer.players[i] != null) {
                                MediaLayerPlayer.players[i].stop();
                                MediaLayerPlayer.states[i] = 1;
                            }
                            break;
                        }
                        case 5: {
                            if (MediaLayerPlayer.states[i] != 2 || MediaLayerPlayer.players[i] == null) break;
                            MediaLayerPlayer.players[i].stop();
                            MediaLayerPlayer.states[i] = 3;
                            break;
                        }
                        case 6: {
                            if (MediaLayerPlayer.states[i] != 3 || MediaLayerPlayer.players[i] == null) break;
                            MediaLayerPlayer.players[i].start();
                            MediaLayerPlayer.states[i] = 2;
                            break;
                        }
                    }
                }
                catch (Exception e) {
                }
                MediaLayerPlayer.popCommand(i, MediaLayerPlayer.currentCommand);
            }
        }
        if (Config.soundThreadEnabled) {
            synchronized (MediaLayerPlayer.class) {
                dispatching = false;
            }
        }
    }

    /**
     * Allocates all sound state for playerCount channels and 31 track slots, sets the master
     * volume to 100 and marks sound active; until this runs, loading and queueing do nothing. With
     * the sound thread enabled, it creates and starts the thread the first time.
     */
    static void initTables() {
        if (!Config.soundEnabled) {
            return;
        }
        MediaLayerPlayer.players = new Player[playerCount];
        if (Config.preloadSounds) {
            MediaLayerPlayer.preloadedPlayers = new Player[31];
        }
        currentTracks = new int[playerCount];
        loopsLeft = new int[playerCount];
        states = new int[playerCount];
        volumes = new int[playerCount];
        loopCounts = new int[playerCount];
        // Five ints per command slot in each channel's ring.
        commandQueue = new int[playerCount * Config.soundQueueLength * 5];
        queueHeads = new int[playerCount];
        queueCounts = new int[playerCount];
        // Five command fields plus the count slot written by popCommand.
        currentCommand = new int[6];
        for (int i = 0; i < playerCount; ++i) {
            MediaLayerPlayer.currentTracks[i] = -1;
            MediaLayerPlayer.queueHeads[i] = 0;
            MediaLayerPlayer.queueCounts[i] = 0;
        }
        slotCount = 31;
        trackData = new byte[31][];
        trackSizes = new int[slotCount];
        MediaLayerPlayer.masterVolume = 100;
        active = true;
        // One pumping thread serves every later load.
        if (Config.soundThreadEnabled && playerThread == null) {
            instance = new MediaLayerPlayer();
            playerThread = new Thread((Runnable)MediaLayerPlayer.instance);
            playerThread.start();
        }
    }

    /**
     * Reads one plane's byte at map column col, row row, in row-major order.
     */
    private static final int pixelAt(int layer, int plane, int col, int row) {
        return MediaLayerPlayer.byteAt(layer, plane, MediaLayerPlayer.layerState[layer][2] * row + col);
    }

    /**
     * Each channel has a ring of soundQueueLength commands of five ints: type, track, priority,
     * volume and loops. When the ring is full, the oldest pending command is dropped.
     */
    private static synchronized void enqueue(int channel, int type, int arg, int priority, int volume, int loops) {
        if (!active) {
            return;
        }
        int head = MediaLayerPlayer.queueHeads[channel];
        int count = MediaLayerPlayer.queueCounts[channel];
        if (count >= Config.soundQueueLength) {
            head = MediaLayerPlayer.wrapIndex(head + 1);
            count = Config.soundQueueLength - 1;
            MediaLayerPlayer.queueHeads[channel] = head;
            MediaLayerPlayer.queueCounts[channel] = count;
        }
        int tail = MediaLayerPlayer.wrapIndex(head + count);
        // Cancel pending commands of the same type that this one supersedes
        for (int i = 0; i < count; ++i) {
            int index = MediaLayerPlayer.queueIndex(channel, MediaLayerPlayer.wrapIndex(tail - i - 1));
            // Types other than 1 and 3 cancel every pending command of the same type; types 1 and
            // 3 cancel only those whose priority value is not below the new one. A pending play at
            // priority 5 is cancelled by a new one at 2, while one at 1 stays. Cancelled slots get
            // type 0 and still count in the ring.
            if (MediaLayerPlayer.commandQueue[index] == type && (type != 3 && type != 1 || MediaLayerPlayer.commandQueue[index + 2] >= priority)) {
                MediaLayerPlayer.commandQueue[index] = 0;
            }
        }
        int index = MediaLayerPlayer.queueIndex(channel, tail);
        MediaLayerPlayer.commandQueue[index] = type;
        MediaLayerPlayer.commandQueue[index + 1] = arg;
        MediaLayerPlayer.commandQueue[index + 2] = priority;
        MediaLayerPlayer.commandQueue[index + 3] = volume;
        MediaLayerPlayer.commandQueue[index + 4] = loops;
        MediaLayerPlayer.queueCounts[channel]++;
    }

    static final int getTileCols() {
        return MediaLayerPlayer.layerState[0][2];
    }

    static final int getPixelWidth() {
        return MediaLayerPlayer.layerState[0][5];
    }

    static final int getPixelHeight() {
        return MediaLayerPlayer.layerState[0][6];
    }

    /**
     * Start of a slot's five ints: the channel's block, then the slot within it. With a queue
     * length of 4, channel 1 slot 2 starts at 20 + 10 = 30.
     */
    private static final int queueIndex(int channel, int slot) {
        return Config.soundQueueLength * channel * 5 + slot * 5;
    }

    /**
     * Reads a track's bytes from the named resource section into its slot; an empty result stores
     * nothing. With preloading, a player is built at once and optionally prefetched.
     */
    static final void loadTrack(String packName, int track) {
        boolean preload = Config.preloadSounds;
        if (!Config.soundEnabled || !MediaLayerPlayer.active) {
            return;
        }
        if (track < 0) {
            return;
        }
        // The section is selected before the read, and the size is taken from
        // GameCanvas.lastResourceSize right after it.
        GameCanvas.enterSection(packName);
        byte[] data = GameCanvas.readBytes(track);
        int size = GameCanvas.lastResourceSize;
        if (Config.soundEnabled && MediaLayerPlayer.active) {
            if (data == null) {
                return;
            }
            if (data.length > 0) {
                MediaLayerPlayer.trackData[track] = data;
                MediaLayerPlayer.trackSizes[track] = size;
                if (Config.preloadSounds && preload) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(MediaLayerPlayer.trackData[track]);
                    GameCanvas.setResourceSize(MediaLayerPlayer.trackSizes[track]);
                    MediaLayerPlayer.preloadedPlayers[track] = Manager.createPlayer(stream);
                    if (Config.prefetchOnLoad && Config.keepSoundsPrefetched) {
                        MediaLayerPlayer.preloadedPlayers[track].prefetch();
                    }
                    // The raw bytes are dropped once the player exists; hasTrack still reports the
                    // slot through the preloaded player.
                    MediaLayerPlayer.trackData[track] = null;
                }
            }
        }
    }

    static final int getTileRows() {
        return MediaLayerPlayer.layerState[0][3];
    }

    /**
     * Length of the current frame in milliseconds: the sheet's time units times frameMs, so 3
     * units at 50 ms give 150; 0 when no sequence is selected.
     */
    private int frameDuration() {
        if (this.sequence >= 0) {
            return this.source.getFrameDuration(this.sequence, this.frame) * frameMs;
        }
        return 0;
    }

    /**
     * Tile index of a map cell; the row first goes through flipY, the same adjustment applied to
     * pixel offsets.
     */
    static final int sampleAt(int layer, int col, int row) {
        return MediaLayerPlayer.pixelAt(layer, 0, col, MediaLayerPlayer.flipY(layer, row));
    }

    /**
     * Replaces a layer's state, tile planes and sheet; the image arrays are replaced only when
     * withImages is set. Does nothing before initBuffers.
     */
    private static void allocLayer(int layer, boolean withImages) {
        if (!initialized) {
            return;
        }
        MediaLayerPlayer.layerState[layer] = new int[16];
        if (withImages) {
            MediaLayerPlayer.images[layer] = new Image[1];
            MediaLayerPlayer.bitmaps[layer] = new Graphics[1];
        }
        MediaLayerPlayer.tileData[layer] = new byte[2][];
        MediaLayerPlayer.frames[layer] = null;
    }

    /**
     * Media time of channel 0's player; -1 when sound is inactive or the call throws, which
     * includes having no player attached.
     */
    static long getPosition() {
        long position = -1L;
        if (MediaLayerPlayer.active) {
            try {
                position = MediaLayerPlayer.players[0].getMediaTime();
                return position;
            }
            catch (Exception e) {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * 0 unless sound is active, duration queries are enabled and channel 0 has a player.
     */
    static long getTrackDuration() {
        long duration = 0L;
        if (MediaLayerPlayer.active && Config.soundDurationSupported && playerCount > 0 && MediaLayerPlayer.players[0] != null) {
            duration = MediaLayerPlayer.players[0].getDuration();
        }
        return duration;
    }

    /**
     * Allocates the per-layer arrays and fixes the view at 240 by 320 with 16 pixel tiles. It must
     * run before any layer is set up, since the layer methods return early until initialized is
     * set.
     */
    static void initBuffers() {
        MediaLayerPlayer.dimensions = new int[8];
        MediaLayerPlayer.layerState = new int[layerCount][16];
        MediaLayerPlayer.tileData = new byte[layerCount][2][];
        MediaLayerPlayer.images = new Image[layerCount][1];
        MediaLayerPlayer.bitmaps = new Graphics[layerCount][1];
        MediaLayerPlayer.frames = new SpriteSheet[layerCount];
        // Six rectangles of four ints per layer.
        if (Config.trackDirtyRects) {
            MediaLayerPlayer.clipRects = new int[MediaLayerPlayer.layerCount][6][4];
        }
        // View size, then tile width/shift/mask and tile height/shift/mask
        MediaLayerPlayer.dimensions[0] = 240;
        MediaLayerPlayer.dimensions[1] = 320;
        if (Config.powerOfTwoTiles) {
            // Shift 4 and mask 15 match the 16 pixel tile size; the other branch relies on
            // division and leaves the shifts at 0.
            MediaLayerPlayer.dimensions[3] = 4;
            MediaLayerPlayer.dimensions[2] = 16;
            MediaLayerPlayer.dimensions[4] = MediaLayerPlayer.dimensions[2] - 1;
            MediaLayerPlayer.dimensions[6] = 4;
            MediaLayerPlayer.dimensions[5] = 16;
            MediaLayerPlayer.dimensions[7] = MediaLayerPlayer.dimensions[5] - 1;
        } else {
            MediaLayerPlayer.dimensions[2] = 16;
            MediaLayerPlayer.dimensions[4] = 0;
            MediaLayerPlayer.dimensions[5] = 16;
            MediaLayerPlayer.dimensions[7] = 0;
        }
        initialized = true;
    }

    /**
     * True when any bit of flag is set, so 17 tests wrap x or clamp x, and 34 tests wrap y or
     * clamp y.
     */
    private static final boolean hasFlag(int layer, int flag) {
        return (MediaLayerPlayer.layerState[layer][15] & flag) != 0;
    }

    /**
     * Flags byte of a cell from plane 1, with the row flipped as in sampleAt; 0 when the layer has
     * no flags plane.
     */
    static final int alphaAt(int layer, int col, int row) {
        int flippedRow = MediaLayerPlayer.flipY(layer, row);
        if (MediaLayerPlayer.tileData[layer][1] == null) {
            return 0;
        }
        return MediaLayerPlayer.pixelAt(layer, 1, col, flippedRow);
    }

    /**
     * With flag 8, y is counted from the bottom as pixel height minus view height minus y; in a
     * 640 pixel high map with a 320 view, 0 becomes 320.
     */
    private static final int flipY(int layer, int y) {
        if (MediaLayerPlayer.hasFlag(layer, 8)) {
            return MediaLayerPlayer.layerState[layer][6] - MediaLayerPlayer.dimensions[1] - y;
        }
        return y;
    }

    /**
     * Converts an outside transform number into the stored one: 1 and 2, 4 and 5, and 6 and 7
     * swap, while 0 and 3 stay. Any other value leaves the transform unchanged.
     */
    final void setTransform(int value) {
        switch (value) {
            case 0: {
                this.transform = 0;
                return;
            }
            case 1: {
                this.transform = 2;
                return;
            }
            case 2: {
                this.transform = 1;
                return;
            }
            case 3: {
                this.transform = 3;
                return;
            }
            case 4: {
                this.transform = 5;
                return;
            }
            case 5: {
                this.transform = 4;
                return;
            }
            case 6: {
                this.transform = 7;
                return;
            }
            case 7: {
                this.transform = 6;
            }
        }
    }

    /**
     * Brings frame into range by subtracting the frame count while it is above it, stores the
     * result and restarts its timing; with 4 frames, 9 becomes 5 and then 1. A frame equal to the
     * count is kept. With no sequence it returns -1 and changes nothing.
     */
    final int clampFrame(int frame) {
        if (this.sequence < 0) {
            frame = -1;
        } else {
            int count = this.getFrameCount();
            while (frame > count) {
                frame -= count;
            }
            this.frame = frame;
            this.elapsed = 0;
        }
        return frame;
    }

    /**
     * A non-null sheet goes through play with noSelection, which leaves no sequence selected and
     * clears the finished flag; a null sheet only clears the sequence.
     */
    final void setSource(SpriteSheet spriteSheet) {
        this.source = spriteSheet;
        if (spriteSheet != null) {
            this.play(MediaLayerPlayer.noSelection, -1);
            return;
        }
        this.sequence = MediaLayerPlayer.noSelection;
    }

    /**
     * Consumes whole frame durations from elapsed before adding this call's time, so the frame
     * moves on one call after its time is reached. With 100 ms frames and 250 ms stored, two
     * frames pass and 50 ms remain. At the last frame the animation ends when no repeats remain;
     * otherwise it restarts at frame 0, counting repeats down unless they are negative.
     */
    final void advance(int delta) {
        int duration;
        if (this.finished) {
            return;
        }
        if (this.sequence < 0) {
            return;
        }
        for (int i = duration = this.frameDuration(); i <= this.elapsed; duration = this.frameDuration(), i = duration) {
            this.elapsed -= duration;
            if (this.frame < this.source.getFrameCount(this.sequence) - 1) {
                ++this.frame;
                continue;
            }
            if (this.repeatsLeft == 0) {
                this.finished = true;
                break;
            }
            if (this.repeatsLeft > 0) {
                --this.repeatsLeft;
            }
            this.frame = 0;
        }
        this.elapsed += delta * this.speed;
    }

    /**
     * True with no sequence; false whenever repeats are endless; otherwise the finished flag.
     */
    final boolean isFinished() {
        if (this.sequence < 0) {
            return true;
        }
        if (this.repeatsLeft < 0) {
            return false;
        }
        return this.finished;
    }

    final int getSequence() {
        return this.sequence;
    }

    /**
     * Clears the animation back to no sheet and no sequence, finished, with one repeat, and with
     * no palette override or effects.
     */
    final void resetState() {
        this.originX = 0;
        this.originY = 0;
        this.sequence = MediaLayerPlayer.noSelection;
        this.frame = 0;
        this.source = null;
        this.transform = 0;
        this.elapsed = 0;
        this.repeatsLeft = 1;
        this.overrideIndex = -1;
        this.finished = true;
        if (Config.primaryEffectEnabled) {
            this.primaryValue = -1;
        }
        if (Config.secondaryEffectEnabled) {
            this.auxValue = -1;
        }
    }

    final int getFrame() {
        return this.frame;
    }

    /**
     * Sheet frame index for the current sequence and frame, or -1 when there is no sheet or no
     * sequence.
     */
    final int getFrameIndex() {
        if (this.source == null || this.sequence == MediaLayerPlayer.noSelection) {
            return -1;
        }
        return this.source.getFrameIndex(this.sequence, this.frame);
    }

    /**
     * Reverses setTransform's mapping; a stored value outside 0 to 7 gives -1.
     */
    final int getTransform() {
        switch (this.transform) {
            default: {
                return -1;
            }
            case 0: {
                return 0;
            }
            case 2: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 5: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 7: {
                return 6;
            }
            case 6: 
        }
        return 7;
    }

    /**
     * Frame count of the selected sequence, -1 when none is selected.
     */
    final int getFrameCount() {
        if (this.sequence >= 0) {
            return this.source.getFrameCount(this.sequence);
        }
        return -1;
    }

    /**
     * Draws the current frame at the origin on GameCanvas.graphics. It skips drawing when no
     * sequence is set and, unless configured otherwise, when the animation is finished. Effect 11
     * is used when a primary value is set, with the aux value as its second parameter; effect 10
     * is used when only the aux value is set.
     */
    final void paint() {
        if (this.sequence < 0) {
            return;
        }
        if (!Config.drawFinishedAnimations && this.finished) {
            return;
        }
        if (Config.primaryEffectEnabled || Config.secondaryEffectEnabled) {
            if (Config.primaryEffectEnabled && this.primaryValue != -1) {
                GameCanvas.beginEffect(11);
                GameCanvas.setEffectParam(11, 1, this.primaryValue);
                if (Config.secondaryEffectEnabled && this.auxValue != -1) {
                    GameCanvas.setEffectParam(11, 2, this.auxValue);
                }
            } else if (Config.secondaryEffectEnabled && this.auxValue != -1) {
                GameCanvas.beginEffect(10);
                GameCanvas.setEffectParam(10, 1, this.auxValue);
            }
        }
        // The override palette is set on the sheet only for this draw, and the sheet's own palette
        // is put back afterwards.
        if (this.overrideIndex != -1) {
            int palette = this.source.palette;
            this.source.setPalette(this.overrideIndex);
            this.source.paintAnimFrame(GameCanvas.graphics, this.sequence, this.frame, this.originX, this.originY, this.transform);
            this.source.setPalette(palette);
        } else {
            this.source.paintAnimFrame(GameCanvas.graphics, this.sequence, this.frame, this.originX, this.originY, this.transform);
        }
        if (Config.primaryEffectEnabled || Config.secondaryEffectEnabled) {
            GameCanvas.endEffect();
        }
    }

    final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    final SpriteSheet getSource() {
        return this.source;
    }

    /**
     * Restarts only when the current run has finished or a different sequence is requested, so
     * calling it every tick keeps a running animation going. A repeats value of 1 plays once
     * because repeatsLeft becomes 0; 0 or less loops without end.
     */
    final void play(int sequence, int repeats) {
        if (this.finished || sequence != this.sequence) {
            this.sequence = sequence;
            this.clampFrame(0);
            this.repeatsLeft = repeats - 1;
            this.finished = false;
        }
    }

    /**
     * Ends the sequence: nothing is drawn and isFinished holds until the next play.
     */
    final void stop() {
        this.sequence = MediaLayerPlayer.noSelection;
    }

    /**
     * Frame time runs speed times faster; 1 is normal.
     */
    final void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * The palette paint() uses in place of the sheet's own; -1 for none.
     */
    final int getPalette() {
        return this.overrideIndex;
    }

    final void setPalette(int palette) {
        this.overrideIndex = palette;
    }

    @Override
    public final void run() {
        while (MediaLayerPlayer.playerThread != null) {
            MediaLayerPlayer.processQueues();
            try {
                Thread.sleep(1000 / Config.soundUpdateRate);
            }
            catch (Exception e) {}
        }
    }

}
