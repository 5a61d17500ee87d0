package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import app.game.activity.BuildInfo;
import app.ui.ClassicControlManager;
import java.util.Random;

/**
 * Activity entry point that owns the single GameScreen. All game state lives in static fields, so
 * it outlives a destroyed activity and has to be reset by hand before a new screen is built.
 */
public class GloftDoD2 extends BuildInfo {
  /**
   * Null means the next onResume builds a fresh GameScreen. onDestroy clears it, and only onResume
   * sets it.
   */
  private static GameScreen gameInstance = null ;
  
  /**
   * Set only by onDestroy and consumed by the next onResume. A first launch therefore skips the
   * reset, while a relaunch in the same process runs it.
   */
  private static boolean needsReset = false;

  
  @Override
  public final void onResume()  {
    super.onResume();
    // When an instance already exists, all setup is skipped and only resumeGame runs.
    if (gameInstance == null) {
      if (needsReset)
      {
        // Cleared before the reset runs, so a reset that throws is not retried on later resumes.
        needsReset = false;
        // Clear the static state left behind by the previous game instance
        try
        {
          // This reset must finish before the constructor call below, so the new instance starts
          // from these values and not from the previous run's.
          if (GameActor.controllerActor != null) {
            GameActor.controllerActor = null;
          }
          if (GameActor.sprites != null) {
            GameActor.sprites = null;
          }
          if (GameActor.spriteLoaded != null) {
        	  GameActor.spriteLoaded = null;
          }
          if (GameActor.spriteReady != null) {
        	  GameActor.spriteReady = null;
          }
          if (GameActor.spriteFlags != null) {
        	  GameActor.spriteFlags = null;
          }
          if (GameActor.uiSprites != null) {
        	  GameActor.uiSprites = null;
          }
          if (GameActor.mappingUsed != null) {
        	  GameActor.mappingUsed = null;
          }
          if (GameActor.mappingFlags != null) {
        	  GameActor.mappingFlags = null;
          }
          if (GameActor.spriteMapping != null) {
        	  GameActor.spriteMapping = null;
          }
          if (GameActor.effectSprites != null) {
        	  GameActor.effectSprites = null;
          }
          if (GameActor.effectUsed != null) {
        	  GameActor.effectUsed = null;
          }
          if (GameActor.effectReady != null) {
        	  GameActor.effectReady = null;
          }
          if (GameActor.weaponFlags != null) {
        	  GameActor.weaponFlags = null;
          }
          GameActor.lastInteractedId = 0;
          GameActor.interactCooldown = 0;
          GameActor.spareX = 0;
          GameActor.spareY = 0;
          GameActor.variant = 0;
          if (GameActor.candidateIds != null) {
        	  GameActor.candidateIds = null;
          }
          GameActor.candidateCount = 0;
          
          // Reallocated rather than nulled, so these containers exist again at their fixed sizes:
          // 3 lists and 50 rects of 4 ints.
          GameActor.actorLists = new GameActor[3];
          GameActor.clipRects = new int[50][4];
          GameActor.clipCount = 0;
          // The reset value here is true, not the type default.
          GameActor.twoPass = true;
          if (GameActor.scratchImage != null) {
        	  GameActor.scratchImage = null;
          }
          if (GameActor.pixelBuffer != null) {
        	  GameActor.pixelBuffer = null;
          }
          GameActor.lastTargetId = 0;
          GameActor.cameraMargins = null;
          // -1 is the reset value here, not 0.
          GameActor.selectedId = -1;
          if (GameActor.collectedItems != null) {
        	  GameActor.collectedItems = null;
          }
          // Restored to 100, not 0.
          GameActor.speedPercent = 100;
          GameActor.targetRotation = 0;
          GameActor.rotation = 0;
          GameActor.rotationMax = 0;
          GameActor.rotationMin = 0;
          GameActor.rotationDelta = 0;
          GameActor.boundsRect = new int[4];
          GameActor.frozen = false;

          

          // The other script classes keep static state too and are reset in the same pass.
          DiaExpression.resetResult();
          
          DiaCommandScript.commandFilter = 0;

                

		  // GameScreen state is reset below. Most references are nulled, and a few fields get
		  // non-default values. Those are noted where they occur.
		  GameScreen . paused = false ;
		  GameScreen . scrollOffset2 = 0 ;
		  GameScreen . selectedIndex = 0 ;
		  GameScreen . scrollOffset = 0 ;
		  if ( GameScreen . body != null )
			  GameScreen . body = null ;
		  if ( GameScreen . iconSetB != null )
			  GameScreen . iconSetB = null ;
		  if ( GameScreen . currentText != null )
			  GameScreen . currentText = null ;
		  if ( GameScreen . menuItems != null )
			  GameScreen . menuItems = null ;
		  GameScreen . gameMode = 0 ;
		  GameScreen . menuState = 0 ;
		  GameScreen . actionCooldown = 0 ;
		  GameScreen . blockCount = 0 ;
		  if ( GameScreen . activeObject != null )
			  GameScreen . activeObject = null ;
		  if ( GameScreen . messageText != null )
			  GameScreen . messageText = null ;
		  // resetCache is called only when a stat table is present. When it is null there is
		  // nothing to clear.
		  if ( GameScreen . getStatTable ( ) != null )
			  GameScreen . resetCache ( ) ;
		  if ( GameScreen . spriteList != null )
			  GameScreen . spriteList = null ;
		  // -1 rather than 0.
		  GameScreen . hoveredIndex = - 1 ;
		  if ( GameScreen . cueMap != null )
			  GameScreen . cueMap = null ;
		  if ( GameScreen . tempBuffers != null )
			  GameScreen . tempBuffers = null ;
		  GameScreen . tempBufferCount = 0 ;
		  if ( GameScreen . bossObject != null )
			  GameScreen . bossObject = null ;
		  GameScreen . gridY = 0 ;
		  GameScreen . baseSeed = 0 ;
		  GameScreen . flashTimer = 0 ;
		  if ( GameScreen . optionIds != null )
			  GameScreen . optionIds = null ;
		  GameScreen . busy = false ;
		  GameScreen . fadeTimer = 0 ;
		  GameScreen . pauseTarget = 0 ;
		  GameScreen . selectedOffset = 0 ;
		  GameScreen . pendingAction = false ;
		  if ( GameScreen . sprites != null )
			  GameScreen . sprites = null ;
		  GameScreen . currentState = 0 ;
		  GameScreen . cueValue = 0 ;
		  GameScreen . flashCount = 0 ;
		  GameScreen . flashOn = false ;
		  GameScreen . alternateTable = 0 ;
		  
		}
		catch (Exception exception)
		{
		  // An exception stops the reset at the field that threw and leaves the rest unchanged.
		  // Control still continues to the GameScreen construction below.
		  StringBuffer stringbuffer = new StringBuffer("#-------------Exception reset : ");
                  stringbuffer.append(exception);
		}
      }
      
      // This is built after the reset, and on every resume that finds no instance, including the
      // first launch.
      gameInstance = new GameScreen(this, ClassicControlManager.obtain(this));
      // errorCode starts at -1 and onDestroy sets it to -1 again. A negative value here means a
      // first instance or one after a destroyed one, so this block initialises what the reset
      // above does not touch.
      if (GameScreen.errorCode < 0) {
        // Fallback screen size of 240x320.
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        // Both arrays are sized by flagCount and start zero-filled, so stored flag and slot values
        // from the previous run are dropped.
        GameScreen.configBytes = new byte[GameScreen.flagCount];
        GameScreen.slotValues = new byte[GameScreen.flagCount];
        
        // The generator is seeded from the current time. An existing Random is reseeded instead of
        // replaced, so any holder of the old reference sees the new sequence.
        long l = System.currentTimeMillis();
        if (GameScreen.random == null) {
          GameScreen.random = new Random(l);
        } else {
          GameScreen.random.setSeed(l);
        }
        
        // Setting this to zero runs the block once per recreation, until onDestroy sets -1 again.
        GameScreen.errorCode = 0;
        if (GameScreen.host != null) {
          // The instance is queued as the pending runnable only when a host exists. Without one it
          // is created but not queued.
          ClassicControlManager.setPendingRunnable(gameInstance);
        }
      }
    }
    // This runs on every resume, whether the instance is new or was kept.
    gameInstance.resumeGame();
  }
  
  @Override
  public final void onPause()
  {
    super.onPause();
    // Widgets are unloaded first, then GameScreen.ensureLoaded runs. Keep this order.
    Widget.unloadAll();
    GameScreen.ensureLoaded();
  }
  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    // The flag is set even when no instance exists, so the next onResume always runs the static
    // reset.
    needsReset = true;
    if (gameInstance != null)
    {
      // -1 tells the next onResume to redo the post-construction setup after building a new
      // instance.
      GameScreen.errorCode = -1;
      gameInstance = null;
    }
  }
}
