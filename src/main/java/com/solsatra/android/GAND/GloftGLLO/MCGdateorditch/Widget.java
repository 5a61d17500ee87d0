package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import a.a.c.Manager;
import a.a.c.Player;
import app.ui.Graphics;
import app.ui.Image;
import app.ui.Pack;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * An animation player over a Sprite, and, on the static side, the tile layers the world is drawn
 * on and the sound player.
 */
final class Widget {
    static int noFrame = -1;
    /** Per layer: [5] and [6] its size in pixels, [13] and [14] the camera's top left. */
    static int[][] cameraOffsets = new int[3][15];
    private static int[][] layerTiles = new int[3][];
    private static int[][] layerColors = new int[3][];
    private static Image[] layerImages = new Image[3];
    private static boolean[] layerDirty = new boolean[3];
    private static Pack sounds;
    private static Player player;

    /** The animation playing. */
    int selectionWidth = noFrame;
    /** The step of the animation. */
    int selectionHeight;
    int selectionX;
    int selectionY;
    Sprite spriteData;
    private int direction;
    private int repeatsLeft;
    private int elapsed;
    private boolean finished = true;

    Widget(Sprite sprite, int x, int y) {
        spriteData = sprite;
        selectionX = x;
        selectionY = y;
    }

    /**
     * Playing the running animation again keeps its step; loops -1 plays for ever.
     */
    void setAnim(int anim, int loops) {
        if (finished || anim != selectionWidth) {
            selectionWidth = anim;
            selectionHeight = 0;
            elapsed = 0;
            repeatsLeft = loops - 1;
            finished = false;
        }
    }

    /** 2 mirrors the drawing. */
    void setDirection(int direction) {
        this.direction = direction;
    }

    /** Advances the animation by dt milliseconds. */
    void scale(int dt) {
        if (finished || spriteData == null || spriteData.getFrame(selectionWidth, 0) < 0) {
            return;
        }
        elapsed += dt;
        short[] times = spriteData.animTimes[selectionWidth];
        while (elapsed >= times[selectionHeight] && !finished) {
            elapsed -= times[selectionHeight];
            if (selectionHeight < times.length - 1) {
                selectionHeight++;
            } else if (repeatsLeft == 0) {
                finished = true;
            } else {
                repeatsLeft--;
                selectionHeight = 0;
            }
        }
    }

    boolean isAnimDone() {
        return repeatsLeft < 0 ? false : finished;
    }

    /** Draws the current step at the position. */
    void updateSprite() {
        if (spriteData != null) {
            spriteData.drawFrame(GameScreen.graphics, spriteData.getFrame(selectionWidth, selectionHeight),
                    selectionX, selectionY, direction, 0, 0);
        }
    }

    static int getCameraOffsetY(int layer) {
        return cameraOffsets[layer][14];
    }

    static void setCameraPos(int layer, int x, int y) {
        cameraOffsets[layer][13] = x;
        cameraOffsets[layer][14] = y;
    }

    /**
     * Reads a layer from the open section: short columns, short rows, byte tile size, byte colour
     * count and the ARGB colours as ints, then a colour index byte per tile, row by row.
     */
    static void loadLayer(int layer) {
        int columns = GameScreen.readShort();
        int rows = GameScreen.readShort();
        int size = GameScreen.readByte();
        layerColors[layer] = new int[GameScreen.readByte()];
        for (int i = 0; i < layerColors[layer].length; i++) {
            layerColors[layer][i] = GameScreen.readInt();
        }
        layerTiles[layer] = new int[columns * rows + 3];
        layerTiles[layer][0] = columns;
        layerTiles[layer][1] = rows;
        layerTiles[layer][2] = size;
        for (int i = 3; i < layerTiles[layer].length; i++) {
            layerTiles[layer][i] = GameScreen.readByte();
        }
        cameraOffsets[layer][5] = columns * size;
        cameraOffsets[layer][6] = rows * size;
        layerImages[layer] = Image.createImage(columns * size, rows * size);
        layerDirty[layer] = true;
    }

    /**
     * A null g draws the tiles into the layer's image when refreshLayer asked for it; otherwise
     * the layer's image goes to g with the camera's top left at x, y.
     */
    static void drawLayer(Graphics g, int x, int y, int layer) {
        int[] tiles = layerTiles[layer];
        if (g != null) {
            g.drawImage(layerImages[layer], x - cameraOffsets[layer][13], y - getCameraOffsetY(layer), 0);
        } else if (layerDirty[layer]) {
            layerDirty[layer] = false;
            Graphics buffer = layerImages[layer].getGraphics();
            for (int i = 3; i < tiles.length; i++) {
                buffer.setColor(layerColors[layer][tiles[i]]);
                buffer.fillRect((i - 3) % tiles[0] * tiles[2], (i - 3) / tiles[0] * tiles[2], tiles[2], tiles[2]);
            }
        }
    }

    static void refreshLayer(int layer) {
        layerDirty[layer] = true;
    }

    /** Draws a sprite frame into the layer's image, at layer coordinates. */
    static void setLayerSprite(int layer, Sprite sprite, int frame, int x, int y) {
        sprite.drawFrame(layerImages[layer].getGraphics(), frame, x, y, 0, 0, 0);
    }

    /** Plays the sound entry id of the pack "/SND" (a WAV file); false when it has none. */
    static boolean soundCommand(int id) {
        unloadAll();
        try {
            if (sounds == null) {
                sounds = Pack.open(GameScreen.context, GameScreen.DATA + "/SND");
            }
        } catch (IOException e) {
            return false;
        }
        if (id < 0 || id >= sounds.getEntryCount() || sounds.getEntry(id).length == 0) {
            return false;
        }
        player = Manager.createPlayer(new ByteArrayInputStream(sounds.getEntry(id)));
        if (player == null) {
            return false;
        }
        player.start();
        return true;
    }

    /** Stops and frees the sound player. */
    static void unloadAll() {
        if (player != null) {
            player.stop();
            player.close();
            player = null;
        }
    }
}
