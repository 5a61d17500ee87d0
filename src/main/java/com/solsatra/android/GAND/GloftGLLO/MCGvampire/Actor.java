package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * Scene actor kept in one of the seven sorted lists in entityLists. Movement and AI state are
 * static, so they describe one controlled actor at a time.
 */
final class Actor implements LanguageCodes, Drawable2, Interactive
{
	// Shared movement and AI state
	static boolean goalReached;
	static int mapWidth;
	static int mapHeight;
	// Reset by GloftVAMP with the rest; keyCount is the dialogue scripts' key counter (function 9)
	static int screenOffsetY;
	static int cameraX;
	static int cameraY;
	static boolean wasHit;
	static boolean hasFocus;
	static int pendingItem = -1;
	static int mode;
	static int lives;
	static int pendingCount;
	static int pendingIndex;
	static int keyCount;
	static boolean flagReset;
	static boolean blocked;
	static int moveMode;
	static int counter = 0;
	// Sorted entity lists, one per bucket
	static Actor[] entityLists = new Actor[7];
	static int aiState;
	static int facingDirection = 2304;
	static int heldKeys;
	static int gauge;
	public static int pendingEvent = 6;
	static int zLevel;
	// Animation ids by row (action and facing) and variant 0-4. The tree holds none of the values,
	// so both tables start at animation 0 throughout, but for the stairs' rows set below.
	public static final short[][] animTable = new short[226][5];
	static {
		// The stairs' steps (moveMode 1 to 3, by facing) are their own animations, 1 to 3, as
		// the player's state 8 waits for each to end.
		for (int row = 0; row < 4; row++) {
			java.util.Arrays.fill(animTable[55 + row], (short)1);
			java.util.Arrays.fill(animTable[63 + row], (short)2);
			java.util.Arrays.fill(animTable[67 + row], (short)3);
		}
	}
	public static int maxHealth = 100;

	Sprite renderer;
	// Links in the sorted list; bucket index stored in each entity
	Actor next;
	private Actor prev;
	int kind;
	int posX;
	int ownerId;
	int groupId;
	public int variant;
	int posY;
	int frame;
	int mode2;
	int screenX;
	int[] stats;
	int screenY;
	private int offsetX;
	private int offsetY;
	private int sortKey;
	/**
	 * -1 means the actor is not in any list; insertIntoBucket sets it and resort reads it to
	 * re-insert into the same list.
	 */
	int bucket = -1;

	/**
	 * Switches the shared AI state, adjusts the gauge for the new state and runs any one-shot
	 * attack or grab action for the entity.
	 */
	static void setPlayerState( int state, Actor entity)
	{
		if (state == 7)
		{
			// The sound plays only on entering state 7, not on every call while already in it.
			if (aiState != 7)
				if (Game.player.groupId == 0)
					Game.playSound(30);
				else
					Game.playSound(31);
		}
		// A blow lands: the grace time starts, in which the player blinks and takes no knock-back.
		if (state == 7 && aiState != 7)
			actionPoints = 1000;

		// Re-entering the same state still refreshes the animation once the held keys stop
		// covering the facing direction. State 3 keeps the old held keys.
		if ((aiState != state) || ((heldKeys & facingDirection) == 0))
		{
			aiState = state;
			if (state != 3)
				heldKeys = facingDirection;
			if (entity.renderer != null)
				Actor.updateAnimation( entity.renderer);
		}
		int v91 = MathUtil.scaleByTime(75, MathUtil.frameTime);
		int SPEED = MathUtil.toFixed( 4) / 43;
		int maxChase = MathUtil.toFixed( 8) / 43;
		// goalReached is checked after flagReset, so it overrides the 147 cap with 12.
		if (flagReset) maxChase = 147;
		if (goalReached)
		{
			maxChase = 12;
			SPEED = 12;
		}
		switch (aiState)
		{
			case 0:{
				mapWidth = 0;
				gauge = 0;
				break;
			}
			case 1:{
				// Accelerates each frame and clamps at SPEED. State 2 below adds twice this amount
				// and clamps at maxChase instead.
				gauge += (MathUtil.toFixed( v91) / 1849);
				if (gauge > SPEED)
					gauge = SPEED;
				break;
			}
			case 2:{
				mapWidth = 0;
				gauge += (MathUtil.toFixed( (v91<<1)) / 1849);
				if (gauge > maxChase)
					gauge = maxChase;
				break;
			}
			case 3:
			case 4:{
				mapWidth = 0;
				// States 3 and 4 decelerate by the same step and never go below zero.
				gauge -= (MathUtil.toFixed( v91) / 1849);
				if (gauge < 0)
					gauge = 0;
				break;
			}
			case 6:{
				Game.moveFlag = false;
				mapWidth = 0;
				break;
			}
			case 7:
			case 9:
			case 17:{
				mapWidth = 0;
				gauge = 0;
				break;
			}
			case 8:{
				// With both caps at 12 (goalReached), the gauge becomes 8 in moveMode 3 and 12
				// otherwise.
				if (moveMode == 3)
				{
					gauge = (maxChase + SPEED) / 3;
				}
				else
				{
					gauge = (maxChase + SPEED) / 2;
				}
				break;
			}
			case 11:{
				resetStunned();
				Actor T = Actor.findEntity(entity.stats[11]);
				if (T != null && T.kind == 12)
				{
					Actor.faceTowards(entity, T);
					int Ex = MathUtil.fromFixed(Game.player.posX);
					int Ey = MathUtil.fromFixed(Game.player.posY);
					int Sx = MathUtil.fromFixed(T.posX);
					int Sy = MathUtil.fromFixed(T.posY);
					// Dx and Dy are the unit direction from target to player scaled to 100. Target
					// at (100,100), player at (200,100) and dist 100 give Dx 100, Dy 0, so Rx is
					// 115 and Ry is 100.
					int dist = Actor.approxDistance( Ex, Ey, Sx, Sy);
					int Dx = (Ex - Sx) * 100 / dist;
					int Dy = (Ey - Sy) * 100 / dist;
					// Point 15% of the way from the target towards the player
					int Rx = Dx * 15 / 100 + Sx;
					int Ry = Sy + Dy * 15 / 100;
					// The offsets and stats[15]/[16] hold the same goal point, one relative to the
					// current position and one absolute in fixed point.
					Game.player.offsetX = MathUtil.toFixed( Rx) - Game.player.posX;
					Game.player.offsetY = MathUtil.toFixed( Ry) - Game.player.posY;
					Game.player.stats[5] = Game.toTile(MathUtil.fromFixed(Game.player.posX));
					Game.player.stats[6] = Game.toTile(MathUtil.fromFixed(Game.player.posY));
					Game.player.stats[15] = MathUtil.toFixed( Rx);
					Game.player.stats[16] = MathUtil.toFixed( Ry);
					Game.player.stats[14] = 250;
					Game.player.renderer.setAnimation( Actor.animTable[animRowOffset() + 119][Game.player.variant], 1);
					Game.player.stats[17] = 0;
					Game.playSound(32);
				}
				break;
			}
			case 12:{
				entity.stats[13] = 1;
				entity.stats[12] = 1250;
				Actor T = Actor.findEntity(entity.stats[11]);
				if (T != null && T.kind == 12)
				{
					Actor.faceTowards(entity, T);
					Game.hudSprites[28].setPosition(T.screenX, T.screenY - 41);
					Game.hudSprites[28].setAnimation(MathUtil.random( 0, 4) + 0, 1);
					Game.playSound(32);
					T.takeDamage(10);
				}
				entity.renderer.setAnimation( Actor.animTable[animRowOffset() + 107][entity.variant], 1);
				break;
			}
			case 13:{
				entity.stats[13] = 2;
				entity.stats[12] = 1250;
				Actor T = Actor.findEntity(entity.stats[11]);
				if (T != null && T.kind == 12)
				{
					Actor.faceTowards(entity, T);
					Game.hudSprites[28].setPosition(T.screenX, T.screenY - 41);
					Game.hudSprites[28].setAnimation(MathUtil.random( 0, 4) + 0, 1);
					T.takeDamage(10);
					Game.playSound(32);
				}
				entity.renderer.setAnimation( Actor.animTable[animRowOffset() + 107][entity.variant], 1);
				break;
			}
			case 14:{
				entity.stats[13] = 0;
				entity.stats[12] = 1250;
				Actor T = Actor.findEntity(entity.stats[11]);
				if (T != null && T.kind == 12)
				{
					Actor.faceTowards(entity, T);
					Game.hudSprites[28].setPosition(T.screenX, T.screenY - 41);
					Game.hudSprites[28].setAnimation(MathUtil.random( 0, 4) + 4, 1);
					T.takeDamage(10);
					final int targetOwner = T.ownerId;
					// Find the entity of kind 11 (subtype 5) linked to the target's owner
					Actor linked = null;
					// Linear scan of list 1 for a kind-11 actor with stats[0] 5 and stats[1] equal
					// to the target's owner. It stops at the first match, or at null.
					for ( linked = Actor.entityLists[1]; (linked != null) && ((linked.kind != 11) || (linked.stats[0] != 5) || (linked.stats[1] != targetOwner)); linked = linked.next)
					{
					}
					if (linked != null)
					{
						linked.stats[4] = 1;
						linked.frame = 150;
						// frame changed, so the list position is rechecked before the remaining
						// stats are set.
						Actor.resort(linked);
						linked.stats[6] = 0;
						linked.stats[5] = -84;
					}
					Game.playSound(32);
				}
				entity.renderer.setAnimation( Actor.animTable[animRowOffset() + 111][entity.variant], 1);
				break;
			}
			case 15:{
				resetStunned();
				entity.stats[13] = 4;
				entity.stats[12] = 1250;
				Actor T = Actor.findEntity(entity.stats[11]);
				boolean b = false;
				if (T != null && T.kind == 12)
				{
					Actor.faceTowards(entity, T);
					Game.hudSprites[28].setPosition(T.screenX, T.screenY - 41);
					Game.hudSprites[28].setAnimation(MathUtil.random( 0, 4) + 8, 1);
					b = T.takeDamage(100);
					Game.playSound(32);
				}
				// b is only true when T was found and takeDamage returned true, so T is non-null
				// in this branch.
				if (b)
				{
					// The chosen side picks a mirrored pair of animations. stats[8] gets 3 or 2 to
					// match the pair.
					boolean playerLeft = Game.player.posX <= T.posX;
					// The player is snapped onto the target before the paired animations start.
					Game.player.posX = T.posX;
					Game.player.posY = T.posY;
					int pa = -1;
					int ea = -1;
					int eb = 0;
					if (Game.player.mode2 == 6)
					{
						if (T.mode2 == 6)
						{
							if (playerLeft)
							{
								pa = 78;
								ea = 81;
								eb = 3;
							}
							else
							{
								pa = 79;
								ea = 80;
								eb = 2;
							}
						}
						else if (playerLeft)
						{
							pa = 76;
							ea = 142;
							eb = 3;
						}
						else
						{
							pa = 77;
							ea = 141;
							eb = 2;
						}
					}
					else if (T.mode2 == 6)
					{
						if (playerLeft)
						{
							pa = 136;
							ea = 82;
							eb = 3;
						}
						else
						{
							pa = 135;
							ea = 83;
							eb = 2;
						}
					}
					else if (playerLeft)
					{
						if (MathUtil.random(0, 10) <= 4)
						{
							pa = 131;
							ea = 138;
							eb = 2;
						}
						else
						{
							pa = 133;
							ea = 140;
							eb = 3;
						}
					}
					else if (MathUtil.random(0, 10) <= 4)
					{
						pa = 132;
						ea = 137;
						eb = 3;
					}
					else
					{
						pa = 134;
						ea = 139;
						eb = 2;
					}
					T.stats[8] = eb;
					entity.renderer.setAnimation( pa, 1);
					T.renderer.setAnimation( ea, 1);
					T.stats[28] = 1;
				}
				else
				{
					entity.renderer.setAnimation( Actor.animTable[animRowOffset() + 115][entity.variant], 1);
				}
				break;
			}
			case 18:{
				updateAnimation( entity.renderer);
				break;
			}
			case 19:{
				Actor found;
				for (found = Actor.entityLists[1]; found != null && found.kind != 10; found = found.next)
				{
				}
				if (found != null)
				{
					if (found.posX < entity.posX)
						entity.renderer.setAnimation( 241, 1);
					else
						entity.renderer.setAnimation( 239, 1);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Only re-inserts when e is out of order with a neighbour, so an unchanged key costs two
	 * comparisons.
	 */
	static void resort(Actor e) {
		if (((e.next != null) && (e.computeSortKey() > e.next.computeSortKey())) || ((e.prev != null) && (e.computeSortKey() < e.prev.computeSortKey()))) {
			// The bucket is read before unlink so e goes back into the same list.
			int L = e.bucket;
			e.unlink();
			Actor.insertIntoBucket(e, L);
		}
	}

	// Inserts e into bucket s, keeping the list ordered by sort key
	static void insertIntoBucket(Actor e, int s) {
		e.bucket = s;
		e.sortKey = e.computeSortKey();
		Actor prev = null;
		Actor cur = Actor.entityLists[s];
		while (cur != null && e.sortKey > cur.computeSortKey()) {
			prev = cur;
			cur = cur.next;
		}
		e.prev = prev;
		e.next = cur;
		if (prev == null) Actor.entityLists[s] = e;
		else prev.next = e;
		if (cur != null) cur.prev = e;
	}

	// Picks the animation row from the AI state and facing direction and starts it on s.
	static void updateAnimation( Sprite s)
	{
		int idx = 0;
		int loopMode = 1;
		// Cleared on every call. After this it changes only through the runTrigger calls below.
		goalReached = false;
		if (Game.player.mode2 == 5)
		{
			for (int i = 0; i < Game.actors.length; ++i)
				if (Game.actors[i].kind == 65)
					runTrigger(Game.actors[i]);
		}
		// Nothing is chosen or started unless the player's stats[18] is -1.
		if (Game.player.stats[18] == -1)
		{
			if (aiState != 3)
				heldKeys = facingDirection;
			// Directions 0 to 3 come from the facing switch. An unknown facing falls back to 0, or
			// 44 when goalReached.
			int dirStart = goalReached ? 44 : 0;
			switch (facingDirection) {
				case 1028:
					break;
				case 2304:
					idx = 1;
					break;
				case 4242:
					idx = 3;
					break;
				case 8776:
					idx = 2;
					break;
				default:
					idx = dirStart;
					break;
			}
			switch (aiState)
			{
				case 0:
					if (goalReached)
						idx = (idx == 0) ? 43 : 44;
					if (flagReset)
						idx += 181;
					loopMode = -1;
					break;
				case 1:
					if (goalReached)
						idx = 43;
					else
						idx += 12;
					loopMode = -1;
					break;
				case 2:
					if (!goalReached) {
						if (flagReset) {
							if (Game.player.groupId == 4)
								idx += 163;
							else
								idx += 44;
						}
						else
							idx += 44;
					}
					else {
						idx = 43;
					}
					loopMode = -1;
					break;
				case 3:
					idx += 48;
					loopMode = -1;
					break;
				case 4:
					idx += 71;
					break;
				case 6:
					if (goalReached)
						idx = 43;
					else if ((gauge == 183) && (Game.player.groupId == 4))
						idx += 163;
					else if ((gauge != 64) && (gauge != 18))
						if ((gauge == 183) || (gauge == 120))
							idx += 44;
						else if (gauge < 64)
							idx += 12;
						else
							idx += 44;
					else
						idx += 12;
					loopMode = -1;
					break;
				case 7:
					idx += 24;
					break;
				case 8:
					switch (moveMode)
					{
						case 1:
							idx += 55;
							break;
						case 2:
							idx += 63;
							loopMode = -1;
							break;
						case 3:
							idx += 67;
							break;
						default:
							loopMode = -1;
							break;
					}
					break;
				case 9:
					idx += 143;
					break;
				case 17:
					// Absolute rows that replace the direction offset.
					if (facingDirection == 1028 || facingDirection == 2304)
						idx = 169;
					else
						idx = 170;
					break;
				case 18:
					idx += 181;
					loopMode = -1;
					break;
				default:
					loopMode = -1;
					break;
			}
			// When goalReached, idx is passed straight to the sprite with loop -1, bypassing
			// animTable and the bounds and frozen checks.
			if (goalReached) {
				s.setAnimation(idx, -1);
			}
			else if ((animTable[idx][Game.player.variant] != s.currentAnim) && (s.data != null) && (animTable[idx][Game.player.variant] < s.data.animationCount()) && !Game.animationsFrozen)
				s.setAnimation(animTable[idx][Game.player.variant], loopMode);
		}
	}

	// Advances the entity in steps of at most toFixed(8), sliding around solid tiles.
	// Returns false when resolveMove stops the move early, true once the whole distance is used.
	private static boolean tryMove( Actor entity, int dir, int speed)
	{
		int effMove = MathUtil.scaleByTime(75, MathUtil.frameTime);
		if (goalReached)
			speed = 12;

		int stride = speed;
		if ((aiState == 3) && ((facingDirection & heldKeys) == 0))
			stride = speed >> 2;
		blocked = false;
		// maxHealth scales the distance as a percentage. Stride 12, effMove 75 and maxHealth 100
		// give 900, used in chunks of at most toFixed(8).
		int remaining = stride * effMove * maxHealth / 100;
		boolean first = true;
		while (remaining > 0) {
			boolean compressX = false;
			boolean compressY = false;
			int cellX = MathUtil.fromFixed(entity.posX);
			int cellY = MathUtil.fromFixed(entity.posY);
			int newX = entity.posX;
			int newY = entity.posY;
			int step = (remaining > MathUtil.toFixed(8)) ? MathUtil.toFixed(8) : remaining;

			// Step 100 gives margin 71. This is how far a blocked move slides along each free
			// axis.
			int margin = step * 71 / 100;
			int cb = -1;
			if (Game.levelNames[Game.currentLevel] != "") cb = Sprite.tileAt(2, Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY)));
			// Any move mode other than 0 moves straight along dir without the key checks.
			if (moveMode != 0)
			{
				switch(dir)
				{
					case 1028:
						compressY = true;
						newY -= step;
						break;
					case 2304:
						compressY = true;
						newY += step;
						break;
					case 4242:
						compressX = true;
						newX -= step;
						break;
					case 8776:
						compressX = true;
						newX += step;
						break;
				}
			}
			else
			{
				switch(dir)
				{
				case 1028: // up
					if (!MathUtil.isKeyDown(7) && !MathUtil.isKeyDown(3) && !MathUtil.isKeyDown(10))
					{
						if (!MathUtil.isKeyDown(9) && !MathUtil.isKeyDown(4) && !MathUtil.isKeyDown(12))
						{
							newY -= step;
							// Tile-aligned coordinate used only to snap the actor when resolveMove
							// stops it.
							cellY = Game.tileToPixel(Game.toTile(cellY)) + Actor.pendingEvent + 1;
							compressY = true;
							break;
						}
						// A conflicting key is held: the forward move is dropped and the actor
						// slides by margin toward any neighbouring tile that is not solid.
						blocked = true;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY - (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
							newY -= margin;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX + (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
							newX += margin;
						break;
					}
					blocked = true;
					if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY - (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
						newY -= margin;
					if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX - (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
						newX -= margin;
					break;
				case 2304: // down
					if (!MathUtil.isKeyDown(15) && !MathUtil.isKeyDown(4) && !MathUtil.isKeyDown(12))
					{
						if (!MathUtil.isKeyDown(13) && !MathUtil.isKeyDown(3) && !MathUtil.isKeyDown(10))
						{
							newY += step;
							cellY = Game.tileToPixel(Game.toTile(cellY)) + Actor.pendingEvent + 1;
							compressY = true;
							break;
						}
						blocked = true;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY + (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
							newY += margin;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX - (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
							newX -= margin;
						break;
					}
					blocked = true;
					if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY + (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
						newY += margin;
					if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX + (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
						newX += margin;
					break;
				case 4242: // left
					if (!MathUtil.isKeyDown(7) && !MathUtil.isKeyDown(1) && !MathUtil.isKeyDown(8))
					{
						if (!MathUtil.isKeyDown(13) && !MathUtil.isKeyDown(2) && !MathUtil.isKeyDown(14))
						{
							newX -= step;
							compressX = true;
						}
						else
						{
							blocked = true;
							if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY + (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
								newY += margin;
							if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX - (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
								newX -= margin;
						}
					}
					else
					{
						blocked = true;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY - (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
							newY -= margin;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX - (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
							newX -= margin;
					}
					// cellX is snapped only when the facing has no vertical component.
					if ((Actor.facingDirection & 0xd04) == 0)
					{
						cellX = Game.tileToPixel(Game.toTile(cellX)) + Actor.pendingEvent + 1;
					}
					break;
				case 8776: // right
					if (!MathUtil.isKeyDown(9) && !MathUtil.isKeyDown(1) && !MathUtil.isKeyDown(8))
					{
						if (!MathUtil.isKeyDown(15) && !MathUtil.isKeyDown(2) && !MathUtil.isKeyDown(14))
						{
							newX += step;
							compressX = true;
						}
						else
						{
							blocked = true;
							if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY + (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
								newY += margin;
							if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX + (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
								newX += margin;
						}
					}
					else
					{
						blocked = true;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY - (MathUtil.toFixed(Actor.pendingEvent) + margin)))))
							newY -= margin;
						if (!Game.isSolid(Game.toTile(MathUtil.fromFixed(entity.posX + (MathUtil.toFixed(Actor.pendingEvent) + margin))), Game.toTile(MathUtil.fromFixed(entity.posY))))
							newX += margin;
					}
					if ((Actor.facingDirection & 0xd04) == 0)
					{
						cellX = Game.tileToPixel(Game.toTile(cellX)) + Actor.pendingEvent + 1;
					}
					break;
				}
			}
			// Position before this step. Restoring it below undoes both the move and the drift.
			int X = entity.posX, Y = entity.posY;
			if (isWalkable(cb, newX, newY))
			{
				entity.posY = newY;
				entity.posX = newX;
			}

			// Sideways drift from the other held direction
			switch(dir)
			{
			case 1028:
			case 2304:
				if ((Actor.heldKeys & 0x2248) != 0)
					entity.posX += step;
				if ((Actor.heldKeys & 0x1092) != 0)
					entity.posX -= step;
				break;
			case 4242:
			case 8776:
				if ((Actor.heldKeys & 0x404) != 0)
					entity.posY -= step;
				if ((Actor.heldKeys & 0x900) != 0)
					entity.posY += step;
				break;
			}
			// The probe point sits on the leading edge. X2 and Y2 spread it across the actor's
			// width, less the hitbox inset.
			final int halfSize = Actor.pendingEvent;
			final int insetPx = MathUtil.fromFixed(Hitbox.inset);
			int X2 = 0;
			int Y2 = 0;
			int KeyX = MathUtil.fromFixed( entity.posX), KeyY = MathUtil.fromFixed( entity.posY);
			if ((Actor.heldKeys & 0xd04) != 0)
			{
				X2 = Actor.pendingEvent - insetPx;
				if ((Actor.heldKeys & 0x404) != 0)
					KeyY -= halfSize;
				else
					KeyY += halfSize - 1;
			}
			else if ((Actor.heldKeys & 0x32da) != 0)
			{
				Y2 = Actor.pendingEvent - insetPx;
				if ((Actor.heldKeys & 0x2248) != 0)
					KeyX += halfSize - 1;
				else
					KeyX -= halfSize;
			}
			final boolean Q = Game.isSolid(Game.toTile(KeyX), Game.toTile(KeyY)) || Game.isSolid(Game.toTile(KeyX + X2), Game.toTile(KeyY + Y2)) || Game.isSolid(Game.toTile(KeyX - X2), Game.toTile(KeyY - Y2)) || Game.isSolid(Game.toTile(KeyX + X2), Game.toTile(KeyY - Y2)) || Game.isSolid(Game.toTile(KeyX - X2), Game.toTile(KeyY + Y2));
			// Any solid probe tile, or an unwalkable result, reverts the whole step.
			if (Q || !isWalkable(cb, entity.posX, entity.posY))
			{
				entity.posX = X;
				entity.posY = Y;
			}
			// false means the step was accepted and the loop continues. Otherwise the actor is
			// snapped to the aligned cell and movement ends.
			if (!resolveMove(entity, dir, false, first))
			{
				if (Game.isTriggerTile(Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY))))
				{
					// A trigger tile only starts moveMode 1 from free movement. moveMode 2
					// advances to 3 on any other tile.
					if (moveMode == 0)
					{
						moveMode = 1;
						Actor.setPlayerState(8, entity);
					}
				}
				else if (moveMode == 2)
				{
					moveMode = 3;
					Actor.updateAnimation( entity.renderer);
				}
				remaining -= step;
				first = false;
			}
			else
			{
				if (compressX)
					entity.posX = MathUtil.toFixed( cellX);
				if (compressY)
					entity.posY = MathUtil.toFixed( cellY);
				return false;
			}
		}
		if (entity.mode2 == 5)
			Actor.updateAnimation( entity.renderer);
		return true;
	}

	int flags;
	public static int lastHitTick = -99999;
	public static int moveMode2;
	public static int coinCount;
	public static int bulletCount;
	public static int enemyCount;
	public static int currentSpeed;
	public static int stageIndex;
	public static int gaugeTarget;
	public static int gauge2;
	public static int[] boundsRect = new int[4];
	public static int[] lookupTable;
	public Actor target = null;
	public int attached;
	static boolean collided;
	private int elapsed;
	private int duration;
	private int startX;
	private int startY;
	private int partH;
	private int partI;
	static int cooldownA = 0;
	static int cooldownB = 0;
	static int cooldownC = 0;
	static int[] activeIds;
	int itemSlot;
	// positions of the start and target cells inside the last extracted tile window
	static int cacheX;
	static int cacheY;
	static int cacheTargetX;
	static int cacheTargetY;

	public static int findFreeSlot()
	{
		// Ids are handed out downward from the last returned value; the first id with no entity is
		// taken.
		for (;;)
		{
			lastHitTick--;
			if (Actor.findEntity(lastHitTick) == null) break;
		}
		return lastHitTick;
	}

	public static void registerId(int key)
	{
		// Takes the first -1 slot of eight; when all are used the key is not stored.
		for (int i = 0; i < 8; i++)
		{
			if (activeIds[i] == -1)
			{
				activeIds[i] = key;
				break;
			}
		}
	}

	static void unload()
	{
		for (int i = 0; i < 7; i++)
		{
			// Lists 4, 5 and 6 are kept.
			if (i != 4 && i != 6 && i != 5)
			{
				updateList(i);
			}
		}
	}

	static void updateList(int listIndex)
	{
		// The loop ends only because unlink() takes the head off this list.
		while (Actor.entityLists[listIndex] != null)
		{
			Actor.entityLists[listIndex].unlink();
		}
	}

	static void setPendingScreen(int screenId)
	{
		Game.screenLoaded = false;
		Game.nextScreen  = screenId;
	}

	// Moves the actor's probe point one step and slides the actor along walls; returns whether the probe hits a blocked tile.
	private static boolean resolveMove(Actor actor, int checkFlags, boolean adjustMove, boolean collision)
	{
		// Step length in pixels; aiState 4 reverses it. The probe point moves, while
		// actor.posX/posY change only when sliding or snapping.
		int stepSize = pendingEvent;
		switch (aiState)
		{
		case 4:
			stepSize = -stepSize;
			break;
		}
		
		int posX = MathUtil.fromFixed(actor.posX);
		int posY = MathUtil.fromFixed(actor.posY);
		
		if (collision) 
		{
			collided = false;
		}
		
		if (adjustMove)
		{
			stepSize += MathUtil.fromFixed(MathUtil.scaleByTime(75, MathUtil.frameTime) * gauge);
		}
		
		int margin;
		// The 3332 test has to come before the 12762 test: 2304 also shares a bit with 12762, so
		// swapping them would send downward moves into the horizontal branch.
		if ((checkFlags & 3332) != 0)
		{
			margin = pendingEvent - MathUtil.fromFixed(DiaConstants.SMALL_SIZE);
			if ((checkFlags & 1028) != 0)
			{
				posY -= stepSize;
			}
			else
			{
				stepSize--;
				posY += stepSize;
			}
			
			if (collision)
			{
				if (Game.isBlocked(Game.toTile(pendingEvent + posX), Game.toTile(posY))
						&& (!Game.isBlocked(Game.toTile(posX - 12), Game.toTile(posY)) || !Game.isBlocked(Game.toTile(posX - margin), Game.toTile(posY))))
				{
					if (!Game.isBlocked(Game.toTile(posX - 12), Game.toTile(MathUtil.fromFixed(Game.player.posY))))
					{
						actor.posX -= DiaConstants.SMALL_SIZE;
						posX = MathUtil.fromFixed(actor.posX);
					}
					else
					{
						actor.posX = MathUtil.toFixed(Game.tileToPixel(Game.toTile(posX)) + pendingEvent);
						margin = 0;
					}
					collided = true;
				}
				else if (Game.isBlocked(Game.toTile(posX + 12), Game.toTile(posY)) && Game.isBlocked(Game.toTile(posX + margin), Game.toTile(posY))
						|| !Game.isBlocked(Game.toTile(posX - pendingEvent), Game.toTile(posY)))
				{
					if (Game.isBlocked(Game.toTile(posX - pendingEvent), Game.toTile(posY)) && !blocked)
					{
						// moveMode2 remembers the slide direction (3 left, 4 right, 1 up, 2 down,
						// 0 none), so later steps keep sliding the same way and do not jitter.
						if (moveMode2 == 3 && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX - DiaConstants.LARGE_SIZE)), Game.toTile(MathUtil.fromFixed(actor.posY))))
						{
							actor.posX -= DiaConstants.SMALL_SIZE;
						}
						else if (moveMode2 == 4 && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX + DiaConstants.LARGE_SIZE)), Game.toTile(MathUtil.fromFixed(actor.posY))))
						{
							actor.posX += DiaConstants.SMALL_SIZE;
						}
						else
						{
							// With no remembered direction, an actor on the right half of the map
							// tries left first, and on the left half tries right.
							if (Game.toTile(MathUtil.fromFixed(actor.posX)) > Sprite.getMapTileWidth() >> 1 && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX - DiaConstants.LARGE_SIZE)), Game.toTile(MathUtil.fromFixed(actor.posY))))
							{
								moveMode2 = 3;
								actor.posX -= DiaConstants.SMALL_SIZE;
							}
							else
							{
								if (!Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX + DiaConstants.LARGE_SIZE)), Game.toTile(MathUtil.fromFixed(actor.posY))))
								{
									moveMode2 = 4;
									actor.posX += DiaConstants.SMALL_SIZE;
								}
								else
								{
									moveMode2 = 0;
								}
							}
						}
						posX = MathUtil.fromFixed(actor.posX);
					}
				}
				else
				{
					if (!Game.isBlocked(Game.toTile(posX + 12), Game.toTile(MathUtil.fromFixed(Game.player.posY))))
					{
						actor.posX += DiaConstants.SMALL_SIZE;
						posX = MathUtil.fromFixed(actor.posX);
					}
					else
					{
						actor.posX = MathUtil.toFixed(Game.tileToPixel(Game.toTile(posX)) + pendingEvent);
						margin = 0;
					}
					collided = true;
				}
			}
		}
		
		else if ((checkFlags & 12762) != 0)
		{
			if ((checkFlags & 8776) != 0)
			{
				stepSize--;
				posX += stepSize;
			}
			else
			{
				posX -= stepSize;
			}
	
			if (collision)
			{
				if (Game.isBlocked(Game.toTile(posX), Game.toTile(posY))
						&& (!Game.isBlocked(Game.toTile(posX), Game.toTile(posY - 7)) || !Game.isBlocked(Game.toTile(posX), Game.toTile(posY))))
				{
					if (!Game.isBlocked(Game.toTile(MathUtil.fromFixed(Game.player.posX)), Game.toTile(posY - 7)))
					{
						actor.posY -= DiaConstants.SMALL_SIZE;
						posY = MathUtil.fromFixed(actor.posY);
					}
					else
					{
						actor.posY = MathUtil.toFixed(Game.tileToPixel(Game.toTile(posY)) + pendingEvent) + 1;
					}
					collided = true;
					margin = 0;
				}
				else if ((!Game.isBlocked(Game.toTile(posX), Game.toTile(posY)) || !Game.isBlocked(Game.toTile(posX), Game.toTile(posY))) && Game.isBlocked(Game.toTile(posX), Game.toTile(posY - pendingEvent)))
				{
					if (!Game.isBlocked(Game.toTile(MathUtil.fromFixed(Game.player.posX)), Game.toTile(posY + 12)))
					{
						actor.posY += DiaConstants.SMALL_SIZE;
						posY = MathUtil.fromFixed(actor.posY);
					}
					else
					{
						actor.posY = MathUtil.toFixed(Game.tileToPixel(Game.toTile(posY)) + pendingEvent);
					}
					collided = true;
					margin = 0;
				}
				else if (Game.isBlocked(Game.toTile(posX), Game.toTile(posY - pendingEvent)) && !blocked)
				{
					if (moveMode2 == 1 && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX)), Game.toTile(MathUtil.fromFixed(actor.posY - DiaConstants.LARGE_SIZE))))
					{
						actor.posY -= DiaConstants.SMALL_SIZE;
					}
					else if (moveMode2 == 2 && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX)), Game.toTile(MathUtil.fromFixed(actor.posY + DiaConstants.LARGE_SIZE))))
					{
						actor.posY += DiaConstants.SMALL_SIZE;
					}
					else
					{
						if (Game.toTile(MathUtil.fromFixed(actor.posY)) > Sprite.getMapTileHeight() >> 1 && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX)), Game.toTile(MathUtil.fromFixed(actor.posY - DiaConstants.LARGE_SIZE))))
						{
							moveMode2 = 1;
							actor.posY -= DiaConstants.SMALL_SIZE;
						}
						else
						{
							if (!Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX)), Game.toTile(MathUtil.fromFixed(actor.posY + DiaConstants.LARGE_SIZE))))
							{
								moveMode2 = 2;
								actor.posY += DiaConstants.SMALL_SIZE;
							}
							else
							{
								moveMode2 = 0;
							}
						}
					}
					posY = MathUtil.fromFixed(actor.posY);
					margin = 0;
				}
				else
				{
					margin = 0;
				}
			}
			else
			{
				// Horizontal moves never keep a margin; only the vertical branch can test width.
				margin = 0;
			}
		}
		else
		{
			margin = 0;
		}
		// A nonzero margin widens the final blocked test to the cells margin pixels either side of
		// the probe.
		return Game.isBlocked(Game.toTile(posX), Game.toTile(posY)) || Game.isBlocked(Game.toTile(posX + margin), Game.toTile(posY)) || Game.isBlocked(Game.toTile(posX - margin), Game.toTile(posY)) || Game.isBlocked(Game.toTile(posX + margin), Game.toTile(posY)) || Game.isBlocked(Game.toTile(posX - margin), Game.toTile(posY));
	}

	public static final boolean isAhead(Actor actor1, Actor actor2)
	{
		switch (facingDirection)
		{
			// Compares along the current facing axis; any other facingDirection value gives false.
			case 1028:
				return (actor1.posY > actor2.posY);
			case 8776:
				return (actor1.posX < actor2.posX);
			case 4242:
				return (actor1.posX > actor2.posX);
			case 2304:
				return (actor1.posY < actor2.posY);
		}
		return false;
	}

	// Copies the 100x100 tile area centred on (aoharX, aoharY); cells outside the map are marked as 1.
	private static byte[] extractTileWindow(byte[] kt, int aoharX, int aoharY, int bgoharX, int bgoharY)
	{
		byte[] temp = new byte[10000];
		int mapWidth = Sprite.getMapTileWidth();
		int mapHeight = Sprite.getMapTileHeight();
		
		for (int i = 0; i < 100; i++)
		{
			for (int j = 0; j < 100; j++)
			{
				int x = aoharX - 50 + i;
				int y = aoharY - 50 + j;
				
				if (y * mapWidth + x < 0 || y * mapWidth + x >= kt.length || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
				{
					temp[j * 100 + i] = 1;
				}
				else
				{
					// Window cells are stored row-major, y * 100 + x; out-of-map cells read as 1.
					temp[j * 100 + i] = kt[y * mapWidth + x];
				}
				
				if (x == aoharX && y == aoharY)
				{
					Actor.cacheX = i;
					Actor.cacheY = j;
				}
				
				if (x == bgoharX && y == bgoharY)
				{
					Actor.cacheTargetX = i;
					Actor.cacheTargetY = j;
				}
			}
		}
		return temp;
	}

	private static int tileFlag(int id)
	{
		switch (id)
		{
		// Ids outside 1..19 give 0; id pairs 1/8, 2/14, 3/10 and 4/12 share a flag.
		case 1:
		case 8:
			return 1024;
		
		case 2:
		case 14:
			return 2048;
		case 3:
		case 10:
			return 4096;
		case 4:
		case 12:
			return 8192;
		case 5:
			return 16384;
		case 6:
			return 1;
		case 7:
			return 2;
		case 9:
			return 8;
		case 11:
			return 32;
		case 13:
			return 128;
		case 15:
			return 512;
		case 16:
			return 262144;
		case 17:
			return 524288;
		case 18:
			return 65536;
		case 19:
			return 32768;
		}
		return 0;
	}

	public static void resetSpeedState()
	{
		Actor.stageIndex = 0;
		Actor.currentSpeed = 0;
		// enemyCount is the ceiling updateSpeed puts on currentSpeed.
		Actor.enemyCount = 100;
		Actor.bulletCount = 0;
		Actor.coinCount = 80;
		Actor.gaugeTarget = 0;
		Actor.gauge2 = 0;
	}

	public static void updateSpeed()
	{
		// This local currentSpeed is the target and hides the static field, which is the value
		// that moves toward it.
		int currentSpeed = Actor.stageIndex;
		if (Actor.stageIndex < 30 || Actor.stageIndex > 70)
		{
			int value = MathUtil.toFixed(Actor.stageIndex);
			int target = MathUtil.toFixed(70);
			int desiredSispeed = 1;
			if (Actor.stageIndex < 30)
			{
				desiredSispeed = -1;
				target = MathUtil.toFixed(30);
			}
			
			// outside 30..70 the target follows a parabola: target +/- 0.03333 * (value - target)^2
			currentSpeed = MathUtil.fromFixed(MathUtil.add(MathUtil.mul(MathUtil.div(MathUtil.toFixed(desiredSispeed * 3333), MathUtil.toFixed(100000)), MathUtil.square(MathUtil.sub(value, target))), target));
		}
		
		if (Actor.currentSpeed < currentSpeed) {
			// Moves at frameTime * 40 >> 10 per call without overshooting; for example, frameTime
			// 50 gives a step of 1. Rising speed is capped at enemyCount and falling speed at 0.
			if ((Actor.currentSpeed += MathUtil.frameTime * 40 >> 10) > currentSpeed) {
				Actor.currentSpeed = currentSpeed;
			}
			
			if (Actor.currentSpeed > Actor.enemyCount) {
				Actor.currentSpeed = Actor.enemyCount;
			}
		}
		else if (Actor.currentSpeed > currentSpeed) {
			if ((Actor.currentSpeed -= MathUtil.frameTime * 40 >> 10) < currentSpeed) {
				Actor.currentSpeed = currentSpeed;
			}
			
			if (Actor.currentSpeed < 0) {
				Actor.currentSpeed = 0;
			}
		}
	}

	private static void setHeading(int headingCode)
	{
		facingDirection = headingCode;
	}

	public static void setHeadingFromIndex(int index)
	{
		// Indexes outside 0..3 leave facingDirection unchanged.
		switch (index)
		{
		case 0:
			facingDirection = 1028;
			break;
		case 1:
			facingDirection = 2304;
			break;
		case 2:
			facingDirection = 8776;
			break;
		case 3:
			facingDirection = 4242;
			break;
		}
	}

	public static final void updatePlayerUnit()
	{
		Actor player = Game.camera;
		if (Game.cameraLocked)
		{
			return;
		}
		
		if (player.target != null)
		{
			if (Game.cameraMode == 2)
			{
				if (!Game.cameraTracking && player.target.ownerId == -1)
				{
					// The 120/160 offsets put the target at the centre of the 240x320 view.
					player.posX = player.target.posX - MathUtil.toFixed(120);
					player.posY = player.target.posY - MathUtil.toFixed(160);
				}
				else
				{
					player.posX = player.target.posX - MathUtil.toFixed(120);
					player.posY = player.target.posY - MathUtil.toFixed(160);
					if (player.target.ownerId == Game.player.ownerId)
					{
						player.posY -= MathUtil.toFixed(80);
					}
				}
				
				// With a negative position, mode 2 returns before any layer is moved or any clamp
				// is applied.
				if (player.posX < 0 || player.posY < 0)
				{
					return;
				}
				for (int i = 0; i < Game.layerCounts[Game.currentLevel]; i++)
				{
					if (Game.layersHidden)
					{
						continue;
					}
					Sprite.updateLayer(i, MathUtil.fromFixed(player.posX), MathUtil.fromFixed(player.posY));
				}
				
				if (Game.levelOverlays[Game.currentLevel] != "" && !Game.layersHidden)
				{
					Sprite.updateLayer(2, MathUtil.fromFixed(player.posX), MathUtil.fromFixed(player.posY));
				}
				return;
			}
			
			int offsetY = player.target.posY - MathUtil.toFixed(160) + MathUtil.toFixed(Game.cameraOffsetY);
			player.posX = player.target.posX - MathUtil.toFixed(120) + MathUtil.toFixed(Game.cameraOffsetX);
			player.posY = offsetY;
			
			int moveSpeed = MathUtil.frameTime * 5;
			if (player.target == Game.player)
			{
				player.posY -= MathUtil.toFixed(80);
				boolean down = false;
				if (aiState == 2 && Game.cameraMode == 0 && Game.sceneState != 3 && Game.inputMode != 1)
				{
					// itemSlot is a vertical look-ahead kept within about -160000..160000. It
					// moves by frameTime * 5 while the facing is up or down, and otherwise decays
					// toward 0, snapping to 0 inside +/-5000.
					if (facingDirection == 1028)
					{
						if (player.itemSlot > -160000)
						{
							player.itemSlot -= moveSpeed;
							down = true;
						}
					}
					else if (facingDirection == 2304 && player.itemSlot < 160000)
					{
						player.itemSlot += moveSpeed;
						down = true;
					}
	
				}
				if (!down)
				{
					if (player.itemSlot > 5000)
					{
						player.itemSlot -= moveSpeed;
					}
					else if (player.itemSlot < -5000)
					{
						player.itemSlot += moveSpeed;
					}
					else
					{
						player.itemSlot = 0;
					}
				}
				if (player.attached == 1 && (player.itemSlot < -5000 || player.itemSlot > 5000))
				{
					int fixedSlot = MathUtil.toFixed(player.itemSlot);
					int fixedScale = MathUtil.toFixed(1000);
					// Shifts the view by itemSlot / 1000 pixels.
					player.posY += MathUtil.div(fixedSlot, fixedScale);
				}
			}
			
			player.posX -= MathUtil.toFixed(0);
			player.posY -= MathUtil.toFixed(0);
			player.clampCamera();
			player.posX += MathUtil.toFixed(0);
			player.posY += MathUtil.toFixed(0);
			
			int playerLeft;
			int playerRight;
			switch (player.attached)
			{
			case 0:
				if (player.elapsed > player.duration - 250) 
				{
					player.duration += MathUtil.frameTime * 50 / 100;
				}
				
				// progress is in thousandths of the trip from startX/startY to the target's view
				// position; when it completes, attached becomes 1 and the follow behaviour starts.
				int progress = (player.elapsed * 1000) / player.duration;
				int baseY = MathUtil.fromFixed(player.target.posY) - 160;
				if (player.target == Game.player)
				{
					baseY -= 80;
				}
				
				int[] posData = new int[2];
				Game.interpolate(posData, player.startX, player.startY, MathUtil.fromFixed(player.target.posX) - 120, baseY, progress);
				player.posX = MathUtil.toFixed(posData[0]);
				player.posY = MathUtil.toFixed(posData[1]);
				player.elapsed += MathUtil.frameTime;
				if (player.elapsed >= player.duration)
				{
					player.attached = 1;
				}
				playerLeft = 0;
				playerRight = 0;
				break;
			case 1:
				playerLeft = MathUtil.frameTime * 5 / 70;
				playerRight = MathUtil.frameTime * 6 / 70;
				break;
			default:
				playerLeft = 0;
				playerRight = 0;
				break;
			}
			
			if (player.attached != 0)
			{
				// partH/partI decay toward 0 without crossing it, at frameTime * 5 / 70 and
				// frameTime * 6 / 70 per frame.
				if (player.partI > 0)
				{
					player.partI = player.partI - playerRight > 0 ? player.partI - playerRight : 0;
				}
				if (player.partI < 0)
				{
					player.partI = player.partI + playerRight < 0 ? player.partI + playerRight : 0;
				}
				if (player.partH > 0)
				{
					player.partH = player.partH - playerLeft > 0 ? player.partH - playerLeft : 0;
				}
				if (player.partH < 0)
				{
					player.partH = player.partH + playerLeft < 0 ? player.partH + playerLeft : 0;
				}
				player.posX -= MathUtil.toFixed(player.partH);
				player.posY -= MathUtil.toFixed(player.partI);
			}
			
			// screen shake
			if (Game.shakeTime > 0)
			{
				Game.shakeTime--;
				// The shake offset is redrawn every frame from about -shakeAmount..shakeAmount,
				// for shakeTime frames.
				Game.shakeX = MathUtil.toFixed(MathUtil.random(0, Game.shakeAmount << 1) - Game.shakeAmount);
				Game.shakeY = MathUtil.toFixed(MathUtil.random(0, Game.shakeAmount << 1) - Game.shakeAmount);
			}
			else
			{
				Game.shakeX = 0;
				Game.shakeY = 0;
			}
			
			player.posX += Game.shakeX;
			player.posY += Game.shakeY;
			
			// Shake is added after the first clamp, so it can push the view past its limits; only
			// attached == 1 clamps again. The map-edge clamps below still keep a 240x320 view
			// inside the map.
			if (player.attached == 1)
			{
				player.clampCamera();
			}
			
			if (player.posX < 0)
			{
				player.posX = 0;
			}
			
			if (player.posX + MathUtil.toFixed(240) > MathUtil.toFixed(Sprite.getMapPixelWidth()))
			{
				player.posX = MathUtil.toFixed(Sprite.getMapPixelWidth() - 240);
			}
			
			if (player.posY < 0)
			{
				player.posY = 0;
			}
			
			if (player.posY + MathUtil.toFixed(320) > MathUtil.toFixed(Sprite.getMapPixelHeight()))
			{
				player.posY = MathUtil.toFixed(Sprite.getMapPixelHeight() - 320);
			}
		}
		
		for (int i = 0; i < Game.layerCounts[Game.currentLevel]; i++)
		{
			// Each layer has its own try, so one layer failing does not stop the others or the
			// overlay update.
			try
			{
				if (Game.layersHidden) 
				{
					continue;
				}
				
				Sprite.updateLayer(i, MathUtil.fromFixed(player.posX), MathUtil.fromFixed(player.posY));
			}
			catch (Exception ignored) { }
		}
		
		try
		{
			if ((Game.levelOverlays[Game.currentLevel] != "") && (Game.layersHidden == false))
			{
				Sprite.updateLayer(2, MathUtil.fromFixed(player.posX), MathUtil.fromFixed(player.posY));
			}
		}
		catch (Exception ignored){ }
		return;
	}

	public static void toggleSelect(Actor actor)
	{
		if (actor == null) 
		{
			return;
		}
		
		if (actor.stats[8] > 0)
		{
			actor.stats[8] = 0;
			Game.hudSprites[26].setAnimation(24, 1);
			resetPlayerState();
			Game.selectMode = false;
			
		}
		else
		{
			actor.stats[8] = 1;
			setPendingScreen(3);
			setPlayerState(17, actor);
			Game.triggerEvent(37);
			Game.refreshHud();
			Game.promptVisible = false;
			Game.selectMode = true;
		}
		
		actor.stats[9] = 0;
	}

	// Sets the facing direction from actor1 relative to actor2 and updates actor1's animation.
	private static void faceTowards(Actor actor1, Actor actor2)
	{
		// Picks 1028 only when the Y gap exceeds the X gap and actor1 has the larger Y; otherwise
		// it goes by X. 2304 is never chosen here.
		if ((actor1.posY - actor2.posY < 0 ? -(actor1.posY - actor2.posY) : actor1.posY - actor2.posY) > (actor1.posX - actor2.posX < 0 ? -(actor1.posX - actor2.posX) : actor1.posX - actor2.posX)
				&& actor1.posY > actor2.posY)
		{
			facingDirection = 1028;
		}
		else if (actor1.posX < actor2.posX)
		{
			facingDirection = 8776;
		}
		else
		{
			facingDirection = 4242;
		}
		updateAnimation(actor1.renderer);
	}

	private void setState2(int newState)
	{
		switch (newState) 
		{
		case 0:
			playAnimation(0);
			stats[3] = 0;
			stats[4] = 0;
			stats[5] = 0;
			break;
			
		case 4:
			stats[0] = 0;
			playAnimation(4);
			stats[3] = 0;
			stats[4] = 0;
			stats[5] = 0;
			break;
			
		case 3:
			Actor target = findEntity(stats[7]);
			if (target != null) 
			{
				int dx = target.posY - posY;
				int dy = target.posX - posX;
				int len = ((dx < 0) ? -dx : dx) + ((dy < 0) ? -dy : dy);
				stats[6] = Actor.approxDistance(posX, posY, target.posX, target.posY);
				// dx holds the Y difference and dy the X difference. Speed 200 is split by their
				// share of the Manhattan length: X diff 10, Y diff 30 gives len 40, so stats[3] =
				// 50 and stats[4] = 150.
				stats[3] = (dy * 200 / len);
				stats[4] = (dx * 200 / len);
			}
			
			playAnimation(3);
			break;
			
		case 2:		
			int curCount = 0;
			int entCount = 0;
			for (Actor cursor = Actor.entityLists[1]; cursor != null; cursor = cursor.next)
			{
				if (cursor.kind == 5 && cursor.ownerId != stats[7])
				{
					entCount++;
				}
			}
			if (entCount == 0)
			{
				return;
			}

			// The target is an index among kind-5 entities in list 1, excluding the current target
			// stats[7].
			int desiredIndex = MathUtil.random(0, entCount);
			
			// pick a random other kind-5 entity as the new target
			Actor eny = Actor.entityLists[1];
			while (eny != null)
			{
				if (eny.kind == 5 && eny.ownerId != stats[7])
				{
					if (desiredIndex == curCount)
					{
						break;
					}
					curCount++;
				}
				eny = eny.next;
			}
			
			// stats[2] becomes the quadrant index: 3 for greater X and Y, 1 for greater X only, 2
			// for greater Y only, 0 otherwise.
			stats[7] = eny.ownerId;
				if (eny.posX > posX) {
					if (eny.posY > posY) {
						stats[2] = 3;
					} else {
						stats[2] = 1;
					}
				} else {
					if (eny.posY > posY) {
						stats[2] = 2;
					} else {
						stats[2] = 0;
					}
				}
				playAnimation(2);
				stats[3] = 0;
				stats[4] = 0;
				stats[5] = 0;
				break;
		case 1:
			playAnimation(1);
			break;
		}
		stats[1] = newState;
	}

	private void playAnimation(int animCode)
	{
		int modeOffset = 0;
		int modFlip = 1;
		int facingIndex = stats[2];
	
		switch (animCode) 
		{
		case 0:
			break;
		case 1:
			modeOffset = 18;
			break;
		case 2:
			modeOffset = 6;
			break;
		case 3:
			modeOffset = 10;
			modFlip = -1;
			break;
		case 4:
			modeOffset = 14;
			break;
		}
		// The clip is base + facing index (stats[2]). Bases are 0, 18, 6, 10 and 14, and code 3
		// plays with flip -1; unknown codes use base 0.
		renderer.setAnimation(modeOffset + facingIndex, modFlip);
	}

 	private void setActionState(int actionCode)
	{
		switch (actionCode)
		{
		case 2:
			switch (stats[0])
			{
			case 0:
				renderer.setAnimation(0, -1);
				posX += MathUtil.toFixed(30);
				break;
			case 1:
				renderer.setAnimation(0, -1);
				posX -= MathUtil.toFixed(30);
				break;
			case 2:
				renderer.setAnimation(0, -1);
				posY -= MathUtil.toFixed(30);
				break;
			case 3:
				renderer.setAnimation(0, -1);
				posY += MathUtil.toFixed(30);
				break;
			}
			break;
		case 3:
			spawnLightningSprite(posX, posY, false);
			break;
		case 1:
			if (stats[7] == 0)
			{
				renderer.setAnimation(20, -1);
			}
			break;
		case 0:
			break;
		}
		
		// For these actions stats[3] holds the action code and stats[4] restarts at 0.
		stats[3] = actionCode;
		stats[4] = 0;
	}

	private void saveSlot(int slot)
	{
		// The previous slot is released before a new one is claimed; stats[19] records which
		// lookupTable entry holds this ownerId.
		releaseSlot();
		stats[19] = slot;
		lookupTable[slot] = ownerId;
	}

	private boolean isOnScreen()
	{
		boolean visible = true;
		// kinds 55, 59 and 13 with stats[5] == 1 are always drawn
		if (kind != 55 && (kind != 13 || stats[5] != 1) && kind != 59)
		{
			if ((mode2 != 20 && mode2 != 13 && mode2 != 17 && mode2 != 5 || kind != 6)
					&& (screenY + 165 < 0 || screenY - 165 > Game.screenHeight || screenX + 165 < 0 || screenX - 165 > Game.screenWidth))
			{
				visible = false;
			}
			else if (renderer != null && renderer.data != null)
			{
				if (kind == 6)
				{
					if (Game.hideFlagged && stats[5] == 0 && (flags & 4) != 0) 
					{
						return visible;
					}
					renderer.data.getFrameRect(boundsRect, stats[0], screenX, screenY - stats[4]);
				}
				if (kind == 7)
				{
					renderer.data.getFrameRect(boundsRect, renderer.data.getAnimFrame(renderer.currentAnim, renderer.currentFrame), screenX, screenY);
				}
				else 
				{
					// Only kinds 7 and 25 reach the precise bounds test, which has a 16 px margin;
					// every other kind is reported visible here. Kind 25 uses a fixed 28x28 box.
					if (kind != 25) 
					{
						return visible;
					}
					boundsRect[0] = screenX - 14;
					boundsRect[1] = screenY - 14;
					boundsRect[2] = screenX + 14;
					boundsRect[3] = screenY + 14;
				}
				
				if (boundsRect[3] < -16 || boundsRect[1] > Game.screenHeight + 16 || boundsRect[2] < -16 || boundsRect[0] > Game.screenWidth + 16)
				{
					visible = false;
				}
			}
			else
			{
				// An actor without a renderer or sprite sheet counts as not visible.
				visible = false;
			}
		}
		return visible;
	}

  static int frameCounter;
  static int activeSlot;
  public static int hitCount;
  public static int curSlot;
  static int lastTriggeredId;
  public static int targetX;
  public static int targetY;
  public static boolean vibrateOn;
  public static boolean alerted;
  static int updateTick = 0;
  static int[][] clipRects = new int[500][4];
  static int lastEventId;
  public static Actor[] activeUnits;
  public static int lastSpawnTick = -1;
  public Actor[] childUnits;
  boolean active;
  private int moveSpeed;

  public static void updateGauge() {
    if (gauge2 < gaugeTarget) {
      // The step is frameTime * 40 / 1024, so frameTime 64 moves the gauge by 2. Below 26 the step
      // rounds to 0. Both branches clamp, so the gauge never overshoots.
      gauge2 += (MathUtil.frameTime * 40) >> 10;
      if (gauge2 > gaugeTarget) {
        gauge2 = gaugeTarget;
      }
    } else if (gauge2 > gaugeTarget) {
      gauge2 -= (MathUtil.frameTime * 40) >> 10;
      if (gauge2 < gaugeTarget) {
        gauge2 = gaugeTarget;
      }
    }

  }

  public static void resetPlayerState() {
    if (Game.player != null) {
      if (Game.playerStateTimer <= 0) {
        setPlayerState(0, Game.player);
      }
      Game.playerBusy = false;
    }
  }

  // id -2 always stands for the player
  static Actor findActor(int id, int t) {
    // Returns the first match in bucket t, or null if none matches.
    if (id != -2) {
      for (Actor a = entityLists[t]; a != null; a = a.next) {
        if (a.ownerId == id) {
          return a;
        }
      }
      return null;
    }
    return Game.player;
  }

  public static void spawnLightningSprite(int x, int y, boolean flip) {
    Actor a = new Actor();
    a.active = false;
    a.frame = 100;
    a.posX = x;
    a.posY = y;
    a.kind = 43;
    // Screen offsets must be set before the Sprite is built from them.
    a.updateScreenOffset();
    a.variant = 10000;
    a.renderer = new Sprite(Game.spriteSets[16],a.screenX,a.screenY);
    if (flip){
    	a.renderer.setAnimation(2, 1);
    }
    else{
    	a.renderer.setAnimation(0, 1);
    }
    a.ownerId = -2222;
    insertIntoBucket(a, 1);
    Game.playSound(24);
  }

  private static void interact(Actor processAction) {
    boolean handled = false;
    // Reads ten slots, so childUnits must hold at least 10 entries.
    for (int i = 0; i < 10; i++) {
      if (processAction.childUnits[i] != null) {
        int type = typeToSpriteIndex(i);
        Actor child = processAction.childUnits[i];
        switch (type) {
          case 2:
            // The break only leaves the switch, so the scan moves on to the next slot. Every
            // handled case returns, so at most one child of type 2, 6 or 7 is acted on.
            if (i < activeSlot && typeToSpriteIndex(activeSlot) != 55 && !isAhead(processAction, child)) {
              break;
            }
            faceTowards(processAction, child);
            lastTriggeredId = -1;
            setPlayerState(0, processAction);
            // Events from stats[29] and stats[28] need stats[8] on the acting unit and no
            // stats[26] on the child. stats[6] and stats[5] are the fallbacks.
            if (processAction.stats[8] > 0 && child.stats[26] <= 0) {
              if (child.stats[29] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                lastTriggeredId = child.ownerId;
                int eventId = child.stats[29];
                // the same event is not started twice in a row while flag 5 or 11 is set
                if ((MathUtil.isFlagSet(5) || MathUtil.isFlagSet(11)) && lastEventId == eventId) {
                  // Resetting to -1 means a third attempt at the same event goes through, so
                  // repeats alternate between blocked and started.
                  lastEventId = -1;
                  return;
                }
                lastEventId = eventId;
                Game.startEvent(eventId);
                handled = true;
              } else if (child.stats[28] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                Game.startEventFor(child.stats[28], child.ownerId);
                handled = true;
              }
            }
            if (!handled) {
              if (child.stats[6] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                lastTriggeredId = child.ownerId;
                int eventId = child.stats[6];
                if (!MathUtil.isFlagSet(5) && !MathUtil.isFlagSet(11) || lastEventId != eventId) {
                  lastEventId = eventId;
                  Game.startEvent(eventId);
                  return;
                }
                lastEventId = -1;
                return;
              }
              if (child.stats[5] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                Game.startEventFor(child.stats[5], child.ownerId);
                return;
              }
            }
            return;
          case 6:
            if (i < activeSlot && typeToSpriteIndex(activeSlot) != 55 && !isAhead(processAction, child)) {
              break;
            }
            faceTowards(processAction, child);
            // Owners at 10000 or above need an event id above 10000. Otherwise stats[3] fires for
            // the acting unit's owner.
            if ((child.stats[2] > 0 && child.ownerId < 10000) || (child.stats[2] > 10000 && child.ownerId >= 10000)) {
              Game.startEvent(child.stats[2]);
              return;
            }
            if (child.stats[3] > 0) {
              Game.startEventFor(child.stats[3], processAction.ownerId);
            }
            return;
          case 7:
            if (i < activeSlot && typeToSpriteIndex(activeSlot) != 55 && !isAhead(processAction, child)) {
              break;
            }
            faceTowards(processAction, child);
            if ((child.stats[2] > 0 && child.ownerId < 10000) || (child.stats[2] > 10000 && child.ownerId >= 10000)) {
              Game.startEvent(child.stats[2]);
              return;
            }
            if (child.stats[3] > 0) {
              Game.startEventFor(child.stats[3], processAction.ownerId);
            }
            return;
          case 13:
            // toggles the switch once its animation is done
            if (child.renderer != null && child.renderer.isAnimDone()) {
              Game.playSound(47);
              if (child.stats[0] == 1) {
                child.renderer.setAnimation(5, 1);
                child.stats[0] = 0;
                break;
              }
              child.renderer.setAnimation(3, 1);
              child.stats[0] = 1;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  private static void addClipRect(int[] rc) {
    // Rectangles are {x1, y1, x2, y2} on a 240 by 320 screen. Fully off-screen ones are dropped,
    // and the rest are clamped in place in the caller's array. For example, {-10, 300, 250, 400}
    // becomes {0, 300, 240, 320}.
    if (rc[0] > 240 || rc[2] < 0 || rc[1] > 320 || rc[3] < 0) {
      return;
    }
    if (rc[0] < 0) {
      rc[0] = 0;
    }
    if (rc[2] > 240) {
      rc[2] = 240;
    }
    if (rc[1] < 0) {
      rc[1] = 0;
    }
    if (rc[3] > 320) {
      rc[3] = 320;
    }
    for (int r = 0; r < 4; r++) {
      // frameCounter is not bounded here, so clipRects must have a row for every rectangle added.
      clipRects[frameCounter][r] = rc[r];
    }
    frameCounter++;
  }

  private static void initPool() {
    if (activeUnits == null) {
      activeUnits = new Actor[20];
      // The pool is built only once, with 20 units, and hands out index 19 first.
      lastSpawnTick = activeUnits.length - 1;
      // Filled from the last index down. Each unit is in bucket 1 before the next findFreeSlot
      // call.
      for (int y = activeUnits.length - 1; y >= 0; y--) {
        activeUnits[y] = new Actor();
        activeUnits[y].stats = new int[16];
        activeUnits[y].active = true;
        activeUnits[y].setActionState(0);
        activeUnits[y].ownerId = findFreeSlot();
        insertIntoBucket(activeUnits[y], 1);
      }
    }
  }

  private static boolean isSpecialStage() {
    // Covers states 11 to 16 and 18, but not 17.
    return aiState == 11 || aiState == 12 || aiState == 15 || aiState == 16
        || aiState == 18   || aiState == 13  || aiState == 14;
  }

  private static boolean isStage15() {
    boolean c = false;
    if (aiState == 15) {
      c = true;
    }
    return c;
  }

  private void updateState() {
    int newDirX = 0;
    int speed = MathUtil.scaleByTime(75, MathUtil.frameTime);

    switch (stats[3]) {
      case 1:
        // Leaves waiting at once when homing on the player, otherwise after more than 1000 of
        // accumulated time.
        if (stats[7] == 1 || stats[4] > 1000) {
          if (renderer == null) {
            renderer = new Sprite(Game.spriteSets[15], 0, 0);
          } else {
            renderer.setSpriteSet(Game.spriteSets[15]);
          }
          setActionState(2);
        }
        break;
      case 2:
        boolean animFinished;
        int t_s = moveSpeed / 1000;
        stats[5] += (t_s
            * speed)
            / 1000;
        int prevPosX = posX;
        int prevPosY = this.posY;

        Actor targetUnitAlert;

        if (stats[7] > 0) {
          // homing: 1 follows the player, 2 follows the ball
          targetUnitAlert = Game.player;
          if (stats[7] == 2) {
            for (targetUnitAlert = entityLists[1]; targetUnitAlert != null && targetUnitAlert.kind != 10;
                targetUnitAlert = targetUnitAlert.next) {
            }
          }

          if (stats[8] == 0
              && (stats[1] != targetUnitAlert.posX
                  || stats[2] != targetUnitAlert.posY)) {
            // Re-aims when the target has moved. The time already spent is taken off the total,
            // the clock restarts at one step, and the current position becomes the new start.
            stats[11] -= stats[12];
            stats[12] = speed;
            stats[1] = targetUnitAlert.posX;
            stats[2] = targetUnitAlert.posY;

            stats[9] = posX;
            stats[10] = posY;
          }
          // Progress in thousandths is elapsed over total: with stats[12] = 250 and stats[11] =
          // 1000 the unit is a quarter of the way. A zero total gives 0, and anything outside
          // 0..1000 snaps to the end point.
          int transPerc = (stats[11] == 0 ? 0
              : (stats[12] * 1000)
                  / stats[11]);
          if (transPerc < 0 || transPerc > 1000) {
            transPerc = 1000;

          }
          int[] newPos = new int[2];
          // Interpolates in whole pixels, so any sub-pixel part of the position is dropped on
          // every homing step.
          Game.interpolate(newPos,
              MathUtil.fromFixed(stats[9]), MathUtil.fromFixed(stats[10]),
              MathUtil.fromFixed(stats[1]), MathUtil.fromFixed(stats[2]),
              transPerc);
          posX = MathUtil.toFixed(newPos[0]);
          this.posY
              = MathUtil.toFixed(newPos[1]);

          stats[12] += speed;

          animFinished = true;

        } else {
          switch (stats[0]) {
            case 0://left
              posX -= t_s * speed;
              // Straight movers may stop after more than 15 accumulated steps, if they stand on a
              // free tile inside the map.
              animFinished = stats[5] > 15;
              break;
            case 1://right
              posX += t_s * speed;
              animFinished = stats[5] > 15;
              break;
            case 2://down
              this.posY
                  += t_s
                  * speed;
              animFinished = stats[5] > 15;
              break;
            case 3://up
              this.posY
                  -= t_s
                  * speed;
              animFinished = stats[5] > 15;
              break;
            default:
              animFinished = false;
              break;
          }
        }

        checkHit: {
          if (aiState != 7) {
            boolean bballHasScored;
            if (aiState == 9) {
              bballHasScored = false;
            } else {
              targetUnitAlert = Game.player;
              if (stats[7] == 2) {
                for (targetUnitAlert = entityLists[1]; targetUnitAlert != null && targetUnitAlert.kind != 10;
                    targetUnitAlert = targetUnitAlert.next) {
                }
                if (targetUnitAlert == null) {
                  targetUnitAlert = Game.player;
                }
              }

              // A hit is when the target is within 16 px horizontally and 6 px vertically. In
              // state 9 nothing hits, and in state 7 the check is skipped.
              if (MathUtil.fromFixed(targetUnitAlert.posX) + 16 < MathUtil.fromFixed(posX)
                  || MathUtil.fromFixed(targetUnitAlert.posX) > MathUtil.fromFixed(posX) + 16
                  || MathUtil.fromFixed(targetUnitAlert.posY) + 6 < MathUtil.fromFixed(this.posY)
                  || MathUtil.fromFixed(targetUnitAlert.posY) > MathUtil.fromFixed(this.posY) + 6) {
                bballHasScored = false;
              } else {
                bballHasScored = true;
              }
            }
            if (bballHasScored) {
              if (stats[7] == 2) {
                if (vibrateOn && curSlot != -1 && hitCount >= 2) {
                  vibrateOn = false;
                  Game.startEvent(curSlot);

                }
              } else {
                if (aiState == 19) {
                  if (Game.player.renderer.currentAnim != 241
                      && Game.player.renderer.currentAnim != 242) {
                    Game.player.renderer.setAnimation(243, 1);
                    stats[0] = 1;
                    // Sends the object 300 px past the player, on the side opposite the player's
                    // current facing animation.
                    stats[1] = Game.player.posX + MathUtil.toFixed(300);
                  } else {
                    Game.player.renderer.setAnimation(244, 1);
                    stats[0] = 0;
                    stats[1] = Game.player.posX - MathUtil.toFixed(300);
                  }

                  for (targetUnitAlert = entityLists[1]; targetUnitAlert != null && targetUnitAlert.kind != 10;
                      targetUnitAlert = targetUnitAlert.next) {
                  }
                  if (targetUnitAlert != null && targetUnitAlert.stats[34] == 13) {
                    // bounce towards the ball
                    stats[1] = targetUnitAlert.posX;
                    stats[2] = targetUnitAlert.posY;
                    stats[7] = 2;
                    stats[5] = 0;
                    stats[9] = posX;
                    stats[10] = posY;
                    stats[11] = 0;
                    stats[12] = 0;
                    stats[4] = 0;

                    int diffX = MathUtil.sub(targetUnitAlert.posX, stats[9]);
                    int diffY = MathUtil.sub(targetUnitAlert.posY, stats[10]);
                    // Travel time is the Manhattan distance over |moveSpeed|, times 1000 and then
                    // converted from fixed point. The clock starts at 50 rather than 0.
                    int distance = MathUtil.div(MathUtil.add(MathUtil.abs(diffX), MathUtil.abs(diffY)), MathUtil.abs(moveSpeed)) * 1000;
                    stats[11] = MathUtil.fromFixed(distance);
                    stats[12] = 50;
                  } else {
                    stats[7] = 0;
                  }

                  vibrateOn = true;
                  // This break leaves the whole stats[3] switch, so the direction update and
                  // resetFollowers are skipped for this update, but stats[4] still advances.
                  break;
                }

                alerted = true;
                targetX = Game.player.posX;
                targetY = Game.player.posY;
                // Pushes the alert target 36 px along the object's direction of travel, on each
                // axis where it came from the side.
                if (prevPosX > Game.player.posX + 16) {
                  targetX -= MathUtil.toFixed(36);
                } else if (prevPosX < Game.player.posX - 16) {
                  targetX += MathUtil.toFixed(36);
                }
                if (prevPosY > Game.player.posY + 6) {
                  targetY -= MathUtil.toFixed(36);
                } else if (prevPosY < Game.player.posY - 6) {
                  targetY += MathUtil.toFixed(36);
                }
                Game.playSound(25);
                setPlayerState(7, Game.player);
              }
              resetFollowers();
              break checkHit;
            }
          }

          boolean collision;
          if (stats[7] == 1) {
            // Homing on the player ends within 8 px of the target, but only when stats[8] is set.
            // Straight movers end once they pass the target coordinate.
            collision = stats[8] != 0 && posX < stats[1] + MathUtil.toFixed(8)
                && posX > stats[1] - MathUtil.toFixed(8) && this.posY > stats[2] - MathUtil.toFixed(8)
                && this.posY < stats[2] + MathUtil.toFixed(8);
          } else {
            switch (stats[0]) {
              case 0://left
                collision = posX < stats[1];
                break;
              case 1://right
                collision = posX > stats[1];
                break;
              case 2://down
                collision = this.posY > stats[2];
                break;
              case 3://up
                collision = this.posY < stats[2];
                break;
              default:
                collision = false;
                break;
            }

          }

          if (collision) {
            if (vibrateOn && curSlot != -1 && hitCount >= 2) {
              vibrateOn = false;
              Game.startEvent(curSlot);
            }
            resetFollowers();

          } else if (animFinished
              && Game.isInsideMap(Game.toTile(MathUtil.fromFixed(posX)), Game.toTile(MathUtil.fromFixed(this.posY)))
              && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(posX)), Game
                  .toTile(MathUtil.fromFixed(this.posY)))) {
            if (vibrateOn && curSlot != -1 && hitCount >= 2) {
              vibrateOn = false;
              Game.startEvent(curSlot);
            }
            resetFollowers();
          }
        }

        int mv1X = posX - prevPosX;
        int mv1Y = this.posY - prevPosY;

        int mv1Len = (mv1X < 0 ? -mv1X : mv1X) + (mv1Y < 0 ? -mv1Y : mv1Y);

        int speedLen = mv1Len != 0 ? ((mv1X < 0 ? -mv1X : mv1X) + (mv1Y < 0 ? -mv1Y : mv1Y)) : 1;
        int newDirY = 0;
        // Scales the step so |x| + |y| is about 60. For example, a move of (3, 1) gives (45, 15).
        // speedLen is never 0 because of the fallback to 1.
        newDirX = speedLen == 0 ? 0 : (mv1X * 60) / speedLen;
        newDirY = speedLen == 0 ? 0 : (mv1Y * 60) / speedLen;

        stats[14] = newDirX;
        stats[15] = newDirY;

        // A move of zero ends the flight.
        if (newDirX == 0 && newDirY == 0) {
          resetFollowers();
        }
        break;
      case 3:
        if (stats[7] == 1) {
          Game.pendingTarget = null;
          if (Game.focusActor != null) {
            Game.focusActor.release();
            Game.focusActor = null;
          }
        }
        // hand the pooled unit back
        if (activeUnits != null && this != null) {
          int cnt = stats[6];
          // Frees the pool entry this unit took and sets stats[6] to -1, so a second pass through
          // state 3 cannot free it twice.
          if (cnt >= 0 && cnt < 20) {
            // In the pool, active == true marks an entry as free, as initPool also sets it.
            activeUnits[cnt].active = true;
            lastSpawnTick = cnt;
            stats[6] = -1;
          }
        }
        setActionState(0);
        break;
      default:
        // Only states 1 to 3 advance the stats[4] clock.
        return;
    }
    stats[4] += speed;
  }

  private static void resetFollowers() {
    for (Actor a = entityLists[1]; a != null; a = a.next) {
      if (a.kind != 42) {
        continue;
      }
      if (a.stats[3] != 3) {
        // Puts every follower (kind 42) into state 3, so its next update releases its pool entry.
        a.setActionState(3);
      }
    }
    if (aiState == 19) {
      setPlayerState(0, Game.player);
    }
  }

    static int comboCount;
    static int cooldownD;
    static int frameCount = 0;
    static boolean highlight = false;
    public static int actionPoints;
    private static short[][] animTable2 = new short[48][5];
    public static int difficulty;
    private int pathIndex;
    private int mapFlag;
    private int viewX;
    private int viewY;
    private int partE;
    private int partF;
    private int pathLength;
    private short[] glyphWidths;
    private byte[] glyphData;
    private int[] lastCell;
    private int[] colOffsets;
    public static int bonusX;
    public static int bonusY;

    // Per-frame update of the actor's current behaviour state (stats[5])
    private void updateBehavior() {
        // stats[34] 14 skips the whole update, including the transition reset and range check
        // below.
        if (this.stats[34] == 14) {
            return;
        }
        switch (this.stats[5]) {
            case 1:
            case 2: {
                if (this.stats[17] == 1 || this.stats[17] == 2) {
                    // stats[17] switches between 1 and 2 with hysteresis. It leaves 1 only 35 past
                    // the outer box and returns only 5 inside the inner box, so an actor near the
                    // edge does not flip every frame. While it is 2 the actor does not move.
                    if (this.stats[17] == 1 && (this.screenY < -35 || this.screenX < -35 || this.screenY > 415 || this.screenX > 275)) {
                        this.stats[17] = 2;
                    }
                    if (this.stats[17] == 2 && this.screenY > 5 && this.screenY < 315 && this.screenX > 5 && this.screenX < 235) {
                        this.stats[17] = 1;
                    }
                    if (this.stats[17] == 2) {
                        break;
                    }
                }
                else if (this.stats[17] == 3) {
                    // Chasing pauses during a transition or when endState is 1.
                    if (Game.transitionState != 0 || Game.endState == 1) {
                        break;
                    }
                    // Chase the player: the goal follows the player's cell
                    this.stats[6] = MathUtil.fromFixed(Game.player.posX);
                    this.stats[7] = MathUtil.fromFixed(Game.player.posY);
                }
                int boneStartX = Game.toTile(MathUtil.fromFixed(this.posX));
                int boneStartY = Game.toTile(MathUtil.fromFixed(this.posY));
                int playerCellX = Game.toTile(MathUtil.fromFixed(Game.player.posX));
                int playerCellY = Game.toTile(MathUtil.fromFixed(Game.player.posY));
                int goalCellX = Game.toTile(this.stats[6]);
                int goalCellY = Game.toTile(this.stats[7]);
                final int cols = Sprite.getMapTileWidth();
                final int rows = Sprite.getMapTileHeight();
                // The path is used only when stats[14] is 1, a target exists, the player is at
                // least toFixed(50) away, both cells are inside the grid and the grid exists.
                // Otherwise the actor heads straight for the goal cell.
                int usePath = this.stats[14];
                if (!Game.pathfindingEnabled) {
                    usePath = 0;
                }
                if (Actor.approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY) < MathUtil.toFixed(50)) {
                    usePath = 0;
                }
                if (boneStartX < 0 || boneStartY < 0 || boneStartX >= cols || boneStartY >= rows || goalCellX < 0 || goalCellY < 0 || goalCellX >= cols || goalCellY >= rows || Game.pathfinder == null) {
                    usePath = 0;
                }
                // Recompute the path when the goal cell changed, throttled by stats[20]
                if (usePath == 1 && Game.pathfinder != null && (this.colOffsets[0] == -1 || goalCellX != this.colOffsets[0] || goalCellY != this.colOffsets[1])) {
                    if (this.stats[20] > 0) {
                        this.stats[20] -= MathUtil.frameTime;
                    }
                    else {
                        // The start cell is saved because the path entries are stored relative to
                        // it.
                        this.lastCell[0] = boneStartX;
                        this.lastCell[1] = boneStartY;
                        this.colOffsets[0] = goalCellX;
                        this.colOffsets[1] = goalCellY;
                        Actor.cacheX = boneStartX;
                        Actor.cacheY = boneStartY;
                        Actor.cacheTargetX = goalCellX;
                        Actor.cacheTargetY = goalCellY;
                        final byte[] extractTileWindow = extractTileWindow(this.glyphData, Actor.cacheX, Actor.cacheY, Actor.cacheTargetX, Actor.cacheTargetY);
                        Game.pathfinder.init(100, 100, extractTileWindow, this.viewX, this.viewY, this.partE, this.partF);
                        Game.pathfinder.findPath(Actor.cacheX, Actor.cacheY, this.mapFlag, Actor.cacheTargetX, Actor.cacheTargetY);
                        this.pathLength = Game.pathfinder.lastIndex + 1;
                        this.glyphWidths = Game.pathfinder.path;
                        // The path is read from its last entry toward index 0.
                        this.pathIndex = this.pathLength - 1;
                        this.stats[20] = 1000;
                    }
                }
                int nextCellX;
                int nextCellY;
                if (usePath == 1) {
                    nextCellX = -1;
                    nextCellY = -1;
                    try {
                        // Path entries are packed as x + y * 100, relative to the start cell minus 50
                        nextCellX = this.lastCell[0] - 50 + this.glyphWidths[this.pathIndex] % 100;
                        nextCellY = this.lastCell[1] - 50 + this.glyphWidths[this.pathIndex] / 100;
                    }
                    catch (Exception ex) {
                        nextCellY = -1;
                    }
                }
                else {
                    nextCellX = goalCellX;
                    nextCellY = goalCellY;
                }
                // Reaching the goal ends the walk except in chase mode (stats[17] 3), which keeps
                // following the player. The stats[15] action fires once and is then cleared to -1.
                if (boneStartX == goalCellX && boneStartY == goalCellY) {
                    if (this.stats[17] != 3) {
                        if (this.stats[15] > 0) {
                            Game.setAction(this.stats[15]);
                            this.stats[15] = -1;
                        }
                        if (Game.guidedMode && this.ownerId == Actor.difficulty) {
                            Actor.highlight = true;
                        }
                        if (this.stats[11] > 0) {
                            if (Actor.findActor(this.stats[11], 1) == null) {
                                this.setState(0);
                            } else {
                                this.setState(3);
                            }
                        }
                        else {
                            this.setState(0);
                        }
                    }
                }
                else {
                    int step = -1;
                    if (this.stats[5] == 1) {
                        // The speed is in 1/1024 units per frameTime unit. For example, frameTime
                        // 50 in state 1 gives 50 * 64 >> 10 = 3. State 2 uses stats[16] in place
                        // of 64.
                        step = MathUtil.frameTime * 64 >> 10;
                    }
                    else if (this.stats[5] == 2) {
                        step = this.stats[16] * MathUtil.frameTime >> 10;
                    }
                    Game.markOccupancy(this, 1);
                    this.flags |= 0x1;
                    // The index advances when the actor already stands on the next cell. It never
                    // goes below 0, so the last entry is held.
                    if (usePath == 1 && boneStartX == nextCellX && boneStartY == nextCellY && this.pathIndex > 0) {
                        --this.pathIndex;
                    }
                    // The horizontal and vertical steps can both apply in one frame, which gives
                    // diagonal moves. Before each step, a player within one cell ahead switches
                    // the actor to state 6, unless canHit is set and ownerId equals difficulty.
                    if (nextCellX < boneStartX) {
                        if (((playerCellY - boneStartY < 0) ? (-(playerCellY - boneStartY)) : (playerCellY - boneStartY)) <= 1 && playerCellX <= boneStartX && boneStartX - playerCellX <= 1 && (!Game.guidedMode || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posX -= MathUtil.toFixed(step);
                        // stats[8] is the facing: 0 up, 1 down, 2 right, 3 left. It is also the
                        // row offset into animTable2.
                        this.stats[8] = 3;
                    }
                    else if (nextCellX > boneStartX) {
                        if (((playerCellY - boneStartY < 0) ? (-(playerCellY - boneStartY)) : (playerCellY - boneStartY)) <= 1 && playerCellX >= boneStartX && playerCellX - boneStartX <= 1 && (!Game.guidedMode || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posX += MathUtil.toFixed(step);
                        this.stats[8] = 2;
                    }
                    if (nextCellY < boneStartY) {
                        // Vertically the player must be in the same column, while horizontally one
                        // row of offset is allowed.
                        if (((playerCellX - boneStartX < 0) ? (-(playerCellX - boneStartX)) : (playerCellX - boneStartX)) <= 0 && playerCellY < boneStartY && boneStartY - playerCellY <= 1 && (!Game.guidedMode || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posY -= MathUtil.toFixed(step);
                        this.stats[8] = 0;
                    }
                    else if (nextCellY > boneStartY) {
                        if (((playerCellX - boneStartX < 0) ? (-(playerCellX - boneStartX)) : (playerCellX - boneStartX)) <= 0 && playerCellY > boneStartY && playerCellY - boneStartY <= 1 && (!Game.guidedMode || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posY += MathUtil.toFixed(step);
                        this.stats[8] = 1;
                    }
                    // This second check lets the path advance on the same frame the actor enters
                    // the next cell.
                    if (usePath == 1) {
                        final int tileFlag = Game.toTile(MathUtil.fromFixed(this.posX));
                        final int tileFlag2 = Game.toTile(MathUtil.fromFixed(this.posY));
                        if (tileFlag == nextCellX && tileFlag2 == nextCellY && this.pathIndex > 0) {
                            --this.pathIndex;
                        }
                    }
                    if (this.stats[5] == 1) {
                        // The walk animation is restarted only when it differs, so a looping
                        // animation is not reset every frame.
                        if (this.renderer.currentAnim != Actor.animTable2[this.stats[8] + 0][this.variant]) {
                            this.playAnim(Actor.animTable2[this.stats[8] + 0][this.variant], -1);
                        }
                    }
                    else if (this.stats[5] == 2 && this.renderer.currentAnim != Actor.animTable2[this.stats[8] + 0][this.variant]) {
                        this.playAnim(Actor.animTable2[this.stats[8] + 0][this.variant], -1);
                    }
                }
                break;
            }
            case 6: {
                // State 6 acts only while its facing animation (row stats[8] + 6) plays. When that
                // animation finishes, the actor goes to state 4.
                if (this.renderer.currentAnim == Actor.animTable2[this.stats[8] + 6][this.variant]) {
                    if (this.renderer.isAnimDone()) {
                        this.setState(4);
                        break;
                    }
                    final int boneStartX3 = Game.toTile(MathUtil.fromFixed(this.posX));
                    final int boneStartY3 = Game.toTile(MathUtil.fromFixed(this.posY));
                    final int playerCellX = Game.toTile(MathUtil.fromFixed(Game.player.posX));
                    final int playerCellY = Game.toTile(MathUtil.fromFixed(Game.player.posY));
                    // The player counts as near when within one cell on both axes, diagonals
                    // included.
                    if (((boneStartX3 - playerCellX < 0) ? (-(boneStartX3 - playerCellX)) : (boneStartX3 - playerCellX)) <= 1 && ((boneStartY3 - playerCellY < 0) ? (-(boneStartY3 - playerCellY)) : (boneStartY3 - playerCellY)) <= 1) {
                        if (checkBonusPickup()) {
                            Actor.targetX = MathUtil.toFixed(Actor.bonusX);
                            Actor.targetY = MathUtil.toFixed(Actor.bonusY);
                        }
                        else {
                            Actor.targetX = Game.player.posX;
                            Actor.targetY = Game.player.posY;
                            switch (this.stats[8]) {
                                case 0:
                                    // The target is placed 36 pixels from the player on the side
                                    // the actor faces.
                                    Actor.targetY -= MathUtil.toFixed(36);
                                    break;
                                case 1:
                                    Actor.targetY += MathUtil.toFixed(36);
                                    break;
                                case 2:
                                    Actor.targetX += MathUtil.toFixed(36);
                                    break;
                                case 3:
                                    Actor.targetX -= MathUtil.toFixed(36);
                                    break;
                            }
                        }
                        // The player is alerted and put into state 7 only once actionPoints is
                        // used up.
                        if (Actor.actionPoints <= 0) {
                            Actor.alerted = true;
                            setPlayerState(7, Game.player);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                // State 4 is a wait on stats[19]. The wait is clamped to 0, and walking resumes
                // only for modes 1 to 3.
                this.stats[19] -= MathUtil.frameTime;
                if (this.stats[19] <= 0) {
                    if (this.stats[17] == 1 || this.stats[17] == 2 || this.stats[17] == 3) {
                        this.setState(1);
                    }
                    this.stats[19] = 0;
                    break;
                }
                break;
            }
            case 7: {
                if (Game.transitionState != 0 || Game.endState == 1) {
                    break;
                }
                // State 7 builds up stats[21] past 3000 before attacking. The counter is reset to
                // 0 during transitions.
                if (this.stats[21] > 3000) {
                    this.setState(8);
                    break;
                }
                this.stats[21] += MathUtil.frameTime;
                break;
            }
            case 8: {
                if (Game.transitionState != 0 || Game.endState == 1) {
                    break;
                }
                boolean shouldFire = false;
                // stats[30] counts shots in the current attack. The first shot comes at combo 3.
                // Kinds 10 to 12 add a shot at combo 5, and a third at combo 7 only while hitCount
                // is 1.
                if (this.renderer.currentFrame >= 3 && this.stats[30] == 0) {
                    shouldFire = true;
                }
                else if (this.stats[34] == 10 || this.stats[34] == 11 || this.stats[34] == 12) {
                    if (this.renderer.currentFrame >= 5 && this.stats[30] == 1) {
                        shouldFire = true;
                    }
                    else if (Actor.hitCount == 1 && this.renderer.currentFrame >= 7 && this.stats[30] == 2) {
                        shouldFire = true;
                    }
                }
                if (shouldFire) {
                    if (this.stats[30] != 0) {
                        // Shots after the first spawn nothing. They bump stats[13] on the first
                        // kind 42 actor in list 1.
                        for (Actor other = Actor.entityLists[1]; other != null; other = other.next) {
                            if (other.kind == 42) {
                                ++other.stats[13];
                                break;
                            }
                        }
                    }
                    else {
                        initPool();
                        final Actor spawned = takeFreeActor();
                        if (spawned != null) {
                            int direction = -1;
                            // The spawned unit numbers directions differently from stats[8], so
                            // this maps 0 to 2, 1 to 3, 2 to 0 and 3 to 1.
                            switch (this.stats[8]) {
                                case 0: {
                                    direction = 2;
                                    break;
                                }
                                case 1: {
                                    direction = 3;
                                    break;
                                }
                                case 2: {
                                    direction = 0;
                                    break;
                                }
                                case 3: {
                                    direction = 1;
                                    break;
                                }
                            }
                            // The faster speed of 300 is one-shot, because stats[31] is cleared
                            // after use. The shot starts 15 pixels above the actor.
                            final int speed = (this.stats[31] == 1) ? 300 : 200;
                            spawned.initUnit(this.posX, this.posY - MathUtil.toFixed(15), MathUtil.toFixed(speed), direction, Game.player.posX, Game.player.posY, true);
                            if (this.stats[31] == 1) {
                                spawned.stats[8] = 1;
                                this.stats[31] = 0;
                            }
                        }
                    }
                    ++this.stats[30];
                }
                // Each finished attack animation bumps hitCount, and from the second one the
                // kind-specific follow-up starts. Resetting stats[30] makes the next attack count
                // its shots from 0.
                if (this.renderer.isAnimDone()) {
                    ++Actor.hitCount;
                    if (this.stats[34] == 8 && Actor.hitCount >= 2) {
                        Game.setAction(this.stats[32]);
                    }
                    else if ((this.stats[34] == 10 || this.stats[34] == 11 || this.stats[34] == 12) && Actor.hitCount >= 2) {
                        this.setState(9);
                        this.stats[35] = 15000;
                    }
                    else {
                        this.setState(4);
                    }
                    this.stats[23] = 1;
                    this.stats[30] = 0;
                    break;
                }
                break;
            }
            case 9: {
                if (Game.transitionState != 0 || Game.endState != 0) {
                    break;
                }
                // wasAbove is taken before the decrement, so stats[32] fires only on the one frame
                // the timer crosses below 12000, about 3000 units after entering state 9.
                // stats[33] fires when it runs out.
                final boolean wasAbove = this.stats[35] > 12000;
                this.stats[35] -= MathUtil.frameTime;
                if (this.stats[35] < 12000 && wasAbove) {
                    Game.setAction(this.stats[32]);
                }
                if (this.stats[35] <= 0) {
                    Game.setAction(this.stats[33]);
                    this.setState(4);
                    break;
                }
                break;
            }
            case 5: {
                // State 5 waits while the player is within 2 cells ahead in the direction of the
                // goal and less than 2 cells to the side. Otherwise it resumes walking.
                final int boneStartX2 = Game.toTile(MathUtil.fromFixed(this.posX));
                final int boneStartY2 = Game.toTile(MathUtil.fromFixed(this.posY));
                final int playerCellX = Game.toTile(MathUtil.fromFixed(Game.player.posX));
                final int playerCellY = Game.toTile(MathUtil.fromFixed(Game.player.posY));
                final int tileFlag3 = Game.toTile(this.stats[6]);
                final int tileFlag4 = Game.toTile(this.stats[7]);
                // Stay put while the player is close ahead in the walking direction
                if (boneStartX2 != tileFlag3) {
                    if (tileFlag3 < boneStartX2) {
                        if (((playerCellY - boneStartY2 < 0) ? (-(playerCellY - boneStartY2)) : (playerCellY - boneStartY2)) < 2 && playerCellX < boneStartX2 && boneStartX2 - playerCellX <= 2) {
                            break;
                        }
                    }
                    else if (tileFlag3 > boneStartX2) {
                        if (((playerCellY - boneStartY2 < 0) ? (-(playerCellY - boneStartY2)) : (playerCellY - boneStartY2)) < 2 && playerCellX > boneStartX2 && playerCellX - boneStartX2 <= 2) {
                            break;
                        }
                    }
                }
                else if (tileFlag4 < boneStartY2) {
                    if (((playerCellX - boneStartX2 < 0) ? (-(playerCellX - boneStartX2)) : (playerCellX - boneStartX2)) < 2 && playerCellY < boneStartY2 && boneStartY2 - playerCellY <= 2) {
                        break;
                    }
                }
                else if (((playerCellX - boneStartX2 < 0) ? (-(playerCellX - boneStartX2)) : (playerCellX - boneStartX2)) < 2 && playerCellY > boneStartY2 && playerCellY - boneStartY2 <= 2) {
                    break;
                }
                this.setState(1);
                break;
            }
        }
        // During a transition or when endState is 1, the attack counters reset and states 7 and 8
        // fall back to stats[22]. The range check is skipped.
        if (Game.transitionState != 0 || Game.endState == 1) {
            this.stats[21] = 0;
            this.stats[26] = 0;
            this.stats[23] = 1;
            if (this.stats[5] == 7 || this.stats[5] == 8) {
                this.setState(this.stats[22]);
            }
            return;
        }
        // stats[28] acts as a phase timer. A positive value is a delay counting down. At exactly 0
        // the range check runs once and the value goes negative. While negative, stats[26]
        // accumulates up to stats[27] and then the check runs every frame.
        if (this.stats[29] == 1 && this.stats[23] == 1 && this.stats[5] != 9) {
            if (this.stats[28] == 0) {
                this.checkPlayerRange();
                this.stats[28] -= MathUtil.frameTime;
            }
            else if (this.stats[28] < 0) {
                if (this.stats[26] < this.stats[27]) {
                    this.stats[26] += MathUtil.frameTime;
                }
                else {
                    this.checkPlayerRange();
                }
            }
            else {
                this.stats[28] -= MathUtil.frameTime;
            }
        }
    }

    static boolean runBlocked;
    public static boolean exitArrowFlag;
    static int walkTime;
    static int walkDirTime;
    static int runHoldTime;
    static boolean arrowFading;
    static int arrowFade;
    static int inputDirections;
    static boolean keepWalkTime;
    public static int glideCooldown;
    static boolean approachFlag;
    static boolean followUpPending;
    static boolean dashBlocked;
    public static int controlledId;
    public static int momentum;
    static int playerTimer = 0;
    static int turnHoldTime = 0;
    static boolean reachedTile = false;
    static int allowedDirections;
    static int speedPercent;
    private static int skipCount;
    public static int playerSpeed;
    static boolean frozen;
    private int lastX;
    private int lastY;

    /**
     * Runs one frame for every actor, layer by layer from 0 to 6, in list order. Nothing happens
     * while Game.gamePaused is set, including the movement tracking.
     */
    static void updateAll() {
        for (int layer = 0; layer < 7; layer++) {
            Actor following;
            for (Actor actor = entityLists[layer]; actor != null; actor = following) {
                // The next actor is read before any handling, because unlink() on this actor
                // (types -1, 11, 43, 70) or relinking (type 25) can change its next pointer during
                // this pass.
                following = actor.next;
                if (!Game.gamePaused) {
                    // Types 1 and 2 call renderer.update without a null check, so actors of those
                    // types must always have a renderer. Other types are animated only when they
                    // have one. Hidden type 7 actors are not animated at all.
                    if (actor.kind != 7 || !actor.active) {
                        if (actor.kind != 1 && actor.kind != 2) {
                            if (actor.renderer != null) {
                                actor.renderer.update(MathUtil.frameTime);
                            }
                        } else {
                            actor.renderer.update(MathUtil.frameTime);
                        }
                    }
                    // Moved since the last frame: mark as dirty.
                    if (actor.lastX != actor.posX || actor.lastY != actor.posY) {
                        actor.flags |= 1;
                    }
                    // The last position is stored only after the comparison above, so the dirty
                    // bit reflects movement made since the previous frame. The bit is only ever
                    // set here, never cleared.
                    actor.lastX = actor.posX;
                    actor.lastY = actor.posY;
                    switch (actor.kind) {
                        case -13:
                            if (!Game.cutsceneSkipped) {
                                updatePlayerUnit();
                            }
                            break;
                        case -1:
                            actor.unlink();
                            break;
                        case 1:
                            if (glideCooldown > 0) {
                                glideCooldown -= MathUtil.frameTime;
                            }
                            // The compound assignment decrements first, and the ternary then
                            // clamps the result at 0, so the timer never goes negative.
                            playerTimer = (playerTimer -= MathUtil.frameTime) > 0 ? playerTimer : 0;
                            // Player control runs only with no dialog, menu or transition active,
                            // and with input mode 0 or a scripted scene. In a scripted scene, only
                            // the actor whose id matches controlledId is driven, or any actor when
                            // controlledId is -2.
                            if (!Game.dialogOpen && (Game.inputMode == 0 || Game.scripted) && Game.menuState == 0 && Game.transitionState == 0
                                    && (!Game.scripted || controlledId == actor.ownerId || controlledId == -2)) {
                                // Pick the nearest candidate of each kind into its target slot.
                                activeSlot = 0;
                                // All ten slots are cleared every frame, so targets must hold at
                                // least 10 entries, and a target lasts only as long as it keeps
                                // qualifying.
                                for (int slot = 0; slot < 10; slot++) {
                                    actor.childUnits[slot] = null;
                                }
                                // Candidates come from layer 1 only. Types 6 and 55 share slot 6,
                                // so a later qualifying type 55 replaces whatever type 6 put
                                // there.
                                Actor other = entityLists[1];
                                while (other != null) {
                                    int slot;
                                    switch (other.kind) {
                                        case 2:
                                            slot = 3;
                                            break;
                                        case 3:
                                            slot = 7;
                                            break;
                                        case 6:
                                        case 55:
                                            slot = 6;
                                            break;
                                        case 7:
                                            slot = 4;
                                            break;
                                        case 9:
                                            slot = 9;
                                            break;
                                        case 13:
                                            slot = 8;
                                            break;
                                        default:
                                            slot = -1;
                                            break;
                                    }
                                    if (slot >= 0 && !other.active) {
                                        switch (other.kind) {
                                            case 2:
                                                {
                                                    if (other.stats[29] <= 0 && other.stats[28] <= 0 && other.stats[5] <= 0
                                                            && other.stats[6] <= 0) {
                                                        break;
                                                    }
                                                    int dx = actor.posX - other.posX < 0 ? -(actor.posX - other.posX) : actor.posX - other.posX;
                                                    int dy = actor.posY - other.posY < 0 ? -(actor.posY - other.posY) : actor.posY - other.posY;
                                                    // The box is 45 units on each axis. The facing test
                                                    // uses Game.player rather than this actor.
                                                    if (dx <= MathUtil.toFixed(45) && dy <= MathUtil.toFixed(45) && isAhead(Game.player, other)) {
                                                        // A locked target always takes its slot. While a
                                                        // lock is set, every other candidate of this type is
                                                        // ignored.
                                                        if (other.ownerId == lastTarget) {
                                                            actor.childUnits[slot] = other;
                                                            break;
                                                        }
                                                        if (lastTarget == -1) {
                                                            int distance = approxDistance(actor.posX, actor.posY, other.posX, other.posY);
                                                            // Because the comparison is >=, a tie in distance
                                                            // goes to the candidate that comes later in layer 1.
                                                            if (actor.childUnits[slot] == null
                                                                    || approxDistance(actor.posX, actor.posY, actor.childUnits[slot].posX, actor.childUnits[slot].posY) >= distance) {
                                                                actor.childUnits[slot] = other;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                            case 6:
                                                {
                                                    // Types 6 and 7 are skipped only when stats[3] <= 0
                                                    // and stats[2] is below the bar for the id range.
                                                    // For ids under 10000 the bar is stats[2] > 0. For
                                                    // ids of 10000 and up it is stats[2] > 10000.
                                                    if (other.stats[3] <= 0 && (other.stats[2] <= 0 && other.ownerId < 10000
                                                            || other.stats[2] <= 10000 && other.ownerId >= 10000)) {
                                                        break;
                                                    }
                                                    int distance = approxDistance(actor.posX, actor.posY, other.posX, other.posY);
                                                    if (distance <= MathUtil.toFixed(45) && (actor.childUnits[slot] == null
                                                            || approxDistance(actor.posX, actor.posY, actor.childUnits[slot].posX, actor.childUnits[slot].posY) >= distance)) {
                                                        actor.childUnits[slot] = other;
                                                    }
                                                    break;
                                                }
                                            // There is no nearest-candidate comparison for type 7,
                                            // so the last qualifying one in the list wins.
                                            case 7:
                                                if (other.stats[3] <= 0 && (other.stats[2] <= 0 && other.ownerId < 10000
                                                        || other.stats[2] <= 10000 && other.ownerId >= 10000)
                                                        || approxDistance(actor.posX, actor.posY, other.posX, other.posY) > MathUtil.toFixed(45)) {
                                                    break;
                                                }
                                                actor.childUnits[slot] = other;
                                                break;
                                            case 9:
                                                // The distance is measured to a point 40 units below
                                                // the candidate, meaning its posY plus
                                                // toFixed(40), and not to its own position.
                                                if (approxDistance(actor.posX, actor.posY, other.posX, other.posY + MathUtil.toFixed(40)) <= MathUtil.toFixed(45)) {
                                                    actor.childUnits[slot] = other;
                                                }
                                                break;
                                            case 13:
                                                {
                                                    int distance = approxDistance(actor.posX, actor.posY, other.posX, other.posY);
                                                    // The radius is 30 units here rather than 45, and
                                                    // only candidates with a renderer count.
                                                    if (distance <= MathUtil.toFixed(30) && (actor.childUnits[slot] == null
                                                            || approxDistance(actor.posX, actor.posY, actor.childUnits[slot].posX, actor.childUnits[slot].posY) >= distance)
                                                            && other.renderer != null) {
                                                        actor.childUnits[slot] = other;
                                                    }
                                                    break;
                                                }
                                            case 55:
                                                // Type 55 has no distance limit. Since the type is
                                                // already 55 here, the test reduces to being alive
                                                // with stats[4] not equal to -1.
                                                if (other.isAlive() && (other.kind != 55 || other.stats[4] != -1)) {
                                                    actor.childUnits[slot] = other;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // activeSlot is raised for every visible candidate
                                        // whose type maps to a slot, including candidates rejected
                                        // by the distance or stat checks. So it is the highest
                                        // slot that had a candidate, not always a filled slot.
                                        if (activeSlot < slot) {
                                            activeSlot = slot;
                                        }
                                        other = other.next;
                                        continue;
                                    }
                                    other = other.next;
                                }
                                // The base speed is restored every frame before the state machine
                                // runs, so the speedPercent scaling below never compounds.
                                playerSpeed = 110;
                                Sprite sprite = actor.renderer;
                                if (MathUtil.currentKey() != -1) {
                                    inputDirections = keyToDirections(MathUtil.currentKey());
                                } else {
                                    inputDirections = 0;
                                }
                                // Only the bits in 0x3fde take part. If the current heading shares
                                // a bit with the input, only the shared bits are kept, so pressing
                                // an extra key does not turn the player. Otherwise the first
                                // matching group wins, in the order 0x404, 0x900, 0x1092, 0x2248.
                                // Each group's value equals its mask: 0x404 = 1028, 0x900 = 2304,
                                // 0x1092 = 4242, 0x2248 = 8776. State 6 below sets 1028 when
                                // posY decreases, 2304 when it increases, 4242 when posX
                                // decreases and 8776 when it increases.
                                int direction = inputDirections & 0x3fde;
                                if ((Actor.facingDirection & direction) != 0) {
                                    direction &= Actor.facingDirection;
                                } else if ((direction & 0x404) != 0) {
                                    direction = 1028;
                                } else if ((direction & 0x900) != 0) {
                                    direction = 2304;
                                } else if ((direction & 0x1092) != 0) {
                                    direction = 4242;
                                } else if ((direction & 0x2248) != 0) {
                                    direction = 8776;
                                }
                                if (actor.stats[12] > 0) {
                                    actor.stats[12] -= MathUtil.frameTime;
                                    // The combo resets only when the timer goes below zero. A
                                    // decrement that lands exactly on 0 stops the countdown
                                    // without calling resetStunned().
                                    if (actor.stats[12] < 0) {
                                        actor.stats[12] = 0;
                                        resetStunned();
                                    }
                                }
                                if (Game.inputMode != 1) {
                                    // While key 5 or 11 is held, only the first type 11 marker
                                    // that qualifies gets stats[2] set. Kind 5 markers that are
                                    // hidden or blocked are passed over.
                                    if (MathUtil.isKeyDown(5) || MathUtil.isKeyDown(11)) {
                                        Actor marker = entityLists[1];
                                        while (marker != null) {
                                            if (marker.kind != 11) {
                                                marker = marker.next;
                                                continue;
                                            }
                                            switch (marker.stats[0]) {
                                                case 5:
                                                    if (marker.active) {
                                                        marker = marker.next;
                                                        continue;
                                                    }
                                                    if (isInteractionBlocked()) {
                                                        marker = marker.next;
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            marker.stats[2] = 1;
                                            break;
                                        }
                                    } else if (MathUtil.isKeyPressed(5) || MathUtil.isKeyPressed(11) || MathUtil.isKeyPressed(8) || MathUtil.isKeyPressed(10) || MathUtil.isKeyPressed(12) || MathUtil.isKeyPressed(14)) {
                                        Actor marker = entityLists[1];
                                        // The choice list is rebuilt on every press. Only kind 5
                                        // markers with positive world coordinates on both axes are
                                        // added.
                                        Game.selectedChoice = -1;
                                        while (marker != null) {
                                            if (marker.kind != 11) {
                                                marker = marker.next;
                                                continue;
                                            }
                                            if (marker.stats[0] == 5 && marker.posX > 0 && marker.posY > 0) {
                                                Game.addChoice(marker.stats[1]);
                                            }
                                            marker = marker.next;
                                        }
                                        Actor trigger = entityLists[1];
                                        // At most one trigger acts per press. After the first
                                        // trigger that reaches the end of the switch, the input is
                                        // consumed and the scan stops.
                                        triggers: while (trigger != null) {
                                            if (trigger.kind != 11) {
                                                trigger = trigger.next;
                                                continue;
                                            }
                                            switch (trigger.stats[0]) {
                                                case 5:
                                                    // Hidden or blocked kind 5 triggers have their
                                                    // stats[2] flag cleared as they are skipped.
                                                    if (trigger.active) {
                                                        trigger.stats[2] = 0;
                                                        trigger = trigger.next;
                                                        continue;
                                                    }
                                                    if (isInteractionBlocked()) {
                                                        trigger.stats[2] = 0;
                                                        trigger = trigger.next;
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            switch (trigger.stats[0]) {
                                                case 0:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    interact(Game.player);
                                                    trigger.unlink();
                                                    break;
                                                case 1:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    Game.playSound(39);
                                                    interact(Game.player);
                                                    trigger.unlink();
                                                    break;
                                                case 2:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    Game.playSound(39);
                                                    Game.startDialog(findEntity(trigger.stats[1]).stats[4]);
                                                    trigger.unlink();
                                                    break;
                                                case 3:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    // While skipCount is above zero, each press only
                                                    // decrements it, and the shop opens on the press
                                                    // made after it reaches 0.
                                                    if (skipCount == 0) {
                                                        Actor owner = findEntity(trigger.stats[1]);
                                                        if (owner != null && !owner.active) {
                                                            Game.openShop(owner.stats[4], owner.stats[5], owner.stats[6], owner.stats[9]);
                                                        }
                                                        break;
                                                    }
                                                    skipCount--;
                                                    break;
                                                case 4:
                                                    {
                                                        if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                            break;
                                                        }
                                                        Actor owner = findEntity(trigger.stats[1]);
                                                        if (owner != null) {
                                                            if (Game.companion == null) {
                                                                owner.beginEscort();
                                                            } else {
                                                                Game.companion.stats[8] = 1;
                                                            }
                                                            // The push follows the dominant axis between the
                                                            // player and the owner. Equal magnitudes take the
                                                            // horizontal branch. A zero offset on the chosen
                                                            // axis calls stopPush().
                                                            int dy = Game.player.posY - owner.posY;
                                                            int dx = Game.player.posX - owner.posX;
                                                            if (((dy < 0 ? -dy : dy) > (dx < 0 ? -dx : dx) ? 1 : 0) == 1) {
                                                                if (dy > 0) {
                                                                    pushPlayer(1, 2, 0);
                                                                    break;
                                                                }
                                                                if (dy < 0) {
                                                                    pushPlayer(1, 3, 0);
                                                                    break;
                                                                }
                                                                stopPush();
                                                                break;
                                                            }
                                                            if (dx > 0) {
                                                                pushPlayer(3, 2, 0);
                                                                break;
                                                            }
                                                            if (dx < 0) {
                                                                pushPlayer(2, 3, 1);
                                                                break;
                                                            }
                                                            stopPush();
                                                        }
                                                        break;
                                                    }
                                                case 5:
                                                    if (aiState != 6) {
                                                        // Keys 8, 10, 12 and 14 pick selection slots 0 to 3.
                                                        // Any other key keeps the previous
                                                        // Game.selectedSlot.
                                                        int key = MathUtil.lastPressedKey();
                                                        switch (key) {
                                                            case 8:
                                                                Game.selectedSlot = 0;
                                                                break;
                                                            case 10:
                                                                Game.selectedSlot = 1;
                                                                break;
                                                            case 12:
                                                                Game.selectedSlot = 2;
                                                                break;
                                                            case 14:
                                                                Game.selectedSlot = 3;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        // A kind 5 trigger is passed over, with input left
                                                        // unconsumed, when it is more than 240 units away,
                                                        // when no slot is selected, or when the selected
                                                        // slot does not point at its id.
                                                        int distance = approxDistance(Game.player.posX, Game.player.posY, trigger.posX, trigger.posY);
                                                        if (distance > MathUtil.toFixed(240)) {
                                                            trigger = trigger.next;
                                                            continue;
                                                        }
                                                        if (Game.selectedSlot == -1) {
                                                            trigger = trigger.next;
                                                            continue;
                                                        }
                                                        if (Game.slotTargets[Game.selectedSlot] != trigger.stats[1]) {
                                                            trigger = trigger.next;
                                                            continue;
                                                        }
                                                        if (key != 5 && key != 11 || trigger.stats[4] != 1) {
                                                            if (aiState != 11 && aiState != 12 && aiState != 13 && aiState != 14 && aiState != 15
                                                                    && aiState != 16 || Game.player.stats[11] != trigger.stats[1]) {
                                                                if (Game.player.stats[11] != trigger.stats[1]) {
                                                                    resetStunned();
                                                                }
                                                                Game.player.stats[11] = trigger.stats[1];
                                                                // Beyond 60 units the player approaches first (state
                                                                // 11). Within 60, the combat state for the player
                                                                // starts directly.
                                                                if (distance > MathUtil.toFixed(60)) {
                                                                    approachFlag = false;
                                                                    setPlayerState(11, Game.player);
                                                                } else {
                                                                    approachFlag = false;
                                                                    setPlayerState(combatStateFor(Game.player), Game.player);
                                                                }
                                                                Game.player.stats[11] = trigger.stats[1];
                                                                break;
                                                            }
                                                            // Leaving through the label skips
                                                            // Game.consumeInput(80). This happens when an
                                                            // attack on the same target is already running
                                                            // (states 11 to 16), or when a follow-up is queued,
                                                            // so the key press stays unconsumed.
                                                            break triggers;
                                                        }
                                                        // The confirm key on a trigger with stats[4] == 1
                                                        // only queues a follow-up, which states 12 to 14
                                                        // turn into state 15 once their animation ends.
                                                        followUpPending = true;
                                                        break triggers;
                                                    }
                                                    break;
                                                case 6:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    interact(Game.player);
                                                    break;
                                                case 7:
                                                    {
                                                        if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                            break;
                                                        }
                                                        Actor owner = findEntity(trigger.stats[1]);
                                                        if (owner != null) {
                                                            if (Game.companion == null) {
                                                                owner.beginEscort();
                                                            } else {
                                                                Game.companion.stats[8] = 1;
                                                            }
                                                            setPlayerState(19, Game.player);
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            Game.consumeInput(80);
                                            break;
                                        }
                                    }
                                }
                                int moving;
                                stateSwitch: switch (aiState) {
                                    case 0:
                                        if (direction != 0) {
                                            if ((Actor.facingDirection & direction) == 0) {
                                                setHeading(direction);
                                            }
                                            // walkTime restarts on a fresh walk unless stats[8] is
                                            // nonzero or keepWalkTime is set.
                                            if (actor.stats[8] == 0 && !keepWalkTime) {
                                                walkTime = 0;
                                            }
                                            setPlayerState(1, actor);
                                        } else if (MathUtil.isKeyDown(16)) {
                                            if (actor.stats[8] == 0 && !runBlocked) {
                                                int slot = 0;
                                                while (true) {
                                                    int found;
                                                    if (slot < 10) {
                                                        if (actor.childUnits[slot] == null) {
                                                            slot++;
                                                            continue;
                                                        }
                                                        int targetType = typeToSpriteIndex(slot);
                                                        Actor target = actor.childUnits[slot];
                                                        switch (targetType) {
                                                            case 2:
                                                                if (isAhead(actor, target)) {
                                                                    found = 1;
                                                                    break;
                                                                }
                                                                slot++;
                                                                continue;
                                                            case 6:
                                                                if (isAhead(actor, target) && (target.stats[2] > 0 || target.stats[3] > 0)) {
                                                                    found = 1;
                                                                    break;
                                                                }
                                                                slot++;
                                                                continue;
                                                            case 7:
                                                                if (isAhead(actor, target) && (target.stats[2] > 0 || target.stats[3] > 0)) {
                                                                    found = 1;
                                                                    break;
                                                                }
                                                                slot++;
                                                                continue;
                                                            case 55:
                                                                found = 1;
                                                                break;
                                                            default:
                                                                slot++;
                                                                continue;
                                                        }
                                                    } else {
                                                        found = 0;
                                                    }
                                                    // With key 16 held in idle, running is held back
                                                    // while some filled slot has a valid target (ahead,
                                                    // or any type 55) and runHoldTime is still at most
                                                    // 300. With no such target, state 2 starts at once.
                                                    if (found != 0 && runHoldTime <= 300) {
                                                        break;
                                                    }
                                                    setPlayerState(2, actor);
                                                    break;
                                                }
                                            }
                                            // runHoldTime grows for as long as key 16 is held and
                                            // goes back to 0 on release or on an interaction.
                                            runHoldTime += MathUtil.frameTime;
                                        } else {
                                            runHoldTime = 0;
                                        }
                                        if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                            moving = 0;
                                            break;
                                        }
                                        interact(actor);
                                        runHoldTime = 0;
                                        moving = 0;
                                        break;
                                    case 1:
                                        if (direction == 0) {
                                            walkDirTime = 0;
                                            momentum = 0;
                                            setPlayerState(0, actor);
                                            moving = 1;
                                            break;
                                        }
                                        if ((Actor.facingDirection & direction) == 0) {
                                            setHeading(direction);
                                            walkDirTime = 0;
                                        } else {
                                            walkTime += MathUtil.frameTime;
                                            walkDirTime += MathUtil.frameTime;
                                        }
                                        if (walkDirTime >= 100) {
                                            setPlayerState(1, actor);
                                            moving = 1;
                                            break;
                                        }
                                        setPlayerState(1, actor);
                                        moving = 1;
                                        break;
                                    case 2:
                                        // A successful flip towards the current heading starts
                                        // state 4, unless dashBlocked is set.
                                        if (resolveMove(actor, Actor.facingDirection, true, true) && !dashBlocked) {
                                            setPlayerState(4, actor);
                                            moving = 1;
                                            break;
                                        }
                                        if (MathUtil.isKeyDown(16)) {
                                            if (!runBlocked) {
                                                setPlayerState(2, actor);
                                                runHoldTime += MathUtil.frameTime;
                                                moving = 1;
                                                break;
                                            }
                                            moving = 1;
                                            break;
                                        }
                                        // Releasing key 16 clears momentum and turnHoldTime along
                                        // with the return to idle.
                                        momentum = 0;
                                        setPlayerState(0, actor);
                                        turnHoldTime = 0;
                                        moving = 1;
                                        break;
                                    case 3:
                                        walkDirTime = 0;
                                        if (direction != 0 && (Actor.facingDirection & allowedDirections) != 0) {
                                            if ((Actor.facingDirection & direction) == 0) {
                                                // 0xd04 is 1028 | 2304 and 0x32da is 4242 | 8776. In
                                                // this state, a press in the opposite direction on
                                                // the same axis gives one of these unions, and the
                                                // heading is left unchanged.
                                                if (((Actor.facingDirection | direction) ^ 0xd04) != 0 && ((Actor.facingDirection | direction) ^ 0x32da) != 0) {
                                                    setHeading(direction);
                                                    moving = 1;
                                                    break;
                                                }
                                            } else if ((direction & Actor.facingDirection) != 0) {
                                                // Holding the current heading for more than 150 of
                                                // accumulated frameTime switches to running.
                                                if (turnHoldTime > 150) {
                                                    setPlayerState(2, actor);
                                                    turnHoldTime = 0;
                                                    moving = 1;
                                                    break;
                                                }
                                                turnHoldTime += MathUtil.frameTime;
                                            }
                                        } else if (MathUtil.isKeyDown(16) && !runBlocked) {
                                            if (runHoldTime > 300) {
                                                setPlayerState(2, actor);
                                            }
                                            runHoldTime += MathUtil.frameTime;
                                        }
                                        if (aiState == 3) {
                                            setPlayerState(3, actor);
                                        }
                                        // A gauge of 0 ends this state and returns to idle.
                                        if (gauge == 0) {
                                            setPlayerState(0, actor);
                                            moving = 1;
                                            break;
                                        }
                                        moving = 1;
                                        break;
                                    case 4:
                                        {
                                            int anim = sprite.currentAnim;
                                            // State 4 lasts only while one of the animations in
                                            // rows 71 to 74 for this variant plays. Once it
                                            // finishes, walkTime is set to 1000.
                                            if (anim != animTable[71][actor.variant] && anim != animTable[72][actor.variant] && anim != animTable[73][actor.variant]
                                                    && anim != animTable[74][actor.variant]) {
                                                setPlayerState(0, actor);
                                            }
                                            if (sprite.isAnimDone()) {
                                                walkTime = 1000;
                                                setPlayerState(0, actor);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(4, actor);
                                            moving = 0;
                                            break;
                                        }
                                    case 6:
                                        {
                                            // Walk towards the destination tile, one cell axis at a time.
                                            Game.autoMove = false;
                                            int cellX = Game.toTile(MathUtil.fromFixed(actor.posX));
                                            int cellY = Game.toTile(MathUtil.fromFixed(actor.posY));
                                            int destCellX = Game.toTile(actor.stats[5]);
                                            int destCellY = Game.toTile(actor.stats[6]);
                                            // A gauge of 0 or less falls back to 64. With 64,
                                            // the step is one sixteenth of scaleByTime(75,
                                            // frameTime).
                                            if (gauge <= 0) {
                                                gauge = 64;
                                            }
                                            int step = gauge * MathUtil.scaleByTime(75, MathUtil.frameTime) >> 10;
                                            int arrived;
                                            // stats[5] and stats[6] are in whole units, not fixed
                                            // point. Inside the destination cell, X is settled
                                            // before Y, and each move is clamped so it cannot
                                            // overshoot.
                                            if (cellX == destCellX && cellY == destCellY) {
                                                int tileX = MathUtil.fromFixed(actor.posX);
                                                int tileY = MathUtil.fromFixed(actor.posY);
                                                int destX = actor.stats[5];
                                                int destY = actor.stats[6];
                                                if (tileX != destX) {
                                                    if (tileX > destX) {
                                                        actor.posX -= MathUtil.toFixed(step);
                                                        if (actor.posX < MathUtil.toFixed(destX)) {
                                                            actor.posX = MathUtil.toFixed(destX);
                                                        }
                                                        Actor.facingDirection = 4242;
                                                    } else if (tileX < destX) {
                                                        actor.posX += MathUtil.toFixed(step);
                                                        if (actor.posX > MathUtil.toFixed(destX)) {
                                                            actor.posX = MathUtil.toFixed(destX);
                                                        }
                                                        Actor.facingDirection = 8776;
                                                    }
                                                } else if (tileY != destY) {
                                                    if (tileY > destY) {
                                                        actor.posY -= MathUtil.toFixed(step);
                                                        if (actor.posY < MathUtil.toFixed(destY)) {
                                                            actor.posY = MathUtil.toFixed(destY);
                                                        }
                                                        Actor.facingDirection = 1028;
                                                    } else if (tileY < destY) {
                                                        actor.posY += MathUtil.toFixed(step);
                                                        if (actor.posY > MathUtil.toFixed(destY)) {
                                                            actor.posY = MathUtil.toFixed(destY);
                                                        }
                                                        Actor.facingDirection = 2304;
                                                    }
                                                }
                                                if (MathUtil.fromFixed(actor.posX) == destX && MathUtil.fromFixed(actor.posY) == destY) {
                                                    setPlayerState(0, actor);
                                                    reachedTile = true;
                                                    arrived = 1;
                                                } else {
                                                    updateAnimation(actor.renderer);
                                                    arrived = 0;
                                                }
                                            } else {
                                                // Outside the destination cell, X is moved first and
                                                // no clamp is applied. The cell change ends this
                                                // branch.
                                                if (cellX != destCellX) {
                                                    if (destCellX < cellX) {
                                                        actor.posX -= MathUtil.toFixed(step);
                                                        Actor.facingDirection = 4242;
                                                    } else {
                                                        actor.posX += MathUtil.toFixed(step);
                                                        Actor.facingDirection = 8776;
                                                    }
                                                } else if (destCellY < cellY) {
                                                    actor.posY -= MathUtil.toFixed(step);
                                                    Actor.facingDirection = 1028;
                                                } else {
                                                    actor.posY += MathUtil.toFixed(step);
                                                    Actor.facingDirection = 2304;
                                                }
                                                updateAnimation(actor.renderer);
                                                arrived = 0;
                                            }
                                            if (arrived != 0) {
                                                // This continue goes to the next actor in the layer
                                                // loop. On the frame the tile is reached, the speed
                                                // scaling, moveActor and the confinement clamp below
                                                // are all skipped.
                                                continue;
                                            }
                                            moving = 0;
                                            break;
                                        }
                                    case 7:
                                        {
                                            int anim = sprite.currentAnim;
                                            if (anim != animTable[24][actor.variant] && anim != animTable[25][actor.variant] && anim != animTable[26][actor.variant]
                                                    && anim != animTable[27][actor.variant]) {
                                                setPlayerState(0, actor);
                                            }
                                            // While gliding is set, the glide continues even after
                                            // the animation ends. On finishing, glideCooldown is
                                            // set to 1000, and the type 1 update counts it down.
                                            if (sprite.isAnimDone() && !alerted) {
                                                glideCooldown = 1000;
                                                setPlayerState(0, actor);
                                                moving = 0;
                                                break;
                                            }
                                            int startX = actor.posX;
                                            int startY = actor.posY;
                                            if (alerted) {
                                                if (targetX < actor.posX) {
                                                    // Each axis moves by toFixed(73) per 1024 of
                                                    // frameTime, clamped at the target. With a frameTime
                                                    // of 64, that is about 4.6 units.
                                                    actor.posX -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.posX < targetX) {
                                                        actor.posX = targetX;
                                                    }
                                                } else if (targetX > actor.posX) {
                                                    actor.posX += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.posX > targetX) {
                                                        actor.posX = targetX;
                                                    }
                                                }
                                                if (targetY < actor.posY) {
                                                    actor.posY -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.posY < targetY) {
                                                        actor.posY = targetY;
                                                    }
                                                } else if (targetY > actor.posY) {
                                                    actor.posY += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.posY > targetY) {
                                                        actor.posY = targetY;
                                                    }
                                                }
                                                if (actor.posX == targetX && actor.posY == targetY) {
                                                    alerted = false;
                                                }
                                            }
                                            // A step into a blocked cell is undone and ends the
                                            // glide.
                                            if (Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX)), Game.toTile(MathUtil.fromFixed(actor.posY)))) {
                                                actor.posX = startX;
                                                actor.posY = startY;
                                                alerted = false;
                                            }
                                            // The screen position must be refreshed from the new
                                            // world position before the bounds test below.
                                            actor.updateScreenOffset();
                                            // Keep the player inside the visible screen area.
                                            if (actor.screenX > 230 || actor.screenY > 310 || actor.screenX < 10 || actor.screenY < 10) {
                                                actor.posX = startX;
                                                actor.posY = startY;
                                                alerted = false;
                                            }
                                            setPlayerState(7, actor);
                                            moving = 0;
                                            break;
                                        }
                                    case 8:
                                        switch (moveMode) {
                                            case 1:
                                                // Step 1 moves on to step 2 once its animation ends.
                                                // Step 2 holds until moveMode is changed
                                                // elsewhere. Step 3 returns to idle when its
                                                // animation ends and clears gauge.
                                                if (sprite.isAnimDone()) {
                                                    moveMode = 2;
                                                    updateAnimation(actor.renderer);
                                                }
                                                setPlayerState(8, actor);
                                                moving = 0;
                                                break stateSwitch;
                                            case 2:
                                                setPlayerState(8, actor);
                                                moving = 0;
                                                break stateSwitch;
                                            case 3:
                                                if (sprite.isAnimDone()) {
                                                    moveMode = 0;
                                                    gauge = 0;
                                                    setPlayerState(0, actor);
                                                    moving = 0;
                                                    break stateSwitch;
                                                }
                                                setPlayerState(8, actor);
                                                break;
                                            default:
                                                break;
                                        }
                                        moving = 0;
                                        break;
                                    case 9:
                                        {
                                            int anim = sprite.currentAnim;
                                            if (anim != animTable[143][actor.variant] && anim != animTable[144][actor.variant] && anim != animTable[145][actor.variant]
                                                    && anim != animTable[146][actor.variant]) {
                                                setPlayerState(0, actor);
                                            }
                                            if (sprite.isAnimDone()) {
                                                setPlayerState(0, actor);
                                                moving = 0;
                                                break;
                                            }
                                            // This moves like the glide in state 7, but with no
                                            // screen-bounds test and no gliding flag. It ends when
                                            // the animation in rows 143 to 146 finishes or stops
                                            // playing.
                                            int startX = actor.posX;
                                            int startY = actor.posY;
                                            if (targetX < actor.posX) {
                                                actor.posX -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.posX < targetX) {
                                                    actor.posX = targetX;
                                                }
                                            } else if (targetX > actor.posX) {
                                                actor.posX += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.posX > targetX) {
                                                    actor.posX = targetX;
                                                }
                                            }
                                            if (targetY < actor.posY) {
                                                actor.posY -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.posY < targetY) {
                                                    actor.posY = targetY;
                                                }
                                            } else if (targetY > actor.posY) {
                                                actor.posY += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.posY > targetY) {
                                                    actor.posY = targetY;
                                                }
                                            }
                                            if (Game.isBlocked(Game.toTile(MathUtil.fromFixed(actor.posX)), Game.toTile(MathUtil.fromFixed(actor.posY)))) {
                                                actor.posX = startX;
                                                actor.posY = startY;
                                            }
                                            setPlayerState(9, actor);
                                            moving = 0;
                                            break;
                                        }
                                    case 10:
                                        moving = 0;
                                        break;
                                    case 11:
                                        // The target is looked up again after the animation, and
                                        // combat starts only if it still has stats[21] above 0.
                                        updatePlayerPhysics(findEntity(actor.stats[11]));
                                        if (actor.renderer.isAnimDone()) {
                                            Actor target = findEntity(actor.stats[11]);
                                            if (target != null && target.stats[21] > 0) {
                                                setPlayerState(combatStateFor(actor), actor);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        moving = 0;
                                        break;
                                    case 12:
                                    case 13:
                                    case 14:
                                        if (actor.renderer.isAnimDone()) {
                                            if (followUpPending) {
                                                setPlayerState(15, actor);
                                                followUpPending = false;
                                                moving = 0;
                                                break;
                                            }
                                            Actor target = findEntity(actor.stats[11]);
                                            if (target != null && target.stats[21] > 0) {
                                                setPlayerState(combatStateFor(actor), actor);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        movePlayer();
                                        moving = 0;
                                        break;
                                    case 15:
                                        if (actor.renderer.isAnimDone()) {
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        moving = 0;
                                        break;
                                    case 16:
                                        moving = 0;
                                        break;
                                    case 17:
                                        {
                                            int anim = sprite.currentAnim;
                                            // The animations chain in pairs: 167 to 169 to 171,
                                            // and 168 to 170 to 172. Each step starts when the
                                            // previous one finishes, and idle follows 171 or 172.
                                            if (anim != animTable[167][actor.variant] && anim != animTable[168][actor.variant]) {
                                                if (anim != animTable[169][actor.variant] && anim != animTable[170][actor.variant]) {
                                                    if ((anim == animTable[171][actor.variant] || anim == animTable[172][actor.variant]) && sprite.isAnimDone()) {
                                                        setPlayerState(0, actor);
                                                    }
                                                } else if (sprite.isAnimDone()) {
                                                    if (anim == animTable[169][actor.variant]) {
                                                        sprite.setAnimation(animTable[171][actor.variant], 1);
                                                        moving = 0;
                                                        break;
                                                    }
                                                    sprite.setAnimation(animTable[172][actor.variant], 1);
                                                    moving = 0;
                                                    break;
                                                }
                                            } else if (sprite.isAnimDone()) {
                                                if (anim == animTable[167][actor.variant]) {
                                                    sprite.setAnimation(animTable[169][actor.variant], 1);
                                                    moving = 0;
                                                    break;
                                                }
                                                sprite.setAnimation(animTable[170][actor.variant], 1);
                                                moving = 0;
                                                break;
                                            }
                                            moving = 0;
                                            break;
                                        }
                                    case 18:
                                        {
                                            // This state reads Game.player, not the actor being
                                            // updated. It waits until the target's stats[27] is 0,
                                            // then approaches it if it is more than 60 units away,
                                            // or attacks it otherwise.
                                            if (Game.player.renderer.isAnimDone()) {
                                                updateAnimation(Game.player.renderer);
                                            }
                                            Actor target = findEntity(Game.player.stats[11]);
                                            if (target == null) {
                                                setPlayerState(0, Game.player);
                                                moving = 0;
                                                break;
                                            }
                                            if (target.stats[27] == 0) {
                                                if (approxDistance(Game.player.posX, Game.player.posY, target.posX, target.posY) > MathUtil.toFixed(60)) {
                                                    setPlayerState(11, Game.player);
                                                    moving = 0;
                                                    break;
                                                }
                                                setPlayerState(combatStateFor(Game.player), Game.player);
                                            }
                                            moving = 0;
                                            break;
                                        }
                                    case 19:
                                        if (sprite.isAnimDone()) {
                                            // Animation 241 hands over to 242, and 239 hands over
                                            // to 240, both set with -1. Any other finished
                                            // animation returns to idle.
                                            if (sprite.currentAnim == 241) {
                                                sprite.setAnimation(242, -1);
                                                moving = 0;
                                                break;
                                            }
                                            if (sprite.currentAnim == 239) {
                                                sprite.setAnimation(240, -1);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        moving = 0;
                                        break;
                                    default:
                                        moving = 0;
                                        break;
                                }
                                // The scaling applies only to states that set moving. For example,
                                // 110 at 50 percent gives 55. A negative speedPercent leaves 110
                                // unchanged.
                                if (moving == 1 && speedPercent >= 0) {
                                    playerSpeed = playerSpeed * speedPercent / 100;
                                }
                                int heading = Actor.facingDirection;
                                // In a scripted scene the state machine still runs, but moveActor
                                // is not called.
                                if (!Game.scripted) {
                                    tryMove(actor, heading, gauge);
                                }
                                // Keep the player inside the confining area.
                                if (Game.confineTimer > 0) {
                                    Actor area = findEntity(Game.confineAreaId);
                                    if (area != null && area.kind == 64) {
                                        int areaX = area.posX;
                                        int areaY = area.posY;
                                        int areaRight = MathUtil.toFixed(area.stats[1]) + areaX;
                                        int areaBottom = MathUtil.toFixed(area.stats[2]) + areaY;
                                        // The margins are 50 units at the left and right. At the
                                        // top the margin is 100 units inside the area. At the
                                        // bottom the player may go up to 50 units past the area.
                                        // Every clamp also resets targetX and targetY to the
                                        // clamped position and stops auto-move, so nothing pushes
                                        // the player straight back out.
                                        if (Game.player.posX < MathUtil.toFixed(50) + areaX) {
                                            Game.player.posX = areaX + MathUtil.toFixed(50);
                                            targetX = Game.player.posX;
                                            targetY = Game.player.posY;
                                            Game.autoMove = false;
                                        } else if (Game.player.posX > areaRight - MathUtil.toFixed(50)) {
                                            Game.player.posX = areaRight - MathUtil.toFixed(50);
                                            targetX = Game.player.posX;
                                            targetY = Game.player.posY;
                                            Game.autoMove = false;
                                        }
                                        if (Game.player.posY < MathUtil.toFixed(100) + areaY) {
                                            Game.player.posY = MathUtil.toFixed(100) + areaY;
                                            targetX = Game.player.posX;
                                            targetY = Game.player.posY;
                                            Game.autoMove = false;
                                            // This break leaves the type switch for the actor, not
                                            // the state switch. Skipping the bottom check costs
                                            // nothing, because both vertical clamps cannot apply
                                            // in the same frame.
                                            break;
                                        }
                                        if (Game.player.posY > MathUtil.toFixed(50) + areaBottom) {
                                            Game.player.posY = areaBottom + MathUtil.toFixed(50);
                                            targetX = Game.player.posX;
                                            targetY = Game.player.posY;
                                            Game.autoMove = false;
                                        }
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (Game.menuState == 0) {
                                // The occupancy call with 1 comes before the NPC update and the
                                // call with 0 comes after it, both only in menu state 0. Keep that
                                // order around updateNpc().
                                Game.markOccupancy(actor, 1);
                            }
                            // An actor attached through stats[34] follows its parent, offset by
                            // stats[35] on X and by stats[36] + stats[37] on Y. It skips its own
                            // update and the second occupancy call.
                            if (actor.stats[34] != -1) {
                                Actor parent = findEntity(actor.stats[34]);
                                if (parent != null) {
                                    actor.posX = parent.posX + MathUtil.toFixed(actor.stats[35]);
                                    actor.posY = parent.posY + MathUtil.toFixed(actor.stats[36]) + MathUtil.toFixed(actor.stats[37]);
                                }
                                break;
                            }
                            // An actor controlled in menu state 1 is not updated here.
                            if (Game.menuState != 1 || Game.controlledActorId != actor.ownerId) {
                                actor.updateAI();
                            }
                            if (Game.menuState == 0 && !actor.active && actor.stats[24] != 3) {
                                Game.markOccupancy(actor, 0);
                            }
                            break;
                        case 3:
                            switch (actor.stats[5]) {
                                case 0:
                                    // Mode 0 activates once the player is inside, unless stats[2]
                                    // is already 1. Mode 1 deactivates when the player has left
                                    // and stats[6] is 0. Mode 2 cycles every frame.
                                    if (actor.isPlayerInside() && actor.stats[2] != 1) {
                                        actor.startPhaseOne();
                                    }
                                    // Inside the type switch, continue moves on to the next actor.
                                    // Nothing follows the switch in the loop body, so it acts the
                                    // same as break.
                                    continue;
                                case 1:
                                    if (actor.stats[6] == 0 && !actor.isPlayerInside()) {
                                        actor.startPhaseTwo();
                                    }
                                    continue;
                                case 2:
                                    actor.clearMoveFlag();
                                    continue;
                                default:
                                    continue;
                            }
                        case 4:
                            actor.updateAi();
                            break;
                        case 10:
                            if (Game.menuState == 0) {
                                Game.markOccupancy(actor, 1);
                            }
                            if (Game.menuState != 1 || Game.controlledActorId != actor.ownerId) {
                                actor.updateBehavior();
                            }
                            // An enemy whose stats[5] is 4 is not marked again after its update.
                            if (Game.menuState == 0 && !actor.active && actor.stats[5] != 4) {
                                Game.markOccupancy(actor, 0);
                            }
                            break;
                        case 11:
                            if (Game.menuState != 1 && Game.inputMode != 1) {
                                if (actor.anim != null) {
                                    actor.anim.update(MathUtil.frameTime);
                                }
                                switch (actor.stats[0]) {
                                    case 0:
                                    case 1:
                                    case 6:
                                        // Kinds 0, 1 and 6 ride 84 units above the carried actor.
                                        // They remove themselves as soon as that actor is no
                                        // longer the one being carried.
                                        if (Game.carriedActor != null && Game.carriedActor.ownerId == actor.stats[1]) {
                                            actor.posX = Game.carriedActor.posX;
                                            actor.posY = Game.carriedActor.posY - MathUtil.toFixed(84);
                                            break;
                                        }
                                        actor.unlink();
                                        break;
                                    case 2:
                                        {
                                            Actor owner = findEntity(actor.stats[1]);
                                            // Kind 2 follows the player at 65 units up only while
                                            // its owner's stats[3] is 0.
                                            if (owner != null && owner.stats[3] == 0) {
                                                actor.posX = Game.player.posX;
                                                actor.posY = Game.player.posY - MathUtil.toFixed(65);
                                                break;
                                            }
                                            actor.unlink();
                                            break;
                                        }
                                    case 3:
                                        {
                                            Actor owner = findEntity(actor.stats[1]);
                                            if (owner != null && owner.isAlive()) {
                                                break;
                                            }
                                            actor.unlink();
                                            break;
                                        }
                                    case 4:
                                        {
                                            Actor owner = findEntity(actor.stats[1]);
                                            // Kinds 4 and 7 end, and clear Game.activeMarker,
                                            // when the player enters state 9 (kind 4) or state 19
                                            // (kind 7). They also end when the owner is gone or
                                            // the menu or input mode changes.
                                            if (aiState != 9 && owner != null && Game.menuState == 0 && Game.inputMode != 1) {
                                                actor.posX = Game.player.posX;
                                                actor.posY = Game.player.posY - MathUtil.toFixed(65);
                                                break;
                                            }
                                            actor.unlink();
                                            Game.activeMarker = null;
                                            break;
                                        }
                                    case 5:
                                        {
                                            Actor owner = findEntity(actor.stats[1]);
                                            // Kind 5 is removed when its owner is gone or the
                                            // owner's stats[5] is 8 or 9. Otherwise it mirrors the
                                            // owner's hidden flag, then moves to the player if
                                            // stats[4] is 1, or to the owner if not.
                                            if (owner != null && owner.stats[5] != 9 && owner.stats[5] != 8) {
                                                if (owner.active) {
                                                    actor.active = true;
                                                    actor.posX = -1000;
                                                    actor.posY = -1000;
                                                    actor.screenX = -1000;
                                                    actor.screenY = -1000;
                                                } else {
                                                    actor.active = false;
                                                }
                                                if (actor.stats[4] == 1) {
                                                    actor.posX = Game.player.posX;
                                                    actor.posY = Game.player.posY;
                                                    break;
                                                }
                                                actor.posX = owner.posX;
                                                actor.posY = owner.posY;
                                                break;
                                            }
                                            actor.unlink();
                                            break;
                                        }
                                    case 7:
                                        {
                                            Actor owner = findEntity(actor.stats[1]);
                                            if (aiState != 19 && owner != null && Game.menuState == 0 && Game.inputMode != 1) {
                                                actor.posX = Game.player.posX;
                                                actor.posY = Game.player.posY - MathUtil.toFixed(65);
                                                break;
                                            }
                                            actor.unlink();
                                            Game.activeMarker = null;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 12:
                            if (Game.menuState == 0) {
                                Game.markOccupancy(actor, 1);
                            }
                            // A boss is not updated while hidden or while stats[18] is 7.
                            if ((Game.menuState != 1 || Game.controlledActorId != actor.ownerId) && actor.stats[18] != 7 && !actor.active) {
                                actor.updateState2();
                            }
                            if (Game.menuState == 0 && !actor.active) {
                                Game.markOccupancy(actor, 0);
                            }
                            break;
                        case 13:
                            // An item is updated only when stats[5] is 1, and the inventory
                            // display is refreshed with it.
                            if (actor.stats[5] == 1) {
                                actor.releaseHandles();
                                updateTargetChain();
                            }
                            break;
                        case 25:
                            // The quest arrow is hidden in any menu, when there is no current
                            // quest, or when the quest row has 1 in column 5.
                            if (Game.menuState != 0) {
                                actor.active = true;
                            } else if (Game.questIndex < 0) {
                                actor.active = true;
                            } else if (Game.questTable[Game.questIndex][5] == 1) {
                                actor.active = true;
                            } else {
                                actor.active = false;
                            }
                            if (!actor.active) {
                                if (actor.anim != null) {
                                    actor.anim.update(MathUtil.frameTime);
                                }
                                // Fade in and out while the player stands near the arrow.
                                if ((actor.screenX - Game.player.screenX < 0 ? -(actor.screenX - Game.player.screenX) : actor.screenX - Game.player.screenX) < 40
                                        && (actor.screenY - Game.player.screenY < 0 ? -(actor.screenY - Game.player.screenY) : actor.screenY - Game.player.screenY) < 40) {
                                    // Within 40 pixels of the player on both axes, arrowFade
                                    // swings back and forth between 0 and 150. Farther away, it is
                                    // held at 150.
                                    if (arrowFading) {
                                        if ((arrowFade -= MathUtil.frameTime) < 0) {
                                            arrowFade = 0;
                                            arrowFading = false;
                                        }
                                    } else if ((arrowFade += MathUtil.frameTime) > 150) {
                                        arrowFade = 150;
                                        arrowFading = true;
                                    }
                                } else {
                                    arrowFade = 150;
                                    arrowFading = true;
                                }
                                for (int goal = 0; goal < 5; goal++) {
                                    // Each quest row has a status column per goal: column 2 for
                                    // goal 0, then 6, 9, 12 and 15 for goals 1 to 4. The
                                    // coordinates for goal g sit at columns 18 + 2g and 19 + 2g;
                                    // goal 4 uses 26 and 27. The first goal with a status of at
                                    // least 0 positions the arrow. If no goal qualifies, the arrow
                                    // keeps last frame's position.
                                    int column = goal > 0 ? (goal - 1) * 3 + 6 : 2;
                                    if (Game.questTable[Game.questIndex][column] >= 0) {
                                        actor.posX = MathUtil.toFixed(Game.questTable[Game.questIndex][(goal << 1) + 18]);
                                        actor.posY = MathUtil.toFixed(Game.questTable[Game.questIndex][(goal << 1) + 18 + 1]);
                                        break;
                                    }
                                }
                                actor.updateScreenOffset();
                                if (actor.screenX > 75 && actor.screenX < 165 && actor.screenY > 50 && actor.screenY < 270
                                        || approxDistance(Game.player.posX, Game.player.posY, actor.posX, actor.posY) <= 150) {
                                    // Near the middle of the screen or close to the player, the
                                    // arrow uses animation 21 in layer 1. It is relinked only when
                                    // it is not already there.
                                    actor.renderer.setAnimation(21, -1);
                                    if (actor.bucket != 1) {
                                        actor.unlink();
                                        insertIntoBucket(actor, 1);
                                    }
                                } else if (Game.player != null) {
                                    // Goal off screen: point towards it from the screen edge.
                                    if (actor.screenX > 5 && actor.screenX < 235) {
                                        if (actor.screenY < Game.player.screenY) {
                                            actor.renderer.setAnimation(22, -1);
                                        } else {
                                            actor.renderer.setAnimation(26, -1);
                                        }
                                    } else if (actor.screenY > 35 && actor.screenY < 295) {
                                        if (actor.screenX > Game.player.screenX) {
                                            actor.renderer.setAnimation(24, -1);
                                        } else {
                                            actor.renderer.setAnimation(28, -1);
                                        }
                                    } else if (actor.screenX > Game.player.screenX) {
                                        if (actor.screenY < Game.player.screenY) {
                                            actor.renderer.setAnimation(23, -1);
                                        } else {
                                            actor.renderer.setAnimation(25, -1);
                                        }
                                    } else if (actor.screenY < Game.player.screenY) {
                                        actor.renderer.setAnimation(29, -1);
                                    } else {
                                        actor.renderer.setAnimation(27, -1);
                                    }
                                    // The arrow is clamped to X 5 to 235 and Y 35 to 295. Near the
                                    // left edge, Y is capped at 294. The arrow is then kept in
                                    // layer 2.
                                    if (actor.screenX < 5) {
                                        actor.screenX = 5;
                                    } else if (actor.screenX > 235) {
                                        actor.screenX = 235;
                                    }
                                    if (actor.screenY < 35) {
                                        actor.screenY = 35;
                                    } else if (actor.screenY > 295) {
                                        actor.screenY = 295;
                                    }
                                    if (actor.screenX < 27 && actor.screenY > 294) {
                                        actor.screenY = 294;
                                    }
                                    if (actor.bucket != 2) {
                                        actor.unlink();
                                        insertIntoBucket(actor, 2);
                                    }
                                }
                                // The flag is cleared on every frame the arrow is shown.
                                exitArrowFlag = false;
                                actor.renderer.setPosition(actor.screenX, actor.screenY);
                            }
                            break;
                        case 42:
                            actor.updateState();
                            break;
                        case 43:
                            // stats are not used here; variant serves as a countdown that is
                            // reduced by frameTime every frame, and the actor is removed once it
                            // drops below 0. A finished animation lifts the actor 24 units,
                            // switches to animation 1 and re-sorts it.
                            if (actor.renderer.isAnimDone()) {
                                actor.posY -= MathUtil.toFixed(24);
                                actor.renderer.setAnimation(1, -1);
                                actor.flags |= 1;
                                resort(actor);
                            }
                            actor.variant -= MathUtil.frameTime;
                            if (actor.variant < 0) {
                                actor.unlink();
                            }
                            break;
                        case 70:
                            {
                                // Slide the referenced actor towards its destination over time.
                                Actor moved = findEntity(actor.stats[0]);
                                if (moved != null) {
                                    // The moved actor is taken off the map before it is
                                    // repositioned and put back afterwards, so the map only ever
                                    // sees its final position.
                                    Game.setOnMap(moved, false);
                                    if (actor.stats[4] == 0) {
                                        moved.posX = actor.stats[1];
                                        moved.posY = actor.stats[2];
                                    }
                                    int[] position = new int[2];
                                    // Progress is in thousandths of the duration. With stats[3] =
                                    // 300 elapsed and stats[4] = 1200, progress is 250.
                                    int progress = actor.stats[3] * 1000 / actor.stats[4];
                                    // The position is set before the end check, so the frame that
                                    // ends the move still places the actor. The mover is removed
                                    // once the elapsed stats[3] passes the duration in stats[4].
                                    Game.interpolate(position, actor.posX, actor.posY, actor.stats[1], actor.stats[2], progress);
                                    moved.posX = position[0];
                                    moved.posY = position[1];
                                    Game.setOnMap(moved, true);
                                    if (actor.stats[3] > actor.stats[4]) {
                                        actor.unlink();
                                        break;
                                    }
                                    actor.stats[3] += MathUtil.frameTime;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static int[] cooldowns;
    public static boolean isGameOver = false;
    static int[] linkedIds;
    public static int[] moveRanges = new int[8];
    int animBase;
    Sprite anim;

    // Creates the sprites and the starting state of every entity, by kind.
    static void initEntities() {
        for (int i = 0; i < 7; i++) {
            Actor following;
            for (Actor actor = entityLists[i]; actor != null; actor = following) {
                following = actor.next;
                actor.updateScreenOffset();
                switch (actor.kind) {
                    case -13:
                        actor.attachTo(Game.player);
                        break;
                    case 1:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.mode2], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(animTable[actor.animBase][actor.variant], -1);
                        }
                        // Only group ids 0 to 7, excluding 2, have an overlay sprite.
                        if (actor.groupId >= 0 && actor.groupId <= 7 && actor.groupId != 2) {
                            actor.anim = new Sprite(Game.overlaySprites[actor.groupId], actor.screenX, actor.screenY);
                            actor.anim.setAnimation(0, 1);
                        }
                        actor.active = false;
                        moveToList(0, actor);
                        actor.resetBehavior();
                        break;
                    case 2:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.stats[43]], actor.screenX, actor.screenY);
                            actor.updateAnimSet();
                            actor.renderer.setAnimation(animTable[actor.animBase][actor.variant], -1);
                        }
                        // Group 14 gets overlay 9 only when that sprite is loaded.
                        if (actor.anim == null && actor.groupId == 14 && Game.overlaySprites[9] != null) {
                            actor.anim = new Sprite(Game.overlaySprites[9], 0, 0);
                            actor.anim.setAnimation(0, -1);
                        } else if (actor.anim == null && actor.groupId >= 0 && actor.groupId <= 7 && actor.groupId != 2) {
                            actor.anim = new Sprite(Game.overlaySprites[actor.groupId], 0, 0);
                            actor.anim.setAnimation(0, -1);
                        }
                        // A set event id with a zero counter fires the event as soon as the entity
                        // is set up.
                        if (actor.stats[15] != -1 && actor.stats[14] == 0) {
                            triggerEvent(actor.ownerId, actor.stats[15]);
                        }
                        break;
                    case 3:
                        actor.stats[5] = 0;
                        actor.stats[6] = 0;
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.propSprites[actor.mode2], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(actor.animBase, 1);
                            // Starts on the last frame of the animation.
                            actor.renderer.setFrame(actor.renderer.getFrameCount() - 1);
                        }
                        if (actor.stats[2] == 1) {}
                        break;
                    case 4:
                        {
                            if (actor.renderer == null) {
                                actor.renderer = new Sprite(Game.commonSprites[1], actor.screenX, actor.screenY);
                                actor.renderer.setAnimation(3, 1);
                            }
                            Actor source = findEntity(actor.stats[7]);
                            // Copies stats[0] and stats[1] from a kind 5 source and places this
                            // entity within 25 units of it, before conversion, on each axis.
                            if (source != null && source.kind == 5) {
                                actor.stats[1] = source.stats[1];
                                actor.stats[0] = source.stats[0];
                                actor.posX = source.posX + MathUtil.toFixed(MathUtil.random(-25, 25));
                                actor.posY = source.posY + MathUtil.toFixed(MathUtil.random(-25, 25));
                            }
                            actor.stats[2] = MathUtil.random(0, 4);
                            actor.stats[3] = 0;
                            actor.stats[4] = 0;
                            actor.stats[5] = 0;
                            actor.setMotionX(0);
                            actor.setMotionY(0);
                            break;
                        }
                    case 6:
                        if (actor.renderer == null) {
                            // With no prop sprite loaded, this leaves the switch and the entity is
                            // not registered.
                            if (Game.propSprites[actor.mode2] == null) {
                                break;
                            }
                            actor.renderer = new Sprite(Game.propSprites[actor.mode2], actor.screenX, actor.screenY);
                        }
                        if (!actor.active) {
                            Game.registerActor(actor);
                        }
                        break;
                    case 7:
                        if (actor.renderer == null) {
                            if (Game.propSprites[actor.mode2] == null) {
                                break;
                            }
                            actor.renderer = new Sprite(Game.propSprites[actor.mode2], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(actor.animBase, -1);
                        }
                        if (!actor.active) {
                            Game.registerActor(actor);
                        }
                        break;
                    case 10:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.mode2], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(0, -1);
                        }
                        actor.anim = new Sprite(Game.overlaySprites[8], actor.screenX, actor.screenY);
                        actor.anim.setAnimation(0, 1);
                        actor.stats[23] = 1;
                        actor.stats[24] = -1;
                        actor.stats[25] = -1;
                        actor.stats[21] = 0;
                        actor.stats[26] = 0;
                        actor.stats[22] = 0;
                        actor.stats[29] = 0;
                        actor.stats[28] = 0;
                        actor.stats[30] = 0;
                        actor.stats[31] = 0;
                        actor.resetBehavior();
                        if (actor.stats[11] != -1 && actor.stats[10] == 0) {
                            triggerEvent(actor.ownerId, actor.stats[11]);
                        }
                        break;
                    case 12:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.mode2], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(0, -1);
                        }
                        actor.initAi();
                        if (actor.stats[11] != -1 && actor.stats[10] == 0) {
                            triggerEvent(actor.ownerId, actor.stats[11]);
                        }
                        queueEvent(5, actor.posX, actor.posY, actor.ownerId);
                        break;
                    case 13:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.propSprites[actor.mode2], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(actor.animBase, 1);
                        }
                        if (actor.anim == null) {
                            actor.anim = new Sprite(Game.propSprites[23], actor.screenX, actor.screenY);
                            actor.anim.setAnimation(0, -1);
                        }
                        Game.registerActor(actor);
                        break;
                    case 25:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.commonSprites[11], 0, 0);
                        }
                        if (actor.anim == null) {
                            actor.anim = new Sprite(Game.commonSprites[11], 0, 0);
                        }
                        break;
                    case 59:
                        if (actor.stats[0] == 1) {
                            Game.registerActor(actor);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void checkPlayerRange() {
        int dx = MathUtil.sub(this.posX, Game.player.posX);
        int dy = MathUtil.sub(this.posY, Game.player.posY);
        int distance = MathUtil.add(MathUtil.square(dx), MathUtil.square(dy));
        // Compares squared distances, so no square root is needed. stats[25] is an outer radius
        // and stats[24] an inner one, and a value of 0 or less turns that bound off. For example,
        // stats[25] = 10 tests distance < toFixed(100). Kind 10 starts with both at -1, so both
        // bounds are off.
        if ((this.stats[25] <= 0 || distance < MathUtil.toFixed(this.stats[25] * this.stats[25])) && (this.stats[24] <= 0 || distance > MathUtil.toFixed(this.stats[24] * this.stats[24]))) {
            this.setState(7);
            this.stats[26] = 0;
        }
    }

    private void startCharge() {
        this.setState(8);
        this.stats[31] = 1;
    }

    private static void resetStunned() {
        for (Actor next = Actor.entityLists[1]; next != null; next = next.next) {
            if (next.kind == 11) {
                next.stats[4] = 0;
                // Frame is the top field of sortKey, so 200 moves these entities toward the end of
                // the draw order once resort places them.
                next.frame = 200;
                resort(next);
            }
        }
    }

    static void drawAll() {
        for (int i = 0; i < 7; i++) {
            // The flag is cleared before each list, so the text box shows only when an entity in
            // this list set it while drawing.
            isGameOver = false;
            Actor next = Actor.entityLists[i];
            if (Game.preDrawPass) {
                Actor.frameCounter = 0;
                while (next != null) {
                    // Kind -10 and -11 entries act as markers: every layer of the current level is
                    // flushed before the entities after them are drawn.
                    if (next.kind == -10) {
                        for (int j = 0; j < Game.layerCounts[Game.currentLevel]; ++j) {
                            Sprite.flushLayer(j);
                        }
                    }
                    if (next.kind == 6 && next.stats[5] == 0) {
                        // Bit 0x4 is set only for this pre-draw call; the mask 0xFFFFFFFB clears
                        // it again.
                        next.flags |= 0x4;
                        next.updateAndDraw();
                        next.flags &= 0xFFFFFFFB;
                    }
                    next = next.next;
                }
            }
            for (Actor next2 = Actor.entityLists[i]; next2 != null; next2 = next2.next) {
                if (next2.kind == -11) {
                    for (int k = 0; k < Game.layerCounts[Game.currentLevel]; ++k) {
                        Sprite.flushLayer(k);
                    }
                }
                next2.updateAndDraw();
            }
            if (Actor.isGameOver) {
                Game.drawTextBox(23, 4, Game.getText(459), 120, 275, 33, 220, Game.commonSprites[23].getHeight());
            }
            Actor.isGameOver = false;
            // Indicators, speech text and drawEntities run only for list 1, after its entities, so
            // they appear on top.
            if (i == 1) {
                for (Actor next3 = Actor.entityLists[i]; next3 != null; next3 = next3.next) {
                    if (next3.kind == 2) {
                        if (Game.player.stats[8] > 0 && Game.dialogState == 0 && Game.gameMode != 1 && next3.stats[27] >= 0) {
                            Game.drawIndicator(next3.stats[27], next3.screenX + next3.stats[38], next3.screenY - 62, next3.stats[38], next3.stats[39]);
                        }
                        if (next3.stats[31] != -1 && next3.stats[33] > 0) {
                            // stats[32] counts elapsed time against the length in stats[33].
                            // Skipping dialogs ends the text at once.
                            if (Game.skipDialogs) {
                                next3.stats[33] = 0;
                                next3.stats[31] = -1;
                            } else if (next3.stats[32] < next3.stats[33]) {
                                final String string = String.valueOf(Game.getText(next3.groupId + 258)) + " ";
                                Game.drawString("\\^" + string + ":\\^\n" + Game.getText(next3.stats[31]), next3.screenX, next3.screenY - 62, false, false, 0, 1, false);
                                next3.stats[32] += MathUtil.frameTime;
                            }
                        }
                    }
                }
                drawEntities();
            }
        }
    }

    private void chooseTarget() {
        // With AI off or stats[21] at zero or below, fall back to slot 0 and do nothing else.
        if (Game.aiMode == 0 || this.stats[21] <= 0) {
            this.saveSlot(0);
            return;
        }
        // stats[24] names an entity by id. If that entity is gone, or its stats[0] is 0, the actor
        // stays on slot 0.
        if (this.stats[24] != -1) {
            final Actor byId = findEntity(this.stats[24]);
            if (byId == null) {
                this.saveSlot(0);
                return;
            }
            if (byId.stats[0] == 0) {
                this.saveSlot(0);
                return;
            }
        } else {
            this.saveSlot(0);
        }
        final int approxDistance = approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY);
        int n = 0;
        boolean b = true;
        for (Actor next = Actor.entityLists[1]; next != null; next = next.next) {
            if (next.kind == 12 && next.stats[18] != 7 && next != this) {
                if (approxDistance > approxDistance(next.posX, next.posY, Game.player.posX, Game.player.posY) && next.stats[5] != 8 && next.stats[5] != 9) {
                    b = false;
                }
                ++n;
            }
        }
        // Flanking branch: taken when other kind 12 entities exist and either one of them is
        // nearer the player or slot 1 is already held. A lone entity, or the nearest one while
        // slot 1 is free, takes slot 1 in the else branch.
        selection:
        if (n != 0 && (!b || Actor.lookupTable[1] != -1)) {
            final int n2 = this.stats[0x13];
            this.releaseSlot();
            // The holder of slot 1 is the reference point. With no holder, the player's position
            // is used.
            final Actor byId2 = findEntity(Actor.lookupTable[1]);
            int posX;
            int posY;
            if (byId2 == null) {
                posX = Game.player.posX;
                posY = Game.player.posY;
            }
            else {
                posX = byId2.posX;
                posY = byId2.posY;
            }
            boolean b2 = false;
            // Keep the previous side only while the actor is still on that side of the player.
            // Slot 2 is above, 3 is right, 4 is below and 5 is left.
            switch (n2) {
                case 2: {
                    if (this.posY < Game.player.posY) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.posX > Game.player.posX) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.posY > Game.player.posY) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (this.posX < Game.player.posX) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
            }
            if (!b2) {
                if (this.posX < Game.player.posX) {
                    if (posX < Game.player.posX || Actor.lookupTable[5] != -1) {
                        if (posY > Game.player.posY || Actor.lookupTable[4] != -1) {
                            if (Actor.lookupTable[2] == -1) {
                                this.saveSlot(2);
                            }
                        }
                        else {
                            this.saveSlot(4);
                        }
                    }
                    else {
                        this.saveSlot(5);
                    }
                }
                else if (posX >= Game.player.posX && Actor.lookupTable[3] == -1) {
                    this.saveSlot(3);
                }
                else if (posY >= Game.player.posY && Actor.lookupTable[2] == -1) {
                    this.saveSlot(2);
                }
                else if (Actor.lookupTable[4] == -1) {
                    this.saveSlot(4);
                }
                if (this.stats[0x13] == 0) {
                    if (Actor.lookupTable[2] == -1) {
                        this.saveSlot(2);
                    }
                    else if (Actor.lookupTable[3] == -1) {
                        this.saveSlot(3);
                    }
                    if (Actor.lookupTable[5] == -1) {
                        this.saveSlot(5);
                    }
                    else if (Actor.lookupTable[4] == -1) {
                        this.saveSlot(4);
                    }
                }
                if (this.stats[0x13] == 0) {
                    this.setAction(4);
                    break selection;
                }
            }
            // Targets are in converted coordinates. Slots 2 and 4 use moveRanges[2] as the
            // vertical offset, and slots 3 and 5 use moveRanges[3] as the horizontal offset.
            int targetX = MathUtil.fromFixed(Game.player.posX);
            int targetY = MathUtil.fromFixed(Game.player.posY);
            switch (this.stats[0x13]) {
                case 2: {
                    targetY -= Actor.moveRanges[2];
                    break;
                }
                case 3: {
                    targetX += Actor.moveRanges[3];
                    break;
                }
                case 4: {
                    targetY += Actor.moveRanges[2];
                    break;
                }
                case 5: {
                    targetX -= Actor.moveRanges[3];
                    break;
                }
            }
            final int n3 = Actor.moveRanges[0];
            final int n4 = Actor.moveRanges[1];
            int n5 = 0;
            // Jitter the target until it lands on a free tile; give up on this side after 20 tries.
            do {
                // After 20 blocked tries the side is set to -2 for 1000 time units. Because -2 is
                // not -1, the free-slot tests skip it until updateCooldowns frees it. The slot was
                // already released, so the retry cannot keep the same side, and each retry blocks
                // one more of slots 2 to 5.
                if (n5 > 20) {
                    final int n6 = this.stats[0x13];
                    Actor.cooldowns[n6] = 1000;
                    this.releaseSlot();
                    Actor.lookupTable[n6] = -2;
                    this.chooseTarget();
                    break selection;
                }
                targetX += MathUtil.random(0, n3) - (n3 >> 1);
                targetY += MathUtil.random(0, n4) - (n4 >> 1);
                ++n5;
            } while (Game.isBlocked(Game.toTile(targetX), Game.toTile(targetY)));
            this.stats[6] = targetX;
            this.stats[7] = targetY;
            this.stats[0x14] = Actor.moveRanges[5];
            this.stats[0x12] = 6;
        }
        else {
            this.saveSlot(1);
            this.stats[0x14] = Actor.moveRanges[6];
            this.stats[0x12] = 3;
        }
        // State 4 keeps its current action; any other state starts action 1.
        if (this.stats[5] != 4) {
            this.setAction(1);
        }
    }

    /**
     * Draw order key: frame in bits 20 and up, y in bits 10 to 19, x in bits 0 to 9. For example,
     * frame 1, y 100, x 50 gives 1048576 + 102400 + 50 = 1150026. The fields stay separate only
     * while the converted x and y are below 1024; larger values carry into the next field.
     */
    private int computeSortKey() {
        if (this.kind == -15) {
            // Kind -15 sorts by stats[2] instead of its y position.
            return (this.frame << 20) + (MathUtil.fromFixed(this.stats[2]) << 10) + MathUtil.fromFixed(this.posX);
        }
        if (this.kind == 3) {
            // Kind 3 counts as 42 units lower, so it sorts after other entities standing at the
            // same y.
            return (this.frame << 20) + (MathUtil.fromFixed(this.posY) + 42 << 10) + MathUtil.fromFixed(this.posX);
        }
        return (this.frame << 20) + (MathUtil.fromFixed(this.posY) << 10) + MathUtil.fromFixed(this.posX);
    }

    private static int mapVariant() {
        // Any other facing value maps to variant 0.
        int n = 0;
        switch (facingDirection) {
            case 2304: {
                n = 1;
                break;
            }
            case 8776: {
                n = 2;
                break;
            }
            case 4242: {
                n = 3;
                break;
            }
        }
        return n;
    }

    /**
     * Frees this actor's side in lookupTable and clears its own slot. If no side is held, this
     * writes -1 into lookupTable[0].
     */
    private void releaseSlot() {
        Actor.lookupTable[this.stats[0x13]] = -1;
        this.stats[0x13] = 0;
    }

    /**
     * Every element must be non-null, since each one's stats is cleared.
     */
    public static void clearPool() {
        if (Actor.activeUnits != null) {
            for (int i = 0; i < Actor.activeUnits.length; ++i) {
                Actor.activeUnits[i].stats = null;
                Actor.activeUnits[i] = null;
            }
        }
        Actor.activeUnits = null;
    }

    /**
     * Only slots 0 to 5 have cooldowns.
     */
    public static void updateCooldowns() {
        for (int i = 0; i < 6; ++i) {
            if (Actor.cooldowns[i] > 0) {
                final int[] cooldowns = Actor.cooldowns;
                final int n = i;
                cooldowns[n] -= MathUtil.frameTime;
                // Clamps overshoot to 0 and frees the side that chooseTarget had blocked with -2.
                if (Actor.cooldowns[i] <= 0) {
                    Actor.cooldowns[i] = 0;
                    Actor.lookupTable[i] = -1;
                }
            }
        }
    }

    public static void initSlotOwners8() {
        // -1 marks an empty entry.
        Actor.activeIds = new int[8];
        for (int i = 0; i < 8; ++i) {
            Actor.activeIds[i] = -1;
        }
    }

    public static void initSlotOwners3() {
        Actor.linkedIds = new int[3];
        for (int i = 0; i < 3; ++i) {
            Actor.linkedIds[i] = -1;
        }
    }

    public static boolean debugMode;
    static boolean soundOn;
    public static boolean hitDetected;
    public static int defensePower;
    public static int experience;
    public static int countdown;
    public static int countdownTotal;
    public static int lastTarget = -1;

    /**
     * Draws this actor for one frame according to its kind. Along the way it may create its
     * renderer on first use, record a dirty rectangle, and advance the shared fade between the two
     * actors named by defensePower and experience.
     */
    private void updateAndDraw() {
        if (defensePower == this.ownerId || experience == this.ownerId) {
            // Fade between the two linked actors while the countdown runs
            MathUtil.beginEffect(10);
            int alpha;
            // Countdown bands: above 200000 it fades alpha up towards 255, between 100000 and
            // 200000 it fades down towards 0, and -1 means no fade. A value at or below 100000
            // that is not -1 holds alpha at 255 and is never decremented here.
            if (countdown != -1) {
                if (countdown > 200000) {
                    if ((countdown -= MathUtil.frameTime) > 200000) {
                        // Alpha rises as the countdown falls. With countdownTotal 1000 and
                        // countdown 200500, alpha is 255 - 500*255/1000 = 128.
                        alpha = 255 - (countdown - 200000) * 255 / countdownTotal;
                    } else {
                        // Crossing 200000 ends the fade-in and unlinks both actors by clearing
                        // both ids to -1.
                        countdown = -1;
                        defensePower = -1;
                        experience = -1;
                        alpha = 255;
                    }
                } else if (countdown > 100000) {
                    if ((countdown -= MathUtil.frameTime) <= 100000) {
                        // Crossing 100000 ends the fade-out. Both linked actors are reactivated
                        // before their ids are cleared, because after clearing they can no longer
                        // be looked up.
                        countdown = -1;
                        Actor.findEntity(defensePower).active = true;
                        Actor other = Actor.findEntity(experience);
                        if (other != null) {
                            other.active = true;
                        }
                        defensePower = -1;
                        experience = -1;
                        alpha = 0;
                    } else {
                        // Alpha falls with the countdown. With countdownTotal 1000 and countdown
                        // 100250, alpha is 250*255/1000 = 63.
                        alpha = (countdown - 100000) * 255 / countdownTotal;
                    }
                } else {
                    alpha = 255;
                }
            } else {
                alpha = 255;
            }
            MathUtil.setEffect(10, 1, alpha);
        }
        // These kinds never draw, but any fade set up above still applies to them.
        if (this.kind == 58 || this.kind == -13 || this.kind == 21) {
            return;
        }
        // Kind 25 refreshes its screen offset inside its own case, after its renderer has drawn.
        if (this.kind != 25) {
            this.updateScreenOffset();
        }
        // Kinds -10, -11 and -12 and the two fading actors always draw. The "!this.active" test
        // binds only to the bracketed group, so kinds 11, 25 and -15 and on-screen actors draw
        // only while inactive.
        if (defensePower == this.ownerId || experience == this.ownerId || this.kind == -10 || this.kind == -11 || this.kind == -12
                || (this.kind == 11 || this.kind == 25 || this.kind == -15 || this.isOnScreen()) && !this.active) {
            // The label lets a nested switch in kind 11 leave the whole drawing switch, not just
            // its own switch.
            draw:
            switch (this.kind) {
                case -11: {
                    Sprite.drawLayer(MathUtil.graphics, 1);
                    break;
                }
                case -10: {
                    Game.drawScene();
                    Sprite.drawLayer(MathUtil.graphics, 0);
                    break;
                }
                case 1: {
                    if (this.renderer == null) {
                        // The renderer is created once, on the first frame this actor draws.
                        this.renderer = new Sprite(Game.actorSprites[this.mode2], this.screenX, this.screenY);
                        this.updateAnimSet();
                        this.renderer.setAnimation(Actor.animTable[this.animBase][this.variant], -1);
                    }
                    if (this.renderer == null) break;
                    int drawMode = this.stats[1];
                    MathUtil.setClip(0, 0, 240, 320);
                    if (this.mode2 == 0 || this.mode2 == 1) {
                        // Character sets 0 and 1 take their palette from getCategory, and set 6
                        // takes it from stats[19].
                        this.renderer.data.setPalette(Actor.getCategory(this.mode2, this.stats[1]));
                    }
                    if (this.mode2 == 6) {
                        this.renderer.data.setPalette(this.stats[19]);
                    }
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    // The bottom edge is trimmed by one pixel before the hit tests. hitDetected is
                    // cleared first so that only this test can set it.
                    Actor.boundsRect[3]--;
                    Actor.hitDetected = false;
                    Game.hitTest(Actor.boundsRect, false);
                    if (!Actor.hitDetected && Game.highlightEnabled) {
                        this.drawFrame(true);
                    }
                    this.renderer.data.setDrawMode(drawMode);
                    // While actionPoints is positive, the sprite is drawn on even frames only,
                    // which makes it blink.
                    if (Actor.actionPoints <= 0 || Game.frameCount % 2 != 0) {
                        this.renderer.draw();
                    }
                    boolean touched = Game.hitTest(Actor.boundsRect, false);
                    // A hit in either test grows the rectangle by 21 px on every side before it is
                    // recorded.
                    if (Game.hitTest(Actor.boundsRect, true) || touched) {
                        Actor.boundsRect[0] -= 21;
                        Actor.boundsRect[1] -= 21;
                        Actor.boundsRect[2] += 21;
                        Actor.boundsRect[3] += 21;
                    }
                    if (!Game.trackDirtyRects) break;
                    // The bottom edge gets 5 more pixels before being recorded as a dirty
                    // rectangle.
                    Actor.boundsRect[3] += 5;
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 2: {
                    // Any exception in this case silently ends drawing for this actor for the
                    // current frame.
                    try {
                        if (this.renderer != null) {
                            MathUtil.setClip(0, 0, 240, 320);
                            // mode2 is reloaded from stats[43] every frame, so a value written to
                            // mode2 elsewhere does not last for this kind.
                            this.mode2 = this.stats[43];
                            if (this.mode2 == 0 || this.mode2 == 1 || this.mode2 == 6) {
                                // An explicit palette in stats[40] takes precedence over the
                                // category palette. A value of -1 means none is set.
                                if (this.stats[40] != -1) {
                                    this.renderer.data.setPalette(this.stats[40]);
                                } else {
                                    this.renderer.data.setPalette(Actor.getCategory(this.mode2, this.stats[1]));
                                }
                            }
                            if (this.stats[34] != -1) {
                                // While the actor named by stats[34] exists, this sprite is raised
                                // by stats[37] pixels.
                                if (Actor.findEntity(this.stats[34]) != null) {
                                    this.renderer.setPosition(this.screenX, this.screenY - this.stats[37]);
                                } else {
                                    this.renderer.setPosition(this.screenX, this.screenY);
                                }
                            } else {
                                this.renderer.setPosition(this.screenX, this.screenY);
                            }
                            this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                            Actor.boundsRect[3]--;
                            Actor.hitDetected = false;
                            Game.hitTest(Actor.boundsRect, false);
                            int drawMode = this.stats[1];
                            if (!Actor.hitDetected) {
                                if (this.renderer.currentAnim != 82) {
                                    this.drawFrame(false);
                                }
                                // The bottom edge is extended by 16 px to cover the frame drawn by
                                // drawFrame.
                                Actor.boundsRect[3] += 16;
                            }
                            if (this.mode2 != 2 && this.mode2 != 5) {
                                this.renderer.data.setDrawMode(drawMode);
                            }
                            if (this.mode2 == 2) {
                                Game.effectSprites[5].paintFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0);
                            }
                            if (Game.player.stats[8] > 0 && Game.subState == 0 && Game.overlayState != 1 && this.stats[27] >= 0) {
                                if (Actor.lastTarget == this.ownerId) {
                                    Game.hudSprites[29].data.setPalette(2);
                                } else {
                                    Game.hudSprites[29].data.setPalette(1);
                                }
                                Game.hudSprites[29].setPosition(this.screenX, this.screenY);
                                Game.hudSprites[29].draw();
                            }
                            // State 8 shows the fixed frame 382 in place of the current animation.
                            if (this.stats[2] == 8) {
                                this.renderer.data.paintFrame(MathUtil.graphics, 382, this.screenX, this.screenY, 0);
                            } else {
                                this.renderer.draw();
                            }
                            if (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true)) {
                                Actor.boundsRect[0] -= 15;
                                Actor.boundsRect[1] -= 15;
                                Actor.boundsRect[2] += 15;
                                Actor.boundsRect[3] += 15;
                            }
                            if (Game.trackDirtyRects) {
                                if (this.mode2 == 2) {
                                    // mode2 2 also paints an effect sprite, so its dirty rectangle
                                    // reaches 30 px further left and up and 60 px further right
                                    // and down.
                                    Actor.boundsRect[0] -= 30;
                                    Actor.boundsRect[1] -= 30;
                                    Actor.boundsRect[2] += 60;
                                    Actor.boundsRect[3] += 60;
                                }
                                this.addClipRect(Actor.boundsRect);
                            }
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                case 3: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.setDrawMode(this.stats[7]);
                    this.renderer.draw();
                    break;
                }
                case 4: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY - MathUtil.fromFixed(this.stats[0]));
                    this.renderer.draw();
                    if (this.stats[0] > 0 && this.stats[0] < MathUtil.toFixed(125)) {
                        // The shadow fades as height h rises, where h = fromFixed(stats[0]). For h
                        // = 0 the value is 75, for h = 40 it is 85 - (35 + 10) = 40, and from h =
                        // 85 up it is clamped to 1. Heights of 125 or more draw no shadow.
                        int fade = MathUtil.max(1, 85 - (MathUtil.fromFixed(this.stats[0]) * 75 / 85 + 10));
                        MathUtil.beginEffect(11);
                        MathUtil.setEffect(11, 1, fade);
                        this.drawFrame(false);
                        MathUtil.endEffect(11);
                    }
                    if (!Game.trackDirtyRects) break;
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 6: {
                    // With dirty-rectangle tracking on, a static object (stats[5] == 0) is
                    // repainted only where it is needed. Flag 4 means it is drawn once at its
                    // fixed-point world position.
                    if (Game.trackDirtyRects && this.stats[5] == 0) {
                        if ((this.flags & 4) != 0) {
                            this.renderer.data.setDrawMode(0);
                            this.renderer.data.setPalette(this.stats[6]);
                            Sprite.paintFrame(this.renderer.data, this.stats[0], MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY) - this.stats[4]);
                        } else {
                            this.renderer.data.getFrameRect(Actor.boundsRect, this.stats[0], this.screenX, this.screenY - this.stats[4]);
                            // The rectangle is widened one pixel to the left before testing
                            // intersections.
                            Actor.boundsRect[0]--;
                            // Redraw only inside the dirty rectangles this frame touches
                            for (int i = 0; i < frameCounter; i++) {
                                // Only the first frameCounter entries of clipRects are checked.
                                // After each repaint the clip and draw mode are restored to full
                                // screen and mode 0.
                                if (MathUtil.intersects(clipRects[i], Actor.boundsRect)) {
                                    MathUtil.setClip(clipRects[i][0], clipRects[i][1], clipRects[i][2] - clipRects[i][0], clipRects[i][3] - clipRects[i][1]);
                                    this.renderer.data.setDrawMode(1);
                                    this.renderer.data.setPalette(this.stats[6]);
                                    this.renderer.data.paintFrame(MathUtil.graphics, this.stats[0], this.screenX, this.screenY - this.stats[4], 0);
                                    MathUtil.setClip(0, 0, 240, 320);
                                    this.renderer.data.setDrawMode(0);
                                }
                            }
                        }
                    } else {
                        if (this.renderer == null) {
                            this.renderer = new Sprite(Game.propSprites[this.mode2], this.screenX, this.screenY);
                        }
                        if (this.renderer != null) {
                            this.renderer.data.setPalette(this.stats[6]);
                            this.renderer.data.paintFrame(MathUtil.graphics, this.stats[0], this.screenX, this.screenY - this.stats[4], 0);
                        }
                    }
                    // The rectangle is grown for hits only when stats[7] is 1.
                    if (this.stats[7] == 1 && (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true))) {
                        Actor.boundsRect[0] -= 15;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 15;
                        Actor.boundsRect[3] += 15;
                    }
                    // A dirty rectangle is recorded only when stats[5] or stats[7] is 1.
                    if (!Game.trackDirtyRects || this.stats[5] != 1 && this.stats[7] != 1) break;
                    this.renderer.data.getFrameRect(Actor.boundsRect, this.stats[0], this.screenX, this.screenY);
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 7: {
                    MathUtil.setClip(0, 0, 240, 320);
                    if (this.renderer == null) {
                        this.renderer = new Sprite(Game.propSprites[this.mode2], this.screenX, this.screenY);
                        this.renderer.setAnimation(this.animBase, -1);
                    }
                    if (this.renderer != null) {
                        this.renderer.data.setPalette(this.stats[6]);
                        this.renderer.setPosition(this.screenX, this.screenY - this.stats[4]);
                        this.renderer.draw();
                    }
                    break;
                }
                case 10: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    Actor.boundsRect[3]--;
                    Actor.hitDetected = false;
                    Game.hitTest(Actor.boundsRect, false);
                    this.renderer.draw();
                    if (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true)) {
                        Actor.boundsRect[0] -= 15;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 15;
                        Actor.boundsRect[3] += 15;
                    }
                    if (!Game.trackDirtyRects) break;
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 11: {
                    // The icon is hidden while subState is 1 or overlayState is 1. Type 5 is also
                    // hidden while stats[4] is 0.
                    if (Game.subState == 1 || Game.overlayState == 1) break;
                    if (this.stats[0] == 5 && this.stats[4] == 0) break;
                    int x = this.screenX;
                    // Type 5 sits 84 px above the actor, or 21 px below it if that would go past
                    // the top of the screen. Types 3, 2 and 4 use offsets of 0, -13 and -12, and
                    // all other types use -15.
                    int y = this.stats[0] == 5 && this.stats[4] == 1 ? (this.screenY - 84 < 0 ? this.screenY + 21 : this.screenY - 84) : (this.stats[0] == 3 ? this.screenY : (this.stats[0] == 2 ? this.screenY - 13 : (this.stats[0] == 4 ? this.screenY - 12 : this.screenY - 15)));
                    this.anim.setPosition(x, y);
                    int kills;
                    // stats[2] selects which of the two animation sets the icon uses.
                    if (this.stats[2] == 0) {
                        switch (this.stats[0]) {
                            case 0: {
                                if (this.anim.currentAnim != 5) {
                                    this.anim.setAnimation(5, -1);
                                }
                                if (Game.player != null && Game.player.stats[8] == 1) {
                                    // Bit 8 of the clock toggles about every 256 ms, giving the
                                    // blink. In this branch kills is 0, so the prompt replaces the
                                    // icon instead of accompanying it.
                                    if ((System.currentTimeMillis() & 0x100L) != 0L) {
                                        // Outlined text: four offset shadows, then the text itself
                                        Game.drawString(23, 0, Game.getString(439), 119, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 121, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 279, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 281, 17);
                                        Game.drawString(23, 4, Game.getString(439), 120, 280, 17);
                                    }
                                    kills = 0;
                                    break;
                                }
                                kills = 1;
                                break;
                            }
                            case 1:
                            case 6: {
                                if (this.anim.currentAnim != 1) {
                                    this.anim.setAnimation(1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 2: {
                                if (this.anim.currentAnim != this.stats[3]) {
                                    this.anim.setAnimation(this.stats[3], -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 3: {
                                Actor target = Actor.findEntity(this.stats[1]);
                                // If the referenced actor is missing or active, all drawing for
                                // this actor ends.
                                if (target == null || target.active) break draw;
                                if (this.anim.currentAnim != 3) {
                                    this.anim.setAnimation(3, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 4: {
                                if (Game.subState == 0 && Game.overlayState != 1 && this.anim.currentAnim != 1) {
                                    this.anim.setAnimation(1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 5: {
                                if (Actor.soundOn) {
                                    if (this.anim.currentAnim != 38) {
                                        this.anim.setAnimation(38, -1);
                                    }
                                } else if (this.anim.currentAnim != 0) {
                                    this.anim.setAnimation(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 7: {
                                if (Game.subState == 0 && Game.overlayState != 1 && this.anim.currentAnim != 1) {
                                    this.anim.setAnimation(1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            default: {
                                kills = 1;
                                break;
                            }
                        }
                    } else {
                        switch (this.stats[0]) {
                            case 0: {
                                if (this.anim.currentAnim != 4) {
                                    this.anim.setAnimation(4, -1);
                                }
                                if (Game.player != null && Game.player.stats[8] == 1) {
                                    if ((System.currentTimeMillis() & 0x100L) != 0L) {
                                        Game.drawString(23, 0, Game.getString(439), 119, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 121, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 279, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 281, 17);
                                        Game.drawString(23, 4, Game.getString(439), 120, 280, 17);
                                    }
                                    kills = 0;
                                    break;
                                }
                                kills = 1;
                                break;
                            }
                            case 1:
                            case 6: {
                                if (this.anim.currentAnim != 0) {
                                    this.anim.setAnimation(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 2: {
                                if (this.anim.currentAnim != this.stats[3] - 1) {
                                    this.anim.setAnimation(this.stats[3] - 1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 3: {
                                if (this.anim.currentAnim != 2) {
                                    this.anim.setAnimation(2, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 4: {
                                if (this.anim.currentAnim != 0) {
                                    this.anim.setAnimation(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 5: {
                                if (Actor.soundOn) {
                                    if (this.anim.currentAnim != 38) {
                                        this.anim.setAnimation(38, -1);
                                    }
                                } else if (this.anim.currentAnim != 0) {
                                    this.anim.setAnimation(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 7: {
                                if (this.anim.currentAnim != 0) {
                                    this.anim.setAnimation(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            default: {
                                kills = 1;
                                break;
                            }
                        }
                    }
                    if (kills == 1) {
                        this.anim.draw();
                        // This prompt blinks at half the rate of the one above, using bit 9,
                        // roughly every 512 ms.
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            Game.drawString(23, 0, Game.getString(439), 119, 280, 17);
                            Game.drawString(23, 0, Game.getString(439), 121, 280, 17);
                            Game.drawString(23, 0, Game.getString(439), 120, 279, 17);
                            Game.drawString(23, 0, Game.getString(439), 120, 281, 17);
                            Game.drawString(23, 4, Game.getString(439), 120, 280, 17);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    Actor.boundsRect[3]--;
                    Actor.hitDetected = false;
                    Game.hitTest(Actor.boundsRect, false);
                    int drawMode = this.stats[1];
                    this.renderer.data.setPalette(this.stats[26]);
                    this.renderer.data.setDrawMode(drawMode);
                    // State 9 draws without the extra frame.
                    if (this.stats[5] != 9) {
                        this.drawFrame(false);
                    }
                    if (Game.subState == 0 && !Game.hudHidden && Game.overlayState == 0 && this.stats[21] > 0) {
                        if (Game.player.stats[11] == this.ownerId && Actor.isSpecialStage()) {
                            Game.hudSprites[29].data.setPalette(3);
                        } else {
                            Game.hudSprites[29].data.setPalette(0);
                            if (Game.targetIndex(this.ownerId) >= 0) {
                                // targetIndex values 0 to 3 map to strings 460, 462, 463 and 461.
                                // Any other index leaves the previous labelText in place.
                                if (Game.targetIndex(this.ownerId) * 2 + 2 == 2) {
                                    Game.labelText = Game.getString(460);
                                } else if (Game.targetIndex(this.ownerId) * 2 + 2 == 4) {
                                    Game.labelText = Game.getString(462);
                                } else if (Game.targetIndex(this.ownerId) * 2 + 2 == 6) {
                                    Game.labelText = Game.getString(463);
                                } else if (Game.targetIndex(this.ownerId) * 2 + 2 == 8) {
                                    Game.labelText = Game.getString(461);
                                }
                                if ((System.currentTimeMillis() & 0x200L) != 0L) {
                                    Game.drawString(23, 0, Game.labelText, this.screenX, this.screenY + 18, 17);
                                    // The label is drawn a second time, one pixel lower, as a
                                    // shadow.
                                    Game.drawString(23, 4, Game.labelText, this.screenX, this.screenY + 18 + 1, 17);
                                }
                            } else if (this.screenX > 0 && this.screenY > 0) {
                                // A marked actor that is not in the target list and has positive
                                // screen coordinates sets isGameOver.
                                Actor.isGameOver = true;
                            }
                        }
                        Game.hudSprites[29].setPosition(this.screenX, this.screenY);
                        Game.hudSprites[29].draw();
                    }
                    this.renderer.draw();
                    if (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true)) {
                        Actor.boundsRect[0] -= 15;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 15;
                        Actor.boundsRect[3] += 15;
                    }
                    // When the marker is shown, the dirty rectangle grows a further 20 px
                    // horizontally and 15 px vertically to cover it.
                    if (Game.subState == 0 && !Game.hudHidden && Game.overlayState == 0 && this.stats[21] > 0) {
                        Actor.boundsRect[0] -= 20;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 20;
                        Actor.boundsRect[3] += 15;
                    }
                    if (!Game.trackDirtyRects) break;
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 13: {
                    if (this.renderer == null) {
                        this.renderer = new Sprite(Game.propSprites[this.mode2], this.screenX, this.screenY);
                        this.renderer.setAnimation(this.animBase, -1);
                    }
                    int anchorDrawn;
                    // When anchorDrawn is set, the anchor has already been drawn beneath the
                    // renderer. The check at the end then keeps it from being drawn a second time
                    // on top.
                    if (this.renderer != null) {
                        if (this.anim != null && this.anim.currentAnim == 2 && this.stats[6] == 1 && this.renderer.isAnimDone()) {
                            this.anim.setPosition(this.screenX, this.screenY - 40);
                            this.anim.draw();
                            anchorDrawn = 1;
                        } else {
                            anchorDrawn = 0;
                        }
                        this.renderer.setPosition(this.screenX, this.screenY);
                        this.renderer.draw();
                    } else {
                        anchorDrawn = 0;
                    }
                    // Walk the chain starting at this segment. Segments with stats[0] == 1 link
                    // through stats[2], and segments with stats[0] == 0 link through stats[1]. Any
                    // other value ends the chain.
                    if (this.stats[5] == 1) {
                        // Walk the linked chain and orient each segment towards its predecessor
                        Actor prevActor = null;
                        Actor currActor = this;
                        while (true) {
                            int nextId;
                            if (currActor.stats[0] == 1) {
                                nextId = currActor.stats[2];
                            } else if (currActor.stats[0] == 0) {
                                nextId = currActor.stats[1];
                            } else {
                                nextId = -1;
                            }
                            Actor nextActor = null;
                            if (nextId != -1) {
                                nextActor = Actor.findEntity(nextId);
                            }
                            int prevNotLeft;
                            int prevNotAbove;
                            if (prevActor != null) {
                                prevNotLeft = prevActor.posX < currActor.posX ? 0 : 1;
                                prevNotAbove = prevActor.posY < currActor.posY ? 0 : 1;
                            } else {
                                prevNotAbove = 1;
                                prevNotLeft = 1;
                            }
                            // A segment with stats[0] == 0 uses animation 2 when its predecessor
                            // is above it, otherwise 3. Other segments use animation 1 when the
                            // predecessor is to the left, otherwise 0. The first segment has no
                            // predecessor, so it always gets 3 or 0.
                            int segmentAnim = currActor.stats[0] == 0 ? (prevNotAbove != 0 ? 3 : 2) : (prevNotLeft != 0 ? 0 : 1);
                            currActor.anim.setAnimation(segmentAnim, -1);
                            // The walk moves on only past segments whose own animation has
                            // finished. It stops at the first unfinished segment or at a link that
                            // does not lead to another kind-13 actor.
                            if (currActor.renderer == null || !currActor.renderer.isAnimDone() || nextActor == null || nextActor.kind != 13) {
                                break;
                            }
                            prevActor = currActor;
                            currActor = nextActor;
                        }
                    }
                    if (this.anim == null || this.stats[6] != 1 || !this.renderer.isAnimDone() || anchorDrawn != 0) break;
                    this.anim.setPosition(this.screenX, this.screenY - 40);
                    this.anim.draw();
                    break;
                }
                case 25: {
                    // This returns rather than breaks, so the closing effect check at the end of
                    // the method is skipped as well.
                    if (Game.state != 14 || this.active || Game.selectedId == -1 || Actor.debugMode) {
                        return;
                    }
                    // Nothing is drawn on the first two frames.
                    if (this.renderer == null || Game.frameCount <= 1) break;
                    this.renderer.draw();
                    if (this.renderer.currentAnim == 21 || this.anim == null) break;
                    this.updateScreenOffset();
                    this.renderer.setPosition(this.screenX, this.screenY);
                    // The overlay is drawn only while the actor lies within 165 px of the visible
                    // area. A renderer already on animation 21 gets no overlay.
                    if (this.screenY + 165 <= 0 || this.screenY - 165 >= Game.screenHeight || this.screenX + 165 <= 0 || this.screenX - 165 >= Game.screenWidth) break;
                    this.anim.setAnimation(21, -1);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                    break;
                }
                case 42: {
                    if (this.renderer == null) break;
                    int lift = 80;
                    if (this.stats[7] == 1) {
                        int ratio;
                        if (this.stats[11] == 0) {
                            ratio = 0;
                        } else {
                            ratio = this.stats[12] * 1000 / this.stats[11];
                        }
                        // stats[12] / stats[11] is taken in thousandths, and any result outside 0
                        // to 1000 is treated as 1000. For 30 / 60 the ratio is 500 and the lift is
                        // 80 - 25 = 55. A zero divisor gives ratio 0 and the full lift of 80.
                        lift = 80 - (ratio < 0 || ratio > 1000 ? 1000 : ratio) * 50 / 1000;
                    }
                    this.renderer.setPosition(this.screenX, this.screenY - lift);
                    this.renderer.draw();
                    // stats[13] copies are drawn, up to three, each one shifted by (stats[14],
                    // stats[15]) from the previous.
                    if (this.stats[13] > 1) {
                        this.renderer.setPosition(this.screenX + this.stats[14], this.screenY - lift + this.stats[15]);
                        this.renderer.draw();
                        if (this.stats[13] > 2) {
                            this.renderer.setPosition(this.screenX + (this.stats[14] << 1), this.screenY - lift + (this.stats[15] << 1));
                            this.renderer.draw();
                        }
                    }
                    this.drawFrame(false);
                    break;
                }
                case 43: {
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    // Animation 0 draws frame 9 separately unless it is covered. Its rectangle is
                    // then widened 50 px each side, and its top and bottom are moved down by 30
                    // and 170 px.
                    if (this.renderer.currentAnim == 0) {
                        int[] partRect = new int[4];
                        this.renderer.data.getFrameRect(partRect, 9, this.screenX, this.screenY);
                        if (!Game.isCovered(partRect)) {
                            this.renderer.data.paintFrame(MathUtil.graphics, 9, this.screenX, this.screenY, 0);
                        }
                        Actor.boundsRect[0] -= 50;
                        Actor.boundsRect[1] += 30;
                        Actor.boundsRect[2] += 50;
                        Actor.boundsRect[3] += 170;
                    }
                    // Animation 1 draws and records a dirty rectangle only when not covered.
                    if (this.renderer.currentAnim == 1) {
                        if (!Game.isCovered(Actor.boundsRect)) {
                            this.renderer.draw();
                            if (Game.trackDirtyRects) {
                                this.addClipRect(Actor.boundsRect);
                            }
                        }
                        break;
                    }
                    this.renderer.draw();
                    // Both hit tests run only for their side effects, and their results are
                    // ignored.
                    Game.hitTest(Actor.boundsRect, false);
                    Game.hitTest(Actor.boundsRect, true);
                    if (Game.trackDirtyRects) {
                        this.addClipRect(Actor.boundsRect);
                    }
                    break;
                }
                case 51: {
                    if (this.stats[4] != 1) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.draw();
                    break;
                }
                case 59: {
                    // Nothing is drawn unless stats[0] is 1 and stats[3] is not 0.
                    if (this.stats[0] != 1 || this.stats[3] == 0) break;
                    if (this.renderer != null) {
                        // Tile the sprite over the area
                        for (int i = this.screenX + 10; i < this.screenX + this.stats[1]; i += 20) {
                            for (int j = this.screenY + 12; j < this.screenY + this.stats[2]; j += 25) {
                                this.renderer.setPosition(i, j);
                                this.renderer.draw();
                            }
                        }
                        Actor.boundsRect[0] = this.screenX - 10;
                        Actor.boundsRect[1] = this.screenY - 25;
                        Actor.boundsRect[2] = this.screenX + 20 + this.stats[1];
                        Actor.boundsRect[3] = this.screenY + 50 + this.stats[2];
                        Game.hitTest(Actor.boundsRect, false);
                        Game.hitTest(Actor.boundsRect, true);
                        break;
                    }
                    // On the first frame only the renderer is created, so the tiles appear from
                    // the next frame. stats[3] == 1 selects effect sprite 17, and any other value
                    // selects 16.
                    if (this.stats[3] == 1) {
                        this.renderer = new Sprite(Game.effectSprites[17], this.screenX, this.screenY);
                        this.renderer.setAnimation(0, -1);
                        break;
                    }
                    this.renderer = new Sprite(Game.effectSprites[16], this.screenX, this.screenY);
                    this.renderer.setAnimation(0, -1);
                    break;
                }
                default: {
                    break;
                }
            }
            // The effect is ended only while this actor is still one of the linked pair.
            if (defensePower == this.ownerId || experience == this.ownerId) {
                MathUtil.endEffects();
            }
        }
    }

    public static int attackPower;
    public static int[] keyBuffer = {-1, -1, -1, -1, -1};
    static int[] counters;

    /**
     * Walks a chain of kind-13 actors starting here, releasing each finished actor's handle once.
     * stats[0] picks which slot holds the handle (4 or 3) and which holds the next id (2 or 1). A
     * slot set to -1 is never released again. The walk stops at the first actor whose animation is
     * still running, at a -1 link, or at a link that is missing or not kind 13.
     */
    private void releaseHandles() {
        Actor actor = this;
        while(actor.renderer != null && actor.renderer.isAnimDone()) {
            if(actor.stats[0] == 1 && actor.stats[4] != -1) {
                Game.releaseHandle(actor.stats[4]);
                actor.stats[4] = -1;
            }
            else if(actor.stats[0] == 0 && actor.stats[3] != -1) {
                Game.releaseHandle(actor.stats[3]);
                actor.stats[3] = -1;
            }

            int nextId;
            if(actor.stats[0] == 1) {
                nextId = actor.stats[2];
            }
            else if(actor.stats[0] == 0) {
                nextId = actor.stats[1];
            }
            else {
                nextId = -1;
            }

            actor = null;
            if(nextId != -1) {
                actor = Actor.findEntity(nextId);
            }

            if(actor == null || actor.kind != 13) {
                break;
            }
        }
    }

    /**
     * Clears stats[6] on every kind-13 actor in list 1, then sets it along the chain that starts
     * at the last actor with stats[5] == 1. The marking stops after the first actor whose
     * animation has not finished.
     */
    private static void updateTargetChain() {
        Actor actor = Actor.entityLists[1];
        Actor marked = null;
        while(actor != null) {
            if(actor.kind != 13) {
                actor = actor.next;
                continue;
            }

            if(actor.stats[5] == 1) {
                marked = actor;
            }

            actor.stats[6] = 0;
            actor = actor.next;
        }

        if(marked != null) {
            while(marked != null) {
                marked.stats[6] = 1;
                if(!marked.renderer.isAnimDone()) {
                    return;
                }

                int nextId;
                if(marked.stats[0] == 1) {
                    nextId = marked.stats[2];
                }
                else if(marked.stats[0] == 0) {
                    nextId = marked.stats[1];
                }
                else {
                    nextId = -1;
                }

                marked = Actor.findEntity(nextId);
                if(nextId != -1 && marked != null && marked.kind == 13) {
                    continue;
                }

                marked = null;
            }
        }
    }

    private static void clearTargets() {
        Actor.chooseFacing(-1, -1, -1);
    }

    private static void movePlayer() {
        Actor target = Actor.findEntity(Game.player.stats[11]);
        int playerX = MathUtil.fromFixed(Game.player.posX);
        int playerY = MathUtil.fromFixed(Game.player.posY);
        int targetX = MathUtil.fromFixed(target.posX);
        int targetY = MathUtil.fromFixed(target.posY);
        int distance = Actor.approxDistance(playerX, playerY, targetX, targetY);
        int dx = targetX - playerX;
        int dy = targetY - playerY;
        if(distance == 0) {
            distance = 1;
        }

        // Direction is scaled to hundredths of the distance, and the step is 60% of that. Example:
        // dx 30, dy 40 at distance 50 gives dir (60, 80) and step (36, 48). The step is multiplied
        // by frameTime and shifted right by 10, dividing by 1024. The guard above avoids a divide
        // by zero when the player is on the target.
        int dirX = dx * 100 / distance;
        int dirY = dy * 100 / distance;
        int stepX = dirX * 60 / 100;
        int stepY = dirY * 60 / 100;
        int oldX = Game.player.posX;
        int oldY = Game.player.posY;
        Game.player.posX += MathUtil.toFixed(MathUtil.frameTime * stepX) >> 10;
        Game.player.posY += MathUtil.toFixed(MathUtil.frameTime * stepY) >> 10;
        Game.player.updateScreenOffset();
        // undo the step when it hits a blocked tile or pushes the player towards the screen edge
        if((Game.isBlocked(Game.toTile(MathUtil.fromFixed(Game.player.posX)), Game.toTile(MathUtil.fromFixed(Game.player.posY)))) || (Game.player.screenX < 50 && stepX < 0) || Game.player.screenX > 190 && stepX > 0 || Game.player.screenY < 50 && stepY < 0 || Game.player.screenY > 270 && stepY > 0) {
            Actor.frozen = true;
            Game.player.posX = oldX;
            Game.player.posY = oldY;
            Game.player.updateScreenOffset();
        }
    }

    private void initPathfinder() {
        // Does nothing when pathfinding is off. updateAI then falls back to direct movement.
        if(!Game.pathfindingEnabled) {
            return;
        }

        this.glyphData = Game.collisionMap;
        if(Game.pathfinder == null) {
            Game.pathfinder = new Pathfinder();
        }

        this.lastCell = new int[2];
        this.colOffsets = new int[2];
        // -1 in the cached cells forces a path to be computed on the first update.
        this.lastCell[0] = -1;
        this.lastCell[1] = -1;
        this.colOffsets[0] = -1;
        this.colOffsets[1] = -1;
        this.pathIndex = -1;
        this.mapFlag = 3;
        this.viewX = 10;
        this.viewY = 14;
        this.partE = 5;
        this.partF = 8;
        this.pathLength = -1;
        Game.pathfinder.init(Sprite.getMapTileWidth(), Sprite.getMapTileHeight(), this.glyphData, this.viewX, this.viewY, this.partE, this.partF);
    }

    private void updateAI() {
        // When stats[25] is set, the actor is inactive whenever the player's stats[8] is positive.
        if(this.stats[25] > 0) {
            if(Game.player.stats[8] > 0) {
                this.active = false;
            }
            else {
                this.active = true;
            }
        }

        switch(this.stats[9]) {
            case 0: {
                if(this.stats[24] == 4) {
                    if(this.renderer.currentAnim == Actor.animTable[131][this.variant] && this.renderer.isAnimDone()) {
                        this.playAnimIfFree(Actor.animTable[this.stats[12] + 0][this.variant], -1);
                    }

                    if(this.renderer.currentAnim == Actor.animTable[132][this.variant] && this.renderer.isAnimDone()) {
                        this.stats[24] = 0;
                        this.active = true;
                        break;
                    }

                    // A change of facingDirection plays row 132 once. Its end returns the actor to
                    // state 0 and makes it active again.
                    if(this.stats[30] != Actor.facingDirection) {
                        this.playAnimIfFree(Actor.animTable[132][this.variant], 1);
                        break;
                    }
                }

                if(this.stats[13] == 1) {
                    this.renderer.setAnimation(Actor.animTable[this.stats[0]][this.variant], -1);
                    this.stats[13] = 0;
                }

                break;
            }

            case 1:
            case 2:
            {
                if(Game.refreshPending) {
                    this.applyInput();
                }

                if((this.stats[24] != 1) && (this.stats[24] != 2)) {
                    if(this.stats[24] == 3) {
                        if(this.mode2 == 2) {
                            if(this.renderer.currentAnim == Actor.animTable[131][this.variant] && !this.renderer.isAnimDone()) {
                                break;
                            }

                            if(this.renderer.currentAnim == Actor.animTable[132][this.variant] && this.renderer.isAnimDone()) {
                                this.stats[24] = 0;
                                this.active = true;
                                break;
                            }

                            if(this.stats[30] != Actor.facingDirection) {
                                this.playAnimIfFree(Actor.animTable[132][this.variant], 1);
                                break;
                            }
                        }

                        this.stats[42] -= MathUtil.frameTime;
                        // Chase mode picks a new goal about once per 1000 units of frameTime: the
                        // player's pixel position pushed 50 or 60 px along the facing code in
                        // stats[30]. Unknown facing codes aim at the player exactly.
                        if(this.stats[42] <= 0) {
                            this.stats[42] = 1000;
                            this.stats[10] = MathUtil.fromFixed(Game.player.posX);
                            this.stats[11] = MathUtil.fromFixed(Game.player.posY);
                            switch(this.stats[30]) {
                                case 1028: {
                                    this.stats[11] += 50;
                                    break;
                                }
                                case 2304: {
                                    this.stats[11] -= 50;
                                    break;
                                }
                                case 4242: {
                                    this.stats[10] += 60;
                                    break;
                                }
                                case 8776: {
                                    this.stats[10] -= 60;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                else {
                    // Hysteresis: state 1 drops to 2 only beyond -35..275 x -35..415, and goes
                    // back to 1 only inside 5..235 x 5..315. The gap stops an actor at the screen
                    // border from switching every frame. In state 2 the actor does not move.
                    if((this.stats[24] == 1) && ((this.screenY < -35) || (this.screenX < -35) || (this.screenY > 415) || (this.screenX > 275))) {
                        this.stats[24] = 2;
                    }

                    if((this.stats[24] == 2) && ((this.screenY > 5) && (this.screenY < 315) && (this.screenX > 5) && (this.screenX < 235))) {
                        this.stats[24] = 1;
                    }

                    if(this.stats[24] == 2) {
                        break;
                    }
                }

                int tileX = Game.toTile(MathUtil.fromFixed(this.posX));
                int tileY = Game.toTile(MathUtil.fromFixed(this.posY));
                int playerTileX = Game.toTile(MathUtil.fromFixed(Game.player.posX));
                int playerTileY = Game.toTile(MathUtil.fromFixed(Game.player.posY));
                int targetTileX = Game.toTile(this.stats[10]);
                int targetTileY = Game.toTile(this.stats[11]);
                int mapWidth = Sprite.getMapTileWidth();
                int mapHeight = Sprite.getMapTileHeight();
                int wasLeft = 0;
                int wasRight = 0;
                int wasAbove = 0;
                int wasBelow = 0;
                // Records which side of the target the guided actor starts on, so the step below
                // can detect crossing it and snap back.
                if((Game.guidedMode) && (this.ownerId == Actor.difficulty)) {
                    if(tileX < targetTileX) {
                        wasLeft = 1;
                    }

                    if(tileX > targetTileX) {
                        wasRight = 1;
                    }

                    if(tileY < targetTileY) {
                        wasAbove = 1;
                    }

                    if(tileY > targetTileY) {
                        wasBelow = 1;
                    }
                }

                int usePath = this.stats[21];
                if(!Game.pathfindingEnabled) {
                    usePath = 0;
                }

                // Chase mode always uses the pathfinder, creating its state on first use, unless
                // the checks below turn it off.
                if(this.stats[24] == 3) {
                    if((Game.pathfinder == null) || (this.lastCell == null) || (this.colOffsets == null) || (this.glyphData == null)) {
                        this.initPathfinder();
                    }

                    usePath = 1;
                }

                // Tiles outside the map turn off pathing, and the actor heads straight for the
                // target instead.
                if((tileX < 0) || (tileY < 0) || tileX >= mapWidth || tileY >= mapHeight || targetTileX < 0 || targetTileY < 0 || targetTileX >= mapWidth || targetTileY >= mapHeight || Game.pathfinder == null) {
                    usePath = 0;
                }

                // recompute the path only when the target cell has changed
                if((usePath == 1) && (Game.pathfinder != null) && ((this.colOffsets[0] == -1) || (targetTileX != this.colOffsets[0]) || (targetTileY != this.colOffsets[1]))) {
                    this.lastCell[0] = tileX;
                    this.lastCell[1] = tileY;
                    this.colOffsets[0] = targetTileX;
                    this.colOffsets[1] = targetTileY;
                    Actor.cacheX = tileX;
                    Actor.cacheY = tileY;
                    Actor.cacheTargetX = targetTileX;
                    Actor.cacheTargetY = targetTileY;
                    byte[] tileWindow = Actor.extractTileWindow(this.glyphData, Actor.cacheX, Actor.cacheY, Actor.cacheTargetX, Actor.cacheTargetY);
                    // The shared pathfinder is first set up for the whole map by initPathfinder
                    // and then re-initialised here on a 100 x 100 window. Its path and lastIndex
                    // must be read straight after findPath, before any other actor reuses it.
                    Game.pathfinder.init(100, 100, tileWindow, this.viewX, this.viewY, this.partE, this.partF);
                    Game.pathfinder.findPath(Actor.cacheX, Actor.cacheY, this.mapFlag, Actor.cacheTargetX, Actor.cacheTargetY);
                    this.pathLength = Game.pathfinder.lastIndex + 1;
                    this.glyphWidths = Game.pathfinder.path;
                    this.pathIndex = this.pathLength - 1;
                }

                int nextX;
                int nextY;
                if(usePath == 1) {
                    // path nodes are stored as y * 100 + x, relative to a window centred on the start cell
                    try {
                        int originX = this.lastCell[0] - 50;
                        nextX = this.glyphWidths[this.pathIndex] % 100 + originX;
                        nextY = this.lastCell[1] - 50 + this.glyphWidths[this.pathIndex] / 100;
                    }
                    catch(Exception ex) {
                        this.faceTarget();
                        this.setMoveState(7);
                        break;
                    }
                }
                else {
                    nextY = targetTileY;
                    nextX = targetTileX;
                }

                if(this.hasTargetType()) {
                    this.setMoveState(5);
                    break;
                }

                int speed;
                if(this.stats[9] == 1) {
                    // Speed 64 per 1024 units of frameTime in state 1. State 2 uses the speed
                    // stored in stats[23].
                    speed = MathUtil.frameTime * 64 >> 10;
                }
                else if(this.stats[9] == 2) {
                    speed = this.stats[23] * MathUtil.frameTime >> 10;
                }
                else {
                    speed = -1;
                }

                if((tileX == targetTileX) && (tileY == targetTileY)) {
                    // Zeroing the timer on arrival makes the next frame pick a fresh goal at once.
                    this.stats[42] = 0;
                    int pixelX = MathUtil.fromFixed(this.posX);
                    int pixelY = MathUtil.fromFixed(this.posY);
                    int destX = this.stats[10];
                    int destY = this.stats[11];
                    // Inside the target tile, movement switches to pixels: x first, then y, each
                    // clamped so the step cannot pass the destination. stats[12] records the
                    // direction (3 for -x, 2 for +x, 0 for -y, 1 for +y) and offsets the animation
                    // rows.
                    if(pixelX != destX) {
                        if(pixelX > destX) {
                            this.posX -= MathUtil.toFixed(speed);
                            if(this.posX < MathUtil.toFixed(destX)) {
                                this.posX = MathUtil.toFixed(destX);
                            }

                            this.stats[12] = 3;
                        }
                        else if(pixelX < destX) {
                            this.posX += MathUtil.toFixed(speed);
                            if(this.posX > MathUtil.toFixed(destX)) {
                                this.posX = MathUtil.toFixed(destX);
                            }

                            this.stats[12] = 2;
                        }
                    }
                    else if(pixelY != destY) {
                        if(pixelY > destY) {
                            this.posY -= MathUtil.toFixed(speed);
                            if(this.posY < MathUtil.toFixed(destY)) {
                                this.posY = MathUtil.toFixed(destY);
                            }

                            this.stats[12] = 0;
                        }
                        else if(pixelY < destY) {
                            this.posY += MathUtil.toFixed(speed);
                            if(this.posY > MathUtil.toFixed(destY)) {
                                this.posY = MathUtil.toFixed(destY);
                            }

                            this.stats[12] = 1;
                        }
                    }

                    if((MathUtil.fromFixed(this.posX) == destX) && (MathUtil.fromFixed(this.posY) == destY)) {
                        if(this.stats[24] != 3) {
                            if(this.stats[22] > 0) {
                                Game.releaseHandle(this.stats[22]);
                                this.stats[22] = -1;
                                this.stats[41] = -1;
                            }

                            if((Game.guidedMode) && (this.ownerId == Actor.difficulty)) {
                                Actor.highlight = true;
                            }

                            if(this.stats[15] > 0) {
                                if(Actor.findActor(this.stats[15], 1) == null) {
                                    this.setMoveState(0);
                                } else {
                                    this.setMoveState(3);
                                }
                                break;
                            }

                            this.setMoveState(0);
                        }

                        break;
                    }

                    this.updateAnimation();
                    break;
                }

                Game.markOccupancy(this, 1);
                this.flags |= 1;
                // Step to the next node before moving if the actor already stands on the current
                // one. Otherwise it would hold its tile for a frame.
                if((usePath == 1) && (tileX == nextX) && (tileY == nextY) && (this.pathIndex > 0)) {
                    --this.pathIndex;
                }

                if(tileX != nextX) {
                    if(nextX < tileX) {
                        // The actor waits in state 4 when the player is within 2 tiles ahead on
                        // the moving axis and less than 2 tiles off it. The actor steered in
                        // guided mode is never held up this way.
                        if((playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX < tileX && tileX - playerTileX <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posX -= MathUtil.toFixed(speed);
                        this.stats[12] = 3;
                    }
                    else {
                        if((playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX > tileX && playerTileX - tileX <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posX += MathUtil.toFixed(speed);
                        this.stats[12] = 2;
                    }
                }

                // With direct movement, y changes only once x matches the target, giving an
                // L-shaped route. A path may move both axes in the same frame.
                if((tileY != nextY) && ((usePath == 1) || (tileX == nextX))) {
                    if(nextY < tileY) {
                        if((playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY < tileY && tileY - playerTileY <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posY -= MathUtil.toFixed(speed);
                        this.stats[12] = 0;
                    }
                    else {
                        if((playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY > tileY && playerTileY - tileY <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posY += MathUtil.toFixed(speed);
                        this.stats[12] = 1;
                    }
                }

                // snap to the target when the step overshot it
                if(Game.guidedMode && (this.ownerId == Actor.difficulty)) {
                    int newTileX = Game.toTile(MathUtil.fromFixed(this.posX));
                    int newTileY = Game.toTile(MathUtil.fromFixed(this.posY));
                    if(((newTileX < targetTileX) && (wasRight != 0)) || ((newTileX > targetTileX) && (wasLeft != 0))) {
                        this.posX = MathUtil.toFixed(this.stats[10]);
                    }

                    if(((newTileY < targetTileY) && (wasBelow != 0)) || ((newTileY > targetTileY) && (wasAbove != 0))) {
                        this.posY = MathUtil.toFixed(this.stats[11]);
                    }
                }

                if(usePath == 1) {
                    int newTileX = Game.toTile(MathUtil.fromFixed(this.posX));
                    int newTileY = Game.toTile(MathUtil.fromFixed(this.posY));
                    if((newTileX == nextX) && (newTileY == nextY) && (this.pathIndex > 0)) {
                        --this.pathIndex;
                    }
                }

                this.updateAnimation();
                break;
            }

            case 3: {
                if(this.stats[16] <= 0) {
                    this.stats[16] = 0;
                    Actor route = Actor.findActor(this.stats[15], 1);
                    this.stats[14]++;
                    // stats[14] indexes up to 4 waypoints of the route actor, stored as (x, y) at
                    // stats[i * 4] and stats[i * 4 + 1], with -1 ending the list early. Past the
                    // end, a route whose stats[16] is 0 sends the actor idle; any other value
                    // wraps back to waypoint 0. Example: index 3 plus 1 gives 4, which wraps.
                    if(route == null || this.stats[14] >= 4 || route.stats[this.stats[14] * 4 + 0] == -1) {
                        if(route == null || route.stats[16] == 0) {
                            this.setMoveState(0);
                            break;
                        }

                        this.stats[14] = 0;
                    }

                    this.stats[10] = route.stats[this.stats[14] * 4 + 0];
                    this.stats[11] = route.stats[this.stats[14] * 4 + 1];
                    // route.stats[17 + i] == 1 marks waypoint i as a run leg. It moves at speed
                    // 120 in state 2, which also selects the run animation rows.
                    if(route.stats[this.stats[14] + 17] == 1) {
                        this.stats[23] = 120;
                        this.setMoveState(2);
                    }
                    else {
                        this.setMoveState(1);
                    }
                }

                // The wait timer runs down in the same frame a waypoint is taken, so the next
                // leg's wait starts from 0 minus frameTime.
                this.stats[16] -= MathUtil.frameTime;
                break;
            }

            case 4: {
                int tileX = Game.toTile(MathUtil.fromFixed(this.posX));
                int tileY = Game.toTile(MathUtil.fromFixed(this.posY));
                int playerTileX = Game.toTile(MathUtil.fromFixed(Game.player.posX));
                int playerTileY = Game.toTile(MathUtil.fromFixed(Game.player.posY));
                int targetTileX = Game.toTile(this.stats[10]);
                int targetTileY = Game.toTile(this.stats[11]);
                // stay put while the player still blocks the next step
                if(tileX != targetTileX
                        ? targetTileX < tileX ? (playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX < tileX && tileX - playerTileX <= 2
                        : (playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX > tileX && playerTileX - tileX <= 2
                        : targetTileY < tileY ? (playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY < tileY && tileY - playerTileY <= 2
                        : (playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY > tileY && playerTileY - tileY <= 2) {
                    break;
                }

                this.setMoveState(1);
                // Once the way is clear, walking resumes and this actor's id (stats[15]) is
                // removed from the first 5 keyBuffer slots, so keyBuffer must hold at least 5
                // entries.
                for(int i = 0; i < 5; i++) {
                    if(Actor.keyBuffer[i] == this.stats[15]) {
                        Actor.keyBuffer[i] = -1;
                    }
                }

                break;
            }

            case 5: {
                if(this.hasTargetType()) {
                    break;
                }

                this.setMoveState(1);
                break;
            }

            case 7: {
                // attackPower is static, so every actor in state 7 drains the same countdown each
                // frame. Several such actors end the wait sooner.
                Actor.attackPower -= MathUtil.frameTime;
                if(Actor.attackPower <= 0) {
                    this.setMoveState(1);
                }

                break;
            }

            default:
                break;
        }
    }

    private void updateAnimation() {
        if((this.stats[9] == 1) && (this.renderer.currentAnim != Actor.animTable[this.stats[12] + 12][this.variant])) {
            this.playAnimIfFree(Actor.animTable[this.stats[12] + 12][this.variant], -1);
        }
        else if((this.stats[9] == 2) && (this.renderer.currentAnim != Actor.animTable[this.stats[12] + 44][this.variant])) {
            // In state 2, speeds below 120 use the walk rows (+12) and 120 or more use the run
            // rows (+44).
            if(this.stats[23] < 120) {
                this.playAnimIfFree(Actor.animTable[this.stats[12] + 12][this.variant], -1);
            }
            else {
                this.playAnimIfFree(Actor.animTable[this.stats[12] + 44][this.variant], -1);
            }
        }
    }

    private void faceTarget() {
        // Row 0 is used when the vertical gap is larger and the actor is below the player. Every
        // other case, including a player below the actor, picks row 2 or 3 by horizontal side.
        short animation = (this.posY - Game.player.posY < 0 ? -(this.posY - Game.player.posY) : this.posY - Game.player.posY) > (this.posX - Game.player.posX < 0 ? -(this.posX - Game.player.posX) : this.posX - Game.player.posX)
                && this.posY > Game.player.posY ? Actor.animTable[0][this.variant] : this.posX < Game.player.posX ? Actor.animTable[2][this.variant] : Actor.animTable[3][this.variant];
        this.renderer.setAnimation(animation, -1);
    }

    private void clampCamera() {
        int viewHeight = 0;
        // A camera target overrides the current room. Its size comes from stats[1] and stats[2].
        // The view is 240 x 320 less the counters[2] and counters[3] margins.
        if(Game.currentRoom != -1 || Game.cameraTargetId != -1) {
            Actor target = null;
            if(Game.cameraTargetId != -1) {
                target = Actor.findEntity(Game.cameraTargetId);
            }

            int areaX;
            int areaY;
            int areaWidth;
            int areaHeight;
            int viewWidth;
            if(target != null) {
                areaX = MathUtil.fromFixed(target.posX);
                areaY = MathUtil.fromFixed(target.posY);
                areaWidth = target.stats[1];
                areaHeight = target.stats[2];
                viewWidth = 240 - Actor.counters[2];
                viewHeight = 320 - Actor.counters[3];
            }
            else if(Game.areas[Game.currentRoom].stats[10] == 0) {
                // A room whose stats[10] is 0 switches to fallbackRoom, returning when there is
                // none. Otherwise all sizes stay 0 and both axes snap the camera to 0 this frame.
                if((Game.currentRoom = Game.fallbackRoom) == -1) {
                    return;
                }

                viewWidth = 0;
                areaHeight = 0;
                areaWidth = 0;
                areaY = 0;
                areaX = 0;
            }
            else {
                areaX = MathUtil.fromFixed(Game.areas[Game.currentRoom].posX) + Game.areas[Game.currentRoom].stats[2];
                // counters[1] extends the room upwards by that many pixels.
                areaY = MathUtil.fromFixed(Game.areas[Game.currentRoom].posY) + Game.areas[Game.currentRoom].stats[3] - Actor.counters[1];
                areaWidth = Game.areas[Game.currentRoom].stats[0];
                areaHeight = Game.areas[Game.currentRoom].stats[1] + Actor.counters[1];
                viewWidth = 240 - Actor.counters[2];
                viewHeight = 320 - Actor.counters[3];
            }

            // centre the view on areas smaller than the screen, otherwise keep it inside the area
            if(viewHeight >= areaHeight) {
                this.posY = MathUtil.toFixed((areaHeight - viewHeight >> 1) + areaY);
            }
            else if(this.posY < MathUtil.toFixed(areaY)) {
                this.posY = MathUtil.toFixed(areaY);
            }
            else if(this.posY + MathUtil.toFixed(viewHeight) > MathUtil.toFixed(areaY + areaHeight)) {
                this.posY = MathUtil.toFixed(areaHeight + areaY - viewHeight);
            }

            if(viewWidth >= areaWidth) {
                this.posX = MathUtil.toFixed((areaWidth - viewWidth >> 1) + areaX);
            }
            else if(this.posX < MathUtil.toFixed(areaX)) {
                this.posX = MathUtil.toFixed(areaX);
            }
            else if(this.posX + MathUtil.toFixed(viewWidth) > MathUtil.toFixed(areaX + areaWidth)) {
                this.posX = MathUtil.toFixed(areaX + areaWidth - viewWidth);
            }
        }
    }

    private static void drawEntities() {
        if((Game.gameState == 2) || (Game.gameState == 4)) {
            // The fill colour alternates on odd and even frame ticks, so the overlay blinks.
            MathUtil.setColor((Game.frameTick & 1) != 0 ? 0xFF000000 : -2144851936);
            for(int i = 0; i < Game.areas.length; i++) {
                // Shades every other area with stats[10] == 0 unless the player is strictly inside
                // it. A player exactly on an edge still counts as outside.
                if(i != Game.currentRoom && Game.areas[i].stats[10] == 0 && (Game.player.posX <= Game.areas[i].posX
                        || Game.player.posX >= Game.areas[i].posX + MathUtil.toFixed(Game.areas[i].stats[0]) || Game.player.posY <= Game.areas[i].posY
                        || Game.player.posY >= Game.areas[i].posY + MathUtil.toFixed(Game.areas[i].stats[1]))) {
                    int left = MathUtil.fromFixed(Game.areas[i].posX) + Game.areas[i].stats[6] - Sprite.cameraX();
                    int top = MathUtil.fromFixed(Game.areas[i].posY) + Game.areas[i].stats[7] - Sprite.cameraY();
                    int width = Game.areas[i].stats[8];
                    int height = Game.areas[i].stats[9];
                    int right = left + width;
                    int bottom = top + height;
                    // Skip areas wholly off the 240 x 320 screen. Clipping the rest keeps width
                    // and height non-negative.
                    if(width + left >= 0 && left <= 240 && top + height >= 0 && top <= 320) {
                        if(left < 0) {
                            left = 0;
                        }

                        if(240 < right) {
                            right = 240;
                        }

                        if(top < 0) {
                            top = 0;
                        }

                        if(320 < bottom) {
                            bottom = 320;
                        }

                        MathUtil.fillRect(MathUtil.graphics, left, top, right - left, bottom - top);
                    }
                }
            }
        }
    }

	static boolean[][] blockedGrid = null;
	static int tickCount, spawnCount;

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
		playAnim(animTable2[stats[8] + 24][variant], -1);
	}

	static void resetStatics() {
		Game.triggerFlags = new boolean[28];
		initSlotOwners8();
		Game.actorSprites = new Effect[7];
		// An existing cache is kept, but slots 8 and 9 are always emptied.
		if (Game.overlaySprites == null) {
			Game.overlaySprites = new Effect[10];
		}
		Game.overlaySprites[8] = null;
		Game.overlaySprites[9] = null;
		blockedGrid = new boolean[7][30];
		Game.propSprites = new Effect[28];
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

	private boolean isPlayerInside() {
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
			for (int i = 0; i < Game.actors.length; i++) {
				if (Game.actors[i].kind != 62) {
					continue;
				}
				Actor actor = Game.actors[i];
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
			if (renderer.isAnimDone()) {
				int i = MathUtil.random(0, 100);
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
			if (renderer.isAnimDone()) {
				boolean flag1 = MathUtil.random(0, 100) < 25;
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
			} else if (renderer.currentFrame < 12 && renderer.currentFrame % 3 != 0) {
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
			if (renderer.isAnimDone()) {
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
			if (renderer.isAnimDone()) {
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
		if (renderer.isAnimDone()) {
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
				Game.hudSprites[26].setAnimation(25, -1);
			} else if (Game.promptFlag != 0) {
				Game.hudSprites[26].setAnimation(24, 1);
			}
			if (MathUtil.isKeyReleased(17)) {
				flag = true;
			}
		}
		return flag;
	}

	private void initPathing() {
		if (Game.pathfindingEnabled) {
			glyphData = Game.collisionMap;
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
			Game.pathfinder.init(Sprite.getMapTileWidth(), Sprite.getMapTileHeight(), glyphData, viewX, viewY, partE, partF);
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
				playAnim(animTable2[stats[8] + 24][variant], -1);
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
			int k1 = Sprite.getMapTileWidth();
			int l1 = Sprite.getMapTileHeight();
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
					Game.pathfinder.init(100, 100, abyte0, viewX, viewY, partE, partF);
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
				if (Game.guidedMode && ownerId == difficulty) {
					highlight = true;
				}
				if (stats[11] > 0) {
					if (findActor(stats[11], 1) == null) {
						setAction(0);
					} else {
						setAction(3);
					}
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
			Game.markOccupancy(this, 1);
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
				if ((l - j < 0 ? -(l - j) : l - j) <= 2 && k <= i && i - k <= 2 && (!Game.guidedMode || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posX -= MathUtil.toFixed(l3);
				stats[8] = 3;
			} else if (i2 > i) {
				if ((l - j < 0 ? -(l - j) : l - j) <= 2 && k >= i && k - i <= 2 && (!Game.guidedMode || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posX += MathUtil.toFixed(l3);
				stats[8] = 2;
			}
			if (j2 < j) {
				if ((k - i < 0 ? -(k - i) : k - i) < 2 && l < j && j - l <= 2 && (!Game.guidedMode || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
					setAction(6);
					break;
				}
				posY -= MathUtil.toFixed(l3);
				stats[8] = 0;
			} else if (j2 > j) {
				if ((k - i < 0 ? -(k - i) : k - i) < 2 && l > j && l - j <= 2 && (!Game.guidedMode || difficulty != ownerId) && stats[19] == 1 && Game.alertLevel > 0) {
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
				playAnim(animTable2[stats[8] + 0][variant], -1);
			} else if (stats[5] == 2 && renderer.currentAnim != animTable2[stats[8] + 0][variant]) {
				if (stats[23] < 120) {
					playAnim(animTable2[stats[8] + 0][variant], -1);
				} else {
					playAnim(animTable2[stats[8] + 28][variant], -1);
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
				if (renderer.isAnimDone()) {
					setAction(4);
					break;
				}
				if (isSpecialStage()) {
					Game.hudSprites[28].setPosition(Game.player.screenX, Game.player.screenY - 41);
					Game.hudSprites[28].setAnimation(12, 1);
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
					Game.hudSprites[28].setPosition(Game.player.screenX, Game.player.screenY - 41);
					Game.hudSprites[28].setAnimation(MathUtil.random(0, 4) + 4, 1);
					setPlayerState(7, Game.player);
				}
			}
			break;
		case 7: // '\007'
			if (renderer.currentAnim == animTable2[stats[8] + 12][variant] && !renderer.isAnimDone()) {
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
			if (renderer.currentAnim != animTable2[stats[8] + 16][variant] && stats[28] == 0 || renderer.isAnimDone()) {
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
			if (renderer.isAnimDone()) {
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

    static boolean isActive;
    int speed;

	/**
	 * Only a kind 10 actor is changed; any other kind, or an id not found, is ignored. A d of zero
	 * or less falls back to a maximum distance of 8000, and stats[26] restarts at 0.
	 */
	public static void setProjectileData(int id, int a, int b, int c, int d, int e) {
        Actor entity = findEntity(id);
        if (entity == null || entity.kind != 10) return;
        int maxDist = d <= 0 ? 8000 : d;
        entity.stats[24] = b;
        entity.stats[25] = c;
        entity.stats[29] = a;
        entity.stats[27] = maxDist;
        entity.stats[26] = 0;
        entity.stats[28] = e;
    }

	/**
	 * The id -2 always means the player. Otherwise the seven lists are searched from index 0
	 * upward and the first match wins, so an id present in two lists resolves to the lower one;
	 * null when no list holds it.
	 */
	static Actor findEntity(int id) {
        if (id == -2) return Game.player;
        Actor result = null;
        for (int ownerIndex = 0; ownerIndex < 7; ownerIndex++) {
            result = findActor(id, ownerIndex);
            if (result != null) {
                break;
            }
        }
        return result;
    }

	/**
	 * Searches list 1 only, matching kind 2 actors by stats[2] rather than by list id; returns
	 * null at the end of the chain.
	 */
	static Actor findObjectById(int id) {
        Actor current = entityLists[1];
        while (true) {
            if (current != null) {
                if (current.kind != 2 || current.stats[2] != id) {
                    current = current.next;
                } else {
                    return current;
                }
            } else {
                return null;
            }
        }
    }

	/**
	 * Returns 0 while frozen and for any aiState not listed.
	 */
	private static int combatStateFor(Actor entity) {
        if (frozen) return 0;
        switch (aiState) {
            case 0:
            case 1:
            case 2:
            case 11:
                if (entity.stats[12] > 0) {
                    switch (entity.stats[13]) {
                        case 0:
                            return 12;
                        case 1:
                            return 13;
                        case 2:
                            return 14;
                        case 3:
                            // A stats[13] of 3 is rewritten to 1 here, so this call changes the
                            // actor as well as choosing frame 12.
                            entity.stats[13] = 1;
                            return 12;
                        default:
                            return 0;
                    }
                }
                return 12;
            case 12:
                return 13;
            case 13:
                return 14;
            case 14:
            case 18:
                return 12;
            default:
                return 0;
        }
    }

	/**
	 * Maps a type and subtype to a category from 0 to 7; a type other than 0 or 1, or an unlisted
	 * subtype, gives 0.
	 */
	private static int getCategory(int type, int subtype) {
        if (type == 0) {
            switch (subtype) {
                case 5:
                    return 2;
                case 7:
                case 8:
                case 13:
                    return 3;
                case 6:
                case 11:
                case 12:
                case 14:
                    return 1;
                case 15:
                case 2:
                    return 5;
                case 9:
                case 10:
                    return 4;
                case 17:
                    return 6;
                case 18:
                    return 7;
                default:
                    return 0;
            }
        } else if (type == 1) {
            switch (subtype) {
                case 3:
                    return 2;
                case 19:
                case 20:
                    return 7;
                case 6:
                case 4:
                    return 3;
                case 7:
                case 8:
                    return 4;
                case 15:
                    return 5;
                case 2:
                case 5:
                    return 1;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

	/**
	 * Advances the player's timed move toward target; stats[14] is the remaining time, counted
	 * down by the frame time.
	 */
	private static void updatePlayerPhysics(Actor target) {
        Game.player.stats[14] -= MathUtil.frameTime;
        // Offsets are per 250 time units: with offsetX 500 and frameTime 50, posX grows by 500 *
        // 50 / 250 = 100. Multiplying before dividing keeps small steps from rounding to zero.
        Game.player.posX += (Game.player.offsetX * MathUtil.frameTime) / 250;
        Game.player.posY += (Game.player.offsetY * MathUtil.frameTime) / 250;
        // The hit lands only while stats[17] is 0; setting it to 1 keeps it from repeating on
        // later frames of the same move.
        if (Game.player.renderer.currentFrame >= 2 && Game.player.stats[17] == 0) {
            Game.player.stats[17] = 1;
            // The effect sits 41 pixels above the target's screen position.
            Game.hudSprites[28].setPosition(target.screenX, target.screenY - 41);
            Game.hudSprites[28].setAnimation(MathUtil.random(0, 4), 1);
            target.takeDamage(10);
        }
        // When the time runs out the position snaps to the end point kept in stats[15] and
        // stats[16], so the move ends there whatever the step rounding did; the grid cells are
        // then recomputed from it.
        if (Game.player.stats[14] <= 0) {
            Game.player.posX = Game.player.stats[15];
            Game.player.posY = Game.player.stats[16];
            Game.player.stats[5] = Game.toTile(MathUtil.fromFixed(Game.player.posX));
            Game.player.stats[6] = Game.toTile(MathUtil.fromFixed(Game.player.posY));
            Game.player.stats[13] = 1;
        }
    }

	/**
	 * Both ids are looked up in list 1 only. A missing target with a present source clears the
	 * source's link and returns it to state 0; a link is only made from kind 2, 10 or 12 to a kind
	 * 21 actor.
	 */
	public static void linkEntities(int fromId, int toId) {
        Actor source = findActor(fromId, 1);
        Actor target = findActor(toId, 1);
        if (source != null && target == null) {
            if (source.kind == 10) {
                source.stats[11] = 0;
                source.setState(0);
            } else if (source.kind == 12) {
                source.stats[11] = 0;
                source.setAction(0);
            } else {
                source.stats[15] = 0;
                source.setMoveState(0);
            }
        }
        // Kinds 10 and 12 keep the link id in stats[11], a counter in stats[10] and the target's
        // stats[0] and stats[1] in slots 6 and 7; kind 2 uses slots 15, 14, 10 and 11 for the same
        // values.
        if (source != null && (source.kind == 2 || source.kind == 10 || source.kind == 12) && target != null && target.kind == 21) {
            if (source.kind == 10) {
                source.stats[11] = toId;
                source.stats[10] = 0;
                source.stats[6] = target.stats[0];
                source.stats[7] = target.stats[1];
            } else if (source.kind == 12) {
                source.stats[11] = toId;
                source.stats[10] = 0;
                source.stats[6] = target.stats[0];
                source.stats[7] = target.stats[1];
            } else {
                source.stats[15] = toId;
                source.stats[14] = 0;
                source.stats[10] = target.stats[0];
                source.stats[11] = target.stats[1];
            }
            // When the target's stats[17] is 1 the source gets a count of 120 in stats[16],
            // stats[15] or stats[23] by kind, and state 2 instead of 1.
            if (target.stats[17] != 1) {
                if (source.kind == 10) {
                    source.setState(1);
                } else if (source.kind == 12) {
                    source.setAction(1);
                } else {
                    source.setMoveState(1);
                }
            } else {
                if (source.kind == 10) {
                    source.stats[16] = 120;
                    source.setState(2);
                } else if (source.kind == 12) {
                    source.stats[15] = 120;
                    source.setAction(2);
                } else {
                    source.stats[23] = 120;
                    source.setMoveState(2);
                }
            }
            // Path setup runs after the state change, and only when the source's own flag is 1:
            // stats[21] for kind 2, stats[14] for kinds 10 and 12.
            if (source.kind == 2 && source.stats[21] == 1) {
                source.initPathfinder();
            } else if (source.kind == 10 && source.stats[14] == 1) {
                source.initPathfinder();
            } else if (source.kind == 12 && source.stats[14] == 1) {
                source.initPathing();
            }
        }
    }

	// Builds an actor from a level data record; data[0] holds its kind.
	public static Actor createEntity(int object_id, int[] data) {
        // linkedIds, moveRanges and blockedGrid must be allocated before records that use them
        // arrive; blockedGrid starts out null.
        Actor v = new Actor();

        // This scales data[11] inside the caller's array, so a record passed twice is scaled
        // twice. At difficulty 2 or 4 it becomes four fifths (100 gives 80), otherwise three
        // fifths (100 gives 60); kind 6 then copies it to stats[4], its vertical offset.
        if(data[0] == 6)
        {
            if(Game.difficulty == 2 || Game.difficulty == 4)
            {
                // Shifting left by 2 multiplies by 4 before the division, so the fraction is not
                // lost to integer truncation.
                data[11] = (data[11] << 2) / 5;
            }
            else
            {
                data[11] = (data[11] * 3) / 5;
            }
        }

        v.kind = data[0];
        v.ownerId = data[1];
        // Positions become fixed point here; kinds -10 to -12 and 51 overwrite them with the raw
        // record values.
        v.posX = MathUtil.toFixed(data[2]);
        v.posY = MathUtil.toFixed(data[3]);
        // A mode2 of -1 means nothing is marked as used at the end; only kinds that set it take
        // part.
        v.mode2 = -1;
        v.groupId = -1;
        switch (v.kind) {

            case -12: {

                v.posX = data[2];
                v.posY = data[3];
                v.frame = data[4];
                Sprite.addPoint(2, v.posX, v.posY);
            }
            break;
            case -11: {

                v.posX = data[2];
                v.posY = data[3];
                v.frame = data[4];
                Sprite.addPoint(1, v.posX, v.posY);
            }
            break;
            case -10: {

                v.posX = data[2];
                v.posY = data[3];
                v.frame = data[4];
                Sprite.addPoint(0, v.posX, v.posY);
            }
            break;
            case -14:
                break;
            case -13: {
                // Each kind -13 record replaces the shared counters with a fresh zeroed array.
                counters = new int[4];
            }
            break;
            case 6: {
                // Subtype 25 is treated as 13, and the record is changed in place too.
                if (data[5] == 25) {
                    data[5] = 13;
                }
                v.mode2 = data[5];
                v.frame = data[8];
                v.active = data[4] == 0;
                v.stats = new int[8];
                v.stats[0] = data[6];
                v.stats[1] = data[7];
                // Owner ids above 10000 shift stats[2] up by 10000.
                v.stats[2] = data[9] + (v.ownerId > 10000 ? 10000 : 0);
                v.stats[3] = data[10];
                v.stats[4] = data[11];
                v.stats[5] = data[13];
                v.stats[7] = data[15];
                // Either stats[7] being 1 or a frame above 100 forces stats[5] to 1, overriding
                // data[13].
                if (v.stats[7] == 1) {
                    v.stats[5] = 1;
                }
                if (v.frame > 100) {
                    v.stats[5] = 1;
                }
                v.posY += MathUtil.toFixed(v.stats[4]);
                v.stats[6] = data[14];
                // These overrides run after data[14] is copied, so they can only set stats[6] to
                // 1, never clear it.
                if ((v.mode2 == 5 || v.mode2 == 6) && (Game.difficulty == 3 || Game.difficulty == 4)) {
                    v.stats[6] = 1;
                }
                if ((v.mode2 == 17 || v.mode2 == 20) && Game.currentLevel == 27) {
                    v.stats[6] = 1;
                }
                if (!Game.eventFlag && v.mode2 == 13) {
                    v.stats[6] = 1;
                }
            }
            break;
            case 7: {
                if (data[5] == 25) {
                    data[5] = 13;
                }
                v.frame = data[8];
                v.mode2 = data[5];
                v.animBase = data[6];
                v.active = data[4] == 0;
                v.stats = new int[8];
                v.stats[0] = data[7];
                v.stats[2] = data[10] + (v.ownerId > 10000 ? 10000 : 0);
                v.stats[3] = data[11];
                // For kind 7, stats[1] is always offset by 10000.
                v.stats[1] = data[9] + 10000;
                v.stats[4] = data[12];
                v.stats[6] = data[14];
                if ((v.mode2 == 5 || v.mode2 == 6) && (Game.difficulty == 3 || Game.difficulty == 4)) {
                    v.stats[6] = 1;
                }
                if (!Game.eventFlag && v.mode2 == 13) {
                    v.stats[6] = 1;
                }
                v.posY += MathUtil.toFixed(v.stats[4]);
            }
            break;
            case 1: {
                v.stats = new int[20];
                v.frame = 100;
                v.animBase = 1;
                v.speed = 0;
                v.active = false;
                v.stats[1] = data[5];
                v.stats[4] = data[7];
                v.stats[2] = data[6];
                v.groupId = data[6];
                v.mode2 = data[4];
                v.updateAnimSet();
                v.stats[19] = 0;
                v.stats[8] = 0;
                v.stats[9] = 0;
                v.stats[18] = -1;
                v.childUnits = new Actor[10];
            }
            break;
            case 2: {
                v.stats = new int[44];
                v.stats[13] = 0;
                v.stats[1] = data[6];
                v.stats[2] = data[7];
                v.stats[3] = data[8];
                v.stats[0] = data[5];
                v.stats[4] = data[13];
                v.stats[43] = data[4];
                v.mode2 = data[4];
                v.updateAnimSet();
                v.stats[5] = data[12];
                v.stats[6] = data[9];
                v.stats[8] = data[10];
                v.stats[15] = data[11];
                v.stats[21] = data[14];
                v.stats[25] = data[15];
                v.stats[26] = data[16];
                v.stats[27] = data[17];
                v.stats[28] = data[18];
                v.stats[29] = data[19];
                v.stats[38] = data[20];
                v.stats[39] = data[21];
                v.stats[23] = 120;
                v.stats[40] = data[22];
                v.stats[41] = -1;

                // A link id is registered for mode 1 and kept in linkedIds for mode 6.
                if (v.stats[40] != -1 && v.mode2 == 1) {
                    registerId(v.stats[40]);
                }
                // linkedIds is searched over three slots; if none holds -1 the id is not stored.
                if (v.stats[40] != -1 && v.mode2 == 6) {
                    int id = v.stats[40];
                    // store the id in the first free slot
                    for (int i = 0; i < 3; i++) {
                        if (linkedIds[i] == -1) {
                            linkedIds[i] = id;
                            break;
                        }
                    }
                }
                v.stats[34] = -1;
                v.stats[31] = -1;
                v.stats[32] = -1;
                v.stats[33] = -1;
                v.animBase = v.stats[0];
                v.groupId = v.stats[2];
                // stats[12] is stats[0] modulo 4, so 6 gives 2.
                v.stats[12] = v.stats[0] % 4;
                v.frame = 100;
                // The actor starts active only when stats[25] is positive.
                if (v.stats[25] > 0) {
                    v.active = true;
                } else {
                    v.active = false;
                }
                v.stats[18] = -1;
            }
            break;
            case 9: {
                v.stats = new int[1];
                v.stats[0] = data[4];
                v.frame = 0;
            }
            break;
            case 3: {
                v.frame = 100;
                v.mode2 = data[4];
                v.active = false;
                v.stats = new int[8];
                v.stats[0] = data[5];
                v.stats[1] = data[6];
                v.stats[2] = data[7];
                v.stats[3] = data[8];
                v.stats[4] = data[9];
                v.stats[5] = 0;
                v.stats[7] = data[10];
                v.animBase = v.stats[1];
            }
            break;
            case 4: {
                v.frame = 100;
                v.stats = new int[8];
                v.stats[7] = data[4];
                v.mode2 = 1;
            }
            break;

            case 20: {
                v.stats = new int[2];
                v.stats[1] = data[5];
                v.stats[0] = data[4];
            }
            break;
            case 21: {
                v.stats = new int[21];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                v.stats[6] = data[10];
                v.stats[7] = data[11];
                v.stats[8] = data[12];
                v.stats[9] = data[13];
                v.stats[10] = data[14];
                v.stats[11] = data[15];
                v.stats[12] = data[16];
                v.stats[13] = data[17];
                v.stats[14] = data[18];
                v.stats[15] = data[19];
                v.stats[16] = data[20];
                v.stats[17] = data[21];
                v.stats[18] = data[22];
                v.stats[19] = data[23];
                v.stats[20] = data[24];
            }
            break;
            case 5: {
                v.stats = new int[2];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
            }
            break;
            case 24: {
                v.stats = new int[5];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
            }
            break;
            case 10: {
                v.stats = new int[36];
                v.stats[9] = 0;
                v.stats[1] = data[6];
                v.stats[2] = data[7];
                v.stats[0] = data[5];
                v.mode2 = data[4];
                v.updateAnimSet();
                v.stats[3] = data[8];
                v.stats[11] = data[9];
                v.stats[16] = 120;
                v.animBase = v.stats[0];
                v.stats[14] = 1;
                v.stats[8] = v.stats[0] % 4;
                v.frame = 100;
            }
            break;
            case 12: {
                v.stats = new int[29];
                v.stats[9] = 0;
                // Any data[6] other than 18 becomes 16.
                v.stats[1] = data[6] == 18 ? 18 : 16;
                v.stats[2] = data[7];
                v.stats[0] = data[5];
                v.mode2 = 1;
                v.updateAnimSet();
                v.stats[3] = data[8];
                v.stats[11] = data[9];
                v.stats[15] = 120;
                v.stats[21] = data[10];
                v.animBase = v.stats[0];
                v.stats[24] = data[11];
                v.stats[14] = 1;
                v.stats[25] = 0;
                v.stats[26] = data[12];
                v.stats[8] = v.stats[0] % 4;
                v.frame = 100;
            }
            break;
            case 13: {
                v.stats = new int[7];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                // stats[6] starts as a copy of stats[5].
                v.stats[6] = v.stats[5];
                // A mode2 of 22 makes the final step mark both object types 22 and 23.
                v.mode2 = 22;
                // animBase is 2 only when stats[0] is 0, otherwise 4.
                v.animBase = v.stats[0] == 0 ? 2 : 4;
                v.frame = 100;
                v.active = false;
            }
            break;
            case 55: {
                v.stats = new int[10];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
                v.stats[6] = data[9];
                v.stats[7] = data[10];
                v.stats[8] = data[11];
                v.stats[9] = data[12];
            }
            break;
            case 23: {
                v.stats = new int[13];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                v.stats[6] = data[10];
                v.stats[7] = data[11];
                v.stats[8] = data[12];
                v.stats[9] = data[13];
                v.stats[10] = data[14];
                v.stats[11] = data[15];
                v.stats[12] = data[16];

            }
            break;
            case 56: {
                v.stats = new int[5];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
            }
            break;
            case 57: {
                v.stats = new int[13];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
                v.stats[6] = data[9];
                v.stats[7] = data[10];
                v.stats[8] = data[11];
            }
            break;
            case 58: {
                v.stats = new int[11];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                v.stats[6] = data[10];
                v.stats[7] = data[11];
                v.stats[8] = data[12];
                v.stats[9] = data[13];
                v.stats[10] = data[14];
            }
            break;
            case 61: {
                v.stats = new int[7];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
                v.stats[6] = data[9];
            }
            break;
            case 62: {
                v.stats = new int[6];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
            }
            break;
            case 52:
            case 53: {
                v.stats = new int[5];
                v.stats[0] = data[4];

                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
            }
            break;
            case 44: {
                // Kind 44 fills the shared moveRanges table; the returned actor gets no stats
                // array.
                moveRanges[0] = data[4];
                moveRanges[1] = data[5];
                moveRanges[2] = data[6];
                moveRanges[3] = data[7];
                moveRanges[4] = data[8];
                moveRanges[5] = data[9];
                moveRanges[6] = data[10];
                moveRanges[7] = data[11];
            }
            break;
            case 60: {
                v.stats = new int[2];
                v.stats[0] = data[4];
                v.stats[1] = data[5];

            }
            break;
            case 65: {
                v.stats = new int[3];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
            }
            break;
            case 63: {
                v.stats = new int[6];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
            }
            break;
            case 64: {
                v.stats = new int[5];
                v.stats[2] = data[5];
                v.stats[1] = data[4];
                v.stats[3] = data[6];
                v.stats[0] = 0;
            }
            break;
            case 59: {
                v.stats = new int[4];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
            }
            break;

            case 25: {

                v.frame = 100;
                v.stats = new int[6];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.active = false;
                // A kind 25 record also sets the global comboCount to 150 and isActive to true.
                comboCount = 150;
                isActive = true;
            }
            break;
            case 51: {
                // The record array itself becomes stats rather than a copy, so later changes
                // through either are seen by both, and posX and posY keep the raw record values,
                // not fixed point.
                v.stats = data;
                v.posX = v.stats[2];
                v.posY = v.stats[3];
            }
            break;
            default:
                // Unknown kinds are still built and inserted, with kind -1.
                v.kind = -1;
                break;
        }
        // mark the resources this actor needs as used
        if (v.mode2 >= 0) {
            // blockedGrid is indexed by mode2 and stats[1], so both must lie within its
            // dimensions.
            if (v.kind == 1 || v.kind == 2 || v.kind == 10 || v.kind == 12) {
                Game.unitTypeUsed[v.mode2] = true;
                if (v.kind == 2) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                } else if (v.kind == 1) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                } else if (v.kind == 10) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                } else if (v.kind == 12) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                    // Kind 12 also registers the id held in stats[26].
                    registerId(v.stats[26]);
                }
                // Kind 10 always marks class 8; kind 2 marks only classes 0 to 9.
                if (v.kind == 10) {
                    Game.unitClassUsed[8] = true;
                } else if (v.kind == 2 && v.stats[2] < 10 && v.stats[2] >= 0) {
                    Game.unitClassUsed[v.stats[2]] = true;
                } else if (v.kind == 1 && v.stats[2] < 10) {
                    Game.unitClassUsed[v.stats[2]] = true;
                }
            } else if (v.kind == 6 || v.kind == 7 || v.kind == 3 || v.kind == 13) {
                Game.objectTypeUsed[v.mode2] = true;
                if (v.mode2 == 22) {
                    Game.objectTypeUsed[23] = true;
                }
            }
        }
        // Flag bit 1 is set on every created actor before it is inserted under object_id.
        v.flags |= 1;
        insertIntoBucket(v, object_id);
        return v;
    }

   static int slotCounter = 0;
   static int lastHitIndex = -1;

   /**
    * Sets the starting flags each trigger kind reads in runTrigger. The "was outside" flag is
    * stats[4] for kind 52 and stats[3] for kinds 55, 56, 57, 61 and 63. Starting it at 1 lets a
    * player who is already inside the zone fire the trigger on the first frame. Other kinds are
    * left as they are.
    */
   static void initByKind(Actor actor) {
      switch(actor.kind) {
      case 52:
         actor.stats[4] = 1;
         break;
      case 53:
         // -1 means the countdown is not running, so runTrigger skips kind 53 until startTimer
         // arms it.
         actor.stats[8] = -1;
         break;
      case 55:
         actor.stats[3] = 1;
         break;
      case 56:
         actor.stats[3] = 1;
         break;
      case 57:
         actor.stats[3] = 1;
         // Clears the spawn timer (10), spawn point (11, 12) and speed (9) so a spawner starts
         // from zero.
         actor.stats[10] = actor.stats[11] = actor.stats[12] = actor.stats[9] = 0;
         break;
      case 61:
         actor.stats[3] = 1;
         break;
      case 62:
         actor.stats[3] = 1;
         break;
      case 63:
         actor.stats[3] = 1;
      }

   }

   private void drawFrame(boolean invalidate) {
      // Nothing is drawn while mode2 is 1 and one of these two animations plays, so no clip rect
      // is added either.
      if(this.mode2 == 1 && (this.renderer.currentAnim == 166 || this.renderer.currentAnim == 143)) {
         ;
      } else {
         Game.sprites[2].paintFrame(MathUtil.graphics, 1, this.screenX, this.screenY - 4, 0);
         int[] rect = new int[4];
         // The rect uses the same 4 pixel upward offset as the paint call, so the invalidated area
         // matches what was drawn.
         Game.sprites[2].getFrameRect(rect, 1, this.screenX, this.screenY - 4);
         if(invalidate) {
            Game.invalidateRect(rect, false);
            Game.invalidateRect(rect, true);
         }

         addClipRect(rect);
      }
   }

   static void setScroll(int scrollX, int scrollY) {
      Game.scrollX = scrollX;
      Game.scrollY = scrollY;
   }

   // Per-frame update of trigger zones; stats[1] and stats[2] hold the zone's width and height.
   static void runTrigger(Actor actor) {
      switch(actor.kind) {
      case 52:
         // Edge trigger: the event fires only on the frame the player goes from outside to inside,
         // because stats[4] keeps last frame's outside state. The tests are strict, so a player
         // exactly on an edge counts as outside. A negative stats[3] turns the event off.
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = MathUtil.fromFixed(Game.player.posX);
            int playerY = MathUtil.fromFixed(Game.player.posY);
            int left = MathUtil.fromFixed(actor.posX);
            int top = MathUtil.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            if(actor.stats[4] == 1) {
               wasOutside = true;
            }

            if(wasOutside && inside && actor.stats[3] >= 0) {
               Game.triggerEvent(actor.stats[3]);
            }

            if(inside) {
               actor.stats[4] = 0;
            } else {
               actor.stats[4] = 1;
            }
         }
         break;
      case 53:
         // Countdown from startTimer. It fires once: stats[8] goes back to -1 and stats[4] to 0,
         // and a negative stats[6] gives no event.
         if(actor.stats[4] == 1 && actor.stats[8] >= 0) {
            actor.stats[8] -= MathUtil.frameTime;
            if(actor.stats[8] <= 0) {
               actor.stats[8] = -1;
               actor.stats[4] = 0;
               if(actor.stats[6] >= 0) {
                  Game.runEvent(actor.stats[6]);
               }
            }
         }
         break;
      case 55:
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = MathUtil.fromFixed(Game.player.posX);
            int playerY = MathUtil.fromFixed(Game.player.posY);
            int left = MathUtil.fromFixed(actor.posX);
            int top = MathUtil.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            // Same edge test as kind 52, but this kind keeps its outside flag in stats[3].
            if(actor.stats[3] == 1) {
               wasOutside = true;
            }

            if(wasOutside && inside) {
               Game.enterZone(actor.stats[4], actor.stats[5], actor.stats[6], actor.stats[9]);
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 56:
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = MathUtil.fromFixed(Game.player.posX);
            int playerY = MathUtil.fromFixed(Game.player.posY);
            int left = MathUtil.fromFixed(actor.posX);
            int top = MathUtil.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            if(actor.stats[3] == 1) {
               wasOutside = true;
            }

            // While the player is inside, the zone's index is published. It is cleared to -1 only
            // on the first frame after leaving. Later frames outside leave it alone, so another
            // zone of this kind can set it.
            if(inside) {
               lastHitIndex = actor.stats[4];
            } else if(!wasOutside) {
               lastHitIndex = -1;
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 57:
         // Spawner: stats[10] collects time-scaled steps. Once it passes stats[8], one spawn is
         // tried and the counter goes back to 0, even if no unit was free. A spawn is skipped, not
         // retried.
         int step = MathUtil.scaleByTime(75, MathUtil.frameTime);
         if(actor.stats[0] == 1) {
            boolean inside = false;
            int playerX = MathUtil.fromFixed(Game.player.posX);
            int playerY = MathUtil.fromFixed(Game.player.posY);
            int left = MathUtil.fromFixed(actor.posX);
            int top = MathUtil.fromFixed(actor.posY);
            int right = left + actor.stats[1];
            int bottom = top + actor.stats[2];
            int limitY = 0;
            int blocked = 0;
            int limitX = 0;
            if(actor.stats[10] > actor.stats[8]) {
               // pick a spawn point on the screen edge given by stats[4]
               switch(actor.stats[4]) {
               case 0:
                  actor.stats[12] = MathUtil.random(0, actor.stats[2]);
                  actor.stats[12] += top;
                  actor.stats[11] = Sprite.cameraX() + 240 - 15;
                  if(actor.stats[11] >= right) {
                     actor.stats[11] = right - 15;
                  }

                  limitX = actor.posX;
                  break;
               case 1:
                  actor.stats[12] = MathUtil.random(0, actor.stats[2]);
                  actor.stats[12] += top;
                  actor.stats[11] = Sprite.cameraX() + 15;
                  if(actor.stats[11] <= left) {
                     actor.stats[11] = left + 15;
                  }

                  limitX = actor.posX + MathUtil.toFixed(actor.stats[1]);
                  break;
               case 2:
                  actor.stats[11] = MathUtil.random(0, actor.stats[1]);
                  actor.stats[11] += left;
                  actor.stats[12] = Sprite.cameraY() + 15;
                  if(actor.stats[12] <= top) {
                     actor.stats[12] = top + 15;
                  }

                  limitY = actor.posY + MathUtil.toFixed(actor.stats[2]);
                  break;
               case 3:
                  actor.stats[11] = MathUtil.random(0, actor.stats[1]);
                  actor.stats[11] += left;
                  actor.stats[12] = Sprite.cameraY() + 320 - 15;
                  if(actor.stats[12] >= bottom) {
                     actor.stats[12] = bottom - 15;
                  }

                  limitY = actor.posY;
               }

               // Speed is random in stats[5]..stats[6], in fixed point.
               actor.stats[9] = MathUtil.toFixed(MathUtil.random(actor.stats[5], actor.stats[6]));
               // Converts the spawn point to fixed point before comparing it with the limits,
               // which come from posX/posY and are already fixed. Comparing pixels against fixed
               // values would block or pass the wrong points.
               actor.stats[11] = MathUtil.toFixed(actor.stats[11]);
               actor.stats[12] = MathUtil.toFixed(actor.stats[12]);
               switch(actor.stats[4]) {
               case 0:
                  if(actor.stats[11] < limitX) {
                     blocked = 1;
                  }
                  break;
               case 1:
                  if(actor.stats[11] > limitX) {
                     blocked = 1;
                  }
                  break;
               case 2:
                  if(actor.stats[12] > limitY) {
                     blocked = 1;
                  }
                  break;
               case 3:
                  if(actor.stats[12] < limitY) {
                     blocked = 1;
                  }
               }

               // A spawn point past the limit on the approach side (edge 0: left of the zone's
               // left side) makes no unit.
               if(blocked == 0) {
                  initPool();
                  Actor spawned = takeFreeActor();
                  if(spawned != null) {
                     spawned.initUnit(actor.stats[11], actor.stats[12], actor.stats[9], actor.stats[4], limitX, limitY, false);
                  }
               }

               actor.stats[10] = 0;
            } else {
               actor.stats[10] += step;
            }

            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         } else {
            // While the zone is off, the timer is held at 0, so it restarts fully when the zone
            // turns on.
            actor.stats[10] = 0;
         }
         break;
      case 61:
         if(actor.stats[0] == 1) {
            boolean inside = false;
            int playerX = MathUtil.fromFixed(Game.player.posX);
            int playerY = MathUtil.fromFixed(Game.player.posY);
            int left = MathUtil.fromFixed(actor.posX);
            int top = MathUtil.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            }

            if(inside) {
               // Queued on the frame the player enters.
               if(actor.stats[3] == 1) {
                  queueEvent(2, Game.player.posX, Game.player.posY - MathUtil.toFixed(65), actor.ownerId);
               }
               // Key stats[5] fires the event. When stats[5] is 11, key 5 does too. The break
               // skips the flag update below, so stats[3] stays 1 after firing.
               if(MathUtil.isKeyPressed(actor.stats[5]) || actor.stats[5] == 11 && MathUtil.isKeyPressed(5)) {
                  Game.triggerEvent(actor.stats[4]);
                  actor.stats[3] = 1;
                  break;
               }
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 63:
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = MathUtil.fromFixed(Game.player.posX);
            int playerY = MathUtil.fromFixed(Game.player.posY);
            int left = MathUtil.fromFixed(actor.posX);
            int top = MathUtil.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            if(actor.stats[3] == 1) {
               wasOutside = true;
            }

            Actor linked = null;
            if(actor.stats[5] >= 0) {
               linked = findEntity(actor.stats[5]);
            }

            // stats[4] == 1 flips the meaning: entering turns the linked entity off instead of on.
            // Only the first frame after leaving sets the opposite state. Later frames outside
            // leave it as it is.
            if(linked != null) {
               if(inside) {
                  if(actor.stats[4] != 1) {
                     linked.active = true;
                  } else {
                     linked.active = false;
                  }
               } else if(!inside && !wasOutside) {
                  if(actor.stats[4] == 1) {
                     linked.active = true;
                  } else {
                     linked.active = false;
                  }
               }
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 65: {
         int playerX = MathUtil.fromFixed(Game.player.posX);
         int playerY = MathUtil.fromFixed(Game.player.posY);
         if(actor.containsPoint(Game.toTile(playerX), Game.toTile(playerY)) && Game.player.mode2 == 5 && !goalReached) {
            // Latches once; nothing here clears it.
            goalReached = true;
         }
      }
      }

   }

   private void playAnimIfFree(int anim, int loop) {
      if(this.stats[41] == -1) {
         this.renderer.setAnimation(anim, loop);
      }

   }

   static void startTimer(Actor actor) {
      actor.stats[4] = 1;
      actor.stats[8] = actor.stats[5] * 1000;
   }

   // Takes the next active unit from the pool whose stats[3] is 0, searching down from the cursor.
   private static Actor takeFreeActor() {
      if(activeUnits != null) {
         int index;
         if(activeUnits == null) {
            index = -100;
         } else if(lastSpawnTick >= 0 && activeUnits[lastSpawnTick].active && activeUnits[lastSpawnTick].stats[3] == 0) {
            index = lastSpawnTick;
         } else {
            index = -1;
            for(int i = activeUnits.length - 1; i >= 0; --i) {
               lastSpawnTick = i;
               if(activeUnits[i].active && activeUnits[i].stats[3] == 0) {
                  index = lastSpawnTick;
                  break;
               }
            }

            if(index < 0) {
               lastSpawnTick = -1;
            }
         }

         if(index >= 0) {
            --lastSpawnTick;
            activeUnits[index].stats[6] = index;
            activeUnits[index].active = false;
            return activeUnits[index];
         }
      }

      return null;
   }

   private void playAnim(int anim, int loop) {
      this.renderer.setAnimation(anim, loop);
   }

   /**
    * x and y are fixed point and are read as tiles on layer 2. The result is walkable when the tile
    * found equals tile or is 5, 6 or 255. Otherwise it is walkable only when tile itself is 5, 6 or
    * 255.
    */
   private static boolean isWalkable(int tile, int x, int y) {
      if(Game.mapNames[Game.currentLevel] == "") {
         return true;
      } else {
         int found = Sprite.tileAt(2, Game.toTile(MathUtil.fromFixed(x)), Game.toTile(MathUtil.fromFixed(y)));
         return found != tile && found != 5 && found != 6 && found != 255?(tile == 255 || tile == 5 || tile == 6):true;
      }
   }

   /**
    * Returns true only when this hit kills. Game mode 2 forces damage to 0. A unit whose stats[21]
    * is already 0 or below is still killed, because 0 >= stats[21].
    */
   public final boolean takeDamage(int damage) {
      boolean killed = false;
      if(Game.gameMode == 2) {
         damage = 0;
      }

      // A blow raises the alert: kind 12 actors hunt the player until their group's end clears it.
      Game.alertLevel = 1;
      this.releaseSlot();
      if(damage >= this.stats[21]) {
         this.stats[21] = 0;
         this.setAction(8);
         Game.targetIndex = -1;
         killed = true;
      } else {
         // Counter chance: 15 in 100, or always in game mode 2. aiState 11 or 15, or soundOn,
         // blocks it. A counter returns early and takes no health.
         if(MathUtil.random(0, 100) < 15 || Game.gameMode == 2) {
            int canCounter;
            if(aiState != 11 && aiState != 15) {
               canCounter = 1;
            } else {
               canCounter = 0;
            }

            if(canCounter != 0 && !soundOn) {
               this.setAction(10);
               setPlayerState(18, Game.player);
               Game.hudSprites[28].setAnimation(12, 1);
               this.stats[27] = 1;
               return killed;
            }
         }

         this.stats[21] -= damage;
         this.setAction(7);
      }

      return killed;
   }

   /**
    * Only acts when the state changes. stats[13] keeps the previous state. The animation row is
    * stats[8] (direction) plus an offset per state, e.g. direction 2 in state 4 uses row 34.
    * stats[5] is updated even when a case plays no animation.
    */
   public final void setState(int state) {
      int dir;
      if(this.stats[5] != state) {
         switch(state) {
         case 0:
            dir = this.stats[8];
            this.playAnim(animTable2[dir + 24][this.variant], -1);
            break;
         case 4:
            this.stats[19] = 4000;
            if(Game.player.posX < this.posX) {
               // Faces the player: 3 when the player is to the left, else 2.
               this.stats[8] = 3;
            } else {
               this.stats[8] = 2;
            }

            dir = this.stats[8];
            this.playAnim(animTable2[dir + 32][this.variant], -1);
            break;
         case 6:
            this.stats[20] = 1000;
            dir = this.stats[8];
            this.playAnim(animTable2[dir + 6][this.variant], 1);
            break;
         case 7:
            // Runs once, because stats[23] is cleared.
            if(this.stats[23] == 1) {
               this.stats[21] = 0;
               this.stats[22] = this.stats[5];
               this.stats[23] = 0;
               if(this.stats[34] != 9 && this.stats[34] != 13) {
                  queueEvent(4, Game.player.posX, Game.player.posY - MathUtil.toFixed(65), this.ownerId);
               } else {
                  queueEvent(7, Game.player.posX, Game.player.posY - MathUtil.toFixed(65), this.ownerId);
               }

               if(Game.player.posX < this.posX) {
                  this.playAnim(animTable2[11][this.variant], -1);
               } else {
                  this.playAnim(animTable2[10][this.variant], -1);
               }
            }
            break;
         case 8:
            // The death animation and sound only play in scene state 0 outside dialog state 1.
            // stats[34] 10 to 12 use rows 44 to 47, chosen by hitCount.
            if(Game.sceneState == 0 && Game.dialogState != 1) {
               if(Game.player.posX < this.posX) {
                  if(this.stats[34] != 10 && this.stats[34] != 11 && this.stats[34] != 12) {
                     this.playAnim(animTable2[5][this.variant], 1);
                  } else if(hitCount == 1) {
                     this.playAnim(animTable2[47][this.variant], 1);
                  } else {
                     this.playAnim(animTable2[45][this.variant], 1);
                  }
               } else if(this.stats[34] != 10 && this.stats[34] != 11 && this.stats[34] != 12) {
                  this.playAnim(animTable2[4][this.variant], 1);
               } else if(hitCount == 1) {
                  this.playAnim(animTable2[46][this.variant], 1);
               } else {
                  this.playAnim(animTable2[44][this.variant], 1);
               }

               Game.playSound(26);
            }
            break;
         case 9:
            dir = this.stats[8];
            this.playAnim(animTable2[dir + 24][this.variant], -1);
         }

         this.stats[13] = this.stats[5];
         this.stats[5] = state;
      }

   }

   public final void setAction(int action) {
      int index;
      // State 7 may be entered again while already in it, so a new hit restarts the hit reaction.
      if(this.stats[5] != action || this.stats[5] == 7) {
         switch(action) {
         case 0:
            this.stats[20] = moveRanges[4];
            index = this.stats[8];
            this.playAnim(animTable2[index + 24][this.variant], -1);
            break;
         case 3:
            if(this.stats[11] > 0) {
               // A path keeps 4 values per node. stats[10] is the node: +2 is the animation row
               // and +3 goes into stats[12]. For example, node 2 reads path.stats[10] and
               // path.stats[11]. Only runs for a path id above 0.
               Actor path = findActor(this.stats[11], 1);
               index = this.stats[10];
               this.stats[12] = path.stats[index * 4 + 3];
               index = this.stats[10];
               this.renderer.setAnimation(animTable2[path.stats[index * 4 + 2]][this.variant], -1);
            }
            break;
         case 4:
            this.stats[16] = 3000;
            index = this.stats[8];
            this.playAnim(animTable2[index + 24][this.variant], -1);
            break;
         case 6:
            this.stats[17] = 0;
            index = this.stats[8];
            this.playAnim(animTable2[index + 6][this.variant], 1);
            break;
         case 7:
            this.releaseSlot();
            index = this.stats[8];
            this.playAnim(animTable2[index + 24][this.variant], -1);
            index = this.stats[8];
            this.playAnim(animTable2[index + 12][this.variant], 1);
            break;
         case 8:
            index = this.stats[8];
            this.playAnim(animTable2[index + 16][this.variant], 1);
            break;
         case 9:
            Game.playSound(23);
            index = this.stats[8];
            this.playAnim(animTable2[index + 36][this.variant], 1);
            this.stats[16] = 1500;
            break;
         case 10:
            index = this.stats[8];
            this.playAnim(animTable2[index + 40][this.variant], 1);
         }

         this.stats[13] = this.stats[5];
         this.stats[5] = action;
      }

   }

   public final void setFollowTarget(Actor target, int duration) {
      // A null target keeps the current follow target and timing.
      if(target != null) {
         this.target = target;
         this.duration = duration;
         this.elapsed = 0;
         this.startX = MathUtil.fromFixed(this.posX);
         this.startY = MathUtil.fromFixed(this.posY);
         this.attached = 0;
      }

   }

   /**
    * Precondition: the actor is linked, because bucket must index entityLists when it is the list
    * head. Afterwards bucket is -1.
    */
   final void unlink() {
      if(this.prev != null) {
         this.prev.next = this.next;
      } else {
         entityLists[this.bucket] = this.next;
      }

      if(this.next != null) {
         this.next.prev = this.prev;
      }

      this.bucket = -1;
      this.next = null;
      this.prev = null;
   }

   public final void updateAnimSet() {
      if(this.mode2 != 1 && this.kind != 12) {
         if(this.mode2 == 2) {
            this.variant = 2;
         } else if(this.mode2 == 5) {
            this.variant = 3;
         } else if(this.mode2 == 6) {
            this.variant = 4;
         } else {
            this.variant = 0;
         }
      } else {
         this.variant = 1;
      }

   }

   final void updateScreenOffset() {
      this.screenX = MathUtil.fromFixed(this.posX) - Sprite.cameraX();
      this.screenY = MathUtil.fromFixed(this.posY) - Sprite.cameraY();
   }

   // Compares a script value with stats[2] using the operator in stats[1] and runs the chosen event.
   public final void checkCondition() {
      // The event in stats[3] runs when the test holds. Op 0 means equal, 1 not equal, 2 less
      // than, 3 greater than. Otherwise stats[4] runs. For example, op 2 with expected 50 and a
      // roll of 30 runs stats[3]. An unknown op, or a chosen event of 0, runs nothing.
      int op = this.stats[1];
      int expected = this.stats[2];
      int result = this.stats[3];
      int alternative = this.stats[4];
      int value = 0;
      switch(this.stats[0]) {
      case 0:
         value = MathUtil.random(0, 100);
         break;
      case 1:
         value = Game.scriptValue;
         break;
      case 2:
         value = Game.scriptVars[0];
         break;
      case 3:
         value = Game.scriptVars[1];
         break;
      case 4:
         value = Game.scriptVars[2];
         break;
      case 5:
         value = Game.scriptVars[3];
         break;
      case 6:
         value = Game.scriptVars[4];
         break;
      case 7:
         value = Game.scriptVars[5];
         break;
      case 8:
         value = Game.scriptVars[6];
         break;
      case 9:
         // Stage 19 gives 1, stage 20 gives 2.
         value = Game.stageId - 19 + 1;
         break;
      case 10:
         value = 0;
      }

      switch(op) {
      case 0:
         if(value != expected) {
            result = alternative;
         }
         break;
      case 1:
         if(value == expected) {
            result = alternative;
         }
         break;
      case 2:
         if(value >= expected) {
            result = alternative;
         }
         break;
      case 3:
         if(value <= expected) {
            result = alternative;
         }
         break;
      default:
         result = 0;
      }

      if(result != 0) {
         Game.triggerEvent(result);
      }

   }

   public final void applyPosition() {
      // stats[10] and stats[11] hold pixels; positions are fixed point.
      this.posX = MathUtil.toFixed(this.stats[10]);
      this.posY = MathUtil.toFixed(this.stats[11]);
   }

   /**
    * Only acts on a change. stats[20] keeps the previous move state. playAnimIfFree does nothing
    * while stats[41] is set (not -1).
    */
   public final void setMoveState(int state) {
      int index;
      if(this.stats[9] != state) {
         switch(state) {
         case 0:
            index = this.stats[12];
            this.playAnimIfFree(animTable[index + 0][this.variant], -1);
            break;
         case 3:
            if(this.stats[15] > 0) {
               Actor path = findActor(this.stats[15], 1);
               index = this.stats[14];
               this.stats[16] = path.stats[index * 4 + 3];
               index = this.stats[14];
               this.renderer.setAnimation(animTable[path.stats[index * 4 + 2]][this.variant], -1);
            }
            break;
         case 4:
            // Puts stats[15] into the first empty entry of the 5-entry buffer. When all 5 are
            // taken it is dropped.
            for(int i = 0; i < 5; ++i) {
               if(keyBuffer[i] == -1) {
                  keyBuffer[i] = this.stats[15];
                  break;
               }
            }

            index = this.stats[12];
            this.playAnimIfFree(animTable[index + 0][this.variant], -1);
            break;
         case 5:
         case 7:
            if(state == 7) {
               attackPower = 500;
            }

            index = this.stats[12];
            this.playAnimIfFree(animTable[index + 0][this.variant], -1);
         }

         this.stats[20] = this.stats[9];
         this.stats[9] = state;
      }

   }

   /**
    * Inserts id before the first queued entry whose entity has stats[3] 0, shifting later entries
    * right within stats[4]..stats[8]. The entry in stats[8] is lost. If a queued id finds no
    * entity, or one whose kind is not -17, nothing is inserted. Example: A (stats[3] 1) then B
    * (stats[3] 0) puts id in stats[5] and moves B to stats[6].
    */
   public final void enqueueTarget(int id) {
      int slot = 0;

      while(this.stats[slot + 4] != -1 && slot < 5) {
         Actor queued = findActor(this.stats[slot + 4], 6);
         if(queued != null && queued.kind == -17) {
            if(queued.stats[3] == 0) {
               break;
            }
            ++slot;
         } else {
            return;
         }
      }

      for(int i = 3; i >= slot; --i) {
         this.stats[4 + i + 1] = this.stats[4 + i];
      }

      this.stats[4 + slot] = id;
   }

   public final int getActiveFlag() {
      return this.kind == 1?this.stats[3]:this.stats[3];
   }

   public final void applyInput() {
      // Cleared on every call, whatever mode2 is.
      this.active = false;
      if(this.mode2 == 2) {
         int x = Game.player.posX;
         int y = Game.player.posY;
         this.stats[30] = facingDirection;
         // Places this actor 50 pixels below/above or 60 right/left of the player, by facing.
         // stats[12] gets the matching direction index. Any other facing value leaves it on the
         // player's position.
         switch(facingDirection) {
         case 1028:
            y += MathUtil.toFixed(50);
            this.stats[12] = 0;
            break;
         case 2304:
            y += MathUtil.toFixed(-50);
            this.stats[12] = 1;
            break;
         case 4242:
            x += MathUtil.toFixed(60);
            this.stats[12] = 3;
            break;
         case 8776:
            x += MathUtil.toFixed(-60);
            this.stats[12] = 2;
         }

         this.posX = x;
         this.posY = y;
      }

      if(this.mode2 == 2) {
         this.playAnimIfFree(animTable[131][this.variant], 1);
      }

      // stats[24] 3 gives move state 1 in mode2 2, else move state 4 with stats[42] set to 500.
      if(this.stats[24] == 3) {
         if(this.mode2 == 2) {
            this.setMoveState(1);
         } else {
            this.setMoveState(4);
            this.stats[42] = 500;
         }
      } else if(this.stats[24] == 4) {
         this.setMoveState(0);
      }

   }

   public final void startPhaseOne() {
      Game.playSound(21);
      this.stats[5] = 1;
      this.renderer.setAnimation(this.stats[0], 1);
   }

   public final void startPhaseTwo() {
      Game.playSound(22);
      this.stats[5] = 2;
      this.renderer.setAnimation(this.stats[1], 1);
   }

	/**
	 * Constant used when the hero directions changes
	 */
	static final int EVENT_TURN_LEFT					= 8776;
	static final int EVENT_TURN_RIGHT					= 4242;
	static final int EVENT_TURN_DOWN					= 2304;
	static final int EVENT_TURN_UP						= 1028;
	static final int KIND_LEVEL							= -1;
	static final int X_LENGTH = 0;
	static final int Y_LENGTH = 1;

	public final void HandleBattleInput( int keyIND, int keyPRESSED )
	{
		switch( stats[0] )
		{
			case 4:
				if( keyPRESSED == 1 )
				{
					// Key 1 only unlinks the actor. The break inside this block leaves the switch,
					// so the reset and reinsertion below are skipped.
					if( keyIND == 1 )
					{
						unlink();
						break;
					}
					unlink();
					stats[14] = 0;
					stats[15] = 0;
					insertIntoBucket( this , 5);
				}
				break;
			case 1:
				if( keyIND == 2 )
				{
					Game.battleActionPending = true;
					Game.battleActionType = 1;
					Game.battleActionOwner = ownerId;
				}
				break;
			case 2:
				if( keyPRESSED == 1 )
				{
					if( keyIND == 1 )
					{
						unlink();
						break;
					}
					unlink();
					stats[14] = 0;
					stats[15] = 0;
					insertIntoBucket( this , 5);
					// The name is appended after reinsertion, so each confirmed press adds another
					// entry to the first message line.
					Game.messageLines[0] += ", " + Game.getName(stats[3]);
				}
				break;
			case 3:
				if( keyPRESSED == 1 )
				{
					if( keyIND == 1 )
					{
						unlink();
						break;
					}
					unlink();
					Game.performAction(stats[1] - 258);
					insertIntoBucket( this , 5);
				}
				break;
			// State 0 does not check keyPRESSED.
			case 0:
				if( keyIND == 1 )
				{
					stats[16] = 1;
					this.enqueueTarget( Game.makeCommand( 0, 571, 0 , true) );
					stats[14] = 0;
					stats[15] = 0;
				}
				else
				{
					Game.battleActionPending = true;
					Game.battleActionType = 1;
					Game.battleActionOwner = ownerId;
				}
				break;
		}
	}

	public final void adjustPosition()
	{
		active = false;
		// Actors whose stats[17] is 3 are not moved and switch to state 1 instead.
		if( stats[17] != 3)
		{
				int temp1 = Game.mainActor.posX;
				int temp2 = Game.mainActor.posY;
				stats[18]= facingDirection;
				// Offset from the main actor by 140 units, or 150 when facing down. stats[8] holds
				// 0 up, 1 down, 2 left, 3 right. Any other direction leaves the actor on the main
				// actor's position.
				switch( facingDirection )
				{
					case EVENT_TURN_UP:
						temp2 += MathUtil.toFixed( 140 );
						stats[8] = 0;
					break;
					case EVENT_TURN_LEFT:
						temp1 += MathUtil.toFixed( -140 );
						stats[8] = 2;
					break;
					case EVENT_TURN_RIGHT:
						temp1 += MathUtil.toFixed( 140 );
						stats[8] = 3;
					break;
					case EVENT_TURN_DOWN:
						stats[8] = 1;
						temp2 += MathUtil.toFixed( -150 );
					break;
				}

				posX= temp1;
				posY= temp2;
		}
		if( stats[17] == 3)
			setState( 1 );
	}

	public final void attachTo( Actor object )
	{
		// A null object is ignored, and the previous target stays.
		if( object != null )
		{
			target = object;
			attached = 1;
			posX = target.posX - MathUtil.toFixed( 120 );
			posY = target.posY - MathUtil.toFixed( 160 );
		}
	}	

	// checks whether the tile (x1, y1) lies inside this actor's bounds, in 16 px tiles
	final boolean containsPoint(int x1, int y1 ) {
		// Both ends are inclusive, so posX 32 with length 16 covers tiles 2 and 3.
		int x = MathUtil.fromFixed(posX)/16 ;
		int l = (MathUtil.fromFixed(posX)+stats[X_LENGTH])/16  ;
		int y = MathUtil.fromFixed(posY)/16 ;
		int t = (MathUtil.fromFixed(posY)+stats[Y_LENGTH] )/16;
		return (x1>=x && x1 <=l && y1>=y &&y1<=t );
    }

	final void handleEvent(int event, int extra)
	{
		switch (event)  {
			case 20:
				active = false;
				break;
			case 21:
				active = true;
				Game.registerActor(this);
				break;
			case 24:
				kind = KIND_LEVEL;
				break;
		case 25:
			frame = extra;
			flags |= 1;
			break;
		}
	}

	// Facing as a row offset, in the order of setHeadingFromIndex: up 0, down 1, right 2, left 3.
	static int animRowOffset()
	{
		switch (facingDirection)
		{
		case 2304:
			return 1;
		case 8776:
			return 2;
		case 4242:
			return 3;
		default:
			return 0;
		}
	}

	// Direction codes a game key asks for; the keypad's corner digits give two.
	static int keyToDirections(int key)
	{
		switch (key)
		{
		case 1:
		case 8:
			return 1028;
		case 2:
		case 14:
			return 2304;
		case 3:
		case 10:
			return 4242;
		case 4:
		case 12:
			return 8776;
		case 7:
			return 1028 | 4242;
		case 9:
			return 1028 | 8776;
		case 13:
			return 2304 | 4242;
		case 15:
			return 2304 | 8776;
		default:
			return 0;
		}
	}

	// The kind updateAll files into a target slot; slot 6 is shared by kinds 6 and 55, and gives
	// the kind of the player's target there.
	static int typeToSpriteIndex(int slot)
	{
		switch (slot)
		{
		case 3:
			return 2;
		case 4:
			return 7;
		case 6:
			return Game.player.childUnits[6] != null && Game.player.childUnits[6].kind == 55 ? 55 : 6;
		case 7:
			return 3;
		case 8:
			return 13;
		case 9:
			return 9;
		default:
			return -1;
		}
	}

	// Starts the owner's event as soon as the actor is set up.
	static void triggerEvent(int ownerId, int eventId)
	{
		Game.startEventFor(eventId, ownerId);
	}

	// Adds an indicator icon (kind 11) of the given subtype for the owner; its update in updateAll
	// places it each frame. Subtypes 4 and 7 are the active marker.
	static void queueEvent(int type, int x, int y, int owner)
	{
		Actor a = new Actor();
		a.kind = 11;
		a.stats = new int[7];
		a.stats[0] = type;
		a.stats[1] = owner;
		a.posX = x;
		a.posY = y;
		a.frame = 200;
		a.updateScreenOffset();
		a.anim = new Sprite(Game.commonSprites[0], a.screenX, a.screenY);
		a.ownerId = findFreeSlot();
		insertIntoBucket(a, 1);
		if (type == 4 || type == 7)
			Game.activeMarker = a;
	}

	static void moveToList(int list, Actor actor)
	{
		actor.unlink();
		insertIntoBucket(actor, list);
	}

	// An actor still linked into a list.
	final boolean isAlive()
	{
		return bucket != -1;
	}

	// Idle: the player through setPlayerState, a kind 10 actor with its idle row for its facing.
	final void resetBehavior()
	{
		if (kind == 1)
		{
			setPlayerState(0, this);
			return;
		}
		stats[5] = 0;
		playAnim(animTable2[stats[8] + 24][variant], -1);
	}

	// Idle as setAction(0) leaves a kind 12 actor, with its path search set up.
	final void initAi()
	{
		stats[5] = 0;
		stats[20] = moveRanges[4];
		playAnim(animTable2[stats[8] + 24][variant], -1);
		initPathing();
	}

	// A kind 4 actor moves by stats[3] and stats[4] per second on each axis.
	final void setMotionX(int v)
	{
		stats[3] = v;
	}

	final void setMotionY(int v)
	{
		stats[4] = v;
	}

	// Starts a pooled unit (kind 42) from x, y towards tx, ty at speed in fixed point; homing
	// units follow the player. stats as updateState reads them: 0 direction, 1-2 target, 7 homing,
	// 8 end-on-arrival, 9-10 start, 11 travel time, 12 clock.
	final void initUnit(int x, int y, int speed, int dir, int tx, int ty, boolean homing)
	{
		kind = 42;
		posX = x;
		posY = y;
		moveSpeed = speed;
		stats[0] = dir;
		stats[1] = tx;
		stats[2] = ty;
		stats[5] = 0;
		stats[7] = homing ? 1 : 0;
		stats[8] = 0;
		stats[9] = x;
		stats[10] = y;
		stats[11] = MathUtil.fromFixed(MathUtil.div(MathUtil.add(MathUtil.abs(MathUtil.sub(tx, x)), MathUtil.abs(MathUtil.sub(ty, y))), MathUtil.abs(speed)) * 1000);
		stats[12] = 50;
		if (renderer == null)
			renderer = new Sprite(Game.spriteSets[15], 0, 0);
		else
			renderer.setSpriteSet(Game.spriteSets[15]);
		updateScreenOffset();
		setActionState(1);
	}

	// Marker interaction waits while the game holds the player busy.
	private static boolean isInteractionBlocked()
	{
		return Game.playerBusy;
	}

	// Makes this actor the escorted companion, as an existing companion is marked.
	final void beginEscort()
	{
		Game.companion = this;
		stats[8] = 1;
	}

	// Pushes the player one tile along the axis (1 vertical, otherwise horizontal), towards
	// positive coordinates for 2 and negative for 3, in state 9.
	private static void pushPlayer(int axis, int sign, int flip)
	{
		int step = MathUtil.toFixed(sign == 2 ? 16 : -16);
		targetX = Game.player.posX + (axis == 1 ? 0 : step);
		targetY = Game.player.posY + (axis == 1 ? step : 0);
		setPlayerState(9, Game.player);
	}

	private static void stopPush()
	{
		setPlayerState(0, Game.player);
	}

	// Sets the three link ids that initSlotOwners3 starts at -1.
	private static void chooseFacing(int a, int b, int c)
	{
		linkedIds[0] = a;
		linkedIds[1] = b;
		linkedIds[2] = c;
	}
}
