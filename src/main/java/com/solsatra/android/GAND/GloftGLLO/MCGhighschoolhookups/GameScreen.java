package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

public final class GameScreen extends GameCanvas implements GameCallback {
	public static SpriteSheet playerSpriteA;
	public static SpriteSheet playerSpriteB;
	public static SpriteSheet previewSpriteA;
	public static SpriteSheet previewSpriteB;
	public static SpriteSheet[] sprites;
	public static SpriteSheet floorTiles;
	public static SpriteSheet overlayTiles;
	public static int chosenStyle;
	public static int textProgress;
	public static int menuIndex;
	public static int lastMenuIndex;
	public static int screenCommand;
	public static int optionId;
	public static int fadeLevel;
	public static int nextScreen;
	public static int menuMode;
	public static boolean vibrationEnabled;
	public static boolean overlayActive;
	public static boolean soundEnabled;
	static short[] textLines;
	public static boolean nameEntryActive;
	public static boolean nameHighlighted;
	public static short[] lineBreaks;
	public static int currentPage;
	public static int linesPerPage;
	public static int characterRow;
	public static int textLength;
	public static int scrollSpeed;
	public static int scrollOffset;
	public static int scrollTarget;
	public static int textTick;
	public static int textX;
	public static int textWidth;
	public static boolean finalLevelHidden;
	public static String dialogText;
	static int nameCursor;
	public static int pageCount;
	public static boolean finished;
	public static int killCount;
	public static int deathCount;
	public static int textAnchor;
	public static boolean bonusLevel;
	public static String playerName;
	public static long lastInputTime;
	public static byte pendingChar;
	public static int levelChoice;
	public static int[][] levelData;
	public static int shownWarnings;
	public static boolean doubleMap;
	public static int bannerTimer;
	public static boolean langPatch;
	public static int lastLevelChoice;
	public static int menuAnimStep;
	public static int bonusIndex;
	public static boolean needsRedraw;
	public static boolean keepItems;
	public static int minDepth;
	public static int chapter;
	public static int tilesetVariant;
	private static byte[] overlayFlags;
	private static byte[] floorFlags;
	public static String bannerText;
	public static int emblemRes;
	public static int bonusTarget;
	public static int levelTarget;
	public static int bonusCounter;
	private static int[][] characterAnims;
	public static int[] menuDefaults;
	public static int[] menuItems;
	private static int[] nameMenuItems;
	private static int[] levelMenuItems;
	private static int[] yesNoMenuItems;
	public static MediaLayerPlayer[] screens;
	static Actor carLogic;
	public static int selectionMode;

	/** Sets the character sprite frames, or resets the stage state and adds the items of the current chapter. */
	private static void setupMenu(boolean firstLoad, boolean initItems) {
		// Level select sets chapter from 0xB to 0x11, so stage runs 0 to 6.
		int stage = chapter - 0xB;
		if (firstLoad) {
			if (stage == 0) {
				playerSpriteA.setSelectedIndex(0x0C); previewSpriteA.setSelectedIndex(0x01); playerSpriteB.setSelectedIndex(11); previewSpriteB.setSelectedIndex(1);
			} else if (stage == 1) {
				playerSpriteA.setSelectedIndex(0x1B); previewSpriteA.setSelectedIndex(0x02); playerSpriteB.setSelectedIndex(27); previewSpriteB.setSelectedIndex(2);
			} else if (stage == 6) {
				playerSpriteA.setSelectedIndex(0x31); previewSpriteA.setSelectedIndex(0x00); playerSpriteB.setSelectedIndex(47); previewSpriteB.setSelectedIndex(0);
			} else {
				playerSpriteA.setSelectedIndex(0x00); previewSpriteA.setSelectedIndex(0x00); playerSpriteB.setSelectedIndex(0); previewSpriteB.setSelectedIndex(0);
			}
		} else {
			// hideCount is twice the stage: stage 3 gives 4.
			minDepth = 0; bonusCounter = 0; shownWarnings = 0; Actor.hideCount = stage << 1; Actor.activeTouch = 0; Actor.startValue = 0;
			if (initItems) {
				// Both start values come from the entry before hideCount: stage 1 reads
				// min_depth[1].
				if (Actor.hideCount > 0) { Actor.startValue = Actor.min_depth[Actor.hideCount - 1]; Actor.activeTouch = Actor.min_depth[Actor.hideCount - 1]; }
				Actor.resetSlots(0);
				if (stage > 0 || bonusLevel) {
					addMenuItem(0x08); addMenuItem(0x01); addMenuItem(0x05); addMenuItem(0x06);
					addMenuItem(0x09); addMenuItem(0x0A); addMenuItem(0x0B);
				}
				if (stage > 0) {
					addMenuItem(0x04); addMenuItem(0x02);
					// The pair added depends on the selected character; 0x0C goes with panelState
					// 1 here.
					if (Actor.panelState == 0) { addMenuItem(0x03); addMenuItem(0x00); } else { addMenuItem(0x0C); addMenuItem(0x07); }
				}
				// Stages 2 to 5, and stage 1 only as a bonus level, get the item the earlier pair
				// left out, so both characters end up with 0x03 and 0x0C.
				if ((stage > 1 && stage < 6) || (stage == 1 && bonusLevel)) {
					if (Actor.panelState == 0) { addMenuItem(0x0C); } else { addMenuItem(0x03); }
				}
			}
		}
	}

	/** Redraws the tiles of both map layers inside the given screen rectangle; with withActor, only where it overlaps an actor of type 19. */
	private static boolean markTileDirty(int left, int top, int right, int bottom, boolean withActor) {
		boolean done;
		int cameraX = MediaLayerPlayer.getCameraX();
		int cameraY = MediaLayerPlayer.getCameraY();
		// + binds tighter than >>, so this is (left + cameraX) / 16 rounded down: left 40 with
		// cameraX 100 gives tile column 8.
		int xOff = left + cameraX >> 4;
		int yOff = top + cameraY >> 4;
		int xOff2 = right + cameraX >> 4;
		int yOff2 = bottom + cameraY >> 4;
		// Each corner is clamped to 0..mapWidth-1 or 0..mapHeight-1, so a rectangle partly off the
		// map still draws its on-map tiles.
		xOff = ((MediaLayerPlayer.getMapWidth() - 1 < xOff ? MediaLayerPlayer.getMapWidth() - 1 : xOff) < 0 ? 0 : (MediaLayerPlayer.getMapWidth() - 1 < xOff ? MediaLayerPlayer.getMapWidth() - 1 : xOff));
		yOff = ((MediaLayerPlayer.getMapHeight() - 1 < yOff ? MediaLayerPlayer.getMapHeight() - 1 : yOff) < 0 ? 0 : (MediaLayerPlayer.getMapHeight() - 1 < yOff ? MediaLayerPlayer.getMapHeight() - 1 : yOff));
		xOff2 = ((MediaLayerPlayer.getMapWidth() - 1 < xOff2 ? MediaLayerPlayer.getMapWidth() - 1 : xOff2) < 0 ? 0 : (MediaLayerPlayer.getMapWidth() - 1 < xOff2 ? MediaLayerPlayer.getMapWidth() - 1 : xOff2));
		yOff2 = ((MediaLayerPlayer.getMapHeight() - 1 < yOff2 ? MediaLayerPlayer.getMapHeight() - 1 : yOff2) < 0 ? 0 : (MediaLayerPlayer.getMapHeight() - 1 < yOff2 ? MediaLayerPlayer.getMapHeight() - 1 : yOff2));
		int tx = xOff;
		int ty = yOff;
		int tx2 = xOff2;
		int ty2 = yOff2;
		int layer_width = MediaLayerPlayer.getMapWidth();
		if (withActor) {
			Actor a = Actor.layerHeads[1];
			while (a != null) {
				if (a.type != 19) {
					a = a.nextInLayer;
					continue;
				}
				int xOff3 = a.screen_x + cameraX >> 4;
				int yOff3 = a.screen_y + cameraY >> 4;
				int xOff4 = a.screen_x + a.state[0] + cameraX >> 4;
				int yOff4 = a.screen_y + a.state[1] + cameraY >> 4;
				xOff3 = ((MediaLayerPlayer.getMapWidth() - 1 < xOff3 ? MediaLayerPlayer.getMapWidth() - 1 : xOff3) < 0 ? 0 : (MediaLayerPlayer.getMapWidth() - 1 < xOff3 ? MediaLayerPlayer.getMapWidth() - 1 : xOff3));
				yOff3 = ((MediaLayerPlayer.getMapHeight() - 1 < yOff3 ? MediaLayerPlayer.getMapHeight() - 1 : yOff3) < 0 ? 0 : (MediaLayerPlayer.getMapHeight() - 1 < yOff3 ? MediaLayerPlayer.getMapHeight() - 1 : yOff3));
				xOff4 = ((MediaLayerPlayer.getMapWidth() - 1 < xOff4 ? MediaLayerPlayer.getMapWidth() - 1 : xOff4) < 0 ? 0 : (MediaLayerPlayer.getMapWidth() - 1 < xOff4 ? MediaLayerPlayer.getMapWidth() - 1 : xOff4));
				yOff4 = ((MediaLayerPlayer.getMapHeight() - 1 < yOff4 ? MediaLayerPlayer.getMapHeight() - 1 : yOff4) < 0 ? 0 : (MediaLayerPlayer.getMapHeight() - 1 < yOff4 ? MediaLayerPlayer.getMapHeight() - 1 : yOff4));
				// Skips actors whose tile box misses the rectangle, and also those whose bottom
				// tile row is not strictly below the rectangle's bottom row.
				if (tx > xOff4 || tx2 < xOff3 || ty > yOff4 || ty2 < yOff3 || ty2 > yOff4 - 1) {
					a = a.nextInLayer;
					continue;
				}
				// Clips the rectangle to the first qualifying actor only; later type-19 actors in
				// the layer are not considered.
				tx = tx > xOff3 ? tx : xOff3;
				tx2 = tx2 < xOff4 ? tx2 : xOff4;
				ty = ty > yOff3 ? ty : yOff3;
				ty2 = ty2 < yOff4 ? ty2 : yOff4;
				break;
			}
			// With withActor set, nothing is drawn and false is returned when no type-19 actor
			// qualifies.
			if (a == null) return false;
		}
		done = false;
		for (; ty <= ty2; ++ty) {
			int col = tx;
			// offset walks floorFlags and overlayFlags row by row alongside col, so both arrays
			// must hold mapHeight rows of mapWidth bytes.
			int offset = ty * layer_width + tx;
			while (col <= tx2) {
				int tile_data = MediaLayerPlayer.getTileFlags(0, col, ty);
				int tile_data2;
				// Without doubleMap the second layer is not read and its shifts stay 0.
				if (doubleMap) {
					tile_data2 = MediaLayerPlayer.getTileFlags(1, col, ty);
				} else {
					tile_data2 = 0;
				}
				// Flag bits 1 and 2 move the tile's draw point 16 pixels right or down; the full
				// flags also go to paintFrame.
				int xShift = (tile_data & 1) != 0 ? 16 : 0;
				int yShift = (tile_data & 2) != 0 ? 16 : 0;
				int xShift2 = (tile_data2 & 1) != 0 ? 16 : 0;
				int yShift2 = (tile_data2 & 2) != 0 ? 16 : 0;
				if (offset > floorFlags.length)
					return false;
				// Bit 8 of the floor flags selects tiles to redraw; withActor redraws every tile
				// in the clipped rectangle.
				if ((floorFlags[offset] & 8) != 0 || withActor) {
					// The return value and Actor.attacking are set only when a tile in the bottom
					// row of the rectangle gets drawn.
					if (ty == ty2) {
						Actor.attacking = true;
						done = true;
					}

					// A tile whose paint throws is skipped and the loop goes on with the next one.
					try {
						floorTiles.paintFrame(GameCanvas.graphics, MediaLayerPlayer.getTileIndex(0, col, ty), (col << 4) - cameraX + xShift, yShift + ((ty << 4) - cameraY), tile_data);
					} catch (Exception e) {
					}
				}
				if (doubleMap && ((overlayFlags[offset] & 8) != 0 || withActor)) {
					if (ty == ty2) {
						Actor.attacking = true;
						done = true;
					}

					try {
						overlayTiles.paintFrame(GameCanvas.graphics, MediaLayerPlayer.getTileIndex(1, col, ty), (col << 4) - cameraX + xShift2, (ty << 4) - cameraY + yShift2, tile_data2);
					} catch (Exception e) {
					}
				}
				col++;
				offset++;
			}
		}
		return done;
	}

	/** markTileDirty overload taking a rect [x1,y1,x2,y2]. */
	public static boolean markTileDirty(int[] rect, boolean with_actor) {
		return markTileDirty(rect[0], rect[1], rect[2], rect[3], with_actor);
	}

	/** Word-wraps the text to the given width. */
	private static short[] wrapText(SpriteSheet sp, String text, int width) {
		if (text != null) { return sp.splitLines(padTextToWidth(sp, text), width); }
		return sp.splitLines("", width);
	}

	/** Raise the minimum-depth value to at least n1. */
	private static void raiseMinDepth(int n1) {
		if (minDepth <= n1) { minDepth = n1; }
	}

	/** Marks the warning for the flag as shown and sets the banner text for it. */
	private static void showWarning(int level_flag) {
		// Only flags whose value is not 1 get a warning; bit level_flag of shownWarnings records
		// it.
		if (Actor.getFlagValue(level_flag) != 1) {
			shownWarnings |= (1 << level_flag);
			// Each flag has its own string two ids apart after the common prefix 0x4F3: flag 3
			// reads string 0x4CE.
			bannerText = formatMessage(getString(0x4F3) + getString((level_flag << 1) + 0x4C8));
			bannerTimer = 0;
		}
	}

	/** Set up the title screen animations. */
	private static void layoutTitle(int os) {
		// With langPatch set and the game not finished, os 1 leaves the title untouched.
		if (langPatch && !finished && os == 1) {
			return;
		}
		screens[0].play(0x000D, 1);
		screens[0].setOrigin(0x0078, 0x009D);
		if (finished) {
			screens[19] = new MediaLayerPlayer(Actor.spriteFrames[carLogic.animGroup], 185, 0xDC);
			// When finished, the car animation is chosen by comparing deathCount with killCount.
			if (deathCount > killCount) {
				screens[19].play(0x24, -1);
			} else {
				screens[19].play(24, -1);
			}
		}
		showScreen(21, false);
	}

	/** Character choice and name entry screen. */
	private static void updateMainMenu(int op) {
		int extraChar = 1;
		// op 0 sets up the screen, 1 handles a frame of input, 2 paints, 3 ends name entry and 4
		// leaves.
		if (op == 0x00) {
			setItemList(-1, nameMenuItems, 0x09, 0x00);
			setPendingTarget(-4, -3, false); menuAnimStep = 1; lastInputTime = 0L;
			needsRedraw = true;
			fadeLevel = 5;
			Actor.panelState = 0; characterRow = 0x03;
			nameCursor = 0;
			nameEntryActive = false;
			nameHighlighted = true;
			pendingChar = -1;
			playerName = Actor.panelState == 0 ? getString(0x230) : getString(0x22F);
			screens[13].play(1, -1); screens[13].setOrigin(0x48, 0x86);
			screens[12].play(1, -1); screens[12].setOrigin(0xA8, 0x86);
			screens[14].play(0x2A, -1); screens[14].setOrigin(0x48, 0x63);
			selectionMode = 1;
			screens[4].play(characterAnims[characterRow][Actor.panelState == 0 ? 1 : 0], 1);
			screens[17].setSource(previewSpriteA); screens[17].setOrigin(-500, -500);
			dialogText = getString(0x45F); textAnchor = 3; textX = 6; textWidth = 0xD4;
			sprites[2].setPalette(0);
			// Reflows the dialog: linesPerPage is 57 pixels over the line pitch, so font height 10
			// with spacing 2 gives 4 lines, and pageCount rounds up, so 9 lines make 3 pages.
			// textLength -1 restarts the reveal.
			wrapText(sprites[2], dialogText, 0xD4); GameCanvas.copyLineData(SpriteSheet.lineData, lineBreaks, TextMetrics.maxLines); linesPerPage = 0x39 / (sprites[2].getFontHeight() + sprites[2].getLineSpacing()); pageCount = (lineBreaks[0] - 0x01) / linesPerPage + 0x01; currentPage = 0x00; textLength = -0x01; textProgress = 0x00; textTick = 0x00; scrollOffset = 0x00; scrollTarget = 0x00; scrollSpeed = 0x00;
			setupMenu(true, keepItems);
		}
		if (op == 3) {
			nameEntryActive = false;
		}
		if (op == 1) {
			screens[13].advance(GameCanvas.frameTime); screens[12].advance(GameCanvas.frameTime); screens[14].advance(GameCanvas.frameTime);
			if (!nameEntryActive) { clearMenu(); } else if (playerName.length() == 0) { setPendingTarget(-4, -1, false); } else if (playerName.length() == 1 && pendingChar == -1) { setPendingTarget(-6, -1, false); } else { setPendingTarget(-6, -3, false); }
			int _k = GameCanvas.getPressedKey();
			if (menuIndex != lastMenuIndex) {
				lastMenuIndex = menuIndex;
				// The low 28 bits hold the item id; the high bits are flags such as 0x80000000 and
				// 0x20000000.
				if ((menuItems[menuIndex] & 0x0FFFFFFF) == 0x00) { Actor.panelState = 0; screens[14].setOrigin(0x48, 0x63); screens[17].setSource(previewSpriteA); dialogText = getString(0x45F); wrapText(sprites[2], dialogText, 0xD4); GameCanvas.copyLineData(SpriteSheet.lineData, lineBreaks, TextMetrics.maxLines); linesPerPage = 0x39 / (sprites[2].getFontHeight() + sprites[2].getLineSpacing()); pageCount = (lineBreaks[0] - 0x01) / linesPerPage + 0x01; currentPage = 0x00; textLength = -0x01; textProgress = 0x00; textTick = 0x00; scrollOffset = 0x00; scrollTarget = 0x00; scrollSpeed = 0x00; }
				else if ((menuItems[menuIndex] & 0x0FFFFFFF) == 0x01) { Actor.panelState = 1; screens[14].setOrigin(0xA8, 0x63); screens[17].setSource(previewSpriteB); dialogText = getString(0x460); wrapText(sprites[2], dialogText, 0xD4); GameCanvas.copyLineData(SpriteSheet.lineData, lineBreaks, TextMetrics.maxLines); linesPerPage = 0x39 / (sprites[2].getFontHeight() + sprites[2].getLineSpacing()); pageCount = (lineBreaks[0] - 0x01) / linesPerPage + 0x01; currentPage = 0x00; textLength = -0x01; textProgress = 0x00; textTick = 0x00; scrollOffset = 0x00; scrollTarget = 0x00; scrollSpeed = 0x00; }
				screens[4].play(characterAnims[characterRow][Actor.panelState == 0 ? 1 : 0], 1);
				playerName = Actor.panelState == 0 ? getString(0x230) : getString(0x22F);
			} else if (_k != 0x12 && _k != 0x05 && _k != 0x0B) {
				if (_k == 0x13) {
					// Back with an empty name leaves name entry, restores the default name and
					// sets lastMenuIndex to -1 so the character text is reloaded next frame.
					if (nameEntryActive) {
						if (playerName.length() == 0) {
							setPendingTarget(-4, -3, false);
							playerName = Actor.panelState == 0 ? getString(0x230) : getString(0x22F);
							nameEntryActive = false;
							nameHighlighted = true;
							pendingChar = -1;
							lastMenuIndex = -1;
						}
					} else if (fadeLevel == 5) {
						screenCommand = 4;
						nextScreen = 6;
					}
				}
			} else if (nameEntryActive && _k != 0x0B) {
				// A pending character with a one-letter name is dropped before the length check.
				if (pendingChar != -1 && playerName.length() == 0x01) { keyDel(); }
				// A name needs at least two letters, and the prompt must be fully shown, before
				// play starts.
				if (playerName.length() >= 0x02 && textProgress == textLength) {
					if (pendingChar != -1) { keyDel(); }
					nameEntryActive = false; screenCommand = 0x01; nextScreen = 0x0F; fadeLevel = 0x01;
					if (Actor.panelState == 0) { chosenStyle = playerSpriteA.getSelectedIndex(); }
					else if (Actor.panelState == 1) { chosenStyle = playerSpriteB.getSelectedIndex(); }
				}
			} else if (!nameEntryActive) {
				// A confirm while the text is still revealing shows it all; the next one starts
				// name entry.
				if (textProgress == textLength) {
					nameEntryActive = true;
					playerName = Actor.panelState == 0 ? getString(0x230) : getString(0x22F);
					dialogText = getString(0x6B9) + "\\^" + playerName + "\\^";
					wrapText(sprites[2], dialogText, 0xD4); GameCanvas.copyLineData(SpriteSheet.lineData, lineBreaks, TextMetrics.maxLines); linesPerPage = 0x39 / (sprites[2].getFontHeight() + sprites[2].getLineSpacing()); pageCount = (lineBreaks[0] - 0x01) / linesPerPage + 0x01; currentPage = 0x00; textLength = -0x01; textProgress = 0x00; textTick = 0x00; scrollOffset = 0x00; scrollTarget = 0x00; scrollSpeed = 0x00;
					return;
				}
				textProgress = textLength;
				return;
			}
			if (nameEntryActive) { keyDel(); }
			setLevelSlot(Actor.panelState == 0 ? 0x01 : 0x00);
			positionPanel(screens[17], Actor.panelState == 0 ? 0x0F : 0x04, screens[17].source.getSelectedIndex(), false);
			updateScroll();
		}
		if (op == 0x02) {
			needsRedraw = true;
			sprites[9].paintFrame(GameCanvas.graphics, 0x50, 0x0, 0x0, 0x0);
			if (!overlayActive) {
				beginDialog(0x0050);
				drawString(0x03, 0x00, toDisplayText(getString(0x9A)), 0x0078, getTitleOffset() + 0x0050, 0x03);
				screens[13].paint(); screens[12].paint(); screens[14].paint();
				if ((nameMenuItems[0x01] & 0x80000000) == 0x80000000) { sprites[9].paintFrame(GameCanvas.graphics, 0x98, 0xA8, 0x63, 0x0); }
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
				if (nameEntryActive) { GameCanvas.setFillColor(0x80282820); GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0x0, 0x0, 0xF0, 0x140); }
				sprites[2].setPalette(0);
				drawPanel(Actor.panelState == 0 ? 0x07 : 0x00, screens[17], 0x0, Actor.panelState == 0 ? 0x0F : 0x04, Actor.panelState == 0 ? 0x01 : 0x00);
				if (nameEntryActive) {
					String prompt = getString(0x6B9);
					String promptLine = nameHighlighted ? prompt + "\\^" : prompt;
					String text = promptLine + playerName;
					if (nameHighlighted) { text = text + "\\^"; }
					if (!nameHighlighted && textProgress != textLength) {
						drawString(2, 0, text, textX, 274, 6);
					}
					// The cursor blinks on bit 0x100 of the clock, about every 256 ms, and is
					// hidden once the name plus pending character reaches 8 characters.
					if ((System.currentTimeMillis() & 0x100L) != 0L && (!nameHighlighted || textProgress == textLength)
							&& playerName.length() + (pendingChar == -1 ? 0 : extraChar) < 0x08) {
						int ch = pendingChar;
						// After the first letter the pending character is shown offset by 0x20.
						if (playerName.length() > 0) { ch += 0x20; }
						String shown = ch != -1 ? text + "\\^" + (char) ch + "\\^" : text;
						setFormattedText(sprites[2], shown);
						int textEnd = SpriteSheet.getLastTextWidth();
						GameCanvas.graphics.setColor(0x00);
						// The cursor is a 6x2 bar drawn right after the measured text width.
						GameCanvas.fillRect(textEnd + textX, 278, 0x6, 0x2);
					}
				}
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
			}
			needsRedraw = false;
		}
		if (op == 0x04) {
			exitScreen();
		}
	}

	/** Level selection: lists the levels up to the current choice and starts the chosen one. */
	private static void updateLevelSelect(int op) {
		setup: {
			if (op == 0x00) {
				buildMenuList(-1, levelMenuItems, 0x05);
				setPendingTarget(-4, -3, false); menuAnimStep = 1; lastInputTime = 0L;
				needsRedraw = true;
				// Cases fall through: the entry for levelChoice and every later one up to 0xA4 are
				// added. 0xA6 sits third, matching levelChoice 2.
				switch (levelChoice) {
				case 0: addMenuEntry(0x9B);
				case 1: addMenuEntry(0x9C);
				case 2: addMenuEntry(0xA6);
				case 3: addMenuEntry(0x9D);
				case 4: addMenuEntry(0x9E);
				case 5: addMenuEntry(0x9F);
				case 6: addMenuEntry(0xA0);
				case 7: addMenuEntry(0xA1);
				case 8: addMenuEntry(0xA2);
				case 9: addMenuEntry(0xA3);
				case 10: addMenuEntry(0xA4); break;
				case 11: break;
				// Any levelChoice outside 0 to 11 adds no entries, not even 0xA5.
				default: break setup;
				}
				// 0xA5 is added after the fall-through list unless finalLevelHidden.
				if (!finalLevelHidden) addMenuEntry(0xA5);
			}
		}
		if (op == 0x01) {
			clearMenu();
			int k = GameCanvas.getPressedKey();
			// Entries with bit 0x20000000 cannot start a level and use the other soft-key target.
			if ((menuItems[menuIndex] & 0x20000000) != 0x20000000) { setPendingTarget(-4, -3, false); }
			else { setPendingTarget(-4, -1, false); }
			if ((menuItems[menuIndex] & 0x20000000) != 0x20000000 && (k == 0x12 || k == 0x05 || k == 0x0B)) {
				// Reset before the switch, so an id not listed keeps the previous levelChoice and
				// chapter with no targets.
				levelTarget = 0; bonusLevel = false; bonusTarget = 0;
				switch (menuItems[menuIndex] & 0xFFF_FFFF) {
				case 0x9B: levelChoice = 0x00; chapter = 0xB; bonusLevel = false; break;
				case 0x9C: levelChoice = 0x01; chapter = 0xB; bonusLevel = true; bonusIndex = 0x00; break;
				case 0x9D: levelChoice = 0x03; chapter = 0xC; bonusLevel = false; break;
				case 0x9E: levelChoice = 0x04; chapter = 0xC; bonusLevel = true; bonusIndex = 0x01; break;
				case 0x9F: levelChoice = 0x05; levelTarget = levelData[0x01][0x03]; chapter = 0xD; bonusLevel = false; break;
				case 0xA0: levelChoice = 0x06; chapter = 0xD; bonusLevel = true; bonusIndex = 0x02; break;
				case 0xA1: levelChoice = 0x07; levelTarget = levelData[0x02][0x03]; chapter = 0xE; bonusLevel = false; break;
				case 0xA2: levelChoice = 0x08; chapter = 0xE; bonusLevel = true; bonusIndex = 0x03; break;
				case 0xA3: levelChoice = 0x09; levelTarget = levelData[0x03][0x03]; chapter = 0xF; bonusLevel = false; break;
				case 0xA4: levelChoice = 0x0A; chapter = 0xF; bonusLevel = true; bonusIndex = 0x04; break;
				case 0xA5: levelChoice = 0x0B; levelTarget = levelData[0x04][0x03]; chapter = 0x10; bonusLevel = false; break;
				// 0xA6 is chapter 0x11, which setupMenu treats as stage 6, and takes its target
				// from level row 0.
				case 0xA6: levelChoice = 0x02; chapter = 0x11; bonusLevel = false; levelTarget = levelData[0x00][0x03]; break;
				default: break;
				}
				lastLevelChoice = levelChoice;
				if (bonusLevel) {
					// -1 in column 8 keeps the current tilesetVariant.
					if (levelData[bonusIndex][0x08] != -1) { tilesetVariant = levelData[bonusIndex][0x08]; }
					emblemRes = levelData[bonusIndex][0x09];
					bonusTarget = levelData[bonusIndex][0x03];
				}
				screenCommand = 0x01; nextScreen = 0x0F; fadeLevel = 0x01;
				byte[] nameBytes = playerName.getBytes();
				// A name whose first byte is 0 is replaced by the chosen character's default name.
				if (Actor.panelState == 0) { chosenStyle = playerSpriteA.getSelectedIndex(); if (nameBytes[0x00] == 0x00) { playerName = getString(0x230); } }
				else if (Actor.panelState == 1) { chosenStyle = playerSpriteB.getSelectedIndex(); if (nameBytes[0x00] == 0x00) { playerName = getString(0x22F); } }
			}
			else if (k == 0x13) { screenCommand = 0x04; nextScreen = 0x06; }
			updateScroll();
		}
		if (op == 0x02 && (needsRedraw || GameCanvas.repaintAll)) {
			sprites[9].paintFrame(GameCanvas.graphics, 0x50, 0x0, 0x0, 0x0);
			if (!overlayActive) {
				beginDialog(0x00A0);
				drawString(0x03, 0x00, toDisplayText(getString(0x4A)), 0x0078, getTitleOffset() + 0x00A0, 0x03);
				GameCanvas.setClip(0x17, getListTop() + 0x00A0, 0xC3, getListHeight());
				drawCursorRow(getCursorOffset() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
				drawFooter(getTitleOffset() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
			}
			needsRedraw = false;
		}
		if (op == 0x04) {
			exitScreen();
		}
	}

	/** Yes/no screen for the option selected by optionId. */
	private static void updateOptions(int op) {
		if (op == 0x00) {
			switch (optionId) {
			// The preselected item is 0 when sound or vibration is on, but for option 4 it is 1
			// when langPatch is on.
			case 1: menuDefaults[3] = soundEnabled ? 0x0 : 0x01; break;
			case 2: menuDefaults[3] = vibrationEnabled ? 0x0 : 0x01; break;
			case 4: menuDefaults[3] = langPatch ? 0x01 : 0x00; break;
			default: break;
			}
			buildMenuList(0x03, yesNoMenuItems, 0x09);
			setPendingTarget(-4, -3, false); menuAnimStep = 1; lastInputTime = 0L;
			needsRedraw = true;
		}
		if (op == 0x01) {
			int k = GameCanvas.getPressedKey();
			if (k != 0x12 && k != 0x05 && k != 0x0B) {
				if (k == 0x13) { screenCommand = 0x04; nextScreen = 0x08; }
			} else {
				// Item 34 turns sound and vibration on but langPatch off; item 35 does the
				// reverse.
				if ((menuItems[menuIndex] & 0xFFF_FFFF) == 34) {
					switch (optionId) {
					case 1: soundEnabled = true; saveOptions(); setTickState(0, true); break;
					case 2: vibrationEnabled = true; saveOptions(); vibrate(300); break;
					case 4: langPatch = false; saveOptions(); break;
					default: break;
					}
				}
				else if ((menuItems[menuIndex] & 0xFFF_FFFF) == 35) {
					switch (optionId) {
					// Sounds are stopped before the flag is cleared.
					case 1: stopAllSounds(); soundEnabled = false; saveOptions(); break;
					case 2: vibrationEnabled = false; saveOptions(); break;
					case 4: langPatch = true; saveOptions(); break;
					default: break;
					}
				}
				// Any confirm returns to screen 8, even with an optionId not listed.
				screenCommand = 0x04; nextScreen = 0x08;
			}
			clearMenu(); updateScroll();
		}
		if (op == 0x02) {
			needsRedraw = true;
			sprites[9].paintFrame(GameCanvas.graphics, 0x50, 0x0, 0x0, 0x0);
			{
				beginDialog(0x00A0);
				String title = "";
				switch (optionId) {
				case 1: title = getString(0x1D); break;
				case 2: title = getString(0x56); break;
				case 4: title = getString(0xCD); break;
				default: break;
				}
				drawString(0x03, 0x00, toDisplayText(title), 0x0078, getTitleOffset() + 0x00A0, 0x03);
				GameCanvas.setClip(0x17, getListTop() + 0x00A0, 0xC3, getListHeight());
				drawCursorRow(getCursorOffset() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
				drawFooter(getTitleOffset() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
			}
			needsRedraw = false;
		}
		if (op == 0x04) {
			exitScreen();
			// Leaving option 4 puts the menu cursor back on the first item.
			switch (optionId) { case 4: menuIndex = 0; lastMenuIndex = 0; break; default: break; }
		}
	}

}
