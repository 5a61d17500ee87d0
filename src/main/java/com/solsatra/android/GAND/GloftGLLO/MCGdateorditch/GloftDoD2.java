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

                

		  // GameScreen state is reset below. Most references are nulled, but some arrays are
		  // reallocated zero-filled at fixed sizes, and a few fields get non-default values. Those
		  // are noted where they occur.
		  GameScreen . animOffset = 0 ;
		  GameScreen . centerY = 0 ;
		  GameScreen . animState = 0 ;
		  GameScreen . paused = false ;
		  GameScreen . actorToggled = false ;
		  GameScreen . animationStep = 0 ;
		  GameScreen . difficulty = 0 ;
		  GameScreen . menuState2 = 0 ;
		  GameScreen . defaultCommand = 0 ;
		  GameScreen . scrollOffset2 = 0 ;
		  GameScreen . scrollLimit = 0 ;
		  GameScreen . flipped = false ;
		  GameScreen . actionPressed = false ;
		  // Both tables hold the same 8 values with their halves swapped. For example,
		  // cellValues[0..3] = {2,1,6,3} becomes laneTable[4..7]. Change them together.
		  GameScreen . cellValues = new int [ ] { 2 , 1 , 6 , 3 , 99 , 0 , 4 , 5 } ;
		  GameScreen . laneTable = new int [ ] { 99 , 0 , 4 , 5 , 2 , 1 , 6 , 3 } ;
		  // Several fields in this reset start at -1 rather than 0: pendingKeyA, actorType,
		  // keyState, hoveredIndex, forcedState, cueTrackId.
		  GameScreen . pendingKeyA = - 1 ;
		  GameScreen . actorType = - 1 ;
		  GameScreen . actorGroup = 0 ;
		  // Reallocated zero-filled at a fixed size instead of nulled. The same applies to
		  // eventList (50), offsetTable (58) and shortTable (500).
		  GameScreen . cursorHistory = new int [ 9 ] ;
		  if ( GameScreen . labelOffsets != null )
			  GameScreen . labelOffsets = null ;
		  GameScreen . eventList = new int [ 50 ] ;
		  GameScreen . keyLayout = 0 ;
		  GameScreen . selectedIndex = 0 ;
		  GameScreen . lastSelectedIndex = 0 ;
		  GameScreen . scrollOffset = 0 ;
		  GameScreen . itemCount = 0 ;
		  GameScreen . listVisible = 0 ;
		  GameScreen . nextMode = 0 ;
		  GameScreen . screenY = 0 ;
		  GameScreen . actorFlags = 0 ;
		  GameScreen . defaultChoice = 0 ;
		  if ( GameScreen . body != null )
			  GameScreen . body = null ;
		  if ( GameScreen . iconSetB != null )
			  GameScreen . iconSetB = null ;
		  if ( GameScreen . barSprite != null )
			  GameScreen . barSprite = null ;
		  if ( GameScreen . buttonSprite != null )
			  GameScreen . buttonSprite = null ;
		  GameScreen . inMatch = false ;
		  if ( GameScreen . animTable != null )
			  GameScreen . animTable = null ;
		  if ( GameScreen . gameObjects != null )
			  GameScreen . gameObjects = null ;
		  GameScreen . drawCount = 0 ;
		  GameScreen . totalFrames = 0 ;
		  if ( GameScreen . actorParams != null )
			  GameScreen . actorParams = null ;
		  GameScreen . hasPendingItem = false ;
		  GameScreen . gameRunning = false ;
		  GameScreen . backPressed = false ;
		  GameScreen . focusRow = 0 ;
		  GameScreen . focusCol = 0 ;
		  if ( GameScreen . pageName != null )
			  GameScreen . pageName = null ;
		  GameScreen . lastResult = 0 ;
		  GameScreen . altControl = false ;
		  GameScreen . colorKeyed = false ;
		  GameScreen . menuWidth = 0 ;
		  GameScreen . menuHeight = 0 ;
		  if ( GameScreen . currentText != null )
			  GameScreen . currentText = null ;
		  GameScreen . focusX = 0 ;
		  GameScreen . lastTrack = 0 ;
		  GameScreen . moveDirection = 0 ;
		  GameScreen . symbolMode = false ;
		  GameScreen . fadeStep = 0 ;
		  GameScreen . centerX = 0 ;
		  GameScreen . centerY2 = 0 ;
		  GameScreen . firstUnlocked = false ;
		  GameScreen . cacheEnabled = false ;
		  // Both cues reset to 100, not 0.
		  GameScreen . soundCueA = 100 ;
		  GameScreen . soundCueB = 100 ;
		  GameScreen . confirmFlag = false ;
		  GameScreen . keyState = - 1 ;
		  if ( GameScreen . menuItems != null )
			  GameScreen . menuItems = null ;
		  GameScreen . stateElapsed = 0 ;
		  GameScreen . menuIndex = 0 ;
		  GameScreen . gameMode = 0 ;
		  GameScreen . pendingState = 0 ;
		  GameScreen . flagCounter = 0 ;
		  GameScreen . cooldownA = 0 ;
		  GameScreen . unlockedMask = 0 ;
		  GameScreen . collectedMask = 0 ;
		  GameScreen . activeVar = 0 ;
		  GameScreen . activeVarFlag = false ;
		  GameScreen . menuState = 0 ;
		  GameScreen . compactMode = false ;
		  GameScreen . attackHeld = false ;
		  GameScreen . flagW = false ;
		  GameScreen . resetFlag = 0 ;
		  GameScreen . actionCooldown = 0 ;
		  GameScreen . inCutscene = false ;
		  GameScreen . needsRedraw = false ;
		  GameScreen . moneyTotal = 0 ;
		  GameScreen . nextEventTimer = 0 ;
		  GameScreen . entryCount = 0 ;
		  if ( GameScreen . entryIds2 != null )
			  GameScreen . entryIds2 = null ;
		  if ( GameScreen . blockSizes != null )
			  GameScreen . blockSizes = null ;
		  GameScreen . totalEntries = 0 ;
		  if ( GameScreen . entryOffsets != null )
			  GameScreen . entryOffsets = null ;
		  if ( GameScreen . bytecode != null )
			  GameScreen . bytecode = null ;
		  if ( GameScreen . entryFlags != null )
			  GameScreen . entryFlags = null ;
		  if ( GameScreen . entryValues != null )
			  GameScreen . entryValues = null ;
		  if ( GameScreen . entryTypes != null )
			  GameScreen . entryTypes = null ;
		  if ( GameScreen . entryFlags2 != null )
			  GameScreen . entryFlags2 = null ;
		  if ( GameScreen . entryRefA != null )
			  GameScreen . entryRefA = null ;
		  if ( GameScreen . entryRefB != null )
			  GameScreen . entryRefB = null ;
		  if ( GameScreen . entryRefC != null )
			  GameScreen . entryRefC = null ;
		  if ( GameScreen . entryRefD != null )
			  GameScreen . entryRefD = null ;
		  if ( GameScreen . entryRefE != null )
			  GameScreen . entryRefE = null ;
		  if ( GameScreen . entryActors != null )
			  GameScreen . entryActors = null ;
		  if ( GameScreen . entryTargets != null )
			  GameScreen . entryTargets = null ;
		  GameScreen . blockCount = 0 ;
		  GameScreen . blockStart = 0 ;
		  GameScreen . hasSaveData = false ;
		  GameScreen . retryIndex = 0 ;
		  GameScreen . laneCount = 0 ;
		  if ( GameScreen . focusActor != null )
			  GameScreen . focusActor = null ;
		  if ( GameScreen . activeObject != null )
			  GameScreen . activeObject = null ;
		  GameScreen . cameraPhase = 0 ;
		  if ( GameScreen . messageText != null )
			  GameScreen . messageText = null ;
		  GameScreen . counterD = 0 ;
		  GameScreen . hudPhase = 0 ;
		  GameScreen . hudTimer = 0 ;
		  GameScreen . hudOffset = 0 ;
		  GameScreen . hudStartY = 0 ;
		  GameScreen . cameraOffsetX = 0 ;
		  GameScreen . cameraOffsetY = 0 ;
		  GameScreen . currentLevel = 0 ;
		  GameScreen . progress = 0 ;
		  GameScreen . maxSpeed = 0 ;
		  GameScreen . panelY = 0 ;
		  GameScreen . rowStartX = 0 ;
		  GameScreen . gaugeY = 0 ;
		  GameScreen . gaugeStep = 0 ;
		  GameScreen . bonusCount = 0 ;
		  GameScreen . bonusLimit = 0 ;
		  GameScreen . fadeLevel = 0 ;
		  GameScreen . bounceEnabled = false ;
		  GameScreen . clipEnabled = false ;
		  if ( GameScreen . backgroundImage != null )
			  GameScreen . backgroundImage = null ;
		  GameScreen . panX = 0 ;
		  GameScreen . phaseTime = 0 ;
		  GameScreen . panTarget = 0 ;
		  GameScreen . panFrom = 0 ;
		  // resetCache is called only when a stat table is present. When it is null there is
		  // nothing to clear.
		  if ( GameScreen . getStatTable ( ) != null )
			  GameScreen . resetCache ( ) ;
		  GameScreen . deviceK800 = false ;
		  GameScreen . deviceNotTm506 = false ;
		  GameScreen . deviceTm506 = false ;
		  GameScreen . flagOf = false ;
		  GameScreen . flagOg = false ;
		  GameScreen . deviceSpecialCase = false ;
		  GameScreen . flagOi = false ;
		  GameScreen . flagOj = false ;
		  GameScreen . grid = null ;
		  GameScreen . minigameId = 0 ;
		  GameScreen . minigameArg1 = 0 ;
		  GameScreen . minigameArg2 = 0 ;
		  GameScreen . minigameArg3 = 0 ;
		  GameScreen . minigameArg4 = 0 ;
		  GameScreen . doneMask = 0 ;
		  GameScreen . flagR = 0 ;
		  GameScreen . flagBits = 0 ;
		  GameScreen . flagT = 0 ;
		  GameScreen . gameState = 0 ;
		  GameScreen . elapsedTime = 0 ;
		  GameScreen . scoreC = 0 ;
		  GameScreen . subTimer = 0 ;
		  GameScreen . animPhase = 0 ;
		  GameScreen . animVariant = 0 ;
		  GameScreen . pauseTimer = 0 ;
		  GameScreen . distance = 0 ;
		  GameScreen . bonusTimer = 0 ;
		  GameScreen . stateTimer = 0 ;
		  GameScreen . bonusBase = 0 ;
		  GameScreen . bonusLimitHigh = 0 ;
		  GameScreen . bonusStep = 0 ;
		  GameScreen . bonusLimitLow = 0 ;
		  GameScreen . bonusCap = 0 ;
		  GameScreen . bonusTimer2 = 0 ;
		  GameScreen . heatLevel = 0 ;
		  GameScreen . meterB = 0 ;
		  GameScreen . meterDelta = 0 ;
		  GameScreen . meterMax = 0 ;
		  GameScreen . meterRoll = 0 ;
		  GameScreen . hitCount = 0 ;
		  GameScreen . panelTop = 0 ;
		  GameScreen . panelX = 0 ;
		  GameScreen . catchRange = 0 ;
		  GameScreen . canAttack = false ;
		  GameScreen . isRetreating = false ;
		  GameScreen . spawnPending = false ;
		  GameScreen . isJumping = false ;
		  GameScreen . isDanger = false ;
		  GameScreen . isLeaping = false ;
		  GameScreen . isDiving = false ;
		  GameScreen . attackQueued = false ;
		  GameScreen . laneAlerts = null ;
		  GameScreen . cursorSprite = null ;
		  GameScreen . goalSprite = null ;
		  GameScreen . frameSprite = null ;
		  GameScreen . playerSprites = null ;
		  GameScreen . enemySprites = null ;
		  GameScreen . backgroundTile = null ;
		  GameScreen . foregroundTile = null ;
		  GameScreen . hudSprite = null ;
		  GameScreen . selectedLane = 0 ;
		  GameScreen . savedSound = 0 ;
		  GameScreen . savedMusicA = 0 ;
		  GameScreen . savedMusicB = 0 ;
		  GameScreen . stageCount = 0 ;
		  GameScreen . comboTimer = 0 ;
		  GameScreen . spawnTimer = 0 ;
		  GameScreen . spawnInterval = 0 ;
		  GameScreen . spawnSpeed = 0 ;
		  GameScreen . scoreValue = 0 ;
		  GameScreen . scoreGoal = 0 ;
		  GameScreen . scoreAccumulator = 0 ;
		  GameScreen . extraPw = 0 ;
		  GameScreen . bonusTimer3 = 0 ;
		  GameScreen . bonusDuration = 0 ;
		  GameScreen . timeLeft = 0 ;
		  GameScreen . chargeRate = 0 ;
		  GameScreen . minDelay = 0 ;
		  GameScreen . alertThreshold = 0 ;
		  if ( GameScreen . coordsX != null )
			  GameScreen . coordsX = null ;
		  if ( GameScreen . coordsY != null )
			  GameScreen . coordsY = null ;
		  if ( GameScreen . laneCharge != null )
			  GameScreen . laneCharge = null ;
		  if ( GameScreen . laneRow != null )
			  GameScreen . laneRow = null ;
		  if ( GameScreen . laneFrame != null )
			  GameScreen . laneFrame = null ;
		  if ( GameScreen . codeBuffer != null )
			  GameScreen . codeBuffer = null ;
		  if ( GameScreen . activeIds != null )
			  GameScreen . activeIds = null ;
		  if ( GameScreen . spriteIds != null )
			  GameScreen . spriteIds = null ;
		  if ( GameScreen . entryOffsets2 != null )
			  GameScreen . entryOffsets2 = null ;
		  if ( GameScreen . entryCounts != null )
			  GameScreen . entryCounts = null ;
		  if ( GameScreen . callStack != null )
			  GameScreen . callStack = null ;
		  GameScreen . lastEntry = 0 ;
		  GameScreen . countA = 0 ;
		  GameScreen . dataSize = 0 ;
		  GameScreen . scriptPos = 0 ;
		  GameScreen . currentLabel = 0 ;
		  GameScreen . opsRemaining = 0 ;
		  if ( GameScreen . actors != null )
			  GameScreen . actors = null ;
		  GameScreen . entityCount = 0 ;
		  if ( GameScreen . entities != null )
			  GameScreen . entities = null ;
		  if ( GameScreen . entityFlags != null )
			  GameScreen . entityFlags = null ;
		  if ( GameScreen . backgroundItem != null )
			  GameScreen . backgroundItem = null ;
		  if ( GameScreen . spriteList != null )
			  GameScreen . spriteList = null ;
		  GameScreen . hoveredIndex = - 1 ;
		  if ( GameScreen . cueList != null )
			  GameScreen . cueList = null ;
		  if ( GameScreen . cueMap != null )
			  GameScreen . cueMap = null ;
		  GameScreen . frameCount = 0 ;
		  if ( GameScreen . tempBuffers != null )
			  GameScreen . tempBuffers = null ;
		  GameScreen . tempBufferCount = 0 ;
		  if ( GameScreen . bossObject != null )
			  GameScreen . bossObject = null ;
		  GameScreen . scriptMode = 0 ;
		  GameScreen . currentSlot = 0 ;
		  if ( GameScreen . actorList != null )
			  GameScreen . actorList = null ;
		  if ( GameScreen . slotIds != null )
			  GameScreen . slotIds = null ;
		  if ( GameScreen . activeSlots != null )
			  GameScreen . activeSlots = null ;
		  GameScreen . slotCounter = 0 ;
		  GameScreen . staticCount = 0 ;
		  GameScreen . dynamicCount = 0 ;
		  GameScreen . pageCount = 0 ;
		  GameScreen . pageIndex = 0 ;
		  GameScreen . lineHeight = 0 ;
		  GameScreen . currentMap = 0 ;
		  GameScreen . frameTicks = 0 ;
		  GameScreen . gridY = 0 ;
		  GameScreen . cursorIndex = 0 ;
		  GameScreen . glowRows = 0 ;
		  GameScreen . glowCols = 0 ;
		  GameScreen . cinTimer = 0 ;
		  GameScreen . cinOffset = 0 ;
		  GameScreen . cinPosX = 0 ;
		  GameScreen . cinPosY = 0 ;
		  GameScreen . scrollPos = 0 ;
		  GameScreen . scrollTarget = 0 ;
		  GameScreen . timeLeft2 = 0 ;
		  GameScreen . totalWidth = 0 ;
		  if ( GameScreen . currentText2 != null )
			  GameScreen . currentText2 = null ;
		  if ( GameScreen . glowBitmapA != null )
			  GameScreen . glowBitmapA = null ;
		  if ( GameScreen . glowBitmapB != null )
			  GameScreen . glowBitmapB = null ;
		  if ( GameScreen . levelData != null )
			  GameScreen . levelData = null ;
		  if ( GameScreen . currentEntity != null )
			  GameScreen . currentEntity = null ;
		  GameScreen . itemIndex = 0 ;
		  GameScreen . levelNumber = 0 ;
		  GameScreen . baseSeed = 0 ;
		  GameScreen . selectedIndex2 = 0 ;
		  GameScreen . phase = 0 ;
		  GameScreen . scrollTimer = 0 ;
		  GameScreen . bonus = 0 ;
		  GameScreen . allowScore = 0 ;
		  GameScreen . drawIndex = 0 ;
		  GameScreen . lastHit = 0 ;
		  GameScreen . comboA = 0 ;
		  GameScreen . comboB = 0 ;
		  GameScreen . comboC = 0 ;
		  GameScreen . flashTimer = 0 ;
		  GameScreen . stepDone = false ;
		  GameScreen . active = false ;
		  GameScreen . overflow = false ;
		  GameScreen . flagRc = false ;
		  if ( GameScreen . optionIds != null )
			  GameScreen . optionIds = null ;
		  if ( GameScreen . order != null )
			  GameScreen . order = null ;
		  GameScreen . lastBest = 0 ;
		  if ( GameScreen . feedbackText != null )
			  GameScreen . feedbackText = null ;
		  if ( GameScreen . activeWidget != null )
			  GameScreen . activeWidget = null ;
		  if ( GameScreen . firstItem != null )
			  GameScreen . firstItem = null ;
		  if ( GameScreen . activePlayer != null )
			  GameScreen . activePlayer = null ;
		  GameScreen . lastScore = 0 ;
		  GameScreen . finished = false ;
		  GameScreen . busy = false ;
		  GameScreen . cheatEnabled = false ;
		  GameScreen . bonusTimer4 = 0 ;
		  GameScreen . fadeTimer = 0 ;
		  GameScreen . pauseTarget = 0 ;
		  GameScreen . bonusDelay = 0 ;
		  GameScreen . leftOffsetX = 0 ;
		  GameScreen . leftOffsetY = 0 ;
		  GameScreen . leftAlpha = 0 ;
		  GameScreen . rightOffsetX = 0 ;
		  GameScreen . rightOffsetY = 0 ;
		  GameScreen . rightAlpha = 0 ;
		  GameScreen . labelId = 0 ;
		  if ( GameScreen . itemIds != null )
			  GameScreen . itemIds = null ;
		  if ( GameScreen . itemValues != null )
			  GameScreen . itemValues = null ;
		  GameScreen . isPlural = false ;
		  GameScreen . offsetTable = new int [ 58 ] ;
		  GameScreen . selectedOffset = 0 ;
		  GameScreen . spareRE = 0 ;
		  GameScreen . spareRF = 0 ;
		  if ( GameScreen . cardSprites != null )
			  GameScreen . cardSprites = null ;
		  if ( GameScreen . backgroundSprite != null )
			  GameScreen . backgroundSprite = null ;
		  GameScreen . targetSpeed = 0 ;
		  GameScreen . savedHudX = 0 ;
		  GameScreen . savedHudY = 0 ;
		  GameScreen . savedSpawnX = 0 ;
		  GameScreen . savedSpawnY = 0 ;
		  GameScreen . savedGaugeX = 0 ;
		  GameScreen . savedGaugeY = 0 ;
		  GameScreen . savedGaugeStep = 0 ;
		  GameScreen . savedBonusCount = 0 ;
		  GameScreen . savedBonusLimit = 0 ;
		  GameScreen . savedTimerMs = 0 ;
		  GameScreen . savedLaneCount = 0 ;
		  GameScreen . cooldown = 0 ;
		  GameScreen . autoFireLatched = false ;
		  // A new lock object gives the new instance a monitor that is distinct from the one used
		  // by the previous run.
		  GameScreen . lock = new Object ( ) ;
		  GameScreen . cardCount = 0 ;
		  GameScreen . bannerId = 0 ;
		  GameScreen . hasSound = false ;
		  GameScreen . bgLoaded = false ;
		  GameScreen . canPause = false ;
		  GameScreen . dataMissing = false ;
		  GameScreen . defaultsApplied = false ;
		  GameScreen . canResume = false ;
		  GameScreen . flagSg = false ;
		  GameScreen . stateFlags = 0 ;
		  GameScreen . cutsceneFlag = false ;
		  GameScreen . pendingAction = false ;
		  if ( GameScreen . backgroundImages != null )
			  GameScreen . backgroundImages = null ;
		  if ( GameScreen . sprites != null )
			  GameScreen . sprites = null ;
		  GameScreen . exitRequested = false ;
		  GameScreen . restoring = false ;
		  if ( GameScreen . currentText3 != null )
			  GameScreen . currentText3 = null ;
		  GameScreen . cardIndex = 0 ;
		  GameScreen . elapsedTime2 = 0L ;
		  if ( GameScreen . textWidths != null )
			  GameScreen . textWidths = null ;
		  // 500 shorts, zero-filled.
		  GameScreen . shortTable = new short [ 500 ] ;
		  if ( GameScreen . ints != null )
			  GameScreen . ints = null ;
		  GameScreen . parameterA = 0 ;
		  GameScreen . currentSlot2 = 0 ;
		  GameScreen . forcedState = - 1 ;
		  if ( GameScreen . animSprites != null )
			  GameScreen . animSprites = null ;
		  if ( GameScreen . spriteFrames != null )
			  GameScreen . spriteFrames = null ;
		  if ( GameScreen . spriteTiles != null )
			  GameScreen . spriteTiles = null ;
		  if ( GameScreen . spriteAnimFrames != null )
			  GameScreen . spriteAnimFrames = null ;
		  GameScreen . pendingMessageId = 0 ;
		  GameScreen . messageArg = 0 ;
		  GameScreen . busyA = false ;
		  GameScreen . hardMode = false ;
		  GameScreen . inCutscene2 = false ;
		  GameScreen . pendingCutscene = false ;
		  GameScreen . currentState = 0 ;
		  GameScreen . previousState = 0 ;
		  GameScreen . cueTrackId = - 1 ;
		  GameScreen . cueValue = 0 ;
		  GameScreen . cueTimer = 0 ;
		  GameScreen . stateTicks = 0 ;
		  GameScreen . cueQueued = false ;
		  GameScreen . cueStart = 0 ;
		  GameScreen . cueEnd = 0 ;
		  GameScreen . cueStep = 0 ;
		  GameScreen . cueDelay = 0 ;
		  GameScreen . flashCount = 0 ;
		  GameScreen . flashOn = false ;
		  GameScreen . bonusPhase = 0 ;
		  if ( GameScreen . configTable != null )
			  GameScreen . configTable = null ;
		  GameScreen . bonusIndex = 0 ;
		  GameScreen . bonusTimer5 = 0 ;
		  GameScreen . portraitFrame = 0 ;
		  GameScreen . portraitIndex = 0 ;
		  GameScreen . titleId = 0 ;
		  if ( GameScreen . currentCounts != null )
			  GameScreen . currentCounts = null ;
		  if ( GameScreen . scores != null )
			  GameScreen . scores = null ;
		  if ( GameScreen . bonusCounts != null )
			  GameScreen . bonusCounts = null ;
		  GameScreen . dialogPending = false ;
		  if ( GameScreen . counterTable != null )
			  GameScreen . counterTable = null ;
		  // These match the 240x320 fallback set on screenWidth and screenHeight after
		  // construction.
		  GameScreen . defaultWidth = 240 ;
		  GameScreen . defaultHeight = 320 ;
		  GameScreen . cursorState = 0 ;
		  GameScreen . cinematicCount = 0 ;
		  GameScreen . frameCounter = 0 ;
		  GameScreen . hasChanges = false ;
		  GameScreen . needsRedraw2 = false ;
		  GameScreen . bossAlive = false ;
		  GameScreen . hintFlag = false ;
		  GameScreen . highlightIndex = 0 ;
		  GameScreen . dialogState = 0 ;
		  GameScreen . bonusMode = false ;
		  // Reset to true, not false.
		  GameScreen . toggleFlag = true ;
		  GameScreen . difficulty2 = 0 ;
		  GameScreen . alternateTable = 0 ;
		  GameScreen . parameterB = 0 ;
		  GameScreen . hiResMode = false ;
		  GameScreen . entryType = 0 ;
		  GameScreen . bonusMode2 = false ;
		  if ( GameScreen . playerName != null )
			  GameScreen . playerName = null ;
		  GameScreen . forcedTileset = 0 ;
		  GameScreen . achievementFlags = 0 ;
		  GameScreen . blinkTimer = 0 ;
		  if ( GameScreen . inputText != null )
			  GameScreen . inputText = null ;
		  GameScreen . inputLength = 0 ;
		  GameScreen . currentChar = 0 ;
		  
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
        // Fallback screen size of 240x320, the same as defaultWidth and defaultHeight.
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
