package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.gfx.GraphicsContext;
import app.ui.gfx.ImageHandle;

public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
    public static SpriteSheet currentSprite;
    public static SpriteSheet[] sprites;
    static MediaLayerPlayer animator;
    public static ImageHandle backdropImage;
    public static int animTimer;
    public static boolean colorFlag;
    static int[][] messageSlots;
    public static int controlScheme;
    public static int[] itemIds;
    public static int itemCount;
    public static int subMode;
    public static int gameMode;
    public static int scrollX;
    public static int scrollY;
    public static int menuOffset;
    public static int cyclePhase;
    public static int framesPerCycle;
    public static int[] flagValues;
    public static boolean hiddenFlag;
    public static boolean overflowing;
    public static boolean blocked;
    public static short[] itemWidths;
    public static boolean exiting;
    public static int columnCount;
    public static int linesPerPage;
    public static int menuMode2;
    public static int lastFocusIndex;
    public static int itemPadding;
    public static int itemSpacing;
    public static int panelCursorX;
    public static int panelStep;
    public static int curWidth2;
    public static int displayOffset;
    public static int panelWidthPadding;
    public static int panelWidth;
    public static String currentName;
    static int activeCount;
    static int activeIndex;
    public static int menuMode;
    public static int alignMode;
    public static int heightFirst;
    public static int altStripWidth;
    public static int[][] itemData2;
    public static int[] unlockMasks;
    public static int bannerTimer;
    public static int levelIndex;
    static byte[] dataBytes;
    private static byte[] collisionMap;
    public static String bannerText;
    public static int chapter;
    public static int zOrder;
    private static int[] iconSprites;
    public static int[] itemFlags;
    public static int[] itemState;
    public static MediaLayerPlayer[] screens;
    public static short[] dataShorts;

    /**
     * Stores a message in the first free slot (at most two are active at once). Negative values
     * of the default-able entries are replaced by the current chapter.
     */
    private static void drawTile(int kind, int priority, int param2, int param3, int param4, int param5, int param6,
            int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14,
            int param15, int param16, int param17) {
        // Requests beyond two active messages are dropped. A free slot has -1 in entry 0. The
        // search covers three slots, so it finds one as long as activeCount matches the slots in
        // use.
        if (activeCount < 2) {
            int slot;
            for (slot = 0; slot < 3 && messageSlots[slot][0] != -1; slot++) {}
            int value4 = param4 < 0 ? chapter : param4;
            int value8 = param8 < 0 ? chapter : param8;
            int value11 = param11 < 0 ? chapter : param11;
            int value14 = param14 < 0 ? chapter : param14;
            int value17 = param17 < 0 ? chapter : param17;
            activeCount++;
            messageSlots[slot][0] = kind;
            messageSlots[slot][1] = priority;
            messageSlots[slot][2] = param2;
            messageSlots[slot][3] = param3;
            messageSlots[slot][4] = value4;
            messageSlots[slot][5] = param5;
            messageSlots[slot][6] = param6;
            messageSlots[slot][7] = param7;
            messageSlots[slot][8] = value8;
            messageSlots[slot][9] = param9;
            messageSlots[slot][10] = param10;
            messageSlots[slot][11] = value11;
            messageSlots[slot][12] = param12;
            messageSlots[slot][13] = param13;
            messageSlots[slot][14] = value14;
            messageSlots[slot][15] = param15;
            messageSlots[slot][16] = param16;
            messageSlots[slot][17] = value17;
            // A priority of -1 counts as 1, so such a message also takes over activeIndex.
            if ((priority == -1 ? 1 : priority) == 1) {
                // a priority message replaces the previous one
                if (activeIndex >= 0) {
                    // The old message is closed before activeIndex is overwritten, so the old slot
                    // is released, not the new one.
                    closeMessage(-1, activeIndex);
                }
                activeIndex = slot;
            }
            // Every stored message sets the popup timer back to 150, even when another popup is
            // already showing.
            GameObject.popupTimer = 150;
            GameObject.popupActive = true;
            updateTargetPositions();
            setMessageVisible(true);
        }
    }

    /** @see #drawLabel(int, int, int, boolean, boolean, int, boolean) */
    private static void drawEntry(int textId, int x, int y, boolean hasIcon, boolean rightSide, int iconId) {
        drawLabel(textId, x, y, hasIcon, rightSide, iconId, false);
    }

    /**
     * Draws a text bubble with an optional pointer, kept inside the screen width.
     */
    public static void drawLabel(int textId, int x, int y, boolean hasIcon, boolean rightSide, int iconId,
            boolean centered) {
        String text = formatMessage(getString(textId));
        try {
            String wrapped = "";
            int shift = 0;
            sprites[2].computeTextSize(text);
            // The size includes 12 px of padding on each side. Text wider than 156 px (180 with
            // padding) is rewrapped at 180 and measured again. Shorter bubbles are widened to 80.
            int width = SpriteSheet.getLastWidth() + 24;
            int height = SpriteSheet.getLastHeight() + 24;
            if (width < 80) {
                width = 80;
                wrapped = text;
            } else if (width > 180) {
                wrapped = formatText(sprites[2], text, 180);
                sprites[1].computeTextSize(wrapped);
                width = SpriteSheet.getLastWidth() + 24;
                height = SpriteSheet.getLastHeight() + 24;
            }
            // The shift moves the bubble back on screen. At x 20 a bubble of width 100 has its
            // left edge at -30, so the shift is 30.
            if (x - (width >> 1) < 0) {
                shift = -(x - (width >> 1));
            }
            // The right limit is 230. At x 200 a bubble of width 100 reaches 250, so the shift is
            // -20. This check runs last, so it wins when both edges are out.
            if ((width >> 1) + x > 230) {
                shift = 230 - ((width >> 1) + x);
            }
            // A bubble too tall for its anchor is pushed down so its top sits at y 10. Its pointer
            // would then miss the anchor, so the centered pointer is dropped.
            if (y - height < 10) {
                y = height + 10;
                centered = false;
            }
            graphics.setColor(16777215);
            graphics.fillRoundRect(x - (width >> 1) + shift, y - height, width, height, 16, 16);
            graphics.setColor(0);
            graphics.drawRoundRect(x - (width >> 1) + shift, y - height, width, height, 16, 16);
            if (centered) {
                sprites[9].paintFrame(graphics, rightSide ? 128 : 127, x, rightSide ? y - height : y, 0);
            } else if (hasIcon) {
                // Here iconId is used as the x of the pointer frame.
                sprites[9].paintFrame(graphics, rightSide ? 122 : 123, iconId, rightSide ? y - height : y, 0);
            }
            drawString(2, 0, wrapped == "" ? text : wrapped, x + shift, y - (height >> 1), 3);
        } catch (Exception e) {}
    }

    /**
     * Draw a text string, painting the inline icons given as "\[set|n|anim]" codes.
     */
    private static void drawString(int sheetId, int animId, String text, int x, int y, int anchor) {
        sprites[sheetId].setPalette(animId);
        int iconStart = text != null ? text.indexOf("\\[") : -1;
        int padWidth = sprites[sheetId].getPadCharWidth() << GameSettings.scaleShift;
        if (iconStart != -1 && padWidth > 0) {
            SpriteSheet sheet = sprites[sheetId];
            GraphicsContext g = graphics;
            if (text != null && !text.equals("")) {
                int firstIcon = text.indexOf("\\[");
                int charWidth = sheet.getPadCharWidth() << GameSettings.scaleShift;
                if (firstIcon != -1 && charWidth > 0) {
                    int lineHeight = sheet.getLineHeight();
                    int lineStep = sheet.getLineSpacing() + lineHeight;
                    boolean savedColor = sheet.alternateColor;
                    setFormattedText(sheet, text);
                    int left;
                    int top;
                    // Anchor bits: 8 is right and 1 is horizontal center, 0x20 is bottom and 2 is
                    // vertical center, and 0x2b is their union. With none of them set, (x, y) is
                    // the top-left corner.
                    if ((anchor & 0x2b) != 0) {
                        if ((anchor & 8) != 0) {
                            left = x - SpriteSheet.getLastWidth();
                        } else if ((anchor & 1) != 0) {
                            left = x - (SpriteSheet.getLastWidth() >> 1);
                        } else {
                            left = x;
                        }
                        if ((anchor & 0x20) != 0) {
                            top = y - SpriteSheet.getLastHeight();
                        } else if ((anchor & 2) != 0) {
                            top = y - (SpriteSheet.getLastHeight() >> 1);
                        } else {
                            top = y;
                        }
                    } else {
                        top = y;
                        left = x;
                    }
                    int lineEnd = text.indexOf(10);
                    if (lineEnd == -1) {
                        lineEnd = text.length();
                    }
                    boolean color = savedColor;
                    int lineStart = 0;
                    while (lineEnd != -1) {
                        String line = text.substring(lineStart, lineEnd);
                        int iconPos = line.indexOf("\\[");
                        sheet.alternateColor = color;
                        // the color toggles of this line carry over to the next one
                        for (int k = 0; k < line.length(); k++) {
                            char ch = line.charAt(k);
                            // A backslash escape takes the next character with it, and only "\^"
                            // flips the color.
                            if (GameSettings.colorCodesEnabled && ch == '\\') {
                                k++;
                                color = line.charAt(k) == '^' ? !color : color;
                            }
                        }
                        for (; iconPos != -1; iconPos = line.indexOf("\\[")) {
                            int separator1 = line.indexOf(124, iconPos + 2);
                            int separator2 = line.indexOf(124, separator1 + 1);
                            int end = line.indexOf(93, separator2 + 1);
                            int iconSet = Integer.parseInt(line.substring(iconPos + 2, separator1));
                            Integer.parseInt(line.substring(separator1 + 1, separator2));
                            int anim = Integer.parseInt(line.substring(separator2 + 1, end));
                            int iconFrame = sprites[iconSprites[iconSet]].getAnimFrame(anim, 0);
                            int iconWidth = sprites[iconSprites[iconSet]].getFrameWidth(iconFrame) << GameSettings.scaleShift;
                            int padCount = MiniGameBase.fromFixed(MiniGameBase.fixedDiv(iconWidth, charWidth));
                            sheet.computeTextSize(line.substring(0, iconPos));
                            int iconX = SpriteSheet.getLastWidth() + left + MiniGameBase.fromFixed(iconWidth >> 1);
                            sprites[iconSprites[iconSet]].paintFrame(g, iconFrame, iconX, top + (lineHeight >> 1), 0);
                            // replace the icon code by pad characters of the icon's width
                            for (int k = 0; k < padCount; k++) {
                                // The first pass cuts the code through its ']' (end + 1). end is
                                // then reset to iconPos - 1, so each later pass cuts nothing and
                                // only adds one more pad after the previous ones.
                                StringBuffer buffer = new StringBuffer().append(line.substring(0, iconPos + k))
                                        .append('\u00b7');
                                end++;
                                line = buffer.append(line.substring(end + k)).toString();
                                end = iconPos - 1;
                            }
                        }
                        lineStart = lineEnd + 1;
                        lineEnd = text.indexOf(10, lineStart);
                        // For "ab\ncd" (length 5) the second line gets lineEnd 5. The next round
                        // has lineStart 6, so lineStart - 1 equals the length and the loop ends.
                        if (lineEnd == -1 && lineStart - 1 != text.length()) {
                            lineEnd = text.length();
                        }
                        top += lineStep;
                    }
                    sheet.alternateColor = savedColor;
                    // The per-line pass above only paints icons and never changes text. The text
                    // drawn here is the full string run through padTextToWidth.
                    sheet.drawText(g, padTextToWidth(sheet, text), x, y, anchor);
                } else {
                    sheet.drawText(g, text, x, y, anchor);
                }
            }
        } else {
            sprites[sheetId].drawText(graphics, text, x, y, anchor);
        }
    }

    private static void openMenu(int type, int menuType, boolean force) {
        // Without force, the menu starts at offset -125 and shows the actor's animation in
        // screens[19]. With force, it gets no animation and starts at 375.
        menuOffset = -125;
        cyclePhase = 0;
        framesPerCycle = 0;
        if (!force) {
            GameObject obj = GameObject.findActorById(type);
            screens[19] = new MediaLayerPlayer(GameObject.spriteSheets[obj.animGroup], 195, 75);
            screens[19].play(menuType, -1);
            addMenuItem(obj.menuItemId);
            exiting = true;
        } else {
            setPendingTarget(-4, -1, false);
            menuOffset = 375;
        }
    }

    /**
     * Replaces a stored short value by its index in the given array, or by -1 when it is not there.
     */
    private static void setListIndex(int item, int val, int[] array) {
        // This is the byte offset of the short: item + 2 + 2 * val. Item 10 with val 3 gives 18.
        int offset = (val << 1) + (item + 2);
        // The value is read as unsigned, so a stored 0xFFFF matches only an array value of 65535.
        int stored = 0xffff & MiniGameBase.readShort(dataBytes, offset);
        int k;
        for (k = 0; k < array.length && stored != array[k]; k++) {}
        // For duplicate values the first match wins. Afterwards the short holds an index, so a
        // second call on the same entry looks the index up as if it were a value.
        if (k < array.length) {
            MiniGameBase.writeShort(dataBytes, offset, (short) k);
        } else {
            MiniGameBase.writeShort(dataBytes, offset, (short) -1);
        }
    }

    /**
     * Draws the dialogue box with its text, the speaker's portrait and the speaker's name.
     */
    private static void drawPanel(int options, MediaLayerPlayer amo, int frame1, int frame2, int frame3) {
        screens[4].paint();
        if (currentName != null && menuMode2 == 2) {
            // This counts the lines on the current page. With 7 lines, 3 per page and columnCount
            // 2, firstLine is 6 and only 1 line is drawn.
            int maxItems = linesPerPage;
            short totalLines = itemWidths[0];
            int firstLine = columnCount * linesPerPage;
            if (firstLine + maxItems > totalLines) {
                maxItems = totalLines - firstLine;
            }
            int rowHeight = itemSpacing + itemPadding;
            int specialAnchor;
            int textY;
            int boxY;
            if (menuMode == 1 && overflowing) {
                boxY = displayOffset;
                textY = displayOffset;
                maxItems = linesPerPage;
                specialAnchor = 16;
            } else {
                specialAnchor = 2;
                textY = 274;
                // This centers the block on y 274. With rowHeight 14 and 3 lines, boxY is 274 -
                // (14 + 7) = 253.
                boxY = 274 - (((maxItems - 1) * rowHeight >> 1) + (rowHeight >> 1));
            }
            // The text band spans y 245 to 304 (59 high) and x 6 to 218.
            MiniGameBase.setClip(6, 245, 212, 59);
            if (menuMode == 1) {
                graphics.setColor(8836863);
                if (alignMode == 0) {
                    if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                        MiniGameBase.fillRect(6, boxY, 212, heightFirst);
                    }
                    sprites[9].paintFrame(graphics, 10, 13, boxY + 7, 0);
                    sprites[9].paintFrame(graphics, 11, 13, heightFirst + boxY + 7, 0);
                } else {
                    if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                        MiniGameBase.fillRect(6, heightFirst + boxY, 212, altStripWidth);
                    }
                    sprites[9].paintFrame(graphics, 11, 13, boxY + 7, 0);
                    sprites[9].paintFrame(graphics, 10, 13, heightFirst + boxY + 7, 0);
                }
            }
            if (animTimer < lastFocusIndex) {
                // text still being revealed: draw it line by line under a growing clip
                for (int row = panelCursorX; row >= 0; row--) {
                    if (row < maxItems) {
                        int clipX = panelWidthPadding;
                        int clipWidth = panelWidth;
                        int trim = 0;
                        if (row == panelCursorX) {
                            // The row being revealed is clipped to curWidth2. The rows above it
                            // show at the full panelWidth.
                            clipWidth = curWidth2;
                        }
                        int topTrim;
                        if (rowHeight * row + boxY < 245) {
                            trim = 245 - boxY + rowHeight * row;
                            topTrim = trim;
                        } else {
                            topTrim = 0;
                        }
                        // This keeps the row's clip from running past y 304. A row ending at 310
                        // loses 6 px.
                        if (rowHeight * row + boxY + rowHeight > 304) {
                            trim = rowHeight * row + boxY + rowHeight - 304;
                        }
                        MiniGameBase.setClip(clipX, rowHeight * row + boxY + topTrim, clipWidth, rowHeight - trim);
                        drawWrappedTextFull(sprites[2], graphics, currentName, itemWidths, panelWidthPadding, textY,
                                linesPerPage * columnCount, linesPerPage, specialAnchor | 4, true);
                        if (row == panelCursorX - 1 && panelStep > curWidth2) {
                            int cursorX = panelStep + clipX;
                            MiniGameBase.setClip(cursorX, rowHeight * row + boxY + topTrim, clipWidth - panelStep,
                                    rowHeight - trim);
                            MiniGameBase.drawImage(backdropImage, cursorX, rowHeight * row + boxY + (rowHeight >> 1), 6);
                        } else if (row == panelCursorX) {
                            // Anchor 10 includes the right bit (8), so the image ends exactly at
                            // the reveal edge.
                            MiniGameBase.drawImage(backdropImage, clipX + clipWidth,
                                    rowHeight * row + boxY + (rowHeight >> 1), 10);
                        }
                    }
                }
                MiniGameBase.setClip(0, 0, 240, 320);
            } else if (lastFocusIndex > 0) {
                drawWrappedTextFull(sprites[2], graphics, currentName, itemWidths, panelWidthPadding, textY,
                        linesPerPage * columnCount, linesPerPage, specialAnchor | 4, false);
            }
            MiniGameBase.setClip(0, 0, 240, 320);
            // The marker alternates between frames 40 and 41, following bit 0x100 of the clock,
            // which flips every 256 ms.
            if (gameMode == 15) {
                // blinking "next page" marker
                sprites[9].paintFrame(graphics, (System.currentTimeMillis() & 0x100L) != 0L ? 40 : 41, 235, 305, 0);
            }
            if (menuMode == 1 && overflowing) {
                if (alignMode == 1) {
                    screens[9].setOrigin(120, 241);
                    screens[9].setTransform(3);
                    screens[9].paint();
                    screens[9].setTransform(0);
                }
                if (alignMode == 0) {
                    screens[9].setOrigin(120, 308);
                    screens[9].paint();
                }
            }
        }
        // Draw dialog portrait
        if (amo != null) {
            // The portrait is clipped above y 241, so it never reaches the text band.
            MiniGameBase.setClip(0, 0, 240, 241);
            // The portrait is mirrored only in viewMode 1 on gameMode 15, and only for speakers 0
            // and 7.
            int flip = GameObject.viewMode == 1 && gameMode == 15 && (options == 7 || options == 0) ? 1 : 0;
            amo.source.setPalette(0);
            amo.source.paintFrame(graphics, frame1, amo.originX, amo.originY, flip);
            MiniGameBase.setClip(0, 0, 240, 320);

            // draw dialog name
            if (menuMode2 == 2 && !blocked) {
                String s = formatMessage(getString(options + 563));
                String extra = getString(167);
                // The name is bottom-anchored at y 238. It is right-aligned at x 235 when frame2
                // is 15, otherwise drawn from x 5.
                drawString(3, 0, gameMode == 15 && extra != null ? new StringBuffer().append(s).append(extra).toString() : s,
                        frame2 == 15 ? 235 : 5, 238, (frame2 == 15 ? 8 : 4) | 0x20);
            }
        } else if (menuMode2 == 2) {
            int texti = options + 563;
            // Speakers 14 to 33 with frame3 1 use the name 36 ids further on.
            String s = formatMessage(getString(options > 13 && options < 34 && frame3 == 1 ? texti + 36 : texti));
            String extra = getString(167);
            drawString(3, 0, extra != null ? new StringBuffer().append(s).append(extra).toString() : s, 5, 238, 36);
        }
    }

    /**
     * Load the item list and reset the state of each item.
     */
    private static void setItemList(int cur, int[] items, int f, int tmp) {
        // The caller's array is kept, not copied. itemFlags and itemState must hold at least
        // items.length entries.
        itemIds = items;
        itemCount = items.length;
        controlScheme = tmp;
        for (int k = 0; k < itemCount; k++) {
            itemFlags[k] = items[k];
            itemState[k] = -1;
        }
        setRowHeight(cur, f);
    }

    private static void drawWrappedText(SpriteSheet s, GraphicsContext g, String str, short[] d1, int x, int y) {
        // call the more fully-defined method instead
        drawWrappedTextFull(s, g, str, d1, x, y, 0, 10, 17, false);
    }

    /**
     * Draws pre-wrapped text, painting the inline icons given as "\[set|n|anim]" codes.
     * When inv is set, icons are only painted inside the current clip.
     */
    private static void drawWrappedTextFull(SpriteSheet s, GraphicsContext g, String str, short[] d1, int x, int y,
            int startIndex, int maxLines, int anchor, boolean inv) {
        if (str != null && !str.equals("")) {
            int stride;
            if (GameSettings.extendedLineData) {
                stride = 3;
            } else {
                stride = 2;
            }
            // d1[0] is the line count. Each line then has stride entries: the first is its end
            // index in str and the second its width. si points at the end of the first drawn line,
            // so with stride 2 and startIndex 3 it is 7.
            int si = startIndex * stride + 1;
            int iconPos = str.indexOf("\\[");
            int charWidth = s.getPadCharWidth() << GameSettings.scaleShift;
            if (iconPos != -1 && charWidth > 0) {
                short rowStart = 0;
                int iconY = -1;
                int xOff = -1;
                int yOff = -1;
                int w = -1;
                int h = -1;
                boolean colorBit = s.alternateColor;
                short numLines = d1[0];
                int lineHeight = s.getLineHeight();
                int lineStep = s.getLineSpacing() + lineHeight;
                // maxLines -1 means all lines. The count is clamped to the lines that remain, so 5
                // lines drawn from startIndex 3 give at most 2.
                if (maxLines == -1) {
                    maxLines = numLines;
                }
                if (startIndex + maxLines > numLines) {
                    maxLines = numLines - startIndex;
                }
                int top = (anchor & 0x20) != 0 ? y - (maxLines - 1) * lineStep
                        : (anchor & 2) != 0 ? y - ((maxLines - 1) * lineStep >> 1) : y;
                // The clip is opened to the full screen while icons are painted. Instead, each
                // icon's center is tested against the saved clip.
                if (inv) {
                    // store context
                    xOff = graphics.getClipX();
                    yOff = graphics.getClipY();
                    w = graphics.getClipWidth();
                    h = graphics.getClipHeight();
                    MiniGameBase.setClip(0, 0, 240, 320);
                }
                String padded = str;
                // icons before the first drawn line are only replaced by pad characters
                for (; iconPos != -1 && iconPos < d1[si] && si > 1; iconPos = padded.indexOf("\\[")) {
                    int separator1 = padded.indexOf(124, iconPos + 2);
                    int separator2 = padded.indexOf(124, separator1 + 1);
                    int end = padded.indexOf(93, separator2 + 1);
                    int iconSet = Integer.parseInt(padded.substring(iconPos + 2, separator1));
                    Integer.parseInt(padded.substring(separator1 + 1, separator2));
                    int anim = Integer.parseInt(padded.substring(separator2 + 1, end));
                    int iconFrame = sprites[iconSprites[iconSet]].getAnimFrame(anim, 0);
                    int padCount = MiniGameBase.fromFixed(MiniGameBase.fixedDiv(
                            sprites[iconSprites[iconSet]].getFrameWidth(iconFrame) << GameSettings.scaleShift, charWidth));
                    for (int k = 0; k < padCount; k++) {
                        StringBuffer buffer = new StringBuffer().append(padded.substring(0, iconPos + k)).append('\u00b7');
                        end++;
                        padded = buffer.append(padded.substring(end + k)).toString();
                        end = iconPos - 1;
                    }
                }
                for (; iconPos != -1; iconPos = padded.indexOf("\\[")) {
                    int separator1 = padded.indexOf(124, iconPos + 2);
                    int separator2 = padded.indexOf(124, separator1 + 1);
                    int end = padded.indexOf(93, separator2 + 1);
                    int iconSet = Integer.parseInt(padded.substring(iconPos + 2, separator1));
                    Integer.parseInt(padded.substring(separator1 + 1, separator2));
                    int anim = Integer.parseInt(padded.substring(separator2 + 1, end));
                    int iconFrame = sprites[iconSprites[iconSet]].getAnimFrame(anim, 0);
                    int iconWidth = sprites[iconSprites[iconSet]].getFrameWidth(iconFrame) << GameSettings.scaleShift;
                    int padCount = MiniGameBase.fromFixed(MiniGameBase.fixedDiv(iconWidth, charWidth));
                    int row = 0;
                    int endIndex = si;
                    int xOffset;
                    // find the line holding this icon
                    while (true) {
                        if (row >= maxLines) {
                            xOffset = x;
                            break;
                        }
                        iconY = row * lineStep + top;
                        if (iconPos >= d1[endIndex]) {
                            row++;
                            endIndex += stride;
                            continue;
                        }
                        rowStart = 0;
                        if (startIndex + row > 0) {
                            rowStart = d1[(startIndex + row - 1) * stride + 1];
                        }
                        if ((anchor & 0x2b) != 0) {
                            xOffset = (anchor & 8) != 0 ? x - d1[row * stride + 2]
                                    : (anchor & 1) != 0 ? x - (d1[row * stride + 2] >> 1) : x;
                            if ((anchor & 0x20) != 0) {
                                if (GameSettings.useLineHeight) {
                                    iconY -= s.getLineHeight();
                                } else {
                                    iconY -= s.getMetric(1);
                                }
                            } else if ((anchor & 2) != 0) {
                                if (GameSettings.useLineHeight) {
                                    iconY -= s.getLineHeight() >> 1;
                                } else {
                                    iconY -= s.getMetric(1) >> 1;
                                }
                            }
                        } else {
                            xOffset = x;
                        }
                        break;
                    }
                    // This centers the icon vertically on its line.
                    iconY += lineHeight >> 1;
                    // apply the color toggles found before this line
                    boolean lineColor = colorBit;
                    for (int k = 0; k < rowStart; k++) {
                        char ch = padded.charAt(k);
                        if (GameSettings.colorCodesEnabled && ch == '\\') {
                            k++;
                            if (padded.charAt(k) == '^') {
                                lineColor = !lineColor;
                            }
                        }
                    }
                    s.alternateColor = lineColor;
                    s.computeLineSize(padded.substring(rowStart, iconPos));
                    int textWidth = SpriteSheet.getLastWidth();
                    int iconX = xOffset + (MiniGameBase.fromFixed(iconWidth >> 1) + textWidth);
                    if (!inv || iconX > xOff && iconX < xOff + w && iconY > yOff && iconY < yOff + h) {
                        sprites[iconSprites[iconSet]].paintFrame(g, iconFrame, iconX, iconY, 0);
                    }
                    for (int k = 0; k < padCount; k++) {
                        StringBuffer buffer = new StringBuffer().append(padded.substring(0, iconPos + k)).append('\u00b7');
                        end++;
                        padded = buffer.append(padded.substring(end + k)).toString();
                        end = iconPos - 1;
                    }
                }
                if (inv) {
                    // restore context
                    MiniGameBase.setClip(xOff, yOff, w, h);
                }
                // The color is reset because the icon pass changed it. The padded string is drawn
                // so the text leaves room for the icons.
                s.alternateColor = colorBit;
                s.drawTextBlock(g, padded, d1, x, y, startIndex, maxLines, anchor);
            } else {
                s.drawTextBlock(g, str, d1, x, y, startIndex, maxLines, anchor);
            }
        }
    }

    /**
     * Unlock a certain item and display the proper message to the user.
     */
    static final void unlockItem(GameObject o) {
        // Type 4 objects use mask 4 with the bit in state[25]. Other objects give the mask in
        // state[0] and the bit in state[1].
        int type = 4;
        int bit;
        if (o.type == 4) {
            bit = o.state[25];
        } else {
            setVisible(11, false);
            type = o.state[0];
            bit = o.state[1];
            if (itemData2[type][8] == 1) {
                o.view.play(o.state[3], 1);
                o.state[7] = 1;
            } else {
                o.hidden = true;
            }
        }
        int[] masks = unlockMasks;
        // The bit must be below 32: Java uses only the low five bits of a shift count, so 33 would
        // set bit 1. Unlocking a bit that is already set leaves the count unchanged but still
        // shows the banner and notices.
        masks[type] = 1 << bit | masks[type];
        if (countBits(type) >= itemData2[type][0]) {
            // This reads column levelIndex - 10 of the item row, so levelIndex 12 reads column 2.
            // It needs levelIndex of at least 10.
            showNotice(116, itemData2[type][levelIndex - 11 + 1], -1, -1, -1);
        }
        // The banner shows the two strings followed by count/total. Setting bannerTimer to 0
        // restarts it.
        bannerText = new StringBuffer().append(getString(1268)).append(" ").append(getString(type + 1269)).append(" ")
                .append(countBits(type)).append("/").append(itemData2[type][0]).toString();
        bannerTimer = 0;
        if (itemData2[type][7] > 0) {
            showNotice(120, itemData2[type][7], -1, -1, -1);
        }
        if (o.type == 26 && o.state[6] != -1) {
            showNotice(116, o.state[6], -1, -1, -1);
        }
    }

    /**
     * Sets (flag 0) or clears (flag 1) the blocking bit of the map cell under the object.
     */
    static void setMapFlag(GameObject o, int flag) {
        if (o != null && o.type == 4 && o.state[8] == 1) {
            // World coordinates are fixed-point and tiles are 16 px. Pixel (40, 70) is column 2,
            // row 4. Division truncates toward zero, so pixels -15 to -1 still give column or row
            // 0.
            int col = MiniGameBase.fromFixed(o.worldX) / 16;
            int row = MiniGameBase.fromFixed(o.worldY) / 16;
            if (col >= 0 && col < MediaLayerPlayer.getTileCols() && row >= 0 && row < MediaLayerPlayer.getTileRows()) {
                int cell = col + row * MediaLayerPlayer.getTileCols();
                switch (flag) {
                    case 0:
                        // Only the value-2 bit changes; the cell's other bits are kept. Flag
                        // values other than 0 and 1 do nothing.
                        collisionMap[cell] |= 2;
                        break;
                    case 1:
                        collisionMap[cell] &= ~2;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Places the portrait on the left or right side of the dialogue frame, optionally raised.
     */
    private static void positionPanel(MediaLayerPlayer amo, int j, int frame, boolean conflict) {
        int y = 0;
        if (amo != null) {
            // The module of frame 21 or 22 of the dialogue frame sets the portrait spot on the
            // left (j 15) or right side. menuMode2 3 uses 20/23 and menuMode2 1 uses 19/24.
            int i = j == 15 ? 21 : 22;
            if (menuMode2 == 3) {
                i = j == 15 ? 20 : 23;
            } else if (menuMode2 == 1) {
                i = j == 15 ? 19 : 24;
            }
            int x = j == 15 ? 0 : 240;
            int frameIndex = screens[4].frame;
            SpriteSheet source = screens[4].source;
            int xSprite = x + source.getModuleX(source.frameStart[i] + frameIndex);
            SpriteSheet source2 = screens[4].source;
            // The module's y is offset by 160, and conflict raises the portrait by a further 72
            // px.
            int ySprite = source2.getModuleY(source2.frameStart[i] + frameIndex) + 160;
            amo.source.setAnimation(frame);
            amo.setOrigin(xSprite, ySprite - (conflict ? 72 : y));
            amo.advance(frameTime);
        }
    }
}
