package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.GraphicsContext;
import app.ui.Picture;

public final class PursuitMiniGame extends GameCanvas implements GameCallback
{
    public static SpriteSheet[] sprites;
    public static SpriteSheet mainTileset;
    public static SpriteSheet overlayBank;
    static int cinematicCount;
    public static int[] itemIds;
    public static int selectedIndex;
    public static int previousSelection;
    public static int scrollOffset;
    public static int itemCount;
    public static int pageRows;
    public static int menuHeight;
    public static int gameMode;
    public static boolean showMarker;
    static int screenState;
    public static boolean gradientEnabled;
    public static int markerPermille;
    public static int colorScheme;
    static short[] cinematicIds;
    public static int barValue;
    public static int progressMax;
    public static int barX;
    public static int barY;
    public static int barWidth;
    public static Picture markerImage;
    public static int[] avgColors;
    public static int[] filteredColors;
    public static int sampleStep;
    public static int[][] itemData;
    public static int[][] altFrames;
    public static int chapter;
    public static int[] stageStepTable = { 0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0 };
    /**
     * One row per frame id 17 to 21 of screens[0], read at frame id minus 17, so screens[0] must
     * show one of those frames when the getters below run.
     */
    private static int[][] offsets = { { -63, 137, 20 }, { -67, 145, 20 }, { -47, 104, 20 }, { -22, 34, 12 }, { -14, 13, 11 } };
    private static int[] paletteColors;
    public static int[] levelStarts;
    public static int[] itemValues;
    public static MediaLayerPlayer[] screens;
    static boolean cinematicLooping;
    static Actor[] allSprites;
    static int[][] scriptTables;
    public static int mapCols;
    public static int mapRows;
    public static int maxTransparentPct;
    public static byte[] nibbleBuffer;
    public static int tickIndex;
    public static boolean tickState;
    public static int hudMode;
    public static final int[] layerKinds;

    // Builds an average colour per tile used on the map, then merges colours that are close to each other.
    private static void buildPalettes()
    {
        mapCols = MediaLayerPlayer.getTileCols();
        mapRows = MediaLayerPlayer.getTileRows();
        for (int i = 0; i < allSprites.length; i++)
        {
            if (allSprites[i].state[10] == 1)
            {
                // Only actors with state[10] equal to 1 shrink the sampled area. state[8] and
                // state[9] are divided by 16 to give tile counts, so the map is read only up to
                // the smallest such extent.
                mapCols = Math.min(mapCols, allSprites[i].state[8] / 16);
                mapRows = Math.min(mapRows, allSprites[i].state[9] / 16);
            }
        }
        sampleStep = 3;
        avgColors = new int[mainTileset.imageCount];
        for (int i = 0; i < avgColors.length; i++)
        {
            // -1 marks a tile image not seen on the map. An averaged colour never has bits above
            // 0xffffff, so it cannot equal this marker.
            avgColors[i] = -1;
        }
        for (int row = 0; row < mapRows; row++)
        {
            for (int col = 0; col < mapCols; col++)
            {
                int tile = MediaLayerPlayer.sampleAt(0, col, row);
                if (tile < 255)
                {
                    int index = mainTileset.getImageIndex(tile);
                    if (avgColors[index] == -1)
                    {
                        int[] pixels = (int[]) mainTileset.getImageData(index);
                        int red = 0;
                        int green = 0;
                        int blue = 0;
                        // Tile images are read as 16 by 16, so exactly 256 pixels are summed and
                        // each channel sum is divided by 256.
                        for (int p = 0; p < 256; p++)
                        {
                            red += pixels[p] >> 16 & 0xff;
                            green += pixels[p] >> 8 & 0xff;
                            blue += pixels[p] & 0xff;
                        }
                        int redPart = red / 256 << 16 & 0xff0000;
                        int greenPart = green / 256 << 8 & 0xff00;
                        int bluePart = blue / 256 & 0xff;
                        avgColors[index] = redPart | greenPart | bluePart;
                    }
                }
            }
        }
        for (int i = 0; i < avgColors.length; i++)
        {
            if (avgColors[i] != -1)
            {
                for (int other = 0; other < avgColors.length; other++)
                {
                    if (avgColors[other] != -1)
                    {
                        int redA = avgColors[i] >> 16 & 0xff;
                        int redB = avgColors[other] >> 16 & 0xff;
                        int greenA = avgColors[i] >> 8 & 0xff;
                        int greenB = avgColors[other] >> 8 & 0xff;
                        int blueA = avgColors[i] & 0xff;
                        int blueB = avgColors[other] & 0xff;
                        int distance = (redA > redB ? redA : redB) - (redA < redB ? redA : redB)
                                + ((greenA > greenB ? greenA : greenB) - (greenA < greenB ? greenA : greenB));
                        // Colours merge when their per-channel differences add up to less than 15.
                        // Both entries then take the midpoint: (100,100,100) and (105,104,103)
                        // differ by 12, so both become (102,102,101). Merging is greedy and runs
                        // in index order, so a colour that has already moved is compared at its
                        // new value. Comparing an entry with itself leaves it unchanged.
                        if ((blueA > blueB ? blueA : blueB) - (blueA < blueB ? blueA : blueB) + distance < 15)
                        {
                            avgColors[i] = (redA + redB >> 1) << 16
                                    | (greenA + greenB >> 1) << 8
                                    | blueA + blueB >> 1;
                            avgColors[other] = avgColors[i];
                        }
                    }
                }
            }
        }
        // Overlay colours are built only for chapters whose layerKinds entry is 2. Otherwise
        // filteredColors keeps whatever it held before.
        if (layerKinds[chapter] == 2)
        {
            filteredColors = new int[overlayBank.imageCount];
            for (int i = 0; i < filteredColors.length; i++)
            {
                filteredColors[i] = -1;
            }
            for (int row = 0; row < mapRows; row++)
            {
                for (int col = 0; col < mapCols; col++)
                {
                    int tile = MediaLayerPlayer.sampleAt(1, col, row);
                    // -1 marks an empty cell on layer 1; values of 255 and above are not looked up
                    // either.
                    if (tile != -1 && tile < 255)
                    {
                        int index = overlayBank.getImageIndex(tile);
                        if (filteredColors[index] == -1)
                        {
                            int[] pixels = (int[]) overlayBank.getImageData(index);
                            int blue = 0;
                            int green = 0;
                            int red = 0;
                            int transparent = 0;
                            for (int p = 0; p < 256; p++)
                            {
                                int pixelRed = pixels[p] >> 16 & 0xff;
                                int pixelGreen = pixels[p] >> 8 & 0xff;
                                int pixelBlue = pixels[p] & 0xff;
                                // magenta marks transparent pixels
                                if (pixelRed == 255 && pixelGreen == 0 && pixelBlue == 255)
                                {
                                    transparent++;
                                }
                                else
                                {
                                    red += pixelRed;
                                    green += pixelGreen;
                                    blue += pixelBlue;
                                }
                            }
                            int transparentPct = transparent * 100 / 256;
                            int redPart = red / 256 << 16 & 0xff0000;
                            int greenPart = green / 256 << 8 & 0xff00;
                            int bluePart = blue / 256 & 0xff;
                            // Tiles whose transparent share is above maxTransparentPct stay at -1
                            // and are skipped by the merge pass below. For example, 64 magenta
                            // pixels give 25 percent.
                            if (transparentPct > maxTransparentPct)
                            {
                                filteredColors[index] = -1;
                            }
                            else
                            {
                                filteredColors[index] = bluePart | (greenPart | redPart);
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < filteredColors.length; i++)
            {
                if (filteredColors[i] != -1)
                {
                    for (int other = 0; other < filteredColors.length; other++)
                    {
                        if (filteredColors[other] != -1)
                        {
                            int redA = filteredColors[i] >> 16 & 0xff;
                            int redB = filteredColors[other] >> 16 & 0xff;
                            int greenA = filteredColors[i] >> 8 & 0xff;
                            int greenB = filteredColors[other] >> 8 & 0xff;
                            int blueA = filteredColors[i] & 0xff;
                            int blueB = filteredColors[other] & 0xff;
                            int distance = (redA > redB ? redA : redB) - (redA < redB ? redA : redB)
                                    + ((greenA > greenB ? greenA : greenB) - (greenA < greenB ? greenA : greenB));
                            if ((blueA > blueB ? blueA : blueB) - (blueA < blueB ? blueA : blueB) + distance < 15)
                            {
                                filteredColors[i] = (redA + redB >> 1) << 16
                                        | (greenA + greenB >> 1) << 8
                                        | blueA + blueB >> 1;
                                filteredColors[other] = filteredColors[i];
                            }
                        }
                    }
                }
            }
        }
        screens[21].setLayerPos(65, -1);
    }

    public static final int getTrackPercent(int value, int scale)
    {
        // scale is in thousandths. At scale 1000 the result is 300 in fixed point plus speedFactor
        // times value; the second term is scaled twice, by scale squared.
        return (300 << Config.fixedShift) * scale / 1000
                + GameCanvas.fixedMul(GameCanvas.speedFactor, value) * scale / 1000 * scale / 1000;
    }

    private static void setTickState(int tickIndex, boolean tickState)
    {
        PursuitMiniGame.tickIndex = tickIndex;
        PursuitMiniGame.tickState = tickState;
        setVisible(tickIndex, tickState);
    }

    // Splits every byte into its high and low nibble.
    private static void unpackNibbles(byte[] data)
    {
        int i = 0;
        nibbleBuffer = new byte[data.length << 1];
        for (int j = 0; j < data.length; j++)
        {
            // The high nibble comes first. Masking after the shift drops sign extension, so byte
            // 0xA7 gives 10 and then 7.
            nibbleBuffer[i++] = (byte) (data[j] >> 4 & 0xf);
            nibbleBuffer[i++] = (byte) (data[j] & 0xf);
        }
    }

    private static int getCenterY()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        // For frame 17, top is -63 plus 20, which is -43, and the result is -43 plus 68, which is
        // 25.
        int i = screens[0].source.getFrameId(sequence, frame) - 17;
        int top = offsets[i][0] + offsets[i][2];
        return (offsets[i][1] >> 1) + top;
    }

    private static int getMenuCenterX()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        int i = screens[0].source.getFrameId(sequence, frame) - 17;
        int left = offsets[i][0];
        return offsets[i][2] + left;
    }

    private static int getHeight()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        int i = screens[0].source.getFrameId(sequence, frame) - 17;
        return offsets[i][1];
    }

    private static int getCenterX()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        int i = screens[0].source.getFrameId(sequence, frame) - 17;
        int left = offsets[i][0];
        return (offsets[i][2] >> 1) + left;
    }

    private static void setRowHeight(int level, int rows)
    {
        scrollOffset = 0;
        pageRows = rows;
        int start;
        if (level < 0)
        {
            start = 0;
        }
        else
        {
            start = levelStarts[level];
        }
        selectedIndex = start;
        previousSelection = start;
        // stageStepTable is indexed by gameMode and shifts the layer position up from a base of 7.
        screens[0].setLayerPos(stageStepTable[gameMode] + 7, 1);
        screens[11].setLayerPos(2, -1);
        menuHeight = sprites[2].getOffsetX();
        if (selectedIndex > itemCount)
        {
            selectedIndex = 0;
        }
        // Scrolls so the selection sits on the last visible row. pageRows 5 and selectedIndex 7
        // give scrollOffset 3.
        if (selectedIndex > pageRows - 1)
        {
            scrollOffset = selectedIndex - (pageRows - 1);
        }
    }

    // Opcodes 200 and 201 fill the item tables; anything else is a script record.
    private static void loadImage(byte[] data)
    {
        int count;
        int[] values;
        int i = 0;
        while (i < data.length)
        {
            int opcode = data[i++] & 0xff;
            if (opcode == 200 || opcode == 201)
            {
                // Record layout is an opcode byte, a 16-bit count, then count 16-bit values.
                // values[0] selects the row and the rest fill it: 200, 3, {4, 10, 11} sets
                // itemData[4][0] to 10 and itemData[4][1] to 11.
                count = GameCanvas.readShort(data, i);
                i += 2;
                values = new int[count];
                for (int j = 0; j < count; j++)
                {
                    values[j] = GameCanvas.readShort(data, i);
                    i += 2;
                }
                switch (opcode)
                {
                    case 200:
                        for (int k = 0; k < count - 1; k++)
                        {
                            itemData[values[0]][k] = values[k + 1];
                        }
                        break;

                    case 201:
                        for (int k = 0; k < count - 1; k++)
                        {
                            // Rows for opcode 201 are numbered from 1, so row 1 lands in
                            // altFrames[0].
                            altFrames[values[0] - 1][k] = values[k + 1];
                        }
                        break;
                }
            }
            else
            {
                // Step back one byte so the script parser reads the opcode itself. It returns the
                // offset just past the records it used.
                i--;
                i = parseScriptRecords(data, i, scriptTables[2], true);
            }
        }
    }

    private static boolean isFlagSet(int eid, boolean looping)
    {
        boolean retval = false;
        // The looping flag is stored even when no cinematic matches.
        PursuitMiniGame.cinematicLooping = looping;
        for (int i = 0; i < cinematicCount; i++)
        {
            if (cinematicIds[i] == eid)
            {
                new StringBuffer("StartCinematicID    CINE ID STORAGE   ").append(eid);
                // startCinematic gets the position in cinematicIds, not the id, and the first
                // match wins.
                startCinematic(i);
                retval = true;
                return retval;
            }
        }
        new StringBuffer("Fail to Start Cinematic  : ").append(eid);
        return retval;
    }

    // Draws the progress bar line by line, optionally blending each line from a start to an end colour in HSV.
    private static int drawProgressBar()
    {
        // ratio is barValue over progressMax in fixed point, so progressMax must not be zero. With
        // barValue 50, progressMax 200 and barWidth 80, the filled width is 20.
        int ratio = (barValue << Config.fixedShift) / progressMax;
        int width = GameCanvas.fixedToInt(barWidth * ratio);
        for (int line = 0; line < 10; line++)
        {
            int color;
            if (!gradientEnabled)
            {
                color = paletteColors[colorScheme * 23 + 3 + line];
                GameCanvas.graphics.setColor(color);
            }
            else if (gradientEnabled)
            {
                // Each of the 10 lines has its own start colour at scheme*23+3+line and an end
                // colour ten entries later. The whole bar moves toward its end colours by the fill
                // ratio, not along its length.
                int startColor = paletteColors[colorScheme * 23 + 3 + line];
                int endColor = paletteColors[colorScheme * 23 + 13 + line];
                int startHsv = rgbToHsv(startColor);
                int startHue = startHsv >> 16 & 0x1ff;
                int startSat = startHsv >> 8 & 0xff;
                int startVal = startHsv & 0xff;
                int endHsv = rgbToHsv(endColor);
                int endHue = endHsv >> 16 & 0x1ff;
                int endSat = endHsv >> 8 & 0xff;
                int endVal = endHsv & 0xff;
                // blend the hue the short way round the circle
                if (startHue > endHue && startHue - endHue > 180)
                {
                    startHue -= 360;
                }
                else if (startHue < endHue && endHue - startHue > 180)
                {
                    endHue -= 360;
                }
                int hue = GameCanvas.fixedToInt(GameCanvas.fixedMul(endHue - startHue << Config.fixedShift, ratio)) + startHue;
                int sat = GameCanvas.fixedToInt(GameCanvas.fixedMul(endSat - startSat << Config.fixedShift, ratio)) + startSat;
                int val = GameCanvas.fixedToInt(GameCanvas.fixedMul(endVal - startVal << Config.fixedShift, ratio)) + startVal;
                if (hue < 0)
                {
                    hue += 360;
                }
                // Packed HSV keeps hue in bits 16 to 24, saturation in bits 8 to 15 and value in
                // bits 0 to 7.
                int hsv = val & 0xff | ((hue & 0x1ff) << 16 | (sat & 0xff) << 8);
                // Zero saturation gives a grey whose three channels all equal the value.
                if ((hsv >> 8 & 0xff) == 0)
                {
                    int grey = hsv & 0xff;
                    color = grey & 0xff | ((grey & 0xff) << 16 | (grey & 0xff) << 8);
                }
                else
                {
                    int hueFixed = (hsv >> 16 & 0x1ff) << Config.fixedShift;
                    int saturation = GameCanvas.fixedDiv((hsv >> 8 & 0xff) << Config.fixedShift, GameCallback.colorRange);
                    int value = GameCanvas.fixedDiv((hsv & 0xff) << Config.fixedShift, GameCallback.colorRange);
                    if (hueFixed == 360)
                    {
                        hueFixed = 0;
                    }
                    // The hue splits into a sector index 0 to 5 and a fraction within it. Each
                    // sector decides which channel gets value, low, rising or falling.
                    int sector = GameCanvas.fixedDiv(hueFixed, GameCallback.hueSector);
                    int sectorIndex = sector >> Config.fixedShift;
                    int fraction = sector - (sectorIndex << Config.fixedShift);
                    int low = GameCanvas.fixedMul(value, GameCanvas.fixedOne - saturation);
                    int falling = GameCanvas.fixedMul(value, GameCanvas.fixedOne - GameCanvas.fixedMul(saturation, fraction));
                    int rising = GameCanvas.fixedMul(value, GameCanvas.fixedOne - GameCanvas.fixedMul(saturation, GameCanvas.fixedOne - fraction));
                    int blue;
                    int green;
                    int red;
                    switch (sectorIndex)
                    {
                        case 0:
                            red = GameCanvas.fixedToInt(GameCanvas.fixedMul(value, GameCallback.colorRange));
                            green = GameCanvas.fixedToInt(GameCanvas.fixedMul(rising, GameCallback.colorRange));
                            blue = GameCanvas.fixedToInt(GameCanvas.fixedMul(low, GameCallback.colorRange));
                            break;
                        case 1:
                            red = GameCanvas.fixedToInt(GameCanvas.fixedMul(falling, GameCallback.colorRange));
                            green = GameCanvas.fixedToInt(GameCanvas.fixedMul(value, GameCallback.colorRange));
                            blue = GameCanvas.fixedToInt(GameCanvas.fixedMul(low, GameCallback.colorRange));
                            break;
                        case 2:
                            red = GameCanvas.fixedToInt(GameCanvas.fixedMul(low, GameCallback.colorRange));
                            green = GameCanvas.fixedToInt(GameCanvas.fixedMul(value, GameCallback.colorRange));
                            blue = GameCanvas.fixedToInt(GameCanvas.fixedMul(rising, GameCallback.colorRange));
                            break;
                        case 3:
                            red = GameCanvas.fixedToInt(GameCanvas.fixedMul(low, GameCallback.colorRange));
                            green = GameCanvas.fixedToInt(GameCanvas.fixedMul(falling, GameCallback.colorRange));
                            blue = GameCanvas.fixedToInt(GameCanvas.fixedMul(value, GameCallback.colorRange));
                            break;
                        case 4:
                            red = GameCanvas.fixedToInt(GameCanvas.fixedMul(rising, GameCallback.colorRange));
                            green = GameCanvas.fixedToInt(GameCanvas.fixedMul(low, GameCallback.colorRange));
                            blue = GameCanvas.fixedToInt(GameCanvas.fixedMul(value, GameCallback.colorRange));
                            break;
                        case 5:
                            red = GameCanvas.fixedToInt(GameCanvas.fixedMul(value, GameCallback.colorRange));
                            green = GameCanvas.fixedToInt(GameCanvas.fixedMul(low, GameCallback.colorRange));
                            blue = GameCanvas.fixedToInt(GameCanvas.fixedMul(falling, GameCallback.colorRange));
                            break;
                        default:
                            blue = 0;
                            green = 0;
                            red = 0;
                            break;
                    }
                    color = blue & 0xff | ((green & 0xff) << 8 | (red & 0xff) << 16);
                }
                GameCanvas.graphics.setColor(color);
            }
            GameCanvas.fillRect(barX, barY + line, width, 1);
        }
        if (showMarker)
        {
            int left = barX - 80;
            // The marker travels from 80 pixels left of the bar to the bar's right end.
            // markerPermille 0 puts it at the right end and 1000 at the left. The clip hides it
            // outside the filled part.
            int markerX = left + GameCanvas.fixedToInt((barX + barWidth - left) * ((1000 - markerPermille << Config.fixedShift) / 1000));
            GameCanvas.setClip(barX, barY, width, 10);
            GameCanvas.drawImage(markerImage, markerX, barY + 5, 6);
        }
        // Restores the full 240 by 320 clip for later drawing.
        GameCanvas.setClip(0, 0, 240, 320);
        // Returns the right edge of the filled part.
        return barX + width;
    }

    private static int getSelectedItemValue()
    {
        // Clears the top four bits and keeps the low 28. Returns 0 when itemIds is null.
        return itemIds != null ? itemValues[selectedIndex] & 0xfffffff : 0;
    }

    // Draws the level number and the percentage reached towards the next level.
    private static void drawLevelProgress(int x, int y)
    {
        int left = Math.max(x, 12);
        screens[6].source.paintFrame(GameCanvas.graphics, 97, left, y, 0);
        // The effect on screens[22] is attached only while it has no source, so it is not
        // restarted on every draw while the shown experience catches up.
        if (Actor.shownExperience != Actor.experience && screens[22].source == null)
        {
            screens[22].setSource(sprites[9]);
            screens[22].setLayerPos(64, 1);
            screens[22].setPosition(left, barY + 5);
        }
        int level = Actor.currentLevel;
        // In hudMode 9 the next level number is shown and the percentage is not drawn.
        if (hudMode == 9)
        {
            level++;
        }
        int tens = level / 10;
        int units = level % 10;
        // Two-digit levels are drawn at 116 and 121, while a single digit is centred at 120.
        if (tens != 0)
        {
            screens[6].source.paintFrame(GameCanvas.graphics, tens + 112, 116, 160, 0);
            screens[6].source.paintFrame(GameCanvas.graphics, units + 112, 121, 160, 0);
        }
        else
        {
            screens[6].source.paintFrame(GameCanvas.graphics, units + 112, 120, 160, 0);
        }
        if (hudMode != 9)
        {
            screens[6].source.paintFrame(GameCanvas.graphics, 100, left, y, 0);
            screens[6].source.paintFrame(GameCanvas.graphics, 111, left, y, 0);
            // Percent is progress within the current level's span; at level 0 it counts from zero.
            // Thresholds 300 and 500 with experience 420 give 120 of 200, which is 60 percent.
            int span = Actor.levelThresholds[Actor.currentLevel];
            int progress = Actor.experience;
            if (Actor.currentLevel > 0)
            {
                span -= Actor.levelThresholds[Actor.currentLevel - 1];
                progress -= Actor.levelThresholds[Actor.currentLevel - 1];
            }
            int percent = GameCanvas.fixedToInt(GameCanvas.fixedDiv(progress, span) * 100);
            // Only two digits are drawn, and a tens digit of 0 is left out, so 7 percent shows as
            // a single digit.
            int percentTens = percent % 100 / 10;
            int percentUnits = percent % 10;
            if (percentTens != 0)
            {
                screens[6].source.paintFrame(GameCanvas.graphics, percentTens + 101, left - 8, y, 0);
            }
            SpriteSheet sheet = screens[6].source;
            GraphicsContext graphics = GameCanvas.graphics;
            percentUnits += 101;
            sheet.paintFrame(graphics, percentUnits, left, y, 0);
        }
    }
}
