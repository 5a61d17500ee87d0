package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class Actor implements LanguageCodes, Interactive {
	
	/*
	FIELDS
	*/
	
	private int[] lastCell;
	private int[] colOffsets;
	private int pathIndex;
	private int mapFlag;
	private int viewX;
	private int viewY;
	private int partE;
	private int partF;
	private short[] glyphWidths;
	private int pathLength;
	private byte[] glyphData;

	int kind; int flags; int[] stats; Actor next; int ownerId;
	Sprite renderer; boolean active;
	public static int difficulty;
	int screenX; int screenY; 
	public static int[] keyBuffer;
	int posX; int posY; public int variant;
	
	static int[] counters;
	
	static boolean flagReset;
	static boolean[][] blockedGrid = null;
	public static int bonusX, bonusY;
	static Actor[] entityLists = new Actor[7];
	public static int actionPoints = 0; public static int targetX, targetY;
	static int cooldownD = 0; static boolean highlight = false; public static boolean alerted = false;
	private static short[][] animTable2;
	static int tickCount, spawnCount;
	
	public static Actor[] activeUnits;
	static int cacheX, cacheY;
	static int cacheTargetX, cacheTargetY;
	
	
	
	/*
	METHODS
	*/
	
	private void aimAtPlayer() {
		int i = posY - Game.player.posY;
		if (posY - Game.player.posY < 0) {
			i = -(posY - Game.player.posY);
		}
		int j = posX - Game.player.posX;
		if (posX - Game.player.posX < 0) {
			j = -(posX - Game.player.posX);
		}
		if (i > j && posY > Game.player.posY) {
			stats[8] = 0;
		} else if (posX < Game.player.posX) {
			stats[8] = 2;
		} else {
			stats[8] = 3;
		}
		// Animation rows in animTable2 are grouped by 4 directions indexed by stats[8]. Offset 24
		// is idle, 0 is walk, 28 is run, and 6, 12 and 16 are the other actions.
		notifyRenderer(animTable2[stats[8] + 24][variant], -1);
	}
	
	static void resetStatics() {
		Game.triggerFlags = new boolean[28];
		initSlotOwners8();
		Game.activeEffects = new Effect[7];
		// An existing cache is kept, but slots 8 and 9 are always emptied.
		if (Game.effectCache == null) {
			Game.effectCache = new Effect[10];
		}
		Game.effectCache[8] = null;
		Game.effectCache[9] = null;
		blockedGrid = new boolean[7][30];
		Game.effectPool = new Effect[28];
		Game.overlayEffects = new Effect[14];
	}
	
	public static void clearCounters() {
		counters[0] = 0;
		counters[1] = 0;
		counters[2] = 0;
		counters[3] = 0;
	}
	
	/**
	 * Clears bit 0 after re-sorting, so each flagged actor is re-sorted once per flush.
	 */
	static void flushFlagged() {
		for (Actor actor1 = entityLists[1]; actor1 != null; actor1 = actor1.next) {
			if ((actor1.flags & 1) == 0) {
				continue;
			}
			resort(actor1);
			actor1.flags &= 0xfffffffe;
		}
	}
	
	/**
	 * -1 means no required key. Only the first 5 entries of keyBuffer are checked.
	 */
	private boolean hasTargetType() {
		if (stats[15] == -1) {
			return false;
		}
		for (int i = 0; i < 5; i++) {
			if (keyBuffer[i] == stats[15]) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isNearPlayer() {
		int i = 30;
		if (Game.characterType != 1 && Game.characterType == 3) {
			i = 36;
		}
		if ((posX - Game.player.posX < 0 ? -(posX - Game.player.posX) : posX - Game.player.posX) <= MathUtil.toFixed(i)) {
			if (posY > Game.player.posY) {
				if (posY - Game.player.posY <= MathUtil.toFixed(-6)) {
					return true;
				}
			} else {
				if (Game.player.posY - posY <= MathUtil.toFixed(66)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isOverlappingPlayer() {
		// True when the player lies within 20 units of the box stats[1] by stats[2] anchored at
		// this actor.
		if (posX - Game.player.posX <= MathUtil.toFixed(20) && Game.player.posX - (posX + MathUtil.toFixed(stats[1])) <= MathUtil.toFixed(20)) {
			if (posY - Game.player.posY <= MathUtil.toFixed(20) && Game.player.posY - (posY + MathUtil.toFixed(stats[2])) <= MathUtil.toFixed(20)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only gameMode 0 has bonus zones. Edges are excluded by the strict comparisons, and the scan
	 * stops at the first zone holding the player.
	 */
	private static boolean checkBonusPickup() {
		boolean flag = false;
		if (Game.gameMode == 0) {
			for (int i = 0; i < Game.levelActors.length; i++) {
				if (Game.levelActors[i].kind != 62) {
					continue;
				}
				Actor actor = Game.levelActors[i];
				if (actor.stats[0] == 1) {
					int j = MathUtil.fromFixed(Game.player.posX);
					int k = MathUtil.fromFixed(Game.player.posY);
					int l = MathUtil.fromFixed(actor.posX);
					int i1 = MathUtil.fromFixed(actor.posY);
					int j1 = l + actor.stats[1];
					int k1 = i1 + actor.stats[2];
					flag = k > i1 && k1 > k && j > l && j1 > j;
					if (flag) {
						bonusX = actor.stats[4];
						bonusY = actor.stats[5];
					}
					// stats[3] becomes 0 while the player is inside the zone and 1 otherwise.
					actor.stats[3] = flag ? 0 : 1;
				}
				if (flag) {
					return true;
				}
			}
		
		}
		return false;
	}
	
	private void updateAi() {
		if (isOnScreen()) {
			switch (stats[1]) {
				default: for (Actor actor = entityLists[1]; actor != null; actor = actor.next) {
					if (actor.kind == 2 || actor.kind == 1) {
						if (approxDistance(posX, posY, actor.posX, actor.posY) < MathUtil.toFixed(35)) {
							setState2(2);
							setState2(3);
							break;
						}
					}
				}
				break;
			case 2:
			case 3: // '\003'
				break;
			}
		}
		switch (stats[1]) {
		case 0: // '\0'
			if (renderer.isAnimationDone()) {
				int i = MathUtil.randomRange(0, 100);
				if (i < 25) {
					setState2(2);
				} else if (i < 50) {
					setState2(1);
				} else {
					playAnimation(0);
				}
			}
			break;
		case 1: // '\001'
			if (renderer.isAnimationDone()) {
				boolean flag1 = MathUtil.randomRange(0, 100) < 25;
				if (flag1) {
					setState2(2);
				} else {
					// Reverses direction: 0 and 3 swap, and 1 and 2 swap.
					switch (stats[2]) {
					case 0: // '\0'
						stats[2] = 3;
						break;
					case 1: // '\001'
						stats[2] = 2;
						break;
					case 2: // '\002'
						stats[2] = 1;
						break;
					case 3: // '\003'
						stats[2] = 0;
						break;
					}
					setState2(1);
				}
			} else if (renderer.frameIndex < 12 && renderer.frameIndex % 3 != 0) {
				if (stats[2] != 0 && stats[2] != 1) {
					stats[4] = 80;
				} else {
					stats[4] = -80;
				}
				if (stats[2] != 0 && stats[2] != 2) {
					stats[3] = 80;
				} else {
					stats[3] = -45;
				}
			} else {
				stats[4] = 0;
				stats[3] = 0;
			}
			break;
		case 2: // '\002'
			if (renderer.isAnimationDone()) {
				setState2(3);
			}
			break;
		case 3: // '\003'
			Actor actor1 = findEntity(stats[7]);
			if (actor1 != null) {
				if (approxDistance(posX, posY, actor1.posX, actor1.posY) > stats[6] >> 1) {
					stats[5] = 50;
				} else {
					stats[5] = -50;
				}
			}
			Actor actor2 = findEntity(stats[7]);
			if (actor2 == null || approxDistance(posX, posY, actor2.posX, actor2.posY) >= MathUtil.toFixed(20)) {
				break;
			}
			setState2(4);
			break;
		case 4: // '\004'
			if (renderer.isAnimationDone()) {
				setState2(0);
			}
			break;
		}
		posX += (MathUtil.frameTime * MathUtil.toFixed(stats[3])) >> 10;
		posY += (MathUtil.frameTime * MathUtil.toFixed(stats[4])) >> 10;
		stats[0] += (MathUtil.frameTime * MathUtil.toFixed(stats[5])) >> 10;
		// stats[0] is clamped to the range 0 to toFixed(200).
		if (stats[0] > MathUtil.toFixed(200)) {
			stats[0] = MathUtil.toFixed(200);
		} else if (stats[0] < 0) {
			stats[0] = 0;
		}
	}
	
	private void clearMoveFlag() {
		if (renderer.isAnimationDone()) {
			stats[5] = 0;
		}
	}
	
	/**
	 * Fires on release of key 17, not on press. Holding the key only shows animation 25.
	 */
	public static boolean tryTrigger(Actor actor) {
		boolean flag = false;
		if (actor != null) {
			if (MathUtil.isKeyDown(17)) {
				Game.sprites[26].setAnimation(25, -1);
			} else if (Game.promptFlag != 0) {
				Game.sprites[26].setAnimation(24, 1);
			}
			if (MathUtil.isKeyReleased(17)) {
				flag = true;
			}
		}
		return flag;
	}
	
	private void initPathing() {
		if (Game.pathfindingEnabled) {
			glyphData = Game.mapData;
			if (Game.pathfinder == null) {
				Game.pathfinder = new Pathfinder();
			}
			// A value of -1 in these fields means there is no path or target cell yet, which
			// forces a search on first use.
			lastCell = new int[2];
			colOffsets = new int[2];
			lastCell[0] = -1;
			lastCell[1] = -1;
			colOffsets[0] = -1;
			colOffsets[1] = -1;
			pathIndex = -1;
			mapFlag = 3;
			viewX = 10;
			viewY = 11;
			partE = 5;
			partF = 8;
			pathLength = -1;
			Game.pathfinder.setup(Sprite.getMapWidth(), Sprite.getMapHeight(), glyphData, viewX, viewY, partE, partF);
		}
	}
	
	private void updateState2() {
		if (stats[19] == 1) {
			// stats[20] counts down the chase time, after which the slot is released and a new
			// target is chosen.
			stats[20] -= MathUtil.frameTime;
			if (stats[20] <= 0) {
				releaseSlot();
				chooseTarget();
			}
		}
		switch (stats[5]) {
		case 0: // '\0'
			if (Game.alertLevel == 0) {
				notifyRenderer(animTable2[stats[8] + 24][variant], -1);
				break;
			}
			stats[20] -= MathUtil.frameTime;
			if (stats[20] <= 0) {
				chooseTarget();
			}
			break;
		case 1: // '\001'
		case 2: // '\002'
		{
			if (stats[19] != 1) {
				stats[20] -= MathUtil.frameTime;
				if (stats[20] <= 0) {
					chooseTarget();
				}
			}
			if (stats[18] == 2 && Game.alertLevel > 0) {
				break;
			}
			if (stats[18] == 3 && Game.alertLevel > 0) {
				if (Game.blockState != 0) {
					break;
				}
				if (Game.gameMode == 1 && ownerId != difficulty) {
					break;
				}
				stats[6] = MathUtil.fromFixed(Game.player.posX);
				stats[7] = MathUtil.fromFixed(Game.player.posY);
			}
			int i = Game.toTile(MathUtil.fromFixed(posX));
			int j = Game.toTile(MathUtil.fromFixed(posY));
			int k = Game.toTile(MathUtil.fromFixed(Game.player.posX));
			int l = Game.toTile(MathUtil.fromFixed(Game.player.posY));
			int i1 = Game.toTile(stats[6]);
			int j1 = Game.toTile(stats[7]);
			int k1 = Sprite.getMapWidth();
			int l1 = Sprite.getMapHeight();
			boolean flag = stats[14] == 1;
			if (!Game.pathfindingEnabled) {
				flag = false;
			}
			if (Game.alertLevel > 0 && approxDistance(posX, posY, Game.player.posX, Game.player.posY) < MathUtil.toFixed(50) && stats[18] == 3) {
				flag = false;
			}
			if (Game.alertLevel <= 0) {
				flag = false;
			}
			if (i < 0 || j < 0 || i >= k1 || j >= l1 || i1 < 0 || j1 < 0 || i1 >= k1 || j1 >= l1 || Game.pathfinder == null) {
				flag = false;
			}
			if (Game.gameMode != 1) {
				flag = false;
			}
			// Repathing runs only on the first search or when the target tile has changed. Even
			// then stats[17] spaces searches at least 1000 time units apart.
			if (flag && Game.pathfinder != null && (colOffsets[0] == -1 || i1 != colOffsets[0] || j1 != colOffsets[1])) {
				if (stats[17] > 0) {
					stats[17] -= MathUtil.frameTime;
				} else {
					lastCell[0] = i;
					lastCell[1] = j;
					colOffsets[0] = i1;
					colOffsets[1] = j1;
					cacheX = i;
					cacheY = j;
					cacheTargetX = i1;
					cacheTargetY = j1;
					byte[] abyte0 = extractTileWindow(glyphData, cacheX, cacheY, cacheTargetX, cacheTargetY);
					// The pathfinder is rebuilt on the local window each search, so findPath must
					// get cell coordinates relative to that window.
					Game.pathfinder.setup(100, 100, abyte0, viewX, viewY, partE, partF);
					Game.pathfinder.findPath(cacheX, cacheY, mapFlag, cacheTargetX, cacheTargetY);
					pathLength = Game.pathfinder.lastIndex + 1;
					glyphWidths = Game.pathfinder.path;
					pathIndex = pathLength - 1;
					stats[17] = 1000;
				}
			}
			int i2 = 0;
			int j2 = 0;
			if (flag) {
				i2 = -1;
				try {
					// Path entries encode a cell of the 100×100 window as x + y·100, and the
					// window is centred on lastCell with an offset of 50. For example, entry 5253
					// with lastCell (10,20) gives cell (13,22).
					int i3 = lastCell[0] - 50 + glyphWidths[pathIndex] % 100;
					int j3 = lastCell[1] - 50 + glyphWidths[pathIndex] / 100;
					j2 = j3;
					i2 = i3;
				} catch (Exception exception) {
					aimAtPlayer();
					setAction(0);
					j2 = -1;
				}
			} else {
				i2 = i1;
				j2 = j1;
			}
			if (i == i1 && j == j1) {
				if (stats[18] == 6 && Game.alertLevel > 0) {
					aimAtPlayer();
					setAction(0);
					break;
				}
				if (Game.trackingEnabled && ownerId == difficulty) {
					highlight = true;
				}
				if (stats[11] > 0) {
					if (findActor(stats[11], 1) == null) {
						setAction(0);
					}
					setAction(3);
					break;
				}
				if (Game.alertLevel > 0) {
					aimAtPlayer();
					setAction(0);
				}
				break;
			}
			int k3 = 90;
			if (stats[19] == 1) {
				k3 = 64;
			}
			int l3 = -1;
			if (stats[5] == 1) {
				// Speed is in units per 1024 time units. At 90 with frameTime 50 the step is 4,
				// and a short frame can round it to 0.
				l3 = (k3 * MathUtil.frameTime) >> 10;
			} else if (stats[5] == 2) {
				l3 = (stats[15] * MathUtil.frameTime) >> 10;
			}
			Game.assignLayer(this, 1);
			// Bit 0 asks flushFlagged to re-sort this actor. It is cleared there after the
			// re-sort.
			flags |= 1;
			if (flag && i == i2 && j == j2 && pathIndex > 0) {
				pathIndex--;
			}
			int i4 = posX;
			int j4 = posY;
			if (stats[19] != 1 && i2 == i && j2 == j) {
				stats[17] = 0;
			}
			// Each axis stops to attack (action 6) only when the player is within 2 tiles ahead on
			// that axis and the actor is chasing with an alert raised.
			if (i2 < i) {
				if ((l - j < 0 ? -(l - j) : l - j) <= 2 && k <= i && i - k <= 2 && (!Game.trackingEnabled || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posX -= MathUtil.toFixed(l3);
				stats[8] = 3;
			} else if (i2 > i) {
				if ((l - j < 0 ? -(l - j) : l - j) <= 2 && k >= i && k - i <= 2 && (!Game.trackingEnabled || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posX += MathUtil.toFixed(l3);
				stats[8] = 2;
			}
			if (j2 < j) {
				if ((k - i < 0 ? -(k - i) : k - i) < 2 && l < j && j - l <= 2 && (!Game.trackingEnabled || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posY -= MathUtil.toFixed(l3);
				stats[8] = 0;
			} else if (j2 > j) {
				if ((k - i < 0 ? -(k - i) : k - i) < 2 && l > j && l - j <= 2 && (!Game.trackingEnabled || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posY += MathUtil.toFixed(l3);
				stats[8] = 1;
			}
			// Outside gameMode 1 there is no pathfinding, so a step into a blocked tile is undone.
			if (Game.gameMode != 1 && Game.isBlocked(Game.toTile(MathUtil.fromFixed(posX)), Game.toTile(MathUtil.fromFixed(posY)))) {
				posX = i4;
				posY = j4;
			}
			if (flag) {
				int l4 = Game.toTile(MathUtil.fromFixed(posX));
				int i5 = Game.toTile(MathUtil.fromFixed(posY));
				if (l4 == i2 && i5 == j2 && pathIndex > 0) {
					pathIndex--;
				}
			}
			if (stats[5] == 1 && renderer.currentAnim != animTable2[stats[8] + 0][variant]) {
				notifyRenderer(animTable2[stats[8] + 0][variant], -1);
			} else if (stats[5] == 2 && renderer.currentAnim != animTable2[stats[8] + 0][variant]) {
				if (stats[23] < 120) {
					notifyRenderer(animTable2[stats[8] + 0][variant], -1);
				} else {
					notifyRenderer(animTable2[stats[8] + 28][variant], -1);
				}
			}
			break;
		}
		case 3: // '\003'
			if (stats[12] <= 0) {
				stats[12] = 0;
				Actor actor = findActor(stats[11], 1);
				stats[10]++;
				// Waypoints sit in the owner's stats in groups of 4 starting at index 0, with at
				// most 4 groups; a negative x ends the list. With stats[16] == 0 the route does
				// not loop and the actor idles; otherwise it wraps to the first waypoint.
				if (actor == null || stats[10] >= 4 || actor.stats[stats[10] * 4 + 0] < 0) {
					if (actor == null || actor.stats[16] == 0) {
						setAction(0);
						break;
					}
					stats[10] = 0;
				}
				stats[6] = actor.stats[stats[10] * 4 + 0];
				stats[7] = actor.stats[stats[10] * 4 + 1];
				// A flag of 1 for this waypoint makes the actor run there at speed 120 instead of
				// walking.
				if (actor.stats[stats[10] + 17] == 1) {
					stats[15] = 120;
					setAction(2);
				} else {
					setAction(1);
				}
			}
			stats[12] -= MathUtil.frameTime;
			break;
		case 4: // '\004'
			stats[16] -= MathUtil.frameTime;
			if (stats[16] <= 0) {
				setAction(1);
			}
			break;
		case 5: // '\005'
		{
			int j1 = Game.toTile(MathUtil.fromFixed(posX));
			int k1 = Game.toTile(MathUtil.fromFixed(posY));
			int l1 = Game.toTile(MathUtil.fromFixed(Game.player.posX));
			int i2 = Game.toTile(MathUtil.fromFixed(Game.player.posY));
			int k2 = Game.toTile(stats[6]);
			int l2 = Game.toTile(stats[7]);
			if (j1 != k2) {
				if (k2 < j1) {
					if ((i2 - k1 < 0 ? -(i2 - k1) : i2 - k1) < 2 && l1 < j1 && j1 - l1 <= 2) {
						break;
					}
				} else if ((i2 - k1 < 0 ? -(i2 - k1) : i2 - k1) < 2 && l1 > j1 && l1 - j1 <= 2) {
					break;
				}
			} else if (l2 < k1) {
				if ((l1 - j1 < 0 ? -(l1 - j1) : l1 - j1) < 2 && i2 < k1 && k1 - i2 <= 2) {
					break;
				}
			} else if ((l1 - j1 < 0 ? -(l1 - j1) : l1 - j1) < 2 && i2 > k1 && i2 - k1 <= 2) {
				break;
			}
			setAction(1);
			break;
		}
		case 6: // '\006'
			if (renderer.currentAnim == animTable2[stats[8] + 6][variant]) {
				if (renderer.isAnimationDone()) {
					setAction(4);
					break;
				}
				if (isSpecialStage()) {
					Game.sprites[28].setPosition(Game.player.screenX, Game.player.screenY - 41);
					Game.sprites[28].setAnimation(12, 1);
					break;
				}
				if (checkBonusPickup()) {
					targetX = MathUtil.toFixed(bonusX);
					targetY = MathUtil.toFixed(bonusY);
				} else {
					targetX = Game.player.posX;
					targetY = Game.player.posY;
					switch (stats[8]) {
					case 0: // '\0'
						targetY -= MathUtil.toFixed(30);
						break;
					case 1: // '\001'
						targetY += MathUtil.toFixed(30);
						break;
					case 2: // '\002'
						targetX += MathUtil.toFixed(30);
						break;
					case 3: // '\003'
						targetX -= MathUtil.toFixed(30);
						break;
					}
				}
				// The player is caught only when no action points remain.
				if (actionPoints <= 0) {
					alerted = true;
					Game.sprites[28].setPosition(Game.player.screenX, Game.player.screenY - 41);
					Game.sprites[28].setAnimation(MathUtil.randomRange(0, 4) + 4, 1);
					applyState(7, Game.player);
				}
			}
			break;
		case 7: // '\007'
			if (renderer.currentAnim == animTable2[stats[8] + 12][variant] && !renderer.isAnimationDone()) {
				int i1 = MathUtil.fromFixed(Game.player.posX);
				int j2 = MathUtil.fromFixed(Game.player.posY);
				int l3 = MathUtil.fromFixed(posX);
				int j4 = MathUtil.fromFixed(posY);
				int k5 = approxDistance(i1, j2, l3, j4);
				int l5 = l3 - i1;
				int j6 = j4 - j2;
				// Guards the division below when the actor stands on the player.
				if (k5 == 0) {
					k5 = 1;
				}
				// Scales the direction to a length of about 100 and then to 60, so the push speed
				// stays near 60 whatever the distance.
				l5 = (l5 * 100) / k5;
				j6 = (j6 * 100) / k5;
				l5 = (l5 * 60) / 100;
				j6 = (j6 * 60) / 100;
				int k6 = posX;
				int l6 = posY;
				posX += MathUtil.toFixed(l5 * MathUtil.frameTime) >> 10;
				posY += MathUtil.toFixed(j6 * MathUtil.frameTime) >> 10;
				updateScreenOffset();
				// The push is undone if it would enter a blocked tile or carry the actor outside
				// screen bounds 50–190 by 50–270.
				if (Game.isBlocked(Game.toTile(MathUtil.fromFixed(posX)), Game.toTile(MathUtil.fromFixed(posY))) || screenX < 50 || screenX > 190 || screenY < 50 || screenY > 270) {
					posX = k6;
					posY = l6;
				}
			} else {
				setAction(0);
			}
			break;
		case 8: // '\b'
			if (renderer.currentAnim != animTable2[stats[8] + 16][variant] && stats[28] == 0 || renderer.isAnimationDone()) {
				setAction(9);
			}
			break;
		case 9: // '\t'
			if (stats[16] > 0) {
				stats[16] -= MathUtil.frameTime;
				if (stats[16] <= 0) {
					if (stats[24] != -1) {
						Actor actor1 = findEntity(stats[24]);
						if (actor1 != null && Game.activeEventId == actor1.ownerId) {
							boolean flag1 = false;
							// Another actor of kind 12 in the same group that has not yet been
							// counted means the group is not finished. This one is then marked
							// counted and the event does not fire yet.
							for (Actor actor3 = entityLists[1]; actor3 != null; actor3 = actor3.next) {
								if (actor3.kind != 12 || actor3 == this) {
									continue;
								}
								if (actor3.stats[24] == stats[24] && actor3.stats[25] == 0) {
									flag1 = true;
									stats[25] = 1;
									break;
								}
							}
							
							// Only the last remaining actor of the group fires the event and
							// clears the alert state.
							if (!flag1) {
								if (actor1.stats[3] != -1) {
									Game.triggerEvent(actor1.stats[3]);
								}
								Game.resetAlert();
								Game.activeEventId = -1;
								Game.alertLevel = 0;
								flagReset = false;
								Game.player.stats[11] = -1;
							}
						}
					}
					active = true;
					unlink();
				}
			}
			break;
		case 10: // '\n'
			if (renderer.isAnimationDone()) {
				setAction(0);
				stats[27] = 0;
			}
			break;
		}
	}
	
	// Octagonal approximation of the distance between two points.
	public static int approxDistance(int i, int j, int k, int l) {
		int i1 = 0;
		int j1 = i - k;
		int k1 = j - l;
		if (j1 < 0) {
			j1 = -j1;
		}
		if (k1 < 0) {
			k1 = -k1;
		}
		if (k1 < j1) {
			int l1 = j1;
			j1 = k1;
			k1 = l1;
		}
		if (k1 != 0) {
			i1 = ((j1 * j1 * 110) / k1 >> 8) + k1;
		}
		return i1;
	}
}
