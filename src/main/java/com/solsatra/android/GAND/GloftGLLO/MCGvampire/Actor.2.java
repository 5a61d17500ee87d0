package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class Actor implements LanguageCodes, Drawable2
{
	int kind;
	int mode2;
	int posY;
	int posX;
	int ownerId;
	int screenX;
	int screenY;
	int stats[];
	int flags;
	Actor next;
	Sprite renderer;
	
	public static int lastHitTick;
	public static int moveMode2;
	public static int coinCount;
	public static int bulletCount;
	public static int enemyCount;

	public static int currentSpeed;
	public static int stageIndex;
	public static int gaugeTarget;
	public static int gauge2;
	
	public static int[] boundsRect;
	
	static int aiState;
	static int gauge;
	static int facingDirection;			// direction code: 1028, 2304, 4242 or 8776
	
	public static int pendingEvent;
	
	public static int[] lookupTable;
	
	public Actor target = null;
	
	public int attached;
	static boolean collided;
	static boolean blocked;
	private int elapsed;
	private int duration;
	private int startX;
	private int startY;
	private int partH;
	private int partI;

	static Actor[] entityLists = new Actor[7];
	
	static int cooldownA = 0;
	static int cooldownB = 0;
	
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
	
	public static void initArrays()
	{
		Game.effects = new Effect[28];
		
		Game.layerEffects = new Effect[7];
		
		// cachedEffects survives repeated calls, while the other three arrays are replaced each
		// time.
		if (Game.cachedEffects == null)
		{
			Game.cachedEffects = new Effect[10];
		}
		
		Game.overlayEffects = new Effect[14];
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
				for (int i = 0; i < Game.layerCounts[Game.levelIndex]; i++)
				{
					if (Game.layersHidden)
					{
						continue;
					}
					Sprite.updateLayer(i, MathUtil.fromFixed(player.posX), MathUtil.fromFixed(player.posY));
				}
				
				if (Game.levelOverlays[Game.levelIndex] != "" && !Game.layersHidden)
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
				Game.shakeX = MathUtil.toFixed(MathUtil.randomRange(0, Game.shakeAmount << 1) - Game.shakeAmount);
				Game.shakeY = MathUtil.toFixed(MathUtil.randomRange(0, Game.shakeAmount << 1) - Game.shakeAmount);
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
		
		for (int i = 0; i < Game.layerCounts[Game.levelIndex]; i++)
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
			if ((Game.levelOverlays[Game.levelIndex] != "") && (Game.layersHidden == false))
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
			applyState(17, actor);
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

			// The target is an index among kind-5 entities in list 1, excluding the current target
			// stats[7].
			int desiredIndex = MathUtil.randomRange(0, entCount);
			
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
			spawn(posX, posY, false);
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
			else if (renderer != null && renderer.spriteSheet != null)
			{
				if (kind == 6)
				{
					if (Game.hideFlagged && stats[5] == 0 && (flags & 4) != 0) 
					{
						return visible;
					}
					renderer.spriteSheet.getFrameRect(boundsRect, stats[0], screenX, screenY - stats[4]);
				}
				if (kind == 7)
				{
					renderer.spriteSheet.getFrameRect(boundsRect, renderer.spriteSheet.getAnimFrame(renderer.animIndex, renderer.frameIndex), screenX, screenY);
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
}
