package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.RasterImage;

// This file shows one section of the pursuit mini-game class: its per-frame state updates, menu
// handling, banner scrolling, overlay image building and record saving.
public final class PursuitMiniGame extends MiniGameBase implements GameEventListener
{
    public static SpriteSheet[] sprites;
    public static int controlScheme;
    public static int selectedIndex2;
    public static int previousIndex;
    public static int scrollOffset;
    public static int itemCount;
    public static int visibleRows;
    public static int gameMode;
    public static int animFrame;
    public static int currentSequence;
    public static int mapIndex;
    public static boolean confirmPending;
    public static boolean bonusActive;
    public static int[] stateVars;
    public static int comboCount;
    public static int moves;
    public static int pickCount;
    public static int elapsedMs;
    public static int gaugeValue;
    public static int phase2;
    public static RasterImage gridTile;
    public static int scoreValue;
    public static int[] tileBuffer;
    public static int pickResult;
    public static int currentLevel;
    public static int levelIndex;
    public static int bonusCount;
    public static int magicSeed;
    public static int choice;
    public static int introState;
    public static RasterImage borderTile;
    public static int nextState;
    public static int[] itemCounts;
    public static int bannerTimer2;
    public static int bannerY;
    public static int inputLocked;
    public static boolean actionFlag;
    public static int pendingAnim;
    public static boolean dirtyFlag3;
    public static String bannerText;
    public static int[] itemFlags;
    public static AnimPlayer[] screens;
    public static int[][] deck;
    static GameEvent[] activeActors;
    static GameEvent[] enemySlots;
    public static String errorLog;
    public static int selectedTarget;
    public static int pendingAction;
    public static boolean tickFlag;

    /**
     * Up/down menu navigation with wrap-around. Entries whose itemFlags sign bit is set are
     * skipped. At least one entry in 0..itemCount-1 must be clear, or the do-while loop never
     * ends.
     */
    private static void clearMenu()
    {
        screens[11].advance(frameTime);
        if (inputLocked == 0)
        {
            int key = getKeyCode();
            if (key == 5 || key == 11 || key == 18)
            {
                setVisible(13, false);
            }
            if (key == 19)
            {
                if (gameMode != 6) {
                    setVisible(14, false);
                }
            }
            boolean pressed;
            // Key codes depend on controlScheme: scheme 1 uses 1/8 for up and 2/14 for down, the
            // others use 3/10 and 4/12.
            if (controlScheme == 1) {
                pressed = key == 1 || key == 8;
            } else {
                pressed = key == 3 || key == 10;
            }
            if (pressed) {
                previousIndex = selectedIndex2;
                do {
                    selectedIndex2--;
                    if (selectedIndex2 < scrollOffset) {
                        scrollOffset--;
                    }
                    if (selectedIndex2 < 0) {
                        selectedIndex2 = itemCount - 1;
                        // Wrapping to the last item puts the window at the end, clamped at 0. With
                        // itemCount 7 and visibleRows 5, scrollOffset becomes 2; with itemCount 3
                        // it becomes 0.
                        scrollOffset = itemCount - visibleRows < 0 ? 0 : itemCount - visibleRows;
                    }
                }
                while ((itemFlags[selectedIndex2] & 0x80000000) == 0x80000000);
                // Feedback plays only when the selection really moved. With a single selectable
                // entry the wrap returns to the same index.
                if (previousIndex != selectedIndex2) {
                    setVisible(12, false);
                    screens[11].play(1, 1);
                }
                // This is set on every press, even when the selection did not change.
                actionFlag = true;
            }
            if (controlScheme == 1) {
                pressed = key == 2 || key == 14;
            } else {
                pressed = key == 4 || key == 12;
            }
            if (pressed) {
                previousIndex = selectedIndex2;
                do {
                    selectedIndex2++;
                    if (selectedIndex2 > scrollOffset + visibleRows - 1) {
                        scrollOffset++;
                    }
                    if (selectedIndex2 == itemCount) {
                        selectedIndex2 = 0;
                        scrollOffset = 0;
                    }
                }
                while ((itemFlags[selectedIndex2] & 0x80000000) == 0x80000000);
                if (previousIndex != selectedIndex2) {
                    setVisible(12, false);
                    screens[11].play(1, 1);
                }
                actionFlag = true;
            }
        }
    }


    private static void updateBanner()
    {
        if (bannerTimer2 < 20)
        {
            // The shift binds after the multiply, so this is (frameTime*100)>>10. For example, 50
            // gives 5000>>10 = 4. Frames under 11 add nothing.
            bannerTimer2 += frameTime * 100 >> 10;
            if (bannerTimer2 >= 20)
            {
                bannerTimer2 = 20;
                bannerY = 260;
            }
        }
        else
        {
            bannerY -= frameTime * 100 >> 10;
            sprites[1].setBannerText(bannerText);

            // The banner ends once it is fully above the top. Resetting the timer to 0 restarts
            // the delay for the next text.
            if (bannerY < -SpriteSheet.getHeight()){
                bannerTimer2 = 0;
                bannerText = null;
            }
        }
    }


  /**
   * Per-frame state machine keyed on moves (0 to 6). The counters at the end all advance by
   * sequence, so a branch that leaves sequence at 0 freezes pickCount, elapsedMs, gaugeValue,
   * phase2, scoreValue and screens[31] for that frame.
   */
  private static void updateState() {
      // step is the time that some branches keep; sequence is the time added to the counters at the end
      int step = 0;
      int sequence = frameTime;
      if (moves == 0) {
          if (pendingAnim != 0) {
              introState = 0;
          }
          if (pickCount < 600) {
              step = sequence;
          } else {
              moves = 1;
              pickCount = 0;
          }
          // Setting a counter to -step before the shared "+= sequence" with sequence == step
          // leaves it at exactly 0, so elapsedMs and phase2 stay pinned at 0 in moves 0 and 1.
          elapsedMs = -step;
          phase2 = -step;
          sequence = step;

      } else if (moves == 1) {
          // While magicSeed is at most 1485, step stays 0, so pickCount does not advance; only
          // held keys 5 or 11 move this phase on.
          if (magicSeed <= 1485) {
              if (isKeyHeld(5) || isKeyHeld(11)) {
                  setVisible(13, false);
                  magicSeed++;
              }
          } else if (pickCount < 1500) {
              magicSeed = 1486;
              step = sequence;
          } else {
              magicSeed = 1487;
              if (pickCount >= 3000) {
                  setPendingTarget(-2, 5, false);
                  moves = 2;
                  pickCount = 0;
                  elapsedMs = 0;
                  gaugeValue = 0;
                  nextState = 1488;
              } else {
                  step = sequence;
              }
          }
          elapsedMs = -step;
          phase2 = -step;
          sequence = step;

      } else if (moves == 2) {
          int animId = screens[31].sequence;

          if (animFrame == 0) {
              setPendingTarget(-2, 5, false);
          }
          if (elapsedMs >= 60000) {
              elapsedMs = 60000;
              setPendingTarget(-2, 5, false);
              moves = 4;
              pickCount = 0;
              pickResult = 0;
              gaugeValue = 500;
              scoreValue = 0;
              currentLevel = -1;
              confirmPending = false;
              sequence = 0;

          } else if (animId != 1 && gaugeValue >= 500) {
              if (isKeyHeld(3) || isKeyHeld(10)) {
                  if (currentLevel > 0) {
                      currentLevel--;
                      pickResult = 0;
                      gaugeValue = 0;
                  }
              } else if (isKeyHeld(4) || isKeyHeld(12)) {
                  if (currentLevel < 9) {
                      currentLevel++;
                      pickResult = 0;
                      gaugeValue = 0;
                  } else {
                      setPendingTarget(-2, -1, false);
                      resetBoard();
                      moves = 3;
                      pickCount = 0;
                      pickResult = 0;
                      gaugeValue = 0;
                      sequence = 0;
                  }
              } else if (isKeyHeld(18)) {
                  setPendingTarget(-2, -1, false);
                  setVisible(13, false);
                  resetBoard();
                  moves = 3;
                  pickCount = 0;
                  pickResult = 0;
                  gaugeValue = 0;
                  sequence = 0;

              } else if (isKeyHeld(1) || isKeyHeld(8)) {
                  if (pickResult > 0) {
                      pickResult--;
                  }
                  setVisible(12, false);
              } else if (isKeyHeld(2) || isKeyHeld(14)) {
                  if (pickResult < 3) {
                      pickResult++;
                  }
                  setVisible(12, false);
              } else if (isKeyHeld(5) || isKeyHeld(11)) {
                  setVisible(13, false);
                  // Clear bit 0x800000 in slots 4..7 before setting it in the picked slot, so
                  // exactly one of the four is marked. pickResult stays in 0..3, so the index
                  // stays in 4..7.
                  deck[currentLevel][4] &= 0xFF7FFFFF;
                  deck[currentLevel][5] &= 0xFF7FFFFF;
                  deck[currentLevel][6] &= 0xFF7FFFFF;
                  deck[currentLevel][7] &= 0xFF7FFFFF;

                  deck[currentLevel][pickResult + 4] |= 0x800000;
                  screens[31].play(1, 1);
              }
          } else if (screens[31].isFinished()) {
              screens[31].play(0, -1);
              if (currentLevel < 9) {
                  currentLevel++;
                  pickResult = 0;
                  gaugeValue = 0;
              } else {
                  setPendingTarget(-2, -1, false);
                  resetBoard();
                  moves = 3;
                  pickCount = 0;
                  pickResult = 0;
                  gaugeValue = 0;
                  sequence = 0;
              }
          }

          if ((elapsedMs >= 50000) && (elapsedMs <= 53000)) {
              magicSeed = 1488;
          }

          if (choice < 0) {
              phase2 = -sequence;
          } else if (phase2 % 9000 < 3000) {
              choice = 0;
          } else if (phase2 % 9000 < 6000) {
              choice = 1;
          } else {
              choice = 2;
          }

          // 500 - sequence plus the closing "+= sequence" holds gaugeValue at exactly 500.
          // gaugeValue is reset to 0 after each move and must climb back to 500 before input is
          // read again.
          if (gaugeValue >= 500) {
              gaugeValue = 500 - sequence;
              if (choice < 0) {
                  choice = 0;
              }
          }

      } else if (moves == 3) {
          if (elapsedMs >= 60000) {
              elapsedMs = 60000;
              setPendingTarget(-2, 5, false);
              moves = 4;
              pickCount = 0;
              pickResult = 0;
              gaugeValue = 500;
              scoreValue = 0;
              currentLevel = -1;
              confirmPending = false;

          } else if (!isKeyHeld(3) && !isKeyHeld(10)) {
              if (isKeyHeld(1) || isKeyHeld(8)) {
                  if (pickResult > 0) {
                      pickResult--;
                  }
                  setVisible(12, false);
                  step = sequence;

              } else if (isKeyHeld(2) || isKeyHeld(14)) {
                  // In moves 3 pickResult only ranges over 0 and 1.
                  if (pickResult <= 0) {
                      pickResult++;
                  }
                  setVisible(12, false);
                  step = sequence;

              } else if (isKeyHeld(5) || isKeyHeld(11)) {
                  if (pickResult == 0) {
                      setVisible(13, false);
                      setPendingTarget(-2, 5, false);
                      moves = 2;
                      currentLevel = 0;
                      pickCount = 0;
                      pickResult = 0;
                      gaugeValue = 0;
                  } else if (pickResult == 1) {
                      setPendingTarget(-2, 5, false);
                      moves = 4;
                      gaugeValue = 500;
                      pickCount = 0;
                      scoreValue = 0;
                      currentLevel = -1;
                      confirmPending = false;
                  } else {
                      step = sequence;
                  }
              } else {
                  // step takes the frame time only in the idle and navigation branches. After a
                  // transition it stays 0, so the counters do not move on that frame.
                  step = sequence;
              }

          } else {
              setPendingTarget(-2, 5, false);
              moves = 2;
              currentLevel = 9;
              pickCount = 0;
              pickResult = 0;
              gaugeValue = 0;
          }

          if ((elapsedMs >= 50000) && (elapsedMs <= 53000)) {
              magicSeed = 1488;
          }

          if (gaugeValue >= 500) {
              gaugeValue = 500 - step;
          }
          sequence = step;

      } else if (moves == 4) {
          if (animFrame == 0) {
              setPendingTarget(-2, 5, false);
          }

          // Skipping runs checkBonusSprite for every remaining level through 9. When
          // confirmPending is set, the current level was already checked at score 350, so it is
          // stepped past first.
          if (isKeyHeld(18)) {
              if (currentLevel == -1) {
                  currentLevel = 0;
              }

              if (confirmPending) {
                  currentLevel++;
              }

              while ((currentLevel < 10)) {
                  checkBonusSprite();
                  currentLevel++;
              }

              moves = 5;
              levelIndex = 0;
              pickCount = 0;
              confirmPending = false;
              setVisible(13, false);
              setPendingTarget(-2, -1, false);
              gaugeValue = 0;
              scoreValue = 0;
              sequence = 0;

          } else {
              // currentLevel -1 is the lead-in: it waits for scoreValue 1300 before starting level
              // 0.
              if (currentLevel == -1) {
                  if (scoreValue >= 1300) {
                      scoreValue = 0;
                      gaugeValue = 0;
                      currentLevel = 0;
                  }
              } else if (scoreValue >= 900) {
                  sequence = 0;
                  gaugeValue = 0;
                  scoreValue = 0;
                  confirmPending = false;

                  if (currentLevel >= 9) {
                      setPendingTarget(-2, -1, false);
                      moves = 5;
                      levelIndex = 0;
                      pickCount = 0;
                      sequence = 0;
                  } else {
                      currentLevel++;
                  }
              } else if (scoreValue >= 350) {
                  if (!confirmPending) {
                      checkBonusSprite();
                      confirmPending = true;
                      if (bonusActive) {
                          setVisible(13, false);
                      } else {
                          setVisible(14, false);
                      }
                  }
              } else if (gaugeValue >= 500) {
                  gaugeValue = 500 - sequence;
              } else {
                  // While gaugeValue is below 500, scoreValue is pinned at 0, so the gauge acts as
                  // a delay before the score starts to count.
                  scoreValue = -sequence;
              }
          }

          // This cancels the closing "+= sequence", so the 60000 clock is frozen from moves 4
          // onward.
          elapsedMs -= sequence;

      } else if (moves == 5) {
          if (scoreValue >= 3850) {
              if ((isKeyHeld(5)) || (isKeyHeld(11))) {
                  resetTransition(0);
                  if (selectedTarget != -1) {
                      setState(0);
                  } else {
                      setLayerPos(0, 8);
                  }
                  moves = 6;
                  gaugeValue = 0;
                  pickCount = 0;
                  sequence = 0;
              }
          } else {
              if (scoreValue >= 400) {
                  // Each bonus takes 200 past 400: above 600, levelIndex rises and the score
                  // rewinds to 400. With bonusCount 2 this happens twice. Then the score jumps to
                  // 600 and must reach 3850 before keys 5 or 11 are accepted.
                  if (levelIndex < bonusCount) {
                      if (scoreValue - 400 > 200) {
                          scoreValue = 400;
                          levelIndex++;
                      }
                  } else if (scoreValue - 400 < 200) {
                      scoreValue = 600;
                  }
              } else {
                  if (gaugeValue >= 500) {
                      gaugeValue = 500 - sequence;
                  } else {
                      scoreValue = -sequence;
                  }
              }
          }

          elapsedMs -= sequence;

      } else if (moves == 6) {
          elapsedMs -= sequence;
          comboCount = bonusCount;
      }

      pickCount += sequence;
      elapsedMs += sequence;
      gaugeValue += sequence;
      phase2 += sequence;
      scoreValue += sequence;
      // tickTime always gets the full frame time, even on frames where sequence is 0.
      tickTime(frameTime);
      if (screens[31] != null) {
          screens[31].advance(sequence);
      }
    }

    /**
     * Allocates 17 entries on first use, but clears only the first 7. Entries 7..16 keep their
     * values.
     */
    private static void clearKeyHeld() {
      if (itemCounts == null) {
          itemCounts = new int[0x11];
      }

      for (int i = 0; i < 7; i++) {
          itemCounts[i] = 0;
      }
    }

    private static void buildTileImages() {
        int i = 0;

        mapIndex = 0;

        // The image is 60 wide and 228 tall: 196 rows (offset -20..175), plus 12 rounded rows,
        // plus 20 filler rows. 228 * 60 = 13680 entries.
        stateVars = new int[13680];

        tileBuffer = SpriteSheet.createBuffer((int[])null);

        int rowScale = 144 << FixedMath.scaleShift;

        int columnScale = 900 << FixedMath.scaleShift;

        int halfWidth = 30 << FixedMath.scaleShift;

        int var8;

        for (int offset = -20; offset < 176; ++offset) {
            for (var8 = 0; var8 < 60; ++var8) {
                // Division truncates toward zero. Offset 0 fills columns 17..42, offset -20 fills
                // 19..40, and offset 175 fills 0..59.
                if (var8 >= 17 - offset * 11 / 100 && var8 <= offset / 10 + 42)
                {
                    stateVars[i++] = 0xFFFFFF;
                }
                else {
                    stateVars[i++] = 0x60000000;
                }
            }
        }

        // rounded end: a pixel is opaque white when it lies inside the scaled ellipse
        for (int x = 0; x < 12; ++x) {
            int rowTerm = fixedMul(x * x << FixedMath.scaleShift, rowScale);
            for (var8 = 0; var8 < 60; ++var8) {
                // Column offset from the centre column 30, in the same fixed-point scale as
                // halfWidth.
                int offset = (var8 << FixedMath.scaleShift) - halfWidth;
                if (fixedMul(fixedSquare(offset, offset), columnScale) + rowTerm <= radiusLimit) {
                    stateVars[i++] = 0xFFFFFF;
                } else {
                    stateVars[i++] = 0x60000000;
                }
            }
        }

        for (int x = 0; x < 20; ++x) {
            for (var8 = 0; var8 < 60; ++var8) {
                stateVars[i++] = 0x60000000;
            }
        }

        var8 = 0;

        // Fills 14*14 = 196 entries, so the buffer from createBuffer must hold at least that many.
        for (int y = 0; y < 14; ++y) {
            for (int x = 0; x < 14; ++x) {
                tileBuffer[var8++] = 0x60000000;
            }
        }

        gridTile = RasterImage.createRgb(tileBuffer, 14, 14, true);
        borderTile = RasterImage.createRgb(stateVars, 60, 228, true);

        // Drops the field's reference to the pixel array once the image is built.
        stateVars = null;
    }

    private static void exitScreen() {
        // -1 means no action is pending.
        if (pendingAction != -1) {
            setTickState(pendingAction, tickFlag);
        }
    }


    /**
     * Two passes: the first sizes the buffer, the second writes it. Both must walk the same fields
     * in the same order, or j runs off the array.
     */
    private static void saveRecords() {
      try {
          if (!dirtyFlag3) {

              int __ = 0;//calc size needed

              for (int i = 0; i < enemySlots.length; i++) {

                  if (enemySlots[i] != null) {
                      //GEvent attrs
                      __ += 12;
                      __++;//boolean hidden

                      if (enemySlots[i].state != null) {
                          __ += (enemySlots[i].state.length << 2);
                      }

                  }
              }

              for (int i = 0; i < activeActors.length; i++) {

                  if (activeActors[i] != null) {
                      // Actor records have the same layout but no hidden byte.
                      __ += 12;

                      if (activeActors[i].state != null) {
                          __ += (activeActors[i].state.length << 2);
                      }

                  }
              }

              //store everything
              byte[] dst = new byte[__];

              int j = 0;

              // Null slots write nothing. Neither the slot index nor the state length is stored;
              // records follow slot order, enemies first.
              for (int k = 0; k < enemySlots.length; k++) {

                  if (enemySlots[k] != null) {

                      // After the cast to byte, >> and >>> give the same low 8 bits.
                      dst[j] = (byte) (enemySlots[k].id >> 24);
                      dst[j + 1] = (byte) (enemySlots[k].id >>> 16);
                      dst[j + 2] = (byte) (enemySlots[k].id >>> 8);
                      dst[j + 3] = (byte) enemySlots[k].id;

                      j += 4;
                      dst[(j)] = (byte) (enemySlots[k].worldX >> 24);
                      dst[(j + 1)] = (byte) (enemySlots[k].worldX >>> 16);
                      dst[(j + 2)] = (byte) (enemySlots[k].worldX >>> 8);
                      dst[(j + 3)] = (byte) enemySlots[k].worldX;

                      j += 4;
                      dst[(j)] = (byte) (enemySlots[k].worldY >> 24);
                      dst[(j + 1)] = (byte) (enemySlots[k].worldY >>> 16);
                      dst[(j + 2)] = (byte) (enemySlots[k].worldY >>> 8);
                      dst[(j + 3)] = (byte) enemySlots[k].worldY;

                      j += 4;

                      dst[j++] = (byte) (enemySlots[k].hidden ? 1 : 0);

                      if (enemySlots[k].state != null) {
                          for (int l = 0; l < enemySlots[k].state.length; l++, j += 4) {

                              dst[j] = (byte) (enemySlots[k].state[l] >> 24);
                              dst[j + 1] = (byte) (enemySlots[k].state[l] >>> 16);
                              dst[j + 2] = (byte) (enemySlots[k].state[l] >>> 8);
                              dst[j + 3] = (byte) enemySlots[k].state[l];

                          }
                      }
                  }
              }

              for (int k = 0; k < activeActors.length; k++) {

                  if (activeActors[k] != null) {

                      dst[(j)] = (byte) (activeActors[k].id >> 24);
                      dst[(j + 1)] = (byte) (activeActors[k].id >>> 16);
                      dst[(j + 2)] = (byte) (activeActors[k].id >>> 8);
                      dst[(j + 3)] = (byte) activeActors[k].id;

                      j += 4;
                      dst[(j)] = (byte) (activeActors[k].worldX >> 24);
                      dst[(j + 1)] = (byte) (activeActors[k].worldX >>> 16);
                      dst[(j + 2)] = (byte) (activeActors[k].worldX >>> 8);
                      dst[(j + 3)] = (byte) activeActors[k].worldX;

                      j += 4;
                      dst[(j)] = (byte) (activeActors[k].worldY >> 24);
                      dst[(j + 1)] = (byte) (activeActors[k].worldY >>> 16);
                      dst[(j + 2)] = (byte) (activeActors[k].worldY >>> 8);
                      dst[(j + 3)] = (byte) activeActors[k].worldY;

                      j += 4;

                      if (activeActors[k].state != null) {
                          for (int l = 0; l < activeActors[k].state.length; l++, j += 4) {

                              dst[j] = (byte) (activeActors[k].state[l] >> 24);
                              dst[j + 1] = (byte) (activeActors[k].state[l] >>> 16);
                              dst[j + 2] = (byte) (activeActors[k].state[l] >>> 8);
                              dst[j + 3] = (byte) activeActors[k].state[l];

                          }

                      }
                  }
              }

              saveData("HUHSOD", dst);
          }
      }
      catch (Exception e) {
          // Any exception drops the whole save; only its text is appended to errorLog.
          errorLog += " " + e;
      }

    }
}
