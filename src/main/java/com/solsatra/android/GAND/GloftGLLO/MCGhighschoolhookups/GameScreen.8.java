package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Holds the game state as static fields. applyOption writes it into the 593-byte "HUHS" record and
 * readSave reads it back. Both use the same fixed byte offsets, so any offset change must be made
 * in both methods.
 */
public final class GameScreen extends GameCanvas implements GameCallback
{
	public static int selectedIndex;
	public static int currentMode;
	static int[][] commandQueue;
	public static int gameMode;
	public static int phase;
	public static boolean debugLogging;
	public static boolean audioEnabled;
	public static int collectedMask;
	public static byte[] cachedSave;
	public static boolean fastMode;
	public static boolean hasBonus;
	public static boolean hasSave;
	public static boolean bonusActive3;
	static int activeCount;
	static int activeIndex;
	public static boolean bonusUnlocked;
	public static boolean bonusPending;
	public static boolean storedFlag;
	public static int currencyMode;
	public static boolean defaultPending;
	public static boolean resetRequested;
	public static boolean storedOption;
	public static boolean bonusUnlocked2;
	public static String playerName;
	public static int characterId;
	public static int[] activeSlots;
	public static int flagBits;
	public static int[] accessoryBits;
	public static int[] itemCounts;
	public static int lifetimeA;
	public static int lifetimeB;
	public static boolean hintDisabled;
	public static int bonusCount2;
	public static int levelIndex2;
	public static boolean progressFlag;
	public static int actionCount2;
	public static boolean dirtyFlag3;
	public static int exitCode;
	public static int coinTotal;
	public static int chapterId;
	public static int bonusX;
	public static int autosaveSlot;
	public static int armorBits;
	public static boolean cheatFlag;
	public static int chapter;
	public static boolean busy2;
	public static int lastKey;
	public static MediaLayerPlayer[] screens;
	static Actor[] activeActors;
	static Actor[] enemySlots;
	public static String errorLog;
	public static int[] rankTable;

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
				buf1[220] = (byte)Actor.animFrame2;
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
				int i1 = Actor.buildSlotMask(true);
				buf1[226] = (byte)(i1 >> 24);
				buf1[227] = (byte)(i1 >>> 16);
				buf1[228] = (byte)(i1 >>> 8);
				buf1[229] = (byte)i1;
				i1 = Actor.buildSlotMask(false);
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
						currentMode = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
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
						enemySlots[i2].selectedIndex = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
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
						activeActors[i4].selectedIndex = (buf2[i] & 0xFF) << 24 | (buf2[i + 1] & 0xFF) << 16 | (buf2[i + 2] & 0xFF) << 8 | buf2[i + 3] & 0xFF;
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
						Actor.animFrame2 = cachedSave[220];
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
					Actor.animFrame2 = cachedSave[220];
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
						Actor.addSlotBits((cachedSave[226] & 0xFF) << 24 | (cachedSave[227] & 0xFF) << 16 | (cachedSave[228] & 0xFF) << 8 | cachedSave[229] & 0xFF, z);
						Actor.addSlotBits((cachedSave[230] & 0xFF) << 24 | (cachedSave[231] & 0xFF) << 16 | (cachedSave[232] & 0xFF) << 8 | cachedSave[233] & 0xFF, false);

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
}
