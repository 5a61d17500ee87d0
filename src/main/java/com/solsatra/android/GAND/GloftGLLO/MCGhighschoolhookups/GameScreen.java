package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import app.ui.ClassicControlManager;
import com.solsatra.android.wrapper.AppHelper;
import app.ui.Graphics;
import app.ui.Image;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class GameScreen extends GameCanvas implements GameCallback {
	public static SpriteSheet activeItem;
	public static SpriteSheet characterSheetB;
	public static SpriteSheet leftIndicator;
	public static SpriteSheet portraitsB;
	public static SpriteSheet[] sprites;
	public static SpriteSheet mainTileset;
	public static SpriteSheet overlayBank;
	public static int selectedIndex;
	/**
	 * World state that Actor reads and sets: camera, zones, gauge, flashes and the player's move.
	 * spriteScale 16 draws at 1:1; fallbackZone and focusLock -1 mean none.
	 */
	public static int spriteScale = 16, fallbackZone = -1, focusLock = -1, blinkCount, flashPhaseA, flashPhaseB;
	public static int gaugeLevel, gaugeTimer, hintLevel, lockCount, playerChoice, shakeAmplitude, shakeFrames;
	public static boolean cutsceneActive, dirtyRects, flashing, followTarget, freeCamera, gaugeVisible, hideOverlays;
	public static boolean itemVisible, layersLocked, scoreChanged, scoreEnabled, scriptedMove;
	public static int[] answers = new int[17];
	public static Actor musicActor;
	public static int animTimer;
	public static int selectedIndex2;
	public static int fixedPointShift;
	public static int hintStage;
	public static int menuType;
	public static int phase;
	public static int animFrame2;
	public static int menuMode;
	public static boolean debugLogging;
	public static boolean active2;
	public static boolean audioEnabled;
	static short[] textLines;
	public static boolean nameEntryActive;
	public static boolean nameHighlighted;
	public static short[] itemWidths;
	public static int columnCount;
	public static int linesPerPage;
	public static int menuMode2;
	public static int lastFocusIndex;
	public static int cursorX3;
	public static int barWidth;
	public static int barHeight;
	public static int hintStep;
	public static int promptX;
	public static int promptY;
	public static boolean finalLevelHidden;
	public static String currentName;
	static int nameCursor;
	public static int pageCount;
	public static boolean finished;
	public static int killCount;
	public static int deathCount;
	public static int layoutMode;
	public static boolean bonusEpisode;
	public static String playerName;
	public static long elapsedTime;
	public static byte currentChar;
	public static int levelChoice;
	public static int[][] levelData;
	public static int shownWarnings;
	public static boolean dualLayer;
	public static int bannerTimer2;
	public static boolean hintDisabled;
	public static int lastLevelChoice;
	public static int inputLocked;
	public static int bonusIndex;
	public static boolean dirtyFlag2;
	public static boolean dirtyFlag3;
	public static int minDepth;
	public static int chapterId;
	public static int tilesetVariant;
	private static byte[] flagsB;
	private static byte[] collisionMap;
	public static String bannerText;
	public static int emblemRes;
	public static int bonusTarget;
	public static int levelTarget;
	public static int bonusCounter;
	private static int[][] difficultyTable;
	public static int[] levelStarts = new int[9];
	public static int[] itemFlags = new int[30];
	private static int[] toggleValues;
	private static int[] locationStringIds;
	private static int[] confirmStringIds;
	public static MediaLayerPlayer[] screens;
	static Actor carLogic;
	public static int selectionMode;

	/** Sets the character sprite frames, or resets the stage state and adds the items of the current chapter. */
	private static void setupMenu(boolean firstLoad, boolean initItems) {
		// Level select sets chapter from 0xB to 0x11, so stage runs 0 to 6.
		int stage = chapterId - 0xB;
		if (firstLoad) {
			if (stage == 0) {
				activeItem.setPalette(0x0C); leftIndicator.setPalette(0x01); characterSheetB.setPalette(11); portraitsB.setPalette(1);
			} else if (stage == 1) {
				activeItem.setPalette(0x1B); leftIndicator.setPalette(0x02); characterSheetB.setPalette(27); portraitsB.setPalette(2);
			} else if (stage == 6) {
				activeItem.setPalette(0x31); leftIndicator.setPalette(0x00); characterSheetB.setPalette(47); portraitsB.setPalette(0);
			} else {
				activeItem.setPalette(0x00); leftIndicator.setPalette(0x00); characterSheetB.setPalette(0); portraitsB.setPalette(0);
			}
		} else {
			// hideCount is twice the stage: stage 3 gives 4.
			minDepth = 0; bonusCounter = 0; shownWarnings = 0; Actor.hideCount = stage << 1; Actor.activeTouch = 0; Actor.startValue = 0;
			if (initItems) {
				// Both start values come from the entry before hideCount: stage 1 reads
				// min_depth[1].
				if (Actor.hideCount > 0) { Actor.startValue = Actor.min_depth[Actor.hideCount - 1]; Actor.activeTouch = Actor.min_depth[Actor.hideCount - 1]; }
				Actor.resetEquipped();
				if (stage > 0 || bonusEpisode) {
					addMenuItem(0x08); addMenuItem(0x01); addMenuItem(0x05); addMenuItem(0x06);
					addMenuItem(0x09); addMenuItem(0x0A); addMenuItem(0x0B);
				}
				if (stage > 0) {
					addMenuItem(0x04); addMenuItem(0x02);
					// The pair added depends on the selected character; 0x0C goes with variant
					// 1 here.
					if (Actor.variant == 0) { addMenuItem(0x03); addMenuItem(0x00); } else { addMenuItem(0x0C); addMenuItem(0x07); }
				}
				// Stages 2 to 5, and stage 1 only as a bonus level, get the item the earlier pair
				// left out, so both characters end up with 0x03 and 0x0C.
				if ((stage > 1 && stage < 6) || (stage == 1 && bonusEpisode)) {
					if (Actor.variant == 0) { addMenuItem(0x0C); } else { addMenuItem(0x03); }
				}
			}
		}
	}

	/** Redraws the tiles of both map layers inside the given screen rectangle; with withActor, only where it overlaps an actor of type 19. */
	private static boolean markTileDirty(int left, int top, int right, int bottom, boolean withActor) {
		boolean done;
		int cameraX = MediaLayerPlayer.getOffsetX();
		int cameraY = MediaLayerPlayer.getOffsetY();
		// + binds tighter than >>, so this is (left + cameraX) / 16 rounded down: left 40 with
		// cameraX 100 gives tile column 8.
		int xOff = left + cameraX >> 4;
		int yOff = top + cameraY >> 4;
		int xOff2 = right + cameraX >> 4;
		int yOff2 = bottom + cameraY >> 4;
		// Each corner is clamped to 0..mapWidth-1 or 0..mapHeight-1, so a rectangle partly off the
		// map still draws its on-map tiles.
		xOff = ((MediaLayerPlayer.getTileCols() - 1 < xOff ? MediaLayerPlayer.getTileCols() - 1 : xOff) < 0 ? 0 : (MediaLayerPlayer.getTileCols() - 1 < xOff ? MediaLayerPlayer.getTileCols() - 1 : xOff));
		yOff = ((MediaLayerPlayer.getTileRows() - 1 < yOff ? MediaLayerPlayer.getTileRows() - 1 : yOff) < 0 ? 0 : (MediaLayerPlayer.getTileRows() - 1 < yOff ? MediaLayerPlayer.getTileRows() - 1 : yOff));
		xOff2 = ((MediaLayerPlayer.getTileCols() - 1 < xOff2 ? MediaLayerPlayer.getTileCols() - 1 : xOff2) < 0 ? 0 : (MediaLayerPlayer.getTileCols() - 1 < xOff2 ? MediaLayerPlayer.getTileCols() - 1 : xOff2));
		yOff2 = ((MediaLayerPlayer.getTileRows() - 1 < yOff2 ? MediaLayerPlayer.getTileRows() - 1 : yOff2) < 0 ? 0 : (MediaLayerPlayer.getTileRows() - 1 < yOff2 ? MediaLayerPlayer.getTileRows() - 1 : yOff2));
		int tx = xOff;
		int ty = yOff;
		int tx2 = xOff2;
		int ty2 = yOff2;
		int layer_width = MediaLayerPlayer.getTileCols();
		if (withActor) {
			Actor a = Actor.layerHeads[1];
			while (a != null) {
				if (a.type != 19) {
					a = a.nextInLayer;
					continue;
				}
				int xOff3 = a.screenX + cameraX >> 4;
				int yOff3 = a.screenY + cameraY >> 4;
				int xOff4 = a.screenX + a.state[0] + cameraX >> 4;
				int yOff4 = a.screenY + a.state[1] + cameraY >> 4;
				xOff3 = ((MediaLayerPlayer.getTileCols() - 1 < xOff3 ? MediaLayerPlayer.getTileCols() - 1 : xOff3) < 0 ? 0 : (MediaLayerPlayer.getTileCols() - 1 < xOff3 ? MediaLayerPlayer.getTileCols() - 1 : xOff3));
				yOff3 = ((MediaLayerPlayer.getTileRows() - 1 < yOff3 ? MediaLayerPlayer.getTileRows() - 1 : yOff3) < 0 ? 0 : (MediaLayerPlayer.getTileRows() - 1 < yOff3 ? MediaLayerPlayer.getTileRows() - 1 : yOff3));
				xOff4 = ((MediaLayerPlayer.getTileCols() - 1 < xOff4 ? MediaLayerPlayer.getTileCols() - 1 : xOff4) < 0 ? 0 : (MediaLayerPlayer.getTileCols() - 1 < xOff4 ? MediaLayerPlayer.getTileCols() - 1 : xOff4));
				yOff4 = ((MediaLayerPlayer.getTileRows() - 1 < yOff4 ? MediaLayerPlayer.getTileRows() - 1 : yOff4) < 0 ? 0 : (MediaLayerPlayer.getTileRows() - 1 < yOff4 ? MediaLayerPlayer.getTileRows() - 1 : yOff4));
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
			// offset walks collisionMap and flagsB row by row alongside col, so both arrays
			// must hold mapHeight rows of mapWidth bytes.
			int offset = ty * layer_width + tx;
			while (col <= tx2) {
				int tile_data = MediaLayerPlayer.alphaAt(0, col, ty);
				int tile_data2;
				// Without dualLayer the second layer is not read and its shifts stay 0.
				if (dualLayer) {
					tile_data2 = MediaLayerPlayer.alphaAt(1, col, ty);
				} else {
					tile_data2 = 0;
				}
				// Flag bits 1 and 2 move the tile's draw point 16 pixels right or down; the full
				// flags also go to drawFrame.
				int xShift = (tile_data & 1) != 0 ? 16 : 0;
				int yShift = (tile_data & 2) != 0 ? 16 : 0;
				int xShift2 = (tile_data2 & 1) != 0 ? 16 : 0;
				int yShift2 = (tile_data2 & 2) != 0 ? 16 : 0;
				if (offset > collisionMap.length)
					return false;
				// Bit 8 of the floor flags selects tiles to redraw; withActor redraws every tile
				// in the clipped rectangle.
				if ((collisionMap[offset] & 8) != 0 || withActor) {
					// The return value and Actor.attacking are set only when a tile in the bottom
					// row of the rectangle gets drawn.
					if (ty == ty2) {
						Actor.attacking = true;
						done = true;
					}

					// A tile whose paint throws is skipped and the loop goes on with the next one.
					try {
						mainTileset.drawFrame(GameCanvas.graphics, MediaLayerPlayer.sampleAt(0, col, ty), (col << 4) - cameraX + xShift, yShift + ((ty << 4) - cameraY), tile_data);
					} catch (Exception e) {
					}
				}
				if (dualLayer && ((flagsB[offset] & 8) != 0 || withActor)) {
					if (ty == ty2) {
						Actor.attacking = true;
						done = true;
					}

					try {
						overlayBank.drawFrame(GameCanvas.graphics, MediaLayerPlayer.sampleAt(1, col, ty), (col << 4) - cameraX + xShift2, (ty << 4) - cameraY + yShift2, tile_data2);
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
	static void showWarning(int level_flag) {
		// Only flags whose value is not 1 get a warning; bit level_flag of shownWarnings records
		// it.
		if (Actor.storyFlag(level_flag) != 1) {
			shownWarnings |= (1 << level_flag);
			// Each flag has its own string two ids apart after the common prefix 0x4F3: flag 3
			// reads string 0x4CE.
			bannerText = formatMessage(getString(0x4F3) + getString((level_flag << 1) + 0x4C8));
			bannerTimer2 = 0;
		}
	}

	/** Set up the title screen animations. */
	private static void layoutTitle(int os) {
		// With hintDisabled set and the game not finished, os 1 leaves the title untouched.
		if (hintDisabled && !finished && os == 1) {
			return;
		}
		screens[0].play(0x000D, 1);
		screens[0].setOrigin(0x0078, 0x009D);
		if (finished) {
			screens[19] = new MediaLayerPlayer(Actor.baseSheets[carLogic.sheetIndex], 185, 0xDC);
			// When finished, the car animation is chosen by comparing deathCount with killCount.
			if (deathCount > killCount) {
				screens[19].play(0x24, -1);
			} else {
				screens[19].play(24, -1);
			}
		}
		setVisible(21, false);
	}

	/** Character choice and name entry screen. */
	private static void updateMainMenu(int op) {
		int extraChar = 1;
		// op 0 sets up the screen, 1 handles a frame of input, 2 paints, 3 ends name entry and 4
		// leaves.
		if (op == 0x00) {
			setItemList(-1, toggleValues, 0x09, 0x00);
			setPendingTarget(-4, -3, false); inputLocked = 1; elapsedTime = 0L;
			dirtyFlag2 = true;
			phase = 5;
			Actor.variant = 0; menuMode2 = 0x03;
			nameCursor = 0;
			nameEntryActive = false;
			nameHighlighted = true;
			currentChar = -1;
			playerName = Actor.variant == 0 ? getString(0x230) : getString(0x22F);
			screens[13].play(1, -1); screens[13].setOrigin(0x48, 0x86);
			screens[12].play(1, -1); screens[12].setOrigin(0xA8, 0x86);
			screens[14].play(0x2A, -1); screens[14].setOrigin(0x48, 0x63);
			selectionMode = 1;
			screens[4].play(difficultyTable[menuMode2][Actor.variant == 0 ? 1 : 0], 1);
			screens[17].setSource(leftIndicator); screens[17].setOrigin(-500, -500);
			currentName = getString(0x45F); layoutMode = 3; promptX = 6; promptY = 0xD4;
			sprites[2].setPalette(0);
			// Reflows the dialog: linesPerPage is 57 pixels over the line pitch, so font height 10
			// with spacing 2 gives 4 lines, and pageCount rounds up, so 9 lines make 3 pages.
			// lastFocusIndex -1 restarts the reveal.
			wrapText(sprites[2], currentName, 0xD4); GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines); linesPerPage = 0x39 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()); pageCount = (itemWidths[0] - 0x01) / linesPerPage + 0x01; columnCount = 0x00; lastFocusIndex = -0x01; animTimer = 0x00; hintStep = 0x00; barWidth = 0x00; barHeight = 0x00; cursorX3 = 0x00;
			setupMenu(true, dirtyFlag3);
		}
		if (op == 3) {
			nameEntryActive = false;
		}
		if (op == 1) {
			screens[13].advance(GameCanvas.frameDelta); screens[12].advance(GameCanvas.frameDelta); screens[14].advance(GameCanvas.frameDelta);
			if (!nameEntryActive) { clearMenu(); } else if (playerName.length() == 0) { setPendingTarget(-4, -1, false); } else if (playerName.length() == 1 && currentChar == -1) { setPendingTarget(-6, -1, false); } else { setPendingTarget(-6, -3, false); }
			int _k = GameCanvas.getPressedKey();
			if (selectedIndex2 != fixedPointShift) {
				fixedPointShift = selectedIndex2;
				// The low 28 bits hold the item id; the high bits are flags such as 0x80000000 and
				// 0x20000000.
				if ((itemFlags[selectedIndex2] & 0x0FFFFFFF) == 0x00) { Actor.variant = 0; screens[14].setOrigin(0x48, 0x63); screens[17].setSource(leftIndicator); currentName = getString(0x45F); wrapText(sprites[2], currentName, 0xD4); GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines); linesPerPage = 0x39 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()); pageCount = (itemWidths[0] - 0x01) / linesPerPage + 0x01; columnCount = 0x00; lastFocusIndex = -0x01; animTimer = 0x00; hintStep = 0x00; barWidth = 0x00; barHeight = 0x00; cursorX3 = 0x00; }
				else if ((itemFlags[selectedIndex2] & 0x0FFFFFFF) == 0x01) { Actor.variant = 1; screens[14].setOrigin(0xA8, 0x63); screens[17].setSource(portraitsB); currentName = getString(0x460); wrapText(sprites[2], currentName, 0xD4); GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines); linesPerPage = 0x39 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()); pageCount = (itemWidths[0] - 0x01) / linesPerPage + 0x01; columnCount = 0x00; lastFocusIndex = -0x01; animTimer = 0x00; hintStep = 0x00; barWidth = 0x00; barHeight = 0x00; cursorX3 = 0x00; }
				screens[4].play(difficultyTable[menuMode2][Actor.variant == 0 ? 1 : 0], 1);
				playerName = Actor.variant == 0 ? getString(0x230) : getString(0x22F);
			} else if (_k != 0x12 && _k != 0x05 && _k != 0x0B) {
				if (_k == 0x13) {
					// Back with an empty name leaves name entry, restores the default name and
					// sets fixedPointShift to -1 so the character text is reloaded next frame.
					if (nameEntryActive) {
						if (playerName.length() == 0) {
							setPendingTarget(-4, -3, false);
							playerName = Actor.variant == 0 ? getString(0x230) : getString(0x22F);
							nameEntryActive = false;
							nameHighlighted = true;
							currentChar = -1;
							fixedPointShift = -1;
						}
					} else if (phase == 5) {
						hintStage = 4;
						animFrame2 = 6;
					}
				}
			} else if (nameEntryActive && _k != 0x0B) {
				// A pending character with a one-letter name is dropped before the length check.
				if (currentChar != -1 && playerName.length() == 0x01) { deleteLastChar(); }
				// A name needs at least two letters, and the prompt must be fully shown, before
				// play starts.
				if (playerName.length() >= 0x02 && animTimer == lastFocusIndex) {
					if (currentChar != -1) { deleteLastChar(); }
					nameEntryActive = false; hintStage = 0x01; animFrame2 = 0x0F; phase = 0x01;
					if (Actor.variant == 0) { selectedIndex = activeItem.palette; }
					else if (Actor.variant == 1) { selectedIndex = characterSheetB.palette; }
				}
			} else if (!nameEntryActive) {
				// A confirm while the text is still revealing shows it all; the next one starts
				// name entry.
				if (animTimer == lastFocusIndex) {
					nameEntryActive = true;
					playerName = Actor.variant == 0 ? getString(0x230) : getString(0x22F);
					currentName = getString(0x6B9) + "\\^" + playerName + "\\^";
					wrapText(sprites[2], currentName, 0xD4); GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines); linesPerPage = 0x39 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()); pageCount = (itemWidths[0] - 0x01) / linesPerPage + 0x01; columnCount = 0x00; lastFocusIndex = -0x01; animTimer = 0x00; hintStep = 0x00; barWidth = 0x00; barHeight = 0x00; cursorX3 = 0x00;
					return;
				}
				animTimer = lastFocusIndex;
				return;
			}
			if (nameEntryActive) { deleteLastChar(); }
			setLevelSlot(Actor.variant == 0 ? 0x01 : 0x00);
			positionPanel(screens[17], Actor.variant == 0 ? 0x0F : 0x04, screens[17].source.palette, false);
			// The character text and the name prompt reveal as the dialogue text does.
			updateScroll();
			advanceTurnTimer();
		}
		if (op == 0x02) {
			dirtyFlag2 = true;
			sprites[9].drawFrame(GameCanvas.graphics, 0x50, 0x0, 0x0, 0x0);
			if (!active2) {
				beginDialog(0x0050);
				drawString(0x03, 0x00, stripAccents(getString(0x9A)), 0x0078, getCenterX() + 0x0050, 0x03);
				screens[13].paint(); screens[12].paint(); screens[14].paint();
				if ((toggleValues[0x01] & 0x80000000) == 0x80000000) { sprites[9].drawFrame(GameCanvas.graphics, 0x98, 0xA8, 0x63, 0x0); }
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
				if (nameEntryActive) { GameCanvas.setColor(0x80282820); GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0x0, 0x0, 0xF0, 0x140); }
				sprites[2].setPalette(0);
				drawPanel(Actor.variant == 0 ? 0x07 : 0x00, screens[17], 0x0, Actor.variant == 0 ? 0x0F : 0x04, Actor.variant == 0 ? 0x01 : 0x00);
				if (nameEntryActive) {
					String prompt = getString(0x6B9);
					String promptLine = nameHighlighted ? prompt + "\\^" : prompt;
					String text = promptLine + playerName;
					if (nameHighlighted) { text = text + "\\^"; }
					if (!nameHighlighted && animTimer != lastFocusIndex) {
						drawString(2, 0, text, promptX, 274, 6);
					}
					// The cursor blinks on bit 0x100 of the clock, about every 256 ms, and is
					// hidden once the name plus pending character reaches 8 characters.
					if ((System.currentTimeMillis() & 0x100L) != 0L && (!nameHighlighted || animTimer == lastFocusIndex)
							&& playerName.length() + (currentChar == -1 ? 0 : extraChar) < 0x08) {
						int ch = currentChar;
						// After the first letter the pending character is shown offset by 0x20.
						if (playerName.length() > 0) { ch += 0x20; }
						String shown = ch != -1 ? text + "\\^" + (char) ch + "\\^" : text;
						setFormattedText(sprites[2], shown);
						int textEnd = SpriteSheet.getLastWidth();
						GameCanvas.graphics.setColor(0x00);
						// The cursor is a 6x2 bar drawn right after the measured text width.
						GameCanvas.fillRect(textEnd + promptX, 278, 0x6, 0x2);
					}
				}
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
			}
			dirtyFlag2 = false;
		}
		if (op == 0x04) {
			exitScreen();
		}
	}

	/** Level selection: lists the levels up to the current choice and starts the chosen one. */
	private static void updateLevelSelect(int op) {
		setup: {
			if (op == 0x00) {
				fillArray(-1, locationStringIds, 0x05);
				setPendingTarget(-4, -3, false); inputLocked = 1; elapsedTime = 0L;
				dirtyFlag2 = true;
				// Cases fall through: the entry for progressLevel and every later one up to 0xA4 are
				// added. 0xA6 sits third, matching levelChoice 2.
				switch (progressLevel) {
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
			if ((itemFlags[selectedIndex2] & 0x20000000) != 0x20000000) { setPendingTarget(-4, -3, false); }
			else { setPendingTarget(-4, -1, false); }
			if ((itemFlags[selectedIndex2] & 0x20000000) != 0x20000000 && (k == 0x12 || k == 0x05 || k == 0x0B)) {
				// Reset before the switch, so an id not listed keeps the previous levelChoice and
				// chapter with no targets.
				levelTarget = 0; bonusEpisode = false; bonusTarget = 0;
				switch (itemFlags[selectedIndex2] & 0xFFF_FFFF) {
				case 0x9B: levelChoice = 0x00; chapterId = 0xB; bonusEpisode = false; break;
				case 0x9C: levelChoice = 0x01; chapterId = 0xB; bonusEpisode = true; bonusIndex = 0x00; break;
				case 0x9D: levelChoice = 0x03; chapterId = 0xC; bonusEpisode = false; break;
				case 0x9E: levelChoice = 0x04; chapterId = 0xC; bonusEpisode = true; bonusIndex = 0x01; break;
				case 0x9F: levelChoice = 0x05; levelTarget = altFrames[0x01][0x03]; chapterId = 0xD; bonusEpisode = false; break;
				case 0xA0: levelChoice = 0x06; chapterId = 0xD; bonusEpisode = true; bonusIndex = 0x02; break;
				case 0xA1: levelChoice = 0x07; levelTarget = altFrames[0x02][0x03]; chapterId = 0xE; bonusEpisode = false; break;
				case 0xA2: levelChoice = 0x08; chapterId = 0xE; bonusEpisode = true; bonusIndex = 0x03; break;
				case 0xA3: levelChoice = 0x09; levelTarget = altFrames[0x03][0x03]; chapterId = 0xF; bonusEpisode = false; break;
				case 0xA4: levelChoice = 0x0A; chapterId = 0xF; bonusEpisode = true; bonusIndex = 0x04; break;
				case 0xA5: levelChoice = 0x0B; levelTarget = altFrames[0x04][0x03]; chapterId = 0x10; bonusEpisode = false; break;
				// 0xA6 is chapter 0x11, which setupMenu treats as stage 6, and takes its target
				// from level row 0.
				case 0xA6: levelChoice = 0x02; chapterId = 0x11; bonusEpisode = false; levelTarget = altFrames[0x00][0x03]; break;
				default: break;
				}
				lastLevelChoice = levelChoice;
				chapterReplay = true;
				if (bonusEpisode) {
					// -1 in column 8 keeps the current tilesetVariant.
					if (altFrames[bonusIndex][0x08] != -1) { tilesetVariant = altFrames[bonusIndex][0x08]; }
					emblemRes = altFrames[bonusIndex][0x09];
					bonusTarget = altFrames[bonusIndex][0x03];
				}
				hintStage = 0x01; animFrame2 = 0x0F; phase = 0x01;
				byte[] nameBytes = playerName.getBytes();
				// A name whose first byte is 0 is replaced by the chosen character's default name.
				if (Actor.variant == 0) { selectedIndex = activeItem.palette; if (nameBytes[0x00] == 0x00) { playerName = getString(0x230); } }
				else if (Actor.variant == 1) { selectedIndex = characterSheetB.palette; if (nameBytes[0x00] == 0x00) { playerName = getString(0x22F); } }
			}
			else if (k == 0x13) { hintStage = 0x04; animFrame2 = 0x06; }
			advanceTurnTimer();
		}
		if (op == 0x02 && (dirtyFlag2 || GameCanvas.forceRedraw)) {
			sprites[9].drawFrame(GameCanvas.graphics, 0x50, 0x0, 0x0, 0x0);
			if (!active2) {
				beginDialog(0x00A0);
				drawString(0x03, 0x00, stripAccents(getString(0x4A)), 0x0078, getCenterX() + 0x00A0, 0x03);
				GameCanvas.setClip(0x17, getMenuCenterX() + 0x00A0, 0xC3, getHeight());
				drawCursorRow(getCenterY() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
				drawFooter(getCenterX() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
			}
			dirtyFlag2 = false;
		}
		if (op == 0x04) {
			exitScreen();
		}
	}

	/** Yes/no screen for the option selected by menuType. */
	private static void updateOptions(int op) {
		if (op == 0x00) {
			switch (menuType) {
			// The preselected item is 0 when sound or vibration is on, but for option 4 it is 1
			// when hintDisabled is on.
			case 1: levelStarts[3] = audioEnabled ? 0x0 : 0x01; break;
			case 2: levelStarts[3] = debugLogging ? 0x0 : 0x01; break;
			case 4: levelStarts[3] = hintDisabled ? 0x01 : 0x00; break;
			default: break;
			}
			fillArray(0x03, confirmStringIds, 0x09);
			setPendingTarget(-4, -3, false); inputLocked = 1; elapsedTime = 0L;
			dirtyFlag2 = true;
		}
		if (op == 0x01) {
			int k = GameCanvas.getPressedKey();
			if (k != 0x12 && k != 0x05 && k != 0x0B) {
				if (k == 0x13) { hintStage = 0x04; animFrame2 = 0x08; }
			} else {
				// Item 34 turns sound and vibration on but hintDisabled off; item 35 does the
				// reverse.
				if ((itemFlags[selectedIndex2] & 0xFFF_FFFF) == 34) {
					switch (menuType) {
					case 1: audioEnabled = true; applyOption(); setTickState(0, true); break;
					case 2: debugLogging = true; applyOption(); maybeFlushLog(300); break;
					case 4: hintDisabled = false; applyOption(); break;
					default: break;
					}
				}
				else if ((itemFlags[selectedIndex2] & 0xFFF_FFFF) == 35) {
					switch (menuType) {
					// Sounds are stopped before the flag is cleared.
					case 1: resetTransitions(); audioEnabled = false; applyOption(); break;
					case 2: debugLogging = false; applyOption(); break;
					case 4: hintDisabled = true; applyOption(); break;
					default: break;
					}
				}
				// Any confirm returns to screen 8, even with an menuType not listed.
				hintStage = 0x04; animFrame2 = 0x08;
			}
			clearMenu(); advanceTurnTimer();
		}
		if (op == 0x02) {
			dirtyFlag2 = true;
			sprites[9].drawFrame(GameCanvas.graphics, 0x50, 0x0, 0x0, 0x0);
			{
				beginDialog(0x00A0);
				String title = "";
				switch (menuType) {
				case 1: title = getString(0x1D); break;
				case 2: title = getString(0x56); break;
				case 4: title = getString(0xCD); break;
				default: break;
				}
				drawString(0x03, 0x00, stripAccents(title), 0x0078, getCenterX() + 0x00A0, 0x03);
				GameCanvas.setClip(0x17, getMenuCenterX() + 0x00A0, 0xC3, getHeight());
				drawCursorRow(getCenterY() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
				drawFooter(getCenterX() + 0x00A0);
				GameCanvas.setClip(0x0, 0x0, 0xF0, 0x140);
			}
			dirtyFlag2 = false;
		}
		if (op == 0x04) {
			exitScreen();
			// Leaving option 4 puts the menu cursor back on the first item.
			switch (menuType) { case 4: selectedIndex2 = 0; fixedPointShift = 0; break; default: break; }
		}
	}


/**
 * Screen handlers are called with a state code: 0 resets and saves the menu values, 1 handles
 * input, 2 draws, 3 restores the saved values and 4 leaves the screen.
 */
    public static int[] itemIds;
    public static int itemCount;
    public static int fontStyle;
    public static int pendingValue;
    public static int flags;
    public static int bufferHeight;
    public static int savedPendingValue;
    public static boolean menuStateRestored;
    public static int savedFlags;
    public static int savedBufferHeight;
    public static boolean backPressed;
    public static boolean dirtyFlag;
    public static boolean paused;
    static int activeIndex;
    public static int equippedCount;
    public static short[] fontWidths;
    public static int flagBits;
    public static int[] accessoryBits;
    public static boolean altExitEnabled;
    public static boolean confirmPending2;
    public static int bonusLevel;
    public static String drawText;
    public static int armorBits;
    public static int lastKey;
    public static int[] itemState = new int[30];
    private static int[] mainList;
    private static int[] defaultList;
    private static int[] weaponList;
    private static int[] armorList;
    private static int[] accessoryList;
    private static int[] consumableList;

    // ==========================================
    // UPDATE LOGIC
    // ==========================================
    private static void updateState(int state) {
        // Input starts locked and the timer at zero, so a key still held on entry is not taken as
        // a menu choice.
        if (state == 0) {
            levelStarts[5] = 0;
            fillArray(-1, defaultList, 9);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
            confirmPending2 = false;
            // keep the current values so state 3 can restore them
            savedPendingValue = pendingValue;
            savedFlags = flags;
            savedBufferHeight = bufferHeight;
            menuMode = 0;
            setPendingTarget(-4, -3, false);
        }
        // State 3 relies on state 0 having stored the saved values first; without it they keep
        // whatever an earlier visit left.
        if (state == 3) {
            pendingValue = savedPendingValue;
            flags = savedFlags;
            bufferHeight = savedBufferHeight;
            menuStateRestored = true;
            levelStarts[4] = selectedIndex2;
        }
        if (state == 1) {
            if (backPressed) {
                backPressed = false;
                elapsedTime = 0L;
                inputLocked = 1;
                if (lastKey == 97) {
                }
            }
            else {
                // Any of keys 3, 10, 4 or 12 goes back to the main list, but not from the main
                // list itself, during a confirmation or while hintStage is nonzero.
                if ((GameCanvas.isKeyHeld(3) || GameCanvas.isKeyHeld(10) || GameCanvas.isKeyHeld(4) || GameCanvas.isKeyHeld(12)) && itemIds != mainList && !confirmPending2 && hintStage == 0) {
                    setItemList(5, mainList, 9, 0);
                    inputLocked = 0;
                    elapsedTime = 0L;
                    dirtyFlag2 = true;
                }
                if (confirmPending2) {
                }
                else {
                    clearMenu();
                }
                // On the main list the selected row becomes menuMode. Modes 0 to 4 rebuild their
                // list and return, so the key handling below runs only on a submenu, during a
                // confirmation, or for a selection above 4.
                if (itemIds == mainList && !confirmPending2) {
                    levelStarts[5] = selectedIndex2;
                    // Every mode except 2 sets target -1, and mode 0 then replaces it with -3.
                    // Mode 2 sets its target from the item flags further down.
                    if ((menuMode = selectedIndex2) != 2) {
                        setPendingTarget(-4, -1, false);
                    }
                    if (menuMode == 0) {
                        setPendingTarget(-4, -3, false);
                    }
                    if (menuMode == 0) {
                        fillArray(-1, defaultList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        return;
                    }
                    if (menuMode == 1) {
                        fillArray(-1, weaponList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        int weaponId = -1;
                        int slot = 0;
                        // Each weapon entry stays only if some equipped id maps onto it. Matched
                        // ids fill itemState from slot 0 in list order, so a slot number equals a
                        // weaponList index only while no earlier entry was removed.
                        for (int entry = 0; entry < weaponList.length; entry++) {
                            boolean foundEquipment = false;
                            // find an equipped item whose id maps onto this list entry
                            for (int k = 0; k < 15; k++) {
                                // A negative id ends the equipped list, so at most the first 15
                                // ids are read.
                                if (Actor.equippedIds[k] < 0) {
                                    break;
                                }
                                weaponId = Actor.equippedIds[k];
                                // The hundreds digit picks the base and the rest steps by 3. For
                                // example, id 205 gives 5 * 3 + 815 = 830. Hundreds digits above 6
                                // never match.
                                switch (weaponId / 100) {
                                    case 0:
                                        if (weaponId % 100 * 3 + 785 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 1:
                                        if (weaponId % 100 * 3 + 803 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 2:
                                        if (weaponId % 100 * 3 + 815 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 3:
                                        if (weaponId % 100 * 3 + 821 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 4:
                                        if (weaponId % 100 * 3 + 833 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 5:
                                        if (weaponId % 100 * 3 + 845 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 6:
                                        if (weaponId % 100 * 3 + 863 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    default:
                                    break;
                                }
                                // Stopping here leaves weaponId holding the matched id that is
                                // stored below.
                                if (foundEquipment) {
                                    break;
                                }
                            }
                            if (!foundEquipment) {
                                removeSlot(weaponList[entry]);
                            }
                            else {
                                itemState[slot] = weaponId;
                                new StringBuffer("Adding itemID: ").append(weaponId).append(" to slot ").append(slot);
                                slot++;
                            }
                        }
                        return;
                    }
                    if (menuMode == 2) {
                        fillArray(-1, armorList, 6);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        for (int entry = 0; entry < armorList.length; entry++) {
                            // Entry 7 is removed when Actor.variant is 0 and entry 0 when it is
                            // 1. The armorBits test is separate and still runs for that entry.
                            if ((Actor.variant == 0 && entry == 7) || (Actor.variant == 1 && entry == 0)) {
                                removeSlot(armorList[entry]);
                            }
                            if (((armorBits >> entry) & 1) == 0) {
                                addMenuEntry(armorList[entry]);
                            }
                        }
                        return;
                    }
                    if (menuMode == 3) {
                        fillArray(-1, accessoryList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        for (int entry = 0; entry < accessoryList.length; entry++) {
                            // A clear bit in accessoryBits[0] marks that entry through
                            // flagObjectIndex. A set bit leaves it alone.
                            if (((accessoryBits[0] >> entry) & 1) != 1) {
                                flagObjectIndex(entry);
                            }
                        }
                        return;
                    }
                    if (menuMode == 4) {
                        fillArray(-1, consumableList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        // equippedCount is rebuilt from zero on each visit, so it counts only the
                        // set bits of flagBits within the list length. The draw step reads it for
                        // the progress bar.
                        equippedCount = 0;
                        for (int entry = 0; entry < consumableList.length; entry++) {
                            if (((flagBits >> entry) & 1) == 0) {
                                addMenuEntry(consumableList[entry]);
                            } else {
                                equippedCount++;
                            }
                        }
                        return;
                    }
                } else {
                    if (!confirmPending2) {
                        advanceTurnTimer();
                    }
                }
                int key = GameCanvas.getPressedKey();
                // Keys 18, 5 and 11 act on the selected row. In mode 2 the first press opens a
                // confirmation, but not for rows with bit 29 (536870912) set.
                if (key == 18 || key == 5 || key == 11) {
                    if (menuMode == 2) {
                        if (!confirmPending2 && (itemFlags[selectedIndex2] & 536870912) != 536870912) {
                            confirmPending2 = true;
                            openMenu(-1, -1, true);
                            return;
                        }

                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 95) {
                        // This branch runs when the low 28 bits of the row flags (mask 268435455)
                        // equal 95. Higher bits such as bit 29 never affect these id tests. Screen
                        // 21 is used only with mapOpen and bonusLevel of at least 2, and it
                        // is prepared before being set as next.
                        if (mapOpen && bonusLevel >= 2) {
                            GameCanvas.refreshScreen();
                            setNextScreen(21);
                        }
                        else {
                            setNextScreen(15);
                        }
                        paused = false;
                    }

                    else if ((itemFlags[selectedIndex2] & 268435455) == 68) {
                        // Ids 68, 69, 60 and 73 all set hintStage 4, which also blocks the return
                        // to the main list above. They differ only in animFrame2 and menuType.
                        hintStage = 4;
                        animFrame2 = 13;
                        dirtyFlag = true;
                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 69) {
                        hintStage = 4;
                        animFrame2 = 24;
                        dirtyFlag = true;
                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 60) {
                        hintStage = 4;
                        animFrame2 = 25;
                        menuType = 4;
                        dirtyFlag = true;
                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 73) {
                        hintStage = 4;
                        animFrame2 = 25;
                        menuType = 3;
                        dirtyFlag = true;
                    }
                }
                else if (key == 19) {
                    // Key 19 first cancels a pending confirmation. Only a second press leaves the
                    // screen.
                    if (confirmPending2) {
                        confirmPending2 = false;
                        setPendingTarget(-4, -3, false);
                    }
                    else {
                        if (mapOpen && bonusLevel >= 2) {
                            GameCanvas.refreshScreen();
                            setNextScreen(21);
                        }
                        else {
                            setNextScreen(15);
                        }
                        paused = false;
                    }
                }
                // In mode 2 the dialog is polled every frame until it reports done. Without a
                // dialog, the target follows bit 29 of the selected row.
                if (menuMode == 2) {
                    if (confirmPending2) {
                        if (updateInfoPanel(true)) {
                            confirmPending2 = false;
                        }
                    } else if ((itemFlags[selectedIndex2] & 536870912) == 536870912) {
                        setPendingTarget(-4, -1, false);
                    } else {
                        setPendingTarget(-4, -3, false);
                    }
                }
            }
        }
        if (state == 2) {
            // dirtyFlag2 is raised around the background draw and then lowered. Mode 2 raises it
            // again while it shows the dialog or the blinking frame.
            dirtyFlag2 = true;
            paintScreen();
            GameCanvas.setColor(-2144851936);
            GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            // Frame and title follow the mode. For example, mode 3 draws frame 221 with title
            // string 1222.
            sprites[9].drawFrame(GameCanvas.graphics, 215 + (menuMode << 1), 120, 160, 0);
            drawString(3, 0, stripAccents(formatMessage(getString(1219 + menuMode))), 25, 60, 6);
            dirtyFlag2 = false;
            switch (menuMode) {
                case 0: {
                    String colatout;
                    // The active command is listed first at y 80. The loop skips it, so a valid
                    // activeIndex leaves two more lines and a negative one leaves three.
                    if (activeIndex >= 0) {
                        colatout = new StringBuffer("- ").append(formatMessage(getLocalizedText(commandQueue[activeIndex][0]))).toString();
                    }
                    else {
                        colatout = "-";
                    }
                    colatout = formatText(sprites[2], colatout, 170);
                    // Each line is drawn once shifted by one pixel right and down, then at its
                    // position. Styles 8 and 9 are used for a real entry, 6 and 7 for "-".
                    drawString(2, (activeIndex >= 0) ? 8 : 6, colatout, 36, 81, 20);
                    drawString(2, (activeIndex >= 0) ? 9 : 7, colatout, 35, 80, 20);
                    setFormattedText(sprites[2], colatout);
                    int lineY = SpriteSheet.getLastHeight() + 4 + 80;
                    for (int i4 = 0; i4 < 3; i4++) {
                        if (i4 == activeIndex) {
                            continue;
                        }
                        String desc;
                        int entryIndex;
                        // Queue entries with a first value of zero or below show as "-".
                        if (commandQueue[i4][0] > 0) {
                            desc = new StringBuffer("- ").append(formatMessage(getLocalizedText(commandQueue[i4][0]))).toString();
                            entryIndex = i4;
                        }
                        else {
                            desc = "-";
                            entryIndex = -1;
                        }
                        colatout = formatText(sprites[2], desc, 170);
                        drawString(2, (entryIndex >= 0) ? 8 : 6, colatout, 36, lineY + 1, 20);
                        drawString(2, (entryIndex >= 0) ? 9 : 7, colatout, 35, lineY, 20);
                        setFormattedText(sprites[2], colatout);
                        // Lines are spaced by the font line height plus 4 pixels.
                        lineY += 4 + SpriteSheet.getLastHeight();
                    }
                    drawMenu(120, 259, 3, 6, 0, 14);
                    break;
                }
                case 1: {
                    drawMenu(20, 86, 20, 248, 89128960, 23);
                    if (itemCount > 0) {
                        drawString(1, 4, formatText(sprites[1], formatMessage(getString(1 + getSelectedItemValue())), 195), 16, 245, 20);
                        // A negative itemState means no icon. For example, 105 draws frame 5 of
                        // sheet 8.
                        if (itemState[selectedIndex2] >= 0) {
                            // ids below 100 come from sheet 7, the others from sheet 8
                            int sheet = ((itemState[selectedIndex2] < 100) ? 7 : 8);
                            int frame = itemState[selectedIndex2] % 100;
                            sprites[sheet].drawFrame(GameCanvas.graphics, frame, 198, 214, 0);
                        }
                    }
                    break;
                }
                case 3: {
                    drawMenu(20, 137, 6, 120, 89141248, 23);
                    if ((itemFlags[selectedIndex2] & 536870912) != 536870912) {
                        drawString(1, 4, formatText(sprites[1], formatMessage(getString(933 + selectedIndex2)), 208), 16, 235, 20);
                    }
                    break;
                }
                case 4: {
                    drawMenu(20, 137, 6, 248, 89141248, 23);
                    String colatout;
                    if ((itemFlags[selectedIndex2] & 536870912) != 536870912) {
                        // Each row owns two strings. For example, row 3 uses string 1231.
                        colatout = formatText(sprites[1], formatMessage(getString(1225 + (selectedIndex2 << 1))), 208);
                    }
                    else {
                        colatout = getString(1266);
                    }
                    drawString(1, 4, colatout, 16, 217, 20);
                    // progress bar scaled to 21 entries
                    int barWidth = GameCanvas.fromFixed(GameCanvas.fixedDiv(equippedCount, 21) * 167);
                    GameCanvas.graphics.setColor(5832817);
                    // The outline starts one pixel above and left of the fill, so a full bar of
                    // 167 fits inside width 168. For example, 7 counted entries fill about 55
                    // pixels.
                    GameCanvas.drawRectOutline(17, 284, 168, 8);
                    GameCanvas.graphics.setColor(12575743);
                    GameCanvas.fillRect(18, 285, barWidth, 7);
                    break;
                }
                case 2: {
                    if (confirmPending2) {
                        drawInfoPanel(getSelectedItemValue() - 563, true);
                        dirtyFlag2 = true;
                        break;
                    }
                    drawMenu(20, 154, 6, 248, 89141248, 23);
                    if ((itemFlags[selectedIndex2] & 536870912) == 536870912) {
                        String colatout = getString(1715);
                        drawString(1, 4, formatText(sprites[1], colatout, 195), 20, 260, 20);
                    }
                    else {
                        String colatout;
                        String colatout2 = getString(1717).trim();
                        // "%n" marks where the inserted text goes
                        int i1 = colatout2.indexOf("%n");
                        if (i1 < 0) {
                            // Without a "%n" marker, the inserted text goes before the whole
                            // template.
                            colatout = new StringBuffer().append(getString(1716)).append(" ").append(formatMessage(getSelectedItemName())).append(getString(1717).trim()).toString();
                        }
                        else {
                            // i1 + 2 skips both marker characters. For example, template "A%nB"
                            // yields string 1716, a space, "A", the text, then "B".
                            colatout = new StringBuffer().append(getString(1716)).append(" ").append(colatout2.substring(0, i1)).append(formatMessage(getSelectedItemName())).append(colatout2.substring(i1 + 2, colatout2.length())).toString();
                        }
                        colatout = formatText(sprites[1], colatout, 195);
                        drawString(1, 4, colatout, 20, 260, 20);
                        int frame = 41;
                        // Bit 8 of the clock flips every 256 ms, so frames 40 and 41 alternate.
                        // dirtyFlag2 stays raised to keep redrawing.
                        if ((System.currentTimeMillis() & 256L) != 0L) {
                            frame = 40;
                        }
                        sprites[9].drawFrame(GameCanvas.graphics, frame, 220, 295, 0);
                        dirtyFlag2 = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (state == 4) {
            exitScreen();
        }
    }

    private static void updateVersionScreen(int state) {
        if (state == 0) {
            setPendingTarget(-4, -1, false);
            sprites[2].setPalette(0);
            drawText = getString(99);
            sprites[2].setPalette(0);
            // The version comes from the MIDlet-Version application property and is placed into
            // string 99.
            drawText = GameCanvas.formatWithArg(drawText, AppHelper.getAppProperty("MIDlet-Version"));
            fontWidths = wrapText(sprites[2], drawText, 124);
            sprites[2].measureText(drawText);
            // fontStyle is the text's vertical offset. It starts at 288 and moves up as it
            // decreases.
            fontStyle = 288;
        }
        if (state == 1) {
            int key = GameCanvas.getHeldKey();
            int scrollStep;
            if (key == 19) {
                setNextScreen(6);
                setVisible(14, false);
                scrollStep = 2;
            }

            else {
                // scroll faster, backwards or at the normal speed depending on the key
                scrollStep = (key == 5 || key == 11 || key == 14 || key == 2) ? 4 : ((key == 8 || key == 1) ? -2 : 2);
            }
            // Most keys move the text up 2 pixels a frame. Keys 5, 11, 14 and 2 move it up 4, and
            // keys 8 and 1 move it down 2.
            fontStyle -= scrollStep;
            sprites[2].measureText(drawText);
            // Once the text is a line height above the top, it restarts at 320, the bottom of the
            // 320-pixel screen.
            if (fontStyle < -SpriteSheet.getLastHeight()) {
                fontStyle = 320;
            }
        }
        if (state == 2) {
            sprites[2].setPalette(0);
            sprites[24].drawFrame(GameCanvas.graphics, 0, 120, 160, 0);
            sprites[2].drawWrappedText(GameCanvas.graphics, drawText, fontWidths, fontStyle);
        }
        if (state == 4) {
            exitScreen();
        }
    }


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
					GameCanvas.beginSection();
					// Each pack is released before the next is opened, so only one pack is open at
					// a time. Sprite 0 comes from the first pack and every other sprite and the
					// strings come from the second.
					GameCanvas.enterSection("/6");
					sprites[0] = createSprite(0, 1, true, true);

					GameCanvas.beginSection();
					GameCanvas.enterSection("/7");
					sprites[16] = createSprite(32, 31, true, true);
					sprites[9] = createSprite(21, 1, true, true);
					sprites[10] = createSprite(22, 1, 1, 96, true, true);
					sprites[21] = createSprite(44, 1, true, true);
					sprites[24] = createSprite(46, 1, true, true);
					GameCanvas.loadStrings("/1");

					setGameState(0);
					initSlots();

					screens = new MediaLayerPlayer[35];
					screens[5] = new MediaLayerPlayer(sprites[9], 120, 160);
					screens[24] = new MediaLayerPlayer(sprites[9], 200, 227);
					final int[] pixels = SpriteSheet.createBuffer((int[]) null);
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
					backgroundImage = Image.createRGBImage(pixels, 80, 10, true);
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
							drawString(3, 0, stripAccents(getString(38)), 120, 282, 3);
					// The same string is drawn twice, one pixel apart, in palette 4 and then
					// palette 0. The second call overdraws the first.
					drawString(1, 4, getString(100), 119, 310, 3);
					drawString(1, 0, getString(100), 120, 310, 3);
				}
				break;
			case 6:
				if (msg == 0) {
					fillArray(-1, outfitFrames, 5);
					setPendingTarget(-1, -3, false);
					if (audioEnabled && tickIndex != 0) {
						setTickState(0, true);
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
									Actor.resetArrays();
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
					advanceTurnTimer();
				}
				if (msg == 2) {
					fadeEnabled = true;
					sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
					if (!active2) {
						beginDialog(170);
						drawString(3, 0, stripAccents(getString(60)), 120, getCenterX() + 170, 3);
						GameCanvas.drawImage(imageSet[1], 120, 0, 17);
						GameCanvas.setClip(23, getMenuCenterX() + 170, 195, getHeight());
						drawCursorRow(getCenterY() + 170);
						// Clip is restored to the full 240 x 320 screen, which later drawing in
						// this frame relies on.
						GameCanvas.setClip(0, 0, 240, 320);
						drawFooter(getCenterX() + 170);
					}
					fadeEnabled = false;
				}
				if (msg == 4)
					exitScreen();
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
							levelStarts[7] = indexOfId(currencyMode);
							hintStage = 4;
							animFrame2 = 10;
						}
					}
					advanceTurnTimer();
				}
				if (msg == 2) {
					fadeEnabled = true;
					sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
					if (!active2) {
						beginDialog(160);
						drawString(3, 0, stripAccents(getString(68)), 120, getCenterX() + 160, 3);
						GameCanvas.setClip(23, getMenuCenterX() + 160, 195, getHeight());
						drawCursorRow(getCenterY() + 160);
						GameCanvas.setClip(0, 0, 240, 320);
						drawFooter(getCenterX() + 160);
						GameCanvas.setClip(0, 0, 240, 320);
					}
					fadeEnabled = false;
				}
				if (msg == 4)
					exitScreen();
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
					resetTransition(0);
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
						pick = GameCanvas.randomRange(0, 33);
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
						if (Actor.variant == 0)
							screens[15] = screens[13];
						else if (Actor.variant == 1)
							screens[15] = screens[12];
						screens[15].getSource().setPalette(selectedIndex);
					}
					if (phase != 0 && phase != 2) {
						if (autosaveSlot <= 0) {
							screens[15].play(7, -1);
							screens[16].play(26, -1);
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
						screens[24].play(-1, 1);
						screens[24].play(66, 1);
					}
					GameCanvas.setInputMode(0);
				}
				if (msg == 3) {
					if (phase == 1 || phase == 3) {
						if (audioEnabled && selectedTarget == -1) {
							setTickState(levelThresholds[chapter], false);
							idleTimer2 = 40000;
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
							screens[15].advance(GameCanvas.frameDelta);
							screens[15].setOrigin(barX + offset, barY - 8);
							if (loadComplete)
								screens[15].play(2, -1);
						}
						screens[16].advance(GameCanvas.frameDelta);
						// The second marker follows the same offset, 62 px above the first.
						screens[16].setOrigin(offset + barX, barY - 8 - 62);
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
						final int step = GameCanvas.min(GameCanvas.frameDelta, 75);
						screens[24].advance(step);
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
							&& screens[24].isFinished()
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
							screens[24].play(66, 1);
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
							beginDialog(80);
							final String s = formatText(sprites[2], getString(lastRandom
									+ 526), 175);
							GameCanvas.setClip(23, getMenuCenterX() + 80, 195, getHeight());
							drawString(2, 0, s, 120, 62, 17);
							GameCanvas.setClip(0, 0, 240, 320);
							drawFooter(getCenterX() + 80);
							sprites[9].drawFrame(GameCanvas.graphics, 159, 120, 320, 0);
							String s1;
							// The label is the target name if a target is selected. Otherwise it
							// is a special string for chapter 6 at chapterId 16 and another for
							// chapter -1, else string 1108 + chapter.
							if (selectedTarget != -1)
								s1 = getString(targetNames[selectedTarget]);
							else if (chapter == 6 && chapterId == 16)
								s1 = formatMessage(getString(1118));
							else if (chapter == -1)
								s1 = getString(1113);
							else
								s1 = getString(chapter + 1109 - 1);
							sprites[1].measureText(s1);
							// number of middle pieces of the bubble: even, at least 6
							int lines = SpriteSheet.getLastWidth() / 9;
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
							screens[15].paint();
						} else {
							sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
							GameCanvas.setColor(0xffffff);
							GameCanvas.fillRect(0, 190, 240, 2);
							GameCanvas.fillRect(0, 285, 240, 2);
							GameCanvas.setColor(0x80ffffff);
							GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 190, 240, 95);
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
								screens[24].paint();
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
									formatMessage(getString(textIndex)), 160);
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
								&& (!bonusUnlocked2 || screens[24].isFinished() || !pathVisible)) {
							// Bit 256 of the clock flips every 256 ms, so the prompt blinks.
							if ((System.currentTimeMillis() & 256L) != 0L)
								drawString(3, 0, stripAccents(getString(38)), 120, promptY, 3);

						} else {
							if (!loadComplete)
								drawString(3, 0, stripAccents(getString(36)), 120, promptY, 3);

							if (!bonusUnlocked2 && autosaveSlot <= 0) {
								screens[16].paint();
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
										.toString(), screens[16].originX + 9, labelOffset
										+ (barY - 8 - 62), 3);

							}
							screens[5].getSource().drawFrame(GameCanvas.graphics, 163, 120, 320, 0);
							drawSoftKeys();
						}
					} else {
						sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
						screens[5].getSource().drawFrame(GameCanvas.graphics, 163, 120, 320, 0);
						drawSoftKeys();
					}
				}
				break;

			case 9:
			{
				updateLevelSelect(msg);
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
						drawPanel(116, pendingCue, -1, -1, -1);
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
					// true once every 66 ms of accumulated frame time
					if ((tickRemainder += GameCanvas.frameDelta) >= 66) {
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
                                   runScript();
                               Actor.updateAllLayers();
                               Actor.tickCycle();
                               if (screens[22].getSource() != null) {
                                   screens[22].advance(GameCanvas.frameDelta);
                                   if (screens[22].isFinished() && Actor.groupSize == Actor.firstSlot)
                                       screens[22].stop();
                               }
                               screens[23].advance(GameCanvas.frameDelta);
                               if (countdownActive) {
                                   actionCount2 -= GameCanvas.frameDelta;
                                   // In the last second, animation 68 and action 25 start once,
                                   // guarded by the animation check. At zero, exitCode fires and
                                   // countdownActive is cleared, so the ending also runs once.
                                   if (actionCount2 < 1000 && actionCount2 > 0) {
                                       if (screens[23].getSequence() != 68)
                                       {
                                           screens[23].play(68, -1);
                                           dispatchAction(25);
                                       }
                                   } else if (actionCount2 <= 0) {
                                       screens[23].play(67, -1);
                                       drawPanel(116, exitCode, -1, -1, -1);
                                       countdownActive = false;
                                       bonusUnlocked = false;
                                   }
                               }
                               if (cheatFlag)
                                   applyCheat();
                               break;
                         }
                         case 1 : {
                               setLevelSlot(activeLogic.getFacingValue());
                               if (battleSlot >= 0)
                                   battleTarget.setTarget(activeLogic);
                               Actor.updateAllLayers();
                               break;
                         }
                         case 2 : {
                               setPendingTarget(-2, 5, false);
                               if (useBall) {
                                   runScript();
                                   processInputGroup();
                               }
                               if (key == 18)
                                   skipRequested = true;
                               break;
                         }
                         case 3 : {
                               if (useBall)
                                   tickActionTimer();
                               break;
                         }
                         case 6 : {
                               if (useBall)
                                   runScript();
                               break;
                         }
                         case 5 : {
                               if (useBall)
                                   runScript();
                               break;
                         }
                         case 7 : {
                               setLevelSlot(1);
                               updateMenu();
                               Actor.updateScore();
                               break;
                         }
                         case 8 : {
                               // When the turn ends, reaching targetScore leads to state 0 and
                               // falling short leads to state 7.
                               if (checkTurnEnd(1))
                                   if (Actor.score >= Actor.maxScore)
                                       setState(0);
                                   else
                                       setState(7);
                               break;
                         }
                         case 9 : {
                               // Animation 0 plays to its end, then 1 waits for key 5 or 11, then
                               // 2 plays to its end. Only after that is groupAction raised and
                               // nextScene entered.
                               if (screens[18].getSequence() == 0) {
                                   Actor.updateAllLayers();
                                   screens[18].advance(GameCanvas.frameDelta);
                                   if (screens[18].isFinished()) {
                                       screens[18].play(1, -1);
                                       frameDelay = 0;
                                   }
                               } else if (screens[18].getSequence() == 1) {
                                   screens[18].advance(GameCanvas.frameDelta);
                                   screens[19].advance(GameCanvas.frameDelta);
                                   if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11))
                                       screens[18].play(2, 1);
                               } else if (screens[18].getSequence() == 2) {
                                   Actor.updateAllLayers();
                                   screens[18].advance(GameCanvas.frameDelta);
                                   if (screens[18].isFinished()) {
                                       Actor.groupAction++;
                                       setState(nextScene);
                                       if (Actor.groupAction == 18)
                                           showWarning(20);
                                   }
                               }
                               break;
                         }
                         // Mode 20 falls through to 26, so both update the talk scene.
                         case 20 : {
                         }
                         case 26 : {
                               updateState();
                               break;
                         }
                         case 21 : {
                               Actor.clearLayer(4);
                               updateStage();
                               break;
                         }
                         case 22 : {
                               Actor.updateAllLayers();
                               runSequence();
                               break;
                         }
                         case 23 : {
                               Actor.updateAllLayers();
                               updateGame2();
                               break;
                         }
                         case 24 : {
                               Actor.updateAllLayers();
                               updateStage2();
                               break;
                         }
                         case 25 : {
                               int step = GameCanvas.frameDelta;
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
                                                   enemyCount2 -= GameCanvas.frameDelta;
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
                                                       final int freeSlot = findFreeSlot();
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
                               // The angle grows by frameDelta * 400 / 1024 and wraps within 0 to
                               // 511. A 16 ms frame adds 6.
                               stageAngle = (stageAngle + (GameCanvas.frameDelta * 400 >> 10)) & 0x1ff;
                               stageTimer += step;
                               stageScroll += step;
                               stageCounter += step;
                               stageDelta += step;
                               break;
                         }
                         case 27 : {
                               carLogic.view.advance(GameCanvas.frameDelta);
                               if (finalStage > 0)
                                   screens[20].advance(GameCanvas.frameDelta);
                               // fontStyle is the scroll offset of drawWrappedText. Select ends the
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
                                   if (fontStyle < -SpriteSheet.getLastHeight())
                                       endingDone = true;
                               } else
                                   switch (finalStage) {
                                       case 0 : {
                                           sprites[3].buildCache();
                                           setPendingTarget(-1, -1, false);
                                           // fadeLevel rises by frameDelta * 160 / 1024 until it
                                           // reaches 0, so it must start negative.
                                           fadeLevel += GameCanvas.frameDelta * 160 >> 10;
                                           if (fadeLevel >= 0) {
                                               fadeLevel = 0;
                                               carLogic.view.play(6, -1);
                                               finalStage = 1;
                                           }
                                           break;
                                       }
                                       case 1 : {
                                           // animCounter falls at frameDelta * 75 / 1024 until it
                                           // reaches -50.
                                           carLogic.animCounter -= GameCanvas.frameDelta * 75 >> 10;
                                           if (carLogic.animCounter <= -50) {
                                               carLogic.view.play(7, -1);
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
                                           carLogic.animCounter += GameCanvas.frameDelta * 75 >> 10;
                                           // The rise stops at (5 - rank) * 40 + 18, so rank 3
                                           // stops at 98.
                                           if (carLogic.animCounter >= (5 - cursorY) * 40 + 18) {
                                               carLogic.view.play(37, -1);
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
                    Actor.updateFlaggedInLayer(1);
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
                             fadeTimer += (GameCanvas.frameDelta < 200 ? GameCanvas.frameDelta : 200);
                         }
                         battleTarget.setTarget(carLogic);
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
                    frameDelay += GameCanvas.frameDelta;
                    if (shakeTimer > 0) {
                         shakeScreen();
                         shakeTimer -= GameCanvas.frameDelta;
                    }
                    if (battleTarget != null)
                         if (skipUpdate)
                             skipUpdate = false;
                         else
                             battleTarget.followCamera();
                    // Key 19 or focus loss pauses the game, except during the ending (mode 27) or
                    // while flagN is set.
                    if ((GameCanvas.getPressedKey() == 19 || GameCanvas.focusLost) && screenState != 27 && !flagN) {
                         paused = true;
                         setNextScreen(12);
                    }
                    // Hints are triggered only when no target is selected and headerStyle is 0.
                    if (selectedTarget != -1)
                         checkGoal();
                    else if (headerStyle == 0 && findFreeQueueIndex() > 0)
                         triggerEvent(popEvent(), true);
                    hudRefreshFlag = false;
				}
				if (msg == 2) {
					paintScreen();
					if (headerStyle == 1) {
						// The opcode byte is masked to read it unsigned, since opcodes such as 161
						// exceed 127. Operands are shorts starting two bytes after the opcode.
						switch (dataBytes[scriptPos] & 0xff) {
						case 161:
							// Tutorial text exists only for bonusLevel 0 to 11.
							if (bonusLevel < 12) {
								drawEntry(bonusLevel + 1024,
										tutorialTable[bonusLevel][2],
										tutorialTable[bonusLevel][3],
										tutorialTable[bonusLevel][4] == 1,
										tutorialTable[bonusLevel][5] == 1,
										tutorialTable[bonusLevel][6]);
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
							drawInfoPanel(layer, false);
							break;
						}
						case 152: {
							final short messageId = GameCanvas.readShort(dataBytes, scriptPos + 2);
							drawOverlay();
							screens[0].paint();
							if (screens[0].isFinished()) {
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
									GameCanvas.copyArray(SpriteSheet.lineData, dataShorts,
											Config.maxLines);
								} catch (final Exception ignored) {
								}
								final String title = stripAccents(formatMessage(getString(messageId % 100 * 3 + baseText)));
								final short[] titleLines = wrapText(sprites[3], title, 195);
								sprites[3].setPalette(0);
								drawWrappedText(sprites[3], GameCanvas.graphics, title, titleLines, 120, 95);
								final String body = formatMessage(getString(baseText + 1 + messageId % 100 * 3));
								final short[] bodyLines = wrapText(sprites[2], body, 195);
								sprites[2].setPalette(0);
								drawWrappedText(sprites[2], GameCanvas.graphics, body, bodyLines, 120, 150);
								try {
									GameCanvas.copyArray(dataShorts, SpriteSheet.lineData,
											Config.maxLines);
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
							final String s = stripAccents(getString(1722));
							final String s1 = stripAccents(getString(1723));
							final int remaining = Actor.groupSize - Actor.cursorX;
							if (screens[18].getSequence() == 3)
								screens[18].paint();
							else if (screens[18].getSequence() == 4) {
								screens[18].paint();
								drawString(3, 1, s, 120, 100, 3);
								sprites[3].measureText(s);
								// The two side frames sit 12 px beyond half the measured text
								// width on each side.
								final int halfWidth = 12 + (SpriteSheet.getLastWidth() >> 1);
								sprites[9].drawFrame(GameCanvas.graphics, 74, 120 - halfWidth, 100, 0);
								sprites[9].drawFrame(GameCanvas.graphics, 74, 120 + halfWidth, 100, 0);
								drawString(3, 1, stripAccents(getString(hintIds[bonusCount2])), 120, 135, 3);
								drawString(3, 1, s1, 120, 190, 3);
								drawString(3, 1, (new StringBuffer()).append(remaining).toString(), 120, 215, 3);
								if ((System.currentTimeMillis() & 256L) != 0L)
									drawString(3, 0, stripAccents(getString(38)), 120, 320, 33);
							} else if (screens[18].getSequence() == 5)
								screens[18].paint();
							if (screens[26] != null && screens[27] != null) {
								screens[27].paint();
								screens[26].paint();
							}
							break;
						}
						}

					}
				}
				if (msg == 4)
					exitScreen();
				break;
			}
			case 10:
				onMenuEvent(msg);
				break;
			case 16:
				updateVersionScreen(msg);
				break;
			default:
				new StringBuffer("State [").append(gameMode)
						.append("] is undefined. Message sent was: ")
						.append(msg);
				break;
			case 21:
				runStage(msg);
				break;
			case 22:
				runIntro(msg);
				break;
			case 23:
				runCharacterScreen(msg);
				break;
			case 24:
				runPageScreen(msg);
				break;
			case 25:
				runMenuScreen(msg);
				break;
			case 11:
				updateOptions(msg);
				break;
			case 12:
				updateState(msg);
				break;
			case 13:
				handleScreenEvent(msg);
				break;
			case 14:
				runOptionsScreen(msg);
				break;
			case 7:
				updateMainMenu(msg);
				break;
			case 1:
				if (msg == 0) {
					// Mode 1 allocates the image and sprite tables once, then moves to mode 2 on
					// its first update.
					GameCanvas.setEncoding("UTF-8");
					imageSet = new Image[2];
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
	public static Image[] imageSet;
	static MediaLayerPlayer animator;
	public static int currentMode;
	public static int cursorY;
	static int resourceStage;
	public static int score;
	public static int flashTimer;
	public static boolean pendingTransition;
	public static boolean loadComplete;
	public static int cursorX;
	public static int gameMode;
	public static int animState;
	public static int animFrame3;
	public static int fadeTimer;
	public static boolean hudRefreshFlag;
	static int groupSize;
	static int firstSlot;
	static int groupAction;
	public static int targetScore;
	public static int[] stats;
	public static int activeSlot;
	static short[] cinematicIds;
	public static int barValue;
	public static int progressMax;
	public static int barX;
	public static int barY;
	public static int barScale;
	public static boolean bonusRound;
	public static int[] cursorPos;
	public static Image backgroundImage;
	public static int stageState;
	public static int stageTimer;
	public static int stageScroll;
	public static int stageCounter;
	public static int stageDelta;
	public static int enemyCount2;
	public static int nextState;
	public static int stageAngle;
	static int scriptPos;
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
	/**
	 * Last five values picked in mode 4, oldest first, with -1 marking an empty slot.
	 */
	public static int[] recentRandoms;
	public static int bonusCount2;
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
	static byte[] dataBytes;
	public static int lastRandom;
	public static int fadeLevel;
	public static int shakeTimer;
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
	public static int endRow;
	/**
	 * Rows are indexed by chapterId - 11. Entry 0 feeds the column values and entry 1 the row
	 * values.
	 */
	private static int[][] levelTable;
	/**
	 * Low 28 bits hold the menu item id.
	 */
	private static int[] outfitFrames;
	private static int[] targetNames;
	private static int[] hintIds;
	private static int[] initialSequence;
	public static int cellCount;
	static Actor followActor;
	public static String errorLog;
	public static int selectedTarget;
	public static int menuMusic;
	public static int screenState;
	public static int pendingAction2;
	public static short[] dataShorts = new short[Config.maxLines];
	private static int[][] itemTargets;
	private static int[] levelThresholds;


    public static Actor activeLogic;
    static Actor[] activeSprites;
    static Actor[] activeSpriteOwners;
    public static Actor playerUnit;
    public static Actor lastSelected;
    static int cinematicCount;
    static int loadPhase;
    public static int tickCounter;
    public static int controlScheme;
    public static boolean cinematicRunning;
    public static int actionCount;
    public static boolean finishing;
    public static int blinkTimer;
    public static int minigameArg0;
    public static int minigameArg1;
    public static int minigameArg2;
    public static int paletteIndex;
    static short[] frameOffsets;
    static boolean[] cinematicActive;
    static byte[] entryFrameCounts;
    static int[] entryKeys;
    static int[] frameSizes;
    static int[] frameDataOffsets;
    static int[] frameStarts;
    static int[] frameEnds;
    public static boolean blocked;
    static boolean actionLocked;
    public static int[][] slotTable;
    static int[] frameSlots;
    static byte[] dataBlob;
    static byte[] entryTypes;
    public static int activeItem2;
    public static int menuIndex;
    public static boolean confirmed;
    public static int actionTimer;
    static byte[] cinematicFlags;
    public static boolean loading;
    public static int[] stageStepTable = {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};
    private static int[] animIndexMap;
    private static int[] paletteColors;
    private static int[] knownIds2;
    // The languages of the language menu: their ids (startViewport) and their names' text ids.
    // The game ships one text pack, English.
    static {
        knownIds2 = new int[] {0};
        menuIds = new int[] {10};
        // The options menu: sound, vibration, hints, language, reset progress.
        initialSequence = new int[] {29, 86, 205, 9, 85};
        // The line breaks of the revealed dialogue text, copied from SpriteSheet.lineData.
        itemWidths = new short[Config.maxLines];
    }
    static Actor cameraEntity;
    public static int pendingAction;
    public static boolean actionFlag;
    public static int returnMode;
    public static int[] clipRect;
    public static short[] shortBuffer;

    private static void beginDialog(int y) {
        screens[0].setOrigin(120, y);
        screens[0].paint();
    }

    private static void drawCursorRow(int y) {
        drawMenu(120, y, 3, 1, 0, 23);
    }

    public static void maybeFlushLog(int duration) {
        if (debugLogging) {
            try {
                // Vibrates at most once per 200 ms of currentTime, and only while debugLogging is
                // set.
                if (GameCanvas.nextVibrateTime < GameCanvas.currentTime) {
                    ClassicControlManager.vibrate(duration);
                    GameCanvas.nextVibrateTime = GameCanvas.currentTime + 200L;
                }
            } catch (Exception e) {
                // vibration is optional
            }
        }
    }

    private static void addMenuItem(int bit) {
        int count = 0;
        // Bits outside 0..31 are ignored; bit 31 makes armorBits negative, which the count still
        // handles.
        if (bit < 0 || bit >= 32) {
            return;
        }
        armorBits |= (1 << bit);
        for (int i = 0; i < 32; i++) {
            if (((armorBits >> i) & 1) == 1) {
                count++;
            }
        }
        // Fires only when the count is exactly 12, including when an already set bit is added
        // again at 12. A 13th bit does not fire.
        if (count == 12) {
            showWarning(12);
        }
    }

    private static void drawFooter(int y) {
        sprites[9].drawFrame(GameCanvas.graphics, 78, -32, y, 0);
        sprites[10].drawFrame(GameCanvas.graphics, 4, -32, y, 0);
    }

    private static void resetTransition(int step) {
        if (audioEnabled) {
            MediaLayerPlayer.stopTrack(step);
        }
        // Only step 0 also drops the pending action.
        if (step == 0) {
            actionFlag = false;
            pendingAction = -1;
        }
    }

    private static void setLevelSlot(int slot) {
        loading = false;
        // The branches are exclusive and checked in this order, so mode 3 and mode 1 transitions
        // take priority over key handling.
        if (menuMode2 == 3 && screens[4].isFinished()) {
            menuMode2 = 2;
            screens[4].play(difficultyTable[menuMode2][slot], 1);
        } else if (menuMode2 == 1 && screens[4].sequence != difficultyTable[menuMode2][slot]) {
            screens[4].play(difficultyTable[menuMode2][slot], 1);
        } else if (menuMode2 == 1 && screens[4].isFinished()) {
            menuMode2 = 0;
            currentName = null;
            activeItem2 = -1;
            activeLogic = null;
            if (returnMode == 1) {
                setState(menuIndex);
                confirmed = false;
            }
        } else if (returnMode == 1 && (headerStyle != 1 || confirmed)) {
            if (menuMode2 == 2) {
                updateScroll();
            }
            if ((GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) && !blocked) {
                // The first press only lifts animTimer to lastFocusIndex. A later press moves to
                // the next page, or finishes on the last one.
                if (animTimer < lastFocusIndex) {
                    animTimer = lastFocusIndex;
                } else if (columnCount != pageCount - 1) {
                    columnCount++;
                    lastFocusIndex = -1;
                    animTimer = 0;
                    hintStep = 0;
                    barWidth = 0;
                    barHeight = 0;
                    cursorX3 = 0;
                } else {
                    if (menuMode2 == 2) {
                        menuMode2 = 1;
                        setVisible(24, false);
                    }
                    if (gameMode == 15) {
                        int last = firstSlot + groupSize - 1;
                        int[] records;
                        // Reads the last entry of the current group: a little-endian 16-bit value,
                        // a length byte n, then n one-byte records. Any mismatch leaves records
                        // null and nothing happens.
                        if (frameDataOffsets == null || last == -1 || frameDataOffsets[last] == -1) {
                            records = null;
                        } else {
                            short count = (short) (((dataBlob[frameDataOffsets[last] + 1] & 255) << 8) | (dataBlob[frameDataOffsets[last]] & 255));
                            // The stored value must equal entryKeys[last] + 1, otherwise the
                            // records are ignored.
                            if ((entryKeys[last] + 1) != count) {
                                records = null;
                            } else {
                                int pos = frameDataOffsets[last] + 2;
                                int n = dataBlob[pos] & 255;
                                pos++;
                                // n comes from one unsigned byte, 0..255; zero yields no records.
                                if (n <= 0) {
                                    records = null;
                                } else {
                                    records = new int[n];
                                    for (int j = 0; j < n; j++) {
                                        records[j] = dataBlob[pos] & 255;
                                        pos++;
                                    }
                                }
                            }
                        }
                        if (records != null) {
                            int k = 0;
                            while (k < records.length) {
                                if (records[k] == 60) {
                                    loading = true;
                                    currentName = null;
                                    activeItem2 = -1;
                                    activeLogic = null;
                                    setState(menuIndex);
                                    confirmed = false;
                                    menuMode2 = 2;
                                    break;
                                } else {
                                    k++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every call whatever branch was taken, so screen 4 keeps animating.
        screens[4].advance(GameCanvas.frameDelta);
    }

    private static void clearActiveSprite(int slot) {
        cinematicActive[slot] = false;
        Actor sprite = activeSprites[slot];
        if (sprite != null) {
            // The event goes to the actor before its slot is emptied; the active flag is already
            // cleared.
            sprite.handleCommand(23, -1);
        }
        activeSprites[slot] = null;
        activeSpriteOwners[slot] = null;
    }

    private static void startCinematic(int index) {
        actionTimer++;
        new StringBuffer("Set Game State to Cinematic ").append(actionTimer);
        // The game state is left unchanged while actionLocked is set, but the group is still
        // reset.
        if (!actionLocked) {
            setState(2);
        }
        int start = 0;
        // A group starts after the frames of all earlier cinematics. Counts {3,2,4} with index 2
        // give firstSlot 5 and groupSize 4, so slots 5..8.
        for (int i = 0; i < index; i++) {
            start += entryFrameCounts[i];
        }
        firstSlot = start;
        groupSize = entryFrameCounts[index];
        for (int i = 0; i < groupSize; i++) {
            startScript(firstSlot + i, false);
        }
    }

    private static void setGameState(int state) {
        tickCounter = state;
        // State 0 is the only one that skips the bar and blink setup below.
        if (tickCounter == 0) {
            if (battleTarget != null) {
                Actor.resetPendingSpawns();
            }
            Actor.resetInteractCooldown();
            playerUnit = null;
            lastSelected = null;
            actionCount = 0;
            if (entityE != null) {
                entityE.hidden = true;
            }
        } else if (tickCounter == 1) {
            Actor.resetInteractCooldown();
            cinematicRunning = finishing = false;
            playerUnit = null;
            lastSelected = null;
            paletteIndex = actionCount = 0;
            switch (phase) {
                case 1:
                case 3:
                case 4:
                    screens[0].play(8 + stageStepTable[gameMode], 1);
                    break;
                default:
                    break;
            }
        } else if (tickCounter == 2) {
            // entityE is dereferenced here and in states 3 and 4 without a check, so it must
            // be set before entering them.
            Actor.resetPendingSpawns();
            screens[5].setOrigin(120, 160);
            screens[6].setOrigin(120, 160);
            screens[3].setOrigin(120, 160);
            paletteIndex = 1;
            finishing = cinematicRunning = false;
            entityE.hidden = false;
        } else if (tickCounter == 3) {
            Actor.resetInteractCooldown();
            Actor.resetPendingSpawns();
            screens[5].setOrigin(120, 160);
            screens[6].setOrigin(120, 160);
            actionCount = 0;
            paletteIndex = 1;
            finishing = cinematicRunning = false;
            entityE.hidden = true;
        } else if (tickCounter == 4) {
            Actor.resetPendingSpawns();
            screens[7].setOrigin(120, 160);
            screens[8].setOrigin(120, 160);
            Actor.resetInteractCooldown();
            playerUnit = null;
            lastSelected = null;
            actionCount = 0;
            paletteIndex = 2;
            cinematicRunning = false;
            finishing = true;
            entityE.hidden = true;
        } else if (tickCounter == 5) {
            screens[7].setOrigin(120, 160);
            screens[8].setOrigin(120, 160);
            playerUnit = null;
            lastSelected = null;
            actionCount = 0;
            paletteIndex = 2;
            cinematicRunning = false;
            finishing = true;
        }
        // paletteColors rows are 23 ints wide; paletteIndex 2 reads indices 46, 47 and 48. States
        // above 5 still read with the current paletteIndex.
        if (tickCounter != 0) {
            barX = paletteColors[paletteIndex * 23];
            barY = paletteColors[paletteIndex * 23 + 1];
            barScale = paletteColors[paletteIndex * 23 + 2];
            blinkTimer = GameCanvas.randomRange(3000, 5000);
        }
    }

    private static void resetSlot(int slot) {
        // A null table or a slot outside 0..7 is ignored. initSlot does no such check, so its
        // callers must pass a valid slot.
        if (slotTable == null || slot < 0 || slot >= 8) {
            return;
        }
        slotTable[slot][3] = 0;
        slotTable[slot][0] = -1;
        slotTable[slot][1] = -1;
        slotTable[slot][2] = -1;
        slotTable[slot][4] = -1;
        slotTable[slot][5] = 0;
    }

    private static String formatText(SpriteSheet font, String text, int maxWidth) {
        // Null and empty text are returned unchanged.
        if (text == null || text.equals("")) {
            return text;
        }
        int tagStart = text.indexOf("\\[");
        int limit = font.getSpaceWidth() << Config.fixedPointShift;
        short[] breaks = wrapText(font, text, maxWidth);
        // shift the line breaks to account for inline sprite tags of the form [group|n|item]
        if (tagStart != -1 && limit > 0) {
            int line = 0;
            // breaks[0] holds the line count. The end of line n is at n*3+1 or n*2+1, depending on
            // Config.lineBreakTriples.
            while (line < breaks[0]) {
                int tagEnd;
                short cut;
                if (Config.lineBreakTriples) {
                    cut = breaks[(line * 3) + 1];
                } else {
                    cut = breaks[(line << 1) + 1];
                }
                while (tagStart != -1 && tagStart < cut) {
                    int firstBar, secondBar;
                    firstBar = text.indexOf('|', tagStart + 2);
                    secondBar = text.indexOf('|', firstBar + 1);
                    tagEnd = text.indexOf(']', secondBar + 1);
                    // tagStart + 2 skips the backslash and the bracket.
                    int groupIndex = Integer.parseInt(text.substring(tagStart + 2, firstBar));
                    // The middle field is parsed but not used; a non-numeric value there still
                    // throws NumberFormatException.
                    Integer.parseInt(text.substring(firstBar + 1, secondBar));
                    int itemIndex = Integer.parseInt(text.substring(secondBar + 1, tagEnd));
                    int frame = sprites[animIndexMap[groupIndex]].getModuleIndex(itemIndex, 0);
                    int advance = GameCanvas.fromFixed(GameCanvas.fixedDiv(
                            sprites[animIndexMap[groupIndex]].getModuleWidth(frame) << Config.fixedPointShift, limit));
                    for (int later = line; later < breaks[0]; later++) {
                        if (Config.lineBreakTriples) {
                            breaks[(later * 3) + 1] -= advance;
                            breaks[(later * 3) + 1] += ((tagEnd - tagStart) + 1);
                        } else {
                            breaks[(later << 1) + 1] -= advance;
                            breaks[(later << 1) + 1] += ((tagEnd - tagStart) + 1);
                        }
                    }

                    tagStart = text.indexOf("\\[", tagEnd + 1);
                    if (Config.lineBreakTriples) {
                        cut = breaks[(line * 3) + 1];
                    } else {
                        cut = breaks[(line << 1) + 1];
                    }
                }
                line++;
            }
        }

        String result = "";
        int pos = 0;
        int line = 0;
        while (true) {
            if (line >= breaks[0]) {
                break;
            }
            // A newline is inserted between lines unless the next segment already starts with one.
            // At the end of the text one is still added.
            if (pos != 0 && (pos >= text.length() || text.charAt(pos) != '\n')) {
                result = new StringBuffer(result).append('\n').toString();
            }
            if (Config.lineBreakTriples) {
                result = new StringBuffer(result).append(text.substring(pos, breaks[(line * 3) + 1])).toString();
                pos = breaks[(line * 3) + 1];
            } else {
                result = new StringBuffer(result).append(text.substring(pos, breaks[(line << 1) + 1])).toString();
                pos = breaks[(line << 1) + 1];
            }
            line++;
        }
        return result;
    }

    private static void setScreenBounds(int id, int arg0, int arg1, int arg2, int count) {
        activeSlot = id;
        minigameArg0 = arg0;
        minigameArg1 = arg1;
        minigameArg2 = arg2;
        // Cleared first so a stale skip from an earlier call never carries over.
        skipRequested = false;
        switch (activeSlot) {
            case 0:
                // For ids 0, 1 and 6, no selected target routes through setLayerPos; otherwise the
                // state is set directly to 20 + id.
                if (selectedTarget == -1) {
                    setLayerPos(20, 8);
                    break;
                } else {
                    setState(20);
                    break;
                }
            case 1:
                if (selectedTarget == -1) {
                    setLayerPos(21, 4);
                    break;
                } else {
                    setState(21);
                    break;
                }
            case 2:
                setState(22);
                break;
            case 3:
                // A count of 1 or any negative count requests a skip.
                if (count == 1 || count < 0) {
                    skipRequested = true;
                }
                setState(23);
                break;
            case 4:
                if (count == 1 || count < 0) {
                    skipRequested = true;
                }
                setState(24);
                break;
            case 5:
                // Zero or negative counts fall back to 6 cells.
                if (count <= 0) {
                    cellCount = 6;
                } else {
                    cellCount = count;
                }
                setState(25);
                break;
            case 6:
                if (selectedTarget == -1) {
                    setLayerPos(26, 8);
                    break;
                } else {
                    setState(26);
                    break;
                }
            // An unknown id only stores the arguments; the state is not changed.
            default:
                new StringBuffer("INVALID MINIGAME ID: ").append(id);
                break;
        }
    }

    private static void initSlot(int slot, int x, int y, int spriteId, boolean centered) {
        slotTable[slot][3] = 3;
        slotTable[slot][0] = x;
        slotTable[slot][1] = y;
        slotTable[slot][2] = spriteId;
        sprites[2].measureText(getString(spriteId + 1109 - 1));
        // Column 4 is the label width plus 8, and x moves right by half of it. A 52px label gives
        // 60, and x rises by 30.
        slotTable[slot][4] = SpriteSheet.getLastWidth() + 8;
        slotTable[slot][5] = 0;
        slotTable[slot][0] += slotTable[slot][4] >> 1;
        if (centered) {
            // Centered slots sit 40 pixels higher.
            slotTable[slot][1] -= 40;
        }
    }

    private static void fillArray(int index, int[] ids, int rowHeight) {
        // itemIds holds the passed array itself, not a copy. itemFlags and itemState must have at
        // least ids.length entries.
        itemIds = ids;
        itemCount = ids.length;
        controlScheme = 1;
        for (int n = 0; n < itemCount; n++) {
            itemFlags[n] = ids[n];
            itemState[n] = -1;
        }
        setRowHeight(index, rowHeight);
    }

    public static final void applyFont(SpriteSheet font) {
        font.clonePalette();
        int[] pixels = (int[]) font.getPalette(0);
        int[] dest = (int[]) font.getPalette(1);
        // Palette 1 is overwritten only when display flag 16 is set; otherwise it keeps whatever
        // clonePalette left there.
        if ((Config.displayFlags & 16) != 0) {
            for (int i = 0; i < pixels.length; i++) {
                // Plain average of the three channels, alpha kept. Example: 0xFF336699 gives
                // (51+102+153)/3 = 102, so 0xFF666666.
                int gray = (((pixels[i] >> 16) & 0xFF) + ((pixels[i] >> 8) & 0xFF) + (pixels[i] & 0xFF)) / 3 & 0xFF;
                dest[i] = ((pixels[i] & 0xFF000000) | (gray << 16) | (gray << 8) | gray);
            }
        }
    }

    private static void setFormattedText(SpriteSheet font, String text) {
        font.measureText(padTextToWidth(font, text));
    }

    static void markTouchedRegion(Actor actor) {
        if (actor == null) {
            return;
        }
        // Only types 6, 22 and 25, type 16 with state[1] set and type 17 with state[0] set mark
        // tiles; all others return.
        if (!(actor.type == 16 && actor.state[1] != 0) && !(actor.type == 17 && actor.state[0] != 0) && !(actor.type == 6) && !(actor.type == 25) && !(actor.type == 22)) {
            return;
        }

        switch (actor.type) {
            case 6:
                actor.view.source.frameBounds(clipRect, actor.state[0], 0, 0);
                break;
            case 16:
                // A type-16 frame with no modules has no bounds, so the actor marks nothing.
                if (actor.view.source.getModuleCount(actor.state[0]) > 0) {
                    actor.view.source.frameBounds(clipRect, actor.state[0], 0, 0);
                } else {
                    return;
                }
                break;
            case 17:
            case 25:
                actor.view.source.frameBounds(clipRect, actor.view.getFrameIndex(), 0, 0);
                break;
            case 22:
                actor.view.source.frameBounds(clipRect, actor.state[0], 0, 0);
                break;
            default:
                break;
        }

        int left = clipRect[0];
        int top = clipRect[1];
        int right = clipRect[0] + clipRect[2];
        int bottom = clipRect[1] + clipRect[3];
        // clipRect is a shared scratch array. Zero or negative width or height skips marking.
        if (clipRect[2] <= 0 || clipRect[3] <= 0) {
            return;
        }
        // mark every 16x16 tile covered by the actor's bounds
        int tx0 = (left + GameCanvas.fromFixed(actor.worldX)) / 16;
        int ty0 = (GameCanvas.fromFixed(actor.worldY) + top) / 16;
        int tx1 = (GameCanvas.fromFixed(actor.worldX) + right) / 16;
        int ty1 = (GameCanvas.fromFixed(actor.worldY) + bottom) / 16;
        for (int dx = 0; dx < (tx1 - tx0) + 1; dx++) {
            for (int dy = 0; dy < (ty1 - ty0) + 1; dy++) {
                // Tiles outside the map are skipped. Only bit 4 is set; other bits in the map are
                // kept.
                if (tx0 + dx >= 0 && ty0 + dy >= 0 && tx0 + dx < MediaLayerPlayer.getTileCols()) {
                    if (ty0 + dy < MediaLayerPlayer.getTileRows()) {
                        int idx = tx0 + dx + (MediaLayerPlayer.getTileCols() * (ty0 + dy));
                        collisionMap[idx] |= 4;
                    }
                }

            }
        }
    }

    /**
     * Parses the cinematic blob. Layout: a count byte, then per cinematic a little-endian 16-bit
     * id and a frame-count byte, then every entry in order. Offsets are held in shorts, so entry
     * positions must stay below 32768.
     */
    private static void loadFrameTable(byte[] data) {
        loadPhase = 0;
        cinematicIds = new short[cinematicCount = data[0] & 255];
        entryFrameCounts = new byte[cinematicCount];
        int pos = 1;
        for (int i = 0; i < cinematicCount; i++) {
            cinematicIds[i] = (short) (((data[pos + 1] & 255) << 8) | (data[pos] & 255));
            pos += 2;
            short countPos = (short) pos;
            pos = (short) (countPos + 1);
            // Counts are read as signed bytes, so each must be 0..127 or the totals and array
            // sizes go negative.
            entryFrameCounts[i] = data[countPos];
            loadPhase += entryFrameCounts[i];
        }
        frameOffsets = new short[loadPhase + 1];
        cinematicActive = new boolean[loadPhase];
        entryKeys = new int[loadPhase];
        entryTypes = new byte[loadPhase];
        cinematicFlags = new byte[loadPhase];
        frameSizes = new int[loadPhase];
        frameDataOffsets = new int[loadPhase];
        frameStarts = new int[loadPhase];
        frameEnds = new int[loadPhase];
        frameSlots = new int[loadPhase];
        activeSprites = new Actor[loadPhase];
        activeSpriteOwners = new Actor[loadPhase];
        dataBlob = data;
        int idx = 0;
        for (int i = 0; i < cinematicCount; i++) {
            int j = 0;
            while (j < entryFrameCounts[i]) {
                frameOffsets[idx] = (short) pos;
                byte type = data[pos];
                entryTypes[idx] = type;
                cinematicFlags[idx] = data[pos + 1];
                pos += 2;
                int cursor = (short) pos;
                if (type == 2 || type == 3) {
                    cursor = (short) (cursor + 2);
                }
                // Each entry is a type byte and a flags byte; types 2 and 3 carry two more bytes.
                // Then comes a little-endian command count. Each command is two bytes, an
                // argument-count byte and then its arguments.
                short commandCount = (short) (((data[cursor + 1] & 255) << 8) | (data[cursor] & 255));
                cursor += 2;
                pos = (short) cursor;
                for (int k = 0; k < commandCount; k++) {
                    short argCountPos = (short) (pos + 2);
                    byte argCount = data[argCountPos];
                    int a = 0;
                    pos = (short) (argCountPos + 1);
                    // skip each argument's payload, whose size depends on its opcode
                    while (a < argCount) {
                        int next = (short) (pos + 1);
                        // An opcode not listed here has no payload, so only its opcode byte is
                        // skipped.
                        switch (data[pos]) {
                            case 22:
                            case 42:
                                next = (short) (next + 1);
                                break;
                            case 32:
                            case 37:
                            case 62:
                            case 64:
                                next = (short) (next + 2);
                                break;
                            case 11:
                            case 12:
                            case 21:
                            case 23:
                            case 24:
                            case 31:
                            case 34:
                            case 38:
                            case 41:
                            case 43:
                            case 44:
                            case 50:
                                next = (short) (next + 4);
                                break;
                            case 13:
                                next = (short) (next + 5);
                                break;
                            case 35:
                            case 39:
                            case 60:
                            case 61:
                            case 65:
                            case 66:
                                next = (short) (next + 6);
                                break;
                            case 36:
                            case 63:
                                next = (short) (next + 8);
                                break;
                            default:
                                break;
                        }
                        a++;
                        pos = next;
                    }
                }
                j++;
                idx++;
            }
        }
        // Sentinel holding the end position, so entry i spans frameOffsets[i] up to frameOffsets[i
        // + 1] for every i, including the last.
        frameOffsets[loadPhase] = (short) pos;
    }

    private static boolean clearFlagById(int id) {
        boolean found = false;
        for (int i = 0; i < cinematicCount; i++) {
            if (cinematicIds[i] == id) {
                int base = 0;
                // Same group offset as startCinematic. Only the first cinematic with a matching id
                // is affected.
                for (int k = 0; k < i; k++) {
                    base += entryFrameCounts[k];
                }
                for (int j = 0; j < entryFrameCounts[i]; j++) {
                    // Clears only the value-2 flag bit and keeps the others.
                    cinematicFlags[base + j] = (byte) (cinematicFlags[base + j] & ~2);
                }
                found = true;
                break;
            }
        }
        return found;
    }

    private static void handleScreenEvent(int event) {
        // The events are tested independently, but only one value can match per call.
        if (event == 0) {
            fillArray(-1, initialSequence, 9);
            removeSlot(85);
            removeSlot(9);
            fixedPointShift = selectedIndex2;
            setPendingTarget(-4, -3, false);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (event == 3) {
            levelStarts[2] = selectedIndex2;
        }
        if (event == 1) {
            int key;
            clearMenu();
            key = GameCanvas.getPressedKey();
            if (key == 18 || key == 5 || key == 11) {
                // The mask keeps the low 28 bits, so the top four flag bits never affect the
                // comparison.
                if ((itemFlags[selectedIndex2] & 268435455) == 29) {
                    hintStage = 4;
                    animFrame2 = 14;
                    menuType = 1;
                } else if ((itemFlags[selectedIndex2] & 268435455) == 86) {
                    hintStage = 4;
                    animFrame2 = 14;
                    menuType = 2;
                } else if ((itemFlags[selectedIndex2] & 268435455) == 205) {
                    hintStage = 4;
                    animFrame2 = 14;
                    menuType = 4;
                }
            } else if (key == 19) {
                hintStage = 4;
                animFrame2 = 12;
            }
            advanceTurnTimer();
        }
        if (event == 2) {
            dirtyFlag2 = true;
            paintScreen();
            // Draws a full-screen overlay. The clip is restored to the whole 240x320 screen after
            // each clipped step so later drawing is not cut off.
            GameCanvas.setColor(-2144851936);
            GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            beginDialog(160);
            drawString(3, 0, stripAccents(getString(68)), 120, getCenterX() + 160, 3);
            GameCanvas.setClip(23, getMenuCenterX() + 160, 195, getHeight());
            drawCursorRow(getCenterY() + 160);
            GameCanvas.setClip(0, 0, 240, 320);
            drawFooter(getCenterX() + 160);
            GameCanvas.setClip(0, 0, 240, 320);
            dirtyFlag2 = false;
        }
        if (event == 4) {
            exitScreen();
        }
    }

    private static int indexOfId(int id) {
        // Returns the first match, or -1 if the id is absent.
        for (int i = 0; i < knownIds2.length; i++) {
            if (knownIds2[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // packs hue (9 bits), saturation (8 bits) and value (8 bits) into one int
    private static int rgbToHsv(int rgb) {
        int r = ((rgb >> 16) & 255) << Config.fixedPointShift;
        int g = ((rgb >> 8) & 255) << Config.fixedPointShift;
        int b = (rgb & 255) << Config.fixedPointShift;

        int max;
        int min;
        // When r equals g the else branch runs, which is still correct because both hold the same
        // value.
        if (r > g) {
            max = Math.max(r, b);
            min = Math.min(g, b);
        } else {
            max = Math.max(g, b);
            min = Math.min(r, b);
        }
        int delta = max - min;
        int h;
        int s;
        // Black gives s 0. Any gray gives delta 0 and s 0, so h is set to 0 without dividing by
        // delta.
        if (max == 0) {
            s = 0;
        } else {
            s = GameCanvas.fixedDiv(delta, max);
        }
        if (s == 0) {
            h = 0;
        } else {
            if (r == max) {
                h = GameCanvas.fixedDiv(GameCanvas.fixedMul(GameCallback.DEG_60, g - b), delta);
            } else if (g == max) {
                h = GameCallback.DEG_120 + GameCanvas.fixedDiv(GameCanvas.fixedMul(GameCallback.DEG_60, b - r), delta);
            } else {
                h = GameCallback.DEG_240 + GameCanvas.fixedDiv(GameCanvas.fixedMul(GameCallback.DEG_60, r - g), delta);
            }
            if (h < 0) {
                h += GameCallback.DEG_360;
            } else if (h > GameCallback.DEG_360) {
                h -= GameCallback.DEG_360;
            }
        }
        h = GameCanvas.fromFixed(h);
        // Rounding can reach 360, which is folded back to 0 so the hue fits 0..359.
        if (h == 360) {
            h = 0;
        }
        s = GameCanvas.fromFixed(GameCanvas.fixedMul(s, GameCallback.MAX_255));
        return ((h & 0x1ff) << 16) | ((s & 0xff) << 8) | (GameCanvas.fromFixed(max) & 0xff);
    }

    private static int countBits(int index) {
        int count = 0;
        // Counts set bits, giving 0..32.
        for (int bit = 0; bit < 32; bit++) {
            if (((accessoryBits[index] >> bit) & 1) == 1) {
                count++;
            }
        }
        return count;
    }

    public static int[] argValues;

    public static short[] shortValues;


    public static Image gridTile;
    public static Image borderTile;


    public static int frameIndex;
    public static int flagMask;
    public static int layerActive;


    public static boolean cameraOnTarget;


    static int[][] animations;


    public static boolean overflowing;


    public static int lastSpriteType;
    public static int posX;
    public static int posY;
    public static boolean redrawNeeded;


    public static final int[] layerKinds;

    // Advances the screen transition; returns true on the tick it completes.
    private static boolean advanceTurnTimer() {

        // A pending hintStage starts the closing phase: inputLocked goes negative and the mode's
        // closing animation plays once.
        if(hintStage != 0) {
            if(inputLocked == 0) {
                inputLocked = -1;
                // stageStepTable[gameMode] shifts the animation ids. Base 9 plays on closing, 8
                // loops after opening, and 7 follows a stage-4 screen change. gameMode must be
                // below 26, the table length.
                screens[0].play(stageStepTable[gameMode] + 9, 1);
                if(hintStage == 3)
                    screens[0].play(15, 1);
            }
        }

        if(screens[0].sequence != 8 && screens[0].sequence != 14 )
            dirtyFlag2 = true;

        if(inputLocked > 0) {
            elapsedTime += frameDelta;
            dirtyFlag2 = true;
            screens[0].advance(frameDelta);
            if(screens[0].isFinished())
            {
                // elapsedTime counts up while opening and is pinned to 300 when that ends. The
                // closing phase counts it down and pins it to 0.
                elapsedTime = 300;
                inputLocked = 0;
                screens[0].play(stageStepTable[gameMode] + 8, -1);
                if(active2)
                    screens[0].play(14, -1);
                return true;
            }

        }else if(inputLocked < 0) {
            elapsedTime -= frameDelta;
            dirtyFlag2 = true;
            screens[0].advance(frameDelta);
            // dirtyFlag cuts the closing animation short and is consumed here.
            if(screens[0].isFinished() || dirtyFlag) {
                elapsedTime = 0;
                inputLocked = 0;
                dirtyFlag = false;

                if(hintStage == 4) {
                    setNextScreen(animFrame2);
                    screens[0].play(stageStepTable[gameMode] + 7, 1);
                } else if(hintStage == 1) {
                    setNextScreen(4);
                } else if(hintStage == 2) {
                    // Stages 2 and 3 chain straight into an opening phase (inputLocked = 1), so
                    // returning true here ends only the closing half.
                    active2 = true;
                    inputLocked = 1;
                    screens[0].play(13, 1);
                } else if(hintStage == 3) {
                    active2 = false;
                    inputLocked = 1;
                }
                hintStage = 0;
                return true;
            }
        }

        return false;
    }

    static int getSelectedIndex() {
        // Masked to unsigned, so the result is 0 to 255.
        return dataBytes[scriptPos] & 255;
    }

    /**
     * Returns the largest frame time among the frames of every entry whose id is i, or 0 when no
     * entry matches. A negative time never replaces the starting 0.
     */
    private static int findMinTimeout(int i) {
        short timeout = 0;
        int j = 0;
        for(int k = 0; k < cinematicCount; k++)
        {
            if(cinematicIds[k] != i)
            {
                // Frames of all entries are stored back to back, so j is the first frame index of
                // entry k: the sum of the frame counts before it.
                j += entryFrameCounts[k];
                continue;
            }
            int l = j + entryFrameCounts[k];
            for(int i1 = j; i1 < l; i1++)
            {
                int j1 = frameOffsets[i1] + 2;
                byte type = entryTypes[i1];
                if(type == 3 || type == 2)
                    j1 += 2;
                short value = (short)((dataBlob[j1 + 1] & 255) << 8 | dataBlob[j1] & 255);
                if(timeout < value)
                    timeout = value;
            }

        }

        return timeout;
    }

    public static final void clearQueueSlots()
    {
        // animations must have at least 50 rows, each with at least 10 entries.
        for(int i = 0; i < 50; i++)
            animations[i][9] = -1;

    }

    // Runs one tick of cinematic track i; returns true once the track has ended.
    // Values in the script data are little-endian.
    private static boolean runScriptStep(int i){
        boolean flag = false;
        if(frameDataOffsets[i] == -1)
            flag = true;
        else
        {
            entryKeys[i]++;
            // The tick counter is bumped before the compare, and a frame fires only on an exact
            // match. Frame times in a track must therefore strictly increase: a next frame whose
            // time is not above the current count never fires.
            short frameTime = (short)((dataBlob[frameDataOffsets[i] + 1] & 255) << 8 | dataBlob[frameDataOffsets[i]] & 255);
            if(entryKeys[i] == frameTime)
            {
                // A frame is a 2-byte time, a 1-byte command count, then that many commands. Each
                // command is a 1-byte opcode followed by its operands, and j steps past every
                // operand byte.
                int j = frameDataOffsets[i] + 2;
                int k = dataBlob[j++] & 255;
                for(int l = 0; l < k; l++)
                {
                    // An opcode with no case here consumes no operand bytes, so the data may use
                    // only the opcodes listed, or the rest of the frame is read from the wrong
                    // offset.
                    switch(dataBlob[j++] & 255)
                    {
                        case 13: // '\r'
                            int k1 = dataBlob[j++] & 255;
                            battleTarget.setTarget(activeSprites[k1]);
                            cameraOnTarget = true;
                            j += 4;
                            break;

                        case 12: // '\f'
                            cameraOnTarget = false;
                            j += 4;
                            break;

                        case 11: // '\013'
                            cameraOnTarget = false;
                            short arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            for(int i2 = 0; i2 < layerKinds[chapter]; i2++)
                                MediaLayerPlayer.setOffset(i2, arg1, arg2);

                            // Swapping in a fresh actor with id -1 detaches the camera from the
                            // actor it followed, so the position written below never moves that
                            // actor.
                            if(battleTarget.targetActor.id != -1)
                            {
                                Actor emptyTarget = new Actor();
                                emptyTarget.id = -1;
                                battleTarget.setTarget(emptyTarget);
                            }
                            // Addition binds tighter than the shift, so this is (arg1 + 120) <<
                            // shift; with arg1 = 10 and a shift of 8 that is 130 << 8 = 33280. The
                            // same 120/160 offset is used by the per-tick camera motion below.
                            battleTarget.targetActor.worldX = arg1 + 120 << Config.fixedPointShift;
                            battleTarget.targetActor.worldY = arg2 + 160 << Config.fixedPointShift;
                            Actor.clearLayer(0);
                            redrawNeeded = true;
                            break;

                        case 24: // '\030'
                            int i1 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            // Bit 0x800000 (8388608) also controls visibility. Here it unhides,
                            // and every set bit is cleared from flags.
                            if((i1 & 8388608) != 0)
                                activeSprites[i].hidden = false;
                            Actor actor = activeSprites[i];
                            actor.updateFlags = actor.updateFlags & ~i1;
                            break;

                        case 23: // '\027'
                            i1 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            if((i1 & 8388608) != 0)
                                activeSprites[i].hidden = true;
                            // Unlike case 24, this replaces the whole flag word rather than
                            // clearing bits.
                            activeSprites[i].updateFlags = i1;
                            break;

                        case 22: // '\026'
                            int j2 = dataBlob[j++] & 255;
                            // Type 4 actors get state[13] zeroed before the new animation starts.
                            if(activeSprites[i].type == 4)
                                activeSprites[i].state[13] = 0;
                            activeSprites[i].view.play(j2, -1);
                            activeSprites[i].animId = j2;
                            break;

                        case 21: // '\025'
                            // These types hold a collision tile. It is cleared at the old position
                            // and marked again at the new one, so the old cell does not stay
                            // occupied.
                            if(activeSprites[i].type == 16 || activeSprites[i].type == 17 || activeSprites[i].type == 25 || activeSprites[i].type == 6)
                                clearCollisionTile(activeSprites[i]);
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            activeSprites[i].worldX = arg1 << Config.fixedPointShift;
                            activeSprites[i].worldY = arg2 << Config.fixedPointShift;
                            // Re-sorting after the move keeps the layer's order in step with the
                            // new position.
                            Actor.resortInLayer(activeSprites[i]);
                            if(activeSprites[i].type == 16 || activeSprites[i].type == 17 || activeSprites[i].type == 25 || activeSprites[i].type == 6)
                                markTouchedRegion(activeSprites[i]);
                            break;

                        case 50: // '2'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(100, arg1, arg2, -1, -1);
                            break;

                        case 35: // '#'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short len = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            moveCursor(arg1, arg2, len);
                            break;

                        case 39: // '\''
                            short n = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short val2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(n, val2, arg2, -1, -1);
                            break;

                        case 66: // 'B'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(111, arg1, arg2, arg3, -1);
                            break;

                        case 65: // 'A'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(110, arg1, arg2, arg3, -1);
                            break;

                        case 64: // '@'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(108, arg1, -1, -1, -1);
                            break;

                        case 63: // '?'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short arg4 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(arg1, arg2, arg3, arg4, -1);
                            break;

                        case 62: // '>'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(105, arg1, -1, -1, -1);
                            break;

                        case 61: // '='
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(104, arg1, arg2, arg3, -1);
                            break;

                        case 60: // '<'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            layoutMode = 3;
                            promptX = 6;
                            promptY = 212;
                            overflowing = false;
                            drawPanel(103, arg1, arg2, arg3, -1);
                            break;

                        case 44: // ','
                            int k2 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            // For owners, a set visibility bit changes only hidden and leaves
                            // flags untouched; otherwise the given bits are cleared. Case 43 is
                            // the same with hide and OR.
                            if((k2 & 8388608) != 0)
                                activeSpriteOwners[i].hidden = false;
                            else
                                activeSpriteOwners[i].updateFlags = activeSpriteOwners[i].updateFlags & ~k2;
                            break;

                        case 43: // '+'
                            k2 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            if((k2 & 8388608) != 0)
                                activeSpriteOwners[i].hidden = true;
                            else
                                activeSpriteOwners[i].updateFlags = activeSpriteOwners[i].updateFlags | k2;
                            break;

                        case 42: // '*'
                            int i3 = dataBlob[j++] & 255;
                            activeSpriteOwners[i].view.play(i3, -1);
                            activeSpriteOwners[i].animId = i3;
                            break;

                        case 41: // ')'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            activeSpriteOwners[i].worldX = arg1 << Config.fixedPointShift;
                            activeSpriteOwners[i].worldY = arg2 << Config.fixedPointShift;
                            break;

                        case 37: // '%'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(arg1, -1, -1, -1, -1);
                            break;

                        case 36: // '$'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            moveCursor(arg1, arg2, arg3);
                            // Two trailing operand bytes are skipped unread.
                            j += 2;
                            break;

                        case 38: // '&'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(arg1, arg2, -1, -1, -1);
                            break;

                        case 34: // '"'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            moveCursor(arg1, arg2, -1);
                            break;

                        case 32: // ' '
                            // The operands of opcodes 32 and 31 are skipped unread.
                            j += 2;
                            break;

                        case 31: // '\037'
                            j += 4;
                            break;
                    }
                }

                frameEnds[i] = 0;
                frameSlots[i] = 0;
                // frameSizes keeps the offset of the frame just run. The per-tick steps are zeroed
                // so that a track with no following move stops moving.
                frameSizes[i] = frameDataOffsets[i];
                // frameStarts[i] is the end of this track's data. Reaching it marks the track
                // done, but this call still returns false; true comes on the next call.
                if(j >= frameStarts[i])
                {
                    frameDataOffsets[i] = -1;
                } else
                {
                    frameDataOffsets[i] = j;
                    int l1 = entryKeys[i];
                    // This peeks at the next frame: j and j+1 hold its time, j+2 its command
                    // count, j+3 its first opcode, and j+4 onward that opcode's operands. Only the
                    // first command is checked when setting up motion.
                    short nextTime = (short)((dataBlob[j + 1] & 255) << 8 | dataBlob[j] & 255);
                    switch(entryTypes[i])
                    {
                        default:
                            break;

                        case 1: // '\001'
                            if(dataBlob[j + 3] == 11)
                            {
                                short targetX = (short)((dataBlob[j + 4 + 1] & 255) << 8 | dataBlob[j + 4] & 255);
                                short targetY = (short)((dataBlob[j + 6 + 1] & 255) << 8 | dataBlob[j + 6] & 255);
                                // Both distance and tick count are shifted into fixed point. The
                                // step is the remaining distance over the ticks left until the
                                // next frame; a 100-pixel pan with the next frame 20 ticks away
                                // gives 5 pixels per tick. A next frame time equal to the current
                                // count makes the divisor zero.
                                frameEnds[i] = fixedDiv(targetX - MediaLayerPlayer.getOffsetX() << Config.fixedPointShift, nextTime - l1 << Config.fixedPointShift);
                                frameSlots[i] = fixedDiv(targetY - MediaLayerPlayer.getOffsetY() << Config.fixedPointShift, nextTime - l1 << Config.fixedPointShift);
                            } else
                            if(dataBlob[j + 3] == 12)
                            {
                                // centerX minus the offset reduces to screenWidth / 2, so this step
                                // depends only on screenWidth, not on the current offset.
                                int centerX = MediaLayerPlayer.getOffsetX() + screenWidth / 2;
                                int centerY = MediaLayerPlayer.getOffsetY() + screenHeight / 2;
                                frameEnds[i] = fixedDiv(centerX - MediaLayerPlayer.getOffsetX() << Config.fixedPointShift, nextTime - l1 << Config.fixedPointShift);
                                frameSlots[i] = fixedDiv(centerY - MediaLayerPlayer.getOffsetY() << Config.fixedPointShift, nextTime - l1 << Config.fixedPointShift);
                            }
                            break;

                        case 2: // '\002'
                            if(dataBlob[j + 3] == 21)
                            {
                                short targetX = (short)((dataBlob[j + 4 + 1] & 255) << 8 | dataBlob[j + 4] & 255);
                                short targetY = (short)((dataBlob[j + 6 + 1] & 255) << 8 | dataBlob[j + 6] & 255);
                                frameEnds[i] = fixedDiv((targetX << Config.fixedPointShift) - activeSprites[i].worldX, nextTime - l1 << Config.fixedPointShift);
                                frameSlots[i] = fixedDiv((targetY << Config.fixedPointShift) - activeSprites[i].worldY, nextTime - l1 << Config.fixedPointShift);
                            }
                            break;

                        case 3: // '\003'
                            if(dataBlob[j + 3] == 41)
                            {
                                short targetX = (short)((dataBlob[j + 4 + 1] & 255) << 8 | dataBlob[j + 4] & 255);
                                short targetY = (short)((dataBlob[j + 6 + 1] & 255) << 8 | dataBlob[j + 6] & 255);
                                frameEnds[i] = fixedDiv((targetX << Config.fixedPointShift) - activeSpriteOwners[i].worldX, nextTime - l1 << Config.fixedPointShift);
                                frameSlots[i] = fixedDiv((targetY << Config.fixedPointShift) - activeSpriteOwners[i].worldY, nextTime - l1 << Config.fixedPointShift);
                            }
                            break;
                    }
                }
            } else
            if((cinematicFlags[i] & 1) != 0)
                switch(entryTypes[i])
                {
                    default:
                        break;

                    case 1: // '\001'
                        if(!cameraOnTarget)
                        {
                            // The camera position is rebuilt each tick from the current layer
                            // offset plus one step, not accumulated. It is left alone while the
                            // camera follows a target.
                            battleTarget.targetActor.worldX = (MediaLayerPlayer.getOffsetX() << Config.fixedPointShift) + (120 << Config.fixedPointShift) + frameEnds[i];
                            battleTarget.targetActor.worldY = (MediaLayerPlayer.getOffsetY() << Config.fixedPointShift) + (160 << Config.fixedPointShift) + frameSlots[i];
                        }
                        Actor.clearLayer(0);
                        redrawNeeded = true;
                        break;

                    case 2: // '\002'
                        // Only type 16 clears and re-marks its collision tile here, a narrower set
                        // than in case 21.
                        if(activeSprites[i].type == 16)
                            clearCollisionTile(activeSprites[i]);
                        activeSprites[i].worldX += frameEnds[i];
                        activeSprites[i].worldY += frameSlots[i];
                        activeSprites[i].computeScreenPos();
                        if(activeSprites[i].type == 16)
                            markTouchedRegion(activeSprites[i]);
                        break;

                    case 3: // '\003'
                        // Owners are moved without recomputing a screen position.
                        activeSpriteOwners[i].worldX += frameEnds[i];
                        activeSpriteOwners[i].worldY += frameSlots[i];
                        break;
                }
        }

        return flag;
    }

    // Loads or frees the sprites of layer i to match flagMask; returns true when nothing is left to load.
    private static boolean toggleLayer(int i) {
        if(i == 0 || i == 5 || i == 6)
            if((flagMask & 97) == 0 && (layerActive & 97) != 0)
            {
                sprites[32] = null;
                sprites[33] = null;
                layerActive = layerActive & ~(1 << i);
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 97) == 0)
            {
                sprites[32] = createSprite(34, 1, true, true);
                sprites[33] = createSprite(36, 1, false, false);
                // Sprite 33 gets the data from resource 35 applied right after it is created.
                short[] tileData = (short[])readShorts(35);
                sprites[33].setData(tileData);
                layerActive |= 1 << i;
                return false;
            }
        if(i == 1)
            if((flagMask & 1 << i) == 0 && (layerActive & 1 << i) != 0)
            {
                sprites[30] = null;
                sprites[31] = null;
                layerActive = layerActive & ~(1 << i);
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 1 << i) == 0)
            {
                sprites[30] = createSprite(37, 1, true, false);
                // Caches are built at load time for index 0 of sprite 30 and indices 0 to 3 of
                // sprite 31.
                sprites[30].buildCache(0, -1, true);
                sprites[31] = createSprite(38, 1, true, false);
                sprites[31].buildCache(0, -1, true);
                sprites[31].buildCache(1, -1, true);
                sprites[31].buildCache(2, -1, true);
                sprites[31].buildCache(3, -1, true);
                layerActive |= 1 << i;
                return false;
            }
        if(i == 3)
            if((flagMask & 1 << i) == 0 && (layerActive & 1 << i) != 0)
            {
                sprites[34] = null;
                // The tile images go with sprite 34 and are dropped together with it.
                gridTile = null;
                borderTile = null;
                layerActive = layerActive & ~(1 << i);
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 1 << i) == 0)
            {
                sprites[34] = createSprite(39, 1, true, true);
                buildTileImages();
                layerActive |= 1 << i;
                return false;
            }
        if(i == 4)
            if((flagMask & 1 << i) == 0 && (layerActive & 1 << i) != 0)
            {
                sprites[35] = null;
                layerActive = layerActive & ~(1 << i);
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 1 << i) == 0)
            {
                sprites[35] = createSprite(40, 1, true, true);
                layerActive |= 1 << i;
                return false;
            }
        // Layer 2, and any layer already in the requested state, falls through to true.
        return true;
    }

    private static boolean checkTurnEnd(int i){
        boolean flag = true;
        // With hints disabled and nothing finished, call 1 ends at once without animating.
        if(hintDisabled && !finished && i == 1)
            return true;
        // The animation id is read before any play() below, so a confirm press counts only if 14
        // was already running when this tick began.
        int j = screens[0].sequence;
        // While hudRefreshFlag stays set, animation 13 restarts every tick. Once it finishes, the
        // looping 14 takes over.
        if(hudRefreshFlag)
            screens[0].play(13, 1);
        else
        if(j == 13 && screens[0].isFinished())
            screens[0].play(14, -1);
        if(finished)
            screens[19].advance(frameDelta);
        screens[0].advance(frameDelta);
        // Keys 5 and 11 both confirm, and only a confirm returns true.
        if((isKeyPressed(5) || isKeyPressed(11)) && j == 14)
        {
            if(finished)
            {
                // On a confirm after a finish, screen 19 is released and transition 0 is reset.
                screens[19] = null;
                resetTransition(0);
            }
            finished = false;
        } else
        {
            flag = false;
        }
        return flag;
    }

/**
 * Screen controller. Every field is static, so all state is shared across the whole program and
 * lives on between screen changes.
 */
    public static SpriteSheet activeSheet;
    public static CachingScriptRunner activeScript;
    public static Actor currentSprite;
    public static Actor entityD;
    private static Actor[] hudSprites;
    private static Actor[] bannerSprites;
    private static Actor[] bonusItems;
    public static Actor cursorSprite;
    public static Actor boss;
    public static Actor ballSprite;
    static Actor opponentObj;
    static MediaLayerPlayer backgroundPlayer;
    private static Actor[] cardSprites;
    private static Actor[] auxSprites;
    public static Actor goalSprite;
    public static int originX;
    public static int originY;
    public static int layerDepth;
    public static int listFirst;
    public static int scrollOffset;
    public static int visibleRows;
    public static int listLeft;
    public static int menuBase;
    public static int menuEntry;
    public static int menuMax;
    public static int menuCursor;
    public static int[] menuValues;
    public static int comboCount;
    public static boolean alive;
    static short[] textOffsets;
    public static int hitCountA;
    public static int comboCount2;
    public static int levelNo;
    public static int spawnTimerC;
    public static int cooldown;
    static int cameraFocusX;
    static int cameraFocusY;
    public static boolean levelStarted;
    public static boolean bonusAwarded;
    public static boolean bonusActive2;
    public static boolean randomMode;
    static int effectA;
    static int effectB;
    static int effectD;
    static int effectE;
    static int lastDistY;
    static int dragX;
    static int dragY;
    public static int hitCount2;
    public static int hits;
    public static int comboTimer;
    public static int fadeAlpha;
    public static int bonusStep;
    public static int fillColor;
    public static int phase5;
    public static int phaseTime2;
    public static int selectedSlot;
    public static int activeEnemies;
    public static int holdCount;
    public static int laneIndex;
    public static int prevLane;
    public static int aimAngle;
    public static int colorR;
    public static int aimSpeed;
    public static int colorB;
    public static int currentStage;
    public static boolean hasBonus;
    static int pendingTasks;
    public static int hitCount3;
    public static int noneIndex;
    public static boolean showBar;
    public static boolean busy;
    public static int maxLevel;
    public static int menuState;
    public static int iconId;
    public static int lastIconId;
    public static boolean sceneRunning;
    public static int barColor;
    public static int cooldown2;
    private static boolean[] visitedFlags;
    /**
     * Allocated in state 25 as cellCount rows of three ints.
     */
    public static boolean sceneFinished;
    public static boolean busy2;
    private static int[][] frameTableB;
    public static int pendingX;
    public static int pendingY;
    public static boolean pendingFlag;
    static boolean cinematicLooping;
    /**
     * Particle pool of 50 rows. Per row: 0 type, 1 subtype, 3-4 position, 5-6 previous position,
     * 7-8 velocity, 9 remaining life, 10 gravity, 11-12 target (-1 means none), 13 delay, 14 time
     * accumulator.
     */
    public static int[][] deck;
    static CachingScriptRunner[] dialogBoxes;
    public static byte[] decodedBytes;
    /**
     * Scratch rectangle that the sprite sheet fills as x, y, width, height.
     */

    /**
     * Tears down the outgoing state first, then sets up the incoming one. screenState is assigned
     * only at the end, so setup code still sees the previous state.
     */
    public static final void setState(int nextState) {
        // Remembers the state being left, unless the next state is 3 or the state is re-entered.
        if (nextState != 3 && screenState != nextState) {
            menuIndex = screenState;
        }
        busy = false;
        switch (screenState) {
            case 0:
                if (nextState == 0) {
                    // Home coordinates are whole pixels, so they are shifted into the fixed-point
                    // world coordinates.
                    carLogic.worldX = Actor.animState << Config.fixedPointShift;
                    carLogic.worldY = Actor.phase << Config.fixedPointShift;
                }
                if (autosaveSlot > 0) {
                    phase = 4;
                    animFrame2 = 15;
                    setNextScreen(4);
                }
                break;
            case 2:
            case 3:
                // The scene is closed and records are saved only once no timer, pending task or
                // active entry is left. Otherwise the flags stay as they are.
                if (actionTimer <= 0 &&
                        pendingTasks <= 0 && getActiveCount() == 0) {
                    sceneFinished = true;
                    sceneRunning = false;
                    busy2 = false;
                    bonusUnlocked2 = false;
                    applyOption();
                    saveRecords();
                }
                setPendingTarget(-2, -1, false);
                break;
            case 7:
                barColor = 0;
                showBar = false;
                resetTransition(0);
                menuMode2 = 0;
                if (Actor.score >= Actor.maxScore) {
                    currentSprite = null;
                    entityD = null;
                }
                break;
            case 9:
                screens[18] = null;
                screens[19] = null;
                break;
            case 20:
            case 25:
            case 26:
                screens[31] = null;
                deck = (int[][]) null;
                break;
            case 21:
                bonusItems = null;
                bannerSprites = null;
                hudSprites = null;
                boss = null;
                cursorSprite = null;
                ballSprite = null;
                visitedFlags = null;
                enemies = null;
                Actor.releaseLayer(4);
                break;
            case 24:
                // All 20 card slots are unlinked without a null check, so each one must be
                // populated while this state runs. Aux slots may be empty.
                for (int idx = 0; idx < 20; idx++) {
                    cardSprites[idx].unlinkFromLayer();
                }
                cardSprites = null;
                for (int idx = 0; idx < 10; idx++) {
                    if (auxSprites[idx] != null) {
                        auxSprites[idx].unlinkFromLayer();
                    }
                }
                auxSprites = null;
                goalSprite.unlinkFromLayer();
                goalSprite = null;
                break;
            default:
                break;
        }
        switch (nextState) {
            case 0:
                setGameState(2);
                busy = false;
                break;
            case 1:
                setPendingTarget(-2, -1, false);
                // screenState still holds the state being left here.
                if (screenState == 2) {
                    confirmed = true;
                } else {
                    confirmed = false;
                }
                if (menuMode2 == 0) {
                    setVisible(24, false);
                    menuMode2 = 3;
                    if (activeLogic.effectView != null) {
                        activeLogic.effectView.setOrigin(-500, -500);
                    }
                }
                if (menuMode2 == 3 && activeLogic != null) {
                    screens[4].play(difficultyTable[menuMode2][activeLogic.getFacingValue()], 1);
                }
                sprites[2].setPalette(0);
                wrapText(sprites[2], currentName, promptY);
                // Any exception from line splitting is swallowed and setup goes on with whatever
                // itemWidths then holds.
                try {
                    GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                } catch (Exception e) {
                    new StringBuffer("TextWrap: ").append(e.toString());
                }
                // Rows that fit in 57 pixels. With line height 10 and spacing 2 this is 57 / 12 =
                // 4. The sum must stay at or below 57, or the next line divides by zero.
                linesPerPage = 57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing());
                // Ceiling division. Nine lines at 4 per page give 8 / 4 + 1 = 3 pages. A count of
                // 0 still gives 1 page, because -1 / 4 truncates to 0.
                pageCount = (itemWidths[0] - 1) / linesPerPage + 1;
                columnCount = 0;
                lastFocusIndex = -1;
                animTimer = 0;
                hintStep = 0;
                barWidth = 0;
                barHeight = 0;
                cursorX3 = 0;
                setGameState(3);
                break;
            case 2:
                setPendingTarget(-2, 5, false);
                setGameState(0);
                break;
            case 7:
                setTickState(1, true);
                menuMode2 = 3;
                screens[4].play(difficultyTable[menuMode2][carLogic.getFacingValue()], 1);
                Actor.resetScore();
                clearQueueSlots();
                barColor = 0;
                (activeScript = dialogBoxes[currentStage]).enterBlock(maxLevel);
                ScriptRunner runner = activeScript;
                int score = Actor.score;
                runner.values[0] = score;
                menuState = 3;
                levelStarted = true;
                bonusAwarded = false;
                hitCount3 = 0;
                killCount = 0;
                deathCount = 0;
                iconId = activeScript.getCachedValue(13, 0);
                noneIndex = activeScript.getCachedValue(1, Actor.variant);
                lastIconId = -1;
                currentSprite = carLogic;
                entityD = carLogic;
                int targetId = activeScript.getCachedValue(17, Actor.variant);
                // A target id that is negative or 99 leaves carLogic in both roles. An id equal to
                // noneIndex replaces currentSprite. Any other id replaces entityD.
                if (targetId >= 0 && targetId != 99 && targetId != noneIndex) {
                    entityD = Actor.findActorById(targetId);
                } else if (targetId >= 0 && targetId != 99) {
                    currentSprite = Actor.findActorById(targetId);
                }
                setGameState(4);
                break;
            case 8:
                layoutTitle(1);
                break;
            case 9:
                setGameState(0);
                setTickState(9, false);
                screens[18] = new MediaLayerPlayer(sprites[17], 120, 160);
                screens[18].play(0, 1);
                screens[19] = new MediaLayerPlayer(Actor.baseSheets[carLogic.sheetIndex], 120, 160);
                screens[19].play(40, 1);
                break;
            case 20:
                setGameState(0);
                randomMode = false;
                initLevel();
                break;
            case 21:
                setGameState(0);
                initStage();
                break;
            case 22:
                initResources();
                break;
            case 23:
                setGameState(0);
                initGame();
                break;
            case 24:
                setGameState(3);
                phase5 = 0;
                phaseTime2 = 0;
                selectedSlot = -1;
                activeEnemies = 0;
                holdCount = 0;
                comboCount = 0;
                aimAngle = 90;
                laneIndex = 0;
                prevLane = 0;
                colorB = frameTableB[laneIndex][0];
                colorR = frameTableB[laneIndex][1];
                aimSpeed = frameTableB[laneIndex][2];
                initSprites();
                hitCount2 = 0;
                hits = 0;
                comboTimer = 0;
                fadeAlpha = 0;
                auxSprites = new Actor[10];
                int[] initArgs = SpriteSheet.createBuffer((int[]) null);
                initArgs[0] = 200;
                initArgs[1] = -100;
                initArgs[2] = 0;
                initArgs[3] = 0;
                goalSprite = Actor.createActor(1, initArgs);
                goalSprite.updateLogic();
                bonusStep = 0;
                if (skipRequested) {
                    bonusActive2 = true;
                    break;
                }
                bonusActive2 = false;
                break;
            case 25:
                setGameState(0);
                stageState = 0;
                setGameState(0);
                int[] dims = {cellCount, 3};
                // Same shape as new int[cellCount][3].
                cellGrid = (int[][]) Array.newInstance(int.class, dims);
                GameScreen.nextState = 1490;
                cursorPos = new int[2];
                // 0xFFFFFF, with all colour bits set.
                fillColor = 16777215;
                bonusRound = false;
                enemyCount2 = 0;
                comboCount = 0;
                setTickState(6, true);
                break;
            case 26:
                setGameState(0);
                randomMode = true;
                initLevel();
                break;
            case 27:
                pendingAnim = 0;
                tickCounter = 0;
                if (!dirtyFlag3) {
                    hasBonus = true;
                }
                hasSave = false;
                applyOption();
                blackFade = false;
                fadeLevel = -240;
                finalStage = 0;
                carLogic.screenX = 290;
                carLogic.screenY = 290;
                carLogic.view.setOrigin(carLogic.screenX, carLogic.screenY);
                carLogic.view.source.setPalette(carLogic.state[1]);
                screens[20].play(63, 1);
                endingDone = false;
                sprites[2].setPalette(0);
                sprites[2].setPalette(0);
                drawText = getString(99);
                // getAppProperty returns null when the descriptor has no MIDlet-Version attribute.
                drawText = formatWithArg(drawText, AppHelper.getAppProperty("MIDlet-Version"));
                fontWidths = wrapText(sprites[2], drawText, 220);
                sprites[2].measureText(drawText);
                fontStyle = 288;
                setPendingTarget(-1, 5, false);
                resetTransition(0);
                setVisible(0, true);
                break;
            default:
                break;
        }
        // Reset for every transition, including ones that no case handles.
        frameDelay = 0;
        screenState = nextState;
        GameCanvas.refreshScreen();
    }

    // Marks the matching entry and shifts the following entries down by one.
    private static void removeSlot(int slot) {
        boolean removed = false;
        // Reads index k + 1, so both arrays need at least itemCount + 1 entries. If no entry
        // matches, nothing changes.
        for (int k = 0; k < itemCount; k++) {
            if (itemFlags[k] == slot) {
                itemFlags[k] |= 0x80000000;
                removed = true;
            }
            if (removed) {
                itemFlags[k] = itemFlags[k + 1];
                itemState[k] = itemState[k + 1];
            }
        }
        if (removed) {
            itemCount--;
            // Keeps the selection on the last visible row. With visibleRows 5 and selection 7,
            // scrollOffset becomes 3.
            if (selectedIndex2 > itemCount) {
                selectedIndex2 = 0;
            }
            if (selectedIndex2 > visibleRows - 1) {
                scrollOffset = selectedIndex2 - (visibleRows - 1);
            }
        }
    }

    private static void moveCursor(int itemId, int cursorX, int cursorY) {
        // A missing actor makes this a no-op.
        Actor item = Actor.findActorById(itemId);
        if (item != null) {
            item.handleCommand(cursorX, cursorY);
        }
    }

    static void setDisplayTarget(int action, int targetId, int posX, int posY) {
        // -2 stands for carLogic's own id.
        int drawId = (targetId == -2) ? carLogic.id : targetId;
        layoutMode = 3;
        promptX = 6;
        promptY = 212;
        overflowing = false;
        drawPanel(103, action, drawId, posX, posY);
    }

    private static void addParticle(int type, int subtype, int x, int y, int velX, int velY, int lifeTicks, int gravity) {
        int slot = -1;
        // Scans all 50 rows and keeps the highest free one. When no row has life left at or below
        // 0, the particle is dropped without notice.
        for (int k = 0; k < 50; k++) {
            if (animations[k][9] <= 0) {
                slot = k;
            }
        }
        if (slot != -1) {
            int[] particle = animations[slot];
            particle[0] = type;
            particle[1] = subtype;
            particle[2] = 0;
            // Position and previous position start equal, so the first step has no stale delta.
            particle[3] = x << Config.fixedPointShift;
            particle[4] = y << Config.fixedPointShift;
            particle[5] = particle[3];
            particle[6] = particle[4];
            // Rates are divided by 1000 to match the per-step multiply by
            // GameConstants.frameDelayMs in updateParticles.
            particle[7] = fixedDiv(velX << Config.fixedPointShift, 1000);
            particle[8] = fixedDiv(velY << Config.fixedPointShift, 1000);
            particle[9] = lifeTicks;
            particle[10] = fixedDiv(gravity << Config.fixedPointShift, 1000);
            // Target and delay both start as -1, so a new particle falls under gravity until a
            // target is set.
            particle[11] = -1;
            particle[12] = -1;
            particle[13] = -1;
            particle[14] = 0;
        }
    }

    private static void placeSprite(int layerId, int actorId, int sourceId, int frameId, boolean isPersistent) {
        Actor sprite = Actor.findActorById(layerId);
        if (sprite != null) {
            // Persistent calls only raise the flags and leave the view untouched. Actor types
            // other than 4 and 15 are ignored.
            if (isPersistent) {
                Actor.baseSheetUsed[sprite.sheetIndex][actorId] = true;
                if (frameId != -1) {
                    Actor.previewSheetUsed[sourceId][frameId] = true;
                }
            } else if (sprite.type == 4) {
                sprite.state[1] = actorId;
                sprite.previewIndex = sourceId;
                if (frameId >= 0) {
                    sprite.state[4] = frameId;
                    sprite.effectView.setSource(Actor.previewSheets[sourceId]);
                    sprite.effectView.source.setPalette(frameId);
                    sprite.effectView.play(0, -1);
                }
            } else {
                if (sprite.type == 15) {
                    sprite.state[1] = actorId;
                    sprite.previewIndex = sourceId;
                    if (Actor.reloadView) {
                        sprite.view.setSource(Actor.baseSheets[sprite.sheetIndex]);
                        Actor.updateView(sprite.view);
                        Actor.applyState(0, sprite);
                    }
                    // Both view flags are cleared on every type-15 call, whether or not a reload
                    // happened.
                    Actor.viewDirty = false;
                    Actor.reloadView = false;
                    if (frameId >= 0) {
                        sprite.state[4] = frameId;
                        sprite.effectView.setSource(Actor.previewSheets[sourceId]);
                        sprite.effectView.source.setPalette(frameId);
                        sprite.effectView.play(0, -1);
                    }
                }
            }
        }
    }

    /**
     * pendingX receives the second argument and pendingY the first.
     */
    private static void setPendingTarget(int offsetX, int offsetY, boolean ignoreChecks) {
        pendingX = offsetY;
        pendingY = offsetX;
        pendingFlag = ignoreChecks;
    }

    // Fills palette 1 with the colour-inverted entries of palette 0.
    private static void clearFont(SpriteSheet fnt) {
        // The palettes are prepared before either one is read.
        fnt.clonePalette();
        int[] source = (int[]) fnt.getPalette(0);
        int[] target = (int[]) fnt.getPalette(1);
        int len = fnt.paletteLength;
        while (len > 0) {
            len--;
            // XOR with 0xFFFFFF flips only the RGB bits, so the top byte of each entry is kept.
            target[len] = source[len] ^ 16777215;
        }
    }

    static void clearCollisionTile(Actor actor) {
        if (actor == null) {
            return;
        }
        switch (actor.type) {
            case 6:
                actor.view.source.frameBounds(clipRect, actor.state[0], 0, 0);
                break;
            case 16:
                // A frame with no modules has no rectangle, so nothing is cleared.
                if (actor.view.source.getModuleCount(actor.state[0]) > 0) {
                    actor.view.source.frameBounds(clipRect, actor.state[0], 0, 0);
                    break;
                }
                return;
            case 17:
            case 25:
                actor.view.source.frameBounds(clipRect, actor.view.getFrameIndex(), 0, 0);
                break;
            default:
                return;
        }
        int x1 = clipRect[0];
        int y1 = clipRect[1];
        int x2 = clipRect[0] + clipRect[2];
        int y2 = clipRect[1] + clipRect[3];
        // An empty rectangle clears nothing.
        if (clipRect[2] <= 0 || clipRect[3] <= 0) {
            return;
        }
        // World coordinates are fixed point and tiles are 16 pixels. A rectangle from x 92 to 132
        // covers tile columns 5 to 8 inclusive.
        int tx1 = (x1 + GameCanvas.fromFixed(actor.worldX)) / 16;
        int ty1 = (y1 + GameCanvas.fromFixed(actor.worldY)) / 16;
        int tx2 = (x2 + GameCanvas.fromFixed(actor.worldX)) / 16;
        int ty2 = (y2 + GameCanvas.fromFixed(actor.worldY)) / 16;
        for (int dx = 0; dx < tx2 - tx1 + 1; dx++) {
            for (int dy = 0; dy < ty2 - ty1 + 1; dy++) {
                // Tiles outside the layer grid are skipped.
                if (tx1 + dx >= 0 && ty1 + dy >= 0 && tx1 + dx < MediaLayerPlayer.getTileCols() &&
                        ty1 + dy < MediaLayerPlayer.getTileRows()) {
                    int index = tx1 + dx + MediaLayerPlayer.getTileCols() * (ty1 + dy);
                    // Clears only bit 0x4 of each covered tile and keeps its other bits.
                    collisionMap[index] = (byte) (collisionMap[index] & 0xFFFFFFFB);
                }
            }
        }
    }

    // Splits every byte into its high and low nibble.
    private static void fillFlags(byte[] src) {
        // Output is twice the input length, high nibble first: 0xA7 becomes 10 then 7.
        decodedBytes = new byte[src.length << 1];
        int dstIdx = 0;
        for (int i = 0; i < src.length; i++) {
            decodedBytes[dstIdx++] = (byte) (src[i] >> 4 & 0xF);
            decodedBytes[dstIdx++] = (byte) (src[i] & 0xF);
        }
    }

    private static void processInputGroup() {
        boolean success = true;
        // Key 18 during a looping cinematic ends the group at once, without running any step.
        if (cinematicLooping && GameCanvas.isKeyPressed(18)) {
            resetGame();
            isFlagSet(groupAction, false);
        } else {
            // A step can set redrawNeeded to suppress the layer-0 update below.
            redrawNeeded = false;
            if (busy) {
                while (true) {
                    boolean allDone = true;
                    for (int i = 0; i < groupSize; i++) {
                        if (!runScriptStep(firstSlot + i)) {
                            allDone = false;
                        }
                    }
                    if (!allDone && busy) {
                        // On screen state 2 the group is rerun within the same call until every
                        // step reports done or busy is cleared.
                        if (busy && screenState == 2 && !allDone) {
                            continue;
                        }
                        break;
                    }
                    success = allDone;
                    break;
                }
            } else {
                for (int i = 0; i < groupSize; i++) {
                    // &= does not short-circuit, so every slot advances even after an earlier one
                    // reports unfinished.
                    success &= runScriptStep(firstSlot + i);
                }
            }
            if (!redrawNeeded) {
                Actor.clearLayer(0);
            }
            if (success) {
                resetGame();
            }
        }
    }

    private static boolean updateParticles() {
        boolean animStop = false;
        // Returns true while paused or when any particle was live at the start of the call.
        if (GameCanvas.paused) {
            animStop = true;
        } else {
            animStop = false;
            for (int i = 0; i < 50; i++) {
                int[] particle = animations[i];
                if (particle[9] <= 0) {
                    continue;
                }
                // The frame delta is capped at 250 so a long stall cannot queue many catch-up
                // steps.
                if (GameCanvas.frameDelta > 250) {
                    particle[14] += 250;
                } else {
                    particle[14] += GameCanvas.frameDelta;
                }
                // Fixed time step: the accumulator is consumed in chunks of
                // GameConstants.frameDelayMs, and life is counted in the same units.
                while (particle[14] >= GameConstants.frameDelayMs) {
                    particle[14] -= GameConstants.frameDelayMs;
                    if (particle[9] > 0) {
                        particle[9] -= GameConstants.frameDelayMs;
                    }
                    particle[5] = particle[3];
                    particle[6] = particle[4];
                    int dx = particle[11] - particle[3];
                    int dy = particle[12] - particle[4];
                    int dx2 = particle[11] - particle[5];
                    int dy2 = particle[12] - particle[6];
                    // + binds tighter than >>, so the rounding term is added before the
                    // fixed-point shift.
                    long squared = (long) dx * dx + (long) dy * dy + GameCanvas.fixedRound >> Config.fixedPointShift;
                    int dist;
                    // fixed-point square root of the squared distance
                    sqrt: {
                        // 0 and fixed-point 1 are their own square roots and skip the loops.
                        if (squared != 0L && squared != GameCanvas.fixedOne) {
                            // Values too large for the int path use a bit-by-bit root on the long
                            // value.
                            if (squared >= 2147483647L) {
                                int shift = 30 - Config.fixedPointShift;
                                dist = 0;
                                int bit = 1073741824;
                                while (true) {
                                    long trial = (long) (dist + dist + bit) << shift;
                                    if (squared >= trial) {
                                        dist += bit;
                                        squared -= trial;
                                    }
                                    bit >>= 1;
                                    int nextShift = shift - 1;
                                    if (shift < 0) {
                                        break sqrt;
                                    }
                                    shift = nextShift;
                                }
                            }
                            dist = (int) squared;
                            if (dist != 0 && dist != GameCanvas.fixedOne) {
                                int odd;
                                if ((Config.fixedPointShift & 1) == 0) {
                                    odd = 0;
                                } else {
                                    odd = 1;
                                }
                                long rem = dist;
                                long root = 0L;
                                for (long step = 1 << 30 - odd; step >= 256L; step >>= 1) {
                                    long trial = root + step;
                                    if (rem >= trial) {
                                        rem -= trial;
                                        root = trial + step;
                                    }
                                    rem <<= 1;
                                }
                                dist = (int) (root >> 16 - (Config.fixedPointShift >> 1) - odd);
                            }
                        } else {
                            dist = (int) squared;
                        }
                    }
                    if (particle[11] != -1 && particle[13] <= 0) {
                        // A particle within GameConstants.timeoutTicks of its target dies by
                        // taking life -1.
                        if (dist > GameConstants.timeoutTicks) {
                            int ax = fixedDiv(dx2 - dx, dx2);
                            if (ax < 0) {
                                ax = -ax;
                            }
                            int dx3 = fixedDiv(GameCanvas.fixedMul(dx, ax), 1000);
                            int ay = fixedDiv(dy2 - dy, dy2);
                            if (ay < 0) {
                                ay = -ay;
                            }
                            int dy3 = fixedDiv(GameCanvas.fixedMul(dy, ay), 1000);
                            particle[7] = dx3 + particle[7];
                            particle[8] = dy3 + particle[8];
                        } else {
                            particle[9] = -1;
                        }
                    } else {
                        particle[13] -= GameConstants.frameDelayMs;
                        // Once the delay runs out, a targeted particle's velocity is set to one
                        // thousandth of the remaining distance. Untargeted particles get gravity
                        // instead.
                        if (particle[11] != -1 && particle[13] <= 0) {
                            particle[7] = fixedDiv(dx2, 1000);
                            particle[8] = fixedDiv(dy2, 1000);
                        } else {
                            particle[8] += GameCanvas.fixedMul(particle[10], GameConstants.frameDelayMs);
                        }
                    }
                    particle[3] += GameCanvas.fixedMul(particle[7], GameConstants.frameDelayMs);
                    particle[4] += GameCanvas.fixedMul(particle[8], GameConstants.frameDelayMs);
                }
                animStop = true;
            }
        }
        return animStop;
    }

    private static void tickActionTimer() {
        actionTimer--;
        // The timer is clamped at zero. From then on every call repeats the layer update and,
        // unless actionLocked is set, the switch to state 0.
        if (actionTimer <= 0) {
            actionTimer = 0;
            Actor.clearLayer(0);
            if (actionTimer <= 0 && !actionLocked) {
                setState(0);
                // A battle target with no target id is aimed at carLogic.
                if (battleTarget.targetActor.id == -1) {
                    battleTarget.setTarget(carLogic);
                }
            }
        }
    }

    /**
     * Runs the camera or hop move in up to five stages, 0 to 4, and returns true when it is
     * finished or skipped.
     */
    private static boolean updateZoomCamera() {
        int midX = cameraFocusX;
        int midY = cameraFocusY;
        // Each stage halves both spans. Stage 0 uses 400 and 2000, stage 2 uses 100 and 500. The
        // ratio stays at 1/5, so effectD is always effectE / 5.
        int div = 400 >> spawnTimerC;
        int maxDiv = 2000 >> spawnTimerC;
        effectD = effectE * div / maxDiv;
        // Linear step from the focus toward the effect point. effectD / div reaches 1 once effectE
        // reaches maxDiv.
        int midX2 = midX + (effectA - midX) * effectD / div;
        int midY2 = midY + (effectB - midY) * effectD / div;
        // + binds before >>, so stage 0 gives 400 >> 1 = 200.
        int midR = 400 >> spawnTimerC + 1;
        lastDistY = midY2;
        if (spawnTimerC < 3) {
            int dh = midR - effectD;
            // Subtracts midR² minus (midR - effectD)², a parabola that peaks when effectD equals
            // midR and is applied only in stages 0 to 2.
            midY2 -= GameCanvas.fromFixed(midR * midR - (midR - effectD) * dh);
        }
        if (spawnTimerC == 0) {
            if (effectD > 200) {
                alive = true;
            }
            if (effectD > 345) {
                if (comboCount2 == 2) {
                    opponentObj.view.play((opponentObj.state[2] == 14) ? 6 : 4, 1);
                    carLogic.view.play(hitCountA + 0, -1);
                    cameraFocusY = lastDistY;
                    cameraFocusX = midX2;
                    effectB = lastDistY;
                    effectA = midX2;
                } else {
                    carLogic.view.play(hitCountA + 0, -1);
                }
                // Only acts while cooldown has run out, so levelNo gains 3 at most once per
                // cooldown of 2300.
                if (comboCount2 == 2 && cooldown <= 0) {
                    clearQueueSlots();
                    cooldown = 2300;
                    levelNo += 3;
                    setVisible(28, false);
                }
            }
        }
        // Codes 99, 98 and 97 in comboCount2 trigger a single bounce each, and are then replaced
        // by 0 or 1 so they cannot fire again.
        if (spawnTimerC == 0 && effectD > 340 && comboCount2 == 99) {
            int lastZoomX = cameraFocusX;
            int lastZoomY = cameraFocusY;
            cameraFocusX = effectA - (effectA - cameraFocusX >> 3);
            cameraFocusY = effectB - (effectB - cameraFocusY >> 3);
            effectB = lastZoomY + effectB >> 1;
            effectA = lastZoomX + effectA >> 1;
            effectE = maxDiv - effectE + 20;
            comboCount2 = 0;
        } else if (spawnTimerC == 0 && comboCount2 == 98 && (
                opponentObj.worldX < carLogic.worldX && midX2 < opponentObj.screenX - 10 || opponentObj.worldX > carLogic.worldX && midX2 > opponentObj.screenX + 10)) {
            // Mirrors focus and target around the opponent. The recursive call sees comboCount2 as
            // 1, so it recurses only once.
            cameraFocusX = opponentObj.screenX - (cameraFocusX - opponentObj.screenX);
            effectA = opponentObj.screenX - (effectA - opponentObj.screenX);
            comboCount2 = 1;
            effectE -= GameCanvas.frameDelta << 1;
            updateZoomCamera();
            return false;
        } else if (spawnTimerC == 0 && comboCount2 == 97 && (
                opponentObj.worldX < carLogic.worldX && midX2 < opponentObj.screenX - 5 || opponentObj.worldX > carLogic.worldX && midX2 > opponentObj.screenX + 5)) {
            int tmpX = cameraFocusX;
            midY = effectB;
            int tmpX2 = effectA;
            effectB = opponentObj.screenY - (cameraFocusY - opponentObj.screenY);
            cameraFocusY = opponentObj.screenY - (midY - opponentObj.screenY);
            cameraFocusX = tmpX2;
            effectA = tmpX;
            effectE = maxDiv - effectE;
            comboCount2 = 1;
            return false;
        } else {
            dragX = midX2;
            dragY = midY2;
            effectE += GameCanvas.frameDelta;
        }
        // Ending a stage pushes the target out by half of the remaining span and restarts progress
        // from the last drawn point. Stage 4 ending finishes the move.
        if (effectE >= maxDiv) {
            if (spawnTimerC >= 4) {
                return true;
            }
            spawnTimerC++;
            effectB += effectB - cameraFocusY >> 1;
            effectA += effectA - cameraFocusX >> 1;
            cameraFocusX = dragX;
            cameraFocusY = dragY;
            effectD = 0;
            effectE = 0;
        }
        // Keys 11 and 5 skip the rest, but only after the first stage.
        if ((GameCanvas.getPressedKey() == 11 || GameCanvas.getPressedKey() == 5) && spawnTimerC > 0) {
            cooldown2 = 0;
            return true;
        }
        return false;
    }

    public static String message;
    public static boolean confirmPending;
    public static int bannerPhase;
    public static int bannerTimer;
    public static String label;
    public static int panelPos;
    public static int phaseTime;
    public static int panelSpeed;
    public static int panelTarget;
    public static int moves;
    public static int pickCount;
    public static int elapsedMs;
    public static int gaugeValue;
    public static int phase2;
    public static int scoreValue;
    public static int pickA;
    public static int pickB;
    public static int bannerX;
    public static int bannerStart;
    public static int pickType;
    public static int pickResult;
    public static int currentLevel;
    public static int levelIndex;
    public static int bonusCount;
    public static int listCount;
    public static int magicSeed;
    public static int choice;
    public static boolean exiting;
    public static boolean bonusShown;
    public static int resultTimer;
    public static String caption;
    public static String footer;
    private static byte[] walkMap;
    private static byte[] flagsMap;
    private static int[][] pickRanges;
    private static int[][] pickLimits;
    public static byte[] nibbleBuffer;

    private static void updateGame() {
        boolean nowOn = false;
        if (tickCounter != 0) {
            if (tickCounter == 1) {
                barValue = fontStyle;
                progressMax = flashTimer;
            } else if (tickCounter == 2) {
                if (carLogic != null) {
                    // While inputMode is 2 or screenState is non-zero, an active panel is forced
                    // into its slide-out state.
                    if ((Actor.inputMode == 2 || screenState != 0) && actionCount != 0) {
                        actionCount = 1;
                    }
                    // playerUnit is cleared before the scan, so it stays null if no candidate
                    // qualifies. lastSelected keeps the previous selection so the scan can tell
                    // when it is unchanged.
                    lastSelected = playerUnit;
                    playerUnit = null;
                    // Candidates are tried in slot order, and the first one that qualifies ends
                    // the scan.
                    scan: for (int i = 0; i < 8; i++) {
                        if (carLogic.nearbyByType[i] != null) {
                            int actorType = Actor.typeForIndex(i);
                            Actor actor = carLogic.nearbyByType[i];
                            switch (actorType) {
                                case 4:
                                    {
                                        if (actionCount == 3 && playerUnit != null && playerUnit.type == 4
                                                || i < Actor.focusSlot && Actor.typeForIndex(Actor.focusSlot) != 56 && !Actor.isAhead(carLogic, actor)) {
                                            break;
                                        }
                                        playerUnit = actor;
                                        // When the same actor is still selected, the popup
                                        // animation and text are not restarted every tick.
                                        if (lastSelected != null && lastSelected.id == playerUnit.id && actionCount == 2) {
                                            break scan;
                                        }
                                        screens[2].play(25, -1);
                                        screens[2].setOrigin(playerUnit.screenX, playerUnit.screenY - 62);
                                        int textId = playerUnit.type + 563;
                                        // The text id is characterId + 563. For characters 14 to
                                        // 33 with state[3] equal to 1, it uses the entry 36
                                        // further on. Character 20 gives 583, or 619 in that case.
                                        message = formatMessage(getString(playerUnit.type > 13 && playerUnit.type < 34 && playerUnit.state[3] == 1 ? textId + 36 : textId));
                                        sprites[2].measureText(message);
                                        // updatePanel uses panelSpeed as the panel's open width:
                                        // the panel rests at 240 - panelSpeed.
                                        panelSpeed = SpriteSheet.getLastWidth() + 2;
                                        phaseTime = 0;
                                        if (actionCount == 1) {
                                            // The panel was already open or closing, so its
                                            // current width becomes panelTarget. State 2 then
                                            // resizes from that width to the new one instead of
                                            // sliding in again.
                                            panelTarget = 240 - panelPos;
                                            actionCount = 2;
                                        }
                                        if (actionCount == 0) {
                                            actionCount = 3;
                                            // From hidden, the panel starts at x = 240 and slides
                                            // left.
                                            panelTarget = panelSpeed;
                                            panelPos = 240;
                                        }
                                        break scan;
                                    }
                                case 16:
                                    if (i < Actor.focusSlot && Actor.typeForIndex(Actor.focusSlot) != 56 && !Actor.isAhead(carLogic, actor)) {
                                        break;
                                    }
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 17:
                                    if (i < Actor.focusSlot && Actor.typeForIndex(Actor.focusSlot) != 56 && !Actor.isAhead(carLogic, actor)) {
                                        break;
                                    }
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 22:
                                    {
                                        playerUnit = actor;
                                        if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                            break scan;
                                        }
                                        screens[3].play(43, -1);
                                        initSlots();
                                        int bit = 1;
                                        int slot = 0;
                                        // Bits 1 to 9 of state[1] are checked, and each set bit
                                        // fills the next free slot in order. For state[1] = 5
                                        // (binary 101), bits 1 and 3 fill slots 0 and 1. The bit
                                        // number is passed as the slot's id.
                                        while (bit < 10) {
                                            int nextSlot;
                                            if ((playerUnit.state[1] >> bit - 1 & 1) != 0) {
                                                int[] offset = getTargetOffset(playerUnit.worldX, playerUnit.worldY, bit);
                                                nextSlot = slot + 1;
                                                int slotX = playerUnit.screenX + offset[0];
                                                int slotY = playerUnit.screenY;
                                                initSlot(slot, slotX, offset[1] + slotY, bit, true);
                                            } else {
                                                nextSlot = slot;
                                            }
                                            bit++;
                                            slot = nextSlot;
                                        }
                                        break scan;
                                    }
                                case 26:
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 55:
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 56:
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    initSlots();
                                    initSlot(0, playerUnit.screenX + (playerUnit.state[1] >> 1) + playerUnit.state[6], playerUnit.screenY + playerUnit.state[7], playerUnit.state[3], false);
                                    screens[3].play(43, -1);
                                    break scan;
                                default:
                                    break;
                            }
                        }
                    }
                }
                updatePanel();
                // Without a type 22 or 56 selection, every slot that is not already closed or
                // closing starts closing.
                if (playerUnit == null || playerUnit.type != 56 && playerUnit.type != 22) {
                    for (int i = 0; i < 8; i++) {
                        if (slotTable[i][3] != 0 && slotTable[i][3] != 1) {
                            slotTable[i][3] = 1;
                        }
                    }
                }
                for (int i = 0; i < 8; i++) {
                    if (slotTable[i][2] != -1) {
                        if (playerUnit != null) {
                            if (playerUnit.type == 56) {
                                // Slot positions are recomputed every frame, so the slots follow
                                // the selected unit as it moves.
                                slotTable[i][0] = playerUnit.screenX + (playerUnit.state[1] >> 1) + (slotTable[i][4] >> 1) + playerUnit.state[6];
                                slotTable[i][1] = playerUnit.screenY + playerUnit.state[7];
                            } else if (playerUnit.type == 22) {
                                int[] offset = getTargetOffset(playerUnit.worldX, playerUnit.worldY, slotTable[i][2]);
                                slotTable[i][0] = playerUnit.screenX + offset[0] + (slotTable[i][4] >> 1);
                                int[] cameraOffset = slotTable[i];
                                int baseY = playerUnit.screenY;
                                cameraOffset[1] = offset[1] + baseY - 40;
                            }
                        }
                        // Slot states in column 3: 0 closed, 1 shrinking, 3 growing, 2 fully open.
                        // Column 5 is the current width and column 4 the full width.
                        if (slotTable[i][3] == 0) {
                            resetSlot(i);
                        } else if (slotTable[i][3] == 1) {
                            // frameDelta * 350 >> 10 is about 0.34 px per ms: a 50 ms frame moves
                            // 17 px. A slot at 24 px or less counts as closed.
                            if (slotTable[i][5] > 24) {
                                slotTable[i][5] -= GameCanvas.frameDelta * 350 >> 10;
                            } else {
                                slotTable[i][3] = 0;
                            }
                        } else if (slotTable[i][3] != 2 && slotTable[i][3] == 3) {
                            screens[3].play(43, -1);
                            if (slotTable[i][5] >= slotTable[i][4]) {
                                slotTable[i][5] = slotTable[i][4];
                                slotTable[i][3] = 2;
                            } else {
                                slotTable[i][5] += GameCanvas.frameDelta * 350 >> 10;
                            }
                        }
                    }
                }
                bannerTimer -= GameCanvas.frameDelta;
                // Banner phases: 0 waits for bannerTimer, 3 plays the opening animation, 2 scrolls
                // the text, 1 plays the closing animation, and then the banner is turned off.
                if (bannerPhase == 0) {
                    if (bannerTimer <= 0 && activeIndex >= 0) {
                        bannerPhase = 3;
                        screens[20].play(63, 1);
                        if (!hintDisabled && headerStyle == 0) {
                            setVisible(21, false);
                        }
                        String text = stripAccents(formatMessage(getLocalizedText(commandQueue[activeIndex][0])));
                        sprites[2].measureText(text);
                        bannerStart = SpriteSheet.getLastWidth();
                    }
                } else if (bannerPhase == 1 && screens[20].isFinished()) {
                    setBannerActive(false);
                } else if (bannerPhase == 2) {
                    // The banner closes once the scrolled text has moved far enough left, or when
                    // there is no active command.
                    if (activeIndex < 0 || bannerX + bannerStart < 120) {
                        bannerPhase = 1;
                        screens[20].play(61, 1);
                    }
                } else if (bannerPhase == 3 && screens[20].isFinished()) {
                    bannerPhase = 2;
                }
                if (bannerPhase != 0) {
                    // The text scrolls at about 88 px per second: a 40 ms frame moves 3 px.
                    bannerX -= GameCanvas.frameDelta * 90 >> 10;
                    screens[20].advance(GameCanvas.frameDelta);
                }
                if (playerUnit != null) {
                    screens[2].advance(GameCanvas.frameDelta);
                }
                if (actionCount != 0) {
                    screens[3].advance(GameCanvas.frameDelta);
                }
                int base;
                if (Actor.rankIndex == 0) {
                    base = 0;
                } else {
                    base = Actor.rankThresholds[Actor.rankIndex - 1];
                }
                // The bar shows progress within the current level band. With thresholds 100 and
                // 250, rankIndex 1 and 180 points, this gives 80 of 150. rankIndex must be a
                // valid index into rankThresholds.
                barValue = Actor.scoreDisplay - base;
                progressMax = Actor.rankThresholds[Actor.rankIndex] - base;
                screens[10].advance(GameCanvas.frameDelta);
                if (bannerText != null && !paused && !exiting) {
                    updateBanner();
                }
            } else if (tickCounter == 3) {
                updatePanel();
                if (playerUnit != null) {
                    screens[2].advance(GameCanvas.frameDelta);
                }
                if (actionCount != 0) {
                    screens[3].advance(GameCanvas.frameDelta);
                }
                int base;
                if (Actor.rankIndex == 0) {
                    base = 0;
                } else {
                    base = Actor.rankThresholds[Actor.rankIndex - 1];
                }
                barValue = Actor.scoreDisplay - base;
                progressMax = Actor.rankThresholds[Actor.rankIndex] - base;
                if (bannerText != null && !paused) {
                    updateBanner();
                }
            } else if (tickCounter == 4 || tickCounter == 5) {
                barValue = Actor.score;
                progressMax = Actor.maxScore;
                if (showBar) {
                    screens[25].advance(GameCanvas.frameDelta);
                }
                Actor.updateScoreGauge();
            }
        }
        if (tickCounter != 0) {
            // toggle the blink flag: on for one second, then off for three to five seconds
            int delta = GameCanvas.frameDelta;
            // One long frame is counted as at most 200 ms, so a stall cannot use up a whole blink
            // period at once.
            int clamped = delta > 200 ? 200 : delta;
            if ((blinkTimer -= clamped) < 0) {
                if (!cinematicRunning) {
                    nowOn = true;
                }
                cinematicRunning = nowOn;
                if (nowOn) {
                    blinkTimer = 1000;
                } else {
                    blinkTimer = GameCanvas.randomRange(3000, 5000);
                }
            }
        }
    }

    private static void drawGame() {
        if (tickCounter != 0 || loading) {
            if (tickCounter == 1) {
                drawProgressBar();
            } else if (tickCounter == 2) {
                if (!paused) {
                    if (playerUnit != null) {
                        if (playerUnit.type == 4) {
                            // Units in sequence 63 or 64 get their popup drawn lower, at 35 px
                            // above instead of 62.
                            int offsetY = playerUnit.view.sequence == 63 || playerUnit.view.sequence == 64 ? 35 : 62;
                            screens[2].setOrigin(playerUnit.screenX, playerUnit.screenY - offsetY);
                            if (playerUnit.state[9] != 6) {
                                screens[2].paint();
                            }
                        } else if (playerUnit.type == 55) {
                            // Type 55 places its popup from world coordinates converted to pixels
                            // and shifted by the layer offset, not from screenX.
                            screens[2].setOrigin(GameCanvas.fromFixed(playerUnit.worldX) - MediaLayerPlayer.getOffsetX() + (playerUnit.state[3] >> 1), GameCanvas.fromFixed(playerUnit.worldY) - MediaLayerPlayer.getOffsetY() - 20);
                            screens[2].paint();
                        } else if (playerUnit.type == 16 || playerUnit.type == 17 || playerUnit.type == 26) {
                            screens[2].setOrigin(playerUnit.screenX, playerUnit.screenY - 20);
                            screens[2].paint();
                        }
                    }
                    if (actionCount != 0) {
                        sprites[9].drawFrame(GameCanvas.graphics, 226, panelPos, 294, 0);
                        GameCanvas.graphics.setColor(0);
                        // The black 20 px bar with a white 18 px bar inside leaves a 1 px border.
                        // It runs from panelPos to the right edge at 240.
                        GameCanvas.fillRect(panelPos, 284, 240 - panelPos, 20);
                        GameCanvas.graphics.setColor(16777215);
                        GameCanvas.fillRect(panelPos, 285, 240 - panelPos, 18);
                        drawString(2, 0, message, panelPos, 294, 6);
                    }
                    if (screenState == 0) {
                        for (int i = 0; i < 8; i++) {
                            if (slotTable[i][3] != 0) {
                                sprites[9].drawFrame(GameCanvas.graphics, 226, slotTable[i][0] - slotTable[i][5], slotTable[i][1], 0);
                                GameCanvas.graphics.setColor(0);
                                // A slot's box extends left from its x by the current width, and
                                // sprite 247 caps the right end.
                                GameCanvas.fillRect(slotTable[i][0] - slotTable[i][5], slotTable[i][1] - 10, slotTable[i][5], 20);
                                GameCanvas.graphics.setColor(16777215);
                                GameCanvas.fillRect(slotTable[i][0] - slotTable[i][5], slotTable[i][1] - 9, slotTable[i][5], 18);
                                sprites[9].drawFrame(GameCanvas.graphics, 247, slotTable[i][0], slotTable[i][1], 0);
                            }
                            // Text appears only once a slot is fully open. The string id is the
                            // slot id + 1108.
                            if (slotTable[i][3] == 2) {
                                drawString(2, 0, getString(slotTable[i][2] + 1109 - 1), slotTable[i][0] - 4, slotTable[i][1], 10);
                            }
                        }
                    }
                    if (activeIndex >= 0 && bannerPhase != 0 && !hintDisabled && headerStyle == 0) {
                        if (bannerPhase != 0) {
                            screens[20].paint();
                        }
                        if (bannerPhase == 1 || bannerPhase == 3 || bannerPhase == 2) {
                            String text = formatMessage(getLocalizedText(commandQueue[activeIndex][0]));
                            // The same text is drawn twice, one pixel apart vertically, in styles
                            // 5 and 4.
                            drawString(2, 5, text, bannerX, 256, 6);
                            drawString(2, 4, text, bannerX, 255, 6);
                        }
                    }
                    if (bannerText != null) {
                        drawBanner();
                    }
                }
                int originX = screens[5].originX;
                int originY = screens[5].originY;
                screens[5].source.drawFrame(GameCanvas.graphics, 96, originX, originY, 0);
                drawLevelProgress(drawProgressBar(), originY);
                Actor car = carLogic;
                if (Actor.selectedIndex >= 0) {
                    // Actor.selectedIndex serves as a countdown in milliseconds here. The label
                    // shows above the car until it goes negative.
                    Actor.selectedIndex -= GameCanvas.frameDelta;
                    if (activeIndex >= 0) {
                        drawLabel(commandQueue[activeIndex][0] + 1, car.screenX, car.screenY - 70, false, false, 0, true);
                    }
                }
            } else if (tickCounter == 3) {
                int originX = screens[5].originX;
                int originY = screens[5].originY;
                screens[5].source.drawFrame(GameCanvas.graphics, 96, originX, originY, 0);
                drawLevelProgress(drawProgressBar(), originY);
                if (bannerText != null && !paused) {
                    drawBanner();
                }
            } else if (tickCounter == 4 || tickCounter == 5) {
                int originX = screens[7].originX;
                int originY = screens[7].originY;
                // Fixed-point scaling: the marker's share of progressMax times barScale, converted
                // to pixels. A marker at half of progressMax lands at half of barScale.
                // progressMax must be non-zero.
                int scaledPx = GameCanvas.fromFixed((Actor.scoreTrail << Config.fixedPointShift) / progressMax * barScale);
                screens[7].source.drawFrame(GameCanvas.graphics, 153, originX, originY, 0);
                screens[7].source.drawFrame(GameCanvas.graphics, 154, originX, originY, 0);
                screens[7].source.drawFrame(GameCanvas.graphics, 156, barX + scaledPx, originY, 0);
                drawProgressBar();
                int scaledBar = GameCanvas.fromFixed((barValue << Config.fixedPointShift) / progressMax * barScale);
                screens[7].source.drawFrame(GameCanvas.graphics, 155, barX + scaledPx, originY, 0);
                if (showBar) {
                    GameCanvas.beginEffect(11);
                    GameCanvas.setEffectParam(11, 1, barColor);
                    screens[25].setOrigin(barX + scaledBar - 1, 29);
                    screens[25].paint();
                    GameCanvas.endEffect();
                }
                SpriteSheet sprite = screens[6].source;
                Graphics gfx = GameCanvas.graphics;
                int x = barX + scaledBar;
                originY += 10;
                sprite.drawFrame(gfx, 97, x, originY + 4, 0);
                drawAnimations();
                if (caption != null) {
                    drawString(1, 0, caption, 120, 13, 3);
                }
                if (resultTimer > 0) {
                    // Over 1500 ms the result text fades from alpha 255 to 0 and moves down from y
                    // 40 to y 95. At 750 ms it has alpha 127 and y 68. The timer counts down here,
                    // once per draw.
                    int alpha = resultTimer * 255 / 1500;
                    GameCanvas.beginEffect(10);
                    GameCanvas.setEffectParam(10, 1, alpha);
                    int textY = 95 - resultTimer * 55 / 1500;
                    drawString(3, 0, footer, 120, textY, 17);
                    GameCanvas.endEffect();
                    resultTimer -= GameCanvas.frameDelta;
                }
            }
        }
    }

    /**
     * Panel states in actionCount: 0 hidden, 3 sliding in, 2 open (may resize), 1 sliding out. The
     * panel is open when panelPos equals 240 - panelSpeed and hidden at 240.
     */
    private static void updatePanel() {
        if (actionCount == 0) {
            message = null;
        } else if (actionCount == 1) {
            phaseTime += GameCanvas.frameDelta;
            panelPos += GameCanvas.fromFixed((phaseTime << Config.fixedPointShift) / 400 * panelSpeed);
            if (phaseTime > 400 || panelPos > 240) {
                panelPos = 240;
                actionCount = 0;
            }
        } else if (actionCount == 2) {
            if (playerUnit == null) {
                actionCount = 1;
                phaseTime = 0;
            }
            if (panelSpeed == panelTarget && panelPos != 240 - panelSpeed) {
                panelTarget = 240 - panelSpeed;
            } else if (panelSpeed != panelTarget) {
                // Resizing runs over 100 ms. The step grows with the gap between panelSpeed and
                // panelTarget. Finishing snaps the panel to its rest position and sets the target
                // to panelSpeed, which marks the resize as done.
                int t = ((phaseTime += GameCanvas.frameDelta) << Config.fixedPointShift) / 100;
                int step = GameCanvas.fromFixed((panelSpeed - panelTarget < 0 ? -(panelSpeed - panelTarget) : panelSpeed - panelTarget) * t);
                if (panelPos > 240 - panelSpeed) {
                    panelPos -= step;
                    if (phaseTime > 100 || panelPos < 240 - panelSpeed) {
                        panelPos = 240 - panelSpeed;
                        panelTarget = panelSpeed;
                    }
                } else if (panelPos < 240 - panelSpeed) {
                    panelPos = step + panelPos;
                    if (phaseTime > 100 || panelPos > 240 - panelSpeed) {
                        panelPos = 240 - panelSpeed;
                        panelTarget = panelSpeed;
                    }
                }
            } else if (playerUnit == null || playerUnit.type != 4) {
                actionCount = 1;
                phaseTime = 0;
            }
        } else if (actionCount == 3) {
            phaseTime += GameCanvas.frameDelta;
            panelPos -= GameCanvas.fromFixed((phaseTime << Config.fixedPointShift) / 400 * panelSpeed);
            if (phaseTime > 400 || panelPos < 240 - panelSpeed) {
                panelPos = 240 - panelSpeed;
                actionCount = 2;
            }
        }
    }

    /**
     * The 8 by 6 slot table is created on first use and reused after that. Every call resets all 8
     * slots.
     */
    private static void initSlots() {
        if (slotTable == null) {
            int[] dims = {8, 6};
            slotTable = (int[][]) Array.newInstance(int.class, dims);
        }
        for (int i = 0; i < 8; i++) {
            resetSlot(i);
        }
    }

    private static void buildCollisionMap() {
        int cols = MediaLayerPlayer.getTileCols();
        int rows = MediaLayerPlayer.getTileRows();
        // Cells are indexed row-major as j * cols + i: with 20 columns, tile (3, 2) is index 43.
        // The arrays have one spare row and column beyond that.
        GameScreen.walkMap = new byte[(rows + 1) * (cols + 1)];
        flagsMap = new byte[(rows + 1) * (cols + 1)];
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                int tileId = MediaLayerPlayer.sampleAt(0, i, j);
                byte[] walk;
                int idx;
                byte value;
                if (tileId >= 255) {
                    walk = GameScreen.walkMap;
                    idx = j * cols + i;
                    value = 0;
                } else {
                    walk = GameScreen.walkMap;
                    idx = j * cols + i;
                    value = tileId >= 65535 ? (byte) 0 : mapTypeCode(decodedBytes[tileId]);
                }
                walk[idx] = value;
                // The second layer is read only when layerKinds for the chapter is 2. Kind 9 sets both
                // bit 1 in walkMap and bit 8 in flagsMap.
                if (layerKinds[chapter] == 2) {
                    int flagId = MediaLayerPlayer.sampleAt(1, i, j);
                    if (flagId < 255) {
                        if (flagId >= 65535) {
                            GameScreen.walkMap[j * cols + i] = 0;
                            flagsMap[j * cols + i] = 0;
                        } else {
                            byte kind = mapTypeCode(nibbleBuffer[flagId]);
                            if (kind == 1 || kind == 9) {
                                GameScreen.walkMap[j * cols + i] |= 1;
                            }
                            if (kind == 8 || kind == 9) {
                                flagsMap[j * cols + i] |= 8;
                            }
                        }
                    }
                }
            }
        }
        collisionMap = GameScreen.walkMap;
        flagsB = flagsMap;
    }

    private static void drawAnimations() {
        for (int i = 0; i < 50; i++) {
            int[] anim = animations[i];
            if (anim[9] > 0) {
                // Slot fields: column 9 above zero marks the slot active, 0 is the sheet, 1 the
                // animation, 2 a frame counter wrapped by the frame count, and 3 and 4 the
                // position before pixel conversion.
                sprites[anim[0]].paintAnimFrame(GameCanvas.graphics, anim[1], anim[2] % sprites[anim[0]].getFrameCount(anim[1]), GameCanvas.fromFixed(anim[3]), GameCanvas.fromFixed(anim[4]), 0);
                if (!GameCanvas.paused && !paused) {
                    // Frames advance once per draw call rather than by elapsed time, and they stop
                    // while either pause flag is set.
                    anim[2]++;
                }
            }
        }
    }

    private static void initLevel() {
        setTickState(6, true);
        bonusShown = false;
        screens[31] = new MediaLayerPlayer(sprites[32], 0, 0);
        screens[31].play(0, -1);
        if (deck == null) {
            int[] dims = {10, 8};
            deck = (int[][]) Array.newInstance(int.class, dims);
        }
        int pickIndex = 0;
        int usedMask = 0;
        // This builds 10 question rows of 8 ints each. Column 0 is operand A, 1 the type or pick,
        // 2 operand B, 3 the answer, and 4 to 7 the four choices.
        for (int slot = 0; slot < 10; slot++) {
            if (randomMode) {
                pickIndex = GameCanvas.randomRange(0, 10);
                // Each pickIndex is used at most once, tracked as one bit of usedMask. A repeat
                // draw steps slot back and retries, so the loop can take more than 10 passes.
                if ((1 << pickIndex & usedMask) != 0) {
                    slot--;
                    continue;
                }
                usedMask |= 1 << pickIndex;
                pickType = pickIndex;
                GameScreen.pickResult = pickIndex * 5 + 1296;
                deck[slot][1] = pickType;
                deck[slot][3] = GameScreen.pickResult;
            } else {
                pickType = GameCanvas.randomRange(0, 4);
                // Two rows in a row never have the same operation type.
                if (slot > 0 && pickType == deck[slot - 1][1]) {
                    slot--;
                    continue;
                }
                GameScreen.pickA = GameCanvas.randomRange(0, pickRanges[pickType][1] - pickRanges[pickType][0]) + pickRanges[pickType][0];
                pickB = -1;
                if (pickType == 0) {
                    // b is bounded by pickLimits[0][1] - pickA, so the sum pickA + b stays within
                    // that limit.
                    pickB = GameCanvas.randomRange(0, pickLimits[pickType][1] - GameScreen.pickA - pickLimits[pickType][0]) + pickLimits[pickType][0];
                    GameScreen.pickResult = GameScreen.pickA + pickB;
                    if (GameCanvas.randomRange(0, 2) == 0) {
                        int swap = GameScreen.pickA;
                        GameScreen.pickA = pickB;
                        pickB = swap;
                    }
                } else if (pickType == 1) {
                    // b is drawn no larger than pickA, so the difference is not negative as long
                    // as pickLimits[1][0] is not above pickA.
                    pickB = GameCanvas.randomRange(0, GameScreen.pickA - pickLimits[pickType][0]) + pickLimits[pickType][0];
                    GameScreen.pickResult = GameScreen.pickA - pickB;
                } else if (pickType == 2) {
                    // Dividing the limit by pickA bounds b, so the product stays within
                    // pickLimits[2][1]. This needs pickA to be non-zero.
                    pickB = GameCanvas.randomRange(0, pickLimits[pickType][1] / GameScreen.pickA - pickLimits[pickType][0]) + pickLimits[pickType][0];
                    GameScreen.pickResult = GameScreen.pickA * pickB;
                    if (GameCanvas.randomRange(0, 2) == 0) {
                        int swap = GameScreen.pickA;
                        GameScreen.pickA = pickB;
                        pickB = swap;
                    }
                } else if (pickType == 3) {
                    int[] divisors = SpriteSheet.createBuffer((int[]) null);
                    listCount = 0;
                    // Only exact divisors of pickA are collected, so the division has no
                    // remainder. For pickA 12 the list is 1, 2, 3, 4, 6, 12. The list is never
                    // empty because 1 always divides. pickA must be at least 1 and fit the buffer.
                    for (int divisor = 1; divisor <= GameScreen.pickA; divisor++) {
                        if (GameScreen.pickA % divisor == 0) {
                            divisors[listCount++] = divisor;
                        }
                    }
                    pickB = divisors[GameCanvas.randomRange(0, listCount)];
                    GameScreen.pickResult = GameScreen.pickA / pickB;
                }
                deck[slot][0] = GameScreen.pickA;
                deck[slot][1] = pickType;
                deck[slot][2] = pickB;
                deck[slot][3] = GameScreen.pickResult;
            }
            // If two rows in a row have the same answer, the row is rebuilt by stepping slot back.
            // The loop's slot++ then redoes the same row.
            if (slot > 0 && deck[slot][3] == deck[slot - 1][3]) {
                slot--;
            } else {
                // put the answer into a random choice slot; the other choice slots get distinct decoys
                deck[slot][4] = 0;
                deck[slot][5] = 0;
                deck[slot][6] = 0;
                deck[slot][7] = 0;
                int value = GameScreen.pickResult;
                // The high bit on column 3 marks the row as built. The correct choice keeps its
                // value in the low bits plus bit 27 (0x8000000), so only the answer carries that
                // flag.
                deck[slot][3] |= 0x80000000;
                int tag = GameCanvas.randomRange(4, 8);
                deck[slot][tag] = 0x8000000 | value;
                int sub = 4;
                while (sub < 8) {
                    if (sub == tag) {
                        sub++;
                        continue;
                    }
                    if (randomMode) {
                        // In random mode the choices are ids next to the answer: pickIndex 3 gives
                        // the answer 1311 and decoys from 1312 upward.
                        deck[slot][sub] = pickIndex * 5 + 1297 + GameCanvas.randomRange(0, 3);
                    } else {
                        // A decoy keeps the answer's tens and gets a random units digit. For an
                        // answer of 47 that gives 41 to 49, so it looks close to the answer.
                        deck[slot][sub] = value / 10 * 10 + GameCanvas.randomRange(1, 10);
                    }
                    // Values are compared under the 0xfffff mask, so the flagged answer counts by
                    // its value. A decoy that matches the answer or another filled column is
                    // redrawn in the same column; the loop ends only when enough distinct values
                    // exist.
                    if (deck[slot][sub] == (deck[slot][4] & 0xfffff) && sub != 4 || deck[slot][sub] == (deck[slot][5] & 0xfffff) && sub != 5
                            || deck[slot][sub] == (deck[slot][6] & 0xfffff) && sub != 6
                            || deck[slot][sub] == (deck[slot][7] & 0xfffff) && sub != 7) {
                        continue;
                    }
                    sub++;
                }
            }
        }
        // The per-level counters are reset only after the deck is built. pickResult is cleared
        // because the loop above used it as scratch.
        moves = 0;
        currentLevel = 0;
        GameScreen.pickResult = 0;
        levelIndex = 0;
        bonusCount = 0;
        pickCount = 0;
        elapsedMs = 0;
        gaugeValue = 0;
        phase2 = 0;
        scoreValue = 0;
        choice = -1;
        magicSeed = 1481;
        label = "";
        confirmPending = false;
        comboCount = 0;
    }

/**
 * Holds the game state as static fields. applyOption writes it into the 593-byte "HUHS" record and
 * readSave reads it back. Both use the same fixed byte offsets, so any offset change must be made
 * in both methods.
 */
	public static int collectedMask;
	public static byte[] cachedSave;
	static int activeCount;
	public static boolean storedFlag;
	public static boolean defaultPending;
	public static boolean resetRequested;
	public static boolean storedOption;
	public static int characterId;
	public static int[] activeSlots;
	public static int[] itemCounts;
	public static int lifetimeA;
	public static int lifetimeB;
	public static int levelIndex2;
	public static boolean progressFlag;
	public static int coinTotal;
	static Actor[] activeActors;
	static Actor[] enemySlots;
	public static int[] rankTable = new int[5];

	/**
	 * Writes the "HUHS" record. Every path first rewrites the settings header (bytes 0-4, 6 and 7;
	 * byte 5 is never touched). The whole progress block is written only in game modes 4, 15 and
	 * 25, and only when no reset, default or dirty flag is set. Any exception is appended to
	 * errorLog and not rethrown.
	 */
	private static void applyOption() {
		try {
			byte[] buf1;
			// A reset or first-run default starts from a zeroed 593-byte buffer. Only chapter,
			// character and collected mask are kept from the current state.
			if(fastMode && defaultPending || resetRequested) {
				buf1 = new byte[593];
				buf1[8] = (byte)chapterId;
				buf1[173] = (byte)characterId;
				buf1[174] = (byte)collectedMask;
			} else if(cachedSave != null) {
				buf1 = cachedSave;
			} else {
				buf1 = GameCanvas.readRecord("HUHS");
			}

			// This must stay 21, the same version byte readSave checks for. A mismatch makes the
			// next load discard the record and write defaults.
			buf1[0] = 21;
			buf1[1] = (byte)currencyMode;
			buf1[2] = (byte)(audioEnabled?1:0);
			buf1[3] = (byte)MediaLayerPlayer.masterVolume;
			buf1[4] = (byte)(debugLogging?1:0);
			buf1[6] = (byte)(hasSave?1:0);
			buf1[7] = (byte)(hintDisabled?1:0);
			// The flags are cleared before the write, so a failed write does not leave the reset
			// pending.
			if(fastMode && defaultPending || resetRequested || dirtyFlag3 || gameMode != 4 && gameMode != 15 && gameMode != 25) {
				defaultPending = false;
				resetRequested = false;
				GameCanvas.writeRecord("HUHS", buf1);
			} else {
				buf1[8] = (byte)chapterId;
				buf1[13] = (byte)chapter;
				buf1[242] = (byte)activeIndex;
				buf1[243] = (byte)activeCount;
				buf1[14] = (byte)(busy2?1:0);
				buf1[15] = (byte)(progressFlag?1:0);
				buf1[16] = (byte)(bonusUnlocked2?1:0);
				buf1[17] = (byte)autosaveSlot;
				buf1[18] = (byte)levelIndex2;
				buf1[173] = (byte)characterId;
				buf1[174] = (byte)collectedMask;
				buf1[584] = (byte)bonusCount2;
				buf1[220] = (byte)Actor.variant;
				buf1[221] = (byte)Actor.groupAction;
				buf1[175] = (byte)(cheatFlag?1:0);
				buf1[172] = (byte)(hasBonus?1:0);
				// Multi-byte ints are stored big-endian, high byte first. For example, 300
				// (0x0000012C) is stored as 0, 0, 1, 44.
				buf1[154] = (byte)(actionCount2 >> 24);
				buf1[155] = (byte)(actionCount2 >>> 16);
				buf1[156] = (byte)(actionCount2 >>> 8);
				buf1[157] = (byte)actionCount2;
				buf1[158] = (byte)(exitCode >> 24);
				buf1[159] = (byte)(exitCode >>> 16);
				buf1[160] = (byte)(exitCode >>> 8);
				buf1[161] = (byte)exitCode;
				buf1[162] = (byte)(storedFlag?1:0);
				buf1[163] = (byte)(storedOption?1:0);
				buf1[164] = (byte)(lifetimeA >> 24);
				buf1[165] = (byte)(lifetimeA >>> 16);
				buf1[166] = (byte)(lifetimeA >>> 8);
				buf1[167] = (byte)lifetimeA;
				buf1[168] = (byte)(lifetimeB >> 24);
				buf1[169] = (byte)(lifetimeB >>> 16);
				buf1[170] = (byte)(lifetimeB >>> 8);
				buf1[171] = (byte)lifetimeB;
				buf1[9] = (byte)(coinTotal >> 24);
				buf1[10] = (byte)(coinTotal >>> 16);
				buf1[11] = (byte)(coinTotal >>> 8);
				buf1[12] = (byte)coinTotal;
				buf1[150] = (byte)(armorBits >> 24);
				buf1[151] = (byte)(armorBits >>> 16);
				buf1[152] = (byte)(armorBits >>> 8);
				buf1[153] = (byte)armorBits;
				buf1[216] = (byte)(flagBits >> 24);
				buf1[217] = (byte)(flagBits >>> 16);
				buf1[218] = (byte)(flagBits >>> 8);
				buf1[219] = (byte)flagBits;
				buf1[19] = (byte)(bonusX >> 24);
				buf1[20] = (byte)(bonusX >>> 16);
				buf1[21] = (byte)(bonusX >>> 8);
				buf1[22] = (byte)bonusX;
				buf1[222] = (byte)(Actor.groupSize >> 24);
				buf1[223] = (byte)(Actor.groupSize >>> 16);
				buf1[224] = (byte)(Actor.groupSize >>> 8);
				buf1[225] = (byte)Actor.groupSize;
				buf1[234] = (byte)(Actor.animState >> 24);
				buf1[235] = (byte)(Actor.animState >>> 16);
				buf1[236] = (byte)(Actor.animState >>> 8);
				buf1[237] = (byte)Actor.animState;
				buf1[238] = (byte)(Actor.phase >> 24);
				buf1[239] = (byte)(Actor.phase >>> 16);
				buf1[240] = (byte)(Actor.phase >>> 8);
				buf1[241] = (byte)Actor.phase;
				buf1[580] = (byte)(Actor.comboCount >> 24);
				buf1[581] = (byte)(Actor.comboCount >>> 16);
				buf1[582] = (byte)(Actor.comboCount >>> 8);
				buf1[583] = (byte)Actor.comboCount;
				int i1 = Actor.equippedMask(true);
				buf1[226] = (byte)(i1 >> 24);
				buf1[227] = (byte)(i1 >>> 16);
				buf1[228] = (byte)(i1 >>> 8);
				buf1[229] = (byte)i1;
				i1 = Actor.equippedMask(false);
				buf1[230] = (byte)(i1 >> 24);
				buf1[231] = (byte)(i1 >>> 16);
				buf1[232] = (byte)(i1 >>> 8);
				buf1[233] = (byte)i1;

				// Offsets 23-90 hold 17 ints, 4 bytes each: 23 + 17*4 = 91.
				for(int i2 = 0; i2 < 17; i2 = i2 + 1) {
					buf1[(i2 << 2) + 23] = (byte)(itemCounts[i2] >> 24);
					buf1[(i2 << 2) + 23 + 1] = (byte)(itemCounts[i2] >>> 16);
					buf1[(i2 << 2) + 23 + 2] = (byte)(itemCounts[i2] >>> 8);
					buf1[(i2 << 2) + 23 + 3] = (byte)itemCounts[i2];
				}

				// Each of the 3 rows holds 28 ints, which is 112 bytes. The rows fill offsets
				// 244-579, and 244 + 3*112 = 580 is where comboCount starts.
				for(int i3 = 0; i3 < 3; i3 = i3 + 1) {
					for(int i4 = 0; i4 < 28; i4 = i4 + 1) {
						buf1[i3 * 112 + 244 + (i4 << 2)] = (byte)(commandQueue[i3][i4] >> 24);
						buf1[i3 * 112 + 244 + (i4 << 2) + 1] = (byte)(commandQueue[i3][i4] >>> 16);
						buf1[i3 * 112 + 244 + (i4 << 2) + 2] = (byte)(commandQueue[i3][i4] >>> 8);
						buf1[i3 * 112 + 244 + (i4 << 2) + 3] = (byte)commandQueue[i3][i4];
					}
				}

				// Offsets 106-129 hold 6 ints. The next block begins at 130.
				for(int i5 = 0; i5 < 6; i5 = i5 + 1) {
					buf1[(i5 << 2) + 106] = (byte)(accessoryBits[i5] >> 24);
					buf1[(i5 << 2) + 106 + 1] = (byte)(accessoryBits[i5] >>> 16);
					buf1[(i5 << 2) + 106 + 2] = (byte)(accessoryBits[i5] >>> 8);
					buf1[(i5 << 2) + 106 + 3] = (byte)accessoryBits[i5];
				}

				// Offsets 130-149 hold 5 ints, ending just before actionCount2 at 154.
				for(int i6 = 0; i6 < 5; i6 = i6 + 1) {
					buf1[(i6 << 2) + 130] = (byte)(rankTable[i6] >> 24);
					buf1[(i6 << 2) + 130 + 1] = (byte)(rankTable[i6] >>> 16);
					buf1[(i6 << 2) + 130 + 2] = (byte)(rankTable[i6] >>> 8);
					buf1[(i6 << 2) + 130 + 3] = (byte)rankTable[i6];
				}

				for(int i7 = 0; i7 < 10; i7 = i7 + 1) {
					// A null array is written as all 0xFF bytes, so each slot reads back as -1.
					// readSave turns a first slot of -1 back into null.
					if(activeSlots == null) {
						buf1[(i7 << 2) + 176] = -1;
						buf1[(i7 << 2) + 176 + 1] = -1;
						buf1[(i7 << 2) + 176 + 2] = -1;
						buf1[(i7 << 2) + 176 + 3] = -1;
					} else {
						buf1[(i7 << 2) + 176] = (byte)(activeSlots[i7] >> 24);
						buf1[(i7 << 2) + 176 + 1] = (byte)(activeSlots[i7] >>> 16);
						buf1[(i7 << 2) + 176 + 2] = (byte)(activeSlots[i7] >>> 8);
						buf1[(i7 << 2) + 176 + 3] = (byte)activeSlots[i7];
					}
				}

				// The name uses the platform default charset. It is cut to 8 bytes at 585-592,
				// which is the end of the 593-byte record, and shorter names are padded with
				// zeros.
				byte[] buf3 = playerName.getBytes();
				(new StringBuffer()).append("char_name.length: ").append(buf3.length);

				for(int i8 = 0; i8 < 8; i8 = i8 + 1) {
					if(i8 < buf3.length) {
						buf1[i8 + 585] = buf3[i8];
					} else {
						buf1[i8 + 585] = 0;
					}
				}

				GameCanvas.writeRecord("HUHS", buf1);
			}
		} catch (Exception e) {
			errorLog = errorLog + " " + e;
		}

	}

	/**
	 * Reads only two of the 7 big-endian ints that start at offset 13 of "HUHSOD". Index 1 is at
	 * offset 17 and index 4 is at offset 29. A missing record changes nothing.
	 */
	private static void loadCounters() {
		try {
			byte[] buf2 = GameCanvas.readRecord("HUHSOD");
			if(buf2 != null) {
				int i = 13;
				for(int i2 = 0; i2 < 7; i2 = i2 + 1) {
					if(i2 == 1) {
						selectedIndex = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
					}

					if(i2 == 4) {
						selectedMode = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
					}

					i += 4;
				}
			}
		} catch (Exception e) {
			errorLog = errorLog + " " + e;
		}
	}

	/**
	 * "HUHSOD" is read as one sequential stream with no per-slot offsets. Null slots take no
	 * bytes, so the data only lines up if the same slots are non-null as when it was written.
	 */
	private static void loadSlots() {
		try {
			byte[] buf2 = GameCanvas.readRecord("HUHSOD");
			if(buf2 != null) {
				int i = 0;
				for(int i2 = 0; i2 < enemySlots.length; i2 = i2 + 1) {
					if(enemySlots[i2] != null) {
						// The first id mismatch stops the restore. Slots already processed keep
						// their restored values, and the rest keep their current ones.
						if(enemySlots[i2].id != ((buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF)) {
							return;
						}

						i += 4;
						enemySlots[i2].worldX = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
						i += 4;
						enemySlots[i2].worldY = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
						i += 4;
						// Only enemy slots carry this one-byte hidden flag. Active actors go
						// straight from worldY to their state ints.
						enemySlots[i2].hidden = buf2[i] == 1;
						i = i + 1;
						if(enemySlots[i2].state != null) {
							// The number of ints read equals the slot's current state length. A
							// record that is too short throws, the exception is logged, and a
							// partial restore remains.
							for(int i3 = 0; i3 < enemySlots[i2].state.length; i3 = i3 + 1) {
								enemySlots[i2].state[i3] = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
								i += 4;
							}
						}
					}
				}

				for(int i4 = 0; i4 < activeActors.length; i4 = i4 + 1) {
					if(activeActors[i4] != null) {
						if(activeActors[i4].id != ((buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF)) {
							return;
						}

						i += 4;
						activeActors[i4].worldX = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
						i += 4;
						activeActors[i4].worldY = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
						i += 4;
						if(activeActors[i4].state != null) {
							for(int i5 = 0; i5 < activeActors[i4].state.length; i5 = i5 + 1) {
								activeActors[i4].state[i5] = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
								i += 4;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			errorLog = errorLog + " " + e;
		}

	}

	// A valid "HUHS" record is 593 bytes long and starts with version byte 21; otherwise defaults are written.
	private static void readSave() {
		boolean z = true;
		try {
			cachedSave = GameCanvas.readRecord("HUHS");
			// Both the length check and the version check must pass before any field is read.
			// Otherwise the else branch writes a default record.
			if(cachedSave != null && cachedSave.length == 593 && cachedSave[0] == 21) {
				// Single-byte fields are read as signed values. A stored value of 128-255
				// therefore comes back as a negative number.
				currencyMode = cachedSave[1];
				audioEnabled = cachedSave[2] == 1;

				// A failure to set the volume is logged without stopping the rest of the load.
				try {
					MediaLayerPlayer.setMasterVolume(cachedSave[3]);
				} catch (Exception e) {
					errorLog = errorLog + " " + e;
				}

				debugLogging = cachedSave[4] == 1;
				// An id that indexOfId does not recognise falls back to 0.
				if(indexOfId(currencyMode) == -1) {
					currencyMode = 0;
				}

				hasSave = cachedSave[6] == 1;
				hintDisabled = cachedSave[7] == 1;
				int i3;
				// When bonusActive3 is false, only a few identity fields are restored, and only if
				// dirtyFlag3 is set.
				if(!bonusActive3) {
					if(dirtyFlag3) {
						Actor.variant = cachedSave[220];
						chapterId = cachedSave[8];
						characterId = cachedSave[173];
						collectedMask = cachedSave[174];
						hasBonus = cachedSave[172] == 1?z:false;
						byte[] buf5 = new byte[8];

						for(i3 = 0; i3 < 8; i3 = i3 + 1) {
							buf5[i3] = cachedSave[i3 + 585];
						}

						// Padding zeros from a short name are not stripped here.
						playerName = new String(buf5);
					}
				} else {
					chapterId = cachedSave[8];
					characterId = cachedSave[173];
					chapter = cachedSave[13];
					autosaveSlot = cachedSave[17];
					levelIndex2 = cachedSave[18];
					busy2 = cachedSave[14] == 1;
					progressFlag = cachedSave[15] == 1;
					bonusUnlocked2 = cachedSave[16] == 1;
					collectedMask = cachedSave[174];
					bonusCount2 = cachedSave[584];
					hasBonus = cachedSave[172] == 1;
					cheatFlag = cachedSave[175] == 1;
					coinTotal = (cachedSave[9] & 0xFF) << 24 | (cachedSave[10] & 0xFF) << 16 | (cachedSave[11] & 0xFF) << 8 | cachedSave[12] & 0xFF;
					flagBits = (cachedSave[216] & 0xFF) << 24 | (cachedSave[217] & 0xFF) << 16 | (cachedSave[218] & 0xFF) << 8 | cachedSave[219] & 0xFF;
					armorBits = (cachedSave[150] & 0xFF) << 24 | (cachedSave[151] & 0xFF) << 16 | (cachedSave[152] & 0xFF) << 8 | cachedSave[153] & 0xFF;
					bonusX = (cachedSave[19] & 0xFF) << 24 | (cachedSave[20] & 0xFF) << 16 | (cachedSave[21] & 0xFF) << 8 | cachedSave[22] & 0xFF;
					actionCount2 = (cachedSave[154] & 0xFF) << 24 | (cachedSave[155] & 0xFF) << 16 | (cachedSave[156] & 0xFF) << 8 | cachedSave[157] & 0xFF;
					if(screens != null && screens[23] != null) {
						if(actionCount2 > 1000) {
							screens[23].play(67, -1);
						} else if(actionCount2 > 0) {
							screens[23].play(68, -1);
						}
					}

					exitCode = (cachedSave[158] & 0xFF) << 24 | (cachedSave[159] & 0xFF) << 16 | (cachedSave[160] & 0xFF) << 8 | cachedSave[161] & 0xFF;
					storedFlag = cachedSave[162] == 1;
					storedOption = cachedSave[163] == 1;
					lifetimeA = (cachedSave[164] & 0xFF) << 24 | (cachedSave[165] & 0xFF) << 16 | (cachedSave[166] & 0xFF) << 8 | cachedSave[167] & 0xFF;
					lifetimeB = (cachedSave[168] & 0xFF) << 24 | (cachedSave[169] & 0xFF) << 16 | (cachedSave[170] & 0xFF) << 8 | cachedSave[171] & 0xFF;
					if(actionCount2 > 0) {
						bonusUnlocked = z;
						bonusPending = z;
					}

					Actor.groupAction = cachedSave[221];
					Actor.variant = cachedSave[220];
					// Both fields take the same stored value.
					Actor.groupSize = Actor.firstSlot = (cachedSave[222] & 0xFF) << 24 | (cachedSave[223] & 0xFF) << 16 | (cachedSave[224] & 0xFF) << 8 | cachedSave[225] & 0xFF;
					Actor.animState = (cachedSave[234] & 0xFF) << 24 | (cachedSave[235] & 0xFF) << 16 | (cachedSave[236] & 0xFF) << 8 | cachedSave[237] & 0xFF;
					Actor.phase = (cachedSave[238] & 0xFF) << 24 | (cachedSave[239] & 0xFF) << 16 | (cachedSave[240] & 0xFF) << 8 | cachedSave[241] & 0xFF;
					Actor.comboCount = (cachedSave[580] & 0xFF) << 24 | (cachedSave[581] & 0xFF) << 16 | (cachedSave[582] & 0xFF) << 8 | cachedSave[583] & 0xFF;
					byte[] buf6 = new byte[8];

					for(i3 = 0; i3 < 8; i3 = i3 + 1) {
						buf6[i3] = cachedSave[i3 + 585];
					}

					playerName = new String(buf6);
					// Slot bits, item counts, queues, accessories, ranks and active slots are
					// restored only in mode 4, phase 1. In any other mode they keep their
					// in-memory values.
					if(gameMode == 4 && phase == 1) {
						Actor.equipFromMask((cachedSave[226] & 0xFF) << 24 | (cachedSave[227] & 0xFF) << 16 | (cachedSave[228] & 0xFF) << 8 | cachedSave[229] & 0xFF, z);
						Actor.equipFromMask((cachedSave[230] & 0xFF) << 24 | (cachedSave[231] & 0xFF) << 16 | (cachedSave[232] & 0xFF) << 8 | cachedSave[233] & 0xFF, false);

						int i7;
						for(i7 = 0; i7 < 17; i7 = i7 + 1) {
							itemCounts[i7] = (cachedSave[(i7 << 2) + 23] & 0xFF) << 24 | (cachedSave[(i7 << 2) + 23 + 1] & 0xFF) << 16 | (cachedSave[(i7 << 2) + 23 + 2] & 0xFF) << 8 | cachedSave[(i7 << 2) + 23 + 3] & 0xFF;
						}

						activeIndex = cachedSave[242];
						activeCount = cachedSave[243];

						for(i7 = 0; i7 < 3; i7 = i7 + 1) {
							for(int i8 = 0; i8 < 28; i8 = i8 + 1) {
								commandQueue[i7][i8] = (cachedSave[i7 * 112 + 244 + (i8 << 2)] & 0xFF) << 24 | (cachedSave[i7 * 112 + 244 + (i8 << 2) + 1] & 0xFF) << 16 | (cachedSave[i7 * 112 + 244 + (i8 << 2) + 2] & 0xFF) << 8 | cachedSave[i7 * 112 + 244 + (i8 << 2) + 3] & 0xFF;
							}
						}

						for(i7 = 0; i7 < 6; i7 = i7 + 1) {
							accessoryBits[i7] = (cachedSave[(i7 << 2) + 106] & 0xFF) << 24 | (cachedSave[(i7 << 2) + 106 + 1] & 0xFF) << 16 | (cachedSave[(i7 << 2) + 106 + 2] & 0xFF) << 8 | cachedSave[(i7 << 2) + 106 + 3] & 0xFF;
						}

						for(i7 = 0; i7 < 5; i7 = i7 + 1) {
							rankTable[i7] = (cachedSave[(i7 << 2) + 130] & 0xFF) << 24 | (cachedSave[(i7 << 2) + 130 + 1] & 0xFF) << 16 | (cachedSave[(i7 << 2) + 130 + 2] & 0xFF) << 8 | cachedSave[(i7 << 2) + 130 + 3] & 0xFF;
						}

						activeSlots = new int[10];

						for(i7 = 0; i7 < 10; i7 = i7 + 1) {
							activeSlots[i7] = (cachedSave[(i7 << 2) + 176] & 0xFF) << 24 | (cachedSave[(i7 << 2) + 176 + 1] & 0xFF) << 16 | (cachedSave[(i7 << 2) + 176 + 2] & 0xFF) << 8 | cachedSave[(i7 << 2) + 176 + 3] & 0xFF;
						}

						if(activeSlots[0] == -1) {
							activeSlots = null;
						}
					}
				}
			} else {
				// Setting fastMode and defaultPending makes applyOption build a fresh 593-byte
				// record instead of reusing the invalid one.
				fastMode = z;
				hasSave = false;
				defaultPending = z;
				audioEnabled = false;
				debugLogging = false;
				hintDisabled = false;
				applyOption();
			}
		} catch (Exception e) {
			errorLog = errorLog + " " + e;
		}

	}

/**
 * Nearly all state is static, so every instance shares it.
 */
    public static SpriteSheet activeSprite;
    public static int cursorFrame;
    static int[][] trackedSlots;
    public static int menuTransition;
    public static int menuHeight;
    public static int menuCellX;
    public static int menuCellY;
    public static boolean menuLocked;
    public static int animFrame;
    public static int cursorLayer;
    public static int messageTimer;
    public static int rewardTimer;
    public static int menuOffset;
    public static int panelElapsed;
    public static int panelPage;
    public static boolean revealAll;
    public static int timerElapsed;
    public static int timerLimit;
    public static int[] stateValues;
    public static boolean hintsEnabled;
    public static String lineText;
    public static int timerStep;
    static int[] scriptCounter;
    static int[] eventIds;
    static int[] eventValues;
    static int idleAnimation;
    public static String questionText;
    static int activeEventValue;
    public static boolean panelOpen;
    static int activeEventIndex;
    static int activeEventFlags;
    static int trackedCount;
    static int trackedSelection;
    public static boolean transitionPending;
    public static int progressLevel;
    public static int[] flagWords;
    /**
     * Ten entries, with -1 marking a free entry. Entries are filled from index 0.
     */
    public static int[] eventQueue;
    public static int menuDelay;
    public static int pendingAmount;
    static byte[] eventFlags;
    public static int selectedFrame;
    public static int highlightFrame;
    public static int plainFrame;
    public static boolean eventWaiting;
    private static String[] operatorSymbols;
    private static int[][] hintTable;
    /**
     * The low 28 bits are a string id. Bits 31 and 29 are flags that change the palette and icon
     * frame in drawMenu.
     */
    private static int[] numberedMenu;
    public static final int[] lifeSpacingTable;
    static int blockCount;
    static int commandDataSize;
    static int dialogCount;
    static int choiceCount;
    public static int pendingId;
    public static int[] activeNpcs = {-1, -1, -1, -1, -1};
    public static short[] savedPalette = new short[1];

    private static void drawMenu(int x, int y, int anchor, int style, int colors, int lineHeight) {
        int shadowPass = 0;
        if ((style & 1) == 1) {
            menuCellX = screens[11].sequence;
            menuCellY = screens[11].frame;
            selectedFrame = screens[11].source.getFrameIndex(menuCellX, menuCellY);
            highlightFrame = screens[11].source.getFrameIndex(3, menuCellY);
            plainFrame = screens[11].source.getFrameIndex(0, 0);
        }
        if ((style & 2) != 0) {
            shadowPass = 1;
        }
        if ((anchor & 2) == 2) {
            int shownRows;
            if (itemCount < visibleRows) {
                shownRows = itemCount;
            } else {
                shownRows = visibleRows;
            }
            shownRows--;
            // Centers the visible rows on y by moving up half a line per extra row. For example, 5
            // rows with lineHeight 20 move up 4 * 10 = 40.
            y -= shownRows * (lineHeight >> 1);
        }
        int drawX = x;
        int drawY = y;
        for (int row = 0; row < (itemCount < visibleRows ? itemCount : visibleRows); row++) {
            // Java % keeps the sign, so a negative scrollOffset gives a negative item and that row
            // is left blank. With zero items the loop never runs, so the modulo never sees zero.
            int item = (scrollOffset + row) % itemCount;
            // The palette follows the absolute position rather than the row, so colors move with
            // their items when the list scrolls.
            int paletteIndex = (scrollOffset + row) % 5;
            if ((style & 1) == 1) {
                screens[11].source.setPalette(paletteIndex);
            }
            if ((style & 8) == 8) {
                drawX = x;
            }
            if (item >= 0) {
                String s;
                if (itemIds != null) {
                    s = getString(itemFlags[item] & 0xfffffff);
                } else {
                    s = new StringBuffer().append(getString(0)).append(" ").append(item + 1).toString();
                }
                // In the numbered menu, "%i" is replaced by the 1-based item number, or the number
                // is appended when the text has no "%i". For example, "Slot %i" for item 2 becomes
                // "Slot 3".
                if (itemIds != null && itemIds == numberedMenu) {
                    int indexOf = s.indexOf("%i");
                    if (indexOf < 0) {
                        s = new StringBuffer().append(s).append(" ").append(item + 1).toString();
                    } else {
                        StringBuffer buffer = new StringBuffer().append(s.substring(0, indexOf)).append(item + 1);
                        indexOf += 2;
                        s = buffer.append(s.substring(indexOf, s.length())).toString();
                    }
                }
                if ((itemFlags[item] & 0xfffffff) == 86 && gameMode == 6) {
                    s = "Conversations";
                }
                if ((style & 0x80) == 128) {
                    s = stripAccents(s);
                }
                if ((style & 0x40) != 64) {
                    s = stripAccents(s);
                }
                sprites[2].measureText(s);
                // getLastWidth reports the most recent measurement, so nothing may measure text
                // between here and the icon placement below.
                int textWidth = SpriteSheet.getLastWidth();
                if ((itemFlags[item] & 0x80000000) == Integer.MIN_VALUE) {
                    if ((style & 2) == 2) {
                        sprites[2].setPalette(shadowPass != 0 ? 8 : 2);
                    } else if ((0xf0000 & colors) != 0) {
                        // Each palette override is a 4-bit field in colors holding palette + 1,
                        // with 0 meaning the default. Bits 12-15 serve items with bit 29, bits
                        // 16-19 items with bit 31, bits 20-23 unselected rows and bits 24-27 the
                        // selected row. For example, colors 0x03000000 gives the selected row
                        // palette 2.
                        sprites[2].setPalette((0xf0000 & colors) / 65536 - 1);
                    } else {
                        sprites[2].setPalette(2);
                    }
                } else if (scrollOffset + row == selectedIndex2) {
                    if ((style & 2) == 2) {
                        sprites[2].setPalette(shadowPass != 0 ? 6 : 7);
                    } else if ((itemFlags[item] & 0x20000000) == 536870912) {
                        if ((0xf000 & colors) != 0) {
                            sprites[2].setPalette((0xf000 & colors) / 4096 - 1);
                        } else {
                            sprites[2].setPalette(2);
                        }
                    } else if ((0xf000000 & colors) != 0) {
                        sprites[2].setPalette((0xf000000 & colors) / 16777216 - 1);
                    } else {
                        sprites[2].setPalette(0);
                    }
                } else if ((style & 2) == 2) {
                    sprites[2].setPalette(shadowPass != 0 ? 8 : 9);
                } else if ((itemFlags[item] & 0x20000000) == 536870912) {
                    if ((0xf000 & colors) != 0) {
                        sprites[2].setPalette((0xf000 & colors) / 4096 - 1);
                    } else {
                        sprites[2].setPalette(2);
                    }
                } else if ((0xf00000 & colors) != 0) {
                    sprites[2].setPalette((0xf00000 & colors) / 1048576 - 1);
                } else {
                    sprites[2].setPalette(1);
                }
                if ((anchor & 0x10) == 16) {
                    // Background frames and icons are drawn half an item lower, and the offset is
                    // undone before the text is drawn.
                    drawY += menuHeight >> 1;
                }
                SpriteSheet sheet;
                Graphics target;
                int frame;
                if ((itemFlags[item] & 0x80000000) == Integer.MIN_VALUE) {
                    if ((style & 1) == 1) {
                        screens[11].source.drawFrame(GameCanvas.graphics, plainFrame, drawX, drawY, 0);
                    }
                    if ((style & 8) == 8) {
                        if ((anchor & 1) == 1) {
                            sprites[9].drawFrame(GameCanvas.graphics, 11, drawX - (textWidth >> 1) - 10, drawY, 0);
                        } else if ((anchor & 4) == 4) {
                            drawX += 5;
                            sheet = sprites[9];
                            target = GameCanvas.graphics;
                            frame = 11;
                            sheet.drawFrame(target, frame, drawX, drawY, 0);
                            drawX += 10;
                        }
                    }
                } else if (scrollOffset + row == selectedIndex2) {
                    if ((style & 1) == 1) {
                        screens[11].source.drawFrame(GameCanvas.graphics, selectedFrame, drawX, drawY, 0);
                        screens[11].source.drawFrame(GameCanvas.graphics, paletteIndex + 3, drawX, drawY, 0);
                    }
                    if ((style & 4) == 4) {
                        sprites[9].drawFrame(GameCanvas.graphics, (cursorFrame << 1) + 216, drawX, drawY, 0);
                    }
                    if ((style & 0x10) == 16) {
                        sprites[9].drawFrame(GameCanvas.graphics, itemCount > 1 ? (cursorFrame << 1) + 216 : 214, 120, drawY, 0);
                    }
                    if ((style & 8) == 8) {
                        if ((anchor & 1) == 1) {
                            sprites[9].drawFrame(GameCanvas.graphics, (itemFlags[item] & 0x20000000) == 536870912 ? 11 : 10, drawX - (textWidth >> 1) - 10, drawY, 0);
                        } else if ((anchor & 4) == 4) {
                            drawX += 5;
                            sprites[9].drawFrame(GameCanvas.graphics, (itemFlags[item] & 0x20000000) == 536870912 ? 11 : 10, drawX, drawY, 0);
                            drawX += 10;
                        }
                    }
                } else {
                    if ((style & 1) == 1) {
                        screens[11].source.drawFrame(GameCanvas.graphics, scrollOffset + row == fixedPointShift ? highlightFrame : plainFrame, drawX, drawY, 0);
                    }
                    if ((style & 8) == 8) {
                        if ((anchor & 1) == 1) {
                            sprites[9].drawFrame(GameCanvas.graphics, (itemFlags[item] & 0x20000000) == 536870912 ? 11 : 10, drawX - (textWidth >> 1) - 10, drawY, 0);
                        } else if ((anchor & 4) == 4) {
                            drawX += 5;
                            sheet = sprites[9];
                            target = GameCanvas.graphics;
                            frame = (itemFlags[item] & 0x20000000) == 536870912 ? 11 : 10;
                            sheet.drawFrame(target, frame, drawX, drawY, 0);
                            drawX += 10;
                        }
                    }
                }
                if ((anchor & 0x10) == 16) {
                    drawY -= menuHeight >> 1;
                }
                // The shadow pass draws the text one pixel right and one pixel down.
                sprites[2].drawString(GameCanvas.graphics, s, drawX + (shadowPass != 0 ? 1 : 0), drawY + (shadowPass != 0 ? 1 : 0), anchor);
            }
            // With a shadow style each row is drawn twice: first offset as shadow, then in place
            if (shadowPass != 0) {
                shadowPass = 0;
                // Stepping row back replays the same row in place after its offset shadow copy.
                // drawY only advances on the in-place pass.
                row--;
            } else {
                if ((style & 2) == 2) {
                    // Re-arm the shadow pass so the next row also starts with its offset copy.
                    shadowPass = 1;
                }
                drawY += lineHeight;
            }
        }
        int lastRowY = drawY - lineHeight;
        GameCanvas.setClip(0, 0, 240, 320);
        // Scroll arrows appear only when the list overflows the window and no transition, delay or
        // lock is active. Style bit 0x20 suppresses them.
        if ((style & 0x20) != 32 && itemCount > visibleRows && menuTransition == 0 && menuDelay == 0 && !menuLocked) {
            if (scrollOffset > 0) {
                // The arrow animation advances every 4 frames and cycles through 4 frames.
                screens[14].source.paintAnimFrame(GameCanvas.graphics, 39, (animFrame >> 2) % 4, drawX, y - 10, 0);
            }
            if (itemCount - scrollOffset > visibleRows) {
                screens[14].source.paintAnimFrame(GameCanvas.graphics, 38, (animFrame >> 2) % 4, drawX, lastRowY + 10, 0);
            }
        }
    }

    private static void showHint(int index, boolean seen) {
        // Does nothing when the options turn hints off or the index is -1.
        if (!hintDisabled && index != -1) {
            // The hint's text shows in the notice banner, as showWarning shows a warning.
            bannerText = formatMessage(getString(hintTable[index][0]));
            bannerTimer2 = 0;
        }
    }

    private static void updateProgress(boolean bonus) {
        int previous = GameScreen.progressLevel;
        switch (chapterId) {
            case 11:
                GameScreen.progressLevel = 1;
                break;
            case 12:
                GameScreen.progressLevel = bonus ? 4 : 3;
                break;
            case 13:
                GameScreen.progressLevel = bonus ? 6 : 5;
                break;
            case 14:
                GameScreen.progressLevel = bonus ? 8 : 7;
                break;
            case 15:
                GameScreen.progressLevel = bonus ? 10 : 9;
                break;
            case 16:
                GameScreen.progressLevel = 11;
                break;
            case 17:
                GameScreen.progressLevel = 2;
                break;
            default:
                break;
        }
        // progressLevel never decreases, and episodes outside 11-17 leave it unchanged.
        if (GameScreen.progressLevel < previous) {
            GameScreen.progressLevel = previous;
        }
    }

    private static int findFreeSlot() {
        int index;
        // A slot is free when its first field is 0. Returns -1 when none is free.
        for (index = 0; index < cellCount; index++) {
            if (cellGrid[index][0] == 0) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    private static int findFreeQueueIndex() {
        int index;
        for (index = 0; index < 10; index++) {
            if (eventQueue[index] == -1) {
                return index;
            }
        }
        // When all 10 entries are in use the result is 10, not -1, so callers must test against
        // the queue length.
        index = 10;
        return index;
    }

    /**
     * Takes the newest entry, the one just before the first -1, so the queue behaves as a stack.
     * This assumes entries are packed from index 0, because a gap ends the scan early. An empty
     * queue returns -1, and a full one returns entry 9.
     */
    private static int popEvent() {
        int event;
        for (int index = 0; index < 9; index++) {
            if (eventQueue[index + 1] == -1) {
                event = eventQueue[index];
                eventQueue[index] = -1;
                return event;
            }
        }
        event = eventQueue[9];
        eventQueue[9] = -1;
        return event;
    }

    // Returns the y of the selected answer in the low byte and the y of the flagged answer above it
    private static int drawQuestion() {
        questionText = new StringBuffer().append(currentLevel + 1).append(")").toString();
        drawString(3, 0, questionText, 52, 95, 10);
        if (randomMode) {
            questionText = formatText(sprites[2], getString(deck[currentLevel][1] * 5 + 1295), 153);
            drawString(2, 0, questionText, 140, 95, 3);
        } else {
            // The non-text form joins four fields as operand, operator, operand, then "= " and the
            // result, each taken from the low 20 bits. For example, fields 3, 0, 4 and 7 give "3 "
            // + operatorSymbols[0] + " 4 = 7".
            questionText = "";
            for (int i = 0; i < 4; i++) {
                if (i == 3) {
                    questionText = new StringBuffer().append(questionText).append("= ").toString();
                }
                // A field with its top bit set is shown as "??" unless revealAll is on.
                if ((deck[currentLevel][i] & 0x80000000) != 0 && !revealAll) {
                    questionText = new StringBuffer().append(questionText).append("??").toString();
                } else if (i == 1) {
                    questionText = new StringBuffer().append(questionText).append(operatorSymbols[deck[currentLevel][i] & 0xfffff]).toString();
                } else {
                    questionText = new StringBuffer().append(questionText).append(deck[currentLevel][i] & 0xfffff).toString();
                }
                if (i != 3) {
                    questionText = new StringBuffer().append(questionText).append(" ").toString();
                }
            }
            drawString(33, 0, questionText, 130, 103, 3);
        }
        int result = 0;
        for (int answer = 0; answer < 4; answer++) {
            if (randomMode) {
                lineText = new StringBuffer().append(getString(deck[currentLevel][answer + 4] & 0xfffff)).toString();
                // Bit 23 of an answer selects icon frame 10 and text style 1; otherwise frame 11
                // and style 0 are used.
                if ((deck[currentLevel][answer + 4] & 0x800000) != 0) {
                    sprites[9].drawFrame(GameCanvas.graphics, 10, 130, (answer << 4) + 143, 0);
                    drawString(3, 1, lineText, 140, (answer << 4) + 143, 6);
                } else {
                    sprites[9].drawFrame(GameCanvas.graphics, 11, 130, (answer << 4) + 143, 0);
                    drawString(3, 0, lineText, 140, (answer << 4) + 143, 6);
                }
            } else {
                lineText = new StringBuffer().append(deck[currentLevel][answer + 4] & 0xfffff).toString();
                if ((deck[currentLevel][answer + 4] & 0x800000) != 0) {
                    sprites[9].drawFrame(GameCanvas.graphics, 10, 130, (answer << 4) + 143, 0);
                    drawString(3, 1, lineText, 140, (answer << 4) + 143, 6);
                } else {
                    sprites[9].drawFrame(GameCanvas.graphics, 11, 130, (answer << 4) + 143, 0);
                    drawString(3, 0, lineText, 140, (answer << 4) + 143, 6);
                }
            }
            if (answer == pickResult) {
                result = (answer << 4) + 143 | result;
            }
            if ((deck[currentLevel][answer + 4] & 0x8000000) != 0) {
                result |= (answer << 4) + 143 << 8;
            }
        }
        return result;
    }

    private static String getSelectedItemName() {
        return stripAccents(itemIds != null ? getString(itemFlags[selectedIndex2] & 0xfffffff)
                : new StringBuffer().append(getString(0)).append(" ").append(selectedIndex2 + 1).toString());
    }

    /**
     * States 0 and 2 copy cellCounters[9]. Applying them to slot 9 itself yields 0, since the value
     * was just cleared.
     */
    private static void setCellState(int slot, int state) {
        cellStates[slot] = state;
        cellCounters[slot] = 0;
        if (state == 0 || state == 2) {
            cellCounters[slot] = cellCounters[9];
        }
    }

    private static void resetTimer(boolean shortTimer) {
        timerElapsed = 0;
        timerLimit = shortTimer ? 4500 : 20000;
        timerStep = 120;
    }

    static boolean triggerEvent(int eventId, boolean now) {
        int slot = 0;
        int index = 0;
        while (index < knownIds.length) {
            if (eventId != knownIds[index]) {
                index++;
                continue;
            }
            // When queued, the event goes into the first free of 10 entries. The method still
            // returns true when the id is known and the queue is full.
            if (!now) {
                for (; slot < 10; slot++) {
                    if (eventQueue[slot] == -1) {
                        eventQueue[slot] = eventId;
                        break;
                    }
                }
            } else {
                eventWaiting = false;
                // The index, value and flags are set before startEvent is called.
                activeEventIndex = index;
                activeEventValue = recordOffsets[index];
                activeEventFlags = gameData[index] & 0xff;
                startEvent();
            }
            slot = 1;
            break;
        }
        return slot != 0;
    }

    /**
     * Consumes commands with opcodes 101 and above and stops at the first opcode below 101,
     * returning its position. Opcode 101 has two extra header bytes, a length byte and a body of
     * that many bytes. Any other opcode has a length byte followed by that many 16-bit words. For
     * example, opcode 129 with length 3 spans 8 bytes and adds 8 to queueTail. The counters
     * accumulate across calls and are not reset here.
     */
    private static int countScriptCommands(byte[] data, int pos) {
        int scanning = 1;
        while (scanning != 0 && pos < data.length) {
            int opcode = data[pos] & 0xff;
            int next = pos + 1;
            if (opcode < 101) {
                scanning = 0;
                pos = next - 1;
                continue;
            }
            if (opcode == 101) {
                next += 2;
            }
            int length = data[next] & 0xff;
            next++;
            switch (opcode) {
                case 101:
                    queueHead++;
                    pos = next + length;
                    continue;
                case 129:
                    pendingCapacity++;
                    break;
                case 154:
                    dialogCount++;
                    break;
                default:
                    break;
            }
            queueTail += (length << 1) + 2;
            pos = next + (length << 1);
        }
        return pos;
    }

    private static void releaseTrackedSlot(int id, int slot) {
        if (trackedCount > 0) {
            // A slot of -1 means the slot is looked up by id among the 3 entries. Nothing changes
            // when no slots are tracked or the id is absent.
            if (slot == -1) {
                for (int index = 0; index < 3; index++) {
                    if (trackedSlots[index][0] == id) {
                        slot = index;
                        break;
                    }
                }
            }
            if (slot != -1) {
                trackedCount--;
                trackedSlots[slot][0] = -1;
                if (trackedSelection == slot) {
                    trackedSelection = -1;
                }
            }
        }
    }

    private static void playIdleAnimation(boolean random) {
        int animation;
        if (random) {
            // Redraws until the choice differs from the current animation, so the table range must
            // hold at least two distinct values.
            do {
                animation = lifeSpacingTable[GameCanvas.randomRange(0, 8)];
            } while (animation == idleAnimation);
        } else {
            animation = 33;
        }
        idleAnimation = animation;
        carLogic.view.play(idleAnimation, -1);
    }

    private static void startScript(int index, boolean flag) {
        clearActiveSprite(index);
        cinematicActive[index] = true;
        frameEnds[index] = -1;
        frameSlots[index] = -1;
        // A script ends where the next one begins, so frameOffsets needs an entry at index + 1.
        frameStarts[index] = frameOffsets[index + 1];
        entryKeys[index] = 0;
        scriptCounter[index] = 0;
        // Skips a two-byte header. Two more bytes are skipped after the type-specific data below.
        int pos = frameOffsets[index] + 2;
        switch (entryTypes[index]) {
            case 1:
                {
                    Actor actor = new Actor();
                    actor.id = -1;
                    battleTarget.setTarget(actor);
                    break;
                }
            case 2:
                {
                    // The actor id is stored little-endian. For example, bytes 0x34, 0x12 give
                    // 0x1234.
                    short actorId = (short) ((dataBlob[pos + 1] & 0xff) << 8 | dataBlob[pos] & 0xff);
                    pos += 2;
                    Actor actor = Actor.findActorById(actorId);
                    if (actor != null) {
                        activeSprites[index] = actor;
                        if (actor.type == 4) {
                            actor.setAnimMode(1);
                        }
                    }
                    break;
                }
            default:
                break;
        }
        pos += 2;
        frameDataOffsets[index] = pos;
        if (flag) {
            cinematicFlags[index] |= 2;
        } else {
            cinematicFlags[index] &= ~2;
        }
    }

    static final boolean isFlagSet(int word, int bit) {
        return (accessoryBits[word] >> bit & 1) == 1;
    }

    private static boolean updateInfoPanel(boolean preview) {
        boolean closed = false;
        if (!preview) {
            screens[19].advance(GameCanvas.frameDelta);
        }
        if (menuOffset != 125) {
            // The offset grows with total elapsed time over an 800-unit run scaled to 250. The
            // clamps below land the panel exactly on 125 or 375.
            int step = GameCanvas.fromFixed(((panelElapsed += GameCanvas.frameDelta) << Config.fixedPointShift) / 800 * 250);
            if (menuOffset < 125) {
                menuOffset = step + menuOffset;
                if (panelElapsed > 800 || menuOffset > 125) {
                    menuOffset = 125;
                }
            } else if (menuOffset > 125) {
                menuOffset = step + menuOffset;
                if (panelElapsed > 800 || menuOffset > 375) {
                    menuOffset = 375;
                }
            }
        }
        if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
            if (menuOffset == 125) {
                // Nudging off 125 is what starts the slide out, because 125 is the resting value
                // that skips the animation.
                menuOffset = 126;
                panelElapsed = 0;
            } else if (menuOffset == 375 && ++panelPage >= 2) {
                if (!preview) {
                    screens[19] = null;
                }
                panelOpen = false;
                closed = true;
            }
        }
        return closed;
    }

    private static void queueReward(int pendingId, int pendingAmount) {
        // Only one reward is held at a time. A zero amount, or a reward arriving while another is
        // pending, is dropped. The parameters shadow the statics, hence the class qualifier.
        if (pendingAmount != 0 && GameScreen.pendingId == -1) {
            GameScreen.pendingId = pendingId;
            GameScreen.pendingAmount = pendingAmount;
            rewardTimer = 0;
        }
    }

    private static void startTransition(int target, int x, int y, int mode) {
        drawPanel(115, target, x, y, mode);
        transitionPending = true;
        Actor.walking = false;
        Actor.pendingTarget = target;
    }

    private static void drawInfoPanel(int id, boolean direct) {
        Actor actor;
        if (!direct) {
            actor = Actor.findActorById(id);
        } else {
            actor = null;
        }
        GameCanvas.setColor(-2144851936);
        GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
        int halfLine = sprites[2].getLineHeight() >> 1;
        if (!direct) {
            // Non-direct ids name an actor and are replaced by its character index. Direct ids are
            // already character indexes and have no actor.
            id = actor.sheetIndex;
        }
        if (id == 13) {
            id--;
        }
        sprites[9].drawFrame(GameCanvas.graphics, 248, 120, 160, 0);
        if (!direct) {
            screens[19].source.setPalette(actor.state[1]);
            screens[19].paint();
        }
        drawString(3, 0, stripAccents(getString(id * 7 + 1128).replace(' ', '\n')), 31, 52, 6);
        int lineY = 90;
        for (int line = 0; line < 7; line++) {
            if ((panelPage != 0 || line > 0 && line <= 3) && (panelPage != 1 || line >= 4 && line <= 6)) {
                String title = getString(line + 1121);
                sprites[2].measureText(title);
                drawString(2, 4, title, 125, lineY, 17);
                sprites[9].drawFrame(GameCanvas.graphics, 74, Math.max(35, 125 - (SpriteSheet.getLastWidth() >> 1) - 20), lineY + halfLine - 3, 0);
                sprites[9].drawFrame(GameCanvas.graphics, 74, Math.min(212, (SpriteSheet.getLastWidth() >> 1) + 125 + 20), lineY + halfLine - 3, 0);
                int bodyY = lineY + 14;
                String body = getString(line + 1128 + id * 7);
                try {
                    // The palette is saved and restored around the body text so that setPalette(4)
                    // does not carry over to later drawing.
                    GameScreen.savedPalette[0] = (short) sprites[2].palette;
                } catch (Exception ignored) {}
                short[] lineBreaks = wrapText(sprites[2], body, 164);
                sprites[2].setPalette(4);
                drawWrappedText(sprites[2], GameCanvas.graphics, body, lineBreaks, 125, bodyY);
                try {
                    sprites[2].setPalette(GameScreen.savedPalette[0]);
                } catch (Exception ignored) {}
                String wrapped = formatText(sprites[2], body, 164);
                sprites[2].measureText(wrapped);
                // The body height is rounded down to a multiple of 14, plus one 14-pixel line. For
                // example, 30 becomes 42.
                lineY = bodyY + (SpriteSheet.getLastHeight() / 14 * 14 + 14);
            }
        }
        // Bit 8 of the clock toggles the frame every 256 ms.
        sprites[9].drawFrame(GameCanvas.graphics, (System.currentTimeMillis() & 0x100L) != 0L ? 40 : 41, 218, 284, 0);
        // The portrait needs an actor, so direct mode skips it.
        if (menuOffset < 375 && !direct) {
            sprites[9].drawFrame(GameCanvas.graphics, 212, menuOffset, 160, 0);
            drawString(3, 0, stripAccents(stripAccents(getString(id + 563))), menuOffset, 244, 3);
            GameCanvas.graphics.setColor(0);
            GameCanvas.fillRect(menuOffset - 74, 95, 150, 134);
            GameCanvas.setClip(menuOffset - 74, 95, 150, 134);
            int flip = Actor.variant == 1 && id == 0 ? 1 : 0;
            int frameWidth = actor.overlayView.source.getFrameWidth(0);
            int frameOffset = actor.overlayView.source.getFrameX(0);
            actor.overlayView.source.drawFrame(GameCanvas.graphics, 0, menuOffset - ((frameWidth >> 1) + frameOffset), 227, flip);
            GameCanvas.setClip(0, 0, 240, 320);
        }
    }

    static boolean isBlocked(int x, int y) {
        boolean blocked = true;
        // Positions outside the map, and row or column 0, count as blocked. The map is row-major,
        // and a cell blocks when any of its low 3 bits is set.
        if (x > 0 && x < MediaLayerPlayer.getTileCols() && y > 0 && y < MediaLayerPlayer.getTileRows()) {
            if (x < MediaLayerPlayer.getTileCols() && x >= 0 && y < MediaLayerPlayer.getTileRows() && y >= 0) {
                int cell = MediaLayerPlayer.getTileCols() * y + x;
                if ((collisionMap[cell] & 7) == 0) {
                    blocked = false;
                }
            } else {
                blocked = false;
            }
        }
        return blocked;
    }

    static void setNpcActive(int npcId, int mode) {
        int index = 0;
        while (index < 5) {
            // Mode 1 stores the id in the first free of 5 entries without checking for duplicates
            // and does nothing when all are full. Mode 0 clears every entry holding the id. Other
            // modes change nothing.
            if (activeNpcs[index] != -1 || mode != 1) {
                if (activeNpcs[index] == npcId && mode == 0) {
                    activeNpcs[index] = -1;
                    Actor actor = Actor.findActorById(npcId);
                    if (actor != null && actor.type == 4) {
                        actor.state[23] = 0;
                    }
                }
                index++;
                continue;
            }
            activeNpcs[index] = npcId;
            Actor actor = Actor.findActorById(npcId);
            new StringBuffer("npcTurnOn: ").append(actor);
            if (actor != null && actor.type == 4) {
                actor.state[23] = 1;
            }
            break;
        }
    }

    private static void startScriptGroup(int groupId, boolean flag) {
        int offset = 0;
        int group = 0;
        while (group < cinematicCount) {
            if (cinematicIds[group] != groupId) {
                group++;
                continue;
            }
            int first = 0;
            for (int previous = 0; previous < group; previous++) {
                first += entryFrameCounts[previous];
            }
            for (; offset < entryFrameCounts[group]; offset++) {
                // Groups are stored back to back, so a group's first script is the sum of the
                // earlier group sizes. For example, sizes 3 and 2 put the third group at index 5.
                // An unknown id starts nothing.
                startScript(first + offset, flag);
            }
            break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        MediaLayerPlayer.startAll();
    }

    @Override
    public final void onResume() {
        super.onResume();
        setVisible(tickIndex, tickState);
    }


	public static SpriteSheet portraitSheet;
	public static Actor entityLists[];
	public static Actor crowdEntities[];
	public static Actor crowdFront[];
	public static Actor crowdBack[];
	public static Actor spareSprite;
	public static Actor characterSheet;
	public static SpriteSheet sheetBank[];
	public static SpriteSheet hudSheet;
	static Actor spareSprites[];
	static Actor enemyGroup[];
	public static Actor partnerObj;
	static Actor portraits[];
	private static Actor allies[];
	public static Image backdropImage;
	public static int hudTimer;
	public static int hudDelay;
	public static int hudBlink;
	static int queueHead;
	static int queueTail;
	public static int whiteFlash;
	public static int bonusPendingCount;
	public static boolean flashToggle;
	static int layoutGrid[][];
	public static int markerX;
	public static int markerY;
	public static boolean closing;
	public static int nextScreen;
	public static boolean entering;
	public static int frameCounter;
	public static int mapIndex;
	public static int pointerX;
	public static int pointerY;
	public static int cycleCount;
	public static int labelX;
	static int queueSize;
	static int queueCursor;
	public static boolean active;
	public static int slotLimits[];
	public static boolean showDrag;
	public static boolean eventInProgress;
	public static int phase3;
	public static int phase4;
	public static int effectTimer;
	public static int effectStep;
	public static int effectX;
	public static int effectY;
	public static int effectAlpha;
	public static int spawnTimer;
	public static int countdown;
	public static int eventTimer;
	public static int energy;
	public static int introTimer;
	public static int introStep;
	public static boolean introPlaying;
	public static boolean roundActive;
	public static int leftSpawnTimer;
	public static boolean movingRight;
	public static int rightSpawnTimer;
	static short spawnDelays[];
	public static byte laneStates[];
	static short spawnOffsets[];
	public static byte itemStates[];
	static boolean slotUsed[];
	static int itemPositionsX[];
	static int itemPositionsY[];
	static int itemSpeeds[];
	static int itemTimers[];
	static int itemFrames[];
	public static int itemSpacing;
	public static int itemPadding;
	public static int drawY;
	public static int easeTimer;
	public static int idleTimer;
	public static int displayOffset;
	public static int activeItemIndex;
	public static int cursorColumn;
	public static int cursorRow;
	public static int rowCount;
	public static int gridX;
	public static int gridY;
	public static int cellWidth;
	public static int cellHeight;
	public static int gridScroll;
	static int repeatCount;
	public static boolean hintVisible;
	public static boolean resetPending;
	public static boolean layoutDone;
	static boolean dirty;
	static boolean needsRedraw;
	static boolean waitingForInput;
	public static boolean canRetry;
	static boolean paletteFlag;
	public static int roundState;
	public static int lastInput;
	public static int fireCooldown;
	public static int shotCooldown;
	public static int powerLevel;
	public static int formationIndex;
	public static int lives;
	public static int shotCount;
	public static int listIndex;
	public static int startIndex;
	static int redirectOffset;
	static int layoutDepth;
	static int cycleTimer;
	static int keyNumberLookup[];
	static int recordOffsets[];
	static int recordLengths[];
	static int recordTypes[];
	static byte recordData[];
	public static int recordValues[];
	static int pathX[];
	static int pathY[];
	static byte pathFlags[];
	static long timestamps[];
	static int cursorWorldX;
	static int cursorWorldY;
	static int dragStartX;
	static int dragStartY;
	static int dragDistance;
	static int touchHistory[];
	static int tileCols;
	static int tileRows;
	static int tileWidth;
	static int tileHeight;
	static int viewX;
	static int viewY;
	static int viewWidth;
	static int viewHeight;
	static int scrollX;
	static int scrollY;
	static int targetScrollX;
	static int targetScrollY;
	static int scrollSpeed;
	static int shakeX;
	static int shakeY;
	public static int textX;
	public static int textY;
	public static int bonusTimer;
	public static String rankText;
	public static short scoreTable[];
	public static int pendingScore;
	static int showDelay;
	public static boolean stageCleared;
	static int bossDelay;
	static int enemyCount;
	static int spawnInterval;
	static int spawnLimit;
	static int spawnIndex;
	static int spawnQueue[];
	static int spawnQueueSize;
	public static int bestTimeMs;
	public static int hitCount;
	public static int missCount;
	public static int perfectCount;
	public static int goodCount;
	public static int badCount;
	public static int maxCombo;
	public static int waveTimer;
	public static int waveIndex;
	public static int waveCount;
	public static int rankThresholds[];
	public static boolean rankShown;
	public static int rankScores[];
	public static int rankIndex;
	public static int rankTimer;
	public static int rankX;
	public static int resultState;
	public static int resultScore;
	public static int resultBonus;
	public static int resultTotal;
	public static int resultX;
	public static int resultY;
	public static int resultStep;
	public static int resultCount;
	public static int resultDelay;
	public static int cameraX;
	public static int cameraY;
	public static boolean cameraLocked;
	public static int cameraTargetX;
	public static int cameraTargetY;
	public static boolean choiceMade;
	public static boolean choiceConfirmed;
	public static boolean choiceLocked;
	public static int choiceValues[];
	public static String choiceLabel;
	public static boolean answerCorrect;
	public static boolean answerShown;
	public static boolean answerPending;
	static int answerTimer;
	static int questionIndex;
	static int questionCount;
	static int questionTimer;
	public static int answerOrder[];
	public static int bonusScore;
	public static int bonusMultiplier;
	public static boolean bonusActive;
	public static boolean bonusVisible;
	public static boolean bonusCollected;
	public static int bonusY;
	public static int bonusFrame;
	public static int bonusAnimTimer;
	public static int bonusValue;
	public static int bonusType;
	public static boolean bonusExpired;
	public static int heightFirst;
	public static int altStripWidth;
	public static int sampleStep;
	public static boolean stripsReady;
	public static int maxTransparentPct;
	public static int idleTicks;
	public static int delayTicks;
	public static boolean menuOpen;
	public static boolean menuClosing;
	public static boolean menuChanged;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public static boolean tutorialShown;
	public static int sampleSize;
	static Image glowImages[];
	public static boolean saveRequested;
	public static String saveName;
	public static long lastSaveTime;
	public static short scriptValues[];
	public static int statValues[];
	public static int statIndex;
	public static int queuedAction;
	public static int fillColor2;
	public static int charOffsets[][];
	public static int glyphRects[][];
	public static int textureId;
	public static int textColors[];
	public static int textShadows[];
	public static boolean textWrapped;
	public static int savedIndex;
	public static boolean dialogOpen;
	public static boolean dialogClosing;
	public static boolean dialogSkippable;
	public static boolean dialogFinished;
	public static int dialogLine;
	public static int dialogTimer;
	public static int dialogSpeaker;
	public static boolean dialogWaiting;
	public static int dialogCharCount;
	public static boolean dialogAuto;
	public static String dialogText;
	public static int speakerId;
	public static int speakerX;
	public static int speakerY;
	public static int speakerMood;
	public static int speakerFrame;
	static byte moodTable[];
	public static int relationshipLevel;
	public static int relationshipGoal;
	public static int affectionPoints;
	public static int affectionTarget;
	public static boolean affectionMaxed;
	public static int dateCount;
	public static boolean dateActive;
	public static int dateTimer;
	public static boolean dateSuccess;
	public static int dateScore;
	public static int dateGoal;
	public static boolean dateOver;
	public static int giftIndex;
	public static int giftCount;
	public static int giftValue;
	public static int giftCost;
	static byte giftOwned[];
	static byte giftGiven[];
	public static int money;
	public static int moneyDisplay;
	public static int moneyGain;
	public static int moneyTimer;
	public static boolean shopOpen;
	public static int shopIndex;
	static int shopItems[][];
	public static boolean shopConfirm;
	public static int shopScroll;
	private static byte unlockFlags[];
	private static byte achievementFlags[];
	private static byte storyFlags[];
	public static int storyChapter;
	public static int storyScene;
	public static String sceneName;
	public static String locationName;
	public static int worldWidth;
	public static int clockHour;
	public static int clockMinute;
	public static int dayIndex;
	public static int weekIndex;
	public static int timeOfDay;
	public static int dayPhase;
	private static boolean visitedLocations[];
	public static int locationCoords[][];
	public static boolean nightMode;
	public static boolean weekendMode;
	public static boolean energyLow;
	public static boolean energyEmpty;
	public static boolean tipShown;
	public static boolean warningShown;
	public static int warningTimer;
	public static boolean autoSave;
	public static boolean saveDirty;
	public static int worldHeight;
	/**
	 * Every row has seven columns. Whenever the fifth column is 0 the last column is -1, and
	 * whenever it is 1 the last column holds a real value. Keep this pairing when adding rows.
	 * There are 14 rows, the same count as portraitNames and portraitCounts.
	 */
	private static int tutorialTable[][] = {
		{0, 0, 20, 250, 1, 0, 30}, {0, 0, 120, 213, 1, 0, 121}, {120, 47, 120, 240, 0, 0, -1},
		{120, 47, 120, 240, 0, 0, -1}, {0, 0, 85, 205, 1, 1, 82}, {116, 0, 120, 215, 1, 1, 125},
		{188, 0, 165, 220, 1, 1, 172}, {25, 67, 120, 230, 1, 1, 135}, {188, 67, 120, 240, 1, 1, 120},
		{120, 47, 120, 190, 1, 1, 120}, {120, 47, 120, 240, 0, 0, -1}, {120, 47, 120, 240, 0, 0, -1},
		{120, 47, 120, 240, 0, 0, -1}, {120, 47, 120, 240, 0, 0, -1}
	};
	/**
	 * Every row has five columns. A 0 in the third column always comes with -1 in the last column,
	 * and a 1 always comes with a non-negative value. bubbleLayouts follows the same rule.
	 */
	private static int popupLayouts[][] = {
		{120, 200, 0, 0, -1}, {120, 205, 1, 0, 120}, {150, 105, 1, 1, 150},
		{90, 115, 1, 1, 90}, {120, 200, 0, 0, -1}, {29, 210, 1, 0, 20}, {120, 200, 0, 0, -1}
	};
	private static int bubbleLayouts[][] = {
		{120, 205, 0, 0, -1}, {120, 205, 0, 0, -1}, {120, 205, 0, 0, -1},
		{120, 225, 1, 0, 120}, {120, 185, 1, 0, 120}, {120, 205, 0, 0, -1}, {120, 200, 0, 0, -1},
		{120, 200, 0, 0, -1}
	};
	/**
	 * 26 entries, each 0, 3 or 6.
	 */
	/**
	 * Five rows of three values. The third value is 20 in the first three rows and drops to 12 and
	 * 11 in the last two.
	 */
	private static int arcParams[][] = {
		{-63, 137, 20}, {-67, 145, 20}, {-47, 104, 20}, {-22, 34, 12}, {-14, 13, 11}
	};
	private static int pulseSizes[];
	private static int tierRanges[][];
	private static int sceneTransitions[][];
	private static int shakeOffsets[];
	public static int heldKey;
	public static boolean keyLocked;
	public static int keyStates[];
	public static int touchXs[];
	public static int touchYs[];
	private static int menuLabels[];
	private static int mapPositions[];
	private static int portraitRect[];
	private static int galleryFrames[];
	private static int permutation[];
	public static MediaLayerPlayer mediaPlayers[];
	static boolean mediaLoaded;
	static int tileMap[][];
	/**
	 * Holds eight frames, while pieceCount starts at 6. Index reads bounded by pieceCount stay
	 * inside the array as long as pieceCount is at most 8.
	 */
	public static int pieceCount;
	static int pieceIndex;
	static int pieceTimer;
	static Actor cinematicActors[];
	static Actor cinematicProps[];
	static int cinematicStep;
	static int cinematicFrames[];
	static Actor cinematicCamera;
	static Actor cinematicExtras[];
	static int cinematicTarget;
	static Actor cinematicLeader;
	static Actor cinematicFollower;
	static int cinematicPaths[][];
	static int cinematicX;
	static int cinematicY;
	static int cinematicDX;
	static int cinematicDY;
	public static int scoreLeft;
	public static int scoreRight;
	public static int scoreLimit;
	public static String scoreText;
	public static byte saveBuffer[];
	public static byte backupBuffer[];
	public static int pendingSelection;
	public static boolean soundOn;
	public static int volume;
	public static int trackIndex;
	public static boolean musicPlaying;
	public static int loopCount;
	public static int lastTrack;
	public static boolean musicPaused;
	public static int popupTimer;
	public static int popupX;
	public static int popupY;
	public static int popupWidth;
	public static int popupHeight;
	public static boolean popupVisible;
	public static int screenWidth;
	public static int screenHeight;
	public static int popupArgs[];
	public static final String packNames[];
	public static final int packIcons[];
	public static final String portraitNames[];
	public static final int portraitCounts[];
	private static String spritePaths[];
	private static int sheetIdsA[];
	private static int sheetIdsB[];
	private static String tilesetNames[];
	private static String tilesetNamesB[];
	private static String tilesetNamesC[];
	private static int clipModes[];

	/**
	 * These statics belong to the class, not to one instance, and keep their values across
	 * instances. The constructor therefore resets the ones it needs each time a canvas is built.
	 */
	GameScreen(Object owner, Object context)
	{
		super(owner, context);
		// bind the digit keys '2', '4', '6', '8' and '5'
		GameCanvas.bindKey(50, 8);
		GameCanvas.bindKey(52, 10);
		GameCanvas.bindKey(54, 12);
		GameCanvas.bindKey(56, 14);
		GameCanvas.bindKey(53, 11);
		// Runs after super(...) and the key bindings, so the values set here override anything the
		// superclass constructor may have written to these statics.
		gameMode = 1;
		cursorX = -1;
		nextScreen = -1;
		closing = false;
		entering = true;
		animFrame = 0;
		animState = 0;
	}

	// Direction from (x, y) toward the last type-56 object tagged with id, scaled to 60 horizontally and 70 vertically
	private static int[] getTargetOffset(int x, int y, int id)
	{
		// A fresh two-element array is returned on each call: index 0 is the horizontal part,
		// index 1 the vertical part.
		int result[] = new int[2];
		Actor gameobject = Actor.layerHeads[1];
		// Both coordinates start at 0 and stay 0 when no object matches, so the offset then points
		// toward (0, 0).
		int targetY = 0;
		int targetX = 0;
		// Walks the singly linked list that starts at layerHeads[1] until nextInLayer is null. An
		// empty layer skips the loop and leaves the target at (0, 0).
		do
		{
			if(gameobject == null)
				break;
			// Matches keep overwriting earlier ones, so the last matching object in layer order
			// wins, not the nearest one.
			if(gameobject.type == 56 && gameobject.state[3] == id)
			{
				targetX = gameobject.worldX;
				targetY = gameobject.worldY;
			}
			gameobject = gameobject.nextInLayer;
		} while(true);
		// (x, y) must differ from the chosen target. If dx and dy are both 0 the divisor below is
		// 0, and Java integer division then throws ArithmeticException.
		int dx = targetX - x;
		int dy = targetY - y;
		// Scales by the sum |dx| + |dy|, so |result[0]|/60 + |result[1]|/70 comes to about 1
		// however far away the target is. Example: dx = 30, dy = -10 gives a sum of 40, so
		// result[0] = 60*30/40 = 45 and result[1] = 70*(-10)/40 = -17, because Java integer
		// division truncates toward zero.
		result[0] = (60 * dx) / ((dy >= 0 ? dy : -dy) + (dx >= 0 ? dx : -dx));
		// dx2 and dy2 equal dx and dy. Both components share the same divisor, so they keep the
		// direction's ratio.
		int dy2 = targetY - y;
		int dx2 = targetX - x;
		result[1] = (70 * dy2) / ((dx2 >= 0 ? dx2 : -dx2) + (dy2 >= 0 ? dy2 : -dy2));
		return result;
	}

	/**
	 * Runs once, when the class is initialised and before any constructor. The blank final arrays
	 * lifeSpacingTable, packNames, packIcons, portraitNames, portraitCounts and layerKinds must each be
	 * assigned exactly once, here.
	 */
	static 
	{
		int baseOffsets[][] = {
			{29, 85, 21}, {51, 46, 13}, {58, 32, 12}
		};
		pulseSizes = (new int[] {
			15
		});
		paletteColors = (new int[] {
			21, 299, 198, 16770651, 16770651, 16770651, 16770651, 16770651, 16759631, 16753920, 16753920, 
			16753920, 16759631, 16770651, 16770651, 16770651, 16770651, 16770651, 16759631, 16753920, 16753920, 
			16753920, 16759631, 9, 10, 217, 1485824, 7986944, 10420028, 7986944, 7986944, 7986944, 7986944, 7986944, 
			5620480, 1485824, 1485824, 7986944, 10420028, 7986944, 7986944, 7986944, 7986944, 7986944, 5620480, 
			1485824, 21, 23, 198, 10682625, 16749214, 16749214, 16749214, 15930379, 15930379, 15930379, 15930379, 
			10682625, 6885376, 5620480, 10420028, 10420028, 10420028, 7986944, 7986944, 7986944, 7986944, 5620480, 
			1485824
		});
		difficultyTable = (new int[][] {
			{-1, -1}, {2, 5}, {1, 4}, {0, 3}
		});
		// Four operators in the order +, -, *, /. difficultyTable, pickRanges and pickLimits
		// each hold four rows as well, so a new operator needs a row in every one of them.
		operatorSymbols = (new String[] {
			"+", "-", "*", "/"
		});
		pickRanges = (new int[][] {
			{1, 99}, {2, 100}, {2, 50}, {4, 100}
		});
		pickLimits = (new int[][] {
			{1, 100}, {1, -1}, {2, 100}, {2, -1}
		});
		formationPositions = (new int[] {
			120, 360, 120, -40, 120, -40, 120, -40, 120, -40, 
			120, -40
		});
		frameTableB = (new int[][] {
			{50, 300, 22}, {95, 300, 22}
		});
		tierRanges = (new int[][] {
			{0, 10}, {5, 13}, {6, 21}, {6, 25}, {7, 20}, {9, 10}, {1, 30}
		});
		sceneTransitions = (new int[][] {
			{0, 0}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {0, 7}, {2, 7},
			{1, 7}, {1, 7}, {1, 7}, {2, 7}, {1, 7}, {1, 0}, {1, 7}, {1, 7}, {2, 7}, {1, 7}, {1, 15}, {1, 7}, {1, 7},
			{0, 0}, {1, 0}, {1, 7}, {1, 7}, {1, 7}, {1, 0}
		});
		// Offsets are written in whole units and shifted into fixed point. With a shift s each
		// entry equals n * 2^s, so -21 becomes -21 * 2^s. Left-shifting a negative int keeps its
		// sign as long as the result fits in 32 bits.
		shakeOffsets = (new int[] {
			0 << Config.fixedPointShift, -21 << Config.fixedPointShift, 6 << Config.fixedPointShift,
			-10 << Config.fixedPointShift, 19 << Config.fixedPointShift, -8 << Config.fixedPointShift,
			10 << Config.fixedPointShift, 2 << Config.fixedPointShift, 13 << Config.fixedPointShift,
			17 << Config.fixedPointShift, 0 << Config.fixedPointShift, 11 << Config.fixedPointShift,
			-13 << Config.fixedPointShift, 17 << Config.fixedPointShift, -10 << Config.fixedPointShift,
			2 << Config.fixedPointShift, -19 << Config.fixedPointShift, -8 << Config.fixedPointShift,
			-6 << Config.fixedPointShift, -10 << Config.fixedPointShift
		});
		byte extraBytes[][] = {
			new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], 
			new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {73, -80}, new byte[0]
		};
		lastKey = -1;
		heldKey = -1;
		keyLocked = false;
		// Nine key state slots. touchXs and touchYs below each hold 30 entries, so a touch index
		// fits both arrays.
		keyStates = new int[9];
		touchXs = new int[30];
		touchYs = new int[30];
		outfitFrames = (new int[] {
			62, 94, 68, 69, 74, 186, 71, 73
		});
		menuLabels = (new int[] {
			189, 191, 188, 192, 190, 193, 187
		});
		toggleValues = (new int[] {
			0, 1
		});
		mainList = (new int[] {
			0, 1, 2, 3, 4
		});
		defaultList = (new int[] {
			95, 68, 69, 60, 73
		});
		// These ids step by three, from 785 to 869, across 29 entries. consumableList below steps by
		// two from 1224 to 1264 (21 entries), and armorList runs consecutively from 563 to
		// 575.
		weaponList = (new int[] {
			785, 788, 791, 794, 797, 800, 803, 806, 809, 812, 
			815, 818, 821, 824, 827, 830, 833, 836, 839, 842, 
			845, 848, 851, 854, 857, 860, 863, 866, 869
		});
		armorList = (new int[] {
			563, 564, 565, 566, 567, 568, 569, 570, 571, 572, 
			573, 574, 575
		});
		accessoryList = (new int[] {
			948, 948, 948, 948, 948, 948, 948, 948, 948, 948, 
			948, 948, 948, 948, 948
		});
		locationStringIds = (new int[] {
			155, 156, 166, 157, 158, 159, 160, 161, 162, 163, 
			164, 165
		});
		confirmStringIds = (new int[] {
			34, 35
		});
		mapPositions = (new int[] {
			6, 7
		});
		consumableList = (new int[] {
			1224, 1226, 1228, 1230, 1232, 1234, 1236, 1238, 1240, 1242, 
			1244, 1246, 1248, 1250, 1252, 1254, 1256, 1258, 1260, 1262, 
			1264
		});
		portraitRect = (new int[] {
			29, 9, 85, 205
		});
		galleryFrames = (new int[] {
			13, 14, 15, 17, 16, 18, 19, 20, 21, 22
		});
		permutation = (new int[] {
			0, 2, 1, 3, 4, 5, 6, 11, 10, 12
		});
		mediaPlayers = null;
		mediaLoaded = false;
		tileMap = null;
		collisionMap = null;
		lifeSpacingTable = (new int[] {
			73, 74, 75, 76, 77, 78, 79, 80
		});
		pieceCount = 6;
		pieceIndex = 0;
		pieceTimer = 0;
		cinematicActors = null;
		cinematicProps = null;
		cinematicStep = 0;
		dialogBoxes = null;
		cinematicFrames = null;
		cinematicCamera = null;
		cinematicExtras = null;
		cinematicTarget = -1;
		cinematicLeader = null;
		cinematicFollower = null;
		cinematicPaths = null;
		cinematicX = 0;
		cinematicY = 0;
		cinematicDX = 0;
		cinematicDY = 0;
		scoreLeft = 0;
		scoreRight = 0;
		scoreLimit = 37;
		scoreText = "0";
		saveBuffer = null;
		backupBuffer = null;
		pendingSelection = -1;
		soundOn = true;
		volume = 100;
		trackIndex = -1;
		musicPlaying = false;
		loopCount = 0;
		lastTrack = -1;
		musicPaused = false;
		popupTimer = 0;
		popupX = 0;
		popupY = 0;
		popupWidth = 0;
		popupHeight = 0;
		popupVisible = false;
		// Default dimensions of 240 by 320, used until something else writes these fields.
		screenWidth = 240;
		screenHeight = 320;
		clipRect = new int[4];
		popupArgs = new int[5];
		// Sized from Config.scriptVarCount, so the number of script variables is set there and
		// not here.
		scriptVars = new int[Config.scriptVarCount];
		// Seven rows of five values. The first and last rows are identical, and only the fifth row
		// has a non-zero last column.
		itemTargets = (new int[][] {
			{11, 2, 535, 215, 0}, {11, 4, 159, 405, 0}, {11, 3, 382, 339, 0}, {14, 9, 140, 233, 0},
			{11, 5, 1070, 250, 10}, {11, 2, 705, 175, 0}, {11, 2, 535, 215, 0}
		});
		// The loading screen's name of each meeting target: the string of its entry in the
		// character list (runCharacterScreen), whose codes 0xbb to 0xc1 give selectedTarget.
		targetNames = (new int[] {
			187, 189, 188, 190, 191, 192, 193
		});
		// The date of each chapter (row chapterId - 11) on the loading screen's calendar: the
		// month column and the day row. Placeholder dates; the data holds no table of its own.
		levelTable = (new int[][] {
			{0, 4}, {1, 10}, {2, 15}, {3, 20}, {4, 2}, {5, 12}, {5, 25}
		});
		// The music (a track of "/5") of each chapter. Placeholder tracks; the data holds no
		// table of its own.
		levelThresholds = (new int[] {
			20, 21, 22, 23, 24, 25, 26, 27, 28, 29
		});
		// packNames and packIcons run in parallel, with seven entries each. Entries 0 and 1 pair
		// an empty name with icon -1.
		packNames = (new String[] {
			"", "", "/SKINNYGUY_MM", "/SKINNYGIRL_MM", "/CHUBBYGIRL_MM", "/STRONGGUY_MM", "/GIANTGUY_MM"
		});
		packIcons = (new int[] {
			-1, -1, 51, 55, 9, 34, 3
		});
		// portraitNames and portraitCounts both have 14 entries and must stay the same length.
		portraitNames = (new String[] {
			"/13", "/14", "/15", "/16", "/17", "/18", "/19", "/20", "/21", "/22", 
			"/23", "/24", "/25", "/26"
		});
		portraitCounts = (new int[] {
			5, 3, 2, 3, 3, 2, 2, 5, 2, 1, 
			2, 3, 3, 1
		});
		spritePaths = (new String[] {
			"/44", "/45", "/46", "/47", "/48", "/49", "/50", "/51", "/52", "/53", 
			"/54", "/55", "/56", "/57", "/58", "/59", "/60", "/61"
		});
		sheetIdsA = (new int[] {
			-1, 0, 0, 4, 0, 1, 0, 0, 2, 1
		});
		sheetIdsB = (new int[] {
			-1, -1, -1, -1, -1, 3, -1, -1, -1, 3
		});
		// "null" here is a four-character string literal, not a null reference, so a check against
		// null does not catch it. tilesetNames, tilesetNamesB, layerKinds and tilesetNamesC all have
		// ten entries.
		tilesetNames = (new String[] {
			"null", "/33", "/34", "/35", "/36", "/37", "/39", "/40", "/41", "/42"
		});
		// These ten paths are the same as the first ten entries of spritePaths.
		tilesetNamesB = (new String[] {
			"/44", "/45", "/46", "/47", "/48", "/49", "/50", "/51", "/52", "/53"
		});
		// A count of 2 appears exactly at indices 5 and 9. These are the same indices where
		// tilesetNamesC has a real path ("/38", "/43") and sheetIdsB holds 3.
		layerKinds = (new int[] {
			1, 1, 1, 1, 1, 2, 1, 1, 1, 2
		});
		tilesetNamesC = (new String[] {
			"null", "null", "null", "null", "null", "/38", "null", "null", "null", "/43"
		});
		// This array has 13 entries, three more than the other clip arrays. The extra trailing
		// entries are all -1.
		clipModes = (new int[] {
			-1, 2, 2, 2, 2, 3, 2, 2, 4, 4, 
			-1, -1, -1
		});
	}

/**
 * Script records in dataBytes are laid out as an opcode byte, an argument count byte, then two
 * bytes per argument. parseScriptRecords writes them this way and processKeyAction steps over them
 * by the same rule.
 */

    public static int quadCount;
    static int[] pendingSpawns;
    static int spawnRecordCount;
    static byte[] gameData;

    public static void dispatchAction(int actionId) {
        setVisible(actionId, false);
    }

    // Advances the dialog pages on key press; plays animId on the actor when the dialog ends
    private static boolean processKeyAction(int actorId, int animId) {
        // -2 stands for the car actor, so a script can address it without knowing its id.
        if (actorId == -2)
            actorId = carLogic.id;
        if (actorId == -2)
            actorId = carLogic.id;

        // Keys 5 and 11 both advance the dialog. A press while the page is still being revealed
        // only moves animTimer to the end of the page.
        if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
            if (animTimer < lastFocusIndex) {
                animTimer = lastFocusIndex;
            } else if (columnCount != pageCount - 1) {
                // Moving to another page resets the reveal and bar counters so the new page starts
                // empty.
                columnCount++;
                lastFocusIndex = -1;
                animTimer = 0;
                hintStep = 0;
                barWidth = 0;
                barHeight = 0;
                cursorX3 = 0;
            } else {
                if (repeatCount - 1 > 0) {
                    // The next record starts 2 + 2*argCount bytes on. For example, a record at 40
                    // with 3 arguments is followed by one at 48.
                    int nextDefOff = scriptPos + ((dataBytes[scriptPos + 1] << 1) + 2);
                    int nextCmd = dataBytes[nextDefOff] & 0xFF;
                    // If more records follow and the next one is 151, 160 or 164, the box stays up
                    // and true is returned so that record runs at once.
                    if ((nextCmd == 151 || nextCmd == 160 || nextCmd == 164) && menuMode2 == 2) {
                        if (animId != -1)
                            Actor.findActorById(actorId).view.play(animId, -1);
                        return true;
                    }
                }
                // Otherwise the dialog ends: element 24 is hidden, menuMode2 drops to 1 and false
                // is returned.
                if (menuMode2 == 2) {
                    setVisible(24, false);
                    menuMode2 = 1;
                    if (animId != -1)
                        Actor.findActorById(actorId).view.play(animId, -1);
                    return false;
                }
            }
        } else if (menuMode2 == 0) {
            if (animId != -1)
                Actor.findActorById(actorId).view.play(animId, -1);
            return true;
        } else if (menuMode2 == 2) {
            updateScroll();
        }

        return false;
    }

    public static final int toTileIndex(int pixels) {
        // Tiles are 16 pixels wide. Division truncates toward zero, so -1 to -15 pixels also give
        // tile 0.
        return pixels / 16;
    }

    static boolean isKnownId(int id) {
        boolean found = false;
        // Linear search. knownIds must be set before the first call.
        for (int i = 0; i < knownIds.length; i++) {
            if (id == knownIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    static int[] knownIds;

    // Reads script records from data starting at pos and returns the position after them.
    // When flag is set the records are copied into dataBytes; opcode 129 also fills pendingSpawns,
    // opcode 154 the dialog tables and opcode 156 flagMask.
    private static int parseScriptRecords(byte[] data, int pos, int[] pkt, boolean flag) {
        // Reading stops at the first byte below 101. A null buffer reads nothing and returns pos
        // unchanged.
        if (data == null)
            return pos;

        boolean running = true;
        while (running && pos < data.length) {
            int opcode = data[pos] & 0xFF;
            pos++;

            // pos is stepped back so the caller sees the ending byte as the next thing to read.
            if (opcode < 101) {
                pos--;
                running = false;
            } else {
                int eventId = 0;
                // Only opcode 101 carries a two-byte event id before its argument count. With
                // extendedIds the id moves into the 10000+ range, so 25 becomes 10025.
                if (opcode == 101) {
                    eventId = GameCanvas.readShort(data, pos) & 0xFFFF;
                    if (extendedIds) {
                        eventId += 10000;
                    }
                    pos += 2;
                }

                int argCount = data[pos] & 0xFF;
                pos++;

                switch (opcode) {
                    default:
                        if (opcode >= 102) {
                            // Every non-101 record is counted against the latest event. With flag
                            // set, a 101 record must therefore come first, or queueHead - 1 is -1.
                            if (flag) {
                                gameData[queueHead - 1]++;
                                dataBytes[queueTail++] = (byte)opcode;
                                dataBytes[queueTail++] = (byte)argCount;
                            }

                            for (int i = 0; i < argCount * 2; i++) {
                                if (flag) {
                                    dataBytes[queueTail++] = data[pos];
                                }
                                pos++;
                            }
                        } else {
                            running = false;
                        }
                        break;

                    case 101: {
                        if (flag) {
                            // Opens a new event with its id, the offset in dataBytes where its
                            // records begin, and a record count that later records increase.
                            pkt[queueHead] = eventId;
                            recordOffsets[queueHead] = queueTail;
                            gameData[queueHead] = 0;
                            queueHead++;
                        }

                        // A 101 record's bytes are skipped one per argument, not two, and are
                        // never copied.
                        pos += argCount;
                        break;
                    }

                    case 129: {
                        int head2 = 0;
                        if (flag) {
                            gameData[queueHead - 1]++;
                            head2 = queueTail;
                            dataBytes[queueTail++] = (byte)opcode;
                            dataBytes[queueTail++] = (byte)argCount;
                        }

                        for (int i = 0; i < argCount * 2; i++) {
                            if (flag) {
                                dataBytes[queueTail++] = data[pos];
                            }
                            pos++;
                        }

                        if (flag) {
                            // Each spawn record fills eight ints, so spawn n fills
                            // pendingSpawns[8n..8n+7]; the third spawn fills 16..23. The record
                            // must carry at least eight arguments.
                            int base = spawnRecordCount << 3;
                            spawnRecordCount++;
                            pendingSpawns[base] = GameCanvas.readShort(dataBytes, head2 + 2);
                            pendingSpawns[base + 1] = GameCanvas.readShort(dataBytes, head2 + 2 + 2);
                            pendingSpawns[base + 2] = GameCanvas.readShort(dataBytes, head2 + 2 + 4);
                            pendingSpawns[base + 3] = GameCanvas.readShort(dataBytes, head2 + 2 + 6);
                            pendingSpawns[base + 4] = GameCanvas.readShort(dataBytes, head2 + 2 + 8);
                            pendingSpawns[base + 5] = GameCanvas.readShort(dataBytes, head2 + 2 + 10);
                            pendingSpawns[base + 6] = GameCanvas.readShort(dataBytes, head2 + 2 + 12);
                            pendingSpawns[base + 7] = GameCanvas.readShort(dataBytes, head2 + 2 + 14);
                        }
                        break;
                    }

                    case 154: {
                        int head3 = 0;
                        if (flag) {
                            gameData[queueHead - 1]++;
                            head3 = queueTail;
                            dataBytes[queueTail++] = (byte)opcode;
                            dataBytes[queueTail++] = (byte)argCount;
                        }

                        for (int i = 0; i < argCount * 2; i++) {
                            if (flag) {
                                dataBytes[queueTail++] = data[pos];
                            }
                            pos++;
                        }

                        if (flag) {
                            dialogBoxes[dialogCount] = new CachingScriptRunner();
                            // In the copy only, the first argument is replaced by the dialog slot
                            // number. Its original value is kept in dialogIndices under that slot.
                            dialogIndices[dialogCount] = GameCanvas.readShort(dataBytes, head3 + 2);
                            GameCanvas.writeShort(dataBytes, head3 + 2, (short)dialogCount);
                            dialogCount++;
                        }
                        break;
                    }

                    case 156: {
                        int head4 = 0;
                        if (flag) {
                            gameData[queueHead - 1]++;
                            head4 = queueTail;
                            dataBytes[queueTail++] = (byte)opcode;
                            dataBytes[queueTail++] = (byte)argCount;
                        }

                        for (int i = 0; i < argCount * 2; i++) {
                            if (flag) {
                                dataBytes[queueTail++] = data[pos];
                            }
                            pos++;
                        }

                        if (flag) {
                            // The first argument is a bit number, so a value of 3 sets 0x8 in
                            // flagMask. The shift uses only the low five bits of the value.
                            flagMask |= 1 << GameCanvas.readShort(dataBytes, head4 + 2);
                        }
                        break;
                    }
                }
            }
        }

        return pos;
    }


    private static int findEntryIndex(int tag, int token) {
        int idx = -1;
        for (int i = 0; i < cellCount; i++) {
            // Entries with 0 in column 0 are skipped. The first match wins, and -1 means none.
            if (cellGrid[i][1] == tag && cellGrid[i][2] == token && cellGrid[i][0] != 0) {
                idx = i;
                break;
            }
        }

        return idx;
    }


    private static SpriteSheet createSprite(int bmpIndex, int mask, int ctrlMode, int ctrlValue, boolean paletteApply, boolean paletteFix) {
        SpriteSheet sprite = new SpriteSheet();

        sprite.load(GameCanvas.readBytes(bmpIndex));

        // Bit c of mask selects palette c, so mask 5 processes palettes 0 and 2. The loop ends
        // once no higher bits remain.
        for (int c = 0; (mask >> c) != 0; c++) {
            if (((mask >> c) & 1) != 0) {
                if (ctrlMode != 0) {
                    if (ctrlMode == 1) {
                        boolean colorKeyMode = sprite.hasColorKey;
                        boolean alphaKeyMode = sprite.hasAlpha;

                        int nPixels = sprite.palettes[c].length;

                        // Scales the existing alpha by ctrlValue/256 and keeps RGB. Alpha 0xFF
                        // with ctrlValue 128 becomes 0x7F.
                        if (alphaKeyMode) {
                            for (int i = nPixels - 1; i >= 0; i--)
                                sprite.palettes[c][i] = (((sprite.palettes[c][i] >>> 24) * ctrlValue) >> 8 & 0xff) << 24 | sprite.palettes[c][i] & 0xFFFFFF;
                        }
                        else if (colorKeyMode) {
                            // Magenta 0xFF00FF and fully transparent entries keep their alpha so
                            // keyed pixels stay invisible. All other entries get ctrlValue as
                            // alpha.
                            int alpha = (ctrlValue & 0xff) << 24;
                            for (int i = nPixels - 1; i >= 0; i--)
                                if ((sprite.palettes[c][i] & 0xFFFFFF) != 0xFF00FF && sprite.palettes[c][i] >> 24 != 0)
                                    sprite.palettes[c][i] = (sprite.palettes[c][i] & 0xFFFFFF) | alpha;
                        }
                        else {
                            // Without keying, every entry gets ctrlValue as alpha, including
                            // entries that were transparent.
                            int alpha = (ctrlValue & 0xff) << 24;
                            for (int i = nPixels - 1; i >= 0; i--)
                                sprite.palettes[c][i] = (sprite.palettes[c][i] & 0xFFFFFF) | alpha;
                        }
                    }
                    else if (ctrlMode == 2) {
                        // Alpha is taken from the red channel of the last palette
                        int blendMax = sprite.paletteCount - 1;
                        // Alpha comes from the red channel of the entry at the same index in the
                        // last palette, so that palette must be at least as long as palette c.
                        // Magenta and transparent entries are left alone.
                        sprite.hasColorKey = true;
                        sprite.hasAlpha = true;
                        for (int i = 0; i < sprite.palettes[c].length; i++) {
                            if ((sprite.palettes[c][i] & 0xFFFFFF) == 0xFF00FF || sprite.palettes[c][i] >> 24 == 0)
                                continue;
                            sprite.palettes[c][i] = (sprite.palettes[c][i] & 0xFFFFFF);
                            sprite.palettes[c][i] = (sprite.palettes[c][i] & 0x00FFFFFF) | ((sprite.palettes[blendMax][i] & 0x00FF0000) << 8);
                        }
                    }
                }
                if (paletteApply) sprite.buildCache(c, 0, false);
            }
        }
        // With paletteApply false the source stays loaded whatever paletteFix says.
        if (paletteApply && paletteFix) sprite.releaseData();
        return sprite;
    }

    private static String formatMessage(String original) {
        // A null input is returned as null and an empty one unchanged.
        String s = original;
        // Format token: \%<cmd>
        if (original != null && !s.equals("")) {
            int off = s.indexOf("\\%");
            if (off != -1) {
                int value = -1;
                while (off != -1) {
                    // \%A to \%G, in either case, insert itemCounts[0] to [6], so "x\%b" with
                    // itemCounts[1] = 4 gives "x4". The token is always three characters. Any
                    // other letter repeats the previous token's value, or -1 for the first token.
                    switch (s.charAt(off + 2)) {
                        case 'A':
                        case 'a':
                            value = itemCounts[0];
                            break;
                        case 'B':
                        case 'b':
                            value = itemCounts[1];
                            break;
                        case 'C':
                        case 'c':
                            value = itemCounts[2];
                            break;
                        case 'D':
                        case 'd':
                            value = itemCounts[3];
                            break;
                        case 'E':
                        case 'e':
                            value = itemCounts[4];
                            break;
                        case 'F':
                        case 'f':
                            value = itemCounts[5];
                            break;
                        case 'G':
                        case 'g':
                            value = itemCounts[6];
                            break;
                    }
                    s = new StringBuffer().append(s.substring(0, off)).append(value).append(s.substring(off + 3)).toString();
                    off = s.indexOf("\\%");
                }
            }
        }

        // Format token: \{first|second}
        if (s != null && !s.equals("")) {
            int off = s.indexOf("\\{");
            while (off != -1) {
                int off1 = s.indexOf('|', off + 2);
                int off2 = s.indexOf('}', off1 + 1);
                // Variant 0 keeps the text before '|'; any other variant keeps the text after it.
                if (Actor.variant == 0) {
                    s = new StringBuffer().append(s.substring(0, off)).append(s.substring(off + 2, off1)).append(s.substring(off2 + 1)).toString();
                } else {
                    s = new StringBuffer().append(s.substring(0, off)).append(s.substring(off1 + 1, off2)).append(s.substring(off2 + 1)).toString();
                }
                off = s.indexOf("\\{");
            }

            // Token: %b / %l
            off = s.indexOf("%");
            if (off != -1) {
                while (off != -1) {
                    // %l and %b swap with Actor.variant. Variant 0 gives the player name for %l and
                    // string 559 for %b. Other variants give string 560 for %l and the player name
                    // for %b. Other % sequences are left as they are.
                    if (s.charAt(off + 1) == 'l') {
                        if (Actor.variant == 0) {
                            s = new StringBuffer().append(s.substring(0, off)).append(playerName).append(s.substring(off + 2)).toString();
                        } else {
                            s = new StringBuffer().append(s.substring(0, off)).append(getString(560)).append(s.substring(off + 2)).toString();
                        }
                    } else if (s.charAt(off + 1) == 'b') {
                        if (Actor.variant == 0) {
                            s = new StringBuffer().append(s.substring(0, off)).append(getString(559)).append(s.substring(off + 2)).toString();
                        } else {
                            s = new StringBuffer().append(s.substring(0, off)).append(playerName).append(s.substring(off + 2)).toString();
                        }
                    }
                    off++;
                    off = s.indexOf("%", off);
                }
            }
        }

        return s;
    }

    private static String stripAccents(String text) {
        int max = text.length();
        // Each replacement swaps one char for one, so the length and max stay valid. Only the
        // lowercase accented letters listed are mapped before the final uppercase.
        for (int i = 0; i < max; i++) {
            switch (text.charAt(i)) {
                case '\u00E8': case '\u00E9': case '\u00EA':
                case '\u00EB':
                    text = new StringBuffer().append(text.substring(0, i)).append('E').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00E0': case '\u00E2':
                    text = new StringBuffer().append(text.substring(0, i)).append('A').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00E7':
                    text = new StringBuffer().append(text.substring(0, i)).append('C').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00EE': case '\u00EF':
                    text = new StringBuffer().append(text.substring(0, i)).append('I').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00F4':
                    text = new StringBuffer().append(text.substring(0, i)).append('O').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00F9': case '\u00FB':
                    text = new StringBuffer().append(text.substring(0, i)).append('U').append(text.substring(i + 1, max)).toString();
                    break;
            }
        }
        return text.toUpperCase();
    }

    private static String padTextToWidth(SpriteSheet sheet, String text) {
        String s = text;
        if (text == null || text.equals(""))
            return s;

        // A token \[bmp|x|frame] becomes middle dots as wide as the frame's first module. The
        // middle field must parse as an integer but is not used.
        int offset = s.indexOf("\\[");
        int targetWidth = sheet.getSpaceWidth() << Config.fixedPointShift;
        // With no token or a zero space width, the text is returned unchanged.
        if (offset != -1 && targetWidth > 0) {
            while (offset != -1) {
                int pipe1 = s.indexOf('|', offset + 2);
                int pipe2 = s.indexOf('|', pipe1 + 1);
                int closeBracket = s.indexOf(']', pipe2 + 1);
                int bmp = Integer.parseInt(s.substring(offset + 2, pipe1));
                Integer.parseInt(s.substring(pipe1 + 1, pipe2));

                int itemCount = Integer.parseInt(s.substring(pipe2 + 1, closeBracket));
                int itemIdx = sprites[animIndexMap[bmp]].getModuleIndex(itemCount, 0);
                int itemPx = sprites[animIndexMap[bmp]].getModuleWidth(itemIdx);
                // The dot count is module width divided by space width, so a 24 px module with 6
                // px spaces gives 4 dots.
                int nPads = GameCanvas.fromFixed(GameCanvas.fixedDiv(itemPx << Config.fixedPointShift, targetWidth));

                // The first dot replaces the whole \[..] token, the others are inserted after it
                for (int i = 0; i < nPads; i++) {
                    closeBracket++;
                    s = new StringBuffer().append(s.substring(0, offset + i)).append('\u00B7').append(s.substring(closeBracket + i)).toString();
                    closeBracket = offset - 1;
                }

                offset = s.indexOf("\\[");
            }
        }

        return s;
    }

    public static boolean counterRunning;
    static int[] dialogIndices;
    public static boolean extendedIds;
    public static int[] valueTable;

    private static void updateActiveSlot(int id, int idx) {
        // idx 1 adds id to the first empty slot. Because 0 marks an empty slot, id 0 cannot be
        // stored. A full table drops the id, and duplicates are allowed.
        if (idx == 1) {
            if (activeSlots == null)
                activeSlots = new int[10];
            for (int i = 0; i < 10; i++) {
                if (activeSlots[i] == 0) {
                    activeSlots[i] = id;
                    break;
                }
            }
        } else {
            // Any other idx removes the first slot holding id. activeSlots must already exist.
            for (int i = 0; i < 10; i++) {
                if (activeSlots[i] == id) {
                    activeSlots[i] = 0;
                    break;
                }
            }
        }
    }


    public static int coinIndex;

    static void drawPanel(int capabilityIdx, int targetId, int arg1, int arg2, int arg3) {
        // The loop lets case 116 chain to the next target by looping instead of recursing. Every
        // other path ends at the break after the switch.
        while (true) {
            searchAgain : switch (capabilityIdx) {
                default:
                    break;

                case 123:
                    Actor.setShake(targetId, arg1);
                    break;

                case 124:
                    Actor.setNextScene(targetId);
                    break;

                case 10:
                case 11:
                case 12:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    moveCursor(targetId, capabilityIdx, -1);
                    break;

                case 121: {
                    // 10000 is added to reach the extended id range that parseScriptRecords uses
                    // with extendedIds.
                    Actor actor = Actor.findActorById(targetId + 10000);
                    if (actor != null) {
                        // state[6] is 1 while chasing and 0 while fleeing. Fleeing also clears
                        // state[5].
                        actor.state[6] = arg1 == 0 ? 1 : 0;
                        if (arg1 == 0) {
                            actor.startChase();
                        } else {
                            actor.startFlee();
                            actor.state[5] = 0;
                            markTouchedRegion(actor);
                        }
                    }
                    break;
                }

                case 116:
                    if (triggerEvent(targetId, false))
                        break;
                    Actor actor;
                    actor = Actor.findActorById(targetId);
                    if (actor == null) {
                        isFlagSet(targetId, false);
                    } else if (actor.type == 3) {
                        actor.showReply();
                    } else if (actor.type == 5) {
                        // Conditional jump: goes on with state[3], or with state[4] when the test holds
                        int mode = actor.state[1];
                        int param = actor.state[2];
                        targetId = actor.state[3];
                        int target2 = actor.state[4];
                        int ix = 0;
                        // state[0] picks the value to test: 0 a roll from randomRange(0, 100), 1
                        // coinTotal, 2 Actor.variant, 10 bit state[5] of flagBits, 19 chapterId -
                        // 10, 20 zero. Other values pick an itemCounts entry.
                        switch (actor.state[0]) {
                            case 0:
                                ix = GameCanvas.randomRange(0, 100);
                                break;
                            case 1:
                                ix = coinTotal;
                                break;
                            case 2:
                                ix = Actor.variant;
                                break;
                            case 3:
                                ix = itemCounts[0];
                                break;
                            case 4:
                                ix = itemCounts[1];
                                break;
                            case 5:
                                ix = itemCounts[2];
                                break;
                            case 6:
                                ix = itemCounts[3];
                                break;
                            case 7:
                                ix = itemCounts[4];
                                break;
                            case 8:
                                ix = itemCounts[5];
                                break;
                            case 9:
                                ix = itemCounts[6];
                                break;
                            case 10:
                                ix = actor.state[5];
                                ix = flagBits >> ix & 1;
                                break;
                            case 11:
                                ix = itemCounts[7];
                                break;
                            case 12:
                                ix = itemCounts[8];
                                break;
                            case 13:
                                ix = itemCounts[9];
                                break;
                            case 14:
                                ix = itemCounts[10];
                                break;
                            case 15:
                                ix = itemCounts[11];
                                break;
                            case 16:
                                ix = itemCounts[12];
                                break;
                            case 17:
                                ix = itemCounts[13];
                                break;
                            case 18:
                                ix = itemCounts[14];
                                break;
                            case 19:
                                ix = chapterId - 11 + 1;
                                break;
                            case 20:
                                ix = 0;
                                break;
                            case 21:
                                ix = itemCounts[15];
                                break;
                            case 22:
                                ix = itemCounts[16];
                                break;
                        }

                        // Mode 0 jumps when the value differs, 1 when equal, 2 when at least
                        // param, and 3 when at most param. An unknown mode sets the target to 0,
                        // which ends the chain.
                        switch (mode) {
                            case 0:
                                if (ix != param)
                                    targetId = target2;
                                break;
                            case 1:
                                if (ix == param)
                                    targetId = target2;
                                break;
                            case 2:
                                if (ix >= param)
                                    targetId = target2;
                                break;
                            case 3:
                                if (ix <= param)
                                    targetId = target2;
                                break;
                            default:
                                targetId = 0;
                                break;
                        }

                        if (targetId != 0) {
                            capabilityIdx = 116;
                            // The arguments are reset so the chained step does not receive this
                            // step's values.
                            arg3 = -1;
                            arg2 = -1;
                            arg1 = -1;
                            continue;
                        }
                    }
                    break;

                case 100:
                    if (targetId == 0) {
                        isFlagSet(arg1, false);
                    } else if (targetId == 1) {
                        startScriptGroup(arg1, false);
                    } else if (targetId == 2) {
                        startScriptGroup(arg1, true);
                    } else if (targetId >= 1000) {
                        // Ids of 1000 and above carry a group action in their last three digits,
                        // so 1003 sets groupAction to 3.
                        groupAction = targetId % 1000;
                        isFlagSet(arg1, true);
                    }
                    break;

                case 103:
                    busy = false;
                    // -1 blanks the speaker name and -2 keeps the current one. Any other id is
                    // formatted and the prompt is placed at 6, 212.
                    if (targetId == -1) {
                        currentName = " ";
                    } else if (targetId != -2) {
                        currentName = formatMessage(getLocalizedText(targetId));
                        promptX = 6;
                        promptY = 212;
                    }

                    // 0 means the last speaker, defaulting to 0. The stored speaker is then set to
                    // -1 so the next call does not reuse it.
                    if (arg1 == 0) {
                        if (Actor.lastSpeakerId == -1) {
                            Actor.lastSpeakerId = 0;
                        }
                        arg1 = Actor.lastSpeakerId;
                        Actor.lastSpeakerId = -1;
                    }

                    if (arg1 == -2) {
                        activeItem2 = carLogic.id;
                    } else {
                        activeItem2 = arg1;
                    }

                    activeLogic = null;
                    Actor actor2 = Actor.findInLayer(arg1, 1);
                    if (actor2 != null) {
                        activeLogic = actor2;
                        setState(1);
                        screens[4].play(difficultyTable[menuMode2][activeLogic.getFacingValue()], 1);
                        if (arg2 != -1) {
                            if (Actor.findInLayer(activeLogic.state[15], 1) != null) {
                                activeLogic.state[14] = arg2;
                            }
                        }
                        if (arg3 != -1) {
                            activeLogic.view.play(arg3, -1);
                        }
                    }
                    break;

                case 125:
                    if (targetId == 0) {
                        Actor.sceneFlag = true;
                    } else {
                        Actor.sceneFlag = false;
                    }
                    break;

                case 118:
                    Actor.addEquipped(targetId);
                    break;

                case 119:
                    Actor.removeEquipped(targetId);
                    break;

                case 120:
                    // This only starts while scoreDisplay is below rankThresholds[19]; the goal
                    // itself is not capped.
                    if (Actor.scoreDisplay < Actor.rankThresholds[19]) {
                        counterRunning = true;
                        Actor.scoreGoal = Actor.scoreDisplay + targetId;
                    }
                    break;

                case 102:
                    clearFlagById(targetId);
                    break;

                case 117:
                    raiseMinDepth(targetId);
                    break;

                case 115: {
                    int actorId = targetId;
                    Actor current = Actor.findInLayer(actorId, 1);
                    if (current != null && current.type == 4) {
                        current.state[10] = arg1;
                        current.state[11] = arg2;
                        if (arg3 == 0) {
                            current.setAnimMode(1);
                        } else {
                            current.setAnimMode(2);
                        }
                        // -1 drops any interactor link set by case 122.
                        current.state[15] = -1;
                    } else if (current != null && current.type == 15) {
                        current.state[5] = arg1;
                        current.state[6] = arg2;
                        Actor.applyState(6, current);
                    }
                    break;
                }

                case 122: {
                    Actor actor3 = Actor.findInLayer(targetId, 1);
                    Actor interactor = Actor.findInLayer(arg1, 1);
                    if (actor3 != null && actor3.type == 4 && interactor != null && interactor.type == 20) {
                        // state[15] holds the interactor id, and state[10] and state[11] take the
                        // interactor's state[0] and state[1] as the target.
                        actor3.state[15] = arg1;
                        actor3.state[14] = 0;
                        actor3.state[10] = interactor.state[0];
                        actor3.state[11] = interactor.state[1];
                        actor3.setAnimMode(1);
                    }
                    break;
                }

                case 101:
                    for (int i = 0; i < cinematicCount; i++) {
                        if (cinematicIds[i] != targetId)
                            continue;

                        int baseId = 0;
                        // Slots for track i start after the frame counts of all earlier tracks.
                        // Counts 3, 2, 4 give track 2 slots 5 to 8.
                        for (int p = 0; p < i; p++)
                            baseId += entryFrameCounts[p];

                        firstSlot = baseId;
                        groupSize = entryFrameCounts[i];
                        for (int k = 0; k < groupSize; k++) {
                            switch (arg1) {
                                case 0:
                                    clearActiveSprite(firstSlot + k);
                                    break;
                                case 1:
                                    cinematicActive[firstSlot + k] = false;
                                    break;
                                case 2:
                                    cinematicActive[firstSlot + k] = true;
                                    break;
                            }
                        }

                        StringBuffer sb = new StringBuffer("Stop Cinematic Track ");
                        sb.append(i);

                        // Only the first track with a matching id is handled.
                        break searchAgain;
                    }
                    break;

                case 108:
                    if (arg1 == 1) {
                        setTickState(targetId, false);
                    } else {
                        setVisible(targetId, false);
                    }
                    break;
            }
            break;
        }
    }


    public static boolean colorFlag;
    static int[][] commandQueue;
    public static int subMode;
    public static int cyclePhase;
    public static int framesPerCycle;
    public static int[] flagValues;
    public static boolean hiddenFlag;
    public static int panelCursorX;
    public static int panelStep;
    public static int curWidth2;
    public static int panelWidthPadding;
    public static int panelWidth;
    public static int alignMode;
    public static int[] unlockMasks;
    public static int zOrder;
    private static int[] iconSprites;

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
            for (slot = 0; slot < 3 && commandQueue[slot][0] != -1; slot++) {}
            int value4 = param4 < 0 ? chapter : param4;
            int value8 = param8 < 0 ? chapter : param8;
            int value11 = param11 < 0 ? chapter : param11;
            int value14 = param14 < 0 ? chapter : param14;
            int value17 = param17 < 0 ? chapter : param17;
            activeCount++;
            commandQueue[slot][0] = kind;
            commandQueue[slot][1] = priority;
            commandQueue[slot][2] = param2;
            commandQueue[slot][3] = param3;
            commandQueue[slot][4] = value4;
            commandQueue[slot][5] = param5;
            commandQueue[slot][6] = param6;
            commandQueue[slot][7] = param7;
            commandQueue[slot][8] = value8;
            commandQueue[slot][9] = param9;
            commandQueue[slot][10] = param10;
            commandQueue[slot][11] = value11;
            commandQueue[slot][12] = param12;
            commandQueue[slot][13] = param13;
            commandQueue[slot][14] = value14;
            commandQueue[slot][15] = param15;
            commandQueue[slot][16] = param16;
            commandQueue[slot][17] = value17;
            // A priority of -1 counts as 1, so such a message also takes over activeIndex.
            if ((priority == -1 ? 1 : priority) == 1) {
                // a priority message replaces the previous one
                if (activeIndex >= 0) {
                    // The old message is closed before activeIndex is overwritten, so the old slot
                    // is released, not the new one.
                    clearLane(-1, activeIndex);
                }
                activeIndex = slot;
            }
            // Every stored message sets the popup timer back to 150, even when another popup is
            // already showing.
            Actor.popupTimer = 150;
            Actor.popupActive = true;
            updateTargetPositions();
            setBannerActive(true);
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
            sprites[2].measureText(text);
            // The size includes 12 px of padding on each side. Text wider than 156 px (180 with
            // padding) is rewrapped at 180 and measured again. Shorter bubbles are widened to 80.
            int width = SpriteSheet.getLastWidth() + 24;
            int height = SpriteSheet.getLastHeight() + 24;
            if (width < 80) {
                width = 80;
                wrapped = text;
            } else if (width > 180) {
                wrapped = formatText(sprites[2], text, 180);
                sprites[1].measureText(wrapped);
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
                sprites[9].drawFrame(graphics, rightSide ? 128 : 127, x, rightSide ? y - height : y, 0);
            } else if (hasIcon) {
                // Here iconId is used as the x of the pointer frame.
                sprites[9].drawFrame(graphics, rightSide ? 122 : 123, iconId, rightSide ? y - height : y, 0);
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
        int padWidth = sprites[sheetId].getSpaceWidth() << Config.fixedPointShift;
        if (iconStart != -1 && padWidth > 0) {
            SpriteSheet sheet = sprites[sheetId];
            Graphics g = graphics;
            if (text != null && !text.equals("")) {
                int firstIcon = text.indexOf("\\[");
                int charWidth = sheet.getSpaceWidth() << Config.fixedPointShift;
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
                            if (Config.colorCodesEnabled && ch == '\\') {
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
                            int iconFrame = sprites[iconSprites[iconSet]].getFrameIndex(anim, 0);
                            int iconWidth = sprites[iconSprites[iconSet]].getFrameWidth(iconFrame) << Config.fixedPointShift;
                            int padCount = GameCanvas.fromFixed(GameCanvas.fixedDiv(iconWidth, charWidth));
                            sheet.measureText(line.substring(0, iconPos));
                            int iconX = SpriteSheet.getLastWidth() + left + GameCanvas.fromFixed(iconWidth >> 1);
                            sprites[iconSprites[iconSet]].drawFrame(g, iconFrame, iconX, top + (lineHeight >> 1), 0);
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
                    sheet.drawString(g, padTextToWidth(sheet, text), x, y, anchor);
                } else {
                    sheet.drawString(g, text, x, y, anchor);
                }
            }
        } else {
            sprites[sheetId].drawString(graphics, text, x, y, anchor);
        }
    }

    private static void openMenu(int type, int menuType, boolean force) {
        // Without force, the menu starts at offset -125 and shows the actor's animation in
        // screens[19]. With force, it gets no animation and starts at 375.
        menuOffset = -125;
        cyclePhase = 0;
        framesPerCycle = 0;
        if (!force) {
            Actor obj = Actor.findActorById(type);
            screens[19] = new MediaLayerPlayer(Actor.spriteSheets[obj.sheetIndex], 195, 75);
            screens[19].play(menuType, -1);
            addMenuItem(obj.type);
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
        int stored = 0xffff & GameCanvas.readShort(dataBytes, offset);
        int k;
        for (k = 0; k < array.length && stored != array[k]; k++) {}
        // For duplicate values the first match wins. Afterwards the short holds an index, so a
        // second call on the same entry looks the index up as if it were a value.
        if (k < array.length) {
            GameCanvas.writeShort(dataBytes, offset, (short) k);
        } else {
            GameCanvas.writeShort(dataBytes, offset, (short) -1);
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
            GameCanvas.setClip(6, 245, 212, 59);
            if (menuMode == 1) {
                graphics.setColor(8836863);
                if (alignMode == 0) {
                    if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                        GameCanvas.fillRect(6, boxY, 212, heightFirst);
                    }
                    sprites[9].drawFrame(graphics, 10, 13, boxY + 7, 0);
                    sprites[9].drawFrame(graphics, 11, 13, heightFirst + boxY + 7, 0);
                } else {
                    if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                        GameCanvas.fillRect(6, heightFirst + boxY, 212, altStripWidth);
                    }
                    sprites[9].drawFrame(graphics, 11, 13, boxY + 7, 0);
                    sprites[9].drawFrame(graphics, 10, 13, heightFirst + boxY + 7, 0);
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
                        GameCanvas.setClip(clipX, rowHeight * row + boxY + topTrim, clipWidth, rowHeight - trim);
                        drawWrappedTextFull(sprites[2], graphics, currentName, itemWidths, panelWidthPadding, textY,
                                linesPerPage * columnCount, linesPerPage, specialAnchor | 4, true);
                        if (row == panelCursorX - 1 && panelStep > curWidth2) {
                            int cursorX = panelStep + clipX;
                            GameCanvas.setClip(cursorX, rowHeight * row + boxY + topTrim, clipWidth - panelStep,
                                    rowHeight - trim);
                            GameCanvas.drawImage(backdropImage, cursorX, rowHeight * row + boxY + (rowHeight >> 1), 6);
                        } else if (row == panelCursorX) {
                            // Anchor 10 includes the right bit (8), so the image ends exactly at
                            // the reveal edge.
                            GameCanvas.drawImage(backdropImage, clipX + clipWidth,
                                    rowHeight * row + boxY + (rowHeight >> 1), 10);
                        }
                    }
                }
                GameCanvas.setClip(0, 0, 240, 320);
            } else if (lastFocusIndex > 0) {
                drawWrappedTextFull(sprites[2], graphics, currentName, itemWidths, panelWidthPadding, textY,
                        linesPerPage * columnCount, linesPerPage, specialAnchor | 4, false);
            }
            GameCanvas.setClip(0, 0, 240, 320);
            // The marker alternates between frames 40 and 41, following bit 0x100 of the clock,
            // which flips every 256 ms.
            if (gameMode == 15) {
                // blinking "next page" marker
                sprites[9].drawFrame(graphics, (System.currentTimeMillis() & 0x100L) != 0L ? 40 : 41, 235, 305, 0);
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
            GameCanvas.setClip(0, 0, 240, 241);
            // The portrait is mirrored only in viewMode 1 on gameMode 15, and only for speakers 0
            // and 7.
            int flip = Actor.variant == 1 && gameMode == 15 && (options == 7 || options == 0) ? 1 : 0;
            amo.source.setPalette(0);
            amo.source.drawFrame(graphics, frame1, amo.originX, amo.originY, flip);
            GameCanvas.setClip(0, 0, 240, 320);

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

    private static void drawWrappedText(SpriteSheet s, Graphics g, String str, short[] d1, int x, int y) {
        // call the more fully-defined method instead
        drawWrappedTextFull(s, g, str, d1, x, y, 0, 10, 17, false);
    }

    /**
     * Draws pre-wrapped text, painting the inline icons given as "\[set|n|anim]" codes.
     * When inv is set, icons are only painted inside the current clip.
     */
    private static void drawWrappedTextFull(SpriteSheet s, Graphics g, String str, short[] d1, int x, int y,
            int startIndex, int maxLines, int anchor, boolean inv) {
        if (str != null && !str.equals("")) {
            int stride;
            if (Config.lineBreakTriples) {
                stride = 3;
            } else {
                stride = 2;
            }
            // d1[0] is the line count. Each line then has stride entries: the first is its end
            // index in str and the second its width. si points at the end of the first drawn line,
            // so with stride 2 and startIndex 3 it is 7.
            int si = startIndex * stride + 1;
            int iconPos = str.indexOf("\\[");
            int charWidth = s.getSpaceWidth() << Config.fixedPointShift;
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
                    GameCanvas.setClip(0, 0, 240, 320);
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
                    int iconFrame = sprites[iconSprites[iconSet]].getFrameIndex(anim, 0);
                    int padCount = GameCanvas.fromFixed(GameCanvas.fixedDiv(
                            sprites[iconSprites[iconSet]].getFrameWidth(iconFrame) << Config.fixedPointShift, charWidth));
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
                    int iconFrame = sprites[iconSprites[iconSet]].getFrameIndex(anim, 0);
                    int iconWidth = sprites[iconSprites[iconSet]].getFrameWidth(iconFrame) << Config.fixedPointShift;
                    int padCount = GameCanvas.fromFixed(GameCanvas.fixedDiv(iconWidth, charWidth));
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
                                if (Config.useLineHeight) {
                                    iconY -= s.getLineHeight();
                                } else {
                                    iconY -= s.getLineHeight();
                                }
                            } else if ((anchor & 2) != 0) {
                                if (Config.useLineHeight) {
                                    iconY -= s.getLineHeight() >> 1;
                                } else {
                                    iconY -= s.getLineHeight() >> 1;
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
                        if (Config.colorCodesEnabled && ch == '\\') {
                            k++;
                            if (padded.charAt(k) == '^') {
                                lineColor = !lineColor;
                            }
                        }
                    }
                    s.alternateColor = lineColor;
                    s.measureText(padded.substring(rowStart, iconPos));
                    int textWidth = SpriteSheet.getLastWidth();
                    int iconX = xOffset + (GameCanvas.fromFixed(iconWidth >> 1) + textWidth);
                    if (!inv || iconX > xOff && iconX < xOff + w && iconY > yOff && iconY < yOff + h) {
                        sprites[iconSprites[iconSet]].drawFrame(g, iconFrame, iconX, iconY, 0);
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
                    GameCanvas.setClip(xOff, yOff, w, h);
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
    static final void unlockItem(Actor o) {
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
            if (itemData[type][8] == 1) {
                o.view.play(o.state[3], 1);
                o.state[7] = 1;
            } else {
                o.hidden = true;
            }
        }
        int[] masks = accessoryBits;
        // The bit must be below 32: Java uses only the low five bits of a shift count, so 33 would
        // set bit 1. Unlocking a bit that is already set leaves the count unchanged but still
        // shows the banner and notices.
        masks[type] = 1 << bit | masks[type];
        if (countBits(type) >= itemData[type][0]) {
            // This reads column chapterId - 10 of the item row, so chapterId 12 reads column 2.
            drawPanel(116, itemData[type][chapterId - 11 + 1], -1, -1, -1);
        }
        // The banner shows the two strings followed by count/total. Setting bannerTimer to 0
        // restarts it.
        bannerText = new StringBuffer().append(getString(1268)).append(" ").append(getString(type + 1269)).append(" ")
                .append(countBits(type)).append("/").append(itemData[type][0]).toString();
        bannerTimer = 0;
        if (itemData[type][7] > 0) {
            drawPanel(120, itemData[type][7], -1, -1, -1);
        }
        if (o.type == 26 && o.state[6] != -1) {
            drawPanel(116, o.state[6], -1, -1, -1);
        }
    }

    /**
     * Sets (flag 0) or clears (flag 1) the blocking bit of the map cell under the object.
     */
    static void setMapFlag(Actor o, int flag) {
        if (o != null && o.type == 4 && o.state[8] == 1) {
            // World coordinates are fixed-point and tiles are 16 px. Pixel (40, 70) is column 2,
            // row 4. Division truncates toward zero, so pixels -15 to -1 still give column or row
            // 0.
            int col = GameCanvas.fromFixed(o.worldX) / 16;
            int row = GameCanvas.fromFixed(o.worldY) / 16;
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
            amo.source.setPalette(frame);
            amo.setOrigin(xSprite, ySprite - (conflict ? 72 : y));
            amo.advance(frameDelta);
        }
    }

    public static int groupId;
    public static int mapRows;
    public static int mapCols;
    public static Actor targetSprite;
    private static int[] keyState;
    public static boolean tutorialSkipped;
    public static int[] flags2;
    public static int[] avgColors;
    public static int[] filteredColors;
    public static int maxScroll;
    public static boolean tutorialMode;
    static Actor[] allSprites;
    public static boolean mapOpen;
    public static boolean clampX;
    public static boolean clampY;
    public static int currentType;
    public static int conversationState;

    private static void runStage(int phase) {
        if (phase == 0) {
            if (tutorialMode) {
                setPendingTarget(-2, -1, false);
            } else {
                setPendingTarget(-4, -1, false);
            }
            dirtyFlag2 = true;
            mapCols = MediaLayerPlayer.getTileCols();
            mapRows = MediaLayerPlayer.getTileRows();
            for (int i = 0; i < allSprites.length; i++) {
                if (allSprites[i].state[10] == 1) {
                    // Sprites with state[10] == 1 shrink the map to their extent; the extent is in
                    // pixels and is divided by 16 to get tiles.
                    mapCols = Math.min(mapCols, allSprites[i].state[8] / 16);
                    mapRows = Math.min(mapRows, allSprites[i].state[9] / 16);
                }
            }
            // 208x185 is the map view clipped at (17, 57). A map smaller than the view on an axis
            // is held at scroll 0 on that axis and centred in phase 2.
            if (mapRows * sampleStep < 185) {
                scrollY = 0;
                clampY = true;
            } else {
                // The starting offset comes from carLogic's world position. The clamps after it
                // keep scrollY within 0 to mapRows·sampleStep − 185.
                scrollY = (fromFixed(carLogic.worldY) - 160) / 16;
                clampY = false;
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
            // This upper bound is negative when the map is smaller than the view, so scroll is
            // reset to 0 afterwards.
            if (scrollY > (mapRows * sampleStep) - 185) {
                scrollY = (mapRows * sampleStep) - 185;
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
            if (mapCols * sampleStep < 208) {
                scrollX = 0;
                clampX = true;
            } else {
                clampX = false;
                scrollX = (fromFixed(carLogic.worldX) + 120) / 16;
                if (scrollX < 0) {
                    scrollX = 0;
                }
            }
            if (scrollX > (mapCols * sampleStep) - 208) {
                scrollX = (mapCols * sampleStep) - 208;
                if (scrollX < 0) {
                    scrollX = 0;
                }
            }
        }
        if (phase == 1) {
            if (tutorialMode) {
                // In the tutorial each step sets the view from tutorialTable, and key input does
                // not scroll.
                scrollX = tutorialTable[bonusLevel][0];
                scrollY = tutorialTable[bonusLevel][1];
            }
            int jKeyCode = getPressedKey();
            int jKeyAction = getHeldKey();
            if (tutorialMode) {
                dirtyFlag2 = true;
                // Keys 11 and 5 advance the tutorial. At step 12, key 19 also advances it instead
                // of skipping.
                if (jKeyCode != 11 && jKeyCode != 5 && (bonusLevel != 12 || getPressedKey() != 19)) {
                    // Key 19 or a held pointer opens the pause menu over the map, except at
                    // step 12.
                    if (jKeyCode == 19 || (pointerHeld && bonusLevel != 12)) {
                        mapOpen = true;
                        setNextScreen(12);
                    }
                } else {
                    bonusLevel++;
                    // Advancing past step 12 ends the tutorial, and the step stays at 12.
                    if (bonusLevel > 12) {
                        bonusLevel = 12;
                        resetTimer(false);
                        setNextScreen(15);
                        mapOpen = false;
                    } else {
                        if (bonusLevel == 12) {
                            setPendingTarget(-4, -1, false);
                        } else if (bonusLevel == 9 && hintDisabled) {
                            bonusLevel += 3;
                            setPendingTarget(-4, -1, false);
                        }
                    }
                }
            } else {
                if (jKeyAction == 12 || jKeyAction == 4) {
                    // Scroll speed is frameDelta·175/1024 pixels: frameDelta 50 moves 8750 >> 10 =
                    // 8 pixels. Only one direction applies per frame.
                    scrollX += (frameDelta * 175) >> 10;
                    if (scrollX > (mapCols * sampleStep) - 208) {
                        scrollX = (mapCols * sampleStep) - 208;
                    }
                } else if (jKeyAction == 10 || jKeyAction == 3) {
                    scrollX -= (frameDelta * 175) >> 10;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                } else if (jKeyAction == 14 || jKeyAction == 2) {
                    scrollY += (frameDelta * 175) >> 10;
                    if (scrollY > (mapRows * sampleStep) - 185) {
                        scrollY = (mapRows * sampleStep) - 185;
                    }
                } else if (jKeyAction == 8 || jKeyAction == 1) {
                    scrollY -= (frameDelta * 175) >> 10;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }
                // Applied after movement so an axis that fits inside the view never scrolls.
                if (clampX) {
                    scrollX = 0;
                }
                if (clampY) {
                    scrollY = 0;
                }
                if (jKeyCode == 19 || jKeyCode == 18) {
                    setNextScreen(15);
                    mapOpen = false;
                }
            }
            // Advanced every frame so the active-queue markers drawn in phase 2 animate.
            screens[21].advance(frameDelta);
        }
        if (phase == 2) {
            // The screen is cleared only when a redraw was requested or the pointer is down.
            // dirtyFlag2 is reset at the end of this phase.
            if (dirtyFlag2 || pointerHeld) {
                paintScreen();
                setClip(Integer.MIN_VALUE);
                fillTranslucentRect(graphics, 0, 0, 240, 320);
            }
            // center the map inside the 208x185 view when it is smaller than the view
            int i4;
            if (clampX) {
                i4 = ((208 - (mapCols * sampleStep)) >> 1) + 17;
            } else {
                i4 = 17;
            }
            int i5;
            if (clampY) {
                i5 = ((185 - (mapRows * sampleStep)) >> 1) + 57;
            } else {
                i5 = 57;
            }
            setClip(17, 57, 208, 185);
            sprites[3].drawString(graphics, stripAccents(getString(785)), 120, i5 - 20, 17);
            graphics.setColor(0);
            fillRect(17, 57, 208, 185);
            int i6 = -1;
            int tileRows = scrollY / sampleStep;
            if (scrollY / sampleStep < 0) {
                tileRows = 0;
            }
            // The visible band runs one tile past the view height while scrolling, so a partly
            // shown tile is still drawn, and it never goes past mapRows. With sampleStep 8 and
            // scrollY 20, rows 2 to 25 are drawn, since the exclusive end is 2 + 23 + 1 = 26.
            int min = (scrollY / sampleStep) + (185 / sampleStep);
            if (min + (clampY ? 0 : 1) < mapRows) {
                min = (scrollY / sampleStep) + (185 / sampleStep) + (clampY ? 0 : 1);
            } else {
                min = mapRows;
            }
            int tileCols = scrollX / sampleStep;
            if (scrollX / sampleStep < 0) {
                tileCols = 0;
            }
            int min2 = (scrollX / sampleStep) + (208 / sampleStep);
            if (min2 + (clampX ? 0 : 1) < mapCols) {
                min2 = (scrollX / sampleStep) + (208 / sampleStep) + (clampX ? 0 : 1);
            } else {
                min2 = mapCols;
            }
            // ground layer: draws runs of same-colored tiles as one rectangle
            for (int i7 = tileRows; i7 < min; i7++) {
                // i8 holds the colour of the open run and i9 its first column. A run is filled
                // only when the colour changes.
                int i8 = -1;
                int i9 = tileCols;
                for (int i10 = tileCols; i10 < min2; i10++) {
                    int altAt = MediaLayerPlayer.sampleAt(0, i10, i7);
                    // Codes of 255 and above have no ground tile and are drawn as tile 0.
                    if (altAt >= 255) {
                        altAt = 0;
                    }
                    i6 = avgColors[mainTileset.getImageIndex(altAt)];
                    if (i8 == -1) {
                        i8 = i6;
                    } else if (i6 != i8) {
                        graphics.setColor(i8);
                        fillRect((i9 * sampleStep) + i4 - scrollX, (i7 * sampleStep) + i5 - scrollY, (i10 - i9) * sampleStep, sampleStep);
                        i9 = i10;
                        i8 = i6;
                    }
                }
                // Flushes the run that is still open at the end of the row.
                if (i6 == i8) {
                    graphics.setColor(i8);
                    fillRect((i9 * sampleStep) + i4 - scrollX, (i7 * sampleStep) + i5 - scrollY, (min2 - i9) * sampleStep, sampleStep);
                }
            }
            if (dualLayer) {
                int tileRows2 = scrollY / sampleStep;
                if (scrollY / sampleStep < 0) {
                    tileRows2 = 0;
                }
                int min3 = (scrollY / sampleStep) + (185 / sampleStep);
                if (min3 + (clampY ? 0 : 1) < mapRows) {
                    min3 = (scrollY / sampleStep) + (185 / sampleStep) + (clampY ? 0 : 1);
                } else {
                    min3 = mapRows;
                }
                int tileCols2 = scrollX / sampleStep;
                if (scrollX / sampleStep < 0) {
                    tileCols2 = 0;
                }
                int min4 = (scrollX / sampleStep) + (208 / sampleStep);
                if (min4 + (clampX ? 0 : 1) < mapCols) {
                    min4 = (scrollX / sampleStep) + (208 / sampleStep) + (clampX ? 0 : 1);
                } else {
                    min4 = mapCols;
                }
                for (int i11 = tileRows2; i11 < min3; i11++) {
                    for (int i12 = tileCols2; i12 < min4; i12++) {
                        int altAt2 = MediaLayerPlayer.sampleAt(1, i12, i11);
                        // On the overlay, codes of 255 and above and colours of -1 are not drawn,
                        // so the ground shows through.
                        if (altAt2 < 255) {
                            int tileIndex = filteredColors[overlayBank.getImageIndex(altAt2)];
                            if (tileIndex != (-1)) {
                                graphics.setColor(tileIndex);
                                fillRect((sampleStep * i12) + i4 - scrollX, (sampleStep * i11) + i5 - scrollY, sampleStep, sampleStep);
                            }
                        }
                    }
                }
            }
            for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                // Only actors that are not hidden and lie inside the map's pixel area are
                // considered, at 16 pixels per tile.
                if (actor.worldX >= 0 && actor.worldY >= 0 && fromFixed(actor.worldX) <= MediaLayerPlayer.getTileCols() << 4 && fromFixed(actor.worldY) <= MediaLayerPlayer.getTileRows() << 4 && !actor.hidden) {
                    // Item-count gates: id 10271 is hidden once itemCounts[11] is above 0, and id
                    // 10270 once it is above 1.
                    if ((actor.id != 10271 || itemCounts[11] <= 0) && (actor.id != 10270 || itemCounts[11] <= 1)) {
                        boolean z2 = false;
                        search:
                        if (actor.type == 16) {
                            for (int i13 = 0; i13 < Actor.typeTable.length; i13++) {
                                if (actor.sheetIndex == Actor.typeTable[i13][0]) {
                                    for (int i14 = 1; i14 < Actor.typeTable[i13].length; i14++) {
                                        if (actor.state[0] == Actor.typeTable[i13][i14]) {
                                            if (GLoftHUHS.debugFlag) {
                                                if (Actor.tileImages[i13][i14] == null && (i14 != 1 || i14 != 2 || i14 != 3 || i14 != 4)) {
                                                    Actor.renderTileImage(actor, i13, i14);
                                                }
                                            } else if (Actor.tileImages[i13][i14] == null) {
                                                Actor.renderTileImage(actor, i13, i14);
                                            }
                                            z2 = true;
                                            break search;
                                        }
                                    }
                                }
                            }
                        } else if (actor.type == 17) {
                            // Type 17 actors match on sheetIndex and animId and need no tile image.
                            for (int i15 = 0; i15 < Actor.previewTypes.length; i15++) {
                                if (actor.sheetIndex == Actor.previewTypes[i15][0]) {
                                    for (int i16 = 1; i16 < Actor.previewTypes[i15].length; i16++) {
                                        if (actor.animId == Actor.previewTypes[i15][i16]) {
                                            z2 = true;
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                        boolean z;
                        if (z2) {
                            // Matched actors are drawn inside layer 11. The third playSound
                            // argument is the map scale as a percentage of 16, so sampleStep 8
                            // gives 50.
                            beginEffect(11);
                            setEffectParam(11, 1, (sampleStep * 100) / 16);
                            z = true;
                        } else {
                            // Unmatched actors are drawn only when they are of type 4, 15 or 23;
                            // all others are skipped.
                            if (actor.type != 4 && actor.type != 15 && actor.type != 23) {
                                continue;
                            }
                            z = false;
                        }
                        // World pixels scale by sampleStep / 16 onto the minimap. With sampleStep
                        // 8, worldX 320 maps to 160 before the view offset and scroll are applied.
                        int i17 = i4 + ((fromFixed(actor.worldX) * sampleStep) >> 4);
                        int i18 = i5 + ((fromFixed(actor.worldY) * sampleStep) >> 4);
                        if (actor.type == 15) {
                            sprites[9].drawFrame(graphics, 70, i17 - scrollX, i18 - scrollY, 0);
                        } else if (actor.type == 4) {
                            // A type 4 marker needs state[17] == 1 and hints enabled; in the
                            // tutorial it also needs a step past 9.
                            if (actor.state[17] == 1 && !hintDisabled && (!tutorialMode || bonusLevel > 9)) {
                                sprites[9].drawFrame(graphics, 68, i17 - scrollX, i18 - scrollY, 0);
                            }
                        } else if (actor.type == 23) {
                            if (!tutorialMode) {
                                drawString(3, 1, stripAccents(getString(actor.state[0])), i17 - scrollX, i18 - scrollY, 3);
                            }
                        } else if (z) {
                            if (actor.type == 17) {
                                actor.view.setOrigin(i17 - scrollX, i18 - scrollY);
                                actor.view.paint();
                            } else if (actor.type == 16) {
                                int indexOfOption = Actor.rowForType(actor.sheetIndex);
                                int frameOffset = Actor.indexInRow(indexOfOption, actor.state[0]);
                                int[] iArr = {0, 0, 0, 0};
                                actor.view.source.frameBounds(iArr, actor.state[0], 0, 0);
                                graphics.drawImage(Actor.tileImages[indexOfOption][frameOffset], i17 - scrollX + iArr[0], iArr[1] + (i18 - scrollY), 20);
                            }
                            // Only types 16 and 17 can set z, and those types never take the
                            // branches for 15, 4 or 23. So this endEffect always closes the
                            // beginEffect(11) opened when z2 was set.
                            endEffect();
                        }
                    }
                }
            }
            if (!hintDisabled) {
                for (int i19 = 0; i19 < 3; i19++) {
                    // Queues other than the active one use a static frame and are drawn only when
                    // their first entry is positive.
                    if (i19 != activeIndex && commandQueue[i19][0] > 0) {
                        // Each queue has five slots. Slot 0 keeps its status at index 2 and slots
                        // 1 to 4 at 6, 9, 12 and 15. A slot's minimap x and y are at 18 + 2·slot
                        // and the index after it, so slot 3 uses status 12 and coordinates 24 and
                        // 25. A negative status marks an empty slot.
                        for (int i20 = 0; i20 < 5; i20++) {
                            int i21 = 2;
                            if (i20 > 0) {
                                i21 = ((i20 - 1) * 3) + 6;
                            }
                            if (commandQueue[i19][i21] >= 0) {
                                int[] iArr2 = commandQueue[i19];
                                int i22 = 18 + (i20 << 1);
                                int i23 = i4 + ((iArr2[i22] * sampleStep) >> 4);
                                int[] iArr3 = commandQueue[i19];
                                int i24 = 18 + (i20 << 1) + 1;
                                int i25 = i5 + ((iArr3[i24] * sampleStep) >> 4);
                                sprites[9].drawFrame(graphics, 62, i23 - scrollX, i25 - scrollY, 0);
                            }
                        }
                    }
                }
                // The active queue uses the animated screens[21], which phase 1 advances every
                // frame. In the tutorial it appears only after step 8.
                if (activeIndex >= 0 && (!tutorialMode || bonusLevel > 8)) {
                    for (int i26 = 0; i26 < 5; i26++) {
                        int i27 = 2;
                        if (i26 > 0) {
                            i27 = ((i26 - 1) * 3) + 6;
                        }
                        if (commandQueue[activeIndex][i27] >= 0) {
                            int[] iArr4 = commandQueue[activeIndex];
                            int i28 = 18 + (i26 << 1);
                            int i29 = i4 + ((iArr4[i28] * sampleStep) >> 4);
                            int[] iArr5 = commandQueue[activeIndex];
                            int i30 = 18 + (i26 << 1) + 1;
                            int i31 = i5 + ((iArr5[i30] * sampleStep) >> 4);
                            screens[21].setOrigin(i29 - scrollX, i31 - scrollY);
                            screens[21].paint();
                        }
                    }
                }
            }
            // The full-screen clip is restored so the frame and texts outside the map view can be
            // drawn.
            setClip(0, 0, 240, 320);
            sprites[9].drawFrame(graphics, 67, 120, 160, 0);
            drawString(3, 0, stripAccents(getString(chapter + 1108)), 120, 263, 3);
            if (!tutorialMode) {
                // An edge arrow appears only when more map lies beyond that edge. It uses the same
                // bounds as the scroll clamps.
                if (scrollX > 0) {
                    sprites[9].drawFrame(graphics, 35, 20, 160, 0);
                }
                if (scrollX < (mapCols * sampleStep) - 208) {
                    sprites[9].drawFrame(graphics, 31, 220, 160, 0);
                }
                if (scrollY > 0) {
                    sprites[9].drawFrame(graphics, 29, 120, 60, 0);
                }
                if (scrollY < (mapRows * sampleStep) - 185) {
                    sprites[9].drawFrame(graphics, 33, 120, 238, 0);
                }
            }
            dirtyFlag2 = false;
            if (tutorialMode) {
                drawEntry(bonusLevel + 1024, tutorialTable[bonusLevel][2], tutorialTable[bonusLevel][3], tutorialTable[bonusLevel][4] == 1, tutorialTable[bonusLevel][5] == 1, tutorialTable[bonusLevel][6]);
                // Bit 256 of the millisecond clock flips every 256 ms, so the prompt alternates
                // between two frames.
                sprites[9].drawFrame(graphics, (System.currentTimeMillis() & 256) != 0 ? 40 : 41, 228, 276, 0);
            }
        }
        if (phase == 4) {
            exitScreen();
        }
    }

    private static void runIntro(int phase) {
        if (phase == 0) {
            setPendingTarget(-4, -3, false);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
            beginSection();
            enterSection("/PORTRAITS");
            // All 14 sheets must exist before the next loop adds frames to them.
            Actor.portraits = new SpriteSheet[14];
            for (int i = 0; i < 14; i++) {
                Actor.portraits[i] = new SpriteSheet();
                Actor.portraits[i].load(readBytes(i));
            }
            for (int i2 = 0; i2 < 14; i2++) {
                // Each portrait's frames come from its own resource, so beginSection and enterSection
                // must run before its readBytes calls.
                beginSection();
                enterSection(portraitNames[i2]);
                for (int i3 = 0; i3 < portraitCounts[i2]; i3++) {
                    Actor.portraits[i2].setPaletteData(i3, readBytes(i3));
                }
                applyFont(Actor.portraits[i2]);
                Actor.portraits[i2].buildCache(0, 1, false);
            }
            beginSection();
            enterSection("/DIA");
            dialogBoxes = new CachingScriptRunner[26];
            argValues = new int[26];
            int[] iArr = new int[26];
            for (int i4 = 0; i4 < 26; i4++) {
                dialogBoxes[i4] = new CachingScriptRunner();
                dialogBoxes[i4].load(i4);
                dialogBoxes[i4].enterBlock(0);
                iArr[i4] = sampleSize / (1 << Config.fixedPointShift);
                argValues[i4] = sampleSize;
            }
            setItemList(-1, argValues, 5, 1);
            String stringBuffer = new StringBuffer().append("/").append(startViewport(currencyMode)).toString();
            for (int i5 = 0; i5 < 26; i5++) {
                // A record is written only when it does not already exist, so existing records are
                // kept.
                if (!isSlotUsed(iArr[i5])) {
                    loadPart(stringBuffer, iArr[i5]);
                }
            }
            entityLists = new Actor[14];
            for (int i6 = 0; i6 < 14; i6++) {
                entityLists[i6] = new Actor();
                entityLists[i6].sheetIndex = i6;
                entityLists[i6].cycleCount = i6;
                entityLists[i6].pendingValue = 0;
                // The side being played starts as type 15 at x 0 with 7 state slots: index 7 when
                // Actor.variant is 0, index 0 when it is 1. Every other portrait is type 4 at x
                // 240 with 27 slots.
                if ((i6 == 7 && Actor.variant == 0) || (i6 == 0 && Actor.variant == 1)) {
                    entityLists[i6].overlayView = new MediaLayerPlayer(Actor.portraits[i6], 0, 160);
                    entityLists[i6].type = 15;
                    entityLists[i6].state = new int[7];
                    entityLists[i6].state[4] = 0;
                } else {
                    entityLists[i6].overlayView = new MediaLayerPlayer(Actor.portraits[i6], 240, 160);
                    entityLists[i6].type = 4;
                    entityLists[i6].state = new int[27];
                    entityLists[i6].state[4] = 0;
                }
            }
            beginSection();
            enterSection("/7");
            sprites[14] = createSprite(30, 1, true, true);
            sprites[15] = createSprite(31, 1, true, true);
            animations = (int[][]) Array.newInstance((Class<?>) Integer.TYPE, new int[]{50, 15});
            flags2 = new int[5];
            beginSection();
            Actor.variant = 0;
            active = false;
            setGameState(0);
        }
        if (phase == 3) {
            // Phase 3 drops the references that phase 0 filled.
            Actor.portraits = null;
            animations = null;
            flags2 = null;
            dialogBoxes = null;
            argValues = null;
            entityLists = null;
        }
        if (phase == 1) {
            // clearMenu runs every frame while no conversation is open.
            if (!active) {
                clearMenu();
            }
            int jKeyCode = getPressedKey();
            if (jKeyCode == 18 || jKeyCode == 5 || jKeyCode == 11) {
                if (!active) {
                    // The chosen side becomes type 15 on the left and the other type 4 on the
                    // right, matching the layout built in phase 0.
                    if (Actor.variant == 0) {
                        currentSprite = entityLists[7];
                        targetSprite = entityLists[7];
                        entityLists[7].type = 15;
                        entityLists[7].overlayView.originX = 0;
                        entityLists[0].type = 4;
                        entityLists[0].overlayView.originX = 240;
                    } else if (Actor.variant == 1) {
                        currentSprite = entityLists[0];
                        targetSprite = entityLists[0];
                        entityLists[0].type = 15;
                        entityLists[0].overlayView.originX = 0;
                        entityLists[7].type = 4;
                        entityLists[7].overlayView.originX = 240;
                    }
                    conversationState = 7;
                    menuMode2 = 3;
                    screens[4].play(difficultyTable[menuMode2][1], 1);
                    active = true;
                    setPendingTarget(-4, -1, false);
                    Actor.resetScore();
                    clearQueueSlots();
                    activeScript = dialogBoxes[selectedIndex2];
                    activeScript.enterBlock(0);
                    activeScript.values[0] = 0;
                    menuState = 3;
                    levelStarted = true;
                    bonusAwarded = false;
                    killCount = 0;
                    deathCount = 0;
                    hitCount3 = 0;
                    iconId = activeScript.getCachedValue(13, 0);
                    noneIndex = activeScript.getCachedValue(1, Actor.variant);
                    lastIconId = -1;
                    int cachedValue = activeScript.getCachedValue(17, Actor.variant);
                    // Negative values and 99 leave both sprites on the played side. Any other
                    // value sets the target, unless it equals noneIndex, in which case it sets the
                    // current sprite.
                    if (cachedValue >= 0 && cachedValue != 99 && cachedValue != noneIndex) {
                        targetSprite = entityLists[cachedValue];
                    } else if (cachedValue >= 0 && cachedValue != 99) {
                        currentSprite = entityLists[cachedValue];
                    }
                    setGameState(5);
                }
            } else if (jKeyCode == 19) {
                // While a conversation is open, key 19 returns to the list. On the list it sets
                // hintStage and animFrame2 instead.
                if (active) {
                    active = false;
                    setPendingTarget(-4, -3, false);
                    setGameState(0);
                } else {
                    hintStage = 4;
                    animFrame2 = 6;
                }
            } else if (jKeyCode == 13 && !active) {
                // Switching to side 1 requires bit 31 of keyState[1] to be clear; switching back
                // to 0 is always allowed.
                if (Actor.variant == 0 && (keyState[1] & 0x80000000) != Integer.MIN_VALUE) {
                    Actor.variant = 1;
                } else if (Actor.variant == 1) {
                    Actor.variant = 0;
                }
            }
            if (active) {
                setLevelSlot(1);
                updateMenu();
                Actor.updateScore();
            }
            updateGame();
            advanceTurnTimer();
        }
        if (phase == 2) {
            dirtyFlag2 = true;
            sprites[9].drawFrame(graphics, 80, 0, 0, 0);
            if (active) {
                drawMenu();
                drawGame();
            } else {
                drawString(3, 0, new StringBuffer().append("Playing as ").append(Actor.variant == 0 ? formatMessage(getString(570)) : formatMessage(getString(563))).toString(), 120, 40, 33);
                drawString(3, 0, "Press 7 to change", 120, 40, 17);
                beginDialog(160);
                drawString(3, 0, "Conversations", 120, getCenterX() + 160, 3);
                setClip(23, getMenuCenterX() + 160, 195, getHeight());
                drawCursorRow(getCenterY() + 160);
            }
            setClip(0, 0, 240, 320);
            dirtyFlag2 = false;
        }
    }

    /**
     * sinTable[i] is sqrt(i) in 1/16ths (sqrt(i << 8)), for computeAngle's square root.
     * timeTable holds the throw's fixed-point gravity, one entry per Input.selectionX.
     */
    private static final int[] sinTable = new int[256];
    private static int[] timeTable = {10 << Config.fixedPointShift};

    static {
        for (int i = 0; i < 256; i++) {
            sinTable[i] = (int) Math.sqrt(i << 8);
        }
    }

    private static int computeAngle(int i, int i2) {
        int pixels = fromFixed(timeTable[i]);
        // 90000 is 300 squared and 300 is subtracted from the root below, so i0 ends up as
        // sqrt(300² + 4·pixels·i2) − 300; the two minus signs cancel into a plus.
        int i5 = 90000 - (pixels << 2) * -i2;
        // integer square root of i5 through the lookup table
        int i0;
        // Each branch shifts i5 right by an even amount 2k so the table index lands in 0..255,
        // then shifts the entry k places the other way, because sqrt(x) equals sqrt(x >> 2k) << k.
        // For 90000 the index is 90000 >> 10 = 87 and the entry is doubled.
        if (i5 >= 65536) {
            if (i5 >= 16777216) {
                if (i5 >= 268435456) {
                    i0 = i5 >= 1073741824 ? sinTable[i5 >> 24] << 8 : sinTable[i5 >> 22] << 7;
                } else if (i5 >= 67108864) {
                    i0 = sinTable[i5 >> 20] << 6;
                } else {
                    i0 = sinTable[i5 >> 18] << 5;
                }
            } else if (i5 >= 1048576) {
                if (i5 >= 4194304) {
                    i0 = sinTable[i5 >> 16] << 4;
                } else {
                    i0 = sinTable[i5 >> 14] << 3;
                }
            } else if (i5 >= 262144) {
                i0 = sinTable[i5 >> 12] << 2;
            } else {
                i0 = sinTable[i5 >> 10] << 1;
            }
        } else if (i5 >= 256) {
            if (i5 >= 4096) {
                if (i5 >= 16384) {
                    i0 = sinTable[i5 >> 8];
                } else {
                    i0 = sinTable[i5 >> 6] >> 1;
                }
            } else if (i5 >= 1024) {
                i0 = sinTable[i5 >> 4] >> 2;
            } else {
                i0 = sinTable[i5 >> 2] >> 3;
            }
        } else if (i5 >= 0) {
            i0 = sinTable[i5] >> 4;
        } else {
            // A negative i5 has no root and yields 0, so i0 becomes -300.
            i0 = 0;
        }
        i0 -= 300;
        // With i4 = 2·pixels, the ratio i0 / i4 has the form (sqrt(b² + 4ac) − b) / 2a with b =
        // 300, a = pixels and c = i2.
        int i4 = pixels << 1;
        // Both arguments are shifted by Config.fixedPointShift so scaleSpeed gets them in the same
        // fixed-point scale; the result is multiplied by 1000 before fromFixed.
        return fromFixed(scaleSpeed(i4 << Config.fixedPointShift, i0 << Config.fixedPointShift) * 1000);
    }


/**
 * All state is static and shared by every screen. Each run*Screen method uses the same steps: 0
 * setup, 1 input, 2 draw, 4 exit.
 */
    public static String titleText;
    public static boolean freshStart;
    public static boolean sessionFlag;
    static Actor currentActor;
    public static int pendingEvents;

    /**
     * Driven by step: 0 sets up, 1 handles input, 2 draws, 4 tears down; other steps do nothing.
     * Only characters whose collectedMask bit is still clear are listed.
     */
    private static void runCharacterScreen(int step) {
        if (step == 0) {
            setItemList(-1, menuLabels, 5, 1);
            setPendingTarget(-4, -3, false);
            // Bit n of collectedMask pairs with a string id: bit 0 with 187, bit 1 with 189, bit 2
            // with 188, bits 3 to 6 with 190 to 193. Step 1 maps these ids back to the same bit
            // number as selectedTarget, so both lists must change together.
            if ((collectedMask & 1) != 1) {
                addMenuEntry(187);
            }
            if ((collectedMask & 2) != 2) {
                addMenuEntry(189);
            }
            if ((collectedMask & 4) != 4) {
                addMenuEntry(188);
            }
            if ((collectedMask & 8) != 8) {
                addMenuEntry(190);
            }
            if ((collectedMask & 0x10) != 0x10) {
                addMenuEntry(191);
            }
            if ((collectedMask & 0x20) != 0x20) {
                addMenuEntry(192);
            }
            if ((collectedMask & 0x40) != 0x40) {
                addMenuEntry(193);
            }
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
            // chapterId becomes 11 for player type 0 on index 12, player type 1 on index 11, or
            // any other player type; otherwise 13.
            if (((Actor.variant == 0) && (selectedIndex != 12)) || ((Actor.variant == 1) && (selectedIndex != 11))) {
                chapterId = 13;
            } else {
                chapterId = 11;
            }
            setupMenu(true, dirtyFlag3);
        }
        if (step == 1) {
            clearMenu();

            // Entries with 0x20000000 set ignore the select keys and get the -1 soft-key target
            // instead of -3.
            if ((( itemFlags[selectedIndex2] & 0x20000000) != 0x20000000)) {
                setPendingTarget(-4, -3, false);
            } else {
                setPendingTarget(-4, -1, false);
            }

            int key = GameCanvas.getPressedKey();

            // 18, 5 and 11 are the select keys in every screen here; 19 is back.
            if ((itemFlags[selectedIndex2] & 0x20000000) != 0x20000000 && (key == 18 || key == 5 || key == 11)) {
                selectedTarget = selectedIndex2;

                // Only the low 28 bits hold the entry code. If the code matches none of these,
                // selectedTarget keeps the list position selectedIndex2.
                if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbb) {
                    selectedTarget = 0;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbd) {
                    selectedTarget = 1;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbc) {
                    selectedTarget = 2;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbe) {
                    selectedTarget = 3;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbf) {
                    selectedTarget = 4;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xc0) {
                    selectedTarget = 5;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xc1) {
                    selectedTarget = 6;
                }
                chapterId = itemTargets[selectedTarget][0];

                boolean remapCharacter;

                // Targets 1 and 5 keep the current selectedIndex; every other target rereads it
                // from the sheet of the current player type.
                switch (selectedTarget) {
                    case 1:
                    case 5:
                    remapCharacter = false;
                    break;
                    default:
                    remapCharacter = true;
                }

                if (!remapCharacter) {
                    hintStage = 1;
                    animFrame2 = 15;
                    phase = 1;
                } else {
                    hintStage = 1;
                    animFrame2 = 15;
                    phase = 1;

                    if (Actor.variant == 0) {
                        selectedIndex = activeItem.palette;
                    } else if (Actor.variant == 1) {
                        selectedIndex = characterSheetB.palette;
                    }

                    new StringBuffer("-----------s_game_main_char_mmapping: ").append(selectedIndex);
                }
            } else {
                if (key == 19) {
                    hintStage = 4;
                    animFrame2 = 6;
                }
            }
            advanceTurnTimer();
        }
        if (step == 2) {
            dirtyFlag2 = true;
            sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
            if (!active2) {
                beginDialog(160);
                drawString(3, 0, stripAccents(getString(186)), 120, getCenterX() + 160, 3);
                GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getHeight());
                drawCursorRow(getCenterY() + 0xa0);
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
            }

            dirtyFlag2 = false;
        }
        if (step == 4) {
            exitScreen();
        }

    }


    /**
     * Eleven-page text viewer: fontStyle is the page index 0 to 10, shown as "n/11" and read from
     * strings 913 to 923.
     */
    private static void runPageScreen(int step) {
        if (step == 0) {
            setPendingTarget(-4, -1, false);
            setRowHeight(-1, 0);
            fontStyle = 0;
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (step == 1) {
            int key = GameCanvas.getPressedKey();

            if (key == 19) {
                hintStage = 4;
                animFrame2 = cursorX;
                setVisible(14, false);
            } else if (key == 12 || key == 4) {
                // Clamped at 10. setVisible runs only when the page actually changed, not when
                // pressing past either end.
                ++fontStyle;
                if (fontStyle >= 11) {
                    fontStyle = 10;
                } else {
                    setVisible(12, false);
                }
                dirtyFlag2 = true;
            } else if (key == 10 || key == 3) {
                --fontStyle;
                if (fontStyle < 0) {
                    fontStyle = 0;
                } else {
                    setVisible(12, false);
                }
                dirtyFlag2 = true;
            }

            advanceTurnTimer();
        }
        if (step == 2) {
            dirtyFlag2 = true;

            // With cursorX 12 the game scene is redrawn under a translucent overlay instead of the
            // sprite backdrop.
            if (cursorX != 12) {
                sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
            } else {
                paintScreen();
                GameCanvas.setColor(-2144851936);
                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            }

            if (!active2) {
                beginDialog(160);
                drawString(3, 0, stripAccents(getString(69)), 120, getCenterX() + 160, 3);
                drawText = getString(fontStyle + 913);
                drawText = formatText(sprites[2], drawText, 175);
                GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getHeight());
                drawString(2, 0, drawText, 33, getCenterY() + 160 - 0x3c, 20);
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 0xa0);
                // Counter and arrows appear only while idle: no transition, input unlocked and not
                // closing. The left arrow is hidden on page 0, the right one on page 10.
                if (hintStage == 0 && inputLocked == 0 && !closing) {
                    drawString(2, 0, new StringBuffer().append(fontStyle + 1).append("/11").toString(), 0x78, getCenterY() + 160 + 68, 17);
                    if (fontStyle > 0) {
                        // (animFrame >> 2) % 4 moves to the next of 4 arrow frames every 4 ticks;
                        // animFrame 13 gives frame 3.
                        screens[14].source.paintAnimFrame(GameCanvas.graphics, 41, (animFrame >> 2) % 4, 33, getCenterY() + 160 + 75, 0);
                    }
                    if (10 > fontStyle) {
                        screens[14].source.paintAnimFrame(GameCanvas.graphics, 40, (animFrame >> 2) % 4, 0xcf, getCenterY() + 160 + 75, 0);
                    }
                }
            }

            dirtyFlag2 = false;
        }
        if (step == 4) {
            exitScreen();
        }
    }


    /**
     * Paints colour 0 over the whole 240 x 320 screen except the inside of a rotated ten-point
     * outline.
     */
    private static void drawPolygonShape(int angle, int rotation) {
        // Vertices are stored x, y interleaved: point i sits at [2i] and [2i + 1].
        int[] vertices = SpriteSheet.createBuffer((int[]) null);
        int cosV = GameCanvas.cos(rotation);
        int sinV = GameCanvas.sin(rotation);

        int idx;

        for (idx = 0; idx < 10; ++idx) {
            int offset0 = shakeOffsets[idx << 1];
            int offset1 = shakeOffsets[(idx << 1) + 1];
            int sphereX = GameCanvas.fixedMul(offset0, angle);
            int sphereY = GameCanvas.fixedMul(offset1, angle);
            // Each offset pair is scaled by angle, rotated by rotation and centred on (120, 160),
            // the middle of the 240 x 320 screen, then converted to whole pixels.
            vertices[idx << 1] = 120 + GameCanvas.fromFixed(GameCanvas.fixedMul(sphereX, cosV) - GameCanvas.fixedMul(sphereY, sinV));
            vertices[(idx << 1) + 1] = 160 + GameCanvas.fromFixed(GameCanvas.fixedMul(sphereX, sinV) + GameCanvas.fixedMul(sphereY, cosV));
        }

        vertices[20] = vertices[0];
        vertices[21] = vertices[1];

        int[] low = {0, 0, 0, 0, 0};

        // Only even points (0, 2, 4, 6, 8) can be extremes, and point 0 is the starting guess, so
        // the loop starts at 2. low holds array offsets (point * 2), not point numbers: low[0] min
        // x, low[1] min y, low[2] max x, low[3] max y.
        for (idx = 2; idx < 10; idx += 2) {
            if (vertices[idx << 1] < vertices[low[0]]) {
                low[0] = idx << 1;
            }

            if (vertices[idx << 1] > vertices[low[2]]) {
                low[2] = idx << 1;
            }

            if (vertices[(idx << 1) + 1] < vertices[low[1] + 1]) {
                low[1] = idx << 1;
            }

            if (vertices[(idx << 1) + 1] > vertices[low[3] + 1]) {
                low[3] = idx << 1;
            }
        }

        GameCanvas.graphics.setColor(0);

        // Bounding-box corners as (x offset, y offset), in the same order as the extreme pairs
        // below: top-left, top-right, bottom-right, bottom-left.
        int[][] corners = new int[][] {
            {
                low[0], low[1]
            }, {
                low[2], low[1]
            }, {
                low[2], low[3]
            }, {
                low[0], low[3]
            }
        };

        // low[4] repeats low[0] so the last pass joins the max-y point back to the min-x point.
        low[4] = low[0];

        // Fill the area between the shape and its bounding box, then everything outside the box.
        for (idx = 0; idx < 4; ++idx) {
            // Offsets advance by 2 per point, so +4 is the next even point; (16 + 4) % 20 = 0
            // wraps from point 8 to point 0. If that is already the next extreme, two triangles
            // close the gap. Otherwise four triangles cover exactly one even point between the two
            // extremes; more than one would leave a gap.
            int nextIndex = (low[idx] + 4) % 20;

            if (nextIndex == low[idx + 1]) {
                GameCanvas.fillTriangle(vertices[corners[idx][0]], vertices[1 + corners[idx][1]], vertices[low[idx]], vertices[1 + low[idx]], vertices[low[idx + 1]], vertices[1 + low[idx + 1]]);
                GameCanvas.fillTriangle(vertices[2 + low[idx]], vertices[3 + low[idx]], vertices[low[idx]], vertices[1 + low[idx]], vertices[low[idx + 1]], vertices[1 + low[idx + 1]]);
            } else {
                GameCanvas.fillTriangle(vertices[corners[idx][0]], vertices[1 + corners[idx][1]], vertices[low[idx]], vertices[1 + low[idx]], vertices[nextIndex], vertices[1 + nextIndex]);
                GameCanvas.fillTriangle(vertices[2 + low[idx]], vertices[3 + low[idx]], vertices[low[idx]], vertices[1 + low[idx]], vertices[nextIndex], vertices[1 + nextIndex]);
                GameCanvas.fillTriangle(vertices[corners[idx][0]], vertices[1 + corners[idx][1]], vertices[low[idx + 1]], vertices[1 + low[idx + 1]], vertices[nextIndex], vertices[1 + nextIndex]);
                GameCanvas.fillTriangle(vertices[2 + nextIndex], vertices[3 + nextIndex], vertices[low[idx + 1]], vertices[1 + low[idx + 1]], vertices[nextIndex], vertices[1 + nextIndex]);
            }
        }

        // The four strips cover everything outside the bounding box: left of min x, above min y,
        // right of max x, below max y.
        GameCanvas.fillRect(0, 0, vertices[low[0]], 320);
        GameCanvas.fillRect(vertices[low[0]], 0, vertices[low[2]] - vertices[low[0]], vertices[1 + low[1]]);
        GameCanvas.fillRect(vertices[low[2]], 0, 240 - vertices[low[2]], 320);
        GameCanvas.fillRect(vertices[low[0]], vertices[1 + low[3]], vertices[low[2]] - vertices[low[0]], 320 - vertices[1 + low[3]]);
    }

    private static void runMenuScreen(int step) {
        int key;

        if (step == 0) {
            if (menuType == 6) {
                stageStepTable[25] = 0;
            } else {
                stageStepTable[25] = 6;
            }

            levelStarts[8] = 1;
            fillArray(8, mapPositions, 9);

            if (menuType == 1) {
                setPendingTarget(-1, -3, false);
            } else {
                setPendingTarget(-4, -3, false);
            }

            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (step == 1) {
            // lastKey 0x59 is only set by the menuType 5 branch below, so the back event after
            // that branch goes to screen 8.
            if (backPressed) {
                backPressed = false;
                elapsedTime = 0L;
                inputLocked = 1;

                if (lastKey == 0x59) {
                    setNextScreen(8);
                    return;
                }
            } else {
                clearMenu();

                key = GameCanvas.getPressedKey();

                // Keys are ignored while a transition (hintStage) is running.
                if (hintStage != 0) {
                    key = 0;
                }

                if (key == 18 || key == 5 || key == 11) {
                    // Entry code 6 runs the action for menuType; code 7 only leaves, to animFrame2
                    // 3 for menuType 1 and to cursorX otherwise.
                    if (( itemFlags[selectedIndex2] & 0xfffffff) != 0x6) {
                        if (( itemFlags[selectedIndex2] & 0xfffffff) == 0x7) {
                            hintStage = 4;
                            animFrame2 = cursorX;

                            if (menuType == 1) {
                                animFrame2 = 3;
                            }
                        }
                    } else {
                        switch (menuType) {
                            case 1:
                                hintStage = 4;
                                animFrame2 = 3;
                                audioEnabled = true;
                                setTickState(0, true);
                                break;
                            case 2:
                                // Cases 2 and 3 return before advanceTurnTimer runs this frame;
                                // case 4 does the same after setNextScreen.
                                GameCanvas.requestedState = -1;
                                return;
                            case 3:
                                // Saves only when nothing is pending: no events, header style 0,
                                // no active tasks, flagN clear and no pending animation. Otherwise
                                // the menu exits without saving.
                                if ((pendingEvents == 0) && ((headerStyle == 0) && ((getActiveCount() == 0) && ((!flagN) && (pendingAnim == 0))))) {
                                    sessionFlag = false;
                                    busy2 = false;
                                    bonusUnlocked2 = false;
                                    applyOption();
                                    saveRecords();
                                }

                                GameCanvas.requestedState = -1;
                                return;
                            case 4:
                                if ((pendingEvents == 0) && ((headerStyle == 0) && ((getActiveCount() == 0) && ((!flagN) && (pendingAnim == 0))))) {
                                    sessionFlag = false;
                                    busy2 = false;
                                    bonusUnlocked2 = false;
                                    applyOption();
                                    saveRecords();
                                }

                                phase = 2;
                                animFrame2 = 6;
                                setNextScreen(4);
                                return;
                            // Wipes progress in memory and stores the cleared options, then shows
                            // the confirmation text; lastKey 0x59 routes the next back event to
                            // screen 8.
                            case 5:
                                chapterId = 11;
                                characterId = 0;
                                hasSave = false;
                                resetRequested = true;
                                collectedMask = 0;
                                playerName = "";
                                applyOption();
                                hintStage = 2;
                                lastKey = 0x59;
                                titleText = getString(89);
                                drawText = formatText(sprites[3], titleText, 150);
                                sprites[3].measureText(drawText);
                                dirtyFlag2 = true;
                                break;
                            case 6:
                                hintStage = 4;
                                animFrame2 = 7;
                                // dirtyFlag3 is true only while readSave runs; runCharacterScreen
                                // passes it to setupMenu.
                                dirtyFlag3 = true;
                                readSave();
                                dirtyFlag3 = false;
                                chapterId = 11;
                                bonusCount2 = 0;
                                Actor.clearWatchList();
                                break;
                        }
                    }
                } else {
                    // Back does nothing on menuType 1.
                    if (key == 19 && menuType != 1) {
                        hintStage = 4;
                        animFrame2 = cursorX;
                    }
                }
            }

            advanceTurnTimer();
        }
        if (step == 2) {
            dirtyFlag2 = true;

            // menuType 1 draws a full-screen image, 3 and 4 dim the live game, the rest use the
            // sprite backdrop.
            if (menuType == 1) {
                GameCanvas.drawImage(imageSet[0], 0, 0, 20);
            } else if (menuType != 4 && menuType != 3) {
                sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
            } else {
                paintScreen();
                GameCanvas.setColor(-2144851936);
                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            }

            if (!active2) {
                String body = "";
                String title = "";

                beginDialog(160);

                // While closing, only the frame and footer are drawn.
                if (!closing) {
                    switch (menuType) {
                        case 1:
                            title = getString(29);
                            body = getString(28);
                            break;
                        case 2:
                            title = getString(73);
                            body = getString(39);
                            break;
                        case 3:
                            title = getString(73);
                            body = getString(39);
                            break;
                        case 4:
                            title = getString(60);
                            body = getString(97);
                            break;
                        case 5:
                            title = getString(85);
                            body = getString(88);
                            break;
                        case 6:
                            title = getString(62);
                            body = getString(42);
                            break;
                    }

                    drawString(3, 0, stripAccents(title), 120, getCenterX() + 160, 3);
                    GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getHeight());
                    int dy1 = -29;
                    int dy2 = 24;

                    if (menuType == 6) {
                        dy1 = -45;
                        dy2 = 38;
                    } else if (menuType == 5) {
                        dy1 = -43;
                    }

                    drawString(2, 0, formatText(sprites[2], body, 175), 120, getCenterY() + 160 + dy1, 17);
                    drawCursorRow(getCenterY() + 160 + dy2);
                }

                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 0xa0);
            }

            dirtyFlag2 = false;
        }
        if (step == 4) {
            exitScreen();
            selectedIndex2 = 1;
        }

    }


    /**
     * Skipped only for mode 1 while hints are disabled and the game is not finished. Text is drawn
     * only while screens[0] shows id 0xe.
     */
    private static void drawMessageBox(int id, int mode) {
        if (!hintDisabled || finished || mode != 1) {
            GameCanvas.setColor(-2144851936);
            GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            screens[0].paint();

            if (screens[0].sequence == 0xe) {
                // Once finished, every id except 960 shows the summary with deathCount, killCount
                // and hitCount3 instead of its own text.
                if (finished && id != 960) {
                    drawString(2, 0, getString(1711), 120, 121, 3);
                    drawString(2, 0, new StringBuffer().append(getString(1712)).append(" ").append(deathCount).toString(), 23, 166, 20);
                    drawString(2, 0, new StringBuffer().append(getString(1713)).append(" ").append(killCount).toString(), 23, 180, 20);
                    drawString(2, 0, new StringBuffer().append(getString(1714)).append(" ").append(hitCount3).toString(), 23, 194, 20);

                    screens[19].source.setPalette(carLogic.state[1]);
                    screens[19].paint();
                } else if (id == 913) {
                    String message = formatMessage(getLocalizedText(id));
                    drawString(2, 0, formatText(sprites[2], message, 195), 120, getCenterX() + 160 + 15, 17);
                } else {
                    String message = formatMessage(getLocalizedText(id));
                    drawString(2, 0, formatText(sprites[2], message, 195), 120, 152, 17);
                }

                // Bit 8 of the clock flips every 256 ms, so frames 40 and 41 alternate on a 512 ms
                // cycle.
                int blinkFrame = ((System.currentTimeMillis() & 0x100L) != 0L) ? 40 : 41;
                sprites[9].drawFrame(GameCanvas.graphics, blinkFrame, 215, 255, 0);
            }
        }
    }

    /**
     * 4 and 5 map to 8, 8 to 9, 12 and 13 to 1, and anything else, negatives included, to 0.
     */
    private static byte mapTypeCode(int type) {
        byte code;

        switch (type) {
            case 4:

            case 5:
                code = 8;
                break;
            case 8:
                code = 9;
                break;
            case 12:

            case 13:
                code = 1;
                break;
            default:
                code = 0;
        }

        return code;
    }

    private static void runOptionsScreen(int step) {
        if (step == 0) {
            switch (menuType) {
                case 1:
                    // levelStarts[3] preselects entry 0 when the feature is on; for menuType 4
                    // "on" means hints enabled, hence the inverted test.
                    levelStarts[3] = audioEnabled ? 0 : 1;
                    break;
                case 2:
                    levelStarts[3] = debugLogging ? 0 : 1;
                    break;
                case 4:
                    levelStarts[3] = hintDisabled ? 1 : 0;
                    break;
            }

            fillArray(3, confirmStringIds, 9);
            setPendingTarget(-4, -3, false);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (step == 1) {
            int key = GameCanvas.getPressedKey();

            if (key == 18 || key == 5 || key == 11) {
                // Entry code 0x22 switches the option on, 0x23 off; for menuType 4 "on" clears
                // hintDisabled. Any other code still leaves through hintStage 4.
                if (( itemFlags[selectedIndex2] & 0xfffffff) == 0x22) {
                    switch (menuType) {
                        case 1:
                            audioEnabled = true;
                            setVisible(13, false);
                            applyOption();
                            break;
                        case 2:
                            debugLogging = true;
                            applyOption();
                            maybeFlushLog(300);
                            break;
                        case 4:
                            hintDisabled = false;
                            applyOption();
                            break;
                    }
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0x23) {
                    switch (menuType) {
                        case 1:
                            // reset2 runs while audioEnabled is still true.
                            resetTransitions();
                            audioEnabled = false;
                            applyOption();
                            break;
                        case 2:
                            debugLogging = false;
                            applyOption();
                            break;
                        case 4:
                            hintDisabled = true;
                            applyOption();
                            break;
                    }
                }

                hintStage = 4;
                animFrame2 = 13;
            } else {
                if (key == 19) {
                    hintStage = 4;
                    animFrame2 = 13;
                }
            }

            clearMenu();
            advanceTurnTimer();
        }
        if (step == 2) {
            // Redraws every frame until screens[11] finishes; after that only when dirty or a
            // repaint is forced.
            if (!screens[11].isFinished()) {
                dirtyFlag2 = true;
            }

            if (dirtyFlag2 || GameCanvas.forceRedraw) {
                paintScreen();
                GameCanvas.setColor(-2144851936);
                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                beginDialog(160);
                String title = "";

                switch (menuType) {
                    case 1:
                        title = getString(29);
                        break;
                    case 2:
                        title = getString(86);
                        break;
                    case 4:
                        title = getString(205);
                        break;
                }

                drawString(3, 0, stripAccents(title), 120, getCenterX() + 160, 3);
                GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getHeight());
                drawCursorRow(getCenterY() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
                dirtyFlag2 = false;
            }
        }
        if (step == 4) {
            exitScreen();

            // Only menuType 4 resets the selection and fixedPointShift on exit.
            switch (menuType) {
                case 4:
                    selectedIndex2 = 0;
                    fixedPointShift = 0;
            }

        }
    }

    /**
     * With cinematicLooping off, ids are folded: below 2000 keep id % 1000, otherwise 213 + id %
     * 1000. For example 913 stays 913, 1711 becomes 711, 2050 becomes 263.
     */
    public static final String getLocalizedText(int id) {
        return Config.fullTextSet ? getString(id) : getString((id < 2000 ? 0 : 213) + id % 1000);
    }

    /**
     * Multiplies by 16 (5 gives 80); inputs above 2^27 - 1 overflow int.
     */
    public static final int scaleUp(int value) {
        return value << 4;
    }

    /**
     * Only records the target and sets closing. While closing, menu dialogs skip their text and
     * the page viewer hides its arrows.
     */
    public static void setNextScreen(int screen) {
        nextScreen = screen;
        closing = true;
    }


/**
 * A mini-game whose resources are loaded and released in numbered steps, one per call of runStep.
 * Phase 0 is the first load, phase 1 the level load, phase 2 the level teardown, phase 3 the level
 * reload and phase 4 the teardown before a reload. Most state is static, so only one instance's
 * data exists at a time.
 */
    public static Actor[] actorLayers;
    public static Actor[] crowdEntitiesB;
    public static Actor[] crowdEntitiesC;
    public static Actor markerActor;
    public static Actor effectActor;
    public static Actor nextEntry;
    static MediaLayerPlayer mainView;
    public static int selectedMode;
    public static int turnCount;
    /**
     * Acts as the step count for the current sequence. When fontStyle reaches it, runStep requests
     * exit.
     */
    /**
     * Set once the exit request for the current sequence has been sent. It blocks a second
     * request.
     */
    static int[][] pathTable;
    public static int questIndex;
    public static int slotLimit;
    public static int scaleLevel;
    public static int spawnX;
    /**
     * Selects which staged sequence runStep executes (0 to 4). Other values run no step but still
     * advance fontStyle.
     */
    public static int spawnY;
    /**
     * Used as the step index within the current phase. It is incremented after every runStep call.
     */
    public static int bufferSize;
    public static int messageIndex;
    public static int groupIndex;
    public static int animIndex;
    public static int seenIndex;
    public static boolean hudDirty;
    public static int healthPoints;
    public static int[] values;
    public static int modeMask;
    public static int secondaryMask;
    public static Image overlayImage;
    public static Image hudImage;
    public static short[] shorts;
    public static boolean introPending;
    /**
     * Spawn records of 8 ints each, consumed and nulled by step 3 of phases 1 and 3.
     */
    static int[] spawnPositions;
    public static boolean running;
    static int pendingScene;
    public static boolean actionQueued;
    public static boolean eventRunning;
    public static int gameSpeed;
    public static boolean scrolling;
    public static boolean dialogPending;
    public static int soundSlot;
    public static int[][] itemData;
    public static int[][] altFrames;
    public static int[] slots;
    public static int[] tempSlots;
    public static int randomSeed;
    public static boolean timerActive;
    public static boolean transitionActive;
    public static int messageCount;
    public static boolean showBoxOnEnter;
    public static boolean uiEnabled;
    public static boolean uiLocked;
    public static int progressStep;
    static int[][] pairTable;
    public static boolean confirmHeld;
    public static boolean sceneLoaded;
    public static boolean readyToPlay;
    public static boolean waiting;
    public static boolean autoMode;
    public static boolean keepPosition;
    public static int kind;
    static Actor entityE;
    /**
     * Reset to the current step number at the start of each step. Exception text from that step is
     * appended after it.
     */
    public static int meetingIndex;
    public static short[] shortTable;

    // Runs one step of the staged load sequence: phase selects the sequence, fontStyle the step within it.
    private static void runStep() {
        // This single counter is shared by several cases: as a frame or slot loop index, and in
        // case 97 as the tileset mode. It stays 0 unless a case changes it.
        int index = 0;
        errorLog = new StringBuffer().append(fontStyle).append("").toString();
        try {
            if (phase == 0) {
                switch (fontStyle) {
                    case 0:
                        {
                            // The text pack path is "/" followed by whatever startViewport returns
                            // for currencyMode. Its parts 1 to 3 load here, and step 99 of phases
                            // 1 and 3 loads further parts from the same path.
                            String textPack = new StringBuffer().append("/").append(GameCanvas.startViewport(currencyMode)).toString();
                            new StringBuffer("textPack: ").append(textPack);
                            GameCanvas.enterSection(textPack);
                            GameCanvas.loadPart(textPack, 1);
                            GameCanvas.loadPart(textPack, 2);
                            GameCanvas.loadPart(textPack, 3);
                            break;
                        }
                    case 1:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/3");
                        break;
                    case 2:
                        // These three sheets must exist before step 3, which attaches one shared
                        // skip table to all of them.
                        sprites[1] = createSprite(1, 1, false, false);
                        sprites[2] = createSprite(2, 31, false, false);
                        sprites[3] = createSprite(3, 3, false, false);
                        break;
                    case 3:
                        {
                            // The same short array is passed to all three sheets, so a change to
                            // it through one sheet is seen by the others.
                            short[] skips = (short[]) GameCanvas.readShorts(0);
                            sprites[1].setData(skips);
                            sprites[2].setData(skips);
                            sprites[3].setData(skips);
                            break;
                        }
                    case 4:
                        GameCanvas.beginSection();
                        // The boot load is where the sounds of "/5" and the chunks of "/0" come in.
                        loadResources();
                        break;
                    case 5:
                        {
                            GameCanvas.enterSection("/4");
                            // Two images come from the "/4" section before it is closed. Slot 0 is
                            // later dropped in phase 1 step 0, and slot 1 is kept.
                            byte[] imageBytes = GameCanvas.readBytes(0);
                            imageSet[0] = Image.createImage(imageBytes, 0, imageBytes.length);
                            imageBytes = GameCanvas.readBytes(1);
                            imageSet[1] = Image.createImage(imageBytes, 0, imageBytes.length);
                            GameCanvas.beginSection();
                            break;
                        }
                    case 6:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/CHARACTERS");
                        // Only the sheet object is created here. Its frames are filled at step 10,
                        // which therefore must run after this step.
                        activeItem = createSprite(3, 1, false, false);
                        break;
                    case 7:
                        characterSheetB = createSprite(2, 1, false, false);
                        break;
                    case 8:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/PORTRAITS");
                        leftIndicator = createSprite(7, 1, false, false);
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/20");
                        // Frames 0 to 4 come from "/20" after the sheet was created from
                        // "/PORTRAITS". Frame 1 becomes the default.
                        for (; index < 5; index++) {
                            leftIndicator.setPaletteData(index, GameCanvas.readBytes(index));
                        }
                        leftIndicator.setPalette(1);
                        break;
                    case 9:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/PORTRAITS");
                        portraitsB = createSprite(0, 1, false, false);
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/13");
                        for (; index < 5; index++) {
                            portraitsB.setPaletteData(index, GameCanvas.readBytes(index));
                        }
                        portraitsB.setPalette(1);
                        break;
                    case 10:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection(packNames[3]);
                        // Only frames 0, 12, 13, 14, 27 and 49 are loaded, and 12 becomes the
                        // default. Step 11 loads the matching set for the other sheet with 11 as
                        // the default.
                        activeItem.setPaletteData(0, GameCanvas.readBytes(0));
                        activeItem.setPaletteData(12, GameCanvas.readBytes(12));
                        activeItem.setPaletteData(27, GameCanvas.readBytes(27));
                        activeItem.setPaletteData(13, GameCanvas.readBytes(13));
                        activeItem.setPaletteData(14, GameCanvas.readBytes(14));
                        activeItem.setPaletteData(49, GameCanvas.readBytes(49));
                        activeItem.setPalette(12);
                        break;
                    case 11:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection(packNames[2]);
                        characterSheetB.setPaletteData(0, GameCanvas.readBytes(0));
                        characterSheetB.setPaletteData(11, GameCanvas.readBytes(11));
                        characterSheetB.setPaletteData(27, GameCanvas.readBytes(27));
                        characterSheetB.setPaletteData(12, GameCanvas.readBytes(12));
                        characterSheetB.setPaletteData(13, GameCanvas.readBytes(13));
                        characterSheetB.setPaletteData(47, GameCanvas.readBytes(47));
                        characterSheetB.setPalette(11);
                        break;
                    case 12:
                        {
                            GameCanvas.beginSection();
                            GameCanvas.enterSection("/7");
                            // sprites[9] and sprites[16] are not assigned anywhere in this method.
                            // They must already hold sheets when this step builds screens from
                            // them.
                            sprites[17] = createSprite(33, 1, true, true);
                            sprites[19] = createSprite(42, 1, true, true);
                            sprites[23] = createSprite(45, 1, true, true);
                            sprites[34] = createSprite(39, 1, true, true);
                            // The anchor 120,160 is the midpoint of the 240 by 320 range used for
                            // crowd positions in step 101.
                            screens[7] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[8] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[6] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[0] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[11] = new MediaLayerPlayer(sprites[16], 120, 160);
                            // Screens 12 and 13 wrap the character sheets loaded in steps 6, 7, 10
                            // and 11, so this step must come after those steps.
                            screens[13] = new MediaLayerPlayer(activeItem, 0, 0);
                            screens[12] = new MediaLayerPlayer(characterSheetB, 0, 0);
                            screens[14] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[17] = new MediaLayerPlayer(leftIndicator, 120, 160);
                            screens[16] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[4] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[9] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[23] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[25] = new MediaLayerPlayer(sprites[23], 0, 0);
                            screens[25].play(0, -1);
                            screens[26] = new MediaLayerPlayer(sprites[34], 0, 0);
                            screens[27] = new MediaLayerPlayer(sprites[34], 0, 0);
                            screens[9].play(38, -1);
                            // The gradient image is 75 pixels wide and as tall as the frame count
                            // of sprites[2]. The buffer from createBuffer must therefore hold at
                            // least 75 * itemSpacing ints.
                            itemSpacing = sprites[2].getLineHeight();
                            itemPadding = sprites[2].getLineSpacing();
                            int[] pixels = SpriteSheet.createBuffer((int[]) null);
                            for (int row = 0; row < itemSpacing; row++) {
                                for (int col = 0; col < 75; col++) {
                                    // Every row is identical: white in the low 24 bits, with an
                                    // alpha that depends only on the column. Row r, column c is
                                    // stored at index r * 75 + c.
                                    pixels[row * 75 + col] = GameCanvas.toAlpha(GameCanvas.toFixed(col) / 75 * 255) << 24 | 0xffffff;
                                }
                            }
                            backdropImage = Image.createRGBImage(pixels, 75, itemSpacing, true);
                            break;
                        }
                    case 13:
                        // The shorts array is sized from Config.slotCount before initTables and
                        // resetTimers run.
                        shorts = new short[Config.slotCount];
                        initTables();
                        GameCanvas.enterSection("/44");
                        resetTimers();
                        loadImage(GameCanvas.readBytes(0));
                        // Entry 2 is the hint table, a hint's text id a row.
                        short[] hints = GameCanvas.readShorts(2);
                        hintTable = new int[hints.length][1];
                        for (int hint = 0; hint < hints.length; hint++) {
                            hintTable[hint][0] = hints[hint];
                        }
                        GameCanvas.beginSection();
                        break;
                    default:
                        break;
                }
            } else if (phase == 1) {
                switch (fontStyle) {
                    case 0:
                        // The character and portrait sheets and their two screens are released
                        // before the level's sheets load. Phase 2 steps 4 to 12 rebuild them.
                        activeItem = null;
                        leftIndicator = null;
                        screens[13] = null;
                        bannerText = null;
                        characterSheetB = null;
                        portraitsB = null;
                        screens[12] = null;
                        messageIndex = 0;
                        messageCount = 0;
                        Actor.releaseAllLayers();
                        Actor.initSpriteTables();
                        flagMask = 0;
                        layerActive = 0;
                        resetTimers();
                        clearMessages();
                        GameCanvas.releaseResources();
                        imageSet[0] = null;
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/7");
                        sprites[18] = createSprite(41, 1, true, true);
                        sprites[7] = createSprite(23, 1, true, true);
                        // The sheet id is derived from chapterId. For example, chapterId 16 gives
                        // 16 - 11 + 24 = 29, and chapterId 11 gives 24.
                        sprites[8] = createSprite(chapterId - 11 + 24, 1, true, true);
                        sprites[14] = createSprite(30, 1, true, true);
                        sprites[15] = createSprite(31, 1, false, false);
                        sprites[20] = createSprite(43, 1, false, false);
                        // The font is prepared from sprites[20], which is created on the line
                        // above.
                        clearFont(sprites[20]);
                        break;
                    case 1:
                        // The assignments to chapter run in order of precedence, and the last one
                        // that applies wins. Without busy2 it starts at -1, then a meeting target
                        // overrides it, then a cheat entry in altFrames column 10 overrides both.
                        pendingScene = -1;
                        if (!busy2) {
                            chapter = -1;
                        }
                        if (selectedTarget != -1) {
                            chapter = itemTargets[selectedTarget][1];
                        }
                        if (selectedTarget != -1) {
                            // Only one bit is set, for the meeting index. For example,
                            // selectedTarget 3 gives flagMask 8.
                            flagMask = 1 << selectedTarget;
                        }
                        if (cheatFlag && altFrames[levelIndex2][10] != -1) {
                            chapter = altFrames[levelIndex2][10];
                        }
                        // The game takes up the episode, a replay of a minigame aside.
                        if (selectedTarget == -1) {
                            updateProgress(autosaveSlot > 0);
                        }
                        loadScene();
                        break;
                    case 2:
                        fillFlags(GameCanvas.readBytes(1));
                        break;
                    case 3:
                        {
                            GameCanvas.beginSection();
                            resolveEntityList();
                            if (chapterId == 16 && (chapter == 5 || chapter == 3)) {
                                // carLogic is dereferenced in this step, so it must be non-null
                                // after resolveEntityList.
                                Actor.baseSheetUsed[carLogic.sheetIndex][selectedIndex] = true;
                                Actor.previewSheetUsed[carLogic.previewIndex][selectedMode] = true;
                            }
                            if (selectedTarget != -1) {
                                carLogic.state[1] = selectedIndex;
                                carLogic.state[4] = selectedMode;
                            }
                            // spawnPositions holds records of 8 ints. Ints 0 to 3 are used for
                            // variant 0 and ints 4 to 7 for variant 1, and any other variant
                            // places nothing. The length must be a multiple of 8, or the last
                            // record reads past the end.
                            for (int pos = 0; pos < spawnPositions.length; pos += 8) {
                                if (Actor.variant == 0) {
                                    placeSprite(spawnPositions[pos], spawnPositions[pos + 1], spawnPositions[pos + 2], spawnPositions[pos + 3], true);
                                } else if (Actor.variant == 1) {
                                    placeSprite(spawnPositions[pos + 4], spawnPositions[pos + 5], spawnPositions[pos + 6], spawnPositions[pos + 7], true);
                                }
                            }
                            // The array is dropped after one pass, so running this step a second
                            // time without refilling it throws and gets logged by the catch below.
                            spawnPositions = null;
                            Actor.resolvePendingSpawns();
                            Actor.resetEquipped();
                            setupMenu(false, uiEnabled);
                            Actor.clearWatchList();
                            tempSlots = null;
                            clearKeyHeld();
                            resetInput();
                            // Slots 2 and 3 of params are never written, so they keep Java's
                            // default of 0.
                            int[] params = new int[10];
                            params[0] = 18;
                            params[1] = -100;
                            params[4] = 0;
                            params[5] = -1;
                            params[6] = 0;
                            params[7] = 0;
                            entityE = Actor.createActor(2, params);
                            confirmHeld = false;
                            actionCount2 = 0;
                            actionLocked = false;
                            actionQueued = false;
                            dialogPending = false;
                            eventRunning = false;
                            waiting = false;
                            timerActive = false;
                            // Restoring from a save sets the position from the saved place of the
                            // last warp, unless showBoxOnEnter is set. The slots are reinitialised
                            // unless keepPosition is set.
                            if (busy2) {
                                readSave();
                                if (!showBoxOnEnter) {
                                    carLogic.worldX = GameCanvas.toFixed(Actor.animState);
                                    carLogic.worldY = GameCanvas.toFixed(Actor.phase);
                                    if (!keepPosition) {
                                        initSlots();
                                    } else if (chapterId == 11 && progressStep >= 7) {
                                        carLogic.state[1] = selectedIndex;
                                        carLogic.state[4] = selectedMode;
                                    }
                                }
                                checkSlots();
                            }
                            // This runs after the save restore, so a cheat entry in altFrames
                            // overrides the restored position and progressStep. Columns 0 and 1
                            // hold the position and column 2 holds the step.
                            if (cheatFlag && altFrames != null) {
                                carLogic.worldX = GameCanvas.toFixed(altFrames[levelIndex2][0]);
                                carLogic.worldY = GameCanvas.toFixed(altFrames[levelIndex2][1]);
                                progressStep = altFrames[levelIndex2][2];
                            }
                            // Only layer 1 is walked. Types 15 and 4 mark their own animation and
                            // seen flags. previewIndex is bounded to 0 to 13, while sheetIndex only
                            // needs to be non-negative.
                            for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                                if (actor.type == 15) {
                                    if (actor.sheetIndex >= 0) {
                                        Actor.baseSheetUsed[actor.sheetIndex][actor.state[1]] = true;
                                    }
                                    if (actor.previewIndex >= 0 && actor.previewIndex < 14) {
                                        Actor.previewSheetUsed[actor.previewIndex][actor.state[4]] = true;
                                    }
                                    int end = 6;
                                    int pair;
                                    // Variant 0 uses outfitSwaps rows 6 to 11 and every other variant
                                    // uses rows 0 to 5. When the first index of a row is already
                                    // known, the second index is marked known too.
                                    if (Actor.variant == 0) {
                                        pair = 6;
                                        end = 12;
                                    } else {
                                        pair = 0;
                                    }
                                    for (; pair < end; pair++) {
                                        int idxA = Actor.outfitSwaps[pair][0];
                                        int idxB = Actor.outfitSwaps[pair][1];
                                        if (Actor.baseSheetUsed[actor.sheetIndex][idxA]) {
                                            Actor.baseSheetUsed[actor.sheetIndex][idxB] = true;
                                        }
                                    }
                                    // Slot five unlocks flag 26 of group 2 for variant 0 and flag
                                    // 25 for the other variants.
                                    if (Actor.hasItemFive()) {
                                        if (Actor.variant == 0) {
                                            Actor.baseSheetUsed[2][26] = true;
                                        } else {
                                            Actor.baseSheetUsed[2][25] = true;
                                        }
                                    }
                                } else if (actor.type == 4) {
                                    if (actor.sheetIndex >= 0) {
                                        Actor.baseSheetUsed[actor.sheetIndex][actor.state[1]] = true;
                                    }
                                    if (actor.previewIndex >= 0 && actor.previewIndex < 14) {
                                        Actor.previewSheetUsed[actor.previewIndex][actor.state[4]] = true;
                                    }
                                }
                            }
                            break;
                        }
                    case 4:
                        reset();
                        break;
                    case 5:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/7");
                        // Step 5 opens "/7" and loads sprite group 0. Steps 6 to 25 continue in
                        // the default case.
                        Actor.loadSpriteGroup(fontStyle - 5);
                        break;
                    case 26:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/CHARACTERS");
                        Actor.loadFrameGroup(fontStyle - 26);
                        break;
                    case 33:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/PORTRAITS");
                        Actor.loadPreviewGroup(fontStyle - 33);
                        break;
                    case 47:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/8");
                        Actor.applySheetPalettes(fontStyle - 47);
                        break;
                    case 68:
                        Actor.loadViewFrames(fontStyle - 68);
                        break;
                    case 75:
                        Actor.loadPreviewFrames(fontStyle - 75);
                        break;
                    case 89:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/7");
                        toggleLayer(fontStyle - 89);
                        break;
                    case 97:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/TILESETS");
                        // index selects the tileset mode and bit. It is 3 (mask 8) for chapter 9
                        // at progressStep 11 or more, tilesetVariant for chapter 5 or 9, 1 for
                        // chapter 3 when chapterId is 16, and 0 (mask 1) otherwise.
                        if (chapter == 9 && progressStep >= 11) {
                            index = 3;
                        } else if (chapter == 5 || chapter == 9) {
                            index = tilesetVariant;
                        } else if (chapter == 3 && chapterId == 16) {
                            index = 1;
                        }
                        mainTileset = createSprite(sheetIdsA[chapter], 1 << index, true, false);
                        mainTileset.setPalette(index);
                        // A second tile bank is created only when the chapter has two layers. Step
                        // 98 and the teardown loops rely on layerKinds[chapter] being either 1 or
                        // 2.
                        if (layerKinds[chapter] == 2) {
                            dualLayer = true;
                            overlayBank = createSprite(sheetIdsB[chapter], 1 << index, true, false);
                            overlayBank.setPalette(index);
                        } else {
                            dualLayer = false;
                        }
                        break;
                    case 98:
                        {
                            GameCanvas.beginSection();
                            GameCanvas.enterSection(tilesetNames[chapter]);
                            MediaLayerPlayer.initBuffers();
                            // This step needs mainTileset from step 97, and overlayBank too when
                            // the chapter has two layers.
                            MediaLayerPlayer.initPrimaryLayer(GameCanvas.readBytes(0), GameCanvas.readBytes(1), GameCanvas.readBytes(2), mainTileset);
                            GameCanvas.beginSection();
                            GameCanvas.enterSection(tilesetNamesB[chapter]);
                            fillFlags(GameCanvas.readBytes(1));
                            GameCanvas.beginSection();
                            if (layerKinds[chapter] == 2) {
                                GameCanvas.enterSection(tilesetNamesC[chapter]);
                                MediaLayerPlayer.initLayer(1, GameCanvas.readBytes(0), GameCanvas.readBytes(1), GameCanvas.readBytes(2), overlayBank);
                                unpackNibbles(GameCanvas.readBytes(3));
                                GameCanvas.beginSection();
                            }
                            // The collision map is built after both layers are initialised.
                            buildCollisionMap();
                            int[] params = new int[5];
                            params[0] = 13;
                            params[1] = -199;
                            params[2] = 802;
                            params[3] = 274;
                            // This actor becomes battleTarget with hitPoints 0. params is reused
                            // for the second actor, so slot 4 is cleared explicitly.
                            Actor actor = Actor.createInMainLayer(params);
                            actor.hitPoints = 0;
                            battleTarget = actor;
                            // findHitActor is called only on this first load. The phase 3 reload
                            // builds the same two actors without it.
                            findHitActor();
                            params[0] = 10;
                            params[1] = -100;
                            params[2] = 0;
                            params[3] = 0;
                            params[4] = 0;
                            Actor.createInMainLayer(params);
                            break;
                        }
                    case 99:
                        {
                            GameCanvas.beginSection();
                            GameCanvas.enterSection("/DIA");
                            int[] indices = new int[dialogCount];
                            for (int dialog = 0; dialog < dialogCount; dialog++) {
                                dialogBoxes[dialog].load(dialogIndices[dialog]);
                                dialogBoxes[dialog].enterBlock(0);
                                // Each dialog's slot number is sampleSize divided by 2 to the
                                // power Config.fixedPointShift, read after that dialog is loaded.
                                // For example, sampleSize 640 with scaleShift 8 gives slot 2.
                                indices[dialog] = sampleSize / (1 << Config.fixedPointShift);
                            }
                            String textPack = new StringBuffer().append("/").append(GameCanvas.startViewport(currencyMode)).toString();
                            for (; index < dialogCount; index++) {
                                // Text pack parts are loaded only for slots not already in use.
                                if (!GameCanvas.isSlotUsed(indices[index])) {
                                    GameCanvas.loadPart(textPack, indices[index]);
                                }
                            }
                            break;
                        }
                    case 100:
                        introPending = false;
                        sceneLoaded = false;
                        readyToPlay = true;
                        break;
                    case 101:
                        // randomSeed is drawn from randomRange(0, 20) anew on every level load.
                        randomSeed = GameCanvas.randomRange(0, 20);
                        slots = new int[10];
                        resetSlots();
                        animations = new int[50][15];
                        flags2 = new int[5];
                        screens[2] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[3] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[10] = new MediaLayerPlayer(sprites[9], 120, 160);
                        screens[20] = new MediaLayerPlayer(sprites[9], 120, 255);
                        screens[21] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[22] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[22].resetState();
                        // The map screen's colours, from the tile layers of step 98; they end
                        // by starting screens[21].
                        buildPalettes();
                        if (Actor.variant == 0) {
                            screens[10].play(57, -1);
                        } else if (Actor.variant == 1) {
                            screens[10].play(53, -1);
                        }
                        // The crowd exists only for chapter 5 with tilesetVariant 1. It has 200,
                        // 100 and 30 actors, tagged in state[0] as groups 0, 1 and 2, placed at
                        // random inside 240 by 320.
                        if (tilesetVariant == 1 && chapter == 5) {
                            int[] aux = SpriteSheet.createBuffer((int[]) null);
                            aux[0] = 27;
                            crowdEntities = new Actor[200];
                            crowdEntitiesB = new Actor[100];
                            crowdEntitiesC = new Actor[30];
                            for (int crowd = 0; crowd < 200; crowd++) {
                                aux[1] = -100;
                                aux[2] = GameCanvas.randomRange(1, 240);
                                aux[3] = GameCanvas.randomRange(1, 320);
                                crowdEntities[crowd] = Actor.createActor(2, aux);
                                crowdEntities[crowd].updateLogic();
                                crowdEntities[crowd].state[0] = 0;
                                crowdEntities[crowd].state[1] = 1;
                            }
                            for (int crowd = 0; crowd < 100; crowd++) {
                                aux[1] = -100;
                                aux[2] = GameCanvas.randomRange(1, 240);
                                aux[3] = GameCanvas.randomRange(1, 320);
                                crowdEntitiesB[crowd] = Actor.createActor(2, aux);
                                crowdEntitiesB[crowd].updateLogic();
                                crowdEntitiesB[crowd].state[0] = 1;
                                crowdEntitiesB[crowd].state[1] = 1;
                            }
                            // The third crowd loop uses the shared index counter, which is still 0
                            // in this case.
                            for (; index < 30; index++) {
                                aux[1] = -100;
                                aux[2] = GameCanvas.randomRange(1, 240);
                                aux[3] = GameCanvas.randomRange(1, 320);
                                crowdEntitiesC[index] = Actor.createActor(2, aux);
                                crowdEntitiesC[index].updateLogic();
                                crowdEntitiesC[index].state[0] = 2;
                                crowdEntitiesC[index].state[1] = 1;
                            }
                        }
                        break;
                    case 102:
                        scrolling = false;
                        transitionActive = false;
                        paused = false;
                        menuOpen = false;
                        uiLocked = false;
                        running = false;
                        autoMode = false;
                        screenState = 0;
                        menuMode2 = 0;
                        repeatCount = 0;
                        Actor.hudRefreshFlag = false;
                        break;
                    case 103:
                        Actor.initAllActors();
                        break;
                    case 104:
                        actionTimer = 0;
                        Actor.clearSlotIds();
                        pendingAction = -1;
                        break;
                    case 105:
                        for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                            // A type 26 actor whose slot matches plays its state[3] animation
                            // through once when itemData column 8 is 1. Otherwise its type becomes
                            // -1, so checks for type 26 no longer match it.
                            if (actor.type == 26 && isFlagSet(actor.state[0], actor.state[1])) {
                                if (itemData[actor.state[0]][8] == 1) {
                                    actor.state[7] = 1;
                                    actor.animId = actor.state[3];
                                    actor.view.play(actor.animId, 1);
                                } else {
                                    actor.type = -1;
                                }
                            }
                        }
                        if (selectedTarget != -1) {
                            // A meeting moves the player to the target position stored in columns
                            // 2 and 3 of itemTargets.
                            carLogic.worldX = GameCanvas.toFixed(itemTargets[selectedTarget][2]);
                            carLogic.worldY = GameCanvas.toFixed(itemTargets[selectedTarget][3]);
                        }
                        break;
                    case 106:
                        resetActors();
                        // busy2 is cleared here, so the next phase 1 load skips the save restore
                        // in step 3.
                        busy2 = false;
                        resetEvents();
                        bannerText = null;
                        resetDisplay(true);
                        refreshSlots();
                        Actor.markWatchedActors();
                        battleTarget.update();
                        gameSpeed = 4;
                        setGameState(0);
                        // hasSave is set and the banner updated only when uiEnabled is false.
                        if (!uiEnabled) {
                            hasSave = true;
                            updateBanner();
                        }
                        break;
                    default:
                        // These ranges cover the steps that come after each explicit
                        // section-opening case: 5, 26, 33, 47, 68, 75 and 89. They reuse the
                        // section that case opened and pass a zero-based group offset. For
                        // example, step 12 calls loadSpriteGroup(7) from the "/7" section opened
                        // at step 5. Step 96 and any step past it match no range, yet they still
                        // reach initPreviewTables below, as do all of these steps.
                        if (fontStyle > 5 && fontStyle < 26) {
                            Actor.loadSpriteGroup(fontStyle - 5);
                        } else if (fontStyle > 26 && fontStyle < 33) {
                            Actor.loadFrameGroup(fontStyle - 26);
                        } else if (fontStyle > 33 && fontStyle < 47) {
                            Actor.loadPreviewGroup(fontStyle - 33);
                        } else if (fontStyle > 47 && fontStyle < 68) {
                            Actor.applySheetPalettes(fontStyle - 47);
                        } else if (fontStyle > 68 && fontStyle < 75) {
                            Actor.loadViewFrames(fontStyle - 68);
                        } else if (fontStyle > 75 && fontStyle < 89) {
                            Actor.loadPreviewFrames(fontStyle - 75);
                        } else if (fontStyle > 89 && fontStyle < 96) {
                            toggleLayer(fontStyle - 89);
                        }
                        Actor.initPreviewTables();
                        break;
                }
            } else if (phase == 2) {
                switch (fontStyle) {
                    case 0:
                        carLogic = null;
                        pathTable = null;
                        animations = null;
                        flags2 = null;
                        crowdEntities = null;
                        crowdEntitiesB = null;
                        crowdEntitiesC = null;
                        slots = null;
                        markerActor = null;
                        entityD = null;
                        activeLogic = null;
                        effectActor = null;
                        scriptPos = 0;
                        activeItem2 = -1;
                        Actor.releaseAllLayers();
                        releaseSlots();
                        // Screens 0, 4 to 9, 11, 14, 16, 17 and 23 to 27 survive teardown. Every
                        // other index below 35 is cleared, including 12 and 13, which step 12
                        // recreates.
                        for (; index < 35; index++) {
                            switch (index) {
                                case 0:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 14:
                                case 16:
                                case 17:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                    break;
                                default:
                                    screens[index] = null;
                                    break;
                            }
                        }
                        break;
                    case 1:
                        flagMask = 0;
                        layerActive = 0;
                        sprites[32] = null;
                        sprites[33] = null;
                        sprites[30] = null;
                        sprites[31] = null;
                        sprites[34] = null;
                        sprites[35] = null;
                        overlayImage = null;
                        hudImage = null;
                        Actor.releaseTables();
                        sprites[14] = null;
                        sprites[6] = null;
                        sprites[7] = null;
                        sprites[8] = null;
                        sprites[15] = null;
                        break;
                    case 2:
                        // chapter must still hold the level's value, because it bounds which
                        // layers are released.
                        for (; index < layerKinds[chapter]; index++) {
                            MediaLayerPlayer.resetLayer(index);
                        }
                        break;
                    case 3:
                        dialogBoxes = null;
                        dialogIndices = null;
                        // Slots below 4 stay loaded across levels, and every used slot from 4 up
                        // to bankCount is unloaded.
                        for (int slot = 4; slot < Config.bankCount; slot++) {
                            if (GameCanvas.isSlotUsed(slot)) {
                                GameCanvas.unloadSlot(slot);
                            }
                        }
                        break;
                    case 4:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/CHARACTERS");
                        // Steps 4 to 9 repeat phase 0 steps 6 to 11 to restore the sheets released
                        // in phase 1 step 0. Steps 10 and 11 do nothing.
                        activeItem = createSprite(3, 1, false, false);
                        break;
                    case 5:
                        characterSheetB = createSprite(2, 1, false, false);
                        break;
                    case 6:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/PORTRAITS");
                        leftIndicator = createSprite(7, 1, false, false);
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/20");
                        for (; index < 5; index++) {
                            leftIndicator.setPaletteData(index, GameCanvas.readBytes(index));
                        }
                        leftIndicator.setPalette(1);
                        break;
                    case 7:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/PORTRAITS");
                        portraitsB = createSprite(0, 1, false, false);
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/13");
                        for (; index < 5; index++) {
                            portraitsB.setPaletteData(index, GameCanvas.readBytes(index));
                        }
                        portraitsB.setPalette(1);
                        break;
                    case 8:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection(packNames[3]);
                        activeItem.setPaletteData(0, GameCanvas.readBytes(0));
                        activeItem.setPaletteData(12, GameCanvas.readBytes(12));
                        activeItem.setPaletteData(27, GameCanvas.readBytes(27));
                        activeItem.setPaletteData(13, GameCanvas.readBytes(13));
                        activeItem.setPaletteData(14, GameCanvas.readBytes(14));
                        activeItem.setPaletteData(49, GameCanvas.readBytes(49));
                        activeItem.setPalette(12);
                        break;
                    case 9:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection(packNames[2]);
                        characterSheetB.setPaletteData(0, GameCanvas.readBytes(0));
                        characterSheetB.setPaletteData(11, GameCanvas.readBytes(11));
                        characterSheetB.setPaletteData(27, GameCanvas.readBytes(27));
                        characterSheetB.setPaletteData(12, GameCanvas.readBytes(12));
                        characterSheetB.setPaletteData(13, GameCanvas.readBytes(13));
                        characterSheetB.setPaletteData(47, GameCanvas.readBytes(47));
                        characterSheetB.setPalette(11);
                        break;
                    case 12:
                        screens[13] = new MediaLayerPlayer(activeItem, 0, 0);
                        screens[12] = new MediaLayerPlayer(characterSheetB, 0, 0);
                        turnCount = 0;
                        // screens[15] is an alias of screen 13 for variant 0 and of screen 12 for
                        // variant 1, and stays unchanged for other variants. Phase 4 step 0 reads
                        // its sprite, so this step must run first.
                        if (Actor.variant == 0) {
                            screens[15] = screens[13];
                            break;
                        }
                        if (Actor.variant == 1) {
                            screens[15] = screens[12];
                        }
                        break;
                    default:
                        break;
                }
            } else if (phase == 3) {
                switch (fontStyle) {
                    case 0:
                        GameCanvas.beginSection();
                        // The reload uses a different second argument (0) for sprites[8] than
                        // phase 1, and it creates the sheet only when showBoxOnEnter is set.
                        if (showBoxOnEnter) {
                            GameCanvas.enterSection("/7");
                            sprites[8] = createSprite(chapterId - 11 + 24, 0, true, false);
                        }
                        eventRunning = false;
                        break;
                    case 1:
                        pendingScene = -1;
                        loadScene();
                        break;
                    case 2:
                        fillFlags(GameCanvas.readBytes(1));
                        break;
                    case 3:
                        resolveEntityList();
                        for (int pos = 0; pos < spawnPositions.length; pos += 8) {
                            if (Actor.variant == 0) {
                                placeSprite(spawnPositions[pos], spawnPositions[pos + 1], spawnPositions[pos + 2], spawnPositions[pos + 3], true);
                            } else if (Actor.variant == 1) {
                                placeSprite(spawnPositions[pos + 4], spawnPositions[pos + 5], spawnPositions[pos + 6], spawnPositions[pos + 7], true);
                            }
                        }
                        spawnPositions = null;
                        // Without showBoxOnEnter, the selection saved in phase 4 step 0 is put
                        // back on carLogic.
                        if (!showBoxOnEnter) {
                            carLogic.state[1] = selectedIndex;
                            carLogic.state[4] = selectedMode;
                        }
                        for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                            if (actor.type == 15) {
                                if (actor.sheetIndex >= 0) {
                                    Actor.baseSheetUsed[actor.sheetIndex][actor.state[1]] = true;
                                }
                                if (actor.previewIndex >= 0 && actor.previewIndex < 14) {
                                    Actor.previewSheetUsed[actor.previewIndex][actor.state[4]] = true;
                                }
                                int end = 6;
                                int pair;
                                if (Actor.variant == 0) {
                                    pair = 6;
                                    end = 12;
                                } else {
                                    pair = 0;
                                }
                                for (; pair < end; pair++) {
                                    int idxA = Actor.outfitSwaps[pair][0];
                                    int idxB = Actor.outfitSwaps[pair][1];
                                    if (Actor.baseSheetUsed[actor.sheetIndex][idxA]) {
                                        Actor.baseSheetUsed[actor.sheetIndex][idxB] = true;
                                    }
                                }
                                if (Actor.hasItemFive()) {
                                    if (Actor.variant == 0) {
                                        Actor.baseSheetUsed[2][26] = true;
                                    } else {
                                        Actor.baseSheetUsed[2][25] = true;
                                    }
                                }
                            } else if (actor.type == 4) {
                                if (actor.sheetIndex >= 0) {
                                    Actor.baseSheetUsed[actor.sheetIndex][actor.state[1]] = true;
                                }
                                if (actor.previewIndex >= 0 && actor.previewIndex < 14) {
                                    Actor.previewSheetUsed[actor.previewIndex][actor.state[4]] = true;
                                }
                            }
                        }
                        Actor.resolvePendingSpawns();
                        break;
                    case 4:
                        if (showBoxOnEnter) {
                            // soundSlot is freed before loadScene, and only on the showBoxOnEnter
                            // path.
                            GameCanvas.unloadSlot(soundSlot);
                            reset();
                        }
                        break;
                    case 5:
                        // prepareSprites runs once before sprite group 0. Groups 1 to 20 follow in
                        // the default case.
                        Actor.initSpriteTables();
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/7");
                        Actor.loadSpriteGroup(fontStyle - 5);
                        break;
                    case 26:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/CHARACTERS");
                        Actor.loadFrameGroup(fontStyle - 26);
                        break;
                    case 33:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/PORTRAITS");
                        Actor.loadPreviewGroup(fontStyle - 33);
                        break;
                    case 47:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/8");
                        Actor.applySheetPalettes(fontStyle - 47);
                        break;
                    case 68:
                        Actor.loadViewFrames(fontStyle - 68);
                        break;
                    case 75:
                        Actor.loadPreviewFrames(fontStyle - 75);
                        break;
                    case 89:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/7");
                        toggleLayer(fontStyle - 89);
                        break;
                    case 97:
                        GameCanvas.beginSection();
                        GameCanvas.enterSection("/TILESETS");
                        // Unlike the phase 1 step 97, there is no branch on progressStep here. The
                        // mode comes only from chapter, tilesetVariant and chapterId.
                        if (chapter == 5 || chapter == 9) {
                            index = tilesetVariant;
                        } else if (chapter == 3 && chapterId == 16) {
                            index = 1;
                        }
                        mainTileset = createSprite(sheetIdsA[chapter], 1 << index, true, false);
                        mainTileset.setPalette(index);
                        if (layerKinds[chapter] == 2) {
                            dualLayer = true;
                            overlayBank = createSprite(sheetIdsB[chapter], 1 << index, true, false);
                            overlayBank.setPalette(index);
                        } else {
                            dualLayer = false;
                        }
                        break;
                    case 98:
                        {
                            GameCanvas.beginSection();
                            GameCanvas.enterSection(tilesetNames[chapter]);
                            MediaLayerPlayer.initBuffers();
                            MediaLayerPlayer.initPrimaryLayer(GameCanvas.readBytes(0), GameCanvas.readBytes(1), GameCanvas.readBytes(2), mainTileset);
                            GameCanvas.beginSection();
                            GameCanvas.enterSection(tilesetNamesB[chapter]);
                            fillFlags(GameCanvas.readBytes(1));
                            GameCanvas.beginSection();
                            if (layerKinds[chapter] == 2) {
                                GameCanvas.enterSection(tilesetNamesC[chapter]);
                                MediaLayerPlayer.initLayer(1, GameCanvas.readBytes(0), GameCanvas.readBytes(1), GameCanvas.readBytes(2), overlayBank);
                                unpackNibbles(GameCanvas.readBytes(3));
                                GameCanvas.beginSection();
                            }
                            buildCollisionMap();
                            buildPalettes();
                            int[] params = new int[5];
                            params[0] = 13;
                            params[1] = -199;
                            params[2] = 802;
                            params[3] = 274;
                            Actor actor = Actor.createInMainLayer(params);
                            actor.hitPoints = 0;
                            battleTarget = actor;
                            params[0] = 10;
                            params[1] = -100;
                            params[2] = 0;
                            params[3] = 0;
                            params[4] = 0;
                            Actor.createInMainLayer(params);
                            break;
                        }
                    case 99:
                        {
                            GameCanvas.beginSection();
                            GameCanvas.enterSection("/DIA");
                            String textPack = new StringBuffer().append("/").append(GameCanvas.startViewport(currencyMode)).toString();
                            int[] indices = new int[dialogCount];
                            for (int dialog = 0; dialog < dialogCount; dialog++) {
                                dialogBoxes[dialog].load(dialogIndices[dialog]);
                                dialogBoxes[dialog].enterBlock(0);
                                indices[dialog] = sampleSize / (1 << Config.fixedPointShift);
                            }
                            for (; index < dialogCount; index++) {
                                if (!GameCanvas.isSlotUsed(indices[index])) {
                                    GameCanvas.loadPart(textPack, indices[index]);
                                }
                            }
                            break;
                        }
                    case 100:
                        {
                            introPending = false;
                            int[] params = new int[10];
                            params[0] = 18;
                            params[1] = -100;
                            params[4] = 0;
                            params[5] = -1;
                            params[6] = 0;
                            params[7] = 0;
                            entityE = Actor.createActor(2, params);
                            menuOpen = false;
                            confirmHeld = false;
                            Actor.initAllActors();
                            sceneLoaded = false;
                            readyToPlay = true;
                            break;
                        }
                    case 101:
                        randomSeed = GameCanvas.randomRange(0, 20);
                        slots = new int[10];
                        resetSlots();
                        dialogPending = false;
                        // The crowd is rebuilt only when it was cleared. Phase 4 step 0 clears it,
                        // so a reload through phase 4 always rebuilds it.
                        if (crowdEntities == null && tilesetVariant == 1 && chapter == 5) {
                            int[] aux = SpriteSheet.createBuffer((int[]) null);
                            aux[0] = 27;
                            crowdEntities = new Actor[200];
                            crowdEntitiesB = new Actor[100];
                            crowdEntitiesC = new Actor[30];
                            for (int crowd = 0; crowd < 200; crowd++) {
                                aux[1] = -100;
                                aux[2] = GameCanvas.randomRange(1, 240);
                                aux[3] = GameCanvas.randomRange(1, 320);
                                crowdEntities[crowd] = Actor.createActor(2, aux);
                                crowdEntities[crowd].updateLogic();
                                crowdEntities[crowd].state[0] = 0;
                                crowdEntities[crowd].state[1] = 1;
                            }
                            for (int crowd = 0; crowd < 100; crowd++) {
                                aux[1] = -100;
                                aux[2] = GameCanvas.randomRange(1, 240);
                                aux[3] = GameCanvas.randomRange(1, 320);
                                crowdEntitiesB[crowd] = Actor.createActor(2, aux);
                                crowdEntitiesB[crowd].updateLogic();
                                crowdEntitiesB[crowd].state[0] = 1;
                                crowdEntitiesB[crowd].state[1] = 1;
                            }
                            for (; index < 30; index++) {
                                aux[1] = -100;
                                aux[2] = GameCanvas.randomRange(1, 240);
                                aux[3] = GameCanvas.randomRange(1, 320);
                                crowdEntitiesC[index] = Actor.createActor(2, aux);
                                crowdEntitiesC[index].updateLogic();
                                crowdEntitiesC[index].state[0] = 2;
                                crowdEntitiesC[index].state[1] = 1;
                            }
                        }
                        if (Actor.variant == 0) {
                            screens[10].play(57, -1);
                            break;
                        }
                        if (Actor.variant == 1) {
                            screens[10].play(53, -1);
                        }
                        break;
                    case 102:
                        // With showBoxOnEnter the state comes from the save. Otherwise the player
                        // is moved to the place of the last warp.
                        if (showBoxOnEnter) {
                            readSave();
                            break;
                        }
                        carLogic.worldX = GameCanvas.toFixed(Actor.animState);
                        carLogic.worldY = GameCanvas.toFixed(Actor.phase);
                        break;
                    case 103:
                        battleTarget.setTarget(carLogic);
                        menuMode2 = 0;
                        screenState = 0;
                        Actor.lastSelection = 0;
                        repeatCount = 0;
                        paused = false;
                        uiLocked = false;
                        autoMode = false;
                        scrolling = false;
                        resetInput();
                        checkSlots();
                        break;
                    case 104:
                        Actor.clearSlotIds();
                        Actor.hudRefreshFlag = false;
                        pendingAction = -1;
                        actionTimer = 0;
                        bannerText = null;
                        resetDisplay(true);
                        break;
                    case 105:
                        Actor.markWatchedActors();
                        break;
                    case 106:
                        resetActors();
                        resetEvents();
                        refreshSlots();
                        battleTarget.update();
                        gameSpeed = 4;
                        running = false;
                        setGameState(0);
                        break;
                    default:
                        // Same range dispatch as the phase 1 default. Each explicit case 5, 26,
                        // 33, 47, 68, 75 and 89 opens the section, and the steps after it continue
                        // from that section without reopening it.
                        if (fontStyle > 5 && fontStyle < 26) {
                            Actor.loadSpriteGroup(fontStyle - 5);
                        } else if (fontStyle > 26 && fontStyle < 33) {
                            Actor.loadFrameGroup(fontStyle - 26);
                        } else if (fontStyle > 33 && fontStyle < 47) {
                            Actor.loadPreviewGroup(fontStyle - 33);
                        } else if (fontStyle > 47 && fontStyle < 68) {
                            Actor.applySheetPalettes(fontStyle - 47);
                        } else if (fontStyle > 68 && fontStyle < 75) {
                            Actor.loadViewFrames(fontStyle - 68);
                        } else if (fontStyle > 75 && fontStyle < 89) {
                            Actor.loadPreviewFrames(fontStyle - 75);
                        } else if (fontStyle > 89 && fontStyle < 96) {
                            toggleLayer(fontStyle - 89);
                        }
                        Actor.initPreviewTables();
                        break;
                }
            } else if (phase == 4) {
                switch (fontStyle) {
                    case 0:
                        // The selection is copied out of carLogic before carLogic is cleared, so
                        // that phase 3 step 3 can put it back. screens[15] must already have been
                        // assigned in phase 2 step 12.
                        selectedIndex = carLogic.state[1];
                        selectedMode = carLogic.state[4];
                        screens[15].getSource().setPalette(selectedIndex);
                        carLogic = null;
                        crowdEntities = null;
                        crowdEntitiesB = null;
                        crowdEntitiesC = null;
                        slots = null;
                        activeLogic = null;
                        effectActor = null;
                        turnCount = 0;
                        activeItem2 = -1;
                        scriptPos = 0;
                        break;
                    case 1:
                        Actor.releaseAllLayers();
                        releaseSlots();
                        Actor.resetCameraMargins();
                        flagMask = 0;
                        break;
                    case 2:
                        // chapter still holds the level's value at this point. The tile banks
                        // nulled below are recreated by phase 3 step 97.
                        for (; index < layerKinds[chapter]; index++) {
                            MediaLayerPlayer.resetLayer(index);
                        }
                        mainTileset = null;
                        overlayBank = null;
                        break;
                    case 3:
                        // This hands off from the teardown sequence to the reload sequence.
                        // fontStyle is set to -1 because the increment at the end of this method
                        // turns it into 0, so the next call runs phase 3 step 0.
                        phase = 3;
                        fontStyle = -1;
                        setGameState(1);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception exception) {
            // Any exception from a step is swallowed here and appended to errorLog after the step
            // number written at the top. Loading then continues with the next step, which may find
            // fields this step never set.
            errorLog = new StringBuffer().append(errorLog).append(" ").append(exception).toString();
        }
        // The step counter advances after every call, even when the step threw, so a failed step
        // is skipped and never retried. Once fontStyle reaches the step count in flashTimer,
        // requestExit(-1) is issued and loadComplete lets the loading screen move on.
        if (!loadComplete && ++fontStyle >= flashTimer) {
            GameCanvas.requestExit(-1);
            loadComplete = true;
        }
    }

    static int auxState;
    public static int selectedItem;
    public static byte[] cinematicFrameCounts;
    public static byte[] scriptData;
    static int[] itemOffsets;
    static long[] scriptStack;
    static int stackTop;
    static int pendingIndex;
    public static boolean scriptRunning;
    public static int currentId;
    public static int scriptId;
    public static boolean flagC;
    private static int[] menuIds;
    static int[][] scriptTables;
    static int actorCount;
    static int spriteCount;
    static int pendingCapacity;

    private static void loadResources() {
        try {
            // Chunks are read only on the first call. dataStream is pointed at the resource file
            // for the reads and set back to the earlier stream afterwards.
            if (resourceChunks == null) {
                InputStream prevStream = dataStream;
                dataStream = enterSection("/0");
                int count = readInt();
                resourceChunks = new byte[count][];
                for (int i = 0; i < count; i++) {
                    int len = readInt();
                    resourceChunks[i] = new byte[len];
                    readFully(resourceChunks[i], len);
                }
                try {
                    dataStream.close();
                } catch (Exception ignored) {
                }
                dataStream = prevStream;
            }

            MediaLayerPlayer.initTables();
            MediaLayerPlayer.setMasterVolume(100);
            // Only tracks 0..30 that are not yet loaded are read from "/5".
            for (int s = 0; s < 31; s++) {
                if (!MediaLayerPlayer.hasTrack(s)) {
                    MediaLayerPlayer.loadTrack("/5", s);
                }
            }
        } catch (Exception ex) {
            errorLog = new StringBuffer().append(errorLog).append(" ").append(ex).toString();
        }
    }

    private static void loadScene() {
        scriptId = -2;
        beginSection();
        enterSection(spritePaths[chapterId]);
        scriptData = readBytes(0);

        resetQueue();
        dialogCount = 0;
        // Slot 0 of enemySlots and scriptTables[0] is kept for carLogic, which is assigned after
        // the fill pass, so counting starts at 1.
        actorCount = 1;
        spriteCount = 0;
        activeCount = 0;
        pendingCapacity = 0;

        // Counting pass. A record is an opcode byte, then an id, two more shorts and an argument
        // count, then that many shorts. A record with 3 arguments spans 1 + 6 + 2 + 3*2 = 15
        // bytes. Only records under scriptId chapter or 10 are counted.
        int pos = 0;
        while (pos < scriptData.length) {
            int scanType = scriptData[pos++] & 0xFF;
            // Type 1 carries currentId at offset 8, with a tileset variant after it. The variant
            // is kept only when autosaveSlot is not positive, or when bonusUnlocked2 is set and
            // altFrames[activeSlot][8] is -1. The first currentId seen becomes chapter when none
            // is set.
            if (scanType == 1) {
                pos += 8;
                currentId = readShort(scriptData, pos);
                pos += 2;
                if (chapter == -1) {
                    chapter = currentId;
                }

                if (autosaveSlot > 0 && (!bonusUnlocked2 || altFrames[activeSlot][8] != -1)) {
                    pos += 2;
                    continue;
                }
                tilesetVariant = readShort(scriptData, pos);
                pos += 2;
                continue;
            } else if (scanType == 21) {
                pos += 2;
                pos += 2;
                pos += 2;
                pos += 2;
                scriptId = readShort(scriptData, pos);
                pos += 2;
                if (scriptId == chapter) {
                    if (bonusActive3 && !busy2) {
                        pendingCue = -1;
                    } else {
                        pendingCue = readShort(scriptData, pos);
                    }
                }
                pos += 2;
                continue;
            }

            if (scanType == 101) {
                if (scriptId != chapter && scriptId != 10) {
                    // Step back onto the opcode byte, since both record readers start from it.
                    pos--;
                    pos = parseScriptRecords(scriptData, pos, null, false);
                } else {
                    pos--;
                    pos = countScriptCommands(scriptData, pos);
                }
            } else {
                pos += 6;
                int argc = readShort(scriptData, pos);
                pos += 2 + (argc << 1);

                if (scriptId == chapter || scriptId == 10) {
                    switch (scanType) {
                        case 4:
                        case 6:
                        case 16:
                        case 17:
                        case 25:
                        case 26:
                        case 51:
                            actorCount++;
                            break;
                        case 52:
                            spriteCount++;
                            break;
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                            activeCount++;
                            break;
                    }
                }
            }
        }

        // Still -1 means no type-1 record supplied a chapter.
        if (chapter == -1) {
            GameCanvas.loadState = -1;
        }

        Actor.resetPendingSpawns();

        beginSection();
        enterSection(tilesetNamesB[chapter]);
        // Cinematic records are counted too, because reset() later places them into the same
        // arrays.
        cinematicFrameCounts = readBytes(0);

        flagC = true;
        pos = 0;
        byte[] cineBytes = cinematicFrameCounts;
        while (pos < cineBytes.length) {
            int cineOp = cineBytes[pos++] & 0xFF;
            if (cineOp == 101) {
                pos--;
                pos = countScriptCommands(cineBytes, pos);
                continue;
            }
            pos += 6;
            int argc = readShort(cineBytes, pos);
            pos += 2 + (argc << 1);

            switch (cineOp) {
                case 4:
                case 6:
                case 16:
                case 17:
                case 25:
                case 26:
                case 51:
                    actorCount++;
                    break;
                case 52:
                    spriteCount++;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    activeCount++;
                    break;
            }
        }

        allSprites = new Actor[spriteCount];
        flagC = false;

        // Fill pass. The arrays below are sized from the counters of both files. The counters then
        // go back to zero so the same records refill the arrays from the start.
        beginSection();
        enterSection(spritePaths[chapterId]);
        byte[] scriptBytes = scriptData;
        pos = 0;

        int[] opFields = SpriteSheet.createBuffer((int[]) null);

        enemySlots = new Actor[actorCount];
        allSprites = new Actor[spriteCount];
        activeActors = new Actor[activeCount];
        dialogBoxes = new CachingScriptRunner[dialogCount];
        dialogIndices = new int[dialogCount];
        // Eight ints per pending entry, so a capacity of 3 gives 24.
        pendingSpawns = new int[pendingCapacity << 3];

        scriptTables = new int[3][];
        scriptTables[0] = new int[actorCount];
        scriptTables[1] = new int[activeCount];
        // Twenty spare slots beyond the queued count.
        scriptTables[2] = new int[queueHead + 20];
        itemOffsets = new int[activeCount];

        dataBytes = new byte[queueTail];
        recordOffsets = new int[queueHead];
        gameData = new byte[queueHead];
        knownIds = new int[queueHead];

        scriptStack = new long[10];
        stackTop = -1;
        // The queue is reset before the fill pass as well, so its indices restart.
        resetQueue();

        dialogCount = 0;
        actorCount = 1;
        spriteCount = 0;
        activeCount = 0;
        pendingCapacity = 0;

        while (pos < scriptBytes.length) {
            int opType = scriptBytes[pos++] & 0xFF;

            // Only the scope id is taken here; the cue short was handled in the counting pass and
            // is skipped.
            if (opType == 21) {
                int jumptizle = 8;
                pos += jumptizle;
                scriptId = readShort(scriptBytes, pos);
                pos += 2;
                pos += 2;
                continue;
            }

            if (opType == 101) {
                if (chapter != scriptId && scriptId != 10) {
                    pos--;
                    pos = parseScriptRecords(scriptBytes, pos, null, false);
                } else {
                    pos--;
                    pos = parseScriptRecords(scriptBytes, pos, scriptTables[2], true);
                }
                continue;
            }

            if (opType == 15) {
                // only the first matching record creates the player's actor; the rest are skipped
                if (scriptId == currentId && carLogic == null) {
                    int id = readShort(scriptBytes, pos);
                    pos += 2;
                    int p2 = readShort(scriptBytes, pos);
                    pos += 2;
                    int p3 = readShort(scriptBytes, pos);
                    pos += 2;
                    int argc = readShort(scriptBytes, pos);
                    pos += 2;
                    opFields[0] = opType;
                    opFields[1] = id;
                    opFields[2] = p2;
                    opFields[3] = p3;
                    for (int j = 0; j < argc; j++) {
                        opFields[j + 4] = readShort(scriptBytes, pos);
                        pos += 2;
                    }
                    carLogic = Actor.createInMainLayer(opFields);
                    continue;
                }
                pos += 6;
                int argc = readShort(scriptBytes, pos);
                pos += 2 + (argc << 1);
                continue;
            }

            if (scriptId != chapter && scriptId != 10) {
                pos += 6;
                int argc = readShort(scriptBytes, pos);
                pos += 2 + (argc << 1);
                continue;
            }

            int actorId = readShort(scriptBytes, pos);
            pos += 2;
            int p2 = readShort(scriptBytes, pos);
            pos += 2;
            int p3 = readShort(scriptBytes, pos);
            pos += 2;
            int argc = readShort(scriptBytes, pos);
            pos += 2;

            opFields[0] = opType;
            opFields[1] = actorId;
            opFields[2] = p2;
            opFields[3] = p3;

            for (int j = 0; j < argc; j++) {
                opFields[j + 4] = readShort(scriptBytes, pos);
                pos += 2;
            }

            switch (opType) {
                case 4:
                case 6:
                case 16:
                case 17:
                case 25:
                case 26:
                case 51:
                    enemySlots[actorCount] = Actor.createInMainLayer(opFields);
                    scriptTables[0][actorCount] = actorId;
                    actorCount++;
                    break;
                case 52:
                    allSprites[spriteCount] = Actor.createInMainLayer(opFields);
                    // When several sprites have state[10] equal to 1, the last one wins.
                    if (allSprites[spriteCount].state[10] == 1) {
                        pendingIndex = spriteCount;
                    }
                    spriteCount++;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    activeActors[activeCount] = Actor.createInMainLayer(opFields);
                    scriptTables[1][activeCount] = actorId;
                    itemOffsets[activeCount] = actorId;
                    activeCount++;
                    break;
                default:
                    Actor.createInMainLayer(opFields);
                    break;
            }

            knownIds = scriptTables[2];
        }

        // Relies on carLogic being set by an op-15 record for currentId; if it is null, reading
        // carLogic.id throws NullPointerException.
        enemySlots[0] = carLogic;
        scriptTables[0][0] = carLogic.id;
    }

    private static String getString(int i) {
        String str = GameCanvas.getText(i);
        // Each accented capital is swapped for a single ASCII letter, so the length never changes
        // and strLen and p stay valid while str is rebuilt. Lower-case and other accented letters
        // pass through unchanged.
        int strLen = str.length();
        for (int p = 0; p < strLen; p++) {
            char ch = str.charAt(p);
            switch (ch) {
                case 0xC0: // À
                case 0xC2: // Â
                    str = new StringBuffer().append(str.substring(0, p)).append('A')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xC7: // Ç
                    str = new StringBuffer().append(str.substring(0, p)).append('C')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xC8: // È
                case 0xC9: // É
                case 0xCA: // Ê
                case 0xCB: // Ë
                    str = new StringBuffer().append(str.substring(0, p)).append('E')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xCE: // Î
                case 0xCF: // Ï
                    str = new StringBuffer().append(str.substring(0, p)).append('I')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xD4: // Ô
                    str = new StringBuffer().append(str.substring(0, p)).append('O')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xD9: // Ù
                case 0xDB: // Û
                    str = new StringBuffer().append(str.substring(0, p)).append('U')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
            }
        }
        return str;
    }

    /**
     * Must run after loadScene, and at most once per load. It appends after the actorCount and
     * activeCount that loadScene left, relying on arrays sized for both files, and it nulls
     * scriptTables on exit.
     */
    private static void reset() {
        enterSection(tilesetNamesB[chapter]);
        flagC = true;
        int pos = 0;
        byte[] scriptBytes = readBytes(0);
        cinematicFrameCounts = scriptBytes;

        int[] opFields = SpriteSheet.createBuffer((int[]) null);
        // Only spriteCount restarts at zero here; actor and active-item indices keep counting from
        // where loadScene stopped.
        spriteCount = 0;

        while (pos < scriptBytes.length) {
            int opType = scriptBytes[pos++] & 0xFF;
            if (opType == 101) {
                pos--;
                pos = parseScriptRecords(scriptBytes, pos, scriptTables[2], true);
                continue;
            }

            int id = readShort(scriptBytes, pos);
            pos += 2;
            int p2 = readShort(scriptBytes, pos);
            pos += 2;
            int p3 = readShort(scriptBytes, pos);
            pos += 2;
            int argc = readShort(scriptBytes, pos);
            pos += 2;

            opFields[0] = opType;
            opFields[1] = id;
            opFields[2] = p2;
            opFields[3] = p3;

            for (int j = 0; j < argc; j++) {
                opFields[j + 4] = readShort(scriptBytes, pos);
                pos += 2;
            }

            // ids from this file are offset by 10000
            switch (opType) {
                case 4:
                case 6:
                case 16:
                case 17:
                case 25:
                case 26:
                case 51:
                    opFields[1] = id + 10000;
                    enemySlots[actorCount] = Actor.createInMainLayer(opFields);
                    scriptTables[0][actorCount] = id + 10000;
                    actorCount++;
                    break;
                case 52:
                    opFields[1] = id + 10000;
                    allSprites[spriteCount] = Actor.createInMainLayer(opFields);
                    if (allSprites[spriteCount].state[10] == 1) {
                        pendingIndex = spriteCount;
                    }
                    spriteCount++;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    opFields[1] = id + 10000;
                    activeActors[activeCount] = Actor.createInMainLayer(opFields);
                    scriptTables[1][activeCount] = id + 10000;
                    itemOffsets[activeCount] = id + 10000;
                    activeCount++;
                    break;
                default:
                    opFields[1] += 10000;
                    Actor.createInMainLayer(opFields);
                    break;
            }
        }

        // Runs after both files have filled the id tables, so queued jump blocks can be matched
        // against every id, including the 10000-offset ones. Each entry is a key byte, then a
        // length byte counting 16-bit arguments, then the arguments. A length of 3 makes the entry
        // 2 + 3*2 = 8 bytes.
        int[][] buf = scriptTables;
        for (int s = 0; s < queueHead; s++) {
            int jumpAddr = recordOffsets[s];
            int entryCount = gameData[s] & 0xFF;
            for (int ei = 0; ei < entryCount; ei++) {
                int actKey = dataBytes[jumpAddr] & 0xFF;
                switch (actKey) {
                    case 111:
                        setListIndex(jumpAddr, 0, buf[0]);
                        break;
                    case 112:
                        setListIndex(jumpAddr, 0, buf[1]);
                        setListIndex(jumpAddr, 1, buf[2]);
                        break;
                    case 113:
                        setListIndex(jumpAddr, 0, buf[1]);
                        break;
                    case 114:
                        setListIndex(jumpAddr, 0, buf[2]);
                        break;
                }
                jumpAddr += (dataBytes[jumpAddr + 1] & 0xFF) << 1;
                jumpAddr += 2;
            }
        }

        for (int t = 0; t < 3; t++) {
            scriptTables[t] = null;
        }
        scriptTables = null;
        flagC = false;
    }

    private static boolean checkActorDone(int actorId) {
        boolean done = false;
        // The id must resolve to an actor; a null result throws on actor.type.
        Actor actor = Actor.findActorById(actorId);
        int inputMode = GameCanvas.getPressedKey();
        setPendingTarget(-2, 5, false);
        // Type 15 actors take their target from state[5] and state[6]; all others use state[10]
        // and state[11].
        if (actor.type == 15) {
            if (inputMode == 18) {
                Actor car = carLogic;
                new StringBuffer("MOVEEEEE EEEETT!!! ").append(car.worldX).append("(")
                        .append(car.state[5] << Config.fixedPointShift).append(") ").append(car.worldY)
                        .append("(").append(car.state[6] << Config.fixedPointShift).append(") ");
                // Snap to the target, converted by the fixed-point shift; with a shift of 8, a
                // target of 10 becomes 2560.
                car.worldX = car.state[5] << Config.fixedPointShift;
                car.worldY = car.state[6] << Config.fixedPointShift;
            }

            // Returns true only once the walk has arrived; until then the car is kept in state 6.
            if (Actor.arrived) {
                scriptRunning = false;
                Actor.applyState(0, carLogic);
                setPendingTarget(-2, -1, false);
                done = true;
            } else if (Actor.inputState != 6) {
                Actor.applyState(6, carLogic);
            }
        } else {
            if (inputMode == 18) {
                actor.worldX = actor.state[10] << Config.fixedPointShift;
                actor.worldY = actor.state[11] << Config.fixedPointShift;
            }

            if (Actor.arrived) {
                scriptRunning = false;
                setPendingTarget(-2, -1, false);
                done = true;
            }
        }

        return done;
    }

    private static void drawCurrencyLabel() {
        // savedIndex is chapterId - 7; for example, chapterId 11 gives 4.
        savedIndex = (chapterId - 11) + 2 + 2;
        GameCanvas.loadPart(new StringBuffer("/").append(GameCanvas.startViewport(currencyMode)).toString(),
                savedIndex);
    }

    private static void initTables() {
        // Both tables are created once and kept across calls; accessoryBits is recreated on every
        // call.
        if (itemData == null) {
            int[] arrayDims = new int[]{6, 9};
            itemData = (int[][]) Array.newInstance(int.class, arrayDims);
        }
        if (altFrames == null) {
            // Eleven columns; loadScene reads column 8 of the active slot, so activeSlot must stay
            // within 0..5.
            int[] arrayDims = new int[]{6, 11};
            altFrames = (int[][]) Array.newInstance(int.class, arrayDims);
        }
        accessoryBits = new int[6];
    }

    private static void drawTileBackdrop() {
        if (Actor.spriteSheets != null) {
            // Variant 4 passes a different value to setSpriteField than every other variant; both
            // cases require spriteSet[6].
            switch (tilesetVariant) {
                case 4:
                    if (Actor.spriteSheets[6] != null) {
                        setSpriteField(8550973);
                    }
                    break;
                default:
                    if (Actor.spriteSheets[6] != null) {
                        setSpriteField(16574016);
                    }
                    break;
            }
        }
    }

    private static void drawSoftKeys() {
        if (sprites == null || sprites[3] == null) {
            return;
        }
        sprites[3].setPalette(0);
        // -1 draws nothing; -2, -3, -4 and -6 draw icon frames from sprites[9]; any other value is
        // a text id. The left key is anchored at x 0 and the right at x 240, both on y 320.
        if (pendingX != -1) {
            switch (pendingX) {
                case -2:
                    sprites[9].drawFrame(GameCanvas.graphics, 45, 0, 240 + 80, 0);
                    break;
                case -3:
                    sprites[9].drawFrame(GameCanvas.graphics, 42, 0, 240 + 80, 0);
                    break;
                case -4:
                    sprites[9].drawFrame(GameCanvas.graphics, 44, 0, 240 + 80, 0);
                    break;
                case -5:
                    // -5 leaves the left key empty.
                    break;
                case -6:
                    sprites[9].drawFrame(GameCanvas.graphics, 43, 0, 240 + 80, 0);
                    break;
                default:
                    drawString(3, 0, stripAccents(getString(pendingX)), 3, 237 + 80, 36);
                    break;
            }
        }
        if (pendingY != -1) {
            switch (pendingY) {
                case -2:
                    sprites[9].drawFrame(GameCanvas.graphics, 45, 240, 240 + 80, 1);
                    break;
                case -3:
                    sprites[9].drawFrame(GameCanvas.graphics, 42, 240, 240 + 80, 1);
                    break;
                case -4:
                    sprites[9].drawFrame(GameCanvas.graphics, 44, 240, 240 + 80, 1);
                    break;
                case -6:
                    sprites[9].drawFrame(GameCanvas.graphics, 43, 240, 240 + 80, 1);
                    break;
                default:
                    drawString(3, 0, stripAccents(getString(pendingY)), 237, 237 + 80, 40);
                    break;
            }
        }
    }

    private static void onMenuEvent(int phase) {
        // Phases are tested with separate ifs: 0 sets up, 1 handles input, 2 paints.
        if (phase == 0) {
            fillArray(-1, menuIds, 5);

            if (cursorX == 8) {
                setPendingTarget(-4, -3, false);
            } else {
                setPendingTarget(-1, -3, false);
            }

            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }

        if (phase == 1) {
            // The back flag is cleared here so it acts only once.
            if (backPressed) {
                backPressed = false;
                dirtyFlag2 = true;
                setNextScreen(8);
            } else {
                clearMenu();
                int inputMode = GameCanvas.getPressedKey();
                // Modes 18, 5 and 11 take the highlighted slot; mode 19 only moves on when cursorX
                // is 8.
                if (inputMode != 18 && inputMode != 5 && inputMode != 11) {
                    if (inputMode == 19 && cursorX == 8) {
                        hintStage = 4;
                        animFrame2 = 8;
                    }
                } else {
                    // A newly picked slot is stored as -(slot + 1) so that slot 0 still reads as
                    // negative. For example, slot 2 becomes -3 and is decoded back to 2 below.
                    byte storedSlot = (byte) knownIds2[selectedIndex2];
                    // Picking the slot already in use from cursor 8 leaves currencyMode unchanged,
                    // so nothing is stored.
                    if (cursorX != 8 || storedSlot != currencyMode) {
                        currencyMode = -(storedSlot + 1);
                    }

                    if (cursorX == 8) {
                        hintStage = 4;
                        animFrame2 = cursorX;
                    } else {
                        hintStage = 4;
                        menuType = 1;
                        animFrame2 = 25;
                    }

                    // a negative value marks a newly chosen slot that still has to be stored
                    if (currencyMode < 0) {
                        int slot;
                        if (currencyMode < 0) {
                            slot = -currencyMode;
                        } else {
                            slot = currencyMode;
                        }

                        currencyMode = slot - 1;
                        // The option is applied before writing. A failed write is swallowed,
                        // leaving the new selection in memory only.
                        applyOption();

                        try {
                            prepareStorage();
                            String path = new StringBuffer("/").append(GameCanvas.startViewport(currencyMode)).toString();
                            enterSection(path);
                            loadPart(path, 1);
                            loadPart(path, 2);
                            loadPart(path, 3);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            advanceTurnTimer();
        }

        if (phase == 2) {
            dirtyFlag2 = true;
            sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
            if (!active2) {
                beginDialog(160);
                drawString(3, 0, stripAccents(getString(9)), 120, getCenterX() + 160, 3);
                GameCanvas.setClip(23, getMenuCenterX() + 160, 195, getHeight());
                drawCursorRow(getCenterY() + 160);
                // Reset the clip to the full 240x320 screen after each clipped draw.
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
            }
            dirtyFlag2 = false;
        }
    }

// This file shows one section of the pursuit mini-game class: its per-frame state updates, menu
// handling, banner scrolling, overlay image building and record saving.
    public static int previousIndex;
    public static int currentSequence;
    public static int[] stateVars;
    public static int[] tileBuffer;
    public static int introState;
    public static int bannerY;
    public static boolean tickFlag;

    /**
     * Up/down menu navigation with wrap-around. Entries whose itemFlags sign bit is set are
     * skipped. At least one entry in 0..itemCount-1 must be clear, or the do-while loop never
     * ends.
     */
    private static void clearMenu()
    {
        screens[11].advance(frameDelta);
        if (inputLocked == 0)
        {
            int key = getPressedKey();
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
            // The shift binds after the multiply, so this is (frameDelta*100)>>10. For example, 50
            // gives 5000>>10 = 4. Frames under 11 add nothing.
            bannerTimer2 += frameDelta * 100 >> 10;
            if (bannerTimer2 >= 20)
            {
                bannerTimer2 = 20;
                bannerY = 260;
            }
        }
        else
        {
            bannerY -= frameDelta * 100 >> 10;
            sprites[1].measureText(bannerText);

            // The banner ends once it is fully above the top. Resetting the timer to 0 restarts
            // the delay for the next text.
            if (bannerY < -SpriteSheet.getLastHeight()){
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
      int sequence = frameDelta;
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
                      countMarkedSlots();
                      moves = 3;
                      pickCount = 0;
                      pickResult = 0;
                      gaugeValue = 0;
                      sequence = 0;
                  }
              } else if (isKeyHeld(18)) {
                  setPendingTarget(-2, -1, false);
                  setVisible(13, false);
                  countMarkedSlots();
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
                  countMarkedSlots();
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
      // advanceTimers always gets the full frame time, even on frames where sequence is 0.
      advanceTimers(frameDelta);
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

        int rowScale = 144 << Config.fixedPointShift;

        int columnScale = 900 << Config.fixedPointShift;

        int halfWidth = 30 << Config.fixedPointShift;
        // The dome: 144 x^2 + 900 dx^2 up to 810000, so it spans all 60 columns at its base.
        int radiusLimit = 810000 << Config.fixedPointShift;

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
            int rowTerm = fixedMul(x * x << Config.fixedPointShift, rowScale);
            for (var8 = 0; var8 < 60; ++var8) {
                // Column offset from the centre column 30, in the same fixed-point scale as
                // halfWidth.
                int offset = (var8 << Config.fixedPointShift) - halfWidth;
                if (fixedMul(fixedMul(offset, offset), columnScale) + rowTerm <= radiusLimit) {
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

        gridTile = Image.createRGBImage(tileBuffer, 14, 14, true);
        borderTile = Image.createRGBImage(stateVars, 60, 228, true);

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

              writeRecord("HUHSOD", dst);
          }
      }
      catch (Exception e) {
          // Any exception drops the whole save; only its text is appended to errorLog.
          errorLog += " " + e;
      }

    }


    // === images ===

    // === world coords ===
    public static int mapOffset;

    // === tiles ===

    // === state ===
    public static boolean highlightOn;
    public static int highlightLevel;
    public static boolean slotBarActive;

    // === banner ===
    public static int bannerHeight;


    // === update + render ===
    private static void updateAndDraw()
    {
        // Nothing is drawn or animated while no quick slot is in use.
        if(!Actor.noSlotsUsed())
        {
            if(!slotBarActive)
            {
                if(Actor.variant == 0)
                {
                    // Closing sequence for view mode 0: any sequence from 59 up plays 58 once, and
                    // once 58 finishes, 57 loops.
                    if(screens[10].sequence - 57 >= 2)
                    {
                        screens[10].play(0x3a, 1);
                    } else
                      if(screens[10].sequence - 57 == 1 && screens[10].isFinished())
                      {
                          screens[10].play(0x39, -1);
                      }
                } else
                    if(Actor.variant == 1)
                    {
                        // Same pattern for view mode 1, shifted to base 53: 54 plays once, then 53
                        // loops.
                        if(screens[10].sequence - 53 >= 2)
                        {
                            screens[10].play(0x36, 1);
                        } else
                          if(screens[10].sequence - 53 == 1 && screens[10].isFinished())
                          {
                              screens[10].play(0x35, -1);
                          }
                    }
            } else
            {
                int i = Actor.firstFreeSlot();
                if(!Actor.slidingNext && !Actor.slidingPrev)
                {
                    // Frame 0xd is the bar backdrop; it is painted before the slots so they sit on
                    // top of it.
                    sprites[9].drawFrame(graphics, 0xd, 120, 160, 0);
                    if(!Actor.noSlotsUsed())
                    {
                        if(highlightOn)
                        {
                            beginEffect(11);
                            setEffectParam(11, 1, highlightLevel);
                        }
                        // A slot id of 100 or more picks sheet 8, otherwise sheet 7, and the frame
                        // is id % 100, so 105 draws frame 5 of sheet 8.
                        int j = Actor.quickSlotIds[0] >= 100 ? 8 : 7;
                        int j1 = Actor.quickSlotIds[0] % 100;
                        sprites[j].drawFrame(graphics, j1, 120, 276, 0);
                        if(highlightOn)
                            endEffect();
                    }
                    // Slots appear around the centre as the count grows: index 1 at x 180, 6 at
                    // 60, 2 at 240, then 5 at 0.
                    if(i > 1)
                    {
                        int k = Actor.quickSlotIds[1] >= 100 ? 8 : 7;
                        int k1 = Actor.quickSlotIds[1] % 100;
                        sprites[k].drawFrame(graphics, k1, 180, 276, 0);
                        if(i > 2)
                        {
                            int l = Actor.quickSlotIds[6] >= 100 ? 8 : 7;
                            int l1 = Actor.quickSlotIds[6] % 100;
                            sprites[l].drawFrame(graphics, l1, 60, 276, 0);
                            if(i > 3)
                            {
                                int i2 = Actor.quickSlotIds[2] >= 100 ? 8 : 7;
                                int i3 = Actor.quickSlotIds[2] % 100;
                                sprites[i2].drawFrame(graphics, i3, 240, 276, 0);
                                if(i > 4)
                                {
                                    int j2 = Actor.quickSlotIds[5] >= 100 ? 8 : 7;
                                    int j3 = Actor.quickSlotIds[5] % 100;
                                    sprites[j2].drawFrame(graphics, j3, 0, 276, 0);
                                }
                            }
                        }
                    }
                    if(i > 1)
                        sprites[9].drawFrame(graphics, 0xe, 120, 160, 0);
                } else
                {
                    sprites[9].drawFrame(graphics, 0xd, 120, 160, 0);
                    // Fade percentages run opposite ways: menuDepth 15 gives k = 75 for the
                    // outgoing slot and k2 = 25 for the incoming one; menuDepth 60 gives k = 0.
                    int k = ((60 - Actor.menuDepth) * 100) / 60;
                    int k2 = 100 - k;
                    int k3 = Actor.menuDepth;
                    // The slide offset moves right when sliding next and left when sliding prev.
                    if(Actor.slidingPrev)
                        k3 = -Actor.menuDepth;
                    // j4: slot fading out, l2: slot fading in, k4: slot whose id is shown fading in
                    int j4 = 0;
                    int k4 = 0;
                    int l2 = 0;
                    if(Actor.slidingPrev)
                    {
                        // The i >= 5 presets stay in effect for case 5, which overrides only k4,
                        // and for case 6, which also overrides only k4.
                        if(i >= 5)
                        {
                            k4 = 3;
                            j4 = 5;
                            l2 = 3;
                        }
                        switch(i)
                        {
                        case 3:
                            k4 = 6;
                            l2 = 2;
                            j4 = 6;
                            break;

                        case 4:
                            k4 = 6;
                            l2 = 3;
                            j4 = 6;
                            break;

                        case 5:
                            k4 = 5;
                            break;

                        case 2:
                            k4 = 0;
                            l2 = 2;
                            j4 = 0;
                            break;
                        }
                    } else
                    {
                        if(i >= 5)
                        {
                            k4 = 4;
                            j4 = 2;
                            l2 = 4;
                        }
                        switch(i)
                        {
                        case 3:
                            k4 = 1;
                            l2 = 5;
                            j4 = 1;
                            break;

                        case 4:
                            k4 = 2;
                            l2 = 5;
                            j4 = 2;
                            break;

                        case 5:
                            k4 = 2;
                            break;

                        case 6:
                            k4 = 3;
                            break;

                        case 2:
                            k4 = 1;
                            l2 = 6;
                            j4 = 1;
                            break;
                        }
                    }
                    for(int l3 = 0; l3 < 7; l3++)
                    {
                        // Index 3 sits at x 300 and index 4 at x -60, just off screen; the one on
                        // the side the bar slides from is skipped.
                        if(l3 == 3 && Actor.slidingNext || l3 == 4 && Actor.slidingPrev)
                            continue;
                        int k5;
                        // Indices 0 to 3 map to x 120, 180, 240, 300; indices 4 to 6 map to -60,
                        // 0, 60.
                        if(l3 <= 3)
                            k5 = 120 + l3 * 60;
                        else
                            k5 = 120 - (7 - l3) * 60;
                        // Negative ids are empty slots and are skipped, except at the fade-in
                        // position l2.
                        if(Actor.quickSlotIds[l3] >= 0 || l3 == l2)
                            if(l3 == l2)
                            {
                                beginEffect(11);
                                setEffectParam(11, 1, k2);
                                // The fade-in position shows the id stored at k4, not its own id.
                                int i4 = Actor.quickSlotIds[k4] >= 100 ? 8 : 7;
                                int i5 = Actor.quickSlotIds[k4] % 100;
                                sprites[i4].drawFrame(graphics, i5, k5 + k3, 276, 0);
                                endEffect();
                            } else
                            {
                                if(l3 == j4)
                                {
                                    beginEffect(11);
                                    setEffectParam(11, 1, k);
                                }
                                int j5 = Actor.quickSlotIds[l3] >= 100 ? 8 : 7;
                                int j6 = Actor.quickSlotIds[l3] % 100;
                                sprites[j5].drawFrame(graphics, j6, k5 + k3, 276, 0);
                                if(l3 == l2 || l3 == j4)
                                    endEffect();
                            }
                    }
                    if(Actor.slidingPrev)
                        sprites[9].drawFrame(graphics, 0x10, 120, 160, 0);
                    else
                        sprites[9].drawFrame(graphics, 0xf, 120, 160, 0);
                }
                if(Actor.variant == 0)
                {
                    // Opening sequence: anything below 59 plays 60 once (57 + 2 for mode 1), then
                    // the matching loop starts when it finishes.
                    if(screens[10].sequence - 57 < 2)
                    {
                        screens[10].play(0x3c, 1);
                    } else
                      if(screens[10].sequence - 57 == 3 && screens[10].isFinished())
                      {
                          screens[10].play(0x3b, -1);
                      }
                } else
                    if(Actor.variant == 1)
                    {
                        if(screens[10].sequence - 53 < 2)
                        {
                            screens[10].play(0x38, 1);
                        } else
                          if(screens[10].sequence - 53 == 3 && screens[10].isFinished())
                          {
                              screens[10].play(0x37, -1);
                          }
                    }
            }
            // Painted after the play calls so a newly chosen sequence shows in this frame.
            screens[10].paint();
        }
    }

    // === background ===
    private static void drawBackground() {
        // mapIndex is reset to 90 on every call, so the border always draws at x 90.
        mapIndex = 90;
        setClip(0, 0, 240, 222);
        drawImage(borderTile, mapIndex, 0, 20);
        setClip(0, 0, mapIndex, 222);
        int v;
        int u;
        for(v = 0; v < 320; v += 14)
        {
            // Tiles go leftward from 14 px left of the border down past x = -14, so the partly
            // clipped tile at the left edge is still drawn.
            for(u = mapIndex - 14; u > -14; u -= 14)
                drawImage(gridTile, u, v, 20);

        }

        // The 60 px column from mapIndex is left free of grid tiles.
        setClip(mapIndex + 60, 0, 240 - mapIndex + 60, 222);
        for(v = 0; v < 320; v += 14)
        {
        	for(u = mapIndex + 60; u < 254; u += 14)
                drawImage(gridTile, u, v, 20);

        }

        // The strip below y 222 is tiled across the full width, to the 320 px screen bottom.
        setClip(0, 222, 240, 98);
        for(v = 222; v <= 320; v += 14)
        {
            for(u = 0; u <= 240; u += 14)
                drawImage(gridTile, u, v, 20);

        }

        setClip(0, 0, 240, 0);
        for(v = 0; v <= 14; v += 14)
        {
            for(u = 0; u <= 240; u += 14)
                drawImage(gridTile, u, v, 20);

        }

        // Restores the full 240x320 clip so later drawing is not cut off.
        setClip(0, 0, 240, 320);
    }

    // === banner ===
    private static void drawBanner() {
        graphics.setColor(0);
        // The black fill starts 1 px higher and is 2 px taller than the blue one, leaving a 1 px
        // edge above and below.
        fillRect(0, 49, 240, bannerHeight + 2);
        graphics.setColor(0x101070);
        fillRect(0, 50, 240, bannerHeight);
        // Text is drawn only once the banner has reached its full height of 20.
        if(bannerHeight == 20 && bannerText != null)
            drawString(1, 4, bannerText, bannerY , 60, 6);
    }

    // === string helper ===
    private static String localizedText(int id) {
        if (Config.fullTextSet)
            return getString(id);
        // Without the full text set, ids are folded onto a block starting at 213, so 1005 becomes
        // 218.
        return getString(id % 1000 + 213);
    }

    // === reset ===
    private static void resetTransitions() {
        actionFlag = false;
        pendingAction = -1;
        resetTransition(0);
        resetTransition(1);
    }

    public static boolean dragging;
    /**
     * Set to start the retry menu on its first choice.
     */
    static boolean menuReset;
    public static int spawnTimerB;
    static int fadeAmount;
    static int cursorX2;
    static int cursorY2;
    static int streakCount;
    static int bestStreak;
    static int spawnWait;
    static int earnedMs;
    public static int slotFrame;
    public static int labelOffset;
    public static int streamPosition;
    public static int z;
    /**
     * One row per intro step, indexed by introStep, so introStep must stay in 0 to 6. Columns 0, 1
     * and 4 are passed to drawEntry as ints, and columns 2 and 3 as flags where 1 means true.
     */
    private static int[][] stageConfig = {
        {120, 200, 0, 0, -1},
        {120, 205, 1, 0, 120},
        {150, 105, 1, 1, 150},
        {90, 115, 1, 1, 90},
        {120, 200, 0, 0, -1},
        {29, 210, 1, 0, 20},
        {120, 200, 0, 0, -1}
    };

    // Draws the current screen, then the fades and flashes over it.
    // Digit sprites: frame 92 is a zero, digits 1 to 9 use frames 83 to 91.
    private static void paintScreen() {
        int frame;
        // While delayTicks is positive the whole frame is skipped, overlays included, and one tick
        // is used up per call.
        if (delayTicks > 0) {
            delayTicks--;
        } else {
            // Every screen below starts from the full 240x320 clip.
            GameCanvas.setClip(0, 0, 240, 320);
            switch (screenState) {
                case 0:
                    Actor.drawAllLayers();
                    if (!paused) {
                        // Pausing stops both the update and the timer. flagC stops only the
                        // update.
                        if (!flagC) {
                            GameScreen.updateAndDraw();
                        }
                        if (audioEnabled || debugLogging) {
                            Actor.tickCycle();
                        }
                    }
                    if (bonusUnlocked) {
                        // Whole seconds of actionCount2 after the first 1000 ms, never below 0.
                        // For example, 75500 gives 74 s, shown as minutes 0 and 1 and seconds 1
                        // and 4. Frame 93 is the separator. Each part has exactly two digit slots.
                        int i3 = Math.max(0, (actionCount2 - 1000) / 1000);
                        int i4 = i3 / 60;
                        int i5 = i3 % 60;
                        int i6 = i4 / 10;
                        int i7 = i4 % 10;
                        int i8 = i5 / 10;
                        int i9 = i5 % 10;
                        screens[23].setOrigin(200, 50);
                        screens[23].paint();
                        SpriteSheet spriteSheet = sprites[9];
                        Graphics graphics = GameCanvas.graphics;
                        if (i6 == 0) {
                            frame = 92;
                        } else {
                            frame = i6 + 83 - 1;
                        }
                        spriteSheet.drawFrame(graphics, frame, 200, 50, 0);
                        sprites[9].drawFrame(GameCanvas.graphics, i7 == 0 ? 92 : i7 + 83 - 1, 207, 50, 0);
                        sprites[9].drawFrame(GameCanvas.graphics, 93, 214, 52, 0);
                        sprites[9].drawFrame(GameCanvas.graphics, i8 == 0 ? 92 : i8 + 83 - 1, 218, 50, 0);
                        sprites[9].drawFrame(GameCanvas.graphics, i9 == 0 ? 92 : i9 + 83 - 1, 225, 50, 0);
                    }
                    if (cheatFlag) {
                        if (activeSlots != null) {
                            sprites[18].drawFrame(GameCanvas.graphics, slotFrame, 0, 0, 0);
                            sprites[18].drawFrame(GameCanvas.graphics, 3, labelOffset + 25, 74, 0);
                            break;
                        }
                    }
                    break;
                case 1:
                    Actor.drawAllLayers();
                    if (menuMode2 != 2) {
                        GameScreen.updateAndDraw();
                    }
                    // States 1 and 2 read activeLogic directly, so it must be set before either is
                    // shown.
                    GameScreen.drawPanel(GameScreen.activeLogic.cycleCount, GameScreen.activeLogic.overlayView, GameScreen.activeLogic.pendingValue, GameScreen.activeLogic.type, GameScreen.activeLogic.getFacingValue());
                    break;
                case 2:
                    Actor.drawAllLayers();
                    if (loading) {
                        GameScreen.drawPanel(GameScreen.activeLogic.cycleCount, GameScreen.activeLogic.overlayView, GameScreen.activeLogic.pendingValue, GameScreen.activeLogic.type, GameScreen.activeLogic.getFacingValue());
                        break;
                    }
                    break;
                case 3:
                    Actor.drawAllLayers();
                    break;
                case 5:
                    Actor.drawAllLayers();
                    GameCanvas.setClip(0, 0, 240, 320);
                    Actor.spriteSheets[2].setPalette(2);
                    Actor.spriteSheets[2].drawFrame(GameCanvas.graphics, 0, 120, 120, 0);
                    break;
                case 6:
                    Actor.drawAllLayers();
                    break;
                case 7:
                    Actor.drawAllLayers();
                    GameCanvas.setColor(-2144325584);
                    GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                    drawMenu();
                    break;
                case 8:
                    Actor.drawAllLayers();
                    // The first argument is -1 once the score has reached maxScore, and 960
                    // before that.
                    drawMessageBox(Actor.score >= Actor.maxScore ? -1 : 960, 1);
                    break;
                case 9:
                    // Sequences 0 and 2 tick the layers before painting. Sequence 1 draws the
                    // result card without ticking them.
                    if (screens[18].sequence == 0) {
                        Actor.drawAllLayers();
                        screens[18].paint();
                        GameCanvas.endEffect();
                        break;
                    } else {
                        if (screens[18].sequence == 1) {
                            screens[18].paint();
                            screens[19].source.setPalette(carLogic.state[1]);
                            screens[19].setOrigin(120, 190);
                            screens[19].paint();
                            drawString(3, 1, stripAccents(getString(170)), 120, 90, 3);
                            sprites[3].measureText(stripAccents(getString(170)));
                            // Half the width reported after measureText, plus 12, puts the two
                            // frame-74 sprites symmetrically on either side of the title centred
                            // at x = 120. A width of 100 gives i13 = 62, so they land at 58 and
                            // 182.
                            int i13 = (SpriteSheet.getLastWidth() >> 1) + 12;
                            sprites[9].drawFrame(GameCanvas.graphics, 74, 120 - i13, 90, 0);
                            sprites[9].drawFrame(GameCanvas.graphics, 74, i13 + 120, 90, 0);
                            sprites[9].drawFrame(GameCanvas.graphics, 55, 120, 166, 0);
                            sprites[9].drawFrame(GameCanvas.graphics, 55, 120, 146, 3);
                            drawString(2, 4, new StringBuffer().append(getString(169)).append(" ").append(Actor.groupAction + 1).toString(), 120, 220, 3);
                            drawString(2, 4, formatMessage(getString(Actor.groupAction + 1684)), 120, sprites[2].getLineHeight() + 220 + sprites[2].getLineSpacing(), 3);
                            // frameDelay is clamped to 2000 on the first frame it passes that
                            // value. The prompt only blinks after that.
                            if (frameDelay > 2000) {
                                frameDelay = 2000;
                                // Bit 8 of the clock flips every 256 ms, so the prompt shows for
                                // 256 ms and hides for 256 ms.
                                if ((System.currentTimeMillis() & 256) != 0) {
                                    drawString(3, 0, stripAccents(getString(38)), 120, 320, 33);
                                }
                            }
                        } else if (screens[18].sequence == 2) {
                            Actor.drawAllLayers();
                            screens[18].paint();
                            GameCanvas.endEffect();
                        }
                        break;
                    }
                case 20:
                case 26:
                    sprites[32].drawFrame(GameCanvas.graphics, 11, 0, 0, 0);
                    sprites[32].drawFrame(GameCanvas.graphics, 12, 0, 0, 0);
                    sprites[32].drawFrame(GameCanvas.graphics, 13, 0, 0, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, 150, 120, 160, 0);
                    sprites[32].drawFrame(GameCanvas.graphics, 9, 18, 41, 0);
                    // Time left in whole seconds, counting down from 60 and stored back in ms.
                    // With elapsedMs = 12345: 60 - 12 = 48, so i14 = 48000 and the text reads
                    // "0:48". With 55000 it reads "0:05". i14 is reused for the bonus below.
                    int i14 = (60 - elapsedMs / 1000) * 1000;
                    int i15 = i14 / 60000;
                    int i16 = (i14 - (i15 * 60000)) / 1000;
                    drawString(3, 0, i16 < 10 ? new String(new StringBuffer().append(i15).append(":0").append(i16).toString()) : new String(new StringBuffer().append(i15).append(":").append(i16).toString()), 26, 42, 3);
                    drawString(3, 0, getString(178), 216, 51, 10);
                    // Layer 10 fades in only while gaugeValue is below 500, in proportion to
                    // gaugeValue / 500. From 500 up, no layer is begun.
                    if (gaugeValue < 500) {
                        int alpha = GameCanvas.toAlpha(GameCanvas.ratio(gaugeValue, 500) * 255);
                        GameCanvas.beginEffect(10);
                        GameCanvas.setEffectParam(10, 1, alpha);
                    }
                    if (moves != 0) {
                        if (moves == 1) {
                            if (magicSeed <= 1485 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                drawString(3, 0, stripAccents(getString(38)), 120, 282, 3);
                            }
                            GameCanvas.endEffect();
                            drawLabel(magicSeed, 180, 65, false, true, 120, true);
                        } else if (moves == 2) {
                            int pickedValue = drawQuestion();
                            if (choice >= 0) {
                                GameCanvas.endEffect();
                            }
                            sprites[32].drawFrame(GameCanvas.graphics, 5, 94, 269, 0);
                            drawString(2, choice == 0 ? 3 : 0, getString(177), 94, 253, 6);
                            drawString(2, choice == 1 ? 3 : 0, getString(176), 94, 269, 6);
                            drawString(2, choice == 2 ? 3 : 0, getString(175), 94, 285, 6);
                            if (choice == 0) {
                                sprites[32].drawFrame(GameCanvas.graphics, 16, 65, 250, 0);
                                sprites[32].drawFrame(GameCanvas.graphics, 17, 65, 288, 0);
                            } else if (choice == 1) {
                                sprites[32].drawFrame(GameCanvas.graphics, 6, 65, 269, 0);
                            } else if (choice == 2) {
                                sprites[32].drawFrame(GameCanvas.graphics, 14, 48, 269, 0);
                                sprites[32].drawFrame(GameCanvas.graphics, 15, 82, 269, 0);
                            }
                            GameCanvas.endEffect();
                            // Gives a window from 10 s left down to 7 s left on the countdown
                            // above.
                            if (elapsedMs >= 50000 && elapsedMs <= 53000) {
                                drawLabel(magicSeed, 180, 65, false, true, 120, true);
                            }
                            // The value from drawQuestion carries two positions. Its low 8
                            // bits are used as y here, and bits 8 and up as y for frame 76 in the
                            // moves == 4 branch. For example, 0x5A78 gives 120 here and 90 there.
                            screens[31].setOrigin(130, pickedValue & 255);
                            screens[31].paint();
                            if (currentLevel > 0) {
                                sprites[32].drawFrame(GameCanvas.graphics, 7, 23, 235, 0);
                            }
                            sprites[32].drawFrame(GameCanvas.graphics, 8, 216, 235, 0);
                        } else if (moves == 3) {
                            drawString(3, pickResult == 0 ? 1 : 0, stripAccents(getString(174)), 120, 143, 3);
                            drawString(3, pickResult == 1 ? 1 : 0, stripAccents(getString(173)), 120, 163, 3);
                            GameCanvas.endEffect();
                            if (elapsedMs >= 50000 && elapsedMs <= 53000) {
                                drawLabel(magicSeed, 180, 65, false, true, 120, true);
                            }
                            sprites[32].drawFrame(GameCanvas.graphics, 7, 23, 235, 0);
                        } else if (moves == 4) {
                            // A negative currentLevel never calls drawQuestion and uses 0
                            // instead.
                            int pickedValue2 = currentLevel >= 0 ? drawQuestion() : 0;
                            int frame2 = 4;
                            // Footer frame 0 applies only while the gauge is below 500 and
                            // currentLevel is 0 or less. Otherwise 5 or 2 while a confirm is
                            // pending, and 4 by default.
                            if (gaugeValue < 500 && currentLevel <= 0) {
                                frame2 = 0;
                            } else if (confirmPending && bonusActive) {
                                frame2 = 5;
                            } else if (confirmPending && !bonusActive) {
                                frame2 = 2;
                            }
                            // The footer is drawn before the flush and label when currentLevel is
                            // 0, and after them (on top) when currentLevel is above 0. A negative
                            // currentLevel gets no footer. A variant other than 0 or 1
                            // also draws none.
                            if (Actor.variant == 0 && currentLevel == 0) {
                                Actor.spriteSheets[7].drawFrame(GameCanvas.graphics, frame2, 0, 320, 0);
                            } else if (Actor.variant == 1 && currentLevel == 0) {
                                Actor.spriteSheets[0].drawFrame(GameCanvas.graphics, frame2, 0, 320, 1);
                            }
                            GameCanvas.endEffect();
                            if (currentLevel == -1) {
                                drawLabel(1489, 180, 65, false, true, 120, true);
                            } else if (confirmPending) {
                                sprites[9].drawFrame(GameCanvas.graphics, bonusActive ? 151 : 152, 52, 95, 0);
                                if (!bonusActive) {
                                    sprites[9].drawFrame(GameCanvas.graphics, 76, 130, pickedValue2 >> 8, 0);
                                }
                            }
                            if (Actor.variant == 0 && currentLevel > 0) {
                                Actor.spriteSheets[7].drawFrame(GameCanvas.graphics, frame2, 0, 320, 0);
                            } else if (Actor.variant == 1 && currentLevel > 0) {
                                Actor.spriteSheets[0].drawFrame(GameCanvas.graphics, frame2, 0, 320, 1);
                            }
                        } else if (moves == 5) {
                            // scoreValue works as a reveal clock for this screen. The grade
                            // appears at 750 and the reward lines at 1650, 2150 and 2650. The
                            // blinking prompt starts at 3850. Layer 11's alpha ramps between 750
                            // and 1150.
                            if (scoreValue >= 750 && scoreValue <= 1150) {
                                int alpha2 = GameCanvas.toAlpha(GameCanvas.ratio(1150 - scoreValue, 400) * 300);
                                GameCanvas.beginEffect(11);
                                GameCanvas.setEffectParam(11, 1, alpha2 + 100);
                            }
                            int ratio = GameCanvas.ratio(bonusCount, 10) * 100;
                            // grade picks the letter frame at 195,119. frame picks the matching
                            // footer frame for each grade: 5, 1, 0, 2, 3.
                            int grade;
                            // The ratio is in the same fixed-point scale as the shifted
                            // thresholds. With bonusCount out of 10: 9 or 10 gives grade 0, 8
                            // gives 1, 7 gives 2, 6 gives 3, and anything lower gives 4. Each
                            // threshold sits one below the round figure, so a truncated 8/10 that
                            // comes out just under 80 still counts as 8.
                            if (ratio > 89 << Config.fixedPointShift) {
                                grade = 0;
                                frame = 5;
                            } else if (ratio > 79 << Config.fixedPointShift) {
                                grade = 1;
                                frame = 1;
                            } else if (ratio > 69 << Config.fixedPointShift) {
                                grade = 2;
                                frame = 0;
                            } else if (ratio > 59 << Config.fixedPointShift) {
                                grade = 3;
                                frame = 2;
                            } else {
                                grade = 4;
                                frame = 3;
                            }
                            if (scoreValue >= 750) {
                                sprites[32].drawFrame(GameCanvas.graphics, grade, 195, 119, 0);
                                // bonusShown limits the tick-state change to the first frame the
                                // grade is visible. Grades 0 and 1 use state 9, grades 2 to 4 use
                                // state 7.
                                if (!bonusShown) {
                                    bonusShown = true;
                                    if (grade > 1) {
                                        setTickState(7, false);
                                    } else {
                                        setTickState(9, false);
                                    }
                                }
                            }
                            GameCanvas.endEffect();
                            drawString(3, 0, stripAccents(getString(172)), 58, 87, 6);
                            rankText = new StringBuffer().append(levelIndex).append("/10").toString();
                            drawString(3, 0, rankText, 210, 87, 10);
                            GameCanvas.endEffect();
                            if (scoreValue >= 750) {
                                drawString(3, 0, stripAccents(getString(1718)), 58, 119, 6);
                            }
                            if (scoreValue >= 1650) {
                                drawString(3, 0, stripAccents(getString(181)), 58, 151, 6);
                                drawString(3, 0, GameCanvas.formatCurrency(levelIndex * 1000, currencyMode), 210, 151, 10);
                            }
                            // Evaluated left to right as (i14 / 10) * (levelIndex * 10) / 100.
                            // With 30 s left (i14 = 30000) and levelIndex 7: 3000 * 70 / 100 =
                            // 2100. The total line then shows 7000 + 2100 = 9100.
                            int bonusValue = i14 / 10 * (levelIndex * 10) / 100;
                            if (scoreValue >= 2150) {
                                drawString(3, 0, stripAccents(getString(1719)), 58, 183, 6);
                                drawString(3, 0, GameCanvas.formatCurrency(bonusValue, currencyMode), 210, 183, 10);
                            }
                            if (scoreValue >= 2650) {
                                drawString(3, 0, stripAccents(getString(1720)), 78, 215, 6);
                                String formatCurrency = GameCanvas.formatCurrency((levelIndex * 1000) + bonusValue, currencyMode);
                                // Strings longer than 5 characters are drawn with x moved from 210
                                // to 217.
                                if (formatCurrency.length() > 5) {
                                    drawString(3, 0, formatCurrency, 217, 215, 10);
                                } else {
                                    drawString(3, 0, formatCurrency, 210, 215, 10);
                                }
                            }
                            if (Actor.variant == 0) {
                                Actor.spriteSheets[7].drawFrame(GameCanvas.graphics, frame, 0, 320, 0);
                            } else if (Actor.variant == 1) {
                                Actor.spriteSheets[0].drawFrame(GameCanvas.graphics, frame, 0, 320, 1);
                            }
                            if (scoreValue >= 3850 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                drawString(3, 0, stripAccents(getString(38)), 120, 300, 3);
                            }
                        }
                    }
                    GameCanvas.endEffect();
                    break;
                case 21:
                    renderStage();
                    break;
                case 22:
                    Actor.drawAllLayers();
                    switch (phase3) {
                        case 2:
                            finishTurn();
                            break;
                        case 3:
                            if (canRetry) {
                                handleRetry();
                            }
                            finishTurn();
                            break;
                        case 4:
                            // Records whether the opponent was already painted above. This local
                            // hides the static field z inside this case.
                            boolean z = false;
                            // The opponent is painted here, before the drag shadow and the car, in
                            // four cases. With comboCount2 0 or 99, whenever the car's worldY is
                            // greater. With 1 or 98, when the car's worldY is greater and alive is
                            // false. With 2, under the same condition. With 1, when alive is true
                            // and the car's worldY is smaller. Otherwise it is painted further
                            // down, so it is always painted exactly once unless comboCount2 is 2
                            // and alive is true.
                            if (((comboCount2 == 1 || comboCount2 == 98) && carLogic.worldY > opponentObj.worldY && !alive) || ((comboCount2 == 1 && carLogic.worldY < opponentObj.worldY && alive) || (((comboCount2 == 0 || comboCount2 == 99) && carLogic.worldY > opponentObj.worldY) || (comboCount2 == 2 && carLogic.worldY > opponentObj.worldY && !alive)))) {
                                opponentObj.view.setOrigin(opponentObj.screenX, opponentObj.screenY);
                                opponentObj.view.paint();
                                z = true;
                            } else if (comboCount2 == 2 && alive) {
                                drawLeftMarker();
                            }
                            if (dragging) {
                                // Shadow alpha is 100 plus 70 for every 200 px that dragY lies
                                // below cursorWorldY. A gap of 100 px gives 135, and a drag above
                                // cursorWorldY gives less than 100.
                                int i19 = ((((dragY - cursorWorldY) * 70) / 200) + 100);
                                GameCanvas.beginEffect(11);
                                GameCanvas.setEffectParam(11, 1, i19);
                                sprites[10].drawFrame(GameCanvas.graphics, 1, dragX, cursorWorldY, 0);
                                GameCanvas.endEffect();
                                // Cycles frames 0, 1, 2, advancing one step every 4 animFrame
                                // counts. It holds frame 0 while paused.
                                carLogic.view.source.paintAnimFrame(GameCanvas.graphics, 57, !paused ? (animFrame >> 2) % 3 : 0, dragX, dragY, 0);
                            }
                            // When comboCount2 is 2 and alive is true, drawRightMarker pairs with the
                            // drawLeftMarker call above instead of a second opponent paint.
                            if (comboCount2 == 2 && alive) {
                                drawRightMarker();
                            } else if (!z) {
                                opponentObj.view.setOrigin(opponentObj.screenX, opponentObj.screenY);
                                opponentObj.view.paint();
                            }
                            // The car is rendered here only when it lies lower on screen than the
                            // opponent, so it ends up drawn over the opponent.
                            if (carLogic.worldY > opponentObj.worldY) {
                                carLogic.draw();
                            }
                            if (showDrag && carLogic.worldY > opponentObj.worldY) {
                                carLogic.view.source.frameBounds(Actor.rectScratch, 175, dragX, dragY);
                                Actor.addSpriteRect(Actor.rectScratch);
                                // Entries 0, 2 and 3 of the buffer filled by frameBounds are widened
                                // by 15 before actor 10012 renders with it.
                                Actor.rectScratch[0] -= 15;
                                Actor.rectScratch[2] += 15;
                                Actor.rectScratch[3] += 15;
                                Actor.findActorById(10012).draw();
                            }
                            finishTurn();
                            break;
                        case 5:
                            finishTurn();
                            break;
                        case 6:
                            sprites[9].drawFrame(GameCanvas.graphics, 22, 120, 160, 0);
                            drawString(2, 0, new StringBuffer().append(getString(184)).append(" ").append(levelNo).append(" ").append(getString(185)).append(" 45").toString(), 120, 229, 17);
                            if (!paused) {
                                sprites[9].drawFrame(GameCanvas.graphics, (System.currentTimeMillis() & 256) != 0 ? 40 : 41, 205, 280, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    Actor.spriteSheets[8].drawFrame(GameCanvas.graphics, 17, 200, 80, 0);
                    // Two digits for levelNo, so 7 shows as 0,7 and 23 as 2,3.
                    int i20 = levelNo / 10;
                    int i21 = levelNo % 10;
                    SpriteSheet spriteSheet2 = sprites[9];
                    Graphics graphics2 = GameCanvas.graphics;
                    if (i20 == 0) {
                        frame = 92;
                    } else {
                        frame = i20 + 83 - 1;
                    }
                    spriteSheet2.drawFrame(graphics2, frame, 210, 84, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, i21 == 0 ? 92 : i21 + 83 - 1, 218, 84, 0);
                    int i22 = spawnTimerB / 10;
                    int i23 = spawnTimerB % 10;
                    // The tens digit of spawnTimerB is drawn only when it is non-zero, so 5 shows
                    // a single digit at x = 175.
                    if (i22 != 0) {
                        SpriteSheet spriteSheet3 = sprites[9];
                        Graphics graphics3 = GameCanvas.graphics;
                        if (i22 == 0) {
                            frame = 92;
                        } else {
                            frame = i22 + 83 - 1;
                        }
                        spriteSheet3.drawFrame(graphics3, frame, 171, 84, 0);
                    }
                    sprites[9].drawFrame(GameCanvas.graphics, i23 == 0 ? 92 : i23 + 83 - 1, 175, 84, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, 169, 182, 84, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, 83, 187, 84, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, 87, 192, 84, 0);
                    // Shown as m:ss with a single minute digit. For example, 125000 ms is 125 s,
                    // which reads 2:05.
                    int i24 = bestTimeMs / 1000;
                    int i25 = i24 / 60;
                    int i26 = (i24 % 60) / 10;
                    int i27 = i24 % 10;
                    SpriteSheet spriteSheet4 = sprites[9];
                    Graphics graphics4 = GameCanvas.graphics;
                    if (i25 == 0) {
                        frame = 92;
                    } else {
                        frame = i25 + 83 - 1;
                    }
                    spriteSheet4.drawFrame(graphics4, frame, 186, 62, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, 93, 194, 63, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, i26 == 0 ? 92 : i26 + 83 - 1, 199, 62, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, i27 == 0 ? 92 : i27 + 83 - 1, 207, 62, 0);
                    if (cooldown > 0) {
                        drawAnimations();
                        break;
                    }
                    break;
                case 23:
                    Actor.drawAllLayers();
                    drawBackground();
                    Actor.drawLayer(4);
                    screens[34].paint();
                    drawGrid();
                    drawScene();
                    sprites[34].drawFrame(GameCanvas.graphics, 38, 0, 230, 0);
                    // Whole seconds of spawnWait as two digits. For example, 17500 shows 1 and 7.
                    int i28 = spawnWait / 1000;
                    int i29 = i28 / 10;
                    int i30 = i28 % 10;
                    sprites[9].drawFrame(GameCanvas.graphics, 93, 19, 238, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, i29 == 0 ? 92 : i29 + 83 - 1, 24, 237, 0);
                    sprites[9].drawFrame(GameCanvas.graphics, i30 == 0 ? 92 : i30 + 83 - 1, 32, 237, 0);
                    if (!animator.isFinished()) {
                        animator.paint();
                    }
                    if (introPlaying) {
                        drawEntry(introStep + 961, stageConfig[introStep][0], stageConfig[introStep][1], stageConfig[introStep][2] == 1, stageConfig[introStep][3] == 1, stageConfig[introStep][4]);
                        if (introTimer > 1000 && (System.currentTimeMillis() & 256) != 0) {
                            // Steps 2 and 3 place their entry higher (y 105 and 115), so the
                            // prompt goes low at 210. The other steps sit near y 200, so it goes
                            // high at 65.
                            drawString(3, 0, stripAccents(getString(38)), 120, (introStep == 2 || introStep == 3) ? 210 : 65, 3);
                        }
                    }
                    if (roundActive) {
                        // earnedMs as seconds with one decimal. For example, 12345 gives 12 and 3,
                        // shown as "12.3" for currencyMode 0, 7 or 8, and "12,3" for any other
                        // mode.
                        int i31 = earnedMs / 1000;
                        int i32 = (earnedMs % 1000) / 100;
                        switch (phase4) {
                            case 0:
                                // fadeAmount becomes the alpha byte over the same blue that phases
                                // 1 to 6 draw opaque (3430795 is 0x34598B). Only its low 8 bits
                                // survive the shift, so it must stay in 0 to 255.
                                GameCanvas.setColor((fadeAmount << 24) | 0x34598b);
                                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                                carLogic.view.setOrigin(carLogic.screenX, carLogic.screenY);
                                break;
                            case 1:
                                GameCanvas.graphics.setColor(3430795);
                                GameCanvas.fillRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 2:
                                GameCanvas.graphics.setColor(3430795);
                                GameCanvas.fillRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                // Only the newest line is drawn at labelX. Lines revealed in
                                // earlier phases stay fixed at x = 120.
                                drawString(3, 0, stripAccents(getString(976)), labelX, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), labelX, 109, 3);
                                break;
                            case 3:
                                GameCanvas.graphics.setColor(3430795);
                                GameCanvas.fillRect(0, 0, 240, 320);
                                drawString(3, 0, stripAccents(getString(976)), 120, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), 120, 109, 3);
                                drawString(3, 0, stripAccents(getString(977)), labelX, 140, 3);
                                drawString(3, 1, new StringBuffer().append(hitCount).toString(), labelX, 159, 3);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 4:
                                GameCanvas.graphics.setColor(3430795);
                                GameCanvas.fillRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                drawString(3, 0, stripAccents(getString(976)), 120, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), 120, 109, 3);
                                drawString(3, 0, stripAccents(getString(977)), 120, 140, 3);
                                drawString(3, 1, new StringBuffer().append(hitCount).toString(), 120, 159, 3);
                                drawString(3, 0, stripAccents(getString(978)), labelX, 190, 3);
                                drawString(3, 1, stripAccents(new StringBuffer().append((currencyMode == 0 || currencyMode == 7 || currencyMode == 8) ? new StringBuffer().append(i31).append(".").append(i32).toString() : new StringBuffer().append(i31).append(",").append(i32).toString()).append(" ").append(getString(980)).toString()), labelX, 209, 3);
                                break;
                            case 5:
                                GameCanvas.graphics.setColor(3430795);
                                GameCanvas.fillRect(0, 0, 240, 320);
                                drawString(3, 0, stripAccents(getString(976)), 120, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), 120, 109, 3);
                                drawString(3, 0, stripAccents(getString(977)), 120, 140, 3);
                                drawString(3, 1, new StringBuffer().append(hitCount).toString(), 120, 159, 3);
                                drawString(3, 0, stripAccents(getString(978)), 120, 190, 3);
                                drawString(3, 1, stripAccents(new StringBuffer().append((currencyMode == 0 || currencyMode == 7 || currencyMode == 8) ? new StringBuffer().append(i31).append(".").append(i32).toString() : new StringBuffer().append(i31).append(",").append(i32).toString()).append(" ").append(getString(980)).toString()), 120, 209, 3);
                                drawString(3, 0, stripAccents(getString(979)), labelX, 240, 3);
                                drawString(3, 1, new StringBuffer().append(bestStreak).toString(), labelX, 259, 3);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                // The prompt starts once the last line has reached x = 120.
                                if (labelX <= 120 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                    drawString(3, 0, stripAccents(getString(38)), 120, 315, 33);
                                }
                                break;
                            case 6:
                                GameCanvas.graphics.setColor(3430795);
                                GameCanvas.fillRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 7:
                                GameCanvas.setColor((fadeAmount << 24) | 0x34598b);
                                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 8:
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                        }
                        // Every phase paints the car at the origin set above. Phase 8 draws no
                        // background under it.
                        carLogic.view.source.setPalette(carLogic.state[1]);
                        carLogic.view.paint();
                        break;
                    }
                    break;
                case 24:
                    Actor.drawAllLayers();
                    renderStage2();
                    break;
                case 25:
                    sprites[32].drawFrame(GameCanvas.graphics, 11, 0, 0, 0);
                    sprites[32].drawFrame(GameCanvas.graphics, 12, 0, 0, 0);
                    sprites[32].drawFrame(GameCanvas.graphics, 13, 0, 0, 0);
                    sprites[32].drawFrame(GameCanvas.graphics, 9, 18, 41, 0);
                    int i33 = (60 - stageScroll / 1000) * 1000;
                    int i34 = i33 / 60000;
                    int i35 = (i33 - (i34 * 60000)) / 1000;
                    drawString(3, 0, i35 < 10 ? new String(new StringBuffer().append(i34).append(":0").append(i35).toString()) : new String(new StringBuffer().append(i34).append(":").append(i35).toString()), 26, 42, 3);
                    drawGrid2();
                    // Cell size is 186 / cellCount in whole pixels, so cellCount must be positive.
                    // With cellCount 6 a cell is 31 px, and cursor (2,3) lands at x 89, y 178.
                    int i36 = ((186 / cellCount) * cursorPos[0]) + 27;
                    int i37 = ((186 / cellCount) * cursorPos[1]) + 85;
                    int i38 = 186 / cellCount;
                    // |fillColor - 255| goes into both red and blue, with green kept full.
                    // fillColor 255 gives pure green, and 0 or 510 gives white. fillColor must
                    // stay in 0 to 510, or the value spills out of its byte.
                    int i39 = fillColor - 255 < 0 ? -(fillColor - 255) : fillColor - 255;
                    int i40 = (i39 << 16) | 65280 | i39;
                    GameCanvas.graphics.setColor(i40);
                    GameCanvas.drawRectOutline(i36, i37, i38, i38);
                    int i41 = i38 + 2;
                    int i42 = i38 + 2;
                    // A second outline 1 px outside the first makes the cursor border 2 px thick.
                    GameCanvas.drawRectOutline(i36 - 1, i37 - 1, i41, i42);
                    addDefaultEntries();
                    switch (stageState) {
                        case 1:
                            if (nextState <= 1495 && nextState != 1487 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                drawString(3, 0, stripAccents(getString(38)), 120, 282, 3);
                            }
                            GameCanvas.endEffect();
                            drawLabel(nextState, 180, 65, false, true, 120, true);
                            break;
                        case 2:
                            GameCanvas.endEffect();
                            // Shows the label only with 10 to 7 s left on this countdown, and
                            // never in the bonus round.
                            if (stageScroll >= 50000 && stageScroll <= 53000 && !bonusRound) {
                                drawLabel(nextState, 180, 65, false, true, 120, true);
                                break;
                            }
                            break;
                        case 5:
                            sprites[9].drawFrame(GameCanvas.graphics, 22, 120, 160, 0);
                            drawString(2, 0, bonusRound ? getString(1709) : getString(1710), 120, 229, 17);
                            if (!paused) {
                                sprites[9].drawFrame(GameCanvas.graphics, (System.currentTimeMillis() & 256) != 0 ? 40 : 41, 205, 280, 0);
                            }
                            break;
                        case 6:
                            // This state draws nothing. It only sets comboCount from bonusRound
                            // while painting.
                            comboCount = bonusRound ? 1 : 0;
                            break;
                    }
                    GameCanvas.endEffect();
                    break;
                case 27:
                    sprites[9].drawFrame(GameCanvas.graphics, 80, 0, 0, 0);
                    if (!endingDone) {
                        sprites[2].setPalette(0);
                        sprites[24].drawFrame(GameCanvas.graphics, 0, 120, 160, 0);
                        sprites[2].drawWrappedText(GameCanvas.graphics, drawText, fontWidths, fontStyle);
                        break;
                    } else {
                        sprites[9].drawFrame(GameCanvas.graphics, 256, fadeLevel, 0, 0);
                        if (finalStage > 0) {
                            screens[20].setOrigin(120, 255);
                            screens[20].paint();
                            if (screens[20].isFinished()) {
                                // The same text is drawn twice at the same spot, style 5 first and
                                // then style 4 over it.
                                drawString(2, 5, new StringBuffer().append(getString(207)).append(" ").append(Actor.groupAction).toString(), 120, 255, 3);
                                drawString(2, 4, new StringBuffer().append(getString(207)).append(" ").append(Actor.groupAction).toString(), 120, 255, 3);
                            }
                        }
                        sprites[2].setPalette(4);
                        // fadeLevel slides the background and all six grade letters sideways
                        // together. Each letter steps about 40 px right and 25 px down from the
                        // one before.
                        sprites[2].drawString(GameCanvas.graphics, "A+", fadeLevel + 34, 94, 40);
                        sprites[2].drawString(GameCanvas.graphics, "A", fadeLevel + 71, 119, 40);
                        sprites[2].drawString(GameCanvas.graphics, "B", fadeLevel + 111, 144, 40);
                        sprites[2].drawString(GameCanvas.graphics, "C", fadeLevel + 150, 169, 40);
                        sprites[2].drawString(GameCanvas.graphics, "D", fadeLevel + 190, 194, 40);
                        sprites[2].drawString(GameCanvas.graphics, "F", fadeLevel + 230, 219, 40);
                        carLogic.view.setOrigin(carLogic.screenX, carLogic.screenY);
                        carLogic.view.paint();
                        if (finalStage >= 4) {
                            drawString(1, 0, getString(208), 120, 42, 3);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // The overlays below are drawn after the screen and in a fixed order: fade, white
            // flash, animations, screens[22], black cover. Each one covers the ones before it.
            drawGame();
            if (pendingAnim != 0) {
                switch (pendingAnim) {
                    case 1:
                    case 3:
                    case 7:
                        // fadeTimer runs over 1200. Modes 1, 3 and 7 grow with it, and 2, 4 and 8
                        // shrink. At fadeTimer 600 both stand at half. The polygon fades scale the
                        // ratio by 5000 rather than 255.
                        int alpha2 = GameCanvas.toAlpha(GameCanvas.ratio(fadeTimer, 1200) * 5000);
                        // The clip is reset so the fade covers the whole screen whatever clip the
                        // drawing above left.
                        GameCanvas.setClip(0, 0, 240, 320);
                        drawPolygonShape(alpha2, animFrame3);
                        break;
                    case 2:
                    case 4:
                    case 8:
                        int alpha3 = GameCanvas.toAlpha(GameCanvas.ratio(1200 - fadeTimer, 1200) * 5000);
                        GameCanvas.setClip(0, 0, 240, 320);
                        drawPolygonShape(alpha3, animFrame3);
                        break;
                    case 5:
                        // Alpha only with no colour bits, so this is black. Mode 5 fades it out as
                        // fadeTimer rises and mode 6 fades it in.
                        GameCanvas.setColor(GameCanvas.toAlpha(GameCanvas.ratio(1200 - fadeTimer, 1200) * 255) << 24);
                        GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                        break;
                    case 6:
                        GameCanvas.setColor(GameCanvas.toAlpha(GameCanvas.ratio(fadeTimer, 1200) * 255) << 24);
                        GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                        break;
                    default:
                        break;
                }
            }
            // White is drawn only on every other painted frame, and whiteFlash drops only on those
            // frames. So whiteFlash = 3 spans 6 frames with 3 white ones.
            if (whiteFlash > 0) {
                flashToggle = !flashToggle;
                if (flashToggle) {
                    GameCanvas.graphics.setColor(16777215);
                    GameCanvas.fillRect(0, 0, 240, 320);
                    whiteFlash--;
                }
            }
            if (streamPosition > 0) {
                drawAnimations();
            }
            // This layer is drawn only on screen 0 and only when it has a source.
            if (screenState == 0 && screens[22].source != null) {
                screens[22].paint();
            }
            // An opaque black fill drawn last, hiding everything painted in this call.
            if (blackFade) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.fillRect(0, 0, 240, 320);
            }
        }
    }

/**
 * Runs this mini-game's script-driven text and choice screens, its name entry and its target
 * tracking. All state is static, so every caller shares it.
 */


    public static int cursorIndex;

    /**
     * Three rows of 28 ints; updateTargetPositions describes the column layout.
     */


    public static String fallbackName;


    /**
     * Maps each display position of the shuffled choice list to a script child index.
     */
    public static int[] itemIds2;


    // 0 = text shown, 1 = open choices, 2 = choosing, 3 = close choices
    public static int contentWidth;

    public static int pendingState;
    public static int iconId2;


    // Advances the text reveal over the lines of the current page.
    private static void updateScroll() {
        byte stride;
        if(Config.wideMode)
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
        barHeight = GameCanvas.fromFixed(totalWidth * ((animTimer << Config.fixedPointShift) / lastFocusIndex)) - hintStep;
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
        animTimer += GameCanvas.frameDelta;
        // The clamp keeps the fraction above at or below one.
        if(animTimer > lastFocusIndex)
            animTimer = lastFocusIndex;
    }

    private static void updateMenu() {
        if(backPressed)
            setTickState(1, true);
        // Confirm acts only once animTimer reaches 400, the length of the fade-in drawn by
        // drawMenu.
        if((GameCanvas.isKeyHeld(5) || GameCanvas.isKeyHeld(11)) && animTimer >= 400) {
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
                            footer = stripAccents(getString(1704));
                            break;
                        }
                        if(k == count - 1) {
                            deathCount++;
                            footer = stripAccents(getString(1706));
                        }
                    }

                } else {
                    hitCount3++;
                    footer = stripAccents(getString(1705));
                }
                resultTimer = 1500;
                levelStarted = true;
                menuState = 3;
                activeScript.enterChild(flags2[cursorIndex]);
            }
        } else if(GameCanvas.isKeyHeld(3) || GameCanvas.isKeyHeld(10)) {
            if(menuState == 2)
                menuState = 3;
        } else
        if(GameCanvas.isKeyHeld(4) || GameCanvas.isKeyHeld(12)) {
            if(activeScript.childCount() > 0 && menuState == 0)
                menuState = 1;
        } else
        if(cursorIndex > 0 && (GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(8))) {
            if(menuState == 2) {
                cursorIndex--;
                activeScript.resetChildCache(flags2[cursorIndex]);
                if(overflowing) {
                    // A row is fontHeight + 6 high, the same pitch used for contentWidth and when
                    // drawing, so one cursor step scrolls exactly one row.
                    String s = formatMessage(localizedText(itemIds2[flags2[cursorIndex]]));
                    String s1 = formatText(sprites[1], s, 200);
                    setFormattedText(sprites[1], s1);
                    drawY += SpriteSheet.getLastHeight() + 6;
                    easeTimer = 0;
                    // 173 is the top of the list area, and the list is never pushed below it.
                    if(drawY > 173)
                        drawY = 173;
                }
            }
        } else
        if(cursorIndex < activeScript.childCount() - 1 && (GameCanvas.isKeyHeld(2) || GameCanvas.isKeyHeld(14)) && menuState == 2) {
            cursorIndex++;
            activeScript.resetChildCache(flags2[cursorIndex]);
            if(overflowing) {
                // The row just left (cursorIndex - 1) sets the size of the scroll step.
                String s2 = formatMessage(localizedText(itemIds2[flags2[cursorIndex - 1]]));
                String s3 = formatText(sprites[1], s2, 200);
                setFormattedText(sprites[1], s3);
                drawY -= SpriteSheet.getLastHeight() + 6;
                easeTimer = 0;
                // This keeps the list's bottom edge, drawY + contentWidth, at or below 290, the
                // bottom of the list area. With contentWidth 150, drawY cannot go under 140.
                if(drawY + contentWidth < 290)
                    drawY += 290 - (drawY + contentWidth);
            }
        }
        if(menuState == 0) {
            animTimer += GameCanvas.frameDelta;
            if(animTimer > 400) {
                animTimer = 400;
                // When the fade ends, pendingState takes the current speaker, which ends the
                // portrait crossfade in drawMenu.
                pendingState = activeScript.getCachedValue(17, Actor.variant);
            }
            screens[9].advance(GameCanvas.frameDelta);
            idleTimer -= GameCanvas.frameDelta;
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
            animTimer += GameCanvas.frameDelta;
            if(animTimer > 400) {
                animTimer = 400;
                pendingState = activeScript.getCachedValue(17, Actor.variant);
            }
            screens[9].advance(GameCanvas.frameDelta);
            idleTimer -= GameCanvas.frameDelta;
            if(idleTimer < 0) {
                idleTimer = 0;
            }
            // Ease the list towards its target position
            if(overflowing && displayOffset != drawY) {
                easeTimer += GameCanvas.frameDelta;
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
                int move = GameCanvas.fromFixed((easeTimer << Config.fixedPointShift) / 1000 * (drawY - displayOffset));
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
                        int score = Actor.score;
                        activeScript.values[0] = score;
                        activeScript.loadState(0, 7, activeScript.current, false);
                        // If the highest value loadState saw is below maxScore, the score is
                        // cleared and the script jumps to block maxLevel + 1. bonusAwarded limits
                        // this to once. Otherwise hasMore is cleared so applyState runs below.
                        if(CachingScriptRunner.maxSeen < Actor.maxScore) {
                            Actor.score = 0;
                            bonusAwarded = true;
                            footer = stripAccents(getString(1707));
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
                            int swapIndex = GameCanvas.randomRange(0, count);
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
                        contentWidth += SpriteSheet.getLastHeight();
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
                int speaker = activeScript.getCachedValue(17, Actor.variant);
                if(speaker >= 0 && speaker != 99 && speaker != noneIndex) {
                    if(gameMode != 22) {
                        entityD = Actor.findActorByState(speaker);
                    } else {
                        entityD = entityLists[speaker];
                    }
                } else if(speaker >= 0 && speaker != 99) {
                    if(gameMode != 22) {
                        currentSprite = Actor.findActorByState(speaker);
                    } else {
                        currentSprite = entityLists[speaker];
                    }
                } else {
                    if(gameMode != 22) {
                        currentSprite = carLogic;
                    } else if(Actor.variant == 0) {
                        currentSprite = entityLists[7];
                    } else if(Actor.variant == 1) {
                        currentSprite = entityLists[0];
                    }
                }
                iconId = activeScript.getCachedValue(13, 0);

            } else {
                // With no script left and no choices, mode 22 returns to game state 0. Otherwise
                // the result state depends on whether score reached maxScore.
                if(gameMode == 22) {
                    active = false;
                    setGameState(0);
                } else {
                    finished = true;
                    setState(8);

                    if(Actor.score >= Actor.maxScore) {
                        setTickState(9, false);
                    } else {
                        setTickState(7, false);
                    }
                }
            }
            layoutDone = true;
        }
        GameCanvas.advanceTimers(GameCanvas.frameDelta);
        updateParticles();
    }

    private static void drawMenu() {
        int speaker = activeScript.getCachedValue(17, Actor.variant);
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
        if(entityD.overlayView != null) {
            positionPanel(entityD.overlayView, 4, entityD.state[4], true);
            int restingAlpha = 255;
            if(speaker != 99 && speaker != noneIndex) {
                restingAlpha = 0;
            }
            int alpha;
            // entityD and currentSprite use opposite alphas. When the speaker changes, one ramps
            // from 0 to 255 over animTimer's 400 while the other ramps down, and both end at their
            // resting values.
            if(speaker != pendingState && (speaker == 99 || speaker == noneIndex)) {
                alpha = GameCanvas.fromFixed(((animTimer << Config.fixedPointShift) / 400) * 255);
            } else
            if(speaker != pendingState && speaker != 99 && speaker != noneIndex) {
                alpha = GameCanvas.fromFixed(((400 - animTimer << Config.fixedPointShift) / 400) * 255);
            } else {
                alpha = restingAlpha;
            }
            entityD.overlayView.source.blendPalette(alpha, 0, 1, 2, false);
            entityD.overlayView.source.setPalette(2);
            int mirror;
            if(Actor.variant == 1 && entityD.cycleCount == 7) {
                mirror = 1;
            } else {
                mirror = 0;
            }
            entityD.overlayView.source.drawFrame(GameCanvas.graphics, activeScript.getCachedValue(15, 0), entityD.overlayView.originX, entityD.overlayView.originY - 15, mirror);
        }
        if(currentSprite != null) {
            positionPanel(currentSprite.overlayView, 15, currentSprite.state[4], true);
            int restingAlpha = 0;
            if(speaker != 99 && speaker != noneIndex) {
                restingAlpha = 255;
            }
            int alpha;
            if(speaker != pendingState && speaker != 99 && speaker != noneIndex) {
                alpha = GameCanvas.fromFixed(((animTimer << Config.fixedPointShift) / 400) * 255);
            } else
            if(speaker != pendingState && (speaker == 99 || speaker == noneIndex)) {
                alpha = GameCanvas.fromFixed(((400 - animTimer << Config.fixedPointShift) / 400) * 255);
            } else {
                alpha = restingAlpha;
            }
            currentSprite.overlayView.source.blendPalette(alpha, 0, 1, 2, false);
            currentSprite.overlayView.source.setPalette(2);
            int mirror;
            if(currentSprite.cycleCount != 7) {
                mirror = 1;
            } else {
                mirror = 0;
            }
            currentSprite.overlayView.source.drawFrame(GameCanvas.graphics, activeScript.getCachedValue(16, 0), currentSprite.overlayView.originX, currentSprite.overlayView.originY - 15, mirror);
        }
        sprites[21].drawFrame(GameCanvas.graphics, frameBase + frameOffset, 120, 160, 0);
        if(menuState == 0) {
            int fade;
            if(animTimer < 400) {
                fade = GameCanvas.fromFixed(((animTimer << Config.fixedPointShift) / 400) * 255);
                GameCanvas.beginEffect(10);
                GameCanvas.setEffectParam(10, 1, fade);
            }
            GameCanvas.setClip(8, 165, 224, 133);
            if(currentName != null) {
                drawString(1, 0, formatText(sprites[1], currentName, 190), 120, 228, 3);
            }
            GameCanvas.setClip(0, 0, 240, 320);
            if(activeScript.childCount() > 0) {
                screens[9].setOrigin(224, 300);
                screens[9].setTransform(7);
                screens[9].paint();
                screens[9].setTransform(0);
            }
            GameCanvas.endEffect();
            // The hint blinks on bit 8 of the clock, toggling every 256 ms. It shows only after
            // idleTimer has run out and while not paused.
            if(idleTimer <= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused) {
                drawString(1, 0, getString(38), 120, 301,3);
            }
        } else if(menuState == 2) {
            if(animTimer < 400) {
                int fade = GameCanvas.fromFixed(((animTimer << Config.fixedPointShift) / 400) * 255);
                GameCanvas.beginEffect(10);
                GameCanvas.setEffectParam(10, 1, fade);
            }
            GameCanvas.graphics.setColor(0);
            int lineY = displayOffset;
            // Rows outside 170 to 290 are clipped. The row pitch lineHeight + 6 must match
            // contentWidth and the scroll step in updateMenu.
            GameCanvas.setClip(0, 170, 240, 120);
            if(itemIds2 != null) {
                for(int item = 0; item < activeScript.childCount(); item++) {
                    String s = formatMessage(localizedText(itemIds2[flags2[item]]));
                    String s1 = formatText(sprites[1], s, 200);
                    setFormattedText(sprites[1], s1);
                    int lineHeight = SpriteSheet.getLastHeight();
                    if(item == cursorIndex) {
                        GameCanvas.graphics.setColor(0x86d6ff);
                        GameCanvas.fillRect(8, lineY - 3, 224, lineHeight + 5);
                        drawString(1, 1, s1, 25, lineY,20);
                        sprites[9].drawFrame(GameCanvas.graphics, 10, 15, lineY + 5, 0);
                    } else {
                        drawString(1, 0, s1, 25, lineY, 20);
                        sprites[9].drawFrame(GameCanvas.graphics, 11, 15, lineY + 5, 0);
                    }
                    lineY += lineHeight + 6;
                }

            }
            GameCanvas.setClip(0, 0, 240, 320);
            // Separator lines and arrows are drawn only while scrolling, and an arrow shows only
            // if more rows lie that way.
            if(overflowing) {
                GameCanvas.drawLine(40, 169, 200, 169);
                GameCanvas.drawLine(40, 290, 200, 290);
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
            GameCanvas.endEffect();
            if(idleTimer <= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused) {
                drawString(1, 0, getString(38), 120, 301,3);
            }
        }
    }

    // Handles the keys of the name entry: letter cycling, confirming and deleting.
    private static void deleteLastChar()
    {
        int keyCode = GameCanvas.getPressedKey();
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
                    // Any exception from the copy is ignored, and the page values below
                    // are computed from whatever itemWidths then holds.
                    GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                }
                catch (Exception e)
                {
                }
                // Lines per page is 57 divided by the font's getLineHeight() plus getLineSpacing().
                // pageCount rounds up, so 7 lines at 3 per page give 3 pages. With no lines, -1 /
                // 3 truncates to 0 and pageCount is still 1.
                linesPerPage = (57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()));
                pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                columnCount = 0;
                currentChar = -1;
            }
            if (nameHighlighted)
            {
                // After a reset, the first key only completes the reveal and is consumed. The next
                // key clears the name and is then handled.
                if (animTimer != lastFocusIndex)
                {
                    animTimer = lastFocusIndex;
                    return;
                }
                nameHighlighted = false;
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
                        GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                    }
                    catch (Exception e)
                    {
                    }
                    linesPerPage = (57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()));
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
                        int textWidth = SpriteSheet.getLastWidth();
                        if (playerName.length() > 0) {
                            baseChar += 32;
                            baseChar = (byte) baseChar;
                        }
                        currentName += "\\^" + (char) baseChar + "\\^";
                        wrapText(sprites[2], currentName, 212);
                        try {
                            GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                        } catch (Exception e) {
                        }
                        linesPerPage = (57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()));
                        pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                        columnCount = 0;
                        lastFocusIndex = -1;
                        // With W = itemWidths[2], this is textWidth / (W + 75) * 3 * (W + 75),
                        // which is 3 * textWidth. That puts updateScroll's reveal at the end of
                        // the committed text; textWidth 60 gives about 180. lastFocusIndex = -1 is
                        // recomputed by updateScroll.
                        animTimer = fromFixed((textWidth << Config.fixedPointShift) / (itemWidths[2] + 75) * (3 * (itemWidths[2] + 75)));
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
                        int textWidth = SpriteSheet.getLastWidth();
                        int shownChar = currentChar;
                        if (playerName.length() > 0) {
                            shownChar += 32;
                            shownChar = (byte) shownChar;
                        }
                        currentName += "\\^" + (char) shownChar + "\\^";
                        wrapText(sprites[2], currentName, 212);
                        try {
                            GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                        } catch (Exception e) {
                        }
                        linesPerPage = (57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()));
                        pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                        columnCount = 0;
                        lastFocusIndex = -1;
                        animTimer = fromFixed((textWidth << Config.fixedPointShift) / (itemWidths[(2)] + 75) * (3 * (itemWidths[(2)] + 75)));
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
                                GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                            } catch (Exception e) {
                            }
                            linesPerPage = (57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()));
                            pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                            columnCount = 0;
                        } else {

                            currentName = getString(1721) + playerName;
                            setFormattedText(sprites[2], currentName);
                            int textWidth = SpriteSheet.getLastWidth();
                            if (playerName.length() > 0) {
                                baseChar += 32;
                                baseChar = (byte) baseChar;
                            }
                            currentName += "\\^" + (char) baseChar + "\\^";
                            wrapText(sprites[2], currentName, 212);
                            try {
                                GameCanvas.copyArray(SpriteSheet.lineData, itemWidths, Config.maxLines);
                            } catch (Exception e) {
                            }
                            linesPerPage = (57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing()));
                            pageCount = ((itemWidths[0] - 1) / linesPerPage + 1);
                            columnCount = 0;
                            lastFocusIndex = -1;
                            animTimer = fromFixed((textWidth << Config.fixedPointShift) / (itemWidths[2] + 75) * (3 * (itemWidths[2] + 75)));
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
                        // position of a matching object from layer 1 is used.
                        if (targetChapter == chapter) {
                            commandQueue[row][18 + (slot << 1)] = commandQueue[row][base];
                            commandQueue[row][18 + (slot << 1) + 1] = commandQueue[row][base + 1];
                        } else {
                            // Look for a marker object matching the target, preferring exact matches
                            Actor gameobject = Actor.layerHeads[1];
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
                                Actor target = Actor.findActorById(fallbackId);
                                int yOffset = 0;
                                if (chapter == 5 || chapter == 8) {
                                    yOffset = target.state[2];
                                }
                                // The position is the object's centre: its world position plus
                                // half of state[1] and state[2]. Chapters 5 and 8 add state[2] to
                                // y once more.
                                commandQueue[row][18 + (slot << 1)] = fromFixed(target.worldX) + (target.state[1] >> 1);
                                commandQueue[row][18 + (slot << 1) + 1] = fromFixed(target.worldY) + yOffset + (target.state[2] >> 1);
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
                    Actor gameobject = Actor.findActorById(activeSlots[slot]);
                    if (gameobject != null) {
                        int distance = Actor.approxDistance(GameCanvas.fromFixed(carLogic.worldX), GameCanvas.fromFixed(carLogic.worldY), GameCanvas.fromFixed(gameobject.worldX), GameCanvas.fromFixed(gameobject.worldY));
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
        carLogic.handleCommand(23, -1);
        battleTarget.setTarget(carLogic);
        for (int i = 0; i < groupSize; i++) {
            clearActiveSprite(firstSlot + i);
        }
        // setState(3) is skipped while actionLocked is set.
        if (!actionLocked)
            setState(3);

    }


    // Handles active cinematics outside the reserved slot range once runScriptStep
    // reports them: those flagged with bit 2 restart with startScript, the rest are stopped.
    private static void stopFinishedCinematics()
    {
        for(int i = 0; i < cinematicCount; i++)
            if(cinematicActive[i] && (i < firstSlot || i >= firstSlot + groupSize) && runScriptStep(i))
            {
                if((cinematicFlags[i] & 2) != 0)
                    startScript(i, true);
                else
                {
                    clearActiveSprite(i);
                    new StringBuffer("Background Cinematic ").append(i).append(" Stopped");
                }
            }

    }

    // Shorthand for createSprite with both middle arguments set to 0.
    public static SpriteSheet createSprite(int resId, int paletteCount, boolean useAlpha, boolean loopAnim)
    {
        return createSprite(resId, paletteCount, 0, 0, useAlpha, loopAnim);
    }

    // Clears the given slot of the queue entry for id; once all its slots are
    // empty the lane is cleared.
    private static void markLaneHit(int id, int slot, int type)
    {
        if(activeCount > 0)
        {
            // Only the first of the three queue rows whose id matches is handled. The flash and
            // redraw happen even when type is not 1.
            for(int j = 0; j < 3; j++)
            {
                if(commandQueue[j][0] != id)
                    continue;
                int k = slot <= 0 ? 2 : (slot - 1) * 3 + 6;
                if(type == 1)
                    commandQueue[j][k] = -1;
                if(commandQueue[j][2] == -1 && commandQueue[j][6] == -1 && commandQueue[j][9] == -1 && commandQueue[j][12] == -1 && commandQueue[j][15] == -1)
                    clearLane(id, j);
                Actor.flashTimer = 150;
                Actor.needsRedraw = true;
                updateTargetPositions();
                return;
            }

        }
    }

    // Spawns a shot from the given object into the first free slot of hudSprites;
    // the object with id -101 also starts the fire cooldown.
    public static final void setActiveState(Actor gameobject)
    {
        int attributes[] = SpriteSheet.createBuffer(null);
        // When all 30 slots are occupied, no shot is created.
        for(int i = 0; i < hudSprites.length; i++)
        {
            if(hudSprites[i] != null)
                continue;
            attributes[0] = 101;
            attributes[1] = -100;
            attributes[2] = gameobject.screenX;
            attributes[3] = gameobject.screenY;
            hudSprites[i] = Actor.createActor(4, attributes);
            hudSprites[i].state[0] = 0;
            // This is (-10 - 285) << shift, i.e. -295 in fixed point. Shots from any id other than
            // -101 replace it with 285 minus the shooter's worldY.
            hudSprites[i].state[1] = (-10 << Config.fixedPointShift) - (285 << Config.fixedPointShift);
            hudSprites[i].state[2] = 1;
            hudSprites[i].state[3] = 1;
            hudSprites[i].state[4] = 2000;
            if(gameobject.id != -101)
            {
                hudSprites[i].state[1] = (285 << Config.fixedPointShift) - gameobject.worldY;
                hudSprites[i].state[2] = 0;
            }
            else
            {
                hudSprites[i].state[4] = 1000;
                fireCooldown = 800;
                setVisible(20, false);
            }
            hudSprites[i].updateLogic();
            return;
        }

    }

    // Sets bonusActive if any of entries 4..7 of the current level has both flag bits set.
    private static void checkBonusSprite()
    {
        bonusActive = false;
        // Only entries 4 to 7 are checked. The break limits bonusCount to one increase per call.
        for(int i = 0; i < 4; i++)
        {
            if((deck[currentLevel][i + 4] & 0x800000) == 0 || (deck[currentLevel][i + 4] & 0x8000000) == 0)
                continue;
            bonusActive = true;
            bonusCount++;
            break;
        }

    }

    // Resets the stage state and creates its background objects, the player and the boss.
    private static void initStage()
    {
        state = 0;
        lastInput = 0;
        fireCooldown = 0;
        shotCooldown = 0;
        formationIndex = 0;
        shotCount = 0;
        bossDelay = 0;
        enemyCount = 0;
        lives = 2;
        comboCount = 0;
        // powerLevel is fixed point, so 1 << shift is a multiplier of 1.
        powerLevel = 1 << Config.fixedPointShift;
        shotPending = false;
        retryChosen = false;
        restarted = false;
        setTickState(6, true);
        int attributes[] = SpriteSheet.createBuffer(null);
        attributes[0] = 102;
        bannerSprites = new Actor[10];
        for(int i = 0; i < 10; i++)
        {
            attributes[1] = -100;
            // Background objects are scattered over the 240 by 320 area cleared in renderStage.
            attributes[2] = randomRange(1, 240);
            attributes[3] = randomRange(1, 320);
            bannerSprites[i] = Actor.createActor(4, attributes);
            bannerSprites[i].updateLogic();
            bannerSprites[i].state[0] = 0;
            bannerSprites[i].state[1] = 1;
        }

        bonusItems = new Actor[5];
        for(int i = 0; i < 5; i++)
        {
            attributes[1] = -100;
            attributes[2] = randomRange(1, 240);
            attributes[3] = randomRange(1, 320);
            bonusItems[i] = Actor.createActor(4, attributes);
            bonusItems[i].updateLogic();
            bonusItems[i].state[0] = 1;
            bonusItems[i].state[1] = 1;
        }

        visitedFlags = new boolean[7];
        enemies = new Actor[21];
        attributes[0] = 100;
        attributes[1] = -101;
        attributes[2] = formationPositions[formationIndex << 1];
        // The cursor starts 205 pixels below formation point 0. formationIndex is then advanced so
        // the boss's first target is point 1.
        attributes[3] = formationPositions[(formationIndex << 1) + 1] + 205;
        cursorSprite = Actor.createActor(4, attributes);
        cursorSprite.updateLogic();
        cursorSprite.state[2] = 1;
        cursorSprite.state[9] = 1;
        cursorSprite.state[10] = 0;
        attributes[1] = -102;
        attributes[2] = formationPositions[formationIndex << 1];
        attributes[3] = formationPositions[(formationIndex << 1) + 1];
        formationIndex++;
        boss = Actor.createActor(4, attributes);
        boss.updateLogic();
        boss.state[2] = 0;
        boss.state[3] = formationPositions[formationIndex << 1] << Config.fixedPointShift;
        boss.state[4] = formationPositions[(formationIndex << 1) + 1] << Config.fixedPointShift;
        boss.state[5] = 30;
        boss.state[7] = 0;
        boss.state[9] = 1;
        boss.state[10] = 0;
        // Up to 30 shots can be alive at once.
        hudSprites = new Actor[30];
    }

    // Advances the stage by one frame: state transitions, shot collisions, player
    // movement and enemy spawning.
    private static void updateStage()
    {
        int attributes[] = SpriteSheet.createBuffer(null);
        int elapsed = frameDelta;
        if(state == 0)
        {
            // Any pending animation keeps resetting the 600 ms intro wait.
            if(pendingAnim != 0)
                lastInput = 0;
            if(lastInput >= 600)
            {
                state = 1;
                lastInput = 0;
                elapsed = 0;
            }
        } else
        if(state == 1)
        {
            // Pressing 5 or 11 skips the intro by jumping to the last formation point with the
            // move marked done. The next frame then pushes formationIndex to 6 and ends the intro.
            if(isKeyPressed(5) || isKeyPressed(11))
            {
                formationIndex = 5;
                boss.state[2] = 1;
                boss.worldX = formationPositions[formationIndex << 1] << Config.fixedPointShift;
                boss.worldY = formationPositions[(formationIndex << 1) + 1] << Config.fixedPointShift;
            } else
            if(boss.state[2] == 1)
            {
                formationIndex++;
                // Points 0 to 5 are used, so formationPositions must hold at least 12 values.
                if(formationIndex >= 6)
                {
                    // After a retry, state 2 is skipped and play resumes directly in state 3.
                    if(restarted)
                    {
                        setVisible(12, false);
                        state = 3;
                        lastInput = 0;
                        for(int k = 0; k < 7; k++)
                            visitedFlags[k] = true;

                        elapsed = 0;
                    } else
                    {
                        state = 2;
                        lastInput = 0;
                        elapsed = 0;
                    }
                } else
                {
                    boss.state[2] = 0;
                    boss.state[3] = formationPositions[formationIndex << 1] << Config.fixedPointShift;
                    boss.state[4] = formationPositions[(formationIndex << 1) + 1] << Config.fixedPointShift;
                }
            }
            cursorSprite.worldX = boss.worldX;
            cursorSprite.worldY = boss.worldY + (205 << Config.fixedPointShift);
            // The cursor follows 205 pixels below the boss but never above y 285.
            if(cursorSprite.worldY < 285 << Config.fixedPointShift)
                cursorSprite.worldY = 285 << Config.fixedPointShift;
        } else
        if(state == 2)
        {
            if(lastInput >= 0 && (isKeyPressed(5) || isKeyPressed(11)))
            {
                setVisible(12, false);
                state = 3;
                lastInput = 0;
                for(int k = 0; k < 7; k++)
                    visitedFlags[k] = true;

                elapsed = 0;
            }
        } else
        if(state == 3)
        {
            // In state 3 the player can move for 3000 ms, but firing is only allowed in state 4.
            if(lastInput >= 3000)
            {
                state = 4;
                lastInput = 0;
                elapsed = 0;
            }
        } else
        if(state == 4)
        {
            for(int j = 0; j < hudSprites.length; j++)
            {
                if(hudSprites[j] == null)
                    continue;
                if(hudSprites[j].state[3] == 0)
                {
                    // A player shot (state[2] == 1) that reaches state[3] == 0 without hitting
                    // anything resets the power multiplier to 1.
                    if(hudSprites[j].state[2] == 1)
                        powerLevel = 1 << Config.fixedPointShift;
                    hudSprites[j].unlinkFromLayer();
                    hudSprites[j] = null;
                } else
                if(hudSprites[j].state[2] == 0)
                {
                    // The player can be hit only after the 4000 ms respawn cooldown has run out,
                    // while no respawn is pending, and while the cursor's state[9] is 1.
                    if(shotCooldown <= 0 && !shotPending && cursorSprite != null && cursorSprite.state[9] == 1 && cursorSprite.overlaps(hudSprites[j]))
                    {
                        hudSprites[j].unlinkFromLayer();
                        hudSprites[j] = null;
                        setVisible(27, false);
                        lives--;
                        shotPending = true;
                        shotCount = 0;
                        powerLevel = 1 << Config.fixedPointShift;
                        cursorSprite.state[2] = 0;
                        cursorSprite.state[3] = cursorSprite.worldX;
                        cursorSprite.state[4] = formationPositions[1] << Config.fixedPointShift;
                        // lives starts at 2 and the game ends only below 0, so the third hit ends
                        // it. The HUD then draws no life icons.
                        if(lives < 0)
                        {
                            state = 5;
                            lastInput = 0;
                            elapsed = 0;
                        }
                    }
                } else
                {
                    for(int k = 0; k < enemies.length; k++)
                    {
                        if(enemies[k] == null || !enemies[k].overlaps(hudSprites[j]))
                            continue;
                        setVisible(27, false);
                        hudSprites[j].unlinkFromLayer();
                        hudSprites[j] = null;
                        enemies[k].state[5]--;
                        if(enemies[k].state[5] <= 0)
                        {
                            enemies[k].state[9] = 0;
                            // Each kill scores 5 times the integer power level, e.g. 15 at power
                            // 3, and then raises the power by powerStep, capped at powerMax.
                            comboCount += 5 * fromFixed(powerLevel);
                            powerLevel += Config.powerStep;
                            if(powerLevel > Config.powerMax)
                                powerLevel = Config.powerMax;
                        }
                        break;
                    }

                    if(comboCount >= 3500 && hudSprites[j] != null && boss.overlaps(hudSprites[j]))
                    {
                        setVisible(27, false);
                        // Only the first boss hit in phase -1 drops a ball. Moving to -2 keeps
                        // later hits from spawning another.
                        if(enemyCount == -1)
                        {
                            enemyCount = -2;
                            boss.view.play(0, -1);
                            attributes[0] = 100;
                            attributes[1] = -103;
                            attributes[2] = fromFixed(boss.worldX);
                            attributes[3] = fromFixed(boss.worldY);
                            ballSprite = Actor.createActor(4, attributes);
                            ballSprite.updateLogic();
                            ballSprite.state[2] = 0;
                            ballSprite.state[9] = 1;
                            ballSprite.state[10] = 0;
                            ballSprite.state[3] = ballSprite.worldX;
                            ballSprite.state[4] = 370 << Config.fixedPointShift;
                        }
                        hudSprites[j].unlinkFromLayer();
                        hudSprites[j] = null;
                        boss.state[5]--;
                        if(boss.state[5] <= 0)
                        {
                            bossDelay = 0;
                            boss.state[9] = 0;
                            setVisible(26, false);
                            comboCount += 700;
                        }
                        break;
                    }
                }
            }

            // The respawn happens once the cursor has finished its move down after the hit. It
            // reappears at formation point 0, heads to y 285 and gets 4000 ms of hit immunity.
            if(shotPending && cursorSprite.state[2] == 1)
            {
                shotPending = false;
                shotCooldown = 4000;
                cursorSprite.state[2] = 0;
                cursorSprite.worldX = formationPositions[0] << Config.fixedPointShift;
                cursorSprite.worldY = formationPositions[1] << Config.fixedPointShift;
                cursorSprite.state[3] = cursorSprite.worldX;
                cursorSprite.state[4] = 285 << Config.fixedPointShift;
            }
            // boss is nulled only together with the switch to state 5. The state-4 code that
            // dereferences boss therefore never runs with it null.
            if(comboCount >= 3500)
                if(boss.state[10] == -1)
                {
                    boss.unlinkFromLayer();
                    boss = null;
                    state = 5;
                    lastInput = 0;
                    elapsed = 0;
                } else
                if(enemyCount == 0)
                {
                    // The boss phase starts only once the combo has reached 3500 and every spawned
                    // enemy has been removed, bringing the count back to 0. From then on
                    // enemyCount is -1, then -2, and is no longer a count.
                    enemyCount = -1;
                    boss.state[1] = 2;
                    boss.state[2] = 0;
                    boss.state[3] = boss.worldX;
                    // (55 << shift) + (26 << shift << 1) is 107 in fixed point.
                    boss.state[4] = (55 << Config.fixedPointShift) + (26 << Config.fixedPointShift << 1);
                    boss.state[6] = randomRange(750, 3000);
                } else
                if(enemyCount < 0)
                {
                    boss.state[6] -= frameDelta;
                    if(boss.state[2] == 1)
                    {
                        boss.state[2] = 0;
                        // The boss alternates between x 45 and x 195 each time it arrives. Its
                        // fire timer runs down meanwhile and is re-rolled between 750 and 3000
                        // after each shot.
                        if(boss.worldX != 45 << Config.fixedPointShift)
                            boss.state[3] = 45 << Config.fixedPointShift;
                        else
                            boss.state[3] = 195 << Config.fixedPointShift;
                    } else
                    if(boss.state[6] <= 0)
                    {
                        boss.state[6] = randomRange(750, 3000);
                        setActiveState(boss);
                    }
                }
            if(ballSprite != null)
                if(ballSprite.state[9] == -1)
                {
                    ballSprite.unlinkFromLayer();
                    ballSprite = null;
                } else
                if(cursorSprite.overlaps(ballSprite) && ballSprite.state[9] == 1)
                {
                    comboCount += 400;
                    ballSprite.state[9] = 0;
                }
            if(shotCooldown < 0)
                shotCooldown = 0;
        } else
        if(state == 5)
        {
            if(shotPending && cursorSprite.state[2] == 1)
            {
                shotPending = false;
                cursorSprite.state[9] = 0;
                cursorSprite.unlinkFromLayer();
                cursorSprite = null;
            }
            // Menu input is ignored for the first 1200 ms of state 5.
            if(lastInput >= 1200)
            {
                if(menuReset)
                    retryChosen = false;
                if(isKeyPressed(1) || isKeyPressed(2) || isKeyPressed(8) || isKeyPressed(14))
                    retryChosen = !retryChosen;
                else
                if(isKeyPressed(5) || isKeyPressed(11))
                    if(retryChosen)
                    {
                        // Everything is dropped and layer 4 cleared before initStage rebuilds it.
                        // restarted is set only afterwards because initStage resets it to false.
                        bannerSprites = null;
                        bonusItems = null;
                        hudSprites = null;
                        boss = null;
                        cursorSprite = null;
                        ballSprite = null;
                        visitedFlags = null;
                        enemies = null;
                        Actor.releaseLayer(4);
                        state = 0;
                        initStage();
                        restarted = true;
                    } else
                    {
                        resetTransition(0);
                        if(selectedTarget != -1)
                            setState(0);
                        else
                            setLayerPos(0, 4);
                        state = 6;
                        lastInput = 0;
                        elapsed = 0;
                    }
            }
        }
        if(state == 3 || state == 4)
        {
            if(cursorSprite.state[2] == 1 && !shotPending)
            {
                if(state == 4)
                {
                    // fireCooldown goes negative through the per-frame subtraction. It is clamped
                    // so the == 0 test can pass.
                    if(fireCooldown < 0)
                        fireCooldown = 0;
                    if(fireCooldown == 0 && (isKeyHeld(5) || isKeyHeld(11)))
                        setActiveState(cursorSprite);
                }
                if(isKeyHeld(3) || isKeyHeld(10))
                {
                    // The step is elapsed*32/300 in fixed point, e.g. 30 ms gives 3.2 pixels. The
                    // division truncates before the shift by 5, so up to 31 fixed-point units per
                    // frame are lost.
                    int step = (elapsed << Config.fixedPointShift) / 300;
                    step <<= 5;
                    cursorSprite.worldX -= step;
                    // Movement is clamped to x 16 to 224. Hitting either edge plays sequence 5
                    // instead of the walking sequence.
                    if(cursorSprite.worldX < 16 << Config.fixedPointShift)
                    {
                        cursorSprite.worldX = 16 << Config.fixedPointShift;
                        if(cursorSprite.view.sequence != 5)
                            cursorSprite.view.play(5, -1);
                    } else
                    if(cursorSprite.view.sequence != 4)
                        cursorSprite.view.play(4, -1);
                } else
                if(isKeyHeld(4) || isKeyHeld(12))
                {
                    int step = (elapsed << Config.fixedPointShift) / 300;
                    step <<= 5;
                    cursorSprite.worldX += step;
                    if(cursorSprite.worldX > 224 << Config.fixedPointShift)
                    {
                        cursorSprite.worldX = 224 << Config.fixedPointShift;
                        if(cursorSprite.view.sequence != 5)
                            cursorSprite.view.play(5, -1);
                    } else
                    if(cursorSprite.view.sequence != 6)
                        cursorSprite.view.play(6, -1);
                } else
                if(cursorSprite.view.sequence != 5)
                    cursorSprite.view.play(5, -1);
            } else
            if(cursorSprite.view.sequence != 5)
                cursorSprite.view.play(5, -1);
            // enemies are kept in columns of three slots; row counts down 2, 1, 0 within each column
            int occupied = 0;
            int row = 0;
            int column = 0;
            for(int slot = 0; slot < enemies.length; slot++)
            {
                if(slot % 3 == 0)
                {
                    column = slot / 3;
                    occupied = 0;
                    row = 2;
                }
                if(enemies[slot] != null)
                {
                    occupied++;
                    if(enemies[slot].state[9] == -1)
                    {
                        enemies[slot].unlinkFromLayer();
                        enemies[slot] = null;
                        enemyCount--;
                    } else
                    if(row < 2)
                    {
                        // row < 2 means slot % 3 is not 0, so slot-1 is in the same column. An
                        // enemy moves one slot toward the column start once its previous move is
                        // done (state[2] == 1), aiming 26 pixels lower.
                        if(enemies[slot - 1] == null && enemies[slot].state[2] == 1)
                        {
                            enemies[slot].state[1]++;
                            enemies[slot].state[2] = 0;
                            enemies[slot].state[3] = enemies[slot].worldX;
                            enemies[slot].state[4] = enemies[slot].worldY + (26 << Config.fixedPointShift);
                            enemies[slot - 1] = enemies[slot];
                            enemies[slot] = null;
                        }
                        if(row == 0 && occupied == 3)
                            visitedFlags[column] = false;
                    }
                } else
                if(row == 0)
                {
                    if(occupied == 0)
                        visitedFlags[column] = true;
                    if(visitedFlags[column] && comboCount < 3500)
                    {
                        attributes[0] = 100;
                        attributes[1] = -100;
                        // Column 0 spawns at x 24 and column 6 at x 216, 32 pixels apart. The 21
                        // slots give 7 columns, matching visitedFlags.
                        attributes[2] = (column << 5) + 24;
                        attributes[3] = 3;
                        enemies[slot] = Actor.createActor(4, attributes);
                        enemies[slot].updateLogic();
                        enemies[slot].state[0] = column;
                        enemies[slot].state[1] = row;
                        enemies[slot].state[2] = 0;
                        enemies[slot].state[3] = enemies[slot].worldX;
                        enemies[slot].state[4] = 55 << Config.fixedPointShift;
                        enemies[slot].state[5] = 1;
                        enemies[slot].state[6] = randomRange(750, 3000);
                        enemies[slot].state[7] = 0;
                        enemies[slot].state[8] = 0;
                        enemies[slot].state[9] = 1;
                        enemies[slot].state[10] = 0;
                        enemyCount++;
                    }
                }
                row--;
            }

        }
        // The timers advance after all state logic. Any transition zeroes elapsed, so a new state
        // starts its timers at exactly 0 rather than counting the frame that entered it.
        shotCooldown -= elapsed;
        fireCooldown -= elapsed;
        lastInput += elapsed;
        advanceTimers(frameDelta);
    }

    // Draws the stage background, its objects, the state messages and the score panel.
    private static void renderStage()
    {
        graphics.setColor(0x100b31);
        fillRect(0, 0, 240, 320);
        Actor.drawLayer(4);
        if(state == 0 || state == 1)
            ;
        else
        if(state == 2)
        {
            drawString(2, 4, getString(179), 120, 160, 3);
            // Bit 0x100 of the clock toggles every 256 ms, so the prompt blinks. It is hidden
            // while paused.
            if(lastInput >= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused)
                drawString(2, 4, getString(182), 120, 240, 3);
            if(lastInput >= 0 && !paused)
            {
                drawString(2, 4, getString(210), 120, 80, 3);
                drawString(2, 4, getString(211), 120, 100, 3);
            }
        } else
        if(state == 3 || state == 4)
            ;
        else
        if(state == 5)
        {
            drawString(2, 4, getString(40), 120, 160, 3);
            if(!paused)
            {
                drawString(2, 4, getString(98), 120, 220, 3);
                drawString(2, retryChosen ? 4 : 3, getString(6), 120, 235, 3);
                drawString(2, retryChosen ? 3 : 4, getString(7), 120, 250, 3);
                graphics.setColor(0x2144b4);
                // The bars sit at y 233 or 248, beside whichever of the two lines at 235 and 250
                // is selected.
                fillRect(62, 233 + (retryChosen ? 0 : 15), 40, 4);
                fillRect(138, 233 + (retryChosen ? 0 : 15), 40, 4);
                graphics.setColor(0xcccccc);
                fillRect(98, 233 + (retryChosen ? 0 : 15), 4, 4);
                fillRect(138, 233 + (retryChosen ? 0 : 15), 4, 4);
            }
        }
        // The score, lives and power panel is skipped in game mode 12.
        if(gameMode != 12)
        {
            setFormattedText(sprites[2], getString(181));
            drawString(2, 4, getString(181), SpriteSheet.getLastWidth() + 10, 5, 24);
            drawString(2, 4, GameCanvas.formatCurrency(comboCount, currencyMode), SpriteSheet.getLastWidth() + 10, sprites[2].getLineSpacing() + 5 + sprites[2].getLineHeight(), 24);
            setFormattedText(sprites[2], getString(1708));
            drawString(2, 4, getString(1708), 230 - SpriteSheet.getLastWidth(), 5, 20);
            for(int i = 0; i < lives; i++)
                sprites[30].drawFrame(graphics, 11, (230 - SpriteSheet.getLastWidth()) + i * 14 + 7, sprites[2].getLineSpacing() + 5 + sprites[2].getLineHeight() + 7, 0);

            drawString(2, 4, (new StringBuffer()).append(getString(180)).append(fromFixed(powerLevel)).toString(), 10, 315, 36);
        }
        endEffect();
    }

    // Resets this mode's counters and builds 20 round 9x9 glow images, each group
    // of ten blending in steps between two colours.
    private static void initResources()
    {
        hitCountA = 0;
        hitCountB = 0;
        hitCountC = 0;
        hitCountD = 0;
        hitCountE = 0;
        hitCountF = 0;
        canRetry = false;
        dragging = false;
        comboCount2 = 0;
        alive = false;
        levelNo = 0;
        spawnTimerB = 0;
        spawnTimerC = 0;
        spawnTimerD = 0;
        cooldown = 0;
        cameraFocusX = 0;
        cameraFocusY = 0;
        effectA = 0;
        effectB = 0;
        effectC = 0;
        effectD = 0;
        effectE = 0;
        cursorWorldY = 0;
        dragY = 0;
        cooldown = 0;
        spawnTimerB = 0;
        phase3 = 0;
        bestTimeMs = 0;
        // The state[1] of every type-24 object in layer 1 is reset along with the counters.
        for(Actor gameobject = Actor.layerHeads[1]; gameobject != null; gameobject = gameobject.nextInLayer)
            if(gameobject.type == 24)
                gameobject.state[1] = 0;

        glowImages = new Image[20];
        glowPixels = new int[20][81];
        for(int i = 0; i < 20; i++)
        {
            int startColor;
            int endColor;
            if(i < 10)
            {
                startColor = 0x90ffffff;
                endColor = 0x90ffff00;
            } else
            {
                endColor = 0x90ff9912;
                startColor = 0x90ffff00;
            }
            int startRed = startColor >> 16 & 0xff;
            int endRed = endColor >> 16 & 0xff;
            int startGreen = startColor >> 8 & 0xff;
            int endGreen = endColor >> 8 & 0xff;
            int startBlue = startColor & 0xff;
            int endBlue = endColor & 0xff;
            // Within each group of ten the blend runs 0 to 90 percent. For example, i = 3 and i =
            // 13 both give 30, a mix of 70 percent start colour and 30 percent end colour.
            int blendPercent = i * 100 / 10 % 100;
            int inversePercent = 100 - blendPercent;
            // The top byte comes from this constant. The alpha bytes of the start and end colours
            // are dropped by the 0xff masks.
            int color = -1610612736 + ((startRed * inversePercent / 100 + endRed * blendPercent / 100 & 0xff) << 16) + ((startGreen * inversePercent / 100 + endGreen * blendPercent / 100 & 0xff) << 8) + (startBlue * inversePercent / 100 + endBlue * blendPercent / 100 & 0xff);
            int pixel = 0;
            for(int y = 0; y < 9; y++)
            {
                int dy = y - 4;
                for(int x = 0; x < 9; x++)
                {
                    int dx = x - 4;
                    // Pixels strictly inside radius 4 of the centre (4,4) get the colour. Corners
                    // and the rim get 0xffffff, whose top byte is zero.
                    if(dx * dx + dy * dy < 16)
                        glowPixels[i][pixel] = color;
                    else
                        glowPixels[i][pixel] = 0xffffff;
                    pixel++;
                }

            }

            glowImages[i] = Image.createRGBImage(glowPixels[i], 9, 9, true);
        }

        levelNo = 0;
    }

    public static boolean shotPending;
    public static boolean retryChosen;
    public static boolean restarted;
    public static int hitCountB;
    public static int hitCountC;
    public static int hitCountD;
    public static int hitCountE;
    public static int hitCountF;
    public static int spawnTimerD;
    public static int state;
    static int effectC;
    static int glowPixels[][];
    private static int formationPositions[];


    static int[]         cellStates;
    static int[]         cellCounters;
    static int[]         trackX;
    static int           countdownA;
    static int           comboCount3;
    static int           collectedCount;
    static int           livesLeft;
    static int           totalScore;
    static int           timeStackTop;
    static int           timeRemainder;
    static int           timeSlot;
    static int           timeFlags;
    static int           lifeSpacing;
    static boolean       hitPending;

    public static boolean cinematicRequested;


    static int           stunTimer;

    public static int    sliderValue; // 0..110

    static Actor         targetActor;

    static Actor[]       enemies2;


    public static int    currentLevelId;


    public static int    quarterTurn;
    public static int    halfTurn;
    public static int    threeQuarterTurn;


    /**
     * This runs one step of the aiming round per frame. phase3 selects the step: 0 pick target, 1
     * face nearest target, 2 wait, 3 aim, 4 throw, 5 result, 6 end.
     */
    private static void runSequence() {
        switch (phase3) {
        case 0: {
            targetActor = null;
            Actor c = Actor.layerHeads[1];
            while (c != null) {
                if (c.type == 24
                    && c.state[1] == 0
                    && c.state[0] == 1) {
                    targetActor = c;
                    // Setting state[1] claims this actor, so a later pass through state 0 moves on
                    // to another one.
                    c.state[1] = 1;
                    break;
                }
                c = c.nextInLayer;
            }
            moveActorTo(carLogic.id,
                        GameCanvas.fromFixed(c.worldX),
                        GameCanvas.fromFixed(c.worldY),
                        0);
            phase3 = 1;
            break;
        }
        case 1:
            if (checkActorDone(carLogic.id)) {
                targetActor = null;
                Actor c = Actor.layerHeads[1];
                Actor bestPed = null;
                int bestDist = 99999999;
                while (c != null) {
                    if (c.type == 24
                        && c.state[0] == 0) {
                        int d = Actor.approxDistance(c.worldX, c.worldY,
                                                        carLogic.worldX,
                                                        carLogic.worldY);
                        if (d < bestDist) {
                            bestDist = d;
                            bestPed = c;
                        }
                    }
                    c = c.nextInLayer;
                }
                if (bestPed != null) {
                    Actor.facingDirection = 4242;
                    Actor.initPlayer(carLogic);
                    int dx = carLogic.worldX - bestPed.worldX;
                    int dy = carLogic.worldY - bestPed.worldY;
                    int scaledSpeed;
                    // The angle is a fixed-point fraction of a full turn for the vector from the
                    // target to the car, since dx and dy are car minus target.
                    if (Config.useAtanTable) {
                        // lazily built arctangent table for one octant
                        if (GameCanvas.atanTable == null) {
                            GameCanvas.atanTable = new int[GameCanvas.atanSteps + 1];
                            // One octant is enough. Each branch divides the smaller absolute
                            // component by the larger, so the index atanSteps * minor / major
                            // stays in 0..atanSteps and the table needs atanSteps + 1 entries.
                            for (int k = 0; k < GameCanvas.atanSteps + 1; k++) {
                                GameCanvas.atanTable[k] = GameCanvas.scaleSpeed(GameCanvas.atanSteps, k);
                            }
                        }
                        // The octant value is mirrored into its quadrant with the
                        // angle90/180/270/360 offsets. dx == dy == 0 gives angle 0.
                        if (dx == 0) {
                            scaledSpeed = dy > 0 ? GameCanvas.angle90 : dy == 0 ? 0 : GameCanvas.angle270;
                        } else if (dx > 0) {
                            if (dy >= 0) {
                                if (dx >= dy) {
                                    scaledSpeed = GameCanvas.atanTable[GameCanvas.atanSteps * dy / dx];
                                } else {
                                    scaledSpeed = GameCanvas.angle90
                                                  - GameCanvas.atanTable[GameCanvas.atanSteps * dx / dy];
                                }
                            } else {
                                int ady = -dy;
                                if (dx >= ady) {
                                    scaledSpeed = GameCanvas.angle360
                                                  - GameCanvas.atanTable[ady * GameCanvas.atanSteps / dx];
                                } else {
                                    scaledSpeed = GameCanvas.atanTable[dx * GameCanvas.atanSteps / ady]
                                                  + GameCanvas.angle270;
                                }
                            }
                        } else {
                            int adx = -dx;
                            if (dy >= 0) {
                                if (adx >= dy) {
                                    scaledSpeed = GameCanvas.angle180
                                                  - GameCanvas.atanTable[GameCanvas.atanSteps * dy / adx];
                                } else {
                                    scaledSpeed = GameCanvas.atanTable[adx * GameCanvas.atanSteps / dy]
                                                  + GameCanvas.angle90;
                                }
                            } else {
                                int ady = -dy;
                                if (adx >= ady) {
                                    scaledSpeed = GameCanvas.atanTable[ady * GameCanvas.atanSteps / adx]
                                                  + GameCanvas.angle180;
                                } else {
                                    scaledSpeed = GameCanvas.angle270
                                                  - GameCanvas.atanTable[adx * GameCanvas.atanSteps / ady];
                                }
                            }
                        }
                    } else {
                        scaledSpeed = GameCanvas.scaleSpeed(dx, dy);
                    }
                    int hitR_ = 360 * scaledSpeed >> Config.fixedPointShift; // direction angle in degrees

                    // Each 90-degree sector maps to a facing index, and the animations step by 4
                    // per facing. For example, hitCountA 3 plays sequences 54, 55 and 56 instead
                    // of 42, 43 and 44.
                    if (hitR_ > 45 && hitR_ <= 135)
                        hitCountA = 0;
                    else if (hitR_ > 135 && hitR_ <= 225)
                        hitCountA = 3;
                    else if (hitR_ > 225 && hitR_ <= 315)
                        hitCountA = 1;
                    else
                        hitCountA = 2;

                    carLogic.computeScreenPos();
                    bestPed.computeScreenPos();
                    // midpoint between the car and the target
                    hitCountB = carLogic.screenX + (bestPed.screenX - carLogic.screenX >> 1);
                    // The >> 1 rounds toward negative infinity while / 2 rounds toward zero, so
                    // negative offsets can differ by one pixel between the two points.
                    hitCountC = carLogic.screenY + (bestPed.screenY - carLogic.screenY >> 1);
                    // point beyond the target, half the distance further out
                    hitCountD = bestPed.screenX + (bestPed.screenX - carLogic.screenX) / 2;
                    hitCountE = bestPed.screenY + (bestPed.screenY - carLogic.screenY) / 2;
                    // These two points are the ends of the aim slide. For example, a car at x 100
                    // and a target at 160 give 130 and 190.
                    opponentObj = bestPed;
                } else {
                    setState(0);
                }
                // This runs whether or not a target was found, so the aim cycle starts even after
                // setState(0).
                startCycle();
            }
            break;

        case 2:
            // startCycle leaves cinematicRequested true and livesLeft 0, so this state normally
            // sums frameDelta until livesLeft passes 250 before the aim animation starts. The key
            // branch runs only if the flag was cleared.
            if (cinematicRequested && livesLeft > 250) {
                carLogic.view.play(42 + hitCountA * 4, -1);
                phase3 = 3;
                currentLevelId = 0;
                // Clearing the flag makes state 3 run its one-time setup on the next frame.
                cinematicRequested = false;
            } else if (!cinematicRequested) {
                if (GameCanvas.getPressedKey() != 11
                    && GameCanvas.getPressedKey() != 5) {
                   break;
                }
                MediaLayerPlayer dobj_c = carLogic.view;
                dobj_c.play(0, -1);
                cinematicRequested = true;
                livesLeft = 0;
            } else if (cinematicRequested) {
                livesLeft += GameCanvas.frameDelta;
            }
            break;

        case 3:
            // sliderValue is written by drawSlider, so this reads the value from the last drawn
            // frame.
            if (sliderValue < 25) {
                carLogic.view.play(42 + hitCountA * 4, 1);
            } else {
                carLogic.view.play(44 + hitCountA * 4, -1);
            }
            // On the first frame of state 3, the slide starts rising and an 8999 countdown in
            // frameDelta units is armed.
            if (!cinematicRequested) {
                effectC = 0;
                cinematicRequested = true;
                chooseComboState();
                updateSlide();
                bestTimeMs = 8999;
            } else {

                // A held confirm key releases the throw. chooseComboState runs once more so
                // comboCount2 reflects the slider at release.
                if ((GameCanvas.getHeldKey() == 11
                        || GameCanvas.getHeldKey() == 5)
                     && cinematicRequested) {
                    setVisible(29, false);
                    alive = false;
                    cooldown = 0;
                    spawnTimerC = 0;
                    phase3 = 4;
                    carLogic.view.play(43 + hitCountA * 4, 1);
                    livesLeft = 0;
                    chooseComboState();
                } else if (bestTimeMs <= 0 && cinematicRequested) {
                    resultTimer = 400;
                    spawnTimerB++;
                    carLogic.view.play(hitCountA + 0, -1);
                    comboCount2 = -1;
                    phase3 = 5;
                } else if (cinematicRequested) {
                    // The countdown is clamped at 0 so the timeout branch fires on the next frame.
                    if ((bestTimeMs > 0)
                            && (bestTimeMs -= GameCanvas.frameDelta) < 0) {
                        bestTimeMs = 0;
                    }
                    chooseComboState();
                    updateSlide();
                } else {
                    if (currentLevelId < 4000) {
                        carLogic.view.play(42 + hitCountA * 4, 1);
                        currentLevelId += GameCanvas.frameDelta;
                    } else {
                        carLogic.view.play(41 + hitCountA * 4, 1);
                        currentLevelId += GameCanvas.frameDelta;
                        if (currentLevelId > 5500) {
                            currentLevelId = 0;
                        }
                    }
                }
            }
            break;

        case 4:
            // dragging turns on from frame 2 of this facing's throw animation and stays on until
            // the zoom camera finishes.
            if (carLogic.view.sequence == 43 + hitCountA * 4
                && carLogic.view.frame >= 2) {
                dragging = true;
            }
            if (carLogic.view.isFinished()) {
                carLogic.view.play(hitCountA + 0, -1);
            }
            if (updateZoomCamera()) {
                dragging = false;
                phase3 = 5;
                spawnTimerB++;
            }
            break;

        case 5:
            if (resultTimer <= 0) {
                clearQueueSlots();
                opponentObj.view.play(opponentObj.state[2] == 14 ? 7 : 5, -1);
                // A round has fifteen attempts. After every third attempt (3, 6, 9, 12) state 0
                // picks a new target; otherwise the same target is aimed at again.
                if (spawnTimerB < 15) {
                    if (spawnTimerB % 3 == 0) {
                        phase3 = 0;
                    } else {
                        phase3 = 3;
                        startCycle();
                    }
                } else {
                    phase3 = 6;
                }
            }
            break;

        case 6:
            if ((GameCanvas.getPressedKey() == 11
                    || GameCanvas.getPressedKey() == 5)) {
                comboCount = levelNo;
                carLogic.view.play(hitCountA + 0, -1);
                clearQueueSlots();
                setState(0);
            }
            break;
        }
        // While cooldown is above 2050, three particles are added every frame. Meanwhile cooldown
        // runs down by frameDelta each frame.
        if (cooldown > 2050) {
            for (int i = 0; i < 3; i++) {
                addParticle(14, 11, 218, 84, GameCanvas.randomRange(-70, 20),
                            GameCanvas.randomRange(-70, -20), 2000, 40);
            }
        }
        if (cooldown > 0) {
            updateParticles();
            cooldown -= GameCanvas.frameDelta;
        }
    }
    
    // draws the dotted throw arc, layering the target's two halves around it
    private static void drawTrack() {
        boolean rightDrawn;
        boolean leftDrawn;
        int fx = cameraFocusX;
        int fy = cameraFocusY;
        // The target is drawn as two frame layers, 0 and 1. A car at or below the target puts both
        // layers behind the whole arc; otherwise comboCount2 decides which layers go over the
        // dots.
        if (carLogic.worldY >= opponentObj.worldY) {
            drawLeftMarker();
            drawRightMarker();
            rightDrawn = true;
            leftDrawn = true;
        } else {
            rightDrawn = false;
            leftDrawn = false;
        }
        int i = 0;
        // This draws 33 dots, for t = 70..390 of a 400-step path from the camera focus to the aim
        // point.
        for (int t = 70; t < 400; t += 10) {
            int px = fx + ((selectedSlot - fx) * t) / 400;
            int py = ((effectB - fy) * t) / 400;
            // The height is a parabola peaking at t = 200: 40000 - (200 - t)^2 world units,
            // converted to pixels. For example, t = 70 gives 23100 and t = 200 gives 40000.
            py += fy
                  - GameCanvas
                     .fromFixed(40000 - (200 - t) * (200 - t));
            int alpha;
            // Alpha rises over the first 16 dots and falls over the rest: i = 0 gives 0, i = 16
            // gives 19 and i = 32 gives 1. The clamp keeps the glowImages index at most 19.
            if (i < 16) {
                alpha = i * 19 / 16;
                // With comboCount2 == 1, layer 1 goes in after the first dot, so that dot sits
                // under it.
                if (leftDrawn && !rightDrawn && comboCount2 == 1
                    && carLogic.worldY <= opponentObj.worldY) {
                    drawRightMarker();
                    rightDrawn = true;
                }
                if (!leftDrawn && carLogic.worldY <= opponentObj.worldY) {
                    drawLeftMarker();
                    // For 97 and 98, both layers go in before the first dot, so the whole arc is
                    // drawn over the target.
                    if (comboCount2 == 98 || comboCount2 == 97) {
                        drawRightMarker();
                        leftDrawn = true;
                        rightDrawn = true;
                    } else {
                        leftDrawn = true;
                    }
                }
            } else {
                alpha = (33 - i) * 19 / 16;
            }
            alpha = alpha < 19 ? alpha : 19;
            GameCanvas.graphics.drawImage(glowImages[alpha], px, py, 3);
            i++;
        }
        // For 2, 0 and 99, layer 1 is drawn after all dots and covers the arc.
        if (comboCount2 == 2 && carLogic.worldY <= opponentObj.worldY) {
            drawRightMarker();
        }
        if (carLogic.worldY <= opponentObj.worldY && (comboCount2 == 0 || comboCount2 == 99)) {
            drawRightMarker();
        }
    }

    /**
     * The aim point moves from (hitCountB, hitCountC) to (hitCountD, hitCountE) by hitCountF/1000.
     * hitCountF ping-pongs between 0 and 1000 by frameDelta, with effectC as the direction (0
     * rising, 1 falling).
     */
    private static void updateSlide() {
        selectedSlot = hitCountB + ((hitCountD - hitCountB) * hitCountF) / 1000;
        effectB = hitCountC + ((hitCountE - hitCountC) * hitCountF) / 1000;
        if (effectC == 0) {
            hitCountF += GameCanvas.frameDelta;
            if (hitCountF > 1000) {
                hitCountF = 1000;
                effectC = 1;
            }
        } else {
            hitCountF -= GameCanvas.frameDelta;
            if (hitCountF < 0) {
                hitCountF = 0;
                effectC = 0;
            }
        }
    }

    private static void drawSlider() { // sliderValue 0..110
        // The knob y runs from 175 at hitCountF 0 to 65 at 1000. sliderValue tracks the same
        // fraction on 0..110, so 550 gives 60.
        int y = 175 - (hitCountF * 110) / 1000;
        sprites[9].drawFrame(GameCanvas.graphics, 133, 120, 300, 0);
        sprites[9].drawFrame(GameCanvas.graphics, 134, y, 300, 0);
        sliderValue = 110 * hitCountF / 1000;
    }

    private static void drawLeftMarker() {
        opponentObj.view.source.drawFrame(GameCanvas.graphics,
                                              opponentObj.view.getFrameIndex(),
                                              opponentObj.screenX,
                                              opponentObj.screenY,
                                              0);
    }

    private static void drawRightMarker() {
        opponentObj.view.source.drawFrame(GameCanvas.graphics,
                                              opponentObj.view.getFrameIndex(),
                                              opponentObj.screenX,
                                              opponentObj.screenY,
                                              1);
    }

    /**
     * This maps the slider to a result band. Up to 60 gives 0, 61..69 gives 99 and 70..85 gives 2.
     * Above 85, facings 2 and 3 give 97 for 86..96 and 98 for 97 and up; other facings give 1.
     */
    private static void chooseComboState() {
        if (sliderValue < 70) {
            if (sliderValue > 60) {
                comboCount2 = 99;
            } else {
                comboCount2 = 0;
            }
        } else if (sliderValue > 85) {
            if (sliderValue < 120 && (hitCountA ==3 || hitCountA ==2)) {
                if (sliderValue < 97) {
                    comboCount2 = 97;
                } else {
                    comboCount2 = 98;
                }
            } else {
                comboCount2 = 1;
            }
        } else {
            comboCount2 = 2;
            // Band 2 also pins the aim point at 70% of the slide.
            selectedSlot = hitCountB + ((hitCountD - hitCountB) * 700) / 1000;
            effectB =hitCountC + ((hitCountE - hitCountC) * 700) / 1000;
        }
    }

    /**
     * This resets the slide and takes the car's current screen position as the arc origin. It ends
     * in the state-2 wait (flag set, livesLeft 0), and the sequence 0 call replaces the first
     * animation choice.
     */
    private static void startCycle() {
        effectC  = 0;
        phase3   = 2;
        carLogic.view.play(hitCountA + 0, -1);
        cinematicRequested = false;
        cameraFocusX = carLogic.screenX;
        cameraFocusY = carLogic.screenY;
        hitCountF = 0;

        MediaLayerPlayer dobj_c = carLogic.view;
        dobj_c.play(0, -1);
        cinematicRequested = true;
        livesLeft = 0;
    }


    private static void initGame() {
        prepareRound();
        phase4 = 0;
        timeStackTop = 0;
        timeRemainder = 480;
        timeSlot = 0;
        timeFlags = 0;
        bestStreak = 0;
        earnedMs = 0;
        comboCount3 = 0;
        pendingScore = 0;
        totalScore = 0;
        hitPending = false;
        roundActive = false;
        cellStates = new int[10];
        cellCounters = new int[10];
        cycleTimer = 0;
        collectedCount = -1;
        stunTimer = 400;
        lifeSpacing = -1;
        carLogic.view.play(1, -1);
        elapsedTime = 76 << Config.fixedPointShift;
        screens[34] = new MediaLayerPlayer(sprites[34], 120, 320);
        screens[34].play(16, -1);
        spawnWait = 30000;
        eventTimer = 0;
        movingRight = true;
        trackX = new int[8];
        countdownA = 0;

        animator = new MediaLayerPlayer(sprites[34], 0, 0);
        for (int k = 0; k < 8; k++) {
            // These are eight lanes at x = 47, 65, ..., 173 pixels, stored in fixed point.
            trackX[k] = (47 + k * 18) << Config.fixedPointShift;
        }
        clearQueueSlots();
        int[] params = new int[26];
        params[0] = 4;
        params[1] = -100;
        params[2] = GameCanvas.fromFixed(carLogic.worldX);
        params[3] = GameCanvas.fromFixed(carLogic.worldY) + 320;
        params[7] = 9002;
        params[12] = 9002;
        params[19] = -1;
        params[14] = -1;
        params[15] = -1;
        params[16] = 0;
        params[17] = -1;
        params[18] = 0;
        enemies2 = new Actor[4];
        Actor c = Actor.layerHeads[1];
        // The first pass counts eligible type-4 actors. Its skip rules must match the second pass
        // exactly, or idx would not line up with the same set.
        int count = 0;
        while (c != null) {
            if (c.type == 4
                && (c.sheetIndex == 3
                    || c.sheetIndex == 2)) {
                if (Actor.variant == 0 && c.sheetIndex == 3
                    && (c.state[1] == 12
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (Actor.variant == 1
                    && c.sheetIndex == 2
                    && (c.state[1] == 11
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                count++;
            }
            c = c.nextInLayer;
        }
        for (int k = 0; k < 4; k++) {
            // Picks may repeat. If no eligible actor reaches idx, enemies2[k] stays null.
            int idx = GameCanvas.randomRange(0, count);
            c = Actor.layerHeads[1];
            int seen = 0;
            while (c != null) {
                if (c.type != 4
                    || (c.sheetIndex != 3
                        && c.sheetIndex != 2)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (Actor.variant == 0 && c.sheetIndex == 3
                    && (c.state[1] == 12
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (Actor.variant == 1
                    && c.sheetIndex == 2
                    && (c.state[1] == 11
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (seen != idx) {
                    seen++;
                    c = c.nextInLayer;
                } else {
                    // The group and state are each written to two param slots, 4/9 and 6/11.
                    params[9] = c.sheetIndex;
                    params[4] = c.sheetIndex;
                    params[11] = c.state[1];
                    params[6] = c.state[1];
                    enemies2[k] = Actor.createActor(4, params);
                    enemies2[k].updateLogic();
                    enemies2[k].state[19] = 100;
                    break;
                }
            }
        }
        spawnTimer = 2000;
        if (entityE != null) {
            entityE.unlinkFromLayer();
            Actor.insertInLayer(entityE, 4);
        }
        // introPlaying follows skipRequested. When it is off, the tick state is set directly.
        if (skipRequested) {
            introPlaying = true;
        } else {
            introPlaying = false;
        }
        if (introPlaying) {
            introStep = 0;
        } else {
            setTickState(10, true);
        }
    }


    static Actor[] enemies;
    public static int baseWorldX;
    public static int baseScreenX;
    public static int baseScreenY;
    public static int baseWorldY;
    static int lastCell;
    static int flashTimer2;

    private static void updateGame2() {
        if (introPlaying) {
            introTimer += GameCanvas.frameDelta;
            if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
                introTimer = 0;
                // Each press of key 5 or 11 advances one intro step and restarts the intro timer.
                switch (++introStep) {
                    case 1:
                        cellStates[4] = 2;
                        break;
                    case 2:
                        cellStates[4] = 0;
                        movingRight = true;
                        // Energy amounts are scaled by << Config.fixedPointShift. The intro adds 25,
                        // removes 50 and adds 25 again, so it leaves energy unchanged. Steps 4 to
                        // 6 change nothing, and step 7 ends the intro.
                        energy += 25 << Config.fixedPointShift;
                        break;
                    case 3:
                        movingRight = false;
                        energy -= 50 << Config.fixedPointShift;
                        break;
                    case 7:
                        energy += 25 << Config.fixedPointShift;
                        movingRight = true;
                        introPlaying = false;
                        setTickState(10, true);
                        break;
                    default:
                        break;
                }
            }
        } else if (roundActive) {
            switch (phase4) {
                case 0:
                    // The fade rises 255 per 1024 of frameDelta. At frameDelta 32 that is 7 per
                    // frame, about 37 frames to pass 255.
                    if ((fadeAmount += GameCanvas.frameDelta * 255 >> 10) > 255) {
                        phase4++;
                        cursorX2 = carLogic.screenX;
                        cursorY2 = carLogic.screenY;
                    }
                    return;
                case 1:
                    {
                        // Slide the cursor toward the result panel
                        int dy = 78 - cursorY2;
                        int dx = 40 - cursorX2;
                        // The distance is Manhattan, and each speed component is that axis's share
                        // of 200. For example, dx 30 and dy -10 give distance 40, so speedX is 150
                        // and speedY is -50. The zero check avoids dividing by zero when the
                        // cursor is already on target.
                        int distance = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
                        int speedX = distance == 0 ? 0 : dx * 200 / distance;
                        int speedY = distance != 0 ? dy * 200 / distance : 0;
                        // Per-frame movement is speed * frameDelta / 1024. At speed 200 and
                        // frameDelta 32 that is 6 pixels.
                        cursorX2 += speedX * GameCanvas.frameDelta >> 10;
                        cursorY2 += GameCanvas.frameDelta * speedY >> 10;
                        // The cursor keeps sliding only while it is right of and below (40, 78).
                        // In any other position it snaps to the target at once, including when it
                        // started left of or above it.
                        if (cursorX2 > 40 && cursorY2 > 78) {
                            return;
                        }
                        cursorX2 = 40;
                        cursorY2 = 78;
                        sprites[3].measureText(stripAccents(getString(976)));
                        // The label starts centred at 240 plus half its width, just past the right
                        // edge of the 240-wide screen. It scrolls left at 250 per 1024 of
                        // frameDelta until its centre reaches 120.
                        labelX = (SpriteSheet.getLastWidth() >> 1) + 240;
                        phase4++;
                        return;
                    }
                case 2:
                    if ((labelX -= GameCanvas.frameDelta * 250 >> 10) <= 120) {
                        sprites[3].measureText(stripAccents(getString(977)));
                        labelX = (SpriteSheet.getLastWidth() >> 1) + 240;
                        phase4++;
                    }
                    return;
                case 3:
                    if ((labelX -= GameCanvas.frameDelta * 250 >> 10) <= 120) {
                        sprites[3].measureText(stripAccents(getString(978)));
                        labelX = (SpriteSheet.getLastWidth() >> 1) + 240;
                        phase4++;
                    }
                    return;
                case 4:
                    if ((labelX -= GameCanvas.frameDelta * 250 >> 10) <= 120) {
                        sprites[3].measureText(stripAccents(getString(979)));
                        labelX = (SpriteSheet.getLastWidth() >> 1) + 240;
                        phase4++;
                    }
                    return;
                case 5:
                    if ((labelX -= GameCanvas.frameDelta * 250 >> 10) <= 120) {
                        labelX = 120;
                        // Phase 5 waits for key 5 or 11 once the last label has arrived. With no
                        // target selected it slides the cursor back and fades. Otherwise the break
                        // jumps straight to teardown, skipping phases 6 and 7.
                        if (!GameCanvas.isKeyPressed(11) && !GameCanvas.isKeyPressed(5)) {
                            return;
                        }
                        if (selectedTarget == -1) {
                            phase4++;
                            return;
                        }
                        break;
                    }
                    return;
                case 6:
                    {
                        // Slide the cursor back to the car
                        int dy = carLogic.screenY - cursorY2;
                        int dx = carLogic.screenX - cursorX2;
                        int distance = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
                        int speedX = distance == 0 ? 0 : dx * 200 / distance;
                        int speedY = distance != 0 ? dy * 200 / distance : 0;
                        cursorX2 += speedX * GameCanvas.frameDelta >> 10;
                        cursorY2 += GameCanvas.frameDelta * speedY >> 10;
                        // This mirrors the outbound slide. Movement continues only while both
                        // coordinates are below the car's, otherwise the cursor snaps onto the
                        // car.
                        if (cursorX2 < carLogic.screenX && cursorY2 < carLogic.screenY) {
                            return;
                        }
                        cursorX2 = carLogic.screenX;
                        cursorY2 = carLogic.screenY;
                        sprites[3].measureText(stripAccents(getString(976)));
                        labelX = (SpriteSheet.getLastWidth() >> 1) + 240;
                        phase4++;
                        // Starting from 255 lets phase 7 fade all the way down to zero.
                        fadeAmount = 255;
                        return;
                    }
                case 7:
                    if ((fadeAmount -= GameCanvas.frameDelta * 255 >> 10) <= 0) {
                        phase4++;
                    }
                    return;
                case 8:
                    break;
                default:
                    return;
            }

            // Teardown copies the final energy into comboCount before the arrays and animator are
            // dropped and the state changes. The play branch must not run again after this, since
            // it reads cellStates, trackX and enemies2.
            if (entityE != null) {
                entityE.view = null;
                entityE.unlinkFromLayer();
            }
            cellStates = null;
            cellCounters = null;
            Actor.clearLayer(4);
            enemies2 = null;
            trackX = null;
            comboCount = GameCanvas.fromFixed(energy);
            animator = null;
            setState(0);
        } else {
            // After the 3000 countdown, earnedMs is the mean time-to-hit, because totalScore sums
            // pendingScore across comboCount3 hits. For example, 1500 over 3 hits gives 500. With
            // no hits, the zero check keeps the raw total and avoids dividing by zero.
            if (countdownA > 0) {
                if ((countdownA -= GameCanvas.frameDelta) <= 0) {
                    if (comboCount3 == 0) {
                        earnedMs = totalScore;
                    } else {
                        earnedMs = totalScore / comboCount3;
                    }
                    resetTransition(0);
                    setTickState(9, false);
                    roundActive = true;
                    return;
                }
            } else {
                if (stunTimer > 0) {
                    if ((stunTimer -= GameCanvas.frameDelta) <= 0) {
                        // Pick a new free cell to light up
                        while (true) {
                            int cell = GameCanvas.randomRange(0, 9);
                            if (cell != lastCell && cellStates[cell] == 0) {
                                int eligible;
                                switch (cell) {
                                    case 0:
                                    case 2:
                                    case 6:
                                    case 8:
                                        eligible = 1;
                                        break;
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 7:
                                        eligible = 1;
                                        break;
                                    default:
                                        eligible = 0;
                                        break;
                                }
                                if (eligible != 0) {
                                    setCellState(cell, 2);
                                    // A lit cell shows solid for 3000. After that, drawGrid blinks
                                    // it.
                                    flashTimer2 = 3000;
                                    // pendingScore accumulates frame time while this flag is set,
                                    // giving the time until the lit cell is hit.
                                    hitPending = true;
                                    lastCell = cell;
                                    break;
                                }
                            }
                        }
                    }
                } else if (flashTimer2 > 0) {
                    flashTimer2 -= GameCanvas.frameDelta;
                }

                // Map the pressed key to a grid cell
                int pressedCell;
                // Keys 1/8, 2/14, 3/10 and 4/12 share a cell. Key 6 and any unlisted code select
                // no cell (-1). Cell index is row * 3 + column, as in drawGrid.
                switch (GameCanvas.getPressedKey()) {
                    case 1:
                    case 8:
                        pressedCell = 1;
                        break;
                    case 2:
                    case 14:
                        pressedCell = 7;
                        break;
                    case 3:
                    case 10:
                        pressedCell = 3;
                        break;
                    case 4:
                    case 12:
                        pressedCell = 5;
                        break;
                    case 6:
                        pressedCell = -1;
                        break;
                    case 7:
                        pressedCell = 0;
                        break;
                    case 9:
                        pressedCell = 2;
                        break;
                    case 11:
                        pressedCell = 4;
                        break;
                    case 13:
                        pressedCell = 6;
                        break;
                    case 15:
                        pressedCell = 8;
                        break;
                    default:
                        pressedCell = -1;
                        break;
                }

                // Cell states: 0 idle, 2 lit, 4 wrong press, 5 correct press, 1 and 3 play-out
                // animations. States 4 and 5 are held while that cell's key stays reported, then
                // drop to 1. Releasing a correct press (5) also starts the 400 stun delay before
                // the next cell lights.
                for (int cellIndex = 0; cellIndex < 9; cellIndex++) {
                    switch (cellStates[cellIndex]) {
                        case 0:
                            if (pressedCell == cellIndex) {
                                setCellState(cellIndex, 4);
                                hitCount++;
                                streakCount = 0;
                                // A press on an idle cell costs 10 scaled units, clamped at zero,
                                // and resets the current streak. hitCount counts these misses.
                                if ((energy -= 10 << Config.fixedPointShift) < 0) {
                                    energy = 0;
                                }
                                setDisplayMode(false);
                                setVisible(14, false);
                                movingRight = false;
                            }
                            break;
                        case 1:
                            {
                                int resetCell;
                                if (cellStates[cellIndex] != 4 && cellStates[cellIndex] != 5) {
                                    int loops;
                                    int animation;
                                    switch (cellStates[cellIndex]) {
                                        case 0:
                                            loops = 1;
                                            animation = 0;
                                            break;
                                        case 1:
                                            loops = 0;
                                            animation = 1;
                                            break;
                                        case 2:
                                            animation = 2;
                                            loops = 1;
                                            break;
                                        case 3:
                                            loops = 0;
                                            animation = 3;
                                            break;
                                        default:
                                            loops = 0;
                                            animation = -1;
                                            break;
                                    }
                                    int totalDuration = 0;
                                    for (int frame = 0; frame < sprites[34].getFrameCount(animation); frame++) {
                                        totalDuration += sprites[34].getFrameDuration(animation, frame);
                                    }
                                    // A cell in state 1 goes back to idle once its counter reaches
                                    // the last tick of the animation, which is the sum of its
                                    // frame durations minus one. For example, durations 2, 2 and 3
                                    // give a total of 7, so the reset happens at counter 6. This
                                    // matches the cap applied at the counter update below.
                                    resetCell = cellCounters[cellIndex] == totalDuration - 1 && loops == 0 ? 1 : 0;
                                } else {
                                    resetCell = 1;
                                }
                                if (resetCell != 0) {
                                    setCellState(cellIndex, 0);
                                }
                                break;
                            }
                        case 2:
                            if (pressedCell == cellIndex) {
                                energy += 6 << Config.fixedPointShift;
                                setVisible(30, false);
                                streakCount++;
                                comboCount3++;
                                totalScore += pendingScore;
                                pendingScore = 0;
                                hitPending = false;
                                if (streakCount > bestStreak) {
                                    bestStreak = streakCount;
                                }
                                // Energy is capped at (152 + 19) scaled units, that is 171. The
                                // bar fill and the animator position both derive from this value.
                                if (energy > (152 << Config.fixedPointShift) + (19 << Config.fixedPointShift)) {
                                    energy = (152 << Config.fixedPointShift) + (19 << Config.fixedPointShift);
                                }
                                setDisplayMode(true);
                                movingRight = true;
                                // x 44 is the left edge of the energy bar's clip, so the effect
                                // appears at the end of the fill.
                                animator.setOrigin(GameCanvas.fromFixed(energy) + 44, 20);
                                animator.play(17, 1);
                                setVisible(13, false);
                                setCellState(cellIndex, 5);
                            }
                            break;
                        case 4:
                            if (pressedCell != cellIndex) {
                                setCellState(cellIndex, 1);
                            }
                            break;
                        case 5:
                            if (pressedCell != cellIndex) {
                                stunTimer = 400;
                                setCellState(cellIndex, 1);
                            }
                            break;
                        default:
                            break;
                    }
                }

                cycleTimer += GameCanvas.frameDelta;
                // Cell counters advance one tick per elapsed 66 of frameDelta, not once per frame,
                // so animation speed does not depend on frame rate.
                if (cycleTimer > 66) {
                    cycleTimer = 0;
                    int animation = 0;
                    int loops = 0;
                    // This walks ten entries while the grid uses nine, so cellStates and
                    // cellCounters must both hold at least ten elements. For states 4 and 5,
                    // animation and loops keep the previous cell's values, but those states skip
                    // the frame sum anyway.
                    for (int cell = 0; cell < 10; cell++) {
                        switch (cellStates[cell]) {
                            case 0:
                                animation = 0;
                                loops = 1;
                                break;
                            case 1:
                                animation = 1;
                                loops = 0;
                                break;
                            case 2:
                                animation = 2;
                                loops = 1;
                                break;
                            case 3:
                                animation = 3;
                                loops = 0;
                                break;
                            default:
                                break;
                        }
                        if (cellStates[cell] != 4 && cellStates[cell] != 5) {
                            int lastTick = 0;
                            for (int frame = 0; frame < sprites[34].getFrameCount(animation); frame++) {
                                lastTick += sprites[34].getFrameDuration(animation, frame);
                            }
                            // The pre-decrement makes the cap the total duration minus one.
                            // Non-looping animations stop on their last tick. Looping ones (states
                            // 0 and 2) wrap to 0.
                            if (cellCounters[cell] < --lastTick) {
                                cellCounters[cell]++;
                            } else if (loops != 0) {
                                cellCounters[cell] = 0;
                            }
                        } else {
                            cellCounters[cell] = 0;
                        }
                    }
                }

                // Energy drains 3 scaled units per 1024 of frameDelta and never goes below zero.
                energy -= (3 << Config.fixedPointShift) * GameCanvas.frameDelta >> 10;
                if (energy < 0) {
                    energy = 0;
                }

                if (entityE != null) {
                    // Thresholds step by 38 (38, 76, 114, 152) and pick animations 4 to 8. Exactly
                    // zero energy uses animation 9.
                    if (energy > 152 << Config.fixedPointShift) {
                        entityE.view.play(8, -1);
                    } else if (energy > 114 << Config.fixedPointShift) {
                        entityE.view.play(7, -1);
                    } else if (energy > 76 << Config.fixedPointShift) {
                        entityE.view.play(6, -1);
                    } else if (energy > 38 << Config.fixedPointShift) {
                        entityE.view.play(5, -1);
                    } else if (energy > 0) {
                        entityE.view.play(4, -1);
                    } else {
                        entityE.view.play(9, -1);
                    }
                }

                // Frame time is capped at 200 before scaling so one long frame cannot jump the
                // track far. The sign follows movingRight.
                int step = ((GameCanvas.frameDelta < 200 ? GameCanvas.frameDelta : 200) << Config.fixedPointShift) / 10000 * 147 * (movingRight ? 1 : -1);
                for (int i = 0; i < 8; i++) {
                    trackX[i] += step;
                    // The track window spans x 47 to 194, which is 147 wide and matches the clip
                    // in drawScene. A segment leaving one end is moved back by exactly one window
                    // width.
                    if (movingRight && GameCanvas.fromFixed(trackX[i]) > 194) {
                        trackX[i] -= 147 << Config.fixedPointShift;
                    } else if (!movingRight && GameCanvas.fromFixed(trackX[i]) + 18 < 47) {
                        trackX[i] += 147 << Config.fixedPointShift;
                    }
                }

                // Enemy numbers are reconsidered every 2000 of frameDelta, and only while a target
                // is selected.
                if ((spawnTimer -= GameCanvas.frameDelta) <= 0) {
                    spawnTimer = 2000;
                    if (selectedTarget != -1) {
                        // Enemy state 100 is idle, 101 is approaching
                        int activeCount = 0;
                        for (int slot = 0; slot < 4; slot++) {
                            if (enemies2[slot].state[19] == 101) {
                                activeCount++;
                            }
                        }
                        // The number of approaching enemies2 tracks energy in quarters of the 152
                        // mark. With energy at 100 scaled units, (100*4)/152 gives 2. At the 171
                        // cap it gives 4, which never exceeds the four slots.
                        int wanted = (energy << 2) / (152 << Config.fixedPointShift);
                        if (wanted > activeCount) {
                            // Each pass claims the first idle slot (state 100). When none is idle
                            // the pass changes nothing, so fewer enemies2 than wanted may end up
                            // approaching.
                            for (int added = 0; added < wanted - activeCount; added++) {
                                for (int slot = 0; slot < 4; slot++) {
                                    if (enemies2[slot].state[19] != 100) {
                                        continue;
                                    }
                                    enemies2[slot].state[19] = 101;
                                    int[] target = new int[2];
                                    // These are fixed screen targets, one per slot. The layer
                                    // offset turns them into positions in the scrolled layer.
                                    switch (slot) {
                                        case 0:
                                            target[0] = 70;
                                            target[1] = 160;
                                            break;
                                        case 1:
                                            target[0] = 170;
                                            target[1] = 160;
                                            break;
                                        case 2:
                                            target[0] = 40;
                                            target[1] = 210;
                                            break;
                                        case 3:
                                            target[0] = 200;
                                            target[1] = 210;
                                            break;
                                        default:
                                            break;
                                    }
                                    target[0] += MediaLayerPlayer.getOffsetX();
                                    target[1] += MediaLayerPlayer.getOffsetY();
                                    enemies2[slot].state[10] = target[0];
                                    enemies2[slot].state[11] = target[1];
                                    enemies2[slot].setAnimMode(1);
                                    break;
                                }
                            }
                        } else if (wanted < activeCount) {
                            // Each pass sends back the first approaching slot. The enemy always
                            // retreats 320 down, and on some draws it also moves 100 sideways,
                            // away from the screen centre at x 120.
                            for (int removed = 0; removed < activeCount - wanted; removed++) {
                                for (int slot = 0; slot < 4; slot++) {
                                    if (enemies2[slot].state[19] != 101) {
                                        continue;
                                    }
                                    enemies2[slot].state[19] = 100;
                                    if (GameCanvas.randomRange(0, 4) < 2) {
                                        if (enemies2[slot].screenX < 120) {
                                            enemies2[slot].state[10] = GameCanvas.fromFixed(enemies2[slot].worldX) - 100;
                                        } else {
                                            enemies2[slot].state[10] = GameCanvas.fromFixed(enemies2[slot].worldX) + 100;
                                        }
                                    }
                                    enemies2[slot].state[11] = GameCanvas.fromFixed(enemies2[slot].worldY) + 320;
                                    enemies2[slot].setAnimMode(1);
                                    break;
                                }
                            }
                        }
                    }
                }

                screens[34].advance(GameCanvas.frameDelta);
                spawnWait -= GameCanvas.frameDelta;
                if ((eventTimer -= GameCanvas.frameDelta) <= 0) {
                    eventTimer = 50;
                    addParticle(34, GameCanvas.randomRange(10, 16), carLogic.screenX + GameCanvas.randomRange(-65, 65), carLogic.screenY - GameCanvas.randomRange(25, 125), 0, GameCanvas.randomRange(-2, 0), 950, 0);
                }

                // When spawnWait runs out, the round moves to the 3000 countdown and every
                // approaching enemy is sent back. Four passes are enough for the four slots.
                // Setting countdownA stops this branch from the next frame on.
                if (spawnWait < 0) {
                    carLogic.view.play(1, -1);
                    countdownA = 3000;
                    for (int removed = 0; removed < 4; removed++) {
                        for (int slot = 0; slot < 4; slot++) {
                            if (enemies2[slot].state[19] != 101) {
                                continue;
                            }
                            enemies2[slot].state[19] = 100;
                            if (GameCanvas.randomRange(0, 4) < 2) {
                                if (enemies2[slot].screenX < 120) {
                                    enemies2[slot].state[10] = GameCanvas.fromFixed(enemies2[slot].worldX) - 100;
                                } else {
                                    enemies2[slot].state[10] = GameCanvas.fromFixed(enemies2[slot].worldX) + 100;
                                }
                            }
                            enemies2[slot].state[11] = GameCanvas.fromFixed(enemies2[slot].worldY) + 320;
                            enemies2[slot].setAnimMode(1);
                            break;
                        }
                    }
                }

                if (hitPending) {
                    pendingScore += GameCanvas.frameDelta;
                }
            }
            // These updates run during the countdown as well as in play.
            Actor.updateFlaggedInLayer(4);
            updateParticles();
            animator.advance(GameCanvas.frameDelta);
        }
    }

    /**
     * The grid is 3x3 with cells 30 apart. Columns start at x 90 and rows at y 240, and cells are
     * numbered row by row.
     */
    private static void drawGrid() {
        int cell = 0;
        int overlayY = 0;
        int rowY = 240;
        int animation = 0;
        for (int row = 0; row < 3; row++) {
            int x = 90;
            for (int column = 0; column < 3; column++) {
                switch (cellStates[cell]) {
                    case 0:
                        animation = 0;
                        break;
                    case 1:
                        animation = 1;
                        break;
                    case 2:
                        // Blink once the highlight time has run out
                        if (flashTimer2 <= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused) {
                            animation = 0;
                            break;
                        }
                        animation = 2;
                        break;
                    case 3:
                        animation = 3;
                        break;
                    case 4:
                        animation = 1;
                        break;
                    case 5:
                        animation = 3;
                        break;
                    default:
                        break;
                }
                int elapsed = 0;
                int frame = 0;
                // The frame shown is the first one whose cumulative end lies past the counter. If
                // the counter is beyond all of them, frame 0 is drawn.
                for (int i = 0; i < sprites[34].getFrameCount(animation); i++) {
                    elapsed += sprites[34].getFrameDuration(animation, i);
                    if (cellCounters[cell] < elapsed) {
                        frame = i;
                        break;
                    }
                }
                sprites[34].paintAnimFrame(GameCanvas.graphics, animation, frame, x, rowY, 0);
                int frameIndex = sprites[34].getFrameIndex(animation, frame);
                SpriteSheet sprite = sprites[34];
                // Collect the positions of the marker modules (type 5) in the frame
                int[] markers;
                // Markers are found in two passes over the same filter: one counts type-5 modules
                // to size the array, the other fills x, y pairs. The two filters must stay
                // identical or the fill overruns or leaves gaps.
                if (Config.hasFrameMarkers) {
                    int markerCount;
                    if (Config.hasFrameMarkers) {
                        int moduleCount = sprite.getModuleCount(frameIndex);
                        markerCount = 0;
                        for (int module = 0; module < moduleCount; module++) {
                            int entry = sprite.frameModuleStart[frameIndex] + module;
                            int flags = sprite.frameModuleFlags[entry] & 0xff;
                            int moduleId = sprite.frameModuleIds[entry] & 0xff;
                            if (Config.useExtendedModuleIds) {
                                // With extended ids, flag bits 0xc0 become id bits 8 and 9. For
                                // example, flags 0x40 adds 0x100 to the id.
                                moduleId |= (flags & 0xc0) << 2;
                            }
                            if ((flags & 0x10) == 0 && sprite.moduleTypes[moduleId] == 5) {
                                markerCount++;
                            }
                        }
                    } else {
                        markerCount = 0;
                    }
                    if (markerCount > 0) {
                        markers = new int[markerCount << 1];
                        int moduleCount = sprite.getModuleCount(frameIndex);
                        int position = 0;
                        for (int module = 0; module < moduleCount; module++) {
                            int entry = sprite.frameModuleStart[frameIndex] + module;
                            int flags = sprite.frameModuleFlags[entry] & 0xff;
                            int moduleId = sprite.frameModuleIds[entry] & 0xff;
                            if (Config.useExtendedModuleIds) {
                                moduleId |= (flags & 0xc0) << 2;
                            }
                            if ((flags & 0x10) == 0 && sprite.moduleTypes[moduleId] == 5) {
                                markers[position] = sprite.getModuleX(frameIndex, module);
                                markers[position + 1] = sprite.getModuleY(frameIndex, module);
                                position += 2;
                            }
                        }
                    } else {
                        markers = null;
                    }
                } else {
                    markers = null;
                }
                // Without markers, overlayY keeps the previous cell's value and starts at 0.
                if (markers != null) {
                    overlayY = rowY + markers[1];
                }
                // Each cell draws its own overlay frame, 6 to 14.
                sprites[34].drawFrame(GameCanvas.graphics, cell + 6, x, overlayY, 0);
                x += 30;
                cell++;
            }
            rowY += 30;
        }
    }

    private static void drawScene() {
        sprites[34].drawFrame(GameCanvas.graphics, 36, 120, 10, 0);
        sprites[34].drawFrame(GameCanvas.graphics, movingRight ? 40 : 41, 120, 10, 0);
        sprites[34].drawFrame(GameCanvas.graphics, movingRight ? 40 : 41, 120, 10, 0);
        sprites[34].prepareFrame(42);
        // The bar fill is clipped to a width equal to the energy in whole units, starting at x 44.
        GameCanvas.setClip(44, 0, GameCanvas.fromFixed(energy), 320);
        sprites[34].drawFrame(GameCanvas.graphics, 37, 120, 10, 0);
        GameCanvas.setClip(47, 0, 147, 320);
        for (int i = 0; i < 8; i++) {
            int x = GameCanvas.fromFixed(trackX[i]) + 9;
            sprites[34].drawFrame(GameCanvas.graphics, movingRight ? 42 : 43, x, 10, 0);
            // Draw the wrapped copy at the other end of the track
            if (movingRight && GameCanvas.fromFixed(trackX[i]) + 18 > 194) {
                x -= 147;
                sprites[34].drawFrame(GameCanvas.graphics, 42, x, 10, 0);
            } else if (!movingRight && GameCanvas.fromFixed(trackX[i]) < 47) {
                x += 147;
                sprites[34].drawFrame(GameCanvas.graphics, 43, x, 10, 0);
            }
        }
        // The full 240x320 clip is restored for the drawing that follows.
        GameCanvas.setClip(0, 0, 240, 320);
    }

    /**
     * Actors are picked in two passes using the same filter: one counts eligible actors in layer
     * 1, the other walks to a random index for each of the 20 slots. Changing one filter without
     * the other shifts the picks.
     */
    private static void initSprites() {
        int[] params = new int[26];
        params[0] = 4;
        params[1] = -100;
        params[2] = 0;
        params[3] = 0;
        params[7] = 9002;
        params[12] = 9002;
        params[19] = -1;
        params[14] = -1;
        params[15] = -1;
        params[16] = 0;
        params[17] = -1;
        params[18] = 0;
        cardSprites = new Actor[20];
        int candidates = 0;
        for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
            // Only type 4 actors in group 2 or 3 qualify. Depending on currentVariant, one group
            // is skipped when state[1] is 0 or the variant's excluded value.
            if (actor.type != 4 || actor.sheetIndex != 3 && actor.sheetIndex != 2) {
                continue;
            }
            if (Actor.variant == 0 && actor.sheetIndex == 3 && (actor.state[1] == 12 || actor.state[1] == 0)) {
                continue;
            }
            if (Actor.variant == 1 && actor.sheetIndex == 2 && (actor.state[1] == 11 || actor.state[1] == 0)) {
                continue;
            }
            candidates++;
        }
        for (int slot = 0; slot < 20; slot++) {
            int pick = GameCanvas.randomRange(0, candidates);
            int index = 0;
            for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                if (actor.type != 4 || actor.sheetIndex != 3 && actor.sheetIndex != 2) {
                    continue;
                }
                if (Actor.variant == 0 && actor.sheetIndex == 3 && (actor.state[1] == 12 || actor.state[1] == 0)) {
                    continue;
                }
                if (Actor.variant == 1 && actor.sheetIndex == 2 && (actor.state[1] == 11 || actor.state[1] == 0)) {
                    continue;
                }
                if (index != pick) {
                    index++;
                    continue;
                }
                params[4] = actor.sheetIndex;
                params[9] = actor.sheetIndex;
                params[6] = actor.state[1];
                params[11] = actor.state[1];
                cardSprites[slot] = Actor.createActor(1, params);
                cardSprites[slot].updateLogic();
                // Each copy starts in state 100.
                cardSprites[slot].state[19] = 100;
                break;
            }
        }
    }

/**
 * Shooting stage run by phase5: 0 slides the view in, 1 arms spawning, 2 plays, 5 shows results, 3
 * slides back, and 4 returns to state 0.
 */

    public static SpriteSheet currentSheet;

    public static int offsetX, offsetY;


    /**
     * Indexed by bonusStep 0..7. Columns go to drawEntry as two ints, two flags compared with 1,
     * and a last int.
     */
    private static int[][] shotTable = {
        {120, 205, 0, 0, -1},
        {120, 205, 0, 0, -1},
        {120, 205, 0, 0, -1},
        {120, 225, 1, 0, 120},
        {120, 185, 1, 0, 120},
        {120, 205, 0, 0, -1},
        {120, 200, 0, 0, -1},
        {120, 200, 0, 0, -1},
    };

    private static void updateStage2() {
        if (phase5 == 0) {
            phaseTime2 += GameCanvas.frameDelta;
            // Slides in over 2000 ms as the fixed-point fraction t / 2000 times the distance. At
            // 1000 ms the offsets are 21 and -155.
            battleTarget.biasX = GameCanvas.fromFixed((phaseTime2 << Config.fixedPointShift) / 2000 * 42);
            battleTarget.biasY = GameCanvas.fromFixed((phaseTime2 << Config.fixedPointShift) / 2000 * -310);
            if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) phaseTime2 = 2000;
            // Snaps to the exact end values so truncation in the fixed-point steps leaves no gap.
            if (phaseTime2 >= 2000 || (battleTarget.biasX < 0 ? -battleTarget.biasX : battleTarget.biasX) >= 42 || (battleTarget.biasY < 0 ? -battleTarget.biasY : battleTarget.biasY) >= 310) {
                phase5 = 1;
                battleTarget.biasX = 42;
                battleTarget.biasY = -310;
                phaseTime2 = 0;
            }
        } else if (phase5 == 1) {
            // One-frame setup: places the turret with the final offsets and arms both spawn
            // timers.
            phase5 = 2;
            positionTurret();
            // The delay grows with the targets on screen: 750..1350 with none, 2250..4050 with
            // two.
            leftSpawnTimer = GameCanvas.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
            rightSpawnTimer = GameCanvas.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
        } else if (phase5 == 2) {
            leftSpawnTimer -= GameCanvas.frameDelta;
            rightSpawnTimer -= GameCanvas.frameDelta;

            phaseTime2 += GameCanvas.frameDelta;

            // Interpolate lane change
            if (prevLane != laneIndex) {
                selectedSlot -= GameCanvas.frameDelta;
                if (selectedSlot < 0) {
                    selectedSlot = -1;
                    prevLane = laneIndex;
                    colorB = frameTableB[laneIndex][0];
                    colorR = frameTableB[laneIndex][1];
                } else {
                    int oldR = frameTableB[prevLane][0];
                    int oldG = frameTableB[prevLane][1];
                    // These locals shadow the static selectedIndex and cursorY; the fields are not
                    // changed here.
                    int selectedIndex = frameTableB[laneIndex][0];
                    int cursorY = frameTableB[laneIndex][1];
                    // Blends from the old lane's entry to the new one as selectedSlot counts 250
                    // down to 0: value = new - (new - old) * slot / 250. Example: old 10, new 30,
                    // slot 125 gives 20.
                    colorB = selectedIndex - GameCanvas.fromFixed((selectedIndex - oldR) * ((selectedSlot << Config.fixedPointShift) / 250));
                    colorR = cursorY - GameCanvas.fromFixed((selectedSlot << Config.fixedPointShift) / 250 * (cursorY - oldG));
                }
                positionTurret();
            }

            if (!bonusActive2) {
                for (int i = 0; i < 20; ++i) {
                    // spawn a target from the side whose timer ran out
                    if (holdCount < 16 && (leftSpawnTimer < 0 || rightSpawnTimer < 0)) {
                        if (cardSprites[i].state[19] == 100) {
                            ++activeEnemies;

                            ++holdCount;

                            cardSprites[i].state[19] = 101;
                            if (leftSpawnTimer < 0) {
                                // Shift binds looser than minus: this is 192 << scrollIndex left
                                // of the car and +340 in y. The goal x in state[10] lies 312 px to
                                // the right of the start. Right spawns mirror this at 108 right
                                // and +385, with the goal 312 px to the left.
                                cardSprites[i].worldX = carLogic.worldX - (255 - 63 << Config.fixedPointShift);
                                cardSprites[i].worldY = carLogic.worldY - (-300 - 40 << Config.fixedPointShift);
                                cardSprites[i].state[10] = GameCanvas.fromFixed(cardSprites[i].worldX) + 240 + 42 + 30;
                                cardSprites[i].state[11] = GameCanvas.fromFixed(cardSprites[i].worldY);
                            } else if (rightSpawnTimer < 0) {
                                cardSprites[i].worldX = carLogic.worldX + (171 - 63 << Config.fixedPointShift);
                                cardSprites[i].worldY = carLogic.worldY - (-345 - 40 << Config.fixedPointShift);
                                cardSprites[i].state[10] = GameCanvas.fromFixed(cardSprites[i].worldX) - 240 - 42 - 30;
                                cardSprites[i].state[11] = GameCanvas.fromFixed(cardSprites[i].worldY);
                            }

                            cardSprites[i].setAnimMode(1);
                            break;
                        }
                    } else if (cardSprites[i].state[19] != 100 && cardSprites[i].state[19] != 103 && cardSprites[i].state[9] == 0) {
                        // Releases a card that is neither free nor in its hit animation once its
                        // state[9] is 0. Phase 2 ends only after all 16 are spawned and released.
                        --activeEnemies;
                        cardSprites[i].state[19] = 100;
                    }
                }
            }

            // comboTimer counts normal shots fired (bonus shots add nothing). Subtracting hits
            // turns it into the miss count shown on the results screen.
            if (holdCount >= 16 && activeEnemies == 0) {
                phaseTime2 = 0;
                phase5 = 5;
                comboTimer -= hits;
            } else {
                // Only one timer is re-armed per frame. If both expired, left goes first and right
                // spawns next frame. A timer is re-armed even when no free card was found, so that
                // spawn waits a full new delay.
                if (leftSpawnTimer < 0) {
                    leftSpawnTimer = GameCanvas.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
                } else if (rightSpawnTimer < 0) {
                    rightSpawnTimer = GameCanvas.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
                }

                if (bonusActive2) {
                    bonusTimer += GameCanvas.frameDelta;

                    if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
                        bonusTimer = 0;
                        ++bonusStep;
                        int previousLane;
                        // Bonus walkthrough: each press advances one step. Steps 3 and 4 move
                        // lanes, step 6 fires an uncounted shot, and step 8 ends it. Spawning and
                        // normal controls are off meanwhile.
                        switch (bonusStep) {
                        case 3:
                            previousLane = laneIndex;
                            ++laneIndex;
                            if (laneIndex > 1) {
                                laneIndex = 1;
                            }

                            if (previousLane != laneIndex) {
                                // Mirrors the remaining time so a reversal continues from the
                                // current point. Example: A to B with 100 left (60% toward B)
                                // becomes 150 left toward A, still 60% toward B. From rest,
                                // selectedSlot is -1, which gives 251.
                                selectedSlot = 250 - selectedSlot;
                                prevLane = previousLane;
                            }

                            aimSpeed = frameTableB[laneIndex][2];
                            positionTurret();
                            break;
                        case 4:
                            previousLane = laneIndex;
                            --laneIndex;
                            if (laneIndex < 0) {
                                laneIndex = 0;
                            }

                            if (previousLane != laneIndex) {
                                selectedSlot = 250 - selectedSlot;
                                prevLane = previousLane;
                            }

                            aimSpeed = frameTableB[laneIndex][2];
                            positionTurret();
                            break;
                        case 6: {
                            int[] params = SpriteSheet.createBuffer((int[]) null);
                            for (int slot = 0; slot < 10; ++slot) {
                                if (auxSprites[slot] == null) {
                                    params[0] = 201;
                                    params[1] = -100;
                                    params[2] = carLogic.screenX;
                                    params[3] = carLogic.screenY;
                                    auxSprites[slot] = Actor.createActor(1, params);
                                    auxSprites[slot].updateLogic();
                                    auxSprites[slot].state[2] = carLogic.worldX;
                                    auxSprites[slot].state[3] = carLogic.worldY;
                                    auxSprites[slot].state[4] = goalSprite.screenX - carLogic.screenX;
                                    auxSprites[slot].state[5] = goalSprite.screenY - carLogic.screenY;
                                    auxSprites[slot].state[6] = 0;
                                    auxSprites[slot].state[7] = computeAngle(Input.selectionX, auxSprites[slot].state[5]);
                                    auxSprites[slot].state[11] = laneIndex;
                                    auxSprites[slot].state[10] = 1;
                                    auxSprites[slot].worldX = carLogic.worldX + (auxSprites[slot].state[4] << Config.fixedPointShift);
                                    auxSprites[slot].worldY = carLogic.worldY + (auxSprites[slot].state[5] << Config.fixedPointShift);
                                    auxSprites[slot].state[0] = auxSprites[slot].state[2];
                                    auxSprites[slot].state[1] = auxSprites[slot].state[3];
                                    break;
                                }
                            }
                            break;
                        }
                        case 8:
                            // Clearing here in the same press keeps bonusStep within shotTable's 8
                            // rows when rendered.
                            bonusActive2 = false;
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    // aim up
                    if (GameCanvas.isKeyHeld(3) || GameCanvas.isKeyHeld(10)) {
                        // Aim turns at 2 * aimSpeed per second. The frame time is capped at 200,
                        // so a long frame moves it at most 0.4 * aimSpeed. Example: aimSpeed 30
                        // gives 60 per second within 60..120.
                        aimAngle += GameCanvas.fromFixed(((GameCanvas.frameDelta < 200 ? GameCanvas.frameDelta : 200) << Config.fixedPointShift) / 1000 * (aimSpeed << 1));
                        if (aimAngle > 90 + aimSpeed) {
                            aimAngle = 90 + aimSpeed;
                        }

                        positionTurret();
                    }

                    //down
                    if (GameCanvas.isKeyHeld(4) || GameCanvas.isKeyHeld(12)) {
                        aimAngle -= GameCanvas.fromFixed(((GameCanvas.frameDelta < 200 ? GameCanvas.frameDelta : 200) << Config.fixedPointShift) / 1000 * (aimSpeed << 1));
                        if (aimAngle < 90 - aimSpeed) {
                            aimAngle = 90 - aimSpeed;
                        }

                        positionTurret();
                    }

                    //left
                    if (GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(8)) {
                        int previousLane = laneIndex;
                        --laneIndex;
                        if (laneIndex < 0) {
                            laneIndex = 0;
                        }

                        if (previousLane != laneIndex) {
                            selectedSlot = 250 - selectedSlot;
                            prevLane = previousLane;
                        }

                        aimSpeed = frameTableB[laneIndex][2];
                        positionTurret();
                    }

                    //right
                    if (GameCanvas.isKeyHeld(2) || GameCanvas.isKeyHeld(14)) {
                        int previousLane = laneIndex;
                        ++laneIndex;
                        if (laneIndex > 1) {
                            laneIndex = 1;
                        }

                        if (previousLane != laneIndex) {
                            selectedSlot = 250 - selectedSlot;
                            prevLane = previousLane;
                        }

                        aimSpeed = frameTableB[laneIndex][2];
                        positionTurret();
                    }

                    // fire, only when no lane change is in progress
                    if ((GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) && laneIndex == prevLane) {
                        int[] params = SpriteSheet.createBuffer((int[]) null);

                        // Uses the first empty of 10 slots. With all ten in use, the press does
                        // nothing and is not counted as a shot.
                        for (int slot = 0; slot < 10; ++slot) {
                            if (auxSprites[slot] == null) {
                                ++comboTimer;
                                params[0] = 201;
                                params[1] = -100;
                                params[2] = carLogic.screenX;
                                params[3] = carLogic.screenY;
                                auxSprites[slot] = Actor.createActor(1, params);
                                auxSprites[slot].updateLogic();
                                auxSprites[slot].state[2] = carLogic.worldX;
                                auxSprites[slot].state[3] = carLogic.worldY;
                                auxSprites[slot].state[4] = goalSprite.screenX - carLogic.screenX;
                                auxSprites[slot].state[5] = goalSprite.screenY - carLogic.screenY;
                                auxSprites[slot].state[6] = 0;
                                auxSprites[slot].state[7] = computeAngle(Input.selectionX, auxSprites[slot].state[5]);
                                auxSprites[slot].state[11] = laneIndex;
                                auxSprites[slot].state[10] = 1;
                                auxSprites[slot].worldX = carLogic.worldX + (auxSprites[slot].state[4] << Config.fixedPointShift);
                                auxSprites[slot].worldY = carLogic.worldY + (auxSprites[slot].state[5] << Config.fixedPointShift);
                                auxSprites[slot].state[0] = auxSprites[slot].state[2];
                                auxSprites[slot].state[1] = auxSprites[slot].state[3];
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < 20; ++i) {
                    cardSprites[i].computeScreenPos();
                    // A card whose hit animation (state 103) has finished moves to animation mode
                    // 2 and state 102.
                    if (cardSprites[i].state[19] == 103 && cardSprites[i].view.isFinished()) {
                        cardSprites[i].setAnimMode(2);
                        cardSprites[i].state[19] = 102;
                    }
                }

                for (int i = 0; i < 10; ++i) {
                    if (auxSprites[i] != null) {
                        // A shot is freed once it is no longer flying (state[10] 0) and state[6]
                        // has reached state[7].
                        if (auxSprites[i].state[10] == 0 && auxSprites[i].state[6] >= auxSprites[i].state[7]) {
                            auxSprites[i].unlinkFromLayer();
                            auxSprites[i] = null;
                        } else {
                            auxSprites[i].computeScreenPos();
                            auxSprites[i].view.source.frameBounds(Actor.rectScratch, 3, auxSprites[i].screenX, auxSprites[i].screenY);

                            for (int j = 0; j < 20; ++j) {
                                if (cardSprites[j].state[19] == 101) {
                                    boolean facing;
                                    // Lane 0 shots ignore targets right of their state[10] x, and
                                    // lane 1 shots ignore those left of it. With the spawn points
                                    // below, a left-spawned target moving right can be hit only
                                    // from lane 0, and a right-spawned one only from lane 1.
                                    if ((GameCanvas.fromFixed(cardSprites[j].worldX) < cardSprites[j].state[10] && auxSprites[i].state[11] == 1) || (GameCanvas.fromFixed(cardSprites[j].worldX) > cardSprites[j].state[10] && auxSprites[i].state[11] == 0)) {
                                        facing = false;
                                    } else {
                                        facing = true;
                                    }

                                    cardSprites[j].view.source.setPalette(cardSprites[j].state[1]);
                                    cardSprites[j].view.source.animBounds(Actor.boundsScratch, cardSprites[j].view.sequence, cardSprites[j].view.frame, cardSprites[j].screenX, cardSprites[j].screenY);
                                    // The comparisons treat indexes 0 and 2 of each box as left
                                    // and right and 1 and 3 as top and bottom, so a hit needs
                                    // strict overlap of the shot's box (from frameBounds) and the
                                    // target's box (from animBounds). A shot stops at its first hit,
                                    // then lingers as an explosion until state[6] reaches 800, and
                                    // it can no longer hit.
                                    if (facing && auxSprites[i].state[10] == 1 && Actor.rectScratch[0] < Actor.boundsScratch[2] && Actor.rectScratch[2] > Actor.boundsScratch[0] && Actor.rectScratch[1] < Actor.boundsScratch[3] && Actor.rectScratch[3] > Actor.boundsScratch[1]) {
                                        ++comboCount;
                                        ++hits;
                                        cardSprites[j].setAnimMode(0);
                                        cardSprites[j].state[19] = 103;
                                        cardSprites[j].view.play(87 - auxSprites[i].state[11], 1);
                                        auxSprites[i].state[9] = 1;
                                        auxSprites[i].state[10] = 0;
                                        auxSprites[i].state[6] = 0;
                                        auxSprites[i].state[7] = 800;
                                        auxSprites[i].view.play(3, 1);
                                        break;
                                    } else if (auxSprites[i].state[10] == 0 && auxSprites[i].state[9] == 1 && (Actor.rectScratch[2] < Actor.boundsScratch[0] && Actor.boundsScratch[0] - Actor.rectScratch[2] < 20 || Actor.rectScratch[0] > Actor.boundsScratch[2] && Actor.rectScratch[0] - Actor.boundsScratch[2] < 20) && (facing || GameCanvas.randomRange(0, 3) == 0)) {
                                        cardSprites[j].setAnimMode(2);
                                        cardSprites[j].state[19] = 102;
                                    }
                                }

                                if (j == 19) {
                                    auxSprites[i].state[9] = 0;
                                }
                            }
                        }
                    }
                }
            }
        } else if (phase5 == 5) {
            switch (hitCount2) {
            case 0:
                // Fades in at 255 per 1024 ms.
                fadeAlpha += GameCanvas.frameDelta * 255 >> 10;
                if (fadeAlpha > 255) {
                    ++hitCount2;
                    sprites[3].measureText(stripAccents(getString(1730)));
                    textX = (SpriteSheet.getLastWidth() >> 1) + 240;
                    ++hitCount2;
                }
                break;
            case 1:
                // Slides left at 250 px per 1024 ms from half the screen + 240. On a 240 px
                // screen, 360 to 120 takes about 983 ms.
                textX -= GameCanvas.frameDelta * 250 >> 10;
                if (textX <= 120) {
                    sprites[3].measureText(stripAccents(getString(1731)));
                    textX = (SpriteSheet.getLastWidth() >> 1) + 240;
                    ++hitCount2;
                }
                break;
            case 2:
                textX -= GameCanvas.frameDelta * 250 >> 10;
                if (textX <= 120) {
                    sprites[3].measureText(stripAccents(getString(1732)));
                    textX = (SpriteSheet.getLastWidth() >> 1) + 240;
                    ++hitCount2;
                }
                break;
            case 3: {
                textX -= GameCanvas.frameDelta * 250 >> 10;
                if (textX <= 120) {
                    textX = 120;
                    if (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5)) {
                        // With selectedTarget set, a press leaves at once via screenState 0 with
                        // no fade. Otherwise it fades out, then goes to phase 3.
                        if (selectedTarget != -1)
                        { 
                            screenState = 0;
                            return;
                        }
                        fadeAlpha = 255;
                        ++hitCount2;
                    }
                }
                break;
            }
            case 4:
                fadeAlpha -= GameCanvas.frameDelta * 255 >> 10;
                if (fadeAlpha <= 0) {
                    ++hitCount2;
                }
                break;
            case 5:
                phase5 = 3;
                break;
            default:
                break;
            }
        } else if (phase5 == 3) {
            phaseTime2 += GameCanvas.frameDelta;
            // Mirror of the slide-in: 385 - 343 = 42 and -620 - -310 = -310, so the offsets return
            // from (42, -310) to zero over 2000 ms.
            battleTarget.biasX = GameCanvas.fromFixed(((2000 - phaseTime2) << Config.fixedPointShift) / 2000 * (385 - 343));
            battleTarget.biasY = GameCanvas.fromFixed(((2000 - phaseTime2) << Config.fixedPointShift) / 2000 * (-620 - -310));
            if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) phaseTime2 = 2000;
            if (phaseTime2 >= 2000) {
                phase5 = 4;
                battleTarget.biasX = 0;
                battleTarget.biasY = 0;
                phaseTime2 = 0;
            }
        } else if (phase5 == 4) {
            battleTarget.biasX = 0;
            battleTarget.biasY = 0;
            setState(0);
        }
    }

    private static void renderStage2() {
        if (phase5 != 0 && phase5 != 1 && phase5 != 2) {
            if (phase5 == 5) {
                // comboTimer now holds misses, so this is hits / shots: 12 hits and 8 misses give
                // 60. The hits == 0 check avoids dividing by zero when nothing was fired.
                int percent = hits == 0 ? 0 : hits * 100 / (hits + comboTimer);
                switch (hitCount2) {
                case 0:
                    // Alpha goes in the top byte over 0x773c. Update moves on as soon as fadeAlpha
                    // passes 255 or reaches 0, so the fade cases draw only with 1..255 and the
                    // shift cannot wrap.
                    GameCanvas.setColor(0x773c + (fadeAlpha << 24));
                    GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                    break;
                case 1:
                    GameCanvas.graphics.setColor(0x773C);
                    GameCanvas.fillRect(0, 0, 240, 320);
                    drawString(3, 0, stripAccents(getString(976)), textX, 100, 3);
                    drawString(3, 1, (new StringBuffer()).append(hits).toString(), textX, 119, 3);
                    break;
                case 2:
                    GameCanvas.graphics.setColor(0x773C);
                    GameCanvas.fillRect(0, 0, 240, 320);
                    drawString(3, 0, stripAccents(getString(976)), 120, 100, 3);
                    drawString(3, 1, (new StringBuffer()).append(hits).toString(), 120, 119, 3);
                    drawString(3, 0, stripAccents(getString(977)), textX, 170, 3);
                    drawString(3, 1, (new StringBuffer()).append(comboTimer).toString(), textX, 189, 3);
                    break;
                case 3:
                    GameCanvas.graphics.setColor(0x773C);
                    GameCanvas.fillRect(0, 0, 240, 320);
                    drawString(3, 0, stripAccents(getString(976)), 120, 100, 3);
                    drawString(3, 1, (new StringBuffer()).append(hits).toString(), 120, 119, 3);
                    drawString(3, 0, stripAccents(getString(977)), 120, 170, 3);
                    drawString(3, 1, (new StringBuffer()).append(comboTimer).toString(), 120, 189, 3);
                    drawString(3, 0, stripAccents(getString(981)), textX, 240, 3);
                    drawString(3, 1, (new StringBuffer()).append(percent).append("%").toString(), textX, 259, 3);
                    // Bit 8 of the clock toggles every 256 ms. The prompt is hidden while paused
                    // and until the last line has arrived.
                    if (textX <= 120 && (System.currentTimeMillis() & 256L) != 0L && !paused) {
                        drawString(3, 0, stripAccents(getString(38)), 120, 315, 33);
                    }
                    break;
                case 4:
                    GameCanvas.setColor(0x773c + (fadeAlpha << 24));
                    GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                    break;
                default:
                    break;
                }
            }
        }

        // one marker per target, eight per row, filled in for each hit
        if (phase5 != 0) {
            int x = 206;
            int y = 50;

            // 16 markers, one per target, drawn 8 per row from x 206 leftward in 25 px steps:
            // 206..31 at y 50, then at y 75. comboCount fills them from the right.
            for (int slot = 0; slot < 16; ++slot) {
                if (slot % 8 == 0 && slot != 0) {
                    x = 206;
                    y += 25;
                }

                sprites[9].drawFrame(GameCanvas.graphics, 73, x, y, 0);
                if (comboCount > slot) {
                    sprites[9].drawFrame(GameCanvas.graphics, 74, x, y, 0);
                }

                x -= 25;
            }
        }

        if (bonusActive2) {
            // bonusStep is 0..7 whenever bonusActive2 holds, matching shotTable's rows.
            drawEntry(968 + bonusStep, shotTable[bonusStep][0], shotTable[bonusStep][1], shotTable[bonusStep][2] == 1, shotTable[bonusStep][3] == 1, shotTable[bonusStep][4]);
            if (bonusTimer > 1000 && (System.currentTimeMillis() & 256L) != 0L) {
                drawString(3, 0, stripAccents(getString(38)), 120, 285, 3);
            }
        }
    }

    private static void positionTurret() {
        int angle = GameCanvas.toAngle(aimAngle);
        int cos = GameCanvas.cos(angle);
        int sin = GameCanvas.sin(angle);
        goalSprite.worldX = carLogic.worldX - (battleTarget.biasX << Config.fixedPointShift);
        // colorB and colorR both add to the pivot's y. colorR is also the aim radius, scaled by
        // cos and sin of aimAngle.
        goalSprite.worldY = carLogic.worldY + (battleTarget.biasY + colorB + colorR << Config.fixedPointShift);
        goalSprite.worldX += cos * colorR;
        goalSprite.worldY += sin * colorR;
    }

    private static void drawGrid2() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.fillRect(25, 83, 190, 190);
        // cellCount must be positive. With 8, cells are 23 px, and 2 px more of the black frame
        // stays visible on the right and bottom edges.
        int cellSize = 186 / cellCount;
        boolean rowStartsDark = true;
        int y = 85;

        for (int row = 0; row < cellCount; ++row) {
            boolean dark;
            // Each row flips its starting colour to form a checkerboard whose top-left cell is
            // black.
            if (!rowStartsDark) {
                dark = false;
                GameCanvas.graphics.setColor(16777215);
            } else {
                dark = true;
                GameCanvas.graphics.setColor(0);
            }

            rowStartsDark = !rowStartsDark;
            int x = 27;

            for (int column = 0; column < cellCount; ++column) {
                GameCanvas.fillRect(x, y, cellSize, cellSize);
                if (dark) {
                    GameCanvas.graphics.setColor(16777215);
                } else {
                    GameCanvas.graphics.setColor(0);
                }

                dark = !dark;
                x += cellSize;
            }

            y += cellSize;
        }

    }

    public static boolean forceIntroAnim;
    static int scriptLimit;
    public static int idleTimer2;
    public static int[] slotIds;
    public static boolean flagTm;
    public static boolean flagTr;
    public static int pendingEventCount;
    public static boolean flagUU;
    public static boolean flagYK;
    public static boolean flagYO;
    public static int current_chapter;
    public static int depth;
    static int hitIndex;

    static void changeScreen(int chapter, int animState, int phase,
            int chapterId, int autosaveSlot, int bonusX) {
        Actor.animState = animState;
        Actor.phase = phase;
        flagUU = false;
        busy2 = false;
        bonusUnlocked2 = false;

        // A dirty state with a pending chapter or autosave goes to screen 4 at phase 2 and skips
        // every reset below.
        if ((dirtyFlag3) && (chapterId != -1 || autosaveSlot > 0)) {
            GameScreen.phase = 2;
            animFrame2 = 6;
            setNextScreen(4);
        } else if (chapterId != -1) {
            Actor.clearWatchList();
            GameScreen.skipUpdate = true;
            if (chapter != -1)
                current_chapter = chapter;
            GameScreen.chapterId = chapterId;
            bonusCount2++;
            clearKeyHeld();
            initSlots2();
            coinTotal = 0;
            savedBonus = 0;

            flagUU = true;
            busy2 = true;
            setDirty(false);

            Actor.resetScore();
            Actor.addEquipped(0);

            // Only one extra item is equipped, with bit 0x01 taking precedence over 0x2000 and
            // 0x2000 over 0x08.
            if ((flagBits & 0x01) == 1) {
                Actor.addEquipped(4);
            } else if ((flagBits & 0x2000) == 8192) {
                Actor.addEquipped(5);
            } else if ((flagBits & 0x08) == 8) {
                Actor.addEquipped(2);
            }

            applyOption();
            GameScreen.phase = 4;
            animFrame2 = 15;
            setNextScreen(4);
        } else if (autosaveSlot > 0) {
            bonusCount2++;
            Actor.clearWatchList();
            setDirty(true);
            busy2 = true;
            bonusUnlocked2 = true;
            GameScreen.autosaveSlot = autosaveSlot;
            GameScreen.bonusX = bonusX;
            skipUpdate = true;
            initSlots2();
            GameScreen.screenState = 0;
            setState(0);
            flagN = true;
            current_chapter = chapter;
            // This branch is reached with the chapterId argument at -1, so the switch reads the
            // stored chapterId. Ids 11-15 map to levels 0-4, and any other id leaves levelIndex2
            // unchanged.
            switch (GameScreen.chapterId) {
            case 11:
                GameScreen.levelIndex2 = 0;
                break;
            case 12:
                GameScreen.levelIndex2 = 1;
                break;
            case 13:
                GameScreen.levelIndex2 = 2;
                break;
            case 14:
                GameScreen.levelIndex2 = 3;
                break;
            case 15:
                GameScreen.levelIndex2 = 4;
                break;
            default:
                break;
            }
            applyOption();

        } else if (current_chapter != chapter) {
            busy2 = true;
            skipUpdate = true;
            current_chapter = chapter;
            flagN = true;
            GameScreen.phase = 4;
            animFrame2 = 15;
            applyOption();
            setNextScreen(4);
        } else if (current_chapter == chapter) {
            setLayerPos(0, 6);
        }
    }

    private static void addDefaultEntries() {
        for (int i = 0; i < cellCount; i++) {
            int j = 258;
            // Bit 0x100 of the clock flips every 256 ms and drives the blinking frames. Blinking
            // stops while paused.
            if (bonusRound && ((System.currentTimeMillis() & 0x100) != 0)) {
                if (!paused) {
                    j = 259;
                }
            }

            int k = 0;
            int l = 0;
            // Cell states: 0 is unplaced, 1 is placed and 2 is conflicting. Any other state is not
            // drawn.
            switch (cellGrid[i][0]) {
            default:
                continue;
            case 2:
                // State 2 deliberately falls through to case 1 to share the board position, and
                // its blink frame 257 overrides the bonus frame.
                if ((System.currentTimeMillis() & 0x100) != 0)
                    if (!paused) {
                        j = 257;
                    }
            case 1:
                // The board is 186 pixels wide, split into cellCount squares and centred in each.
                // For example, 8 cells give 23-pixel squares, and column 0 lands at x 27 + 11 =
                // 38.
                k = (cellGrid[i][1] * (186 / cellCount) + 27 + (186 / cellCount >> 1));
                l = (cellGrid[i][2] * (186 / cellCount) + 85 + (186 / cellCount >> 1));
                break;
            case 0:
                // Unplaced cells are lined up in a row at y 56, 18 pixels apart.
                k = (80 + 18 * i);
                l = 56;
                break;
            }
            sprites[9].drawFrame(graphics, j, k, l, 0);
        }
    }

    private static void addMenuEntry(int itemId) {
        for (int i1 = 0; i1 < itemCount; i1++)
            if (itemFlags[i1] == itemId)
                itemFlags[i1] = (itemFlags[i1] | 0x20000000);
    }

    // Marks every pair of cells sharing a row, column or diagonal as conflicting.
    private static void checkCellMatch() {
        for (int i = 0; i < cellCount; i++) {
            if (cellGrid[i][0] == 0) {
                continue;
            }
            // Every placed cell is first reset to 1 so that conflicts from earlier checks do not
            // persist.
            cellGrid[i][0] = 1;
        }

        for (int i = 0; i < cellCount - 1; i++) {
            if (cellGrid[i][0] == 0) {
                continue;
            }
            for (int j = i + 1; j < cellCount; j++) {
                if (cellGrid[j][0] == 0) {
                    continue;
                }

                // Cells conflict on the same column [1], the same row [2], the same sum
                // (anti-diagonal) or the same difference (diagonal). For example, (1,2) and (3,4)
                // both have difference -1.
                boolean flag = (cellGrid[i][1] == cellGrid[j][1]
                        || cellGrid[i][2] == cellGrid[j][2]
                        || cellGrid[j][2] + cellGrid[j][1] == cellGrid[i][2]
                                + cellGrid[i][1] || cellGrid[j][1]
                        - cellGrid[j][2] == cellGrid[i][1] - cellGrid[i][2]);

                if (flag) {
                    cellGrid[j][0] = 2;
                    cellGrid[i][0] = 2;
                }
            }

        }

        int count = 0;
        for (int i = 0; i < cellCount; i++)
            if (cellGrid[i][0] == 1)
                count++;
        // Success requires every cell placed and free of conflicts. With cellCount 0 the counts
        // are equal and the bonus is also set.
        if (count == cellCount) {
            bonusRound = true;
            enemyCount2 = 3000;
        }

    }

    private static void flagObjectIndex(int objectIndex) {
        for (int index = 0; index < itemCount; index++) {
            // Only the slot at objectIndex is marked. An index outside 0..itemCount-1 changes
            // nothing.
            if (index != objectIndex)
                continue;
            itemFlags[index] = (itemFlags[index] | 0x20000000);
        }

    }

    private static void setSpriteField(int value) {
        (new StringBuffer())
                .append("Attempting module access on an invalid sprite index: ")
                .append(6);

        Actor.spriteSheets[6].getPalette(0)[73] = value;
    }

    private static void resetQueue() {
        queueHead = 0;
        queueTail = 0;
    }

    // Each stack entry packs the script position, repeat count and limit.
    private static void popScript() {
        // Frames whose repeat count is 0 are popped and skipped, so execution resumes at the first
        // enclosing block that still has commands. The loop also stops once stackTop drops to -1.
        while (stackTop >= 0 && repeatCount == 0) {
            // Bits 63-32 hold the position, bits 31-16 the repeat count and bits 15-0 the limit.
            // For example, 0x0000004000030010 gives pos 64, repeat 3 and limit 16. Both lower
            // fields are unsigned 16-bit values.
            scriptPos = (int) (scriptStack[stackTop] >> 32);
            repeatCount = (int) ((scriptStack[stackTop] >> 16) & 0xFFFF);
            scriptLimit = (int) ((scriptStack[stackTop] >> 0) & 0xFFFF);
            stackTop--;
        }
    }

    private static void resetSlots() {
        for (int i = 0; i < 10; i++) {
            // -1 marks an empty slot. slots must hold at least 10 entries.
            slots[i] = -1;
        }

    }

    private static void releaseSlots() {
        // After this, checkSlots, runScript and findHitActor would dereference null until the
        // arrays are assigned again.
        enemySlots = null;
        allSprites = null;
        activeActors = null;
        battleTarget = null;
        dataBytes = null;
        recordOffsets = null;
        gameData = null;
        scriptStack = null;
    }

    private static void checkSlots() {
        // Resetting headerStyle to 0 puts runScript into idle mode.
        headerStyle = 0;
        for (int i = 0; i < activeActors.length; i++)
            Actor.notifyDeath(activeActors[i]);

    }

    private static void runScript() {
        switch (headerStyle) {
        case 0:
            // Idle mode does its work only when no commands remain. The idle countdown is frozen
            // on screens 6, 9, 20, 21 and 25-27.
            if (repeatCount <= 0) {
                for (int j = 0; j < activeActors.length; j++)
                    Actor.triggerCollision(activeActors[j]);

                switch (GameScreen.screenState) {
                default:
                    if ((idleTimer2 -= frameDelta) <= 0) {
                        // levelThresholds is indexed by current_chapter, so the chapter must be
                        // within that array. The countdown restarts at 40000 frameDelta units.
                        setTickState(levelThresholds[current_chapter], false);
                        idleTimer2 = 40000;
                    }
                    break;
                case 6:
                case 9:
                case 20:
                case 21:
                case 25:
                case 26:
                case 27:
                    break;
                }
            }
            break;
        case 1:
            // While screenState is 9 the script is held and no command runs.
            if (GameScreen.screenState != 9) {
                boolean flag3 = false;
                // The opcode byte is masked to read it as unsigned 150-167. The result flag3 tells
                // whether the current command has finished this frame.
                switch (dataBytes[scriptPos] & 0xFF) {
                case 150:
                    Actor actor = Actor.findActorById(readShort(dataBytes,
                            (scriptPos + 2)));
                    // A missing actor or view keeps this command waiting, so it completes only
                    // when that actor's view finishes.
                    if (actor != null && actor.view != null) {
                        if (actor.view.isFinished()) {
                            flagYK = false;
                            flag3 = true;
                        } else {
                            flag3 = false;
                        }
                    } else {
                        flag3 = false;
                    }
                    break;
                case 151:

                    flag3 = processKeyAction(
                            readShort(dataBytes, scriptPos + 2 + 2),
                            readShort(dataBytes, scriptPos + 2 + 8));
                    break;
                case 152:

                    if (Actor.pendingCount > 0) {
                        addParticle(9, 49, 120, 430, GameCanvas.randomRange(-20,
                                20), GameCanvas.randomRange(-70, 0), 2000, 20);
                    }

                    updateParticles();
                    // The cursor gains frameDelta * 100 / 1024 per frame, capped at 100. For
                    // example, a frameDelta of 64 adds 6.
                    cursorFrame = cursorFrame + ((frameDelta * 100) >> 10);

                    if (cursorFrame > 100) {
                        cursorFrame = 100;
                    }

                    // The sequence is sampled before any replay or advance, so the confirm check
                    // uses the sequence shown at the start of this frame.
                    int k = screens[0].sequence;
                    if (forceIntroAnim) {
                        screens[0].play(13, 1);
                        screens[0].setOrigin(120, 112);
                    }
                    screens[0].advance(frameDelta);
                    // The confirm key ends this command only after sequence 13 has finished
                    // playing and no pending items remain.
                    if ((GameCanvas.isKeyHeld(5) || GameCanvas
                            .isKeyHeld(11))
                            && (k == 13 && screens[0].isFinished())) {
                        if (Actor.pendingCount <= 0) {
                            tutorialMode = false;
                            hudRefreshFlag = false;
                            clearQueueSlots();
                            flag3 = true;
                            break;
                        }
                    }
                    flag3 = false;
                    break;
                case 153:

                    // Completes unless the screen is 2, or the screen is 1 with confirmed set.
                    flag3 = (GameScreen.screenState != 2)
                            && (GameScreen.screenState != 1 || !confirmed);
                    break;
                case 154:

                    flag3 = (GameScreen.screenState != 7) && !finished;
                    break;
                case 155:
                    flag3 = checkTurnEnd(readShort(dataBytes,
                            (scriptPos + 2 + 2)));
                    break;
                case 156:
                    flag3 = checkGoal();
                    break;
                case 157:
                    flag3 = isSlotReady(readShort(dataBytes, (scriptPos + 2)));
                    break;
                case 158:
                    flag3 = processKeyAction(
                            readShort(dataBytes, (scriptPos + 2)),
                            readShort(dataBytes, (scriptPos + 2 + 6)));
                    break;
                case 159:
                    flag3 = processKeyAction(
                            readShort(dataBytes, (scriptPos + 2)),
                            readShort(dataBytes, (scriptPos + 2 + 6)));
                    break;

                // Two-choice prompt, run as layoutMode 0 (build the text), 1 (choose and scroll)
                // and 2 (wait). Arguments are read from scriptPos + 4 onward.
                case 160:
                    short arg = readShort(dataBytes, scriptPos + 2 + 2);
                    short arg2 = readShort(dataBytes, scriptPos + 2 + 4);
                    short arg7 = readShort(dataBytes, scriptPos + 2 + 6);
                    short arg3 = readShort(dataBytes, scriptPos + 2 + 8);
                    short arg4 = readShort(dataBytes, scriptPos + 2 + 10);
                    short arg5 = readShort(dataBytes, scriptPos + 2 + 12);
                    short arg6 = readShort(dataBytes, scriptPos + 2 + 14);
                    short arg8 = readShort(dataBytes, scriptPos + 2 + 16);
                    short arg9 = readShort(dataBytes, scriptPos + 2 + 18);

                    switch (layoutMode) {
                    default:
                        break;

                    case 0:

                        if (processKeyAction(-1, -1) || menuMode2 == 1) {

                            String strItem1 = formatText(sprites[2],
                                    formatMessage(getString(arg)), 195);
                            String strItem2 = formatText(sprites[2],
                                    formatMessage(getString(arg2)), 195);

                            setFormattedText(sprites[2], strItem1);
                            heightFirst = SpriteSheet.getLastHeight();

                            setFormattedText(sprites[2], strItem2);
                            altStripWidth = SpriteSheet.getLastHeight();

                            menuMode2 = 2;
                            layoutMode = 1;

                            currentName = new StringBuffer().append(
                                    getString(arg)).append("\n").append(
                                    getString(arg2)).toString();

                            currentName = formatMessage(currentName);
                            promptX = 23;
                            promptY = 195;
                            displayOffset = drawY = 246;

                            contentWidth = heightFirst + altStripWidth;

                            // The text window runs from y 246 to 303, which is 57 pixels. Taller
                            // text scrolls; shorter text is centred. For example, a height of 37
                            // gives displayOffset 246 + 10 = 256.
                            if ((drawY + contentWidth) > 303) {
                                overflowing = true;
                            } else {
                                overflowing = false;
                                displayOffset += ((57 - contentWidth) >> 1);
                            }
                            drawPanel(103, -2, carLogic.id, -1, -1);
                            maybeFlushLog(300);
                        }
                        break;

                    case 1:

                        if (GameCanvas.isKeyHeld(5)
                                || GameCanvas.isKeyHeld(11)) {

                            // A confirm press while the text is still being revealed only finishes
                            // the reveal; the choice is taken on a later press.
                            if (animTimer < lastFocusIndex) {

                                animTimer = lastFocusIndex;
                                break;
                            }

                            // The extra panel is drawn only when the 1-based selected option
                            // equals arg7.
                            if (alignMode + 1 == arg7) {
                                drawPanel(120, arg3, -1, -1, -1);
                            }

                            // When the second option is selected, its argument pair (arg8, arg9)
                            // replaces the first option's pair (arg5, arg6).
                            if (alignMode != 0) {
                                arg6 = arg9;
                                arg5 = arg8;
                            }

                            layoutMode = 2;
                            promptX = 6;
                            promptY = 212;
                            overflowing = false;

                            drawPanel(103, arg5, arg4, arg6, -1);
                        } else {
                            if (GameCanvas.isKeyHeld(1)
                                    || GameCanvas.isKeyHeld(8)) {

                                if (animTimer < lastFocusIndex) {
                                    animTimer = lastFocusIndex;
                                } else {
                                    alignMode = 0;
                                    if (overflowing) {
                                        // Choosing the first option scrolls the text down by the
                                        // first option's height, never past the top position 246.
                                        drawY += heightFirst;
                                        easeTimer = 0;

                                        if (drawY > 246) {
                                            drawY = 246;
                                        }
                                    }
                                }
                            } else if (GameCanvas.isKeyHeld(2)
                                    || GameCanvas.isKeyHeld(14)) {

                                if (animTimer < lastFocusIndex) {
                                    animTimer = lastFocusIndex;
                                } else {
                                    alignMode = 1;
                                    if (overflowing) {
                                        // Choosing the second option scrolls up by its height, but
                                        // the text bottom is never pulled above 303. For example,
                                        // with drawY 246, height 90 and a second option 50 tall,
                                        // drawY becomes 196 and is then raised by 17 to 213.
                                        drawY -= altStripWidth;
                                        easeTimer = 0;
                                        if ((drawY + contentWidth) < 303) {
                                            drawY += ((303 - (drawY + contentWidth)));
                                        }
                                    }
                                }
                            } else if (menuMode2 == 2) {
                                promptX = 23;
                                promptY = 195;
                                updateScroll();
                            }
                        }

                        // Once the reveal is complete, animTimer is parked at 9999999 so the input
                        // checks above treat the text as fully shown.
                        if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                            animTimer = 9999999;
                            linesPerPage = itemWidths[0];
                        }

                        if (overflowing) {
                            screens[9].advance(frameDelta);
                            if (displayOffset != drawY) {
                                easeTimer += frameDelta;

                                if (easeTimer > 1000) {
                                    easeTimer = 1000;
                                }

                                // Easing: j5 is easeTimer / 1000 as a fixed-point fraction, and
                                // the step is that fraction of the remaining distance, so the
                                // scroll speeds up over the first 1000 of easeTimer. A step that
                                // rounds to 0 becomes 1 pixel toward the target, and a step that
                                // crosses the target snaps onto it.
                                int i3 = (drawY - displayOffset) >= 0 ? 1 : -1;
                                int j5 = (easeTimer << Config.fixedPointShift)
                                        / 1000;
                                int l6 = GameCanvas.fromFixed(j5
                                        * (drawY - displayOffset));
                                displayOffset += l6 == 0 ? i3 : l6;
                                int k7 = (drawY - displayOffset) >= 0 ? 1 : -1;

                                if (k7 != i3)
                                    displayOffset = drawY;
                            }
                        }
                        break;

                    case 2:

                        if (processKeyAction(-1, -1)) {
                            flag3 = true;
                        }
                        break;
                    }
                    break;
                case 161:
                    if (GameCanvas.getPressedKey() == 11
                            || GameCanvas.getPressedKey() == 5
                            || (bonusLevel == 0 && GameCanvas.getPressedKey() == 18)) {
                        bonusLevel++;
                    }

                    // Confirm presses count the tutorial's steps (bonusLevel). The first starts
                    // the tutorial (tutorialMode, which the map reads), the second switches to the
                    // map (screen 21), which counts the steps up to 12, and step 12 ends the
                    // command. Key 18 counts only as the first press.
                    if (bonusLevel >= 12) {
                        setNextScreen(15);
                        flagTm = false;
                        tutorialMode = false;
                        flag3 = true;
                    } else {
                        if (bonusLevel == 1)
                            tutorialMode = true;
                        if (bonusLevel == 2) {
                            GameCanvas.clearKeys();
                            setNextScreen(21);
                        }
                    }
                    break;
                case 162:
                    flagYO = true;
                    // flagYO is set on every frame this command waits. It completes when the group
                    // is complete and cooldown2 has run out.
                    flag3 = (Actor.groupSize == Actor.firstSlot)
                            && (cooldown2 <= 0);
                    break;

                case 163:
                    flag3 = isWaitingForInput(false);
                    break;

                case 164:
                    short arg10 = readShort(dataBytes, scriptPos + 2 + 2);
                    short arg11 = readShort(dataBytes, scriptPos + 2 + 4);
                    short arg12 = readShort(dataBytes, scriptPos + 2 + 6);
                    short arg13 = readShort(dataBytes, scriptPos + 2 + 8);

                    switch (layoutMode) {
                    default:
                        break;

                    case 0:

                        if (processKeyAction(-1, -1) || menuMode2 == 1) {

                            String strItem1 = formatText(sprites[2],
                                    formatMessage(getString(arg10)), 195);
                            String strItem2 = formatText(sprites[2],
                                    formatMessage(getString(arg11)), 195);

                            setFormattedText(sprites[2], strItem1);
                            heightFirst = SpriteSheet.getLastHeight();

                            setFormattedText(sprites[2], strItem2);
                            altStripWidth = SpriteSheet.getLastHeight();

                            menuMode2 = 2;
                            layoutMode = 1;

                            currentName = new StringBuffer().append(
                                    getString(arg10)).append("\n").append(
                                    getString(arg11)).toString();

                            currentName = formatMessage(currentName);
                            promptX = 23;
                            promptY = 195;
                            displayOffset = drawY = 246;

                            contentWidth = heightFirst + altStripWidth;

                            if ((drawY + contentWidth) > 303) {
                                overflowing = true;
                            } else {
                                overflowing = false;
                                displayOffset += (57 - contentWidth) >> 1;
                            }
                            drawPanel(103, -2, carLogic.id, -1, -1);
                            maybeFlushLog(300);
                        }
                        break;

                    case 1:

                        if ((GameCanvas.isKeyHeld(5))
                                || (GameCanvas.isKeyHeld(11))) {

                            // Confirming picks arg12 or arg13 according to the highlighted option,
                            // shows it in panel 116, and completes the command in the same frame.
                            if (animTimer >= lastFocusIndex) {
                                int dialog = 0;
                                if (alignMode == 0) {
                                    dialog = arg12;
                                } else {
                                    dialog = arg13;
                                }

                                layoutMode = 2;
                                drawPanel(116, dialog, -1, -1, -1);
                                setState(0);
                                flag3 = true;
                                break;
                            }
                            animTimer = lastFocusIndex;
                        } else if (GameCanvas.isKeyHeld(1)
                                || GameCanvas.isKeyHeld(8)) {

                            if (animTimer < lastFocusIndex) {
                                animTimer = lastFocusIndex;
                            } else {
                                alignMode = 0;
                                if (overflowing) {
                                    drawY += heightFirst;
                                    easeTimer = 0;

                                    if (drawY > 246) {
                                        drawY = 246;
                                    }
                                }
                            }
                        } else if (GameCanvas.isKeyHeld(2)
                                || GameCanvas.isKeyHeld(14)) {

                            if (animTimer < lastFocusIndex) {
                                animTimer = lastFocusIndex;
                            } else {
                                alignMode = 1;
                                if (overflowing) {
                                    drawY -= altStripWidth;
                                    easeTimer = 0;
                                    if ((drawY + contentWidth) < 303) {
                                        drawY += (303 - (drawY + contentWidth));
                                    }
                                }
                            }
                        } else if (menuMode2 == 2) {
                            promptX = 23;
                            promptY = 195;
                            updateScroll();
                        }

                        if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                            animTimer = 9999999;
                            linesPerPage = itemWidths[0];
                        }

                        if (overflowing) {
                            screens[9].advance(frameDelta);
                            if (displayOffset != drawY) {
                                easeTimer += frameDelta;

                                if (easeTimer > 1000) {
                                    easeTimer = 1000;
                                }

                                // Same easing as opcode 160: a growing fraction of the remaining
                                // distance, at least 1 pixel per frame, snapping to drawY on
                                // overshoot.
                                int i8 = (drawY - displayOffset) >= 0 ? 1 : -1;
                                int l8 = (easeTimer << Config.fixedPointShift)
                                        / 1000;
                                int i9 = GameCanvas
                                        .fromFixed(l8
                                                * (drawY - displayOffset));
                                displayOffset += i9 == 0 ? i8 : i9;
                                int j9 = (drawY - displayOffset) >= 0 ? 1 : -1;

                                if (j9 != i8)
                                    displayOffset = drawY;
                            }
                        }
                        break;

                    case 2:
                        flag3 = true;
                        break;
                    }
                    break;
                case 165:
                    short arg14 = readShort(dataBytes, scriptPos + 2);
                    short arg15 = readShort(dataBytes, scriptPos + 2 + 2);
                    short arg16 = readShort(dataBytes, scriptPos + 2 + 4);
                    short arg17 = readShort(dataBytes, scriptPos + 2 + 6);
                    Actor actor1 = Actor.findActorById(arg14);
                    // Positions are compared in whole pixels, and the command completes only once
                    // both axes match exactly.
                    if (arg15 == GameCanvas.fromFixed(actor1.worldX)
                            && arg16 == GameCanvas.fromFixed(actor1.worldY)) {
                        markTouchedRegion(actor1);
                        flagC = false;
                        Actor.targetIndex = -1;
                        flag3 = true;
                        break;
                    }
                    // The speed arg17 is split between the axes by Manhattan distance, so |vx| +
                    // |vy| equals arg17. For example, with dx 30, dy -10 and speed 80, vx is 60
                    // and vy is -20.
                    int l3 = (arg17 * ((arg15 << Config.fixedPointShift) - actor1.worldX))
                            / (((arg15 << Config.fixedPointShift) - actor1.worldX < 0 ? -((arg15 << Config.fixedPointShift) - actor1.worldX)
                                    : ((arg15 << Config.fixedPointShift) - actor1.worldX))
                                    + (((arg16 << Config.fixedPointShift) - actor1.worldY) < 0 ? -((arg16 << Config.fixedPointShift) - actor1.worldY)
                                            : ((arg16 << Config.fixedPointShift) - actor1.worldY)));
                    int k4 = (arg17 * ((arg16 << Config.fixedPointShift) - actor1.worldY))
                            / (((arg15 << Config.fixedPointShift) - actor1.worldX < 0 ? -((arg15 << Config.fixedPointShift) - actor1.worldX)
                                    : ((arg15 << Config.fixedPointShift) - actor1.worldX))
                                    + (((arg16 << Config.fixedPointShift) - actor1.worldY) < 0 ? -((arg16 << Config.fixedPointShift) - actor1.worldY)
                                            : ((arg16 << Config.fixedPointShift) - actor1.worldY)));
                    // The per-frame movement is the velocity scaled by frameDelta / 1024.
                    actor1.worldX += (l3 << Config.fixedPointShift) * frameDelta >> 10;
                    actor1.worldY += (k4 << Config.fixedPointShift) * frameDelta >> 10;

                    int diffX = (GameCanvas.fromFixed(actor1.worldX) - arg15);
                    diffX = diffX < 0 ? -diffX : diffX;
                    int diffY = GameCanvas.fromFixed(actor1.worldY) - arg16;
                    diffY = diffY < 0 ? -diffY : diffY;
                    // Each axis snaps onto the target once it is within 8 pixels, so the
                    // pixel-equality check above succeeds on a later frame and completes the move.
                    if (diffX < 8) {
                        actor1.worldX = (arg15 << Config.fixedPointShift);
                    }
                    if (diffY < 8) {
                        actor1.worldY = (arg16 << Config.fixedPointShift);
                    }
                    flag3 = false;
                    break;
                case 166:
                    flag3 = !flagUi;
                    break;
                case 167:
                    if (screens[26] != null && screens[27] != null)

                    {
                        if (screens[26].isFinished()) {
                            int x = GameCanvas.randomRange(30, 210);
                            int y = GameCanvas.randomRange(50, 270);
                            screens[26].setOrigin(x, y);
                            screens[26].play(17, 1);
                        }
                        if (screens[27].isFinished()) {
                            int x = GameCanvas.randomRange(5, 235);
                            int y = GameCanvas.randomRange(15, 305);
                            screens[27].setOrigin(x, y);

                            screens[27].play(17, 1);
                        }

                        screens[26].advance(frameDelta);
                        screens[27].advance(frameDelta);
                    }

                    // Screen 18 moves from sequence 3 to looping sequence 4, waits for a confirm
                    // key, then plays 5 and completes when 5 finishes. Any other sequence keeps
                    // the command waiting.
                    if (screens[18].sequence == 3) {
                        screens[18].advance(frameDelta);
                        if (screens[18].isFinished()) {
                            screens[18].play(4, -1);
                        }
                    } else if (screens[18].sequence == 4) {
                        screens[18].advance(frameDelta);
                        if (GameCanvas.isKeyHeld(5)
                                || GameCanvas.isKeyHeld(11)) {
                            screens[18].play(5, 1);
                        }
                    } else if (screens[18].sequence == 5) {
                        screens[18].advance(frameDelta);
                        if (screens[18].isFinished()) {
                            flag3 = true;
                            break;
                        }
                    }

                    flag3 = false;
                    break;
                // Unknown opcodes complete at once and are effectively skipped.
                default:
                    flag3 = true;
                    break;
                }
                if (flag3) {
                    // Input is flushed before the next command runs, so the key press that ended
                    // this command cannot also satisfy the next one.
                    GameCanvas.clearKeys();
                    // repeatCount is the number of commands left in the current block. While some
                    // remain, the script moves to the next command; otherwise it resumes the
                    // enclosing block saved on scriptStack.
                    if (--repeatCount > 0) {
                        // Commands are laid out as an opcode byte, an argument-count byte, then
                        // that many 16-bit arguments, so the step is 2 + 2*count bytes. For
                        // example, a count of 4 advances scriptPos by 10.
                        scriptPos += 2 + (dataBytes[(scriptPos + 1)] << 1);
                        runScriptCommands();
                    } else if (GameScreen.stackTop >= 0) {
                        popScript();
                        runScriptCommands();
                    } else {
                        headerStyle = 0;

                        // With the stack empty the script stops. The option is applied and records
                        // are saved only when nothing else is running: no pending animation, no
                        // closing, no queued events, no active entries and no action timer left.
                        if (animFrame2 == -1 && !closing && pendingEventCount == 0
                                && getActiveCount() == 0) {
                            if (actionTimer <= 0) {
                                flagYO = true;
                                flagUU = false;
                                busy2 = false;
                                bonusUnlocked2 = false;
                                applyOption();
                                saveRecords();
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    private static void findHitActor() {
        hitIndex = -1;
        for (int i = 0; i < allSprites.length; i++) {
            int xPixel = GameCanvas.fromFixed(allSprites[i].worldX);
            // state[0] and state[1] are used as the box width and height from the sprite's pixel
            // position. The edges are inclusive.
            int x2Pixel = allSprites[i].state[0] + xPixel;
            int yPixel = GameCanvas.fromFixed(allSprites[i].worldY);
            int y2Pixel = allSprites[i].state[1] + yPixel;
            // Without a target actor nothing can be hit, and hitIndex stays -1.
            if (battleTarget.targetActor == null)
                continue;

            int aX = GameCanvas.fromFixed(battleTarget.targetActor.worldX);
            int aY = GameCanvas.fromFixed(battleTarget.targetActor.worldY);

            boolean flag = aY >= yPixel && y2Pixel >= aY && aX >= xPixel
                    && x2Pixel >= aX;
            if (!(flag))
                continue;
            // The first sprite in array order whose box contains the target wins.
            hitIndex = i;
            return;
        }

    }

    public static int previousSelection;
    public static int pageRows;
    public static boolean showMarker;
    public static boolean gradientEnabled;
    public static int markerPermille;
    public static int colorScheme;
    public static Image markerImage;
    /**
     * One row per frame id 17 to 21 of screens[0], read at frame id minus 17, so screens[0] must
     * show one of those frames when the getters below run.
     */
    private static int[][] offsets = { { -63, 137, 20 }, { -67, 145, 20 }, { -47, 104, 20 }, { -22, 34, 12 }, { -14, 13, 11 } };
    public static int[] itemValues;
    public static int tickIndex;
    public static boolean tickState;
    public static int hudMode;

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
        screens[21].play(65, -1);
    }

    public static final int getTrackPercent(int value, int scale)
    {
        // scale is in thousandths. At scale 1000 the result is 300 in fixed point plus speedFactor
        // times value; the second term is scaled twice, by scale squared.
        return (300 << Config.fixedPointShift) * scale / 1000
                + GameCanvas.fixedMul(GameCanvas.speedFactor, value) * scale / 1000 * scale / 1000;
    }

    private static void setTickState(int tickIndex, boolean tickState)
    {
        GameScreen.tickIndex = tickIndex;
        GameScreen.tickState = tickState;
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
        int i = screens[0].source.getFrameIndex(sequence, frame) - 17;
        int top = offsets[i][0] + offsets[i][2];
        return (offsets[i][1] >> 1) + top;
    }

    private static int getMenuCenterX()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        int i = screens[0].source.getFrameIndex(sequence, frame) - 17;
        int left = offsets[i][0];
        return offsets[i][2] + left;
    }

    private static int getHeight()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        int i = screens[0].source.getFrameIndex(sequence, frame) - 17;
        return offsets[i][1];
    }

    private static int getCenterX()
    {
        int sequence = screens[0].sequence;
        int frame = screens[0].frame;
        int i = screens[0].source.getFrameIndex(sequence, frame) - 17;
        int left = offsets[i][0];
        return (offsets[i][2] >> 1) + left;
    }

    private static void setRowHeight(int level, int rows)
    {
        scrollOffset = 0;
        visibleRows = rows;
        int start;
        if (level < 0)
        {
            start = 0;
        }
        else
        {
            start = levelStarts[level];
        }
        selectedIndex2 = start;
        fixedPointShift = start;
        // stageStepTable is indexed by gameMode and shifts the layer position up from a base of 7.
        screens[0].play(stageStepTable[gameMode] + 7, 1);
        screens[11].play(2, -1);
        menuHeight = sprites[2].getLineHeight();
        if (selectedIndex2 > itemCount)
        {
            selectedIndex2 = 0;
        }
        // Scrolls so the selection sits on the last visible row. visibleRows 5 and selectedIndex2 7
        // give scrollOffset 3.
        if (selectedIndex2 > visibleRows - 1)
        {
            scrollOffset = selectedIndex2 - (visibleRows - 1);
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
        GameScreen.cinematicLooping = looping;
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
        int ratio = (barValue << Config.fixedPointShift) / progressMax;
        int width = GameCanvas.fromFixed(barWidth * ratio);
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
                int hue = GameCanvas.fromFixed(GameCanvas.fixedMul(endHue - startHue << Config.fixedPointShift, ratio)) + startHue;
                int sat = GameCanvas.fromFixed(GameCanvas.fixedMul(endSat - startSat << Config.fixedPointShift, ratio)) + startSat;
                int val = GameCanvas.fromFixed(GameCanvas.fixedMul(endVal - startVal << Config.fixedPointShift, ratio)) + startVal;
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
                    int hueFixed = (hsv >> 16 & 0x1ff) << Config.fixedPointShift;
                    int saturation = GameCanvas.fixedDiv((hsv >> 8 & 0xff) << Config.fixedPointShift, GameCallback.MAX_255);
                    int value = GameCanvas.fixedDiv((hsv & 0xff) << Config.fixedPointShift, GameCallback.MAX_255);
                    if (hueFixed == 360)
                    {
                        hueFixed = 0;
                    }
                    // The hue splits into a sector index 0 to 5 and a fraction within it. Each
                    // sector decides which channel gets value, low, rising or falling.
                    int sector = GameCanvas.fixedDiv(hueFixed, GameCallback.DEG_60);
                    int sectorIndex = sector >> Config.fixedPointShift;
                    int fraction = sector - (sectorIndex << Config.fixedPointShift);
                    int low = GameCanvas.fixedMul(value, GameCanvas.fixedOne - saturation);
                    int falling = GameCanvas.fixedMul(value, GameCanvas.fixedOne - GameCanvas.fixedMul(saturation, fraction));
                    int rising = GameCanvas.fixedMul(value, GameCanvas.fixedOne - GameCanvas.fixedMul(saturation, GameCanvas.fixedOne - fraction));
                    int blue;
                    int green;
                    int red;
                    switch (sectorIndex)
                    {
                        case 0:
                            red = GameCanvas.fromFixed(GameCanvas.fixedMul(value, GameCallback.MAX_255));
                            green = GameCanvas.fromFixed(GameCanvas.fixedMul(rising, GameCallback.MAX_255));
                            blue = GameCanvas.fromFixed(GameCanvas.fixedMul(low, GameCallback.MAX_255));
                            break;
                        case 1:
                            red = GameCanvas.fromFixed(GameCanvas.fixedMul(falling, GameCallback.MAX_255));
                            green = GameCanvas.fromFixed(GameCanvas.fixedMul(value, GameCallback.MAX_255));
                            blue = GameCanvas.fromFixed(GameCanvas.fixedMul(low, GameCallback.MAX_255));
                            break;
                        case 2:
                            red = GameCanvas.fromFixed(GameCanvas.fixedMul(low, GameCallback.MAX_255));
                            green = GameCanvas.fromFixed(GameCanvas.fixedMul(value, GameCallback.MAX_255));
                            blue = GameCanvas.fromFixed(GameCanvas.fixedMul(rising, GameCallback.MAX_255));
                            break;
                        case 3:
                            red = GameCanvas.fromFixed(GameCanvas.fixedMul(low, GameCallback.MAX_255));
                            green = GameCanvas.fromFixed(GameCanvas.fixedMul(falling, GameCallback.MAX_255));
                            blue = GameCanvas.fromFixed(GameCanvas.fixedMul(value, GameCallback.MAX_255));
                            break;
                        case 4:
                            red = GameCanvas.fromFixed(GameCanvas.fixedMul(rising, GameCallback.MAX_255));
                            green = GameCanvas.fromFixed(GameCanvas.fixedMul(low, GameCallback.MAX_255));
                            blue = GameCanvas.fromFixed(GameCanvas.fixedMul(value, GameCallback.MAX_255));
                            break;
                        case 5:
                            red = GameCanvas.fromFixed(GameCanvas.fixedMul(value, GameCallback.MAX_255));
                            green = GameCanvas.fromFixed(GameCanvas.fixedMul(low, GameCallback.MAX_255));
                            blue = GameCanvas.fromFixed(GameCanvas.fixedMul(falling, GameCallback.MAX_255));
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
            int markerX = left + GameCanvas.fromFixed((barX + barWidth - left) * ((1000 - markerPermille << Config.fixedPointShift) / 1000));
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
        return itemIds != null ? itemFlags[selectedIndex2] & 0xfffffff : 0;
    }

    // Draws the level number and the percentage reached towards the next level.
    private static void drawLevelProgress(int x, int y)
    {
        int left = Math.max(x, 12);
        screens[6].source.drawFrame(GameCanvas.graphics, 97, left, y, 0);
        // The effect on screens[22] is attached only while it has no source, so it is not
        // restarted on every draw while the shown experience catches up.
        if (Actor.scoreDisplay != Actor.scoreGoal && screens[22].source == null)
        {
            screens[22].setSource(sprites[9]);
            screens[22].play(64, 1);
            screens[22].setOrigin(left, barY + 5);
        }
        int level = Actor.rankIndex;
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
            screens[6].source.drawFrame(GameCanvas.graphics, tens + 112, 116, 160, 0);
            screens[6].source.drawFrame(GameCanvas.graphics, units + 112, 121, 160, 0);
        }
        else
        {
            screens[6].source.drawFrame(GameCanvas.graphics, units + 112, 120, 160, 0);
        }
        if (hudMode != 9)
        {
            screens[6].source.drawFrame(GameCanvas.graphics, 100, left, y, 0);
            screens[6].source.drawFrame(GameCanvas.graphics, 111, left, y, 0);
            // Percent is progress within the current level's span; at level 0 it counts from zero.
            // Thresholds 300 and 500 with experience 420 give 120 of 200, which is 60 percent.
            int span = Actor.rankThresholds[Actor.rankIndex];
            int progress = Actor.scoreGoal;
            if (Actor.rankIndex > 0)
            {
                span -= Actor.rankThresholds[Actor.rankIndex - 1];
                progress -= Actor.rankThresholds[Actor.rankIndex - 1];
            }
            int percent = GameCanvas.fromFixed(GameCanvas.fixedDiv(progress, span) * 100);
            // Only two digits are drawn, and a tens digit of 0 is left out, so 7 percent shows as
            // a single digit.
            int percentTens = percent % 100 / 10;
            int percentUnits = percent % 10;
            if (percentTens != 0)
            {
                screens[6].source.drawFrame(GameCanvas.graphics, percentTens + 101, left - 8, y, 0);
            }
            SpriteSheet sheet = screens[6].source;
            Graphics graphics = GameCanvas.graphics;
            percentUnits += 101;
            sheet.drawFrame(graphics, percentUnits, left, y, 0);
        }
    }

   public static int rangeStart;
   public static int rangeEnd;
   public static int previousMode;
   public static int stateFrames;
   public static int stateTime;
   public static int savedFrame;
   public static int clearDelay;
   public static int direction;
   public static int targetY;
   public static int targetX;
   public static boolean targetEnabled;

   @Override
   public final void update2() {
      // Switch to the queued screen
      if (closing) {
         dispatchMessage(3);
         closing = false;
         entering = true;
         cursorX = gameMode;
         gameMode = nextScreen;
         nextScreen = -1;
      }
   
      if (entering) {
         entering = false;
         animFrame = 0;
         dispatchMessage(0);
         animState = 0;
      }
   
      if (active2) {
         if (direction == 0) {
            int key = GameCanvas.getPressedKey();
            if (key == 18 || key == 5 || key == 11) {
               pendingAction = 3;
               backPressed = true;
            }
         }
   
         advanceTurnTimer();
         // advanceTurnTimer can clear active2, and then the end is handled in this frame.
         if (!active2) {
            GameCanvas.refreshScreen();
            dispatchMessage(1);
         }
      } else {
         if (sprites != null) {
            if (sprites[2] != null) {
               sprites[2].paused = false;
            }
   
            if (sprites[1] != null) {
               sprites[1].paused = false;
            }
         }
   
         dispatchMessage(1);
      }
   
      animFrame++;
      animState += GameCanvas.frameDelta;
      MediaLayerPlayer.startPumping();
      if (MediaLayerPlayer.getPlayerState() != -1) {
         MediaLayerPlayer.getTrackDuration();
         MediaLayerPlayer.getPosition();
         MediaLayerPlayer.isPlaying(0);
      }
   
   }

   @Override
   final void render2() {
      // Starts at 2 so the breaks array has room for the leading -1 and the trailing length as
      // well as one entry per newline.
      int lineCount = 2;
      if (active2) {
         if (dirtyFlag2 || GameCanvas.forceRedraw) {
            dispatchMessage(2);
            screens[0].paint();
            int frame = screens[0].frame;
            int maxFrame = screens[0].getFrameCount() - 1;
            int frameId = screens[0].source.getFrameIndex(screens[0].sequence, frame);
            int size = screens[0].source.getFrameWidth(frameId);
            int offset = screens[0].source.getFrameX(frameId);
            // With a negative direction the reveal runs backwards and the band shrinks.
            if (direction < 0) {
               frame = maxFrame - frame;
            }
   
            // A single-frame animation would divide by zero, so it is treated as fully revealed.
            if (maxFrame == 0) {
               maxFrame = 1;
               frame = 1;
            }
   
            // Clip to the part of the frame that matches the current progress
            int visible = frame * size / maxFrame;
            // The visible band is centred in the frame. For example, size 200, frame 5 and
            // maxFrame 10 give visible 100, placed at offset + 160 + 50.
            GameCanvas.setClip(0, offset + 160 + (size - visible >> 1), 240, visible);
            sprites[3].setPalette(0);
            SpriteSheet font = sprites[3];
            Graphics g = GameCanvas.graphics;
            String text = drawText;
            int length = text.length();
   
            for (int i = 0; i < length; i++) {
               if (text.charAt(i) == '\n') {
                  lineCount++;
               }
            }
   
            // Positions of the line breaks, with -1 before the first line and the length after the last
            int[] breaks = new int[lineCount];
            breaks[0] = -1;
            int lines = 0;
   
            for (int i = 0; i < length; i++) {
               if (text.charAt(i) == '\n') {
                  lines++;
                  breaks[lines] = i;
               }
            }
   
            int count = lines + 1;
            breaks[count] = length;
            int lineHeight = font.getLineHeight() + font.getLineSpacing();
            // Centres the block of lines on y 190. For example, 3 lines of height 20 give top 170,
            // so the lines sit at 170, 190 and 210.
            int top = 190 - ((count - 1) * lineHeight >> 1);
   
            for (int line = 0; line < count; line++) {
               // Limits drawLine to the characters between this break and the next.
               SpriteSheet.scrollIndex = breaks[line] + 1;
               SpriteSheet.scrollOffset = breaks[line + 1];
               font.drawLine(g, text, 120, line * lineHeight + top, 3, false);
            }
   
            SpriteSheet.scrollIndex = -1;
            SpriteSheet.scrollOffset = -1;
            GameCanvas.setClip(0, 0, 240, 320);
            drawFooter(getCenterX() + 160);
            int savedY = pendingX;
            int savedX = pendingY;
            boolean savedEnabled = pendingFlag;
            // The clear runs with a fixed target, then the saved target is put back.
            setPendingTarget(-1, -3, true);
            drawSoftKeys();
            setPendingTarget(savedX, savedY, savedEnabled);
            // Redrawn again only when the flag is set or a redraw is forced.
            dirtyFlag2 = false;
         }
      } else {
         dispatchMessage(2);
         if (clearDelay <= 0) {
            drawSoftKeys();
         }
      }
   
   }

/**
 * All engine state sits in static fields, so the process holds one game state. Scripts live in
 * dataBytes as a stream of commands. Each command is an opcode byte, then a byte giving the
 * argument count in 16-bit words, then the arguments, which are read with GameCanvas.readShort.
 */
    public static Actor interlocutor;
    static MediaLayerPlayer sharedAnim;
    static int[][] taskTable;
    public static int selectedCategory;
    public static boolean messageShowing;
    public static int transitionArg;
    public static int musicTrack;
    static int savedState;
    static int previousState;
    public static int[] settings;
    public static int loadStep;
    public static int pendingGoal;
    public static int goalThreshold;
    public static int goalPassScript;
    public static int goalFailScript;
    public static int goalsDoneMask;
    public static int goalScore;
    public static boolean listVisible;
    static boolean forceRefresh;
    public static int markedCount;
    public static int listX;
    public static int listY;
    static int scriptBlocking;
    static int currentTask;
    public static boolean timerPaused;
    public static int listOffset;
    public static int listSelection;
    public static boolean varSevenOn;
    public static boolean focusMode;
    public static boolean targetMarkerOn;
    public static boolean sceneStarted;
    public static int[] scriptVars;
    public static int targetMarkerX;
    public static int targetMarkerY;
    public static int choiceCounter;
    public static boolean fadeActive;
    public static boolean sceneIntro;
    public static boolean cinematicBars;
    public static int timerMillis;
    public static int timerEndAction;
    public static int pendingMessages;
    public static int scriptSetting;
    public static int fadeStep;
    public static boolean playerAnimWait;
    public static boolean scriptDone;
    public static boolean scriptSwitchFlag;
    public static boolean skipAllowed;
    public static int gameState;
    public static MediaLayerPlayer[] uiAnims;
    static Actor[] objectActors;
    static Actor[] switchActors;
    static Actor player;
    public static int overrideState;
    public static int sceneTimer;

    private static boolean runScriptCommands() {
        int opcode = dataBytes[scriptPos] & 0xff;
        // Opcodes 153 and 119 take a counter from their first argument. At 1 or below, the command
        // runs as 119 with forceRefresh set, loading the room and rebuilding layers, actors and
        // camera at once. Above 1, 153 stays a blocking command and 119 loads without the refresh.
        if (repeatCount > 0 && (opcode == 153 || opcode == 119)) {
            forceRefresh = false;
            int count = 2;
            if (opcode == 153) {
                count = getCounter(GameCanvas.readShort(dataBytes, scriptPos + 2));
            } else if (opcode == 119) {
                count = getCounter(GameCanvas.readShort(dataBytes, scriptPos + 2));
            }
            if (count <= 1) {
                opcode = 119;
                forceRefresh = true;
            }
        }
        dispatch: while (true) {
            // Opcodes below 150 run one after another within this call
            while (repeatCount > 0 && opcode < 150) {
                switch (opcode) {
                    case 110:
                        {
                            short actorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short animId = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            Actor actor = Actor.findActorById(actorId);
                            // An unknown actor id skips the command. The message is built but not
                            // shown.
                            if (actor == null) {
                                new StringBuffer("Script_ActionSF_SetAnim: No actor with id (").append(actorId).append(")");
                                break;
                            }
                            if (actor.view != null) {
                                if (actor.type == 15) {
                                    Actor.applyState(0, actor);
                                }
                                if (actor.type == 17) {
                                    actor.animId = animId;
                                }
                                actor.view.play(animId, -1);
                            }
                            break;
                        }
                    case 111:
                        {
                            short index = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short value = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            if (index >= 0) {
                                switchActors[index].state[0] = value;
                            }
                            break;
                        }
                    case 112:
                        {
                            short index = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short value = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            // Opcode 112 also skips negative values.
                            if (index >= 0 && value >= 0) {
                                // Which parameter slot receives the value depends on the type: 53
                                // uses params[3], 54 and 55 use params[2], and other types ignore
                                // it.
                                switch (objectActors[index].type) {
                                    case 53:
                                        objectActors[index].state[3] = value;
                                        break;
                                    case 54:
                                        objectActors[index].state[2] = value;
                                        break;
                                    case 55:
                                        objectActors[index].state[2] = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 113:
                        {
                            short index = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short value = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            if (index >= 0) {
                                switch (objectActors[index].type) {
                                    case 53:
                                        objectActors[index].state[0] = value;
                                        break;
                                    case 54:
                                        // For type 54, a value of 1 breaks the object instead of
                                        // storing the value.
                                        if (value == 1) {
                                            Actor.setHitFlag(objectActors[index]);
                                            break;
                                        }
                                        objectActors[index].state[0] = value;
                                        break;
                                    case 55:
                                        objectActors[index].state[0] = value;
                                        break;
                                    case 56:
                                        objectActors[index].state[0] = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 115:
                        {
                            short actorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short x = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            short y = GameCanvas.readShort(dataBytes, scriptPos + 2 + 4);
                            short extra = GameCanvas.readShort(dataBytes, scriptPos + 2 + 6);
                            // When the fifth argument is 1, the actor moves now. Any other value
                            // queues the move as event 115 instead.
                            if (GameCanvas.readShort(dataBytes, scriptPos + 2 + 8) == 1) {
                                Actor actor = Actor.findActorById(actorId);
                                // Type 4 actors are locked around the move, and others are
                                // detached and reattached. The position change falls between the
                                // two steps.
                                if (actor.type == 4) {
                                    setMapFlag(actor, 1);
                                } else {
                                    clearCollisionTile(actor);
                                }
                                // Script coordinates are whole units and are shifted into fixed
                                // point here.
                                actor.worldX = x << Config.fixedPointShift;
                                actor.worldY = y << Config.fixedPointShift;
                                if (actor.type == 4) {
                                    setMapFlag(actor, 0);
                                } else {
                                    markTouchedRegion(actor);
                                }
                                Actor.resortInLayer(actor);
                                break;
                            }
                            drawPanel(115, actorId, x, y, extra);
                            break;
                        }
                    case 118:
                        playMusic(GameCanvas.readShort(dataBytes, scriptPos + 2));
                        break;
                    case 119:
                        {
                            loadRoom(GameCanvas.readShort(dataBytes, scriptPos + 2), false);
                            if (forceRefresh) {
                                refreshLayers();
                                refreshActors();
                                refreshCamera();
                                forceRefresh = false;
                            }
                            break;
                        }
                    case 120:
                        {
                            short mode = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            // Arguments 0, 2, 3 and 5 are read, and arguments 1 and 4 are skipped.
                            short first = GameCanvas.readShort(dataBytes, scriptPos + 2 + 4);
                            short second = GameCanvas.readShort(dataBytes, scriptPos + 2 + 6);
                            short third = GameCanvas.readShort(dataBytes, scriptPos + 2 + 10);
                            // Mode 1 fills task fields 2, 3 and 5 and then updates tasks. Any
                            // other mode only sets field 5 to 1.
                            if (mode == 1) {
                                taskTable[currentTask][2] = first;
                                taskTable[currentTask][3] = second;
                                taskTable[currentTask][5] = third;
                                updateTasks();
                                break;
                            }
                            taskTable[currentTask][5] = 1;
                            break;
                        }
                    case 121:
                        drawPanel(108, GameCanvas.readShort(dataBytes, scriptPos + 2) + 11, 0, -1, -1);
                        break;
                    case 122:
                        {
                            Actor actor = Actor.findActorById(GameCanvas.readShort(dataBytes, scriptPos + 2));
                            if (actor != null) {
                                // Only a second argument of 1 hides the actor. Any other value
                                // shows it. For type 16 actors, attachment follows visibility.
                                actor.hidden = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2) == 1;
                                if (actor.type == 16) {
                                    if (!actor.hidden) {
                                        markTouchedRegion(actor);
                                        break;
                                    }
                                    clearCollisionTile(actor);
                                }
                            }
                            break;
                        }
                    case 123:
                        drawPanel(120, GameCanvas.readShort(dataBytes, scriptPos + 2), -1, -1, -1);
                        break;
                    case 124:
                        hintStage = 2;
                        animFrame2 = 6;
                        setNextScreen(4);
                        break;
                    case 125:
                        drawPanel(122, GameCanvas.readShort(dataBytes, scriptPos + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 2), -1, -1);
                        break;
                    case 126:
                        drawTile(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 4), GameCanvas.readShort(dataBytes, scriptPos + 2 + 6),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 8), GameCanvas.readShort(dataBytes, scriptPos + 2 + 10),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 12), GameCanvas.readShort(dataBytes, scriptPos + 2 + 14),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 16), GameCanvas.readShort(dataBytes, scriptPos + 2 + 18),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 20), GameCanvas.readShort(dataBytes, scriptPos + 2 + 22),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 24), GameCanvas.readShort(dataBytes, scriptPos + 2 + 26),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 28), GameCanvas.readShort(dataBytes, scriptPos + 2 + 30),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 32), GameCanvas.readShort(dataBytes, scriptPos + 2 + 34));
                        break;
                    case 127:
                        showText(GameCanvas.readShort(dataBytes, scriptPos + 2), -1);
                        break;
                    case 128:
                        moveCamera(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 4), GameCanvas.readShort(dataBytes, scriptPos + 2 + 6),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 8), GameCanvas.readShort(dataBytes, scriptPos + 2 + 10));
                        break;
                    case 129:
                        // Player variant 0 uses arguments 0 to 3 and variant 1 uses arguments 4 to
                        // 7. Any other variant starts no dialog.
                        if (Actor.variant == 0) {
                            setDisplayTarget(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                    GameCanvas.readShort(dataBytes, scriptPos + 2 + 4), GameCanvas.readShort(dataBytes, scriptPos + 2 + 6));
                            break;
                        }
                        if (Actor.variant == 1) {
                            setDisplayTarget(GameCanvas.readShort(dataBytes, scriptPos + 2 + 8), GameCanvas.readShort(dataBytes, scriptPos + 2 + 10),
                                    GameCanvas.readShort(dataBytes, scriptPos + 2 + 12), GameCanvas.readShort(dataBytes, scriptPos + 2 + 14));
                        }
                        break;
                    case 130:
                        Actor.setActorState(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2));
                        break;
                    case 131:
                        Actor.removeById(GameCanvas.readShort(dataBytes, scriptPos + 2));
                        break;
                    case 132:
                        drawPanel(116, GameCanvas.readShort(dataBytes, scriptPos + 2), -1, -1, -1);
                        break;
                    case 133:
                        {
                            short varIndex = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short operation = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            short operand = GameCanvas.readShort(dataBytes, scriptPos + 2 + 4);
                            int value = scriptVars[varIndex];
                            // Operation 0 assigns, 1 adds and 2 subtracts. Any other operation
                            // writes the value back unchanged.
                            switch (operation) {
                                case 0:
                                    value = operand;
                                    break;
                                case 1:
                                    value += operand;
                                    break;
                                case 2:
                                    value -= operand;
                                    break;
                                default:
                                    break;
                            }
                            scriptVars[varIndex] = value;
                            // varSevenOn follows variable 7 only when it is assigned exactly 0 or
                            // 1. Adding or subtracting leaves the flag as it was.
                            if (varIndex == 7 && operation == 0) {
                                if (operand == 1) {
                                    varSevenOn = true;
                                    break;
                                }
                                if (operand == 0) {
                                    varSevenOn = false;
                                }
                            }
                            break;
                        }
                    case 134:
                        drawPanel(125, GameCanvas.readShort(dataBytes, scriptPos + 2), -1, -1, -1);
                        break;
                    case 135:
                        {
                            short doorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short doorState = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            Actor door = Actor.findActorById(doorId);
                            if (door == null) {
                                new StringBuffer("Script_ActionSF_SetDoorState: No door with id (").append(doorId)
                                        .append(")");
                                break;
                            }
                            door.state[2] = doorState;
                            break;
                        }
                    case 136:
                        setActorFacing(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 4));
                        break;
                    case 137:
                        Actor.spawnById(GameCanvas.readShort(dataBytes, scriptPos + 2));
                        break;
                    case 138:
                        checkSlots();
                        break;
                    case 139:
                        playSoundEffect(GameCanvas.readShort(dataBytes, scriptPos + 2));
                        break;
                    case 140:
                        {
                            Actor actor = Actor.findActorById(GameCanvas.readShort(dataBytes, scriptPos + 2));
                            if (actor != null && actor.type == 26) {
                                unlockItem(actor);
                            }
                            break;
                        }
                    case 141:
                        {
                            short mode = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short seconds = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            short endAction = GameCanvas.readShort(dataBytes, scriptPos + 2 + 4);
                            switch (mode) {
                                case 0:
                                    // One second is added before converting. For example, 5
                                    // seconds gives 6000 ms. The countdown of play's state 0
                                    // counts it (countdownActive) and the HUD shows it
                                    // (bonusUnlocked).
                                    actionCount2 = (seconds + 1) * 1000;
                                    bonusUnlocked = true;
                                    countdownActive = true;
                                    exitCode = endAction;
                                    screens[23].play(67, -1);
                                    break;
                                case 1:
                                    countdownActive = bonusUnlocked;
                                    break;
                                // Mode 2 shows the timer paused without resetting actionCount2.
                                // Mode 4 shows it without touching the pause state or the time
                                // left.
                                case 2:
                                    bonusUnlocked = true;
                                    countdownActive = false;
                                    screens[23].play(67, -1);
                                    break;
                                case 3:
                                    countdownActive = false;
                                    bonusUnlocked = false;
                                    actionCount2 = 0;
                                    break;
                                case 4:
                                    bonusUnlocked = true;
                                    screens[23].play(67, -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 142:
                        // Opcode 142 restores the previous Actor mode and leaves the script at
                        // once. It returns before the count is decremented.
                        Actor.currentMode = Actor.previousMode;
                        checkSlots();
                        return false;
                    case 143:
                        adjustRelationship(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2));
                        break;
                    case 144:
                        drawPanel(108, GameCanvas.readShort(dataBytes, scriptPos + 2), 1, -1, -1);
                        break;
                    case 145:
                        // Only an argument of exactly 1 sets the flag. Any other value clears it.
                        if (GameCanvas.readShort(dataBytes, scriptPos + 2) == 1) {
                            scriptSwitchFlag = true;
                            break;
                        }
                        scriptSwitchFlag = false;
                        break;
                    case 146:
                        queueReward(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2));
                        break;
                    case 147:
                        setState(27);
                        break;
                    case 148:
                        {
                            short x = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short y = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            // A third argument of 1 hides the marker. Otherwise it is shown at x
                            // and y, converted to fixed point.
                            if (GameCanvas.readShort(dataBytes, scriptPos + 2 + 4) == 1) {
                                followTarget = false;
                                break;
                            }
                            followTarget = true;
                            targetX = x << Config.fixedPointShift;
                            targetY = y << Config.fixedPointShift;
                            break;
                        }
                    case 149:
                        scriptSetting = GameCanvas.readShort(dataBytes, scriptPos + 2);
                        break;
                    default:
                        break;
                }
                repeatCount--;
                // Opcode 114 has no case in the switch above and does nothing there. Its call is
                // carried out below, after the count is taken.
                int isCall;
                if (opcode == 114) {
                    isCall = 1;
                } else {
                    isCall = 0;
                }
                // Once the last command has run and it was not a call, control returns to the
                // calling script if a frame is held. Otherwise repeatCount stays at zero and
                // the loop ends.
                if (repeatCount <= 0 && isCall == 0) {
                    if (stackTop >= 0) {
                        popScript();
                    }
                } else {
                    int prevPos = scriptPos;
                    // The position moves past a command only while commands remain. A call that
                    // was the script's last command leaves scriptPos on itself, so its frame saves
                    // that spot with a count of 0.
                    if (repeatCount > 0) {
                        // Command length is 2 header bytes plus 2 bytes per argument. For example,
                        // 115 with five arguments spans 12 bytes.
                        scriptPos += ((dataBytes[scriptPos + 1] & 0xff) << 1) + 2;
                    }
                    if (isCall != 0) {
                        // Save return position, remaining count and script id, then jump into the called script
                        if (stackTop < 9) {
                            // Frames go in slots 0 to 9, and stackTop starts below 0 when no
                            // caller is held. With all ten slots used, the call still jumps but
                            // saves no frame.
                            stackTop++;
                            // Frame layout: script position in the high 32 bits, remaining command
                            // count in bits 16 to 31, script id in bits 0 to 15. For example,
                            // position 0x120, 3 commands left and script 7 pack to
                            // 0x0000012000030007. The count comes from an unsigned byte, so it
                            // never reaches bit 31 and cannot sign-extend into the position.
                            scriptStack[stackTop] = (long) scriptPos << 32 | (repeatCount & 0xffff) << 16 | scriptLimit & 0xffff;
                        }
                        byte[] data = dataBytes;
                        // prevPos still points at the call command itself, so adding 2 reaches its
                        // first argument, the id of the script to enter.
                        prevPos += 2;
                        short scriptId = GameCanvas.readShort(data, prevPos);
                        scriptLimit = scriptId;
                        scriptPos = recordOffsets[scriptId];
                        // A script holds at most 255 commands, because its count is stored as an
                        // unsigned byte.
                        repeatCount = gameData[scriptId] & 0xff;
                    }
                }
                // The next command goes through the same counter test as at entry. Any other
                // opcode restarts the dispatch loop directly.
                if (repeatCount > 0) {
                    opcode = dataBytes[scriptPos] & 0xff;
                    if (opcode != 153 && opcode != 119) {
                        continue dispatch;
                    }
                    forceRefresh = false;
                    int count = 2;
                    if (opcode == 153) {
                        count = getCounter(GameCanvas.readShort(dataBytes, scriptPos + 2));
                    } else if (opcode == 119) {
                        count = getCounter(GameCanvas.readShort(dataBytes, scriptPos + 2));
                    }
                    if (count <= 1) {
                        opcode = 119;
                        forceRefresh = true;
                    }
                }
            }
            boolean finished;
            // Reaching here with commands left means the opcode is 150 or above. Only one such
            // command runs per call, and scriptPos and repeatCount stay on it.
            if (repeatCount > 0) {
                switch (opcode) {
                    case 150:
                        {
                            short actorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short animId = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            Actor actor = Actor.findActorById(actorId);
                            if (actor != null && actor.view != null) {
                                MediaLayerPlayer anim = actor.view;
                                anim.play(MediaLayerPlayer.noSelection, 1);
                                anim.play(animId, 1);
                                // Waiting on the animation is flagged for the player and for type
                                // 17 actors only.
                                if (actor == player) {
                                    playerAnimWait = true;
                                    break;
                                }
                                if (actor.type == 17) {
                                    playerAnimWait = true;
                                }
                            }
                            break;
                        }
                    case 151:
                        setDisplayTarget(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 4), GameCanvas.readShort(dataBytes, scriptPos + 2 + 6));
                        break;
                    case 152:
                        {
                            short actorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            setTickState(11, false);
                            player = Actor.findActorById(actorId);
                            Actor.applyState(0, player);
                            Actor.waitTimer = 500;
                            sceneTimer = 0;
                            sceneStarted = true;
                            sceneIntro = true;
                            screens[0].play(13, 1);
                            screens[0].setOrigin(120, 112);
                            startMinigame();
                            break;
                        }
                    case 153:
                        drawPanel(100, 0, GameCanvas.readShort(dataBytes, scriptPos + 2), -1, -1);
                        break;
                    case 154:
                        {
                            short actorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short index = GameCanvas.readShort(dataBytes, scriptPos + 2 + 2);
                            currentStage = actorId;
                            maxLevel = index;
                            setState(7);
                            break;
                        }
                    case 155:
                        // Only the second argument is used. The first is skipped.
                        showHint(GameCanvas.readShort(dataBytes, scriptPos + 2 + 2), false);
                        break;
                    case 156:
                        setScreenBounds(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 4), GameCanvas.readShort(dataBytes, scriptPos + 2 + 6),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 8));
                        break;
                    case 157:
                        setCameraBounds(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2),
                                GameCanvas.readShort(dataBytes, scriptPos + 2 + 4), GameCanvas.readShort(dataBytes, scriptPos + 2 + 6));
                        break;
                    case 158:
                        {
                            int optionCount = 0;
                            for (int option = 0; option < 6; option++) {
                                // The options are arguments 4 to 9, at byte offset 2 plus (option
                                // + 4) * 2, so option 0 sits at offset 10. Only positive ids are
                                // counted. The count matches the slots picked below only when the
                                // filled options come first.
                                if (GameCanvas.readShort(dataBytes, scriptPos + 2 + (option + 4 << 1)) > 0) {
                                    optionCount++;
                                }
                            }
                            int choice = GameCanvas.randomRange(0, optionCount);
                            // For a type 4 interlocutor, options are picked in turn by
                            // choiceCounter instead of at random.
                            if (interlocutor != null && interlocutor.type == 4) {
                                choice = choiceCounter % optionCount;
                                choiceCounter++;
                            }
                            byte[] data = dataBytes;
                            int base = scriptPos + 2;
                            choice += 4;
                            // The chosen option id goes first, then arguments 0 to 2 follow
                            // unchanged.
                            setDisplayTarget(GameCanvas.readShort(data, (choice << 1) + base), GameCanvas.readShort(dataBytes, scriptPos + 2),
                                    GameCanvas.readShort(dataBytes, scriptPos + 2 + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 4));
                            break;
                        }
                    case 159:
                        {
                            int choice = GameCanvas.randomRange(0, 2);
                            if (interlocutor != null && interlocutor.type == 4) {
                                // For a type 4 interlocutor, the choice between arguments 4 and 5
                                // follows the parity of variant plus choiceCounter. This case
                                // leaves the counter as it is.
                                choice = (interlocutor.variant + choiceCounter) % 2;
                            }
                            byte[] data = dataBytes;
                            int base = scriptPos + 2;
                            choice += 4;
                            setDisplayTarget(GameCanvas.readShort(data, (choice << 1) + base), GameCanvas.readShort(dataBytes, scriptPos + 2),
                                    GameCanvas.readShort(dataBytes, scriptPos + 2 + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 4));
                            break;
                        }
                    case 160:
                        {
                            short first = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            // The second value is argument 5, at byte offset 10.
                            short second = GameCanvas.readShort(dataBytes, scriptPos + 2 + 10);
                            Actor.applyState(0, player);
                            listOffset = 0;
                            listX = 6;
                            listY = 212;
                            listVisible = false;
                            listSelection = 0;
                            drawPanel(103, first, second, 0, -1);
                            break;
                        }
                    case 161:
                        fadeActive = true;
                        fadeStep = 0;
                        break;
                    case 162:
                        drawPanel(120, GameCanvas.readShort(dataBytes, scriptPos + 2), -1, -1, -1);
                        break;
                    case 163:
                        showPortrait(GameCanvas.readShort(dataBytes, scriptPos + 2), GameCanvas.readShort(dataBytes, scriptPos + 2 + 2), false);
                        break;
                    case 164:
                        {
                            short first = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            short second = GameCanvas.readShort(dataBytes, scriptPos + 2 + 10);
                            Actor.applyState(0, player);
                            listOffset = 0;
                            listX = 6;
                            listY = 212;
                            listVisible = false;
                            listSelection = 0;
                            drawPanel(103, first, second, 0, -1);
                            break;
                        }
                    case 165:
                        {
                            short actorId = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            scriptedMove = true;
                            Actor.focusId = actorId;
                            markTouchedRegion(Actor.findActorById(actorId));
                            break;
                        }
                    case 166:
                        {
                            short target = GameCanvas.readShort(dataBytes, scriptPos + 2);
                            // The walk start is kept in whole units, converted from the player's
                            // fixed-point position.
                            Actor.walkStartX = GameCanvas.fromFixed(player.worldX);
                            Actor.walkStartY = GameCanvas.fromFixed(player.worldY);
                            flagUi = true;
                            blackFade = false;
                            pendingAnim = target;
                            fadeTimer = 0;
                            break;
                        }
                    case 167:
                        clearActiveSprite(0);
                        loadSpritePack(9, false);
                        // Animation slot 18 is rebuilt from sprite 17 at 120,160 after pack 9
                        // loads. Slots 26 and 27 are repositioned only when both exist.
                        screens[18] = new MediaLayerPlayer(sprites[17], 120, 160);
                        screens[18].play(3, 1);
                        if (screens[26] != null && screens[27] != null) {
                            screens[26].setOrigin(GameCanvas.randomRange(30, 210), GameCanvas.randomRange(50, 270));
                            screens[26].play(17, 1);
                            screens[27].setOrigin(GameCanvas.randomRange(5, 235), GameCanvas.randomRange(15, 305));
                            screens[27].play(17, 1);
                            screens[27].setSpeed(3);
                        }
                        break;
                    default:
                        break;
                }
                // A false result together with scriptBlocking 1 marks the script as waiting on
                // this command.
                scriptBlocking = 1;
                finished = false;
            } else {
                scriptBlocking = 0;
                // The script ends only when nothing it started is still pending: no queued state,
                // message, fade, dialog or queued messages. Until then repeatCount stays at
                // zero, so each later call comes straight back here and returns true without
                // resetting.
                if (animFrame2 == -1 && !messageShowing && pendingAnim == 0 && pendingDialogs() == 0 && pendingMessages <= 0) {
                    scriptDone = true;
                    cinematicBars = false;
                    skipAllowed = false;
                    scriptRunning = false;
                    checkSlots();
                    resumeGame();
                }
                finished = true;
            }
            return finished;
        }
    }

    /**
     * Returns true when the pending goal completes and false while it must still wait. The labeled
     * blocks form a cascade: each goal enters at its own level and must then pass every check
     * below it.
     */
    private static boolean checkGoal() {
        boolean handled = false;
        complete: {
            checkMode24: {
                checkMode25: {
                    checkMode23: {
                        checkMode22: {
                            checkMode21: {
                                // Goals 0 and 6 wait out mode 26, a fade, then modes 21, 22, 23,
                                // 25 and 24, and goal 0 also waits out mode 20. Goal 1 waits on
                                // mode 21 or a fade, then 22, 23, 25 and 24. Goal 2 waits on 22,
                                // 23, 25 and 24. Goal 3 waits on 23, 25 and 24. Goal 5 waits on 25
                                // and 24. Goal 4 waits on 24 only.
                                switch (activeSlot) {
                                    case 0:
                                        if (screenState != 20 && pendingAnim == 0) {
                                            break;
                                        }
                                        return handled;
                                    case 1:
                                        break checkMode21;
                                    case 2:
                                        break checkMode22;
                                    case 3:
                                        break checkMode23;
                                    case 4:
                                        break checkMode24;
                                    case 5:
                                        break checkMode25;
                                    case 6:
                                        break;
                                    // Any other value, -1 included, skips every check and
                                    // completes at once.
                                    default:
                                        break complete;
                                }
                                if (screenState == 26 || pendingAnim != 0) {
                                    return handled;
                                }
                            }
                            if (screenState == 21 || pendingAnim != 0) {
                                return handled;
                            }
                        }
                        if (screenState == 22) {
                            return handled;
                        }
                    }
                    if (screenState == 23) {
                        return handled;
                    }
                }
                if (screenState == 25) {
                    return handled;
                }
            }
            if (screenState == 24) {
                return handled;
            }
        }
        // With selectedTarget set, completion moves toward animFrame2 6 instead of running a
        // result script, and the goal's bit stays clear.
        if (selectedTarget != -1) {
            phase = 2;
            animFrame2 = 6;
            setNextScreen(4);
        } else {
            // Goal n sets bit n. For example, goal 3 adds 8 to the mask.
            collectedMask |= 1 << activeSlot;
            // A score equal to the threshold counts as a pass.
            drawPanel(116, comboCount >= minigameArg0 ? minigameArg1 : minigameArg2, -1, -1, -1);
        }
        activeSlot = -1;
        return true;
    }

    /**
     * Counts the slots among the first 10 in which any of columns 4 to 7 has bit 0x800000 set. A
     * slot with several flagged columns counts once: the quiz questions answered. deck needs at
     * least 10 rows of at least 8 columns.
     */
    private static void countMarkedSlots() {
        int i = 0;
        markedCount = 0;
        for (; i < 10; i++) {
            if ((deck[i][4] & 0x800000) != 0 || (deck[i][5] & 0x800000) != 0 || (deck[i][6] & 0x800000) != 0
                    || (deck[i][7] & 0x800000) != 0) {
                markedCount++;
            }
        }
    }

    // === Sound, fades and the screens' own helpers ===

    /**
     * Plays sound id of pack "/5": the music that setTickState keeps in tickIndex on channel 0,
     * every other sound on channel 1. A looping sound plays until its channel is stopped.
     */
    static void setVisible(int id, boolean loop) {
        if (audioEnabled) {
            MediaLayerPlayer.queueTrack(id == tickIndex ? 0 : 1, id, loop ? 0 : 1, 0);
        }
    }

    /**
     * Fades out with fade 2, 4, 6 or 8, enters state when the screen is dark and fades back in;
     * the fade runs in the gameplay update.
     */
    static void setLayerPos(int state, int fade) {
        pendingAction2 = state;
        pendingAnim = fade;
        fadeTimer = 0;
    }

    private static void shakeScreen() {
        Actor.setShake(3, 1);
    }

    /**
     * Runs the event that triggerEvent took: its records from activeEventValue in dataBytes, as
     * many as activeEventFlags counts, until one waits in runScript.
     */
    private static void startEvent() {
        scriptPos = activeEventValue;
        repeatCount = activeEventFlags;
        headerStyle = 1;
        runScriptCommands();
    }

    /**
     * Debug cheat: every meeting scores its maximum.
     */
    private static void applyCheat() {
        Actor.score = Actor.maxScore;
    }

    private static void drawOverlay() {
        GameCanvas.setColor(-2144851936);
        GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
    }

    private static void finishTurn() {
        drawTrack();
        drawSlider();
    }

    private static void handleRetry() {
        drawSoftKeys();
    }

    /**
     * Number of cinematic tracks still running.
     */
    private static int getActiveCount() {
        int count = 0;
        for (int i = 0; i < cinematicCount; i++) {
            if (cinematicActive[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Restarts the command banner: shown at once when active, after 5 s otherwise.
     */
    private static void setBannerActive(boolean active) {
        bannerPhase = 0;
        bannerX = 240;
        bannerTimer = active ? 0 : 5000;
    }

    /**
     * Frees message slot of the command queue.
     */
    private static void clearLane(int id, int slot) {
        commandQueue[slot][0] = -1;
        activeCount--;
        if (activeIndex == slot) {
            activeIndex = -1;
        }
    }

    private static void setDirty(boolean dirty) {
        dirtyFlag3 = dirty;
    }

    private static void setDisplayMode(boolean right) {
        animator.setTransform(right ? 0 : 1);
    }

    private static void prepareRound() {
        energy = 0;
        hitCount = 0;
        streakCount = 0;
    }

    private static void moveActorTo(int id, int x, int y, int mode) {
        drawPanel(115, id, x, y, mode);
    }

    private static boolean isSlotReady(int slot) {
        return slot < 0 || slot >= cinematicCount || !cinematicActive[slot];
    }

    private static boolean isWaitingForInput(boolean held) {
        return held ? GameCanvas.isKeyHeld(5) || GameCanvas.isKeyHeld(11) : GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11);
    }

    // === Level loading ===

    /**
     * Also stops the script's countdown (op 141), so that a level left while it runs does not
     * end the next one.
     */
    private static void resetTimers() {
        resetTimer(false);
        countdownActive = false;
        bonusUnlocked = false;
        actionCount2 = 0;
    }

    /**
     * Empties the three message slots of the command queue.
     */
    private static void clearMessages() {
        commandQueue = new int[3][28];
        for (int i = 0; i < 3; i++) {
            commandQueue[i][0] = -1;
        }
        activeCount = 0;
        activeIndex = -1;
    }

    private static void resetDisplay(boolean messages) {
        setBannerActive(false);
        if (messages) {
            clearMessages();
        }
    }

    private static void resetActors() {
        activeNpcs = new int[] {-1, -1, -1, -1, -1};
    }

    private static void resetEvents() {
        eventQueue = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    }

    private static void refreshSlots() {
        trackedSlots = new int[][] {{-1}, {-1}, {-1}};
        trackedCount = 0;
    }

    private static void resetInput() {
        GameCanvas.clearKeys();
    }

    /**
     * Lists the characters of the level for both player variants, 8 ints each: actor id, skin,
     * outfit sheet and outfit frame, so that their sheets are marked for loading.
     */
    private static void resolveEntityList() {
        int count = 0;
        for (Actor a = Actor.layerHeads[1]; a != null; a = a.nextInLayer) {
            if (a.type == 4 || a.type == 15) {
                count++;
            }
        }
        spawnPositions = new int[count << 3];
        int pos = 0;
        for (Actor a = Actor.layerHeads[1]; a != null; a = a.nextInLayer) {
            if (a.type == 4 || a.type == 15) {
                for (int half = 0; half < 8; half += 4) {
                    spawnPositions[pos + half] = a.id;
                    spawnPositions[pos + half + 1] = a.state[1];
                    spawnPositions[pos + half + 2] = a.previewIndex;
                    spawnPositions[pos + half + 3] = a.state[4];
                }
                pos += 8;
            }
        }
    }

    // === Actor's requests ===

    /**
     * The blocking script command (150 to 167) that runScript is waiting on, or -1.
     */
    static int currentMenu() {
        return headerStyle == 1 && dataBytes != null ? dataBytes[scriptPos] & 0xFF : -1;
    }

    static void refreshHud() {
        hudRefreshFlag = true;
    }

    /**
     * Tracks a chasing or hiding actor in the first free of the three slots that
     * releaseTrackedSlot frees; with all three in use it is not tracked.
     */
    static void registerTrigger(Actor actor) {
        for (int slot = 0; slot < 3; slot++) {
            if (trackedSlots[slot][0] == -1) {
                trackedSlots[slot][0] = actor.id;
                trackedCount++;
                return;
            }
        }
    }

    // === The script commands of runScriptCommands ===

    private static int getCounter(int index) {
        return scriptVars[index];
    }

    private static void playMusic(int id) {
        setTickState(id, true);
    }

    private static void playSoundEffect(int id) {
        setVisible(id, false);
    }

    /**
     * Moves to room, the player keeping the position last stored for a warp.
     */
    private static void loadRoom(int room, boolean keep) {
        changeScreen(room, Actor.animState, Actor.phase, -1, 0, 0);
    }

    private static void refreshLayers() {
        for (int i = 0; i < layerKinds[chapter]; i++) {
            MediaLayerPlayer.resetLayer(i);
        }
    }

    private static void refreshActors() {
        Actor.initAllActors();
    }

    private static void refreshCamera() {
        battleTarget.followCamera();
    }

    private static void updateTasks() {
        hudRefreshFlag = true;
    }

    /**
     * Points the camera at x, y through an anchor actor, as a cinematic does.
     */
    private static void moveCamera(int x, int y, int a, int b, int c, int d) {
        Actor anchor = new Actor();
        anchor.id = -1;
        anchor.worldX = x << Config.fixedPointShift;
        anchor.worldY = y << Config.fixedPointShift;
        battleTarget.setTarget(anchor);
    }

    private static void setCameraBounds(int top, int left, int right, int bottom) {
        Actor.cameraMargins = new int[] {top, left, right, bottom};
    }

    private static void showPortrait(int actorId, int portrait, boolean right) {
        Actor actor = Actor.findActorById(actorId);
        if (actor != null) {
            actor.overlayView = new MediaLayerPlayer(Actor.portraits[portrait], right ? 240 : 0, 160);
        }
    }

    private static void setActorFacing(int actorId, int facing, int loops) {
        Actor actor = Actor.findActorById(actorId);
        if (actor != null) {
            actor.view.play(facing, loops);
        }
    }

    /**
     * Changes one character's relationship, the value that the dialogue's function 18 and the
     * text tokens \%A to \%G read.
     */
    private static void adjustRelationship(int who, int amount) {
        itemCounts[who] += amount;
    }

    private static void startMinigame() {
        sceneRunning = true;
        sceneFinished = false;
    }

    private static void loadSpritePack(int id, boolean alpha) {
        sprites[id] = createSprite(id, 1, alpha, false);
    }

    private static int pendingDialogs() {
        return activeCount;
    }

    private static void resumeGame() {
        paused = false;
    }

    private static void showText(int id, int actorId) {
        setDisplayTarget(id, actorId, 0, 0);
    }

	// Reset by the host after a destroy; nothing else reads them.
	static Object tileGrid, tileFlags, pendingList, shotImages, enemyImages, explosionImages,
			enemyEntities, recordNames, stageData, keyBuffer, keyFlags, introImage, introFrames, introText,
			introLines, pendingSpawnIds, levelInfo, cellGrid2, slotGrid, statusText, npcOn, stateTimers,
			slotCategory, slotFlags, scriptBytes, typeTable, keyAux, shortBuf, inputKeys, bitFlags,
			freeSlots, entityFlags, portraitImage, portraitFrames, eventData, scrollData;
	static int menuWidth, menuDepth, iconSelected, iconHover, iconNormal, idA, listSize, selectedSub,
			selectedPage, pickedEntry, scoreTarget, scoreBonus, timeBonus, finalScore, recordCount,
			recordIndex, puzzleX, puzzleY, puzzleWidth, puzzleHeight, puzzleState, puzzleTimer, puzzleMoves,
			puzzleScore, tileSize, emptyCol, emptyRow, swapFrom, swapTo, swapTimer, hintCol, hintRow,
			hintTimer, stageLimit, scriptChoice, lastIdx, listStart, listEnd, lastIndex, holdTime,
			holdLimit, stepTimer, sampleRate, pendingMode, blinkTimer2, slideOffset, slideTime, pressCount,
			timeoutTicks, tabIndex, frameCount, difficulty, selectedFlag, countA, sizeSum, pickedValue,
			countB, countC, blockState, layoutIndex, layoutState, lastTick, textLimit, itemCursor,
			shuffleCount, slotOffset, slotCursor, slotTotal, portraitX, portraitY, skipTimer, textSpeed,
			choiceIndex, choiceTimer, choiceResult, moodValue, relationValue, relationTarget, relationStep,
			relationTimer, relationMax, eventId, eventStep, eventTimer2, eventX, eventY, eventResult,
			touchX, touchY, touchState, softKeyLeft, softKeyRight, keyRepeat, keyHold, keyCode, dragDeltaX,
			dragDeltaY, dragTime, scrollPos, scrollMax;
	static boolean bonusStage, levelFailed, screenShake, gameOver, recordsLoaded, stageLoaded,
			showAll, clearedFlag, fadeDone, worldDirty, menuVisible, musicEnabled, cursorVisible, hintShown,
			rewardShown, shuffleDone, swapActive, swapDone, portraitShown, portraitFading, messageShown,
			waitInput, choiceActive, moodChanged, eventPending, eventShown, eventDone, eventSkipped,
			touchDown, touchReleased, clipEnabled, softKeysVisible, keyHeld, pointerPressed, pointerDragged,
			pointerReleased, pointerMoved, pointerCanceled, scrollUp, scrollDown, scrollLeft, scrollRight,
			scrollLocked, scrollEnded;
	static long lastTimestamp;
}
