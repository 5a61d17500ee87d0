package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.ImageData;

public final class GameScreen extends GameCanvas implements GameCallback {

	/**
	 * Runs one message for the current gameMode. Message 0 sets a mode up, 1 advances it by one
	 * frame, 2 draws it, 3 runs as it is left, and 4 closes its menu. Any exception is caught
	 * below, so a failing handler never reaches the caller.
	 */
	private void dispatchMessage(int msg) {
		try {
			switch (gameMode) {
			case 2:
				if (msg == 0) {
					GameCanvas.releasePack();
					// Each pack is released before the next is opened, so only one pack is open at
					// a time. Sprite 0 comes from the first pack and every other sprite and the
					// strings come from the second.
					GameCanvas.openPack("/6");
					sprites[0] = createSprite(0, 1, true, true);

					GameCanvas.releasePack();
					GameCanvas.openPack("/7");
					sprites[16] = createSprite(32, 31, true, true);
					sprites[9] = createSprite(21, 1, true, true);
					sprites[10] = createSpriteFrames(22, 1, 1, 96, true, true);
					sprites[21] = createSprite(44, 1, true, true);
					sprites[24] = createSprite(46, 1, true, true);
					GameCanvas.loadStrings("/1");

					setGameState(0);
					initSlots();

					screens = new MediaLayerPlayer[35];
					screens[5] = new MediaLayerPlayer(sprites[9], 120, 160);
					screens[24] = new MediaLayerPlayer(sprites[9], 200, 227);
					final int[] pixels = SpriteSheet.getPixelBuffer((int[]) null);
					// white strip whose alpha rises towards the middle and falls off to both ends
					for (int row = 0; row < 10; row++) {
						for (int col = 0; col < 80; col++) {
							if (col < 40) {
								// Alpha ramps up over the left half and down over the right half,
								// reaching 225 at column 40. Column 20 gives 20/40*225 = 112 and
								// column 79 gives 1/40*225 = 5. The shift by 24 places it in the
								// top byte above the white RGB.
								pixels[row * 80 + col] = GameCanvas.fromFixed(GameCanvas.toFixed(col) / 40 * 225) << 24
										| 0xffffff;
							} else {
								pixels[row * 80 + col] = GameCanvas.fromFixed(GameCanvas.toFixed(80 - col)
										/ 40 * 225) << 24 | 0xffffff;
							}
						}
					}
					// The width and height passed here must match the 80 x 10 loop above, and the
					// pixel buffer must hold at least 800 ints.
					backgroundImage = ImageData.fromPixels(pixels, 80, 10, true);
					readSave();

					fadeEnabled = true;
					audioEnabled = false;
					return;
				}
				// The splash only hands over after animState passes 4000. animFrame2 is the mode
				// to enter once the loading mode (4) completes, and phase 0 selects the loading
				// setup for this first load.
				if (msg == 1 && animState > 4000) {
					if (fastMode) {
						animFrame2 = 10;
					} else {
						menuType = 1;
						animFrame2 = 25;
					}
					phase = 0;
					setNextScreen(4);
					return;
				}
				// The splash is painted only when a repaint is requested or focus was lost.
				// Clearing fadeEnabled afterwards keeps it from being redrawn every frame.
				if (msg == 2 && (fadeEnabled || GameCanvas.focusLost)) {
					GameCanvas.setColor(-1);
					GameCanvas.fillRect(0, 0, 240, 320);
					// Subtraction binds tighter than the shift, so this is (240 - width) / 2. A
					// 100 px wide frame lands at x 70.
					sprites[0].drawFrame(GameCanvas.graphics, 0, 240 - sprites[0].getFrameWidth(0) >> 1,
							320 - sprites[0].getFrameHeight(0) >> 1, 0);
					fadeEnabled = false;
					return;
				}
				if (msg == 3) {
					// The splash sprite is dropped as soon as this mode is left.
					sprites[0] = null;
					return;
				}
				break;
			case 3:
				if (msg == 0) {
					setPendingTarget(-1, -1, false);
					inputLocked = 1;
					elapsedTime = 0;
					applyOption();
				}
				if (msg == 1) {
					final int key = GameCanvas.getPressedKey();
					if (key == 5 || key == 11)
						setNextScreen(6);
				}
				if (msg == 2) {
					GameCanvas.drawImage(imageSet[0], 0, 0, 20);
					if (!active2)
						if ((System.currentTimeMillis() & 512L) != 0L)
							drawString(3, 0, cleanText(getString(38)), 120, 282, 3);
					// The same string is drawn twice, one pixel apart, in palette 4 and then
					// palette 0. The second call overdraws the first.
					drawString(1, 4, getString(100), 119, 310, 3);
					drawString(1, 0, getString(100), 120, 310, 3);
				}
				break;
			case 6:
				if (msg == 0) {
					fillArray(-1, menuIds, 5);
					setPendingTarget(-1, -3, false);
					if (audioEnabled && menuMusic != 0) {
						playMusic(0, true);
					}
					animFrame3 = 0;
					bonusUnlocked2 = true;
					inMainMenu = true;
					inputLocked = 1;
					elapsedTime = 0L;
					fadeEnabled = true;
					selectedTarget = -1;
					activeSlot = -1;
					bonusActive3 = false;
					bonusPending = false;
					chapterReplay = false;
					// Without a save the item with id 94 is removed. With a save, selection starts
					// on index 1.
					if (!hasSave) {
						removeSlot(94);
					} else {
						selectedIndex2 = 1;
						fixedPointShift = 1;
					}
				}
				if (msg == 3)
					levelStarts[0] = selectedIndex2;
				if (msg == 1) {
					if (backPressed) {
						backPressed = false;
						elapsedTime = 0;
						inputLocked = 1;
						if (lastKey == 39)
							;
					} else {
						clearMenu();
						final int key = GameCanvas.getPressedKey();
						if (key == 18 || key == 5 || key == 11) {
							// The low 28 bits of an item flag hold the item id and the top four
							// bits are masked off. Every branch below compares the masked id.
							if ((itemFlags[selectedIndex2] & 0xfffffff) == 94) {
								hintStage = 1;
								animFrame2 = 15;
								phase = 1;
								bonusActive3 = true;
								readSave();
								loadCounters();
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 62) {
								// Both outcomes set hintStage 4 and put the next mode in
								// animFrame2. bonusPending is true only for the readSave call,
								// then cleared again.
								if (hasSave) {
									hintStage = 4;
									animFrame2 = 25;
									menuType = 6;
								} else {
									hintStage = 4;
									animFrame2 = 7;
									bonusPending = true;
									readSave();
									bonusPending = false;
									// chapterId 11 maps to row 0 of levelTable, because rows are
									// indexed by chapterId - 11.
									chapterId = 11;
									bonusCount2 = 0;
									Actor.resetActors();
								}
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 68) {
								hintStage = 4;
								animFrame2 = 8;
								levelStarts[2] = 0;
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 186) {
								hintStage = 4;
								animFrame2 = 23;
								bonusPending = true;
								readSave();
								loadCounters();
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 130) {
								hintStage = 4;
								animFrame2 = 18;
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 69) {
								hintStage = 4;
								animFrame2 = 24;
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 71) {
								hintStage = 4;
								animFrame2 = 16;
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 73) {
								hintStage = 4;
								animFrame2 = 25;
								menuType = 2;
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 74) {
								hintStage = 4;
								animFrame2 = 9;
								bonusPending = true;
								readSave();
							} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 86) {
								hintStage = 4;
								animFrame2 = 22;
								bonusPending = true;
							}
						}
					}
					// The menu is updated every frame, whether or not back was pressed.
					updateMenu();
				}
				if (msg == 2) {
					fadeEnabled = true;
					sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
					if (!active2) {
						beginPanel(170);
						drawString(3, 0, cleanText(getString(60)), 120, panelTop() + 170, 3);
						GameCanvas.drawImage(imageSet[1], 120, 0, 17);
						GameCanvas.setClip(23, panelClipY() + 170, 195, panelClipHeight());
						drawMenuItems(menuItemsY() + 170);
						// Clip is restored to the full 240 x 320 screen, which later drawing in
						// this frame relies on.
						GameCanvas.setClip(0, 0, 240, 320);
						endPanel(panelTop() + 170);
					}
					fadeEnabled = false;
				}
				if (msg == 4)
					closeMenu();
				break;
			case 8:
				if (msg == 0) {
					fillArray(-1, initialSequence, 9);
					setPendingTarget(-4, -3, false);
					inputLocked = 1;
					elapsedTime = 0;
					fadeEnabled = true;
				}
				// The selected index is kept in levelStarts[2] when this menu is left.
				if (msg == 3)
					levelStarts[2] = selectedIndex2;
				if (msg == 1) {
					if (backPressed) {
						backPressed = false;
						elapsedTime = 0L;
						inputLocked = 1;
						if (lastKey == 88) {
						}
					} else {
						clearMenu();
						final int key = GameCanvas.getPressedKey();
						// Keys 18, 5 and 11 select the highlighted item. Key 19 sets animFrame2 to
						// 6 with hintStage 4, the same pair the item branches use.
						if (key != 18 && key != 5 && key != 11) {
							if (key == 19) {
								hintStage = 4;
								animFrame2 = 6;
							}
						} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 85) {
							hintStage = 4;
							animFrame2 = 25;
							menuType = 5;
						} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 29) {
							hintStage = 4;
							animFrame2 = 11;
							menuType = 1;
						} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 86) {
							hintStage = 4;
							animFrame2 = 11;
							menuType = 2;
						} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 205) {
							hintStage = 4;
							animFrame2 = 11;
							menuType = 4;
						} else if ((itemFlags[selectedIndex2] & 0xfffffff) == 9) {
							// The currency value is stored in levelStarts[7] before leaving.
							levelStarts[7] = lookupCurrency(currencyMode);
							hintStage = 4;
							animFrame2 = 10;
						}
					}
					updateMenu();
				}
				if (msg == 2) {
					fadeEnabled = true;
					sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
					if (!active2) {
						beginPanel(160);
						drawString(3, 0, cleanText(getString(68)), 120, panelTop() + 160, 3);
						GameCanvas.setClip(23, panelClipY() + 160, 195, panelClipHeight());
						drawMenuItems(menuItemsY() + 160);
						GameCanvas.setClip(0, 0, 240, 320);
						endPanel(panelTop() + 160);
						GameCanvas.setClip(0, 0, 240, 320);
					}
					fadeEnabled = false;
				}
				if (msg == 4)
					closeMenu();
				break;
			case 4:
				if (msg == 0) {
					setPendingTarget(-1, -1, false);
					loadComplete = false;
					pendingTransition = true;
					fontStyle = 0;
					setGameState(1);
					// Phases other than 0, 1, 2 and 4 leave flashTimer unchanged.
					switch (phase) {
					case 0:
						flashTimer = 14;
						break;
					case 1:
					case 4:
						flashTimer = 107;
						break;
					case 2:
						flashTimer = 13;
						break;
					}
					setLevelSlot(0);
					// The history is created once and filled with -1, which marks an empty slot.
					if (recentRandoms == null) {
						recentRandoms = new int[5];
						for (int slot = 0; slot < 5; slot++)
							recentRandoms[slot] = -1;

					}
					// pick a value that is not among the last five picks
					int pick;
					boolean seen;
					// This loop ends only because at most five values are excluded, and the range
					// offers more than five.
					do {
						pick = GameCanvas.randomInt(0, 33);
						seen = false;
						for (int slot = 0; slot < 5; slot++)
							if (recentRandoms[slot] == pick)
								seen = true;

					} while (seen);

					// The oldest pick at index 0 is shifted out. Slot 4 is then cleared, so the
					// scan below always stores the new pick at index 4, keeping entries ordered
					// oldest first.
					for (int slot = 0; slot < 4; slot++)
						recentRandoms[slot] = recentRandoms[slot + 1];

					recentRandoms[4] = -1;
					for (int slot = 4; slot >= 0; slot--) {
						if (recentRandoms[slot] != -1)
							continue;
						recentRandoms[slot] = pick;
						break;
					}

					// lastRandom selects the hint text drawn at string 526 + lastRandom.
					lastRandom = pick;
					if (phase == 1) {
						// screens[15] is made an alias of the player screen for the character
						// type. Any other type keeps whatever screens[15] already held.
						if (Actor.characterType == 0)
							screens[15] = screens[13];
						else if (Actor.characterType == 1)
							screens[15] = screens[12];
						screens[15].getSprite().setPalette(selectedIndex);
					}
					if (phase != 0 && phase != 2) {
						if (autosaveSlot <= 0) {
							screens[15].setAnimation(7, -1);
							screens[16].setAnimation(26, -1);
						}
						pathVisible = chapterId != 11 || autosaveSlot > 0;
						pathDirty = true;
						// Each levelTable row holds the path point of one chapter. The end point
						// comes from the current chapter's row.
						rowTop = levelTable[chapterId - 11][1];
						endRow = levelTable[chapterId - 11][0];
						// The start point is the previous chapter's row, with the second entry
						// raised by 1. Chapter 17 starts from row 0, and a first visit to chapter
						// 12 starts from row 6. A replay starts on its own row, and chapter 11
						// starts where it ends.
						if (chapterId != 11) {
							if (chapterId == 17) {
								colTop = levelTable[0][1];
								startCol = levelTable[0][0];
							} else if (chapterId == 12 && !chapterReplay) {
								colTop = levelTable[6][1];
								startCol = levelTable[6][0];
							} else if (chapterReplay) {
								colTop = levelTable[chapterId - 11][1];
								startCol = levelTable[chapterId - 11][0];
							} else {
								colTop = levelTable[chapterId - 11 - 1][1] + 1;
								startCol = levelTable[chapterId - 11 - 1][0];
							}
							startRow = colTop;
							endCol = startCol;
						} else {
							colTop = rowTop;
							startCol = endRow;
							startRow = rowTop;
							endCol = endRow;
						}
						// The bonus offset moves the start and autosaveSlot moves the end, so both
						// must be set before this mode is entered.
						colTop += bonusX;
						startRow += bonusX;
						rowTop += autosaveSlot;
						screens[24].setAnimation(-1, 1);
						screens[24].setAnimation(66, 1);
					}
					GameCanvas.setInputMode(0);
				}
				if (msg == 3) {
					if (phase == 1 || phase == 3) {
						if (audioEnabled && selectedTarget == -1) {
							playMusic(levelThresholds[chapter], false);
							musicDelay = 40000;
						}
						// autosaveSlot is used once. Its value moves to bonusX and it is reset to
						// 0 for the next load.
						if (autosaveSlot > 0 || bonusUnlocked2) {
							bonusX = autosaveSlot;
							autosaveSlot = 0;
							Actor.cursorX = Actor.firstSlot;
						}
					}
					// phase 5 marks the loading screen as left.
					phase = 5;
				}
				if (msg == 1) {
					runStep();
					updateGame();
					switch (phase) {
					case 1:
					case 3:
						// This is the marker offset along the bar, barValue / progressMax *
						// barScale in fixed point, so progressMax must not be 0. With barValue 50,
						// progressMax 200 and barScale 160 the offset is 40.
						final int offset = GameCanvas.fromFixed(GameCanvas.toFixed(barValue) / progressMax
								* barScale);
						if (autosaveSlot <= 0) {
							screens[15].update(GameCanvas.frameTime);
							screens[15].setPosition(barX + offset, barY - 8);
							if (loadComplete)
								screens[15].setAnimation(2, -1);
						}
						screens[16].update(GameCanvas.frameTime);
						// The second marker follows the same offset, 62 px above the first.
						screens[16].setPosition(offset + barX, barY - 8 - 62);
						break;
					default:
						break;
					}
					// In phases 1 and 3 the player must press 5 or 11 once loading is done. Other
					// phases continue as soon as loading completes. Resetting pendingTransition
					// and animFrame2 makes the switch happen once, and animFrame2 -1 means no
					// target.
					if ((GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5) || phase != 1 && phase != 3)
							&& pendingTransition && loadComplete) {
						if (animFrame2 != -1)
							setNextScreen(animFrame2);
						pendingTransition = false;
						animFrame2 = -1;
					}
					if (loadComplete)
						barValue = progressMax;
					if (pathVisible) {
						// The path animation advances at most 75 ms per frame, so a long frame
						// cannot skip its steps.
						final int step = GameCanvas.min(GameCanvas.frameTime, 75);
						screens[24].update(step);
					}
					if (pathVisible && screens[24].getFrame() > 3 && pathDirty) {
						pathDirty = false;
						// A path position is packed as column * 32 + row. The distance is scaled
						// by progress and added to the start, and past 75 % the end is used
						// outright. With start column 2, start row 5 and end row 15 in the same
						// column, 50 % gives 5 + 5 + 64 = 74, so endCol is 2 and startRow is 74 %
						// 32 + 1 = 11.
						int pathPos = (endRow - startCol << 5) + (rowTop - colTop);
						pathPos = barValue * pathPos / progressMax;
						if (barValue * 100 / progressMax <= 75)
							pathPos += colTop + (startCol << 5);
						else
							pathPos = colTop + (startCol << 5)
									+ (endRow - startCol << 5)
									+ (rowTop - colTop);
						endCol = pathPos / 32;
						startRow = pathPos % 32 + 1;
					} else if (pathVisible
							&& screens[24].isAnimDone()
							&& (endCol != endRow || startRow != rowTop)) {
						// This repeats the packing above and must stay identical to it. The path
						// animation restarts only when the shown point differs from the target.
						int targetPos = (endRow - startCol << 5) + (rowTop - colTop);
						targetPos = barValue * targetPos / progressMax;
						if (barValue * 100 / progressMax <= 75)
							targetPos += colTop + (startCol << 5);
						else
							targetPos = colTop + (startCol << 5)
									+ (endRow - startCol << 5)
									+ (rowTop - colTop);
						if (endCol != targetPos / 32 || startRow != targetPos % 32 + 1) {
							pathDirty = true;
							screens[24].setAnimation(66, 1);
						}
					}
				}
				if (msg == 2) {
					GameCanvas.setClip(0, 0, 240, 320);
					GameCanvas.setColor(0);
					GameCanvas.fillRect(0, 0, 240, 320);
					if (phase != 4 && (phase == 1 || phase == 3)) {
						sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
						if (!bonusUnlocked2 && autosaveSlot <= 0) {
							beginPanel(80);
							final String s = formatText(sprites[2], getString(lastRandom
									+ 526), 175);
							GameCanvas.setClip(23, panelClipY() + 80, 195, panelClipHeight());
							drawString(2, 0, s, 120, 62, 17);
							GameCanvas.setClip(0, 0, 240, 320);
							endPanel(panelTop() + 80);
							sprites[9].drawFrame(GameCanvas.graphics, 159, 120, 320, 0);
							String s1;
							// The label is the target name if a target is selected. Otherwise it
							// is a special string for chapter 6 at chapterId 16 and another for
							// chapter -1, else string 1108 + chapter.
							if (selectedTarget != -1)
								s1 = getString(targetNames[selectedTarget]);
							else if (chapter == 6 && chapterId == 16)
								s1 = expandText(getString(1118));
							else if (chapter == -1)
								s1 = getString(1113);
							else
								s1 = getString(chapter + 1109 - 1);
							sprites[1].measureText(s1);
							// number of middle pieces of the bubble: even, at least 6
							int lines = SpriteSheet.lastTextWidth() / 9;
							lines++;
							if (lines % 2 == 1)
								lines++;
							lines = GameCanvas.max(lines, 6);
							final int top = 97 - (lines >> 1) * 9;
							sprites[9].drawFrame(GameCanvas.graphics, 160, top, 320, 0);
							for (int line = 0; line < lines; line++)
								sprites[9].drawFrame(GameCanvas.graphics, 161, top + line * 9, 320, 0);

							sprites[9].drawFrame(GameCanvas.graphics, 162, top + lines * 9, 320, 0);
							drawString(1, 0, s1, 97, 246, 3);
							drawString(1, 4, s1, 97, 247, 3);
							screens[15].draw();
						} else {
							sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
							GameCanvas.setColor(0xffffff);
							GameCanvas.fillRect(0, 190, 240, 2);
							GameCanvas.fillRect(0, 285, 240, 2);
							GameCanvas.setFillArgb(0x80ffffff);
							GameCanvas.fillAlphaRect(GameCanvas.graphics, 0, 190, 240, 95);
							GameCanvas.setColor(0);
							GameCanvas.fillRect(46, 49, 150, 103);
							sprites[19].drawFrame(GameCanvas.graphics, 0, 120, 135, 0);
							sprites[9].drawFrame(GameCanvas.graphics, 227, 120, 135, 0);
							// startRow is capped per column at 28, 31 or 30, so it never exceeds
							// two digits. Each digit is drawn as frame 235 + digit.
							if (endCol == 5)
								startRow = GameCanvas.min(startRow, 28);
							else if (endCol == 1)
								startRow = GameCanvas.min(startRow, 31);
							else
								startRow = GameCanvas.min(startRow, 30);
							final int tens = startRow / 10;
							final int ones = startRow % 10;
							if (selectedTarget == -1) {
								screens[24].draw();
								sprites[9].drawFrame(GameCanvas.graphics, tens + 235, 197, 253, 0);
								sprites[9].drawFrame(GameCanvas.graphics, ones + 235, 209, 253, 0);
								drawString(1, 0, getString(195 + endCol), 203, 243, 33);
							}
							// The text is the target string, the saved bonus string, or chapter
							// text at 519 + (chapterId - 11).
							int textIndex;
							if (selectedTarget != -1)
								textIndex = 1724;
							else if (autosaveSlot > 0)
								textIndex = savedBonus;
							else
								textIndex = 519 + (chapterId - 11);
							final String s2 = formatText(sprites[2],
									expandText(getString(textIndex)), 160);
							GameCanvas.setClip(0, 190, 240, 95);
							if (selectedTarget != -1)
								drawString(2, 0, s2, 120, 238, 3);
							else
								drawString(2, 0, s2, 10, 238, 6);
							GameCanvas.setClip(0, 0, 240, 320);
						}
						int promptY = 287;
						if (bonusUnlocked2 || autosaveSlot > 0)
							promptY = 168;
						// The blinking continue prompt appears only after loading. In the bonus
						// view it also waits for the path animation, unless the path is hidden.
						if (loadComplete
								&& (!bonusUnlocked2 || screens[24].isAnimDone() || !pathVisible)) {
							// Bit 256 of the clock flips every 256 ms, so the prompt blinks.
							if ((System.currentTimeMillis() & 256L) != 0L)
								drawString(3, 0, cleanText(getString(38)), 120, promptY, 3);

						} else {
							if (!loadComplete)
								drawString(3, 0, cleanText(getString(36)), 120, promptY, 3);

							if (!bonusUnlocked2 && autosaveSlot <= 0) {
								screens[16].draw();
								int labelOffset = 0;
								// The percent label sits 7 or 10 px above the marker, depending on
								// the marker frame.
								if (screens[16].getFrame() == 0)
									labelOffset -= 7;
								else
									labelOffset -= 10;
								// The percentage is rounded down to a multiple of 5, so barValue
								// 73 of 100 shows 70.
								int percent = GameCanvas.fromFixed(GameCanvas.toFixed(barValue) / progressMax * 100) / 5 * 5;
								drawString(1, 0, (new StringBuffer()).append(percent)
										.toString(), screens[16].posX + 9, labelOffset
										+ (barY - 8 - 62), 3);

							}
							screens[5].getSprite().drawFrame(GameCanvas.graphics, 163, 120, 320, 0);
							drawSoftkeys();
						}
					} else {
						sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
						screens[5].getSprite().drawFrame(GameCanvas.graphics, 163, 120, 320, 0);
						drawSoftkeys();
					}
				}
				break;

			case 9:
			{
				runChapterSelectState(msg);
			}
			break;
			case 15:
			{
				if (msg == 0) {
					setPendingTarget(-2, -1, false);
					phase = 5;
					// cursorX 12 keeps the current game state.
					if (cursorX != 12)
						setGameState(2);
					// A pending cue fires once and is then cleared.
					if (pendingCue != -1 && selectedTarget == -1) {
						triggerEvent(116, pendingCue, -1, -1, -1);
						pendingCue = -1;
					}
					if (selectedTarget != -1
							&& activeSlot == -1)
						setScreenBounds(selectedTarget,
								itemTargets[selectedTarget][4],
								0, 0, -1);
				}
				if (msg == 1) {
					boolean useBall = false;
					updateTimers();
					// true once every 66 ms of accumulated frame time
					if ((tickRemainder += GameCanvas.frameTime) >= 66) {
						// Keeping the remainder instead of zeroing it holds the average tick rate.
						// A remainder of 60 plus an 80 ms frame gives 140, one tick, and carries 8
						// forward.
						tickRemainder %= 66;
						useBall = true;
					}
					final int key = GameCanvas.getPressedKey();
                    switch (screenState) {
                         case 0 : {
                               if (useBall)
                                   advanceDialog();
                               Actor.updateAll();
                               Actor.updateControls();
                               if (screens[22].getSprite() != null) {
                                   screens[22].update(GameCanvas.frameTime);
                                   if (screens[22].isAnimDone() && Actor.groupSize == Actor.firstSlot)
                                       screens[22].stop();
                               }
                               screens[23].update(GameCanvas.frameTime);
                               if (countdownActive) {
                                   actionCount2 -= GameCanvas.frameTime;
                                   // In the last second, animation 68 and action 25 start once,
                                   // guarded by the animation check. At zero, exitCode fires and
                                   // countdownActive is cleared, so the ending also runs once.
                                   if (actionCount2 < 1000 && actionCount2 > 0) {
                                       if (screens[23].getAnimation() != 68)
                                       {
                                           screens[23].setAnimation(68, -1);
                                           dispatchAction(25);
                                       }
                                   } else if (actionCount2 <= 0) {
                                       screens[23].setAnimation(67, -1);
                                       triggerEvent(116, exitCode, -1, -1, -1);
                                       countdownActive = false;
                                       bonusUnlocked = false;
                                   }
                               }
                               if (cheatFlag)
                                   applyCheat();
                               break;
                         }
                         case 1 : {
                               setViewMode(battleTarget.getState());
                               if (battleSlot >= 0)
                                   moveCameraTo(battleTarget.tileX, battleTarget.tileY, battleTarget.stats[4], false);
                               Actor.updateAll();
                               break;
                         }
                         case 2 : {
                               setPendingTarget(-2, 5, false);
                               if (useBall) {
                                   advanceDialog();
                                   advanceChoice();
                               }
                               if (key == 18)
                                   skipRequested = true;
                               break;
                         }
                         case 3 : {
                               if (useBall)
                                   advanceCutscene();
                               break;
                         }
                         case 6 : {
                               if (useBall)
                                   advanceDialog();
                               break;
                         }
                         case 5 : {
                               if (useBall)
                                   advanceDialog();
                               break;
                         }
                         case 7 : {
                               setViewMode(1);
                               updateCutscene();
                               Actor.updateScripted();
                               break;
                         }
                         case 8 : {
                               // When the turn ends, reaching targetScore leads to state 0 and
                               // falling short leads to state 7.
                               if (checkTurnEnd(1))
                                   if (Actor.score >= Actor.targetScore)
                                       setState(0);
                                   else
                                       setState(7);
                               break;
                         }
                         case 9 : {
                               // Animation 0 plays to its end, then 1 waits for key 5 or 11, then
                               // 2 plays to its end. Only after that is groupAction raised and
                               // nextScene entered.
                               if (screens[18].getAnimation() == 0) {
                                   Actor.updateAll();
                                   screens[18].update(GameCanvas.frameTime);
                                   if (screens[18].isAnimDone()) {
                                       screens[18].setAnimation(1, -1);
                                       frameDelay = 0;
                                   }
                               } else if (screens[18].getAnimation() == 1) {
                                   screens[18].update(GameCanvas.frameTime);
                                   screens[19].update(GameCanvas.frameTime);
                                   if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11))
                                       screens[18].setAnimation(2, 1);
                               } else if (screens[18].getAnimation() == 2) {
                                   Actor.updateAll();
                                   screens[18].update(GameCanvas.frameTime);
                                   if (screens[18].isAnimDone()) {
                                       Actor.groupAction++;
                                       setState(nextScene);
                                       if (Actor.groupAction == 18)
                                           unlockAchievement(20);
                                   }
                               }
                               break;
                         }
                         // Mode 20 falls through to 26, so both update the talk scene.
                         case 20 : {
                         }
                         case 26 : {
                               updateTalkScene();
                               break;
                         }
                         case 21 : {
                               Actor.setUpdateMode(4);
                               updateDanceGame();
                               break;
                         }
                         case 22 : {
                               Actor.updateAll();
                               updateQuizGame();
                               break;
                         }
                         case 23 : {
                               Actor.updateAll();
                               updateFlirtGame();
                               break;
                         }
                         case 24 : {
                               Actor.updateAll();
                               updateGiftGame();
                               break;
                         }
                         case 25 : {
                               int step = GameCanvas.frameTime;
                               // step is the time added to every stage timer at the bottom of this
                               // block. Branches set it to 0 to freeze the timers for the frame in
                               // which they reset them.
                               switch (stageState) {
                                     case 0 : {
                                           // The timer is held at 0 while a fade is pending, so
                                           // the 600 ms wait starts only after the fade.
                                           if (pendingAnim != 0)
                                               stageTimer = 0;
                                           if (stageTimer >= 600) {
                                               stageState = 1;
                                               stageTimer = 0;
                                               step = 0;
                                           }
                                           break;
                                     }
                                     case 1 : {
                                           // Up to 1495 (skipping 1487), each key 5 or 11 advances
                                           // nextState by one while the timer stays frozen. After
                                           // that, 1496 shows until 1500 ms and 1487 until 3000
                                           // ms, then stage 2 starts.
                                           if (nextState <= 1495 && nextState != 1487) {
                                               if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
                                                   nextState++;
                                                   step = 0;
                                               } else
                                                   step = 0;
                                           } else if (stageTimer < 1500)
                                               nextState = 1496;
                                           else {
                                               nextState = 1487;
                                               if (stageTimer >= 3000) {
                                                   stageState = 2;
                                                   stageTimer = 0;
                                                   stageScroll = 0;
                                                   stageCounter = 0;
                                                   nextState = 1488;
                                                   step = 0;
                                               }
                                           }
                                           // Setting these to -step leaves them at 0 after the
                                           // additions below.
                                           stageScroll = -step;
                                           stageDelta = -step;
                                           break;
                                     }
                                     case 2 : {
                                           // In the bonus round, stageScroll is kept still and
                                           // enemyCount2 counts down by frame time. When it runs
                                           // out, stage 5 begins.
                                           if (bonusRound) {
                                               if (enemyCount2 > 0) {
                                                   enemyCount2 -= GameCanvas.frameTime;
                                                   stageScroll -= step;
                                                   break;
                                               }

                                               setPendingTarget(-2, -1, false);
                                               stageState = 5;
                                               stageTimer = 0;
                                               stageCounter = 0;
                                               step = 0;
                                           } else if (stageScroll >= 60000) {
                                               stageScroll = 60000;
                                               setPendingTarget(-2, -1, false);
                                               stageState = 5;
                                               stageTimer = 0;
                                               stageCounter = 0;
                                               step = 0;
                                           } else {
                                               // Adding cellCount - 1 moves the cursor back by one
                                               // without going negative. With cellCount 4, position
                                               // 0 wraps to 3.
                                               if (GameCanvas.isKeyPressed(3) || GameCanvas.isKeyPressed(10))
                                                   cursorPos[0] = (cursorPos[0] + (cellCount - 1)) % cellCount;
                                               else if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(12))
                                                   cursorPos[0] = (cursorPos[0] + 1) % cellCount;
                                               else if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(8))
                                                   cursorPos[1] = (cursorPos[1] + (cellCount - 1)) % cellCount;
                                               else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(14))
                                                   cursorPos[1] = (cursorPos[1] + 1) % cellCount;
                                               else if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
                                                   // Selecting an occupied cell clears its entry.
                                                   // Selecting a free cell fills the slot from
                                                   // findMinTimeout, and nothing happens if that
                                                   // returns -1.
                                                   final int entry = findEntryIndex(cursorPos[0], cursorPos[1]);
                                                   if (entry == -1) {
                                                       final int freeSlot = findMinTimeout();
                                                       if (freeSlot != -1) {
                                                           cellGrid[freeSlot][1] = cursorPos[0];
                                                           cellGrid[freeSlot][2] = cursorPos[1];
                                                           cellGrid[freeSlot][0] = 1;
                                                       }
                                                   } else {
                                                       cellGrid[entry][0] = 0;
                                                       cellGrid[entry][1] = -1;
                                                       cellGrid[entry][2] = -1;
                                                   }
                                                   checkCellMatch();
                                               }
                                           }
                                           // nextState is forced to 1488 while stageScroll is
                                           // within 50000 to 53000.
                                           if (stageScroll >= 50000 && stageScroll <= 53000)
                                               nextState = 1488;
                                           // The counter is set so that it ends this frame at
                                           // exactly 750.
                                           if (stageCounter >= 750)
                                               stageCounter = 750 - step;
                                           break;
                                     }
                                     case 5 : {
                                           // Input is ignored for the first 1000 ms of stage 5.
                                           if (stageTimer >= 1000 && (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11))) {
                                               if (selectedTarget != -1)
                                                   setState(0);
                                               else
                                                   setLayerPos(0, 6);
                                               stageState = 6;
                                               stageCounter = 0;
                                               stageTimer = 0;
                                               step = 0;
                                           }
                                           stageScroll -= step;
                                           break;
                                     }
                               }
                               // The angle grows by frameTime * 400 / 1024 and wraps within 0 to
                               // 511. A 16 ms frame adds 6.
                               stageAngle = (stageAngle + (GameCanvas.frameTime * 400 >> 10)) & 0x1ff;
                               stageTimer += step;
                               stageScroll += step;
                               stageCounter += step;
                               stageDelta += step;
                               break;
                         }
                         case 27 : {
                               carLogic.animator.update(GameCanvas.frameTime);
                               if (finalStage > 0)
                                   screens[20].update(GameCanvas.frameTime);
                               // fontStyle is the scroll offset of drawText. Select ends the
                               // scroll, down moves it 4 per frame and up moves it back 2. The
                               // scroll also ends once the whole text height has passed.
                               if (!endingDone) {
                                   final int held = GameCanvas.getHeldKey();
                                   int scrollStep;
                                   if (held == 18 || held == 5 || held == 11) {
                                       endingDone = true;
                                       scrollStep = 2;
                                   } else if (held == 14 || held == 2)
                                       scrollStep = 4;
                                   else if (held == 8 || held == 1)
                                       scrollStep = -2;
                                   else
                                       scrollStep = 2;
                                   fontStyle -= scrollStep;
                                   sprites[2].measureText(drawText);
                                   if (fontStyle < -SpriteSheet.lastTextHeight())
                                       endingDone = true;
                               } else
                                   switch (finalStage) {
                                       case 0 : {
                                           sprites[3].buildCache();
                                           setPendingTarget(-1, -1, false);
                                           // fadeLevel rises by frameTime * 160 / 1024 until it
                                           // reaches 0, so it must start negative.
                                           fadeLevel += GameCanvas.frameTime * 160 >> 10;
                                           if (fadeLevel >= 0) {
                                               fadeLevel = 0;
                                               carLogic.animator.setAnimation(6, -1);
                                               finalStage = 1;
                                           }
                                           break;
                                       }
                                       case 1 : {
                                           // currentMode falls at frameTime * 75 / 1024 until it
                                           // reaches -50.
                                           carLogic.currentMode -= GameCanvas.frameTime * 75 >> 10;
                                           if (carLogic.currentMode <= -50) {
                                               carLogic.animator.setAnimation(7, -1);
                                               // groupAction maps to a rank 0 to 5. Values 8 to 11
                                               // give 1, and 18 to 20 give 5.
                                               switch (Actor.groupAction) {
                                                   case 18 :
                                                   case 19 :
                                                   case 20 : {
                                                       cursorY = 5;
                                                       break;
                                                   }
                                                   case 14 :
                                                   case 15 : {
                                                       cursorY = 3;
                                                       break;
                                                   }
                                                   case 16 :
                                                   case 17 : {
                                                       cursorY = 4;
                                                       break;
                                                   }
                                                   case 12 :
                                                   case 13 : {
                                                       cursorY = 2;
                                                       break;
                                                   }
                                                   case 8 :
                                                   case 9 :
                                                   case 10 :
                                                   case 11 : {
                                                       cursorY = 1;
                                                       break;
                                                   }
                                                   default :
                                                       cursorY = 0;
                                               }
                                               // Each rank is 24 px higher. Rank 3 gives y 125.
                                               carLogic.cursorY = 197 - cursorY * 24;
                                               finalStage = 2;
                                           }
                                           break;
                                       }
                                       case 2 : {
                                           carLogic.currentMode += GameCanvas.frameTime * 75 >> 10;
                                           // The rise stops at (5 - rank) * 40 + 18, so rank 3
                                           // stops at 98.
                                           if (carLogic.currentMode >= (5 - cursorY) * 40 + 18) {
                                               carLogic.animator.setAnimation(37, -1);
                                               finalStage = 3;
                                           }
                                           break;
                                       }
                                       case 3 : {
                                           setPendingTarget(-1, 4, false);
                                           finalStage = 4;
                                           break;
                                       }
                                       case 4 : {
                                           final int held = GameCanvas.getHeldKey();
                                           if (held == 18 || held == 5 || held == 11) {
                                               // The cache built while fading is freed before the
                                               // loading mode is entered with phase 2 and target 6.
                                               sprites[3].freeCache();
                                               applyOption();
                                               phase = 2;
                                               animFrame2 = 6;
                                               setNextScreen(4);
                                           }
                                           break;
                                       }
                                   }
                               break;
                         }
                    }
                    Actor.postUpdate(1);
                    if (screenState != 2)
                         findHitActor();
                    updateGame();
                    // A fade runs in two halves of 1200 ms each. When the first half (2, 4, 8 or
                    // 6) ends, pendingAction2 is entered and the matching second half (1, 3, 7 or
                    // 5) begins. If flagUi is set, the fade stops instead with blackFade set and
                    // no state change.
                    if (pendingAnim != 0) {
                         if (!paused) {
                             // frame time counted at most 200 ms
                             fadeTimer += (GameCanvas.frameTime < 200 ? GameCanvas.frameTime : 200);
                         }
                         Actor.attachCamera(0, carLogic);
                         switch (pendingAnim) {
                               case 1 : 
                               case 3 : 
                               case 7 : {
                                     // animFrame3 cycles 0 to 255 in steps of 3.
                                     animFrame3 += 3;
                                     if (animFrame3 > 255)
                                         animFrame3 = 0;
                                     blackFade = false;
                                     flagUi = false;
                                     if (fadeTimer > 1200) {
                                         pendingAnim = 0;
                                         pendingAction2 = -1;
                                     }
                                     break;
                               }
                               case 2 : 
                               case 4 : 
                               case 8 : {
                                     animFrame3 += 3;
                                     if (animFrame3 > 255)
                                         animFrame3 = 0;
                                     if (fadeTimer > 1200) {
                                         fadeTimer = 0;
                                         if (flagUi) {
                                             pendingAnim = 0;
                                             flagUi = false;
                                             blackFade = true;
                                             break;
                                         }
                                         setState(pendingAction2);
                                         if (pendingAnim == 8)
                                             pendingAnim = 7;
                                         else if (pendingAnim == 2)
                                             pendingAnim = 1;
                                         else if (pendingAnim == 4)
                                             pendingAnim = 3;
                                         break;
                                     }
                                     break;
                               }
                               case 5 : {
                                     if (fadeTimer > 1200) {
                                         flagUi = false;
                                         blackFade = false;
                                         pendingAnim = 0;
                                         pendingAction2 = -1;
                                     }
                                     break;
                               }
                               case 6 : {
                                     if (fadeTimer > 1200) {
                                         fadeTimer = 0;
                                         if (flagUi) {
                                             pendingAnim = 0;
                                             flagUi = false;
                                             blackFade = true;
                                             break;
                                         }
                                         setState(pendingAction2);
                                         pendingAnim = 5;
                                     }
                                     break;
                               }
                         }
                    }
                    frameDelay += GameCanvas.frameTime;
                    if (shakeTimer > 0) {
                         shakeScreen();
                         shakeTimer -= GameCanvas.frameTime;
                    }
                    if (followActor != null)
                         if (skipUpdate)
                             skipUpdate = false;
                         else
                             followActor.tick();
                    // Key 19 or focus loss pauses the game, except during the ending (mode 27) or
                    // while flagN is set.
                    if ((GameCanvas.getPressedKey() == 19 || GameCanvas.focusLost) && screenState != 27 && !flagN) {
                         paused = true;
                         setNextScreen(12);
                    }
                    // Hints are triggered only when no target is selected and headerStyle is 0.
                    if (selectedTarget != -1)
                         updateTarget();
                    else if (headerStyle == 0 && pendingHintCount() > 0)
                         triggerScript(nextHint(), true);
                    hudRefreshFlag = false;
				}
				if (msg == 2) {
					drawScene();
					if (headerStyle == 1) {
						// The opcode byte is masked to read it unsigned, since opcodes such as 161
						// exceed 127. Operands are shorts starting two bytes after the opcode.
						switch (dataBytes[scriptPos] & 0xff) {
						case 161:
							// Tutorial text exists only for bonusLevel 0 to 11.
							if (bonusLevel < 12) {
								drawTutorial(bonusLevel + 1024,
										tutorialData[bonusLevel][2],
										tutorialData[bonusLevel][3],
										tutorialData[bonusLevel][4] == 1,
										tutorialData[bonusLevel][5] == 1,
										tutorialData[bonusLevel][6]);
								if (bonusLevel == 0)
									sprites[9].drawFrame(
											GameCanvas.graphics,
											(System.currentTimeMillis() & 256L) == 0L ? 41
													: 40, 205, 247, 0);
								else if (bonusLevel == 1)
									sprites[9].drawFrame(
											GameCanvas.graphics,
											(System.currentTimeMillis() & 256L) == 0L ? 41
													: 40, 222, 210, 0);
							}
							break;
						case 155: {
							final short boxX = GameCanvas.readShort(dataBytes, scriptPos + 2);
							final short boxY = GameCanvas.readShort(dataBytes,
									(scriptPos + 2) + 2);
							drawMessageBox(boxX, boxY);
							break;
						}
						case 163: {
							final int layer = GameCanvas.readShort(dataBytes, scriptPos + 2);
							setLayerEnabled(layer, false);
							break;
						}
						case 152: {
							final short messageId = GameCanvas.readShort(dataBytes, scriptPos + 2);
							drawOverlay();
							screens[0].draw();
							if (screens[0].isAnimDone()) {
								drawString(2, 0, getString(168), 120, 82, 3);
								int baseText;
								// messageId / 100 picks a text block, and each entry in it spans
								// three strings. The title is at offset 0 and the body at offset
								// 1. messageId 205 uses base 815, title 830 and body 831.
								switch (messageId / 100) {
								case 0:
									baseText = 785;
									break;

								case 1:
									baseText = 803;
									break;

								case 2:
									baseText = 815;
									break;

								case 3:
									baseText = 821;
									break;

								case 4:
									baseText = 833;
									break;

								case 5:
									baseText = 845;
									break;

								case 6:
									baseText = 863;
									break;

								default:
									baseText = -1;
									break;
								}
								try {
									// The font map is swapped in only while the two texts are
									// drawn and restored afterwards. A failing copy is ignored so
									// the message still draws.
									GameCanvas.copyFontMap(SpriteSheet.cinematicIds, dataShorts,
											CharTables.defaultMap);
								} catch (final Exception ignored) {
								}
								final String title = cleanText(expandText(getString(messageId % 100 * 3 + baseText)));
								final short[] titleLines = wrapText(sprites[3], title, 195);
								sprites[3].setTextPalette(0);
								drawWrappedText(sprites[3], GameCanvas.graphics, title, titleLines, 120, 95);
								final String body = expandText(getString(baseText + 1 + messageId % 100 * 3));
								final short[] bodyLines = wrapText(sprites[2], body, 195);
								sprites[2].setTextPalette(0);
								drawWrappedText(sprites[2], GameCanvas.graphics, body, bodyLines, 120, 150);
								try {
									GameCanvas.copyFontMap(dataShorts, SpriteSheet.cinematicIds,
											CharTables.defaultMap);
								} catch (final Exception ignored) {
								}
								sprites[9].drawFrame(
										GameCanvas.graphics,
										(System.currentTimeMillis() & 256L) == 0L ? 41
												: 40, 215, 208, 0);
							}
							break;
						}
						case 167: {
							final String s = cleanText(getString(1722));
							final String s1 = cleanText(getString(1723));
							final int remaining = Actor.groupSize - Actor.cursorX;
							if (screens[18].getAnimation() == 3)
								screens[18].draw();
							else if (screens[18].getAnimation() == 4) {
								screens[18].draw();
								drawString(3, 1, s, 120, 100, 3);
								sprites[3].measureText(s);
								// The two side frames sit 12 px beyond half the measured text
								// width on each side.
								final int halfWidth = 12 + (SpriteSheet.lastTextWidth() >> 1);
								sprites[9].drawFrame(GameCanvas.graphics, 74, 120 - halfWidth, 100, 0);
								sprites[9].drawFrame(GameCanvas.graphics, 74, 120 + halfWidth, 100, 0);
								drawString(3, 1, cleanText(getString(hintIds[bonusCount2])), 120, 135, 3);
								drawString(3, 1, s1, 120, 190, 3);
								drawString(3, 1, (new StringBuffer()).append(remaining).toString(), 120, 215, 3);
								if ((System.currentTimeMillis() & 256L) != 0L)
									drawString(3, 0, cleanText(getString(38)), 120, 320, 33);
							} else if (screens[18].getAnimation() == 5)
								screens[18].draw();
							if (screens[26] != null && screens[27] != null) {
								screens[27].draw();
								screens[26].draw();
							}
							break;
						}
						}

					}
				}
				if (msg == 4)
					closeMenu();
				break;
			}
			case 10:
				runSettingsState(msg);
				break;
			case 16:
				runHelpState(msg);
				break;
			default:
				new StringBuffer("State [").append(gameMode)
						.append("] is undefined. Message sent was: ")
						.append(msg);
				break;
			case 21:
				runGalleryState(msg);
				break;
			case 22:
				runExtrasState(msg);
				break;
			case 23:
				runAchievementsState(msg);
				break;
			case 24:
				runAboutState(msg);
				break;
			case 25:
				runMessageState(msg);
				break;
			case 11:
				runOptionState(msg);
				break;
			case 12:
				runPauseState(msg);
				break;
			case 13:
				runConfirmState(msg);
				break;
			case 14:
				runInfoState(msg);
				break;
			case 7:
				runNewGameState(msg);
				break;
			case 1:
				if (msg == 0) {
					// Mode 1 allocates the image and sprite tables once, then moves to mode 2 on
					// its first update.
					GameCanvas.setEncoding("UTF-8");
					imageSet = new ImageData[2];
					sprites = new SpriteSheet[36];
					audioEnabled = false;
					debugLogging = true;
					paused = false;
					currencyMode = 0;
				}
				if (msg == 1)
					setNextScreen(2);
				break;
			}
		} catch (final Exception exception1) {
			// The exception is appended to errorLog and the frame continues.
			errorLog += " " + exception1;
			new StringBuffer(
					"Exception from StateMachine messageID[")
					.append(msg).append("] and stateID[")
					.append(gameMode).append("]");
		}
	}

	public static Actor battleTarget;
	public static ImageData[] imageSet;
	public static SpriteSheet[] sprites;
	static MediaLayerPlayer animator;
	public static int selectedIndex;
	public static int currentMode;
	public static int cursorY;
	static int resourceStage;
	public static int score;
	public static int flashTimer;
	public static boolean pendingTransition;
	public static boolean loadComplete;
	public static int selectedIndex2;
	public static int fixedPointShift;
	public static int hintStage;
	public static int menuType;
	public static int cursorX;
	public static int gameMode;
	public static int animState;
	public static int phase;
	public static int animFrame2;
	public static int fontStyle;
	public static int animFrame3;
	public static int fadeTimer;
	public static boolean debugLogging;
	public static boolean hudRefreshFlag;
	static int groupSize;
	static int firstSlot;
	static int groupAction;
	public static int targetScore;
	public static int[] stats;
	public static boolean active2;
	public static boolean backPressed;
	public static boolean audioEnabled;
	public static int activeSlot;
	static short[] cinematicIds;
	public static int barValue;
	public static int progressMax;
	public static int barX;
	public static int barY;
	public static int barScale;
	public static boolean bonusRound;
	public static int[] cursorPos;
	public static ImageData backgroundImage;
	public static int stageState;
	public static int stageTimer;
	public static int stageScroll;
	public static int stageCounter;
	public static int stageDelta;
	public static int enemyCount2;
	public static int nextState;
	public static int stageAngle;
	static int scriptPos;
	public static boolean paused;
	public static int battleSlot;
	public static boolean fastMode;
	public static boolean hasSave;
	public static boolean bonusActive3;
	public static boolean skipUpdate;
	public static boolean flagN;
	static int headerStyle;
	public static boolean bonusUnlocked;
	public static boolean countdownActive;
	public static int musicDelay;
	public static int currencyMode;
	public static boolean endingDone;
	public static boolean skipRequested;
	public static boolean chapterReplay;
	public static long elapsedTime;
	/**
	 * Last five values picked in mode 4, oldest first, with -1 marking an empty slot.
	 */
	public static int[] recentRandoms;
	public static int bonusCount2;
	public static int inputLocked;
	public static int pendingCue;
	public static boolean fadeEnabled;
	public static int nextScene;
	public static int pendingAnim;
	public static int rowTop;
	public static int frameDelay;
	public static int colTop;
	public static int startCol;
	public static int startRow;
	public static int endCol;
	public static int finalStage;
	public static boolean bonusUnlocked2;
	public static int actionCount2;
	public static boolean bonusPending;
	public static int exitCode;
	public static boolean flagUi;
	public static int tickRemainder;
	public static int chapterId;
	static byte[] dataBytes;
	public static int lastRandom;
	public static int fadeLevel;
	public static int bonusLevel;
	public static int shakeTimer;
	public static String drawText;
	public static int savedBonus;
	public static int autosaveSlot;
	public static int bonusX;
	public static int[][] cellGrid;
	public static boolean pathDirty;
	public static boolean pathVisible;
	public static boolean cheatFlag;
	public static int chapter;
	public static boolean blackFade;
	public static boolean inMainMenu;
	public static int lastKey;
	public static int endRow;
	/**
	 * Rows are indexed by chapterId - 11. Entry 0 feeds the column values and entry 1 the row
	 * values.
	 */
	private static int[][] levelTable;
	public static int[] levelStarts;
	/**
	 * Low 28 bits hold the menu item id.
	 */
	public static int[] itemFlags;
	private static int[] menuIds;
	private static int[] targetNames;
	private static int[] hintIds;
	private static int[] initialSequence;
	public static MediaLayerPlayer[] screens;
	public static int cellCount;
	static Actor followActor;
	static Actor carLogic;
	public static String errorLog;
	public static int selectedTarget;
	public static int menuMusic;
	public static int screenState;
	public static int pendingAction2;
	public static short[] dataShorts;
	private static int[][] itemTargets;
	private static int[] levelThresholds;

}
