package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Runs this mini-game's script-driven text and choice screens, its name entry and its target
 * tracking. All state is static, so every caller shares it.
 */
public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {

    static GameObject carLogic;
    static GameObject battleTarget;
    public static GameObject entityD;
    public static GameObject currentSprite;

    public static boolean eventInProgress;
    public static boolean layoutDone;
    public static boolean bonusAwarded;
    public static boolean active;
    public static boolean paused;
    static boolean actionLocked;

    public static int animTimer;
    public static int easeTimer;

    public static int cursorIndex;
    public static int labelOffset;
    public static int cursorX3;

    /**
     * Three rows of 28 ints; updateTargetPositions describes the column layout.
     */
    static int[][] commandQueue;
    static int activeIndex;
    static int activeCount;

    public static int barWidth;
    public static int barHeight;
    public static int fixedPointShift;
    public static int hintStep;

    public static String caption;
    public static String fallbackName;
    public static String currentName;
    public static byte currentChar;

    public static int killCount;
    public static int deathCount;
    public static int hitCount3;
    public static int cycleCount;

    static short[] cinematicIds;
    /**
     * Maps each display position of the shuffled choice list to a script child index.
     */
    public static int[] flags2;
    public static int[] itemIds2;

    public static int animFrame2;
    public static int animFrame3;

    // 0 = text shown, 1 = open choices, 2 = choosing, 3 = close choices
    public static int menuState;
    public static int displayOffset;
    static int groupSize;
    static int firstSlot;
    public static int pageCount;
    public static int contentWidth;
    public static int columnCount;
    public static int linesPerPage;

    public static int pendingState;
    public static int iconId2;

    public static int cursorX;
    public static short[] itemWidths;
    public static int[] state;

    public static int iconId;
    public static int gameMode;

    public static boolean finished;
    public static boolean overflowing;
    public static boolean resetPending;
    public static boolean levelStarted;

    public static MediaLayerPlayer[] screens;
    public static SpriteSheet[] sprites;
    public static SpriteSheet activeItem;

    public static int noneIndex;
    public static int[] activeSlots;
    public static String playerName;
    public static int chapter;

    public static int lastFocusIndex;
    public static int drawY;
    public static int idleTimer;

    public static int resultTimer;
    public static int maxLevel;

    public static CachingScriptRunner activeScript;
    public static GameObject[] entityLists;

    // Advances the text reveal over the lines of the current page.
    private static void updateScroll() {
        byte stride;
        if(FixedMath.wideMode)
            stride = 3;
        else
            stride = 2;
        int previousHeight = barHeight;
        int visibleLines = linesPerPage;
        int previousLineWidth = 0;
        // 240 stays as the current line width once cursorX3 has moved past the last counted line.
        int currentLineWidth = 240;
        int totalWidth = 0;
        int firstLine = columnCount * linesPerPage;
        // itemWidths holds the line count at index 0, then one record of stride entries per line.
        // The width read below is offset + 1, the second entry of each record.
        int offset = firstLine * stride + 1;
        int lineCount;
        if(firstLine + visibleLines > itemWidths[0]) {
            lineCount = itemWidths[0] - firstLine;
        } else {
            lineCount = visibleLines;
        }
        // The loop runs one step past lineCount. This picks up the width of the line before
        // cursorX3 even when cursorX3 is one past the last line; widths are summed only for real
        // lines.
        for(int line = 0; line <= lineCount; line++) {
            if(line == cursorX3 - 1 && line <= lineCount) {
                previousLineWidth = itemWidths[offset + 1];
            }
            if(line < lineCount) {
                totalWidth += itemWidths[offset + 1];
                if(line == cursorX3) {
                    currentLineWidth = itemWidths[offset + 1];
                }
            }
            offset += stride;
        }

        // The same 75 reappears below as the trailing gap between barWidth and barHeight.
        totalWidth += 75;
        // The reveal lasts three times the padded width. The name entry relies on this scale when
        // it sets animTimer to 3 * textWidth.
        lastFocusIndex = totalWidth * 3;
        // The reveal width is totalWidth scaled by the fixed-point fraction animTimer /
        // lastFocusIndex, less hintStep, the widths of lines already finished. With totalWidth 375
        // the whole reveal lasts lastFocusIndex = 1125; at animTimer 375 the fraction is a third,
        // so about 125 is revealed before hintStep is subtracted.
        barHeight = MiniGameBase.fixedToInt(totalWidth * ((animTimer << FixedMath.fixedPointShift) / lastFocusIndex)) - hintStep;
        int step = barHeight - previousHeight;
        // The current line is full. Its width moves into hintStep, barHeight restarts and cursorX3
        // moves to the next line.
        if(barHeight > currentLineWidth && barWidth < barHeight) {
            barHeight = 0;
            hintStep += currentLineWidth;
            cursorX3++;
            barWidth += step + 1;
        } else if(barWidth < barHeight) {
            barWidth = barHeight - 75;
            if(barWidth < 0)
                barWidth = 0;
        } else {
            barWidth += step;
            if(barWidth > previousLineWidth)
                barWidth = 0;
        }
        animTimer += MiniGameBase.frameDelta;
        // The clamp keeps the fraction above at or below one.
        if(animTimer > lastFocusIndex)
            animTimer = lastFocusIndex;
    }

    private static void updateMenu() {
        if(MiniGameBase.backPressed)
            setTickState(1, true);
        // Confirm acts only once animTimer reaches 400, the length of the fade-in drawn by
        // drawMenu.
        if((MiniGameBase.isKeyHeld(5) || MiniGameBase.isKeyHeld(11)) && animTimer >= 400) {
            if(menuState == 0) {
                // Without choices, state 3 resets to 0 and the layout pass below advances the
                // script. With choices, state 1 opens the list instead.
                menuState = 3;
                if(activeScript.childCount() > 0) {
                    menuState = 1;
                } else {
                    levelStarted = true;
                }
            } else if(menuState == 2) {
                // flags2 maps a shuffled display position to the script's child index, so both
                // scores and enterChild go through it.
                int scores[] = activeScript.collectValues(7);
                if(scores[flags2[cursorIndex]] >= 0) {
                    int count = activeScript.childCount();
                    // If any child has a strictly higher score, killCount goes up. Reaching the
                    // last child without one raises deathCount, so a tie with the top score counts
                    // as the best choice.
                    for(int k = 0; k < count; k++) {
                        if(scores[k] > scores[flags2[cursorIndex]]) {
                            killCount++;
                            fallbackName = formatLabel(getString(1704));
                            break;
                        }
                        if(k == count - 1) {
                            deathCount++;
                            fallbackName = formatLabel(getString(1706));
                        }
                    }

                } else {
                    hitCount3++;
                    fallbackName = formatLabel(getString(1705));
                }
                resultTimer = 1500;
                levelStarted = true;
                menuState = 3;
                activeScript.enterChild(flags2[cursorIndex]);
            }
        } else if(MiniGameBase.isKeyHeld(3) || MiniGameBase.isKeyHeld(10)) {
            if(menuState == 2)
                menuState = 3;
        } else
        if(MiniGameBase.isKeyHeld(4) || MiniGameBase.isKeyHeld(12)) {
            if(activeScript.childCount() > 0 && menuState == 0)
                menuState = 1;
        } else
        if(cursorIndex > 0 && (MiniGameBase.isKeyHeld(1) || MiniGameBase.isKeyHeld(8))) {
            if(menuState == 2) {
                cursorIndex--;
                activeScript.resetChildCache(flags2[cursorIndex]);
                if(overflowing) {
                    // A row is fontHeight + 6 high, the same pitch used for contentWidth and when
                    // drawing, so one cursor step scrolls exactly one row.
                    String s = formatMessage(localizedText(itemIds2[flags2[cursorIndex]]));
                    String s1 = formatText(sprites[1], s, 200);
                    setFormattedText(sprites[1], s1);
                    drawY += SpriteSheet.getFontHeight() + 6;
                    easeTimer = 0;
                    // 173 is the top of the list area, and the list is never pushed below it.
                    if(drawY > 173)
                        drawY = 173;
                }
            }
        } else
        if(cursorIndex < activeScript.childCount() - 1 && (MiniGameBase.isKeyHeld(2) || MiniGameBase.isKeyHeld(14)) && menuState == 2) {
            cursorIndex++;
            activeScript.resetChildCache(flags2[cursorIndex]);
            if(overflowing) {
                // The row just left (cursorIndex - 1) sets the size of the scroll step.
                String s2 = formatMessage(localizedText(itemIds2[flags2[cursorIndex - 1]]));
                String s3 = formatText(sprites[1], s2, 200);
                setFormattedText(sprites[1], s3);
                drawY -= SpriteSheet.getFontHeight() + 6;
                easeTimer = 0;
                // This keeps the list's bottom edge, drawY + contentWidth, at or below 290, the
                // bottom of the list area. With contentWidth 150, drawY cannot go under 140.
                if(drawY + contentWidth < 290)
                    drawY += 290 - (drawY + contentWidth);
            }
        }
        if(menuState == 0) {
            animTimer += MiniGameBase.frameDelta;
            if(animTimer > 400) {
                animTimer = 400;
                // When the fade ends, pendingState takes the current speaker, which ends the
                // portrait crossfade in drawMenu.
                pendingState = activeScript.getCachedValue(17, GameObject.animFrame2);
            }
            screens[9].advance(MiniGameBase.frameDelta);
            idleTimer -= MiniGameBase.frameDelta;
            if(idleTimer < 0) {
                idleTimer = 0;
            }
        } else if(menuState == 1) {
            menuState = 2;
            // idleTimer counts down from 2000. Once it reaches 0, drawMenu blinks the hint text.
            idleTimer = 2000;
            // The list opens at the top of its area with displayOffset equal to drawY, so no
            // easing runs on open. layoutDone = false rebuilds the list this frame.
            drawY = 173;
            displayOffset = drawY;
            layoutDone = false;
            cursorIndex = 0;
            animTimer = 0;
        } else if(menuState == 2) {
            animTimer += MiniGameBase.frameDelta;
            if(animTimer > 400) {
                animTimer = 400;
                pendingState = activeScript.getCachedValue(17, GameObject.animFrame2);
            }
            screens[9].advance(MiniGameBase.frameDelta);
            idleTimer -= MiniGameBase.frameDelta;
            if(idleTimer < 0) {
                idleTimer = 0;
            }
            // Ease the list towards its target position
            if(overflowing && displayOffset != drawY) {
                easeTimer += MiniGameBase.frameDelta;
                if(easeTimer > 1000) {
                    easeTimer = 1000;
                }
                byte direction;
                if(drawY - displayOffset < 0) {
                    direction = -1;
                } else {
                    direction = 1;
                }
                // The list moves a share of the remaining gap, growing from none to all of it over
                // 1000 of easeTimer. A gap of 40 at easeTimer 250 moves 10. A zero step is bumped
                // to one pixel so the target is always reached.
                int move = MiniGameBase.fixedToInt((easeTimer << FixedMath.fixedPointShift) / 1000 * (drawY - displayOffset));
                if(move == 0) {
                    move = direction;
                }
                displayOffset += move;
                byte newDirection;
                if(drawY - displayOffset < 0) {
                    newDirection = -1;
                } else {
                    newDirection = 1;
                }
                // If the step crossed the target, the sign of the gap has flipped, so the list
                // snaps to drawY.
                if(direction != newDirection) {
                    displayOffset = drawY;
                }
            }
        } else if(menuState == 3) {
            menuState = 0;
            idleTimer = 2000;
            // Returning to state 0 restarts the fade and forces a relayout, which advances the
            // script.
            layoutDone = false;
            animTimer = 0;
        }
        if(!layoutDone) {
            boolean hasMore = activeScript.advance();
            if(hasMore || activeScript.childCount() > 0) {
                if(menuState == 0 || menuState == 3) {
                    if(!bonusAwarded && hasMore) {
                        // maxSeen and minSeen start at the int extremes so loadState's first value
                        // replaces both.
                        CachingScriptRunner.maxSeen = 0x80000000;
                        CachingScriptRunner.minSeen = 0x7fffffff;
                        int score = GameObject.score;
                        activeScript.values[0] = score;
                        activeScript.loadState(0, 7, activeScript.current, false);
                        // If the highest value loadState saw is below threshold, the score is
                        // cleared and the script jumps to block maxLevel + 1. bonusAwarded limits
                        // this to once. Otherwise hasMore is cleared so applyState runs below.
                        if(CachingScriptRunner.maxSeen < GameObject.threshold) {
                            GameObject.score = 0;
                            bonusAwarded = true;
                            fallbackName = formatLabel(getString(1707));
                            activeScript.pendingDepth = maxLevel + 1;
                            activeScript.enterBlock(activeScript.pendingDepth);
                            hasMore = activeScript.advance();
                        } else {
                            hasMore = false;
                        }
                    }
                    if(!hasMore) {
                        activeScript.applyState();
                    }
                    caption = formatMessage(localizedText(activeScript.getCachedValue(21, 0)));
                    currentName = formatMessage(currentName = localizedText(activeScript.cacheArrays[4] != null ? activeScript.cacheArrays[4][0] : -1));
                } else if(menuState == 2 || menuState == 1) {
                    caption = formatMessage(localizedText(activeScript.getCachedValue(21, 0)));
                    itemIds2 = activeScript.collectValues(4);
                    int count = activeScript.childCount();
                    // The order is reshuffled only while levelStarted is set, so reopening the
                    // same list keeps its order. flags2 must hold at least count entries.
                    if(levelStarted && count > 0) {
                        levelStarted = false;
                        for(int k = 0; k < count; k++) {
                            flags2[k] = k;
                        }

                        // Shuffle the order of the choices
                        for(int k = 0; k < count; k++) {
                            int swapIndex = MiniGameBase.randomRange(0, count);
                            int swapValue = flags2[swapIndex];
                            flags2[swapIndex] = flags2[k];
                            flags2[k] = swapValue;
                        }

                    }
                    // contentWidth is the list height: the rows plus a gap of 6 between rows, with
                    // none after the last. Three rows of font height 14 give 54.
                    contentWidth = 0;
                    for(int k = 0; k < count; k++) {
                        String s4 = formatMessage(localizedText(itemIds2[flags2[k]]));
                        String s5 = formatText(sprites[1], s4, 200);
                        setFormattedText(sprites[1], s5);
                        contentWidth += SpriteSheet.getFontHeight();
                        if(k != count - 1) {
                            contentWidth += 6;
                        }
                    }

                    // The list area is 117 high, from 173 to 290. Taller lists scroll; shorter
                    // ones are centred, so 54 shifts displayOffset down by 31.
                    if(contentWidth + 173 > 290) {
                        overflowing = true;
                    } else {
                        overflowing = false;
                        displayOffset += (117 - contentWidth) >> 1;
                    }
                    activeScript.resetChildCache(flags2[cursorIndex]);
                }
                // A speaker other than 99 and noneIndex goes into entityD, and noneIndex goes into
                // currentSprite. 99 or a negative value falls back to the default sprite. In
                // gameMode 22 speakers index entityLists instead of looking up actors by state.
                int speaker = activeScript.getCachedValue(17, GameObject.animFrame2);
                if(speaker >= 0 && speaker != 99 && speaker != noneIndex) {
                    if(gameMode != 22) {
                        entityD = GameObject.findActorByState(speaker);
                    } else {
                        entityD = entityLists[speaker];
                    }
                } else if(speaker >= 0 && speaker != 99) {
                    if(gameMode != 22) {
                        currentSprite = GameObject.findActorByState(speaker);
                    } else {
                        currentSprite = entityLists[speaker];
                    }
                } else {
                    if(gameMode != 22) {
                        currentSprite = carLogic;
                    } else if(GameObject.animFrame2 == 0) {
                        currentSprite = entityLists[7];
                    } else if(GameObject.animFrame2 == 1) {
                        currentSprite = entityLists[0];
                    }
                }
                iconId = activeScript.getCachedValue(13, 0);

            } else {
                // With no script left and no choices, mode 22 returns to game state 0. Otherwise
                // the result state depends on whether score reached threshold.
                if(gameMode == 22) {
                    active = false;
                    setGameState(0);
                } else {
                    finished = true;
                    setState(8);

                    if(GameObject.score >= GameObject.threshold) {
                        setTickState(9, false);
                    } else {
                        setTickState(7, false);
                    }
                }
            }
            layoutDone = true;
        }
        MiniGameBase.advanceTimers(MiniGameBase.frameDelta);
        updateParticles();
    }

    private static void drawMenu() {
        int speaker = activeScript.getCachedValue(17, GameObject.animFrame2);
        byte frameBase;
        // The panel frame runs from 0 to 3: iconId picks 0 or 2, and a regular speaker adds 1.
        if(iconId == 0) {
            frameBase = 0;
        } else {
            frameBase = 2;
        }
        byte frameOffset;
        if(speaker != 99 && speaker != noneIndex) {
            frameOffset = 1;
        } else {
            frameOffset = 0;
        }
        // pendingState holds the previous speaker. It is synced without a fade when it is unset
        // (-1), or when both the old and the new speaker are 99 or noneIndex.
        if(pendingState == -1 || (pendingState == 99 || pendingState == noneIndex) && (speaker == 99 || speaker == noneIndex)) {
            pendingState = speaker;
        }
        if(entityD.layer != null) {
            positionPanel(entityD.layer, 4, entityD.state[4], true);
            int restingAlpha = 255;
            if(speaker != 99 && speaker != noneIndex) {
                restingAlpha = 0;
            }
            int alpha;
            // entityD and currentSprite use opposite alphas. When the speaker changes, one ramps
            // from 0 to 255 over animTimer's 400 while the other ramps down, and both end at their
            // resting values.
            if(speaker != pendingState && (speaker == 99 || speaker == noneIndex)) {
                alpha = MiniGameBase.fixedToInt(((animTimer << FixedMath.fixedPointShift) / 400) * 255);
            } else
            if(speaker != pendingState && speaker != 99 && speaker != noneIndex) {
                alpha = MiniGameBase.fixedToInt(((400 - animTimer << FixedMath.fixedPointShift) / 400) * 255);
            } else {
                alpha = restingAlpha;
            }
            entityD.layer.source.applyAlpha(alpha, 0, 1, 2, false);
            entityD.layer.source.setDrawMode(2);
            int mirror;
            if(GameObject.animFrame2 == 1 && entityD.kind == 7) {
                mirror = 1;
            } else {
                mirror = 0;
            }
            entityD.layer.source.paintFrame(MiniGameBase.graphics, activeScript.getCachedValue(15, 0), entityD.layer.originX, entityD.layer.originY - 15, mirror);
        }
        if(currentSprite != null) {
            positionPanel(currentSprite.layer, 15, currentSprite.state[4], true);
            int restingAlpha = 0;
            if(speaker != 99 && speaker != noneIndex) {
                restingAlpha = 255;
            }
            int alpha;
            if(speaker != pendingState && speaker != 99 && speaker != noneIndex) {
                alpha = MiniGameBase.fixedToInt(((animTimer << FixedMath.fixedPointShift) / 400) * 255);
            } else
            if(speaker != pendingState && (speaker == 99 || speaker == noneIndex)) {
                alpha = MiniGameBase.fixedToInt(((400 - animTimer << FixedMath.fixedPointShift) / 400) * 255);
            } else {
                alpha = restingAlpha;
            }
            currentSprite.layer.source.applyAlpha(alpha, 0, 1, 2, false);
            currentSprite.layer.source.setDrawMode(2);
            int mirror;
            if(currentSprite.kind != 7) {
                mirror = 1;
            } else {
                mirror = 0;
            }
            currentSprite.layer.source.paintFrame(MiniGameBase.graphics, activeScript.getCachedValue(16, 0), currentSprite.layer.originX, currentSprite.layer.originY - 15, mirror);
        }
        sprites[21].paintFrame(MiniGameBase.graphics, frameBase + frameOffset, 120, 160, 0);
        if(menuState == 0) {
            int fade;
            if(animTimer < 400) {
                fade = MiniGameBase.fixedToInt(((animTimer << FixedMath.fixedPointShift) / 400) * 255);
                MiniGameBase.setBlendMode(10);
                MiniGameBase.applyBlend(10, 1, fade);
            }
            MiniGameBase.setClip(8, 165, 224, 133);
            if(currentName != null) {
                drawString(1, 0, formatText(sprites[1], currentName, 190), 120, 228, 3);
            }
            MiniGameBase.setClip(0, 0, 240, 320);
            if(activeScript.childCount() > 0) {
                screens[9].setOrigin(224, 300);
                screens[9].setTransform(7);
                screens[9].paint();
                screens[9].setTransform(0);
            }
            MiniGameBase.flush();
            // The hint blinks on bit 8 of the clock, toggling every 256 ms. It shows only after
            // idleTimer has run out and while not paused.
            if(idleTimer <= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused) {
                drawString(1, 0, getString(38), 120, 301,3);
            }
        } else if(menuState == 2) {
            if(animTimer < 400) {
                int fade = MiniGameBase.fixedToInt(((animTimer << FixedMath.fixedPointShift) / 400) * 255);
                MiniGameBase.setBlendMode(10);
                MiniGameBase.applyBlend(10, 1, fade);
            }
            MiniGameBase.graphics.setColor(0);
            int lineY = displayOffset;
            // Rows outside 170 to 290 are clipped. The row pitch lineHeight + 6 must match
            // contentWidth and the scroll step in updateMenu.
            MiniGameBase.setClip(0, 170, 240, 120);
            if(itemIds2 != null) {
                for(int item = 0; item < activeScript.childCount(); item++) {
                    String s = formatMessage(localizedText(itemIds2[flags2[item]]));
                    String s1 = formatText(sprites[1], s, 200);
                    setFormattedText(sprites[1], s1);
                    int lineHeight = SpriteSheet.getFontHeight();
                    if(item == cursorIndex) {
                        MiniGameBase.graphics.setColor(0x86d6ff);
                        MiniGameBase.fillRect(8, lineY - 3, 224, lineHeight + 5);
                        drawString(1, 1, s1, 25, lineY,20);
                        sprites[9].paintFrame(MiniGameBase.graphics, 10, 15, lineY + 5, 0);
                    } else {
                        drawString(1, 0, s1, 25, lineY, 20);
                        sprites[9].paintFrame(MiniGameBase.graphics, 11, 15, lineY + 5, 0);
                    }
                    lineY += lineHeight + 6;
                }

            }
            MiniGameBase.setClip(0, 0, 240, 320);
            // Separator lines and arrows are drawn only while scrolling, and an arrow shows only
            // if more rows lie that way.
            if(overflowing) {
                MiniGameBase.drawLine(40, 169, 200, 169);
                MiniGameBase.drawLine(40, 290, 200, 290);
                if(cursorIndex > 0) {
                    screens[9].setOrigin(227, 168);
                    screens[9].setTransform(3);
                    screens[9].paint();
                    screens[9].setTransform(0);
                }
                if(cursorIndex < activeScript.childCount() - 1) {
                    screens[9].setOrigin(227, 295);
                    screens[9].paint();
                }
            }
            screens[9].setOrigin(16, 300);
            screens[9].setTransform(5);
            screens[9].paint();
            screens[9].setTransform(0);
            MiniGameBase.flush();
            if(idleTimer <= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused) {
                drawString(1, 0, getString(38), 120, 301,3);
            }
        }
    }

    // Handles the keys of the name entry: letter cycling, confirming and deleting.
    private static void deleteLastChar()
    {
        int keyCode = MiniGameBase.getKeyCode();
        // The accepted keys are 18, 19, 8, 10, 11, 12 and 14; any other key does nothing.
        if(keyCode == 18 || keyCode == 19 || (keyCode >= 8 && keyCode < 15 && keyCode != 9 && keyCode != 13))
        {
            // Key 12 commits the pending letter while the name has at most 7 characters, so the
            // name never exceeds 8.
            if (keyCode == 12 && playerName.length() <= 7 && currentChar != -1)
            {
                if (playerName.length() > 0)
                {
                    // Only the first letter stays uppercase. Later letters get +32, the ASCII
                    // lowercase offset, so 65 'A' becomes 97 'a'.
                    currentChar = (byte) (currentChar + 32);
                }
                playerName += (char) currentChar;
                currentName = getString(1721) + playerName;
                wrapText(sprites[2], currentName, 212);
                try
                {
                    // Any exception from computeLineMetrics is ignored, and the page values below
                    // are computed from whatever itemWidths then holds.
                    MiniGameBase.computeLineMetrics(SpriteSheet.cinematicIds, itemWidths, FixedMath.layoutMode);
                }
                catch (Exception e)
                {
                }
                // Lines per page is 57 divided by the font's getWidth() plus getSpacing().
                // pageCount rounds up, so 7 lines at 3 per page give 3 pages. With no lines, -1 /
                // 3 truncates to 0 and pageCount is still 1.
                linesPerPage = (57 / (sprites[2].getWidth() + sprites[2].getSpacing()));
                pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                columnCount = 0;
                currentChar = -1;
            }
            if (resetPending)
            {
                // After a reset, the first key only completes the reveal and is consumed. The next
                // key clears the name and is then handled.
                if (animTimer != lastFocusIndex)
                {
                    animTimer = lastFocusIndex;
                    return;
                }
                resetPending = false;
                playerName = "";
            }
            if (keyCode != 18)
            {
                // Keys 19 and 10 first discard a pending letter. Only without one do they remove
                // the last committed character.
                if ((keyCode == 19) || (keyCode == 10)) {
                    if (currentChar != -1) {
                        currentChar = -1;
                    } else if (playerName.length() > 0)
                        playerName = playerName.substring(0, playerName.length() - 1);
                    currentName = getString(1721) + playerName;
                    wrapText(sprites[2], currentName, 212);
                    try
                    {
                        MiniGameBase.computeLineMetrics(SpriteSheet.cinematicIds, itemWidths, FixedMath.layoutMode);
                    }
                    catch (Exception e)
                    {
                    }
                    linesPerPage = (57 / (sprites[2].getWidth() + sprites[2].getSpacing()));
                    pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                    columnCount = 0;
                    animTimer = lastFocusIndex;
                }
                else if (playerName.length() >= 8)
                {
                    currentChar = -1;
                } else {
                    int baseChar = -1;
                    switch (keyCode) {
                        case 8:
                            // Key 8 starts at 'A' and steps up; key 14 starts at 'Z' and steps
                            // down.
                            baseChar = 65;
                            break;

                        case 14:
                            baseChar = 90;
                            break;

                    }
                    if (currentChar == -1) {
                        currentChar = (byte) baseChar;
                        currentName = getString(1721) + playerName;
                        setFormattedText(sprites[2], currentName);
                        // textWidth is measured before the pending letter and its \^ markers are
                        // added, so it covers the committed text only.
                        int textWidth = SpriteSheet.getProgressValue();
                        if (playerName.length() > 0) {
                            baseChar += 32;
                            baseChar = (byte) baseChar;
                        }
                        currentName += "\\^" + (char) baseChar + "\\^";
                        wrapText(sprites[2], currentName, 212);
                        try {
                            MiniGameBase.computeLineMetrics(SpriteSheet.cinematicIds, itemWidths, FixedMath.layoutMode);
                        } catch (Exception e) {
                        }
                        linesPerPage = (57 / (sprites[2].getWidth() + sprites[2].getSpacing()));
                        pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                        columnCount = 0;
                        lastFocusIndex = -1;
                        // With W = itemWidths[2], this is textWidth / (W + 75) * 3 * (W + 75),
                        // which is 3 * textWidth. That puts updateScroll's reveal at the end of
                        // the committed text; textWidth 60 gives about 180. lastFocusIndex = -1 is
                        // recomputed by updateScroll.
                        animTimer = fixedToInt((textWidth << FixedMath.fixedPointShift) / (itemWidths[2] + 75) * (3 * (itemWidths[2] + 75)));
                        hintStep = barWidth = barHeight = cursorX3 = 0;
                    } else if (((currentChar >= baseChar) || (currentChar < baseChar + (keyCode == 8 ? 26 : 1)))
                            && ((currentChar <= baseChar) || (currentChar > baseChar - (keyCode == 8 ? 26 : 1)))) {
                        // Cycle the current letter, wrapping around the alphabet
                        if (keyCode == 14) {
                            currentChar -= 1;
                        } else {
                            currentChar += 1;
                        }
                        if (keyCode == 14) {
                            // Stepping down past 'A' wraps to 'Z', and stepping up past 'Z' wraps
                            // to 'A'.
                            if (currentChar <= baseChar - (keyCode == 14 ? 26 : 1)) {
                                currentChar = (byte) baseChar;
                            }
                        } else if (currentChar >= baseChar + (keyCode == 8 ? 26 : 1)) {
                            currentChar = (byte) baseChar;
                        }
                        currentName = getString(1721) + playerName;
                        setFormattedText(sprites[2], currentName);
                        int textWidth = SpriteSheet.getProgressValue();
                        int shownChar = currentChar;
                        if (playerName.length() > 0) {
                            shownChar += 32;
                            shownChar = (byte) shownChar;
                        }
                        currentName += "\\^" + (char) shownChar + "\\^";
                        wrapText(sprites[2], currentName, 212);
                        try {
                            MiniGameBase.computeLineMetrics(SpriteSheet.cinematicIds, itemWidths, FixedMath.layoutMode);
                        } catch (Exception e) {
                        }
                        linesPerPage = (57 / (sprites[2].getWidth() + sprites[2].getSpacing()));
                        pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                        columnCount = 0;
                        lastFocusIndex = -1;
                        animTimer = fixedToInt((textWidth << FixedMath.fixedPointShift) / (itemWidths[(2)] + 75) * (3 * (itemWidths[(2)] + 75)));
                        hintStep = barWidth = barHeight = cursorX3 = 0;
                    } else {
                        // Otherwise the pending letter is committed and a new one starts at
                        // baseChar. Reaching 8 characters drops the pending letter instead.
                        if (playerName.length() > 0) {
                            currentChar += 32;
                        }
                        playerName += (char) currentChar;
                        currentChar = (byte) baseChar;
                        if (playerName.length() >= 8) {
                            currentChar = -1;
                            currentName = getString(1721) + playerName;
                            wrapText(sprites[2], currentName, 212);
                            try {
                                MiniGameBase.computeLineMetrics(SpriteSheet.cinematicIds, itemWidths, FixedMath.layoutMode);
                            } catch (Exception e) {
                            }
                            linesPerPage = (57 / (sprites[2].getWidth() + sprites[2].getSpacing()));
                            pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                            columnCount = 0;
                        } else {

                            currentName = getString(1721) + playerName;
                            setFormattedText(sprites[2], currentName);
                            int textWidth = SpriteSheet.getProgressValue();
                            if (playerName.length() > 0) {
                                baseChar += 32;
                                baseChar = (byte) baseChar;
                            }
                            currentName += "\\^" + (char) baseChar + "\\^";
                            wrapText(sprites[2], currentName, 212);
                            try {
                                MiniGameBase.computeLineMetrics(SpriteSheet.cinematicIds, itemWidths, FixedMath.layoutMode);
                            } catch (Exception e) {
                            }
                            linesPerPage = (57 / (sprites[2].getWidth() + sprites[2].getSpacing()));
                            pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                            columnCount = 0;
                            lastFocusIndex = -1;
                            animTimer = fixedToInt((textWidth << FixedMath.fixedPointShift) / (itemWidths[2] + 75) * (3 * (itemWidths[2] + 75)));
                            hintStep = barWidth = barHeight = cursorX3 = 0;
                        }
                    }
                }
            }
        }

    }

    /**
     * For each row with column 0 above 0, this resolves up to five targets into positions at
     * columns 18 + 2 * slot. Slot 0 reads columns 2 to 4, and slots 1 to 4 read three columns each
     * from 6, 9, 12 and 15: two coordinates, then a chapter. Slot 4 writes columns 26 and 27, the
     * last of 28.
     */
    private static void updateTargetPositions() {
        for (int row = 0; row < 3; row++) {
            if (commandQueue[row][0] > 0) {
                for (int slot = 0; slot < 5; ++slot) {
                    int base;
                    if (slot > 0) {
                        base = 6 + (slot - 1) * 3;
                    } else {
                        base = 2;
                    }
                    // A negative first value marks an empty slot.
                    if (commandQueue[row][base] >= 0) {
                        int targetChapter = commandQueue[row][base + 2];
                        // A target in the current chapter already has its position. Otherwise the
                        // position of a matching object from entityLists[1] is used.
                        if (targetChapter == chapter) {
                            commandQueue[row][18 + (slot << 1)] = commandQueue[row][base];
                            commandQueue[row][18 + (slot << 1) + 1] = commandQueue[row][base + 1];
                        } else {
                            // Look for a marker object matching the target, preferring exact matches
                            GameObject gameobject = GameObject.entityLists[1];
                            int fallbackId = 0;
                            int matchId = 0;
                            int specialId = 0;
                            while (gameobject != null) {
                                if (gameobject.type != 56) {
                                    gameobject = gameobject.nextInLayer;
                                    continue;
                                } else if (gameobject.state[8] != 1) {
                                    gameobject = gameobject.nextInLayer;
                                    continue;
                                } else if (gameobject.state[3] == targetChapter || (targetChapter == 2 && gameobject.state[3] == 1)) {
                                    matchId = gameobject.id;
                                } else if (gameobject.state[3] == 5) {
                                    specialId = gameobject.id;
                                } else {
                                    fallbackId = gameobject.id;
                                }
                                gameobject = gameobject.nextInLayer;
                            }
                            if (matchId != 0) {
                                specialId = matchId;
                            }
                            if (specialId != 0) {
                                fallbackId = specialId;
                            }
                            if (fallbackId != 0) {
                                GameObject target = GameObject.findActorById(fallbackId);
                                int yOffset = 0;
                                if (chapter == 5 || chapter == 8) {
                                    yOffset = target.state[2];
                                }
                                // The position is the object's centre: its world position plus
                                // half of state[1] and state[2]. Chapters 5 and 8 add state[2] to
                                // y once more.
                                commandQueue[row][18 + (slot << 1)] = fixedToInt(target.worldX) + (target.state[1] >> 1);
                                commandQueue[row][18 + (slot << 1) + 1] = fixedToInt(target.worldY) + yOffset + (target.state[2] >> 1);
                            }
                        }
                    }
                }

            }
        }
    }

    private static void updateNearestDistance() {
        if (activeSlots != null) {
            // 999999 means no live target, which yields labelOffset 0.
            int nearest = 999999;

            for (int slot = 0; slot < 10; ++slot) {
                if (activeSlots[slot] != 0) {
                    GameObject gameobject = GameObject.findActorById(activeSlots[slot]);
                    if (gameobject != null) {
                        int distance = GameObject.manhattanDistance(MiniGameBase.fixedToInt(carLogic.worldX), MiniGameBase.fixedToInt(carLogic.worldY), MiniGameBase.fixedToInt(gameobject.worldX), MiniGameBase.fixedToInt(gameobject.worldY));
                        if (nearest > distance) {
                            nearest = distance;
                            // Distances are floored at 11.
                            if (nearest < 11) {
                                nearest = 11;
                            }
                        }
                    }
                }
            }

            // labelOffset falls linearly from 194 at distance 0 to 0 at 700, so distance 350 gives
            // 97. From 700 on, iconId2 keeps its previous value.
            if (nearest < 100) {
                iconId2 = 2;
                labelOffset = 194 - 194 * nearest / 700;
            } else if (nearest < 400) {
                iconId2 = 1;
                labelOffset = 194 - 194 * nearest / 700;
            } else if (nearest < 700) {
                iconId2 = 0;
                labelOffset = 194 - 194 * nearest / 700;
            } else {
                labelOffset = 0;
            }

        }
    }

    private static void initSlots2() {
            // The array is allocated once and reused. A -1 in column 0 makes updateTargetPositions
            // skip the row.
            if (commandQueue == null) {
                commandQueue = new int[3][28];
            }

            for(int row = 0; row < 3; ++row) {
                commandQueue[row][0] = -1;
            }

            activeCount = 0;
            activeIndex = -1;
    }

    private static void resetGame() {
        carLogic.handleEvent(23, -1);
        battleTarget.setTarget(carLogic);
        for (int i = 0; i < groupSize; i++) {
            clearActiveSprite(firstSlot + i);
        }
        // setState(3) is skipped while actionLocked is set.
        if (!actionLocked)
            setState(3);

    }



}
