package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * Scene actor kept in one of the seven sorted lists in entityLists. Movement and AI state are
 * static, so they describe one controlled actor at a time.
 */
final class Actor implements LanguageCodes, Drawable2
{
	// Shared movement and AI state
	static boolean goalReached;
	static int mapWidth;
	static boolean flagReset;
	static boolean blocked;
	static int moveMode;
	static int counter = 0;
	// Sorted entity lists, one per bucket
	static Actor[] entityLists = new Actor[7];
	static int aiState;
	static int facingDirection;
	static int heldKeys;
	static int gauge;
	public static int pendingEvent;
	static int zLevel;
	public static final short[][] animTable;
	public static int maxHealth;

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
	static void applyState( int state, Actor entity)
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
		int v91 = MathUtil.scale(75, MathUtil.frameDelta);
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
					Game.effects[28].setPosition(T.screenX, T.screenY - 41);
					Game.effects[28].setAnimation(MathUtil.randomRange( 0, 4) + 0, 1);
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
					Game.effects[28].setPosition(T.screenX, T.screenY - 41);
					Game.effects[28].setAnimation(MathUtil.randomRange( 0, 4) + 0, 1);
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
					Game.effects[28].setPosition(T.screenX, T.screenY - 41);
					Game.effects[28].setAnimation(MathUtil.randomRange( 0, 4) + 4, 1);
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
					Game.effects[28].setPosition(T.screenX, T.screenY - 41);
					Game.effects[28].setAnimation(MathUtil.randomRange( 0, 4) + 8, 1);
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
						if (MathUtil.randomRange(0, 10) <= 4)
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
					else if (MathUtil.randomRange(0, 10) <= 4)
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
		// Cleared on every call. After this it changes only through the processEntity calls below.
		goalReached = false;
		if (Game.player.mode2 == 5)
		{
			for (int i = 0; i < Game.actors.length; ++i)
				if (Game.actors[i].kind == 65)
					processEntity(Game.actors[i]);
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
			else if ((animTable[idx][Game.player.variant] != s.currentAnimation) && (s.animData != null) && (animTable[idx][Game.player.variant] < s.animData.animationCount()) && !Game.animationsFrozen)
				s.setAnimation(animTable[idx][Game.player.variant], loopMode);
		}
	}

	// Advances the entity in steps of at most toFixed(8), sliding around solid tiles.
	// Returns false when resolveMove stops the move early, true once the whole distance is used.
	private static boolean tryMove( Actor entity, int dir, int speed)
	{
		int effMove = MathUtil.scale(75, MathUtil.frameDelta);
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
			if (Game.levelNames[Game.currentLevel] != "") cb = Sprite.layerAt(2, Game.toTile(MathUtil.fromFixed(entity.posX)), Game.toTile(MathUtil.fromFixed(entity.posY)));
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
			final boolean Q = Game.isSolid(Game.toTile(KeyX), Game.toTile(KeyY)) || Game.isSolid(Game.toTile(KeyX + X2), Game.toTile(KeyY + Y2)) || Game.isSolid(Game.toTile(KeyX - X2), Game.toTile(KeyY - Y2)) || Game.isSolid(Game.toTile(KeyX + X2), Game.toTile(KeyY - Y2)) || Game.isSolid(Game.toTile(KeyX - X2), Game.toTile(KeyY - Y2));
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
						Actor.applyState(8, entity);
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
}
