package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import app.ui.ClassicControlManager;
import app.game.activity.BuildInfo;
import java.util.Random;

/**
 * Entry class for the platform lifecycle. All game state lives in static fields of Game, Actor and
 * MathUtil, so it outlives any one instance of this class. Starting and destroying this class
 * decides when that state is rebuilt.
 */
public class GloftVAMP extends BuildInfo
{
	/**
	 * The one running Game, shared across instances. While it is non-null, onStart reuses it and
	 * only calls update.
	 */
	private static Game gameLoop;
	/**
	 * Set by onDestroy. It tells the next onStart that the statics still hold the last session's
	 * values and must be reset before a new Game is built.
	 */
	private static boolean resetPending = false;

	@Override
	public final void onStart()
	{
		super.onStart();
		// A Game is built only when none exists. A start with no onDestroy before it keeps the
		// current Game and its state.
		if( gameLoop == null )	
		{
			if( resetPending )
			{
				// Cleared first so the reset runs once per onDestroy, even if an assignment below
				// throws.
				resetPending = false;
				// Restore the static game state left over from a previous session
				try
				{
				    // Every field a new session depends on must be listed here. A static left out
				    // keeps whatever the last session left in it, because the process and its
				    // class statics survive onDestroy.
				    Actor.blockedGrid = null;
				    Actor.cooldownA = 0;
				    Actor.cooldownB = 0;
				    Actor.cooldownC = 0;
				    Actor.cooldownD = 0;
				    Actor.comboCount = 0;
				    Actor.isActive = false;
				    Actor.activeIds = null;
				    Actor.linkedIds = null;
			        Actor.hitCount = 0;
				    Actor.screenOffsetY = 0;
			        Actor.highlight = false;
			        Actor.frameCount = 0;
			        Actor.goalReached = false;
				    Actor.lastTarget = -1;
				    Actor.debugMode = false;
				    // Arrays get new instances, not cleared contents. Any reference still held to
				    // an old array no longer sees live game state.
				    Actor.entityLists = new Actor[ 7 ];
				    Actor.isGameOver = false;
				    Actor.hitDetected = false;
				    // 500 rows of 4 ints each, all zero.
				    Actor.clipRects = new int[ 500 ][ 4 ];
				    Actor.frameCounter = 0;
				    Actor.lastHitTick = -99999;
				    Actor.aiState = 0;
				    Actor.facingDirection = 2304;
				    Actor.heldKeys = 0;
				    Actor.gauge = 0;
				    Actor.lastHitIndex = -1;
				    Actor.cameraX = 0;
				    Actor.cameraY = 0;
				    Actor.mapWidth = 0;
				    Actor.mapHeight = 0;
				    Actor.curSlot = 0;
				    Actor.collided = false;
				    Actor.wasHit = false;
				    Actor.blocked = false;
				    Actor.hasFocus = false;
				    Actor.flagReset = false;
				    Actor.frozen = false;
				    Actor.soundOn = false;
				    Actor.moveMode = 0;
				    Actor.moveMode2 = 0;
				    Actor.pendingEvent = 6;
				    Actor.pendingItem = -1;
				    Actor.keyBuffer = new int[] {-1, -1, -1, -1, -1};
				    Actor.difficulty = 0;
				    Actor.counters = null;
				    Actor.activeUnits = null;
				    Actor.lastSpawnTick = -1;
				    Actor.vibrateOn = false;
				    Actor.lookupTable = null;
				    Actor.cooldowns = null;
				    Actor.bonusX = 0;
				    Actor.bonusY = 0;
				    Actor.mode = 0;
				    Actor.lives = 0;
				    Actor.maxHealth = 100;
				    Actor.actionPoints = 0;
				    Actor.alerted = false;
				    Actor.targetX = 0;
				    Actor.targetY = 0;
				    Actor.pendingCount = 0;
				    Actor.pendingIndex = 0;
				    Actor.boundsRect = new int[4];
				    Actor.gaugeTarget = 0;
				    Actor.gauge2 = 0;
				    Actor.stageIndex = 0;
				    Actor.currentSpeed = 0;
				    Actor.enemyCount = 0;
				    Actor.bulletCount = 0;
				    Actor.coinCount = 0;
				    Actor.attackPower = 0;
				    Actor.defensePower = 0;
				    Actor.experience = 0;
				    Actor.countdown = 0;
				    Actor.countdownTotal = 0;
				    Actor.keyCount = 0;
				    Actor.cacheX = 0;
				    Actor.cacheY = 0;
				    Actor.cacheTargetX = 0;
				    Actor.cacheTargetY = 0;
				    Actor.moveRanges = new int[8];
				    DiaCondition.result = 0;
				    DiaCommandExecutor.collecting = false;
				    DiaCommandExecutor.filterId = 0;
				    Game.paused = false;
				    Game.dialogOpen = false;
				    Game.currentRoom = -1;
				    Game.cameraTargetId = -1;
				    Game.gamePaused = false;
				    Game.player = null;
				    Game.selectedSlot = -1;
				    Game.selectedChoice = -1;
				    Game.dialogTag = "xxx";
				    int[] defaultOrder = {0, 1, 2, 3, 4};
				    Game.fallbackRoom = -1;
				    Game.activeEventId = -1;
				    Game.targetIndex = -1;
				    Game.screenWidth = 240;
				    Game.screenHeight = 320;
				}
				catch( Exception e )
				{
				    // An exception ends the reset early. Fields after the failing assignment keep
				    // last session's values, and startup still goes on to build the Game below.
				    new StringBuffer( "#----------------Exception reset:" ).append( e );
				}
			}

			final Game game;
			// gameLoop is assigned before the MathUtil setup. If that setup throws, a later
			// onStart reuses this Game rather than building another.
			gameLoop = game = new Game( this, ClassicControlManager.obtain( this ) );
			
			// One-time engine setup, guarded by a negative initState. Setting it to 0 below skips
			// screen sizing, buffer allocation, seeding and thread start on later onStart calls,
			// until something makes it negative again.
			if( MathUtil.initState < 0 )
			{
				MathUtil.screenWidth = GameConfig.width;
				MathUtil.screenHeight = GameConfig.height;

				if( GameConfig.useBuffers )
				{
					// Both buffers get the same size, MathUtil.bufferSize. They are allocated only
					// when GameConfig enables buffers; otherwise they keep their current value.
					MathUtil.bufferA = new byte[MathUtil.bufferSize];
					MathUtil.bufferB = new byte[MathUtil.bufferSize];
				}
				
				long currentTimeMillis = System.currentTimeMillis();

				// An existing Random is reseeded rather than replaced. Code holding that instance
				// then sees the new sequence, seeded from the clock, so each start gives a
				// different sequence.
				if( MathUtil.random == null )
					MathUtil.random = new Random( currentTimeMillis );
				else
					MathUtil.random.setSeed( currentTimeMillis );
				
				MathUtil.initState = 0;

				// In synchronous mode no thread is started. The Game is handed to the control
				// manager, and only when MathUtil.worker exists; with no worker, nothing is
				// scheduled here.
				if( GameConfig.runSynchronously )
				{
					if( MathUtil.worker != null )
						ClassicControlManager.setPendingRunnable( game );
				}
				else
				{
					// In threaded mode the Game runs on its own thread. It is started once, under
					// the initState guard.
					new Thread( game ).start();
				}
			}
		}

		// Runs on every start, for a new or a reused Game.
		gameLoop.update();
	}
	
	/**
	 * Pause only forwards to MathUtil.update. The Game and the statics stay as they are, so a
	 * later onStart carries on with them.
	 */
	@Override
	public final void onPause()
	{            
		super.onPause();
		MathUtil.update();
	}

	/**
	 * Marks the statics for reset and drops the Game. The next onStart then builds a fresh one
	 * from reset state.
	 */
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Set even when no Game exists, so the next start resets the statics either way.
		resetPending = true;
		
		if( gameLoop != null)
		{
			// Release is called only when a Game was built, so a second onDestroy doesn't release
			// twice.
			MathUtil.release();
			// Clearing this is what makes the next onStart run the reset and build a new Game.
			gameLoop = null;
		}
	}
}
