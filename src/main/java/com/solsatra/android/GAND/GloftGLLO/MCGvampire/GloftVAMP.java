/*
 * Runs the game as an Android activity whose lifecycle callbacks drive one Game object kept in a
 * static field. onStart builds the Game when none exists. If an earlier instance was destroyed, it
 * first wipes the static fields of Actor, DiaCondition, DiaCommandExecutor and Game, then does a
 * one-time MathUtil setup and starts the Game either on its own thread or through
 * ClassicControlManager. onDestroy marks that a wipe is due, releases MathUtil and drops the Game,
 * so the next onStart in the same process rebuilds everything. onPause forwards to
 * MathUtil.update, and every onStart ends with Game.update.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import app.ui.ClassicControlManager;
import app.game.activity.BuildInfo;
import java.util.Random;

/**
 * Extends BuildInfo and overrides only onStart, onPause and onDestroy, each calling the superclass
 * version first.
 */
public class GloftVAMP extends BuildInfo
{
	/**
	 * Holds the current Game across callbacks; being static, it outlives any single activity
	 * instance. Null means onStart must build a new Game; it is set only in onStart and cleared
	 * only in onDestroy.
	 */
	private static Game gameLoop;
	/**
	 * Set by onDestroy and consumed by the next onStart that builds a Game. Static fields keep
	 * their values while the process lives, so this flag is what triggers restoring them before a
	 * second session. It stays false on the first launch, so the fields' own starting values are
	 * used then.
	 */
	private static boolean resetPending = false;

	/**
	 * Builds and starts the game on the first start or after a destroy; when gameLoop is still
	 * set, it skips straight to update.
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
		// Non-null here means the activity is starting again without having been destroyed, so the
		// existing Game and whatever it runs on are kept.
		if( gameLoop == null )	
		{
			if( resetPending )
			{
				// Cleared before the assignments, so the wipe runs once per destroy even if an
				// exception cuts it short.
				resetPending = false;
				// Restore the static game state left over from a previous session
				try
				{
				    // Every assignment sits in one try, so an exception on any line leaves the
				    // later fields untouched, and the Game is still built below regardless.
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
				    // Fresh arrays are allocated rather than cleared in place, so anything still
				    // holding an old array keeps the previous session's contents and no longer
				    // shares it with the game.
				    Actor.entityLists = new Actor[ 7 ];
				    Actor.isGameOver = false;
				    Actor.hitDetected = false;
				    // 500 rows of four ints each, all zero.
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
				    // Five slots, each set to -1.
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
				    // Dialog condition and command state are static too and would otherwise carry
				    // over between sessions just like Actor's fields.
				    DiaCondition.result = 0;
				    DiaCommandExecutor.collecting = false;
				    DiaCommandExecutor.filterId = 0;
				    // The Game statics are set back to numbers, flags, null, empty text and
				    // freshly built arrays; each null assignment drops a reference held from the
				    // previous session.
				    Game.counterA = 0;
				    Game.counterB = 0;
				    Game.counterC = 0;
				    Game.paused = false;
				    Game.valueT = 0;
				    Game.valueW = 0;
				    Game.indexX = -1;
				    Game.indexY = -1;
				    Game.flagD = false;
				    Game.valueZ = 0;
				    Game.valueB = 0;
				    Game.valueK = 0;
				    Game.flagMe = false;
				    Game.flagMi = false;
				    Game.flagMu = false;
				    Game.flagMv = false;
				    Game.valueL = 0;
				    Game.valueM = 0;
				    Game.text = "";
				    Game.timestamp = 0;
				    Game.bufferSy = null;
				    Game.bufferQb = null;
				    Game.arrayP = new int[12];
				    Game.arrayN = null;
				    Game.arrayO = new int[20];
				    Game.valueQ = 0;
				    Game.valueR = 0;
				    Game.valueS = 0;
				    Game.valueBigT = 0;
				    Game.indexU = 0;
				    Game.offsetV = 0;
				    Game.offsetW = 0;
				    Game.sizeX = 0;
				    Game.sizeY = 0;
				    Game.curZ = 0;
				    Game.cursorMode = 0;
				    Game.cursorX = 0;
				    Game.cursorY = 0;
				    Game.flagMy = false;
				    Game.selection = 0;
				    Game.menuLevel = 0;
				    // Table literals like this one are rebuilt as new arrays on each wipe, so
				    // entries changed during the last session do not survive into the next.
				    Game.presetTable = new int[] {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				    Game.flagMz = false;
				    Game.flagMF = false;
				    Game.flagMJ = false;
				    Game.flagMK = false;
				    Game.valueMA = 0;
				    Game.valueMB = 0;
				    Game.objMC = null;
				    Game.valueMD = 0;
				    Game.flagMN = false;
				    Game.bonusE = 0;
				    Game.flagMT = false;
				    Game.modeE = 0;
				    Game.valueMG = 0;
				    Game.valueMH = 17;
				    Game.dataNf = null;
				    Game.valueMI = 0;
				    Game.flagMU = false;
				    Game.flagMV = false;
				    Game.enabledNj = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true,
				            true, true, true, true, true, true, true, true, false, false, true, true, true, true, true,
				            true, true, true, true, true, true, true, true, true, true, true, true, false, true, true,
				            true, true, true, true, true};
				    Game.valueML = 0;
				    Game.objMf = null;
				    Game.valueMM = 0;
				    Game.flagMW = false;
				    Game.flagMZ = false;
				    Game.flagNa = false;
				    Game.countL = 0;
				    Game.countM = 0;
				    Game.colorN = 16777215;
				    Game.timeO = 1200;
				    Game.posP = -1;
				    Game.valueMP = -1;
				    Game.flagNw = false;
				    Game.flagNU = false;
				    Game.valueMQ = 0;
				    Game.objNe = null;
				    Game.objNl = null;
				    Game.valueMR = 0;
				    Game.objNh = null;
				    Game.objNm = null;
				    Game.objWp = null;
				    Game.objMh = null;
				    Game.objPI = null;
				    Game.objPM = null;
				    Game.arrayNk = null;
				    Game.arrayNn = null;
				    Game.arrayNo = null;
				    Game.arrayNp = null;
				    Game.arrayNq = null;
				    Game.objIY = null;
				    Game.objIZ = null;
				    Game.indexT = 0;
				    Game.valueMS = 0;
				    Game.flagNV = false;
				    Game.indexV = 0;
				    Game.valueMX = 0;
				    Game.valueMY = 0;
				    Game.valueNb = 0;
				    Game.valueNc = 0;
				    Game.valueNd = 0;
				    Game.valueNg = 0;
				    Game.valueNu = 0;
				    Game.valueNv = 0;
				    Game.valueNx = 0;
				    Game.valueNy = 0;
				    Game.valueNB = 0;
				    Game.valueND = 0;
				    Game.valueNE = 0;
				    Game.valueNF = 0;
				    Game.flagOc = false;
				    Game.objNC = null;
				    Game.objQJ = null;
				    Game.objJa = null;
				    Game.valueNG = 0;
				    Game.valueNH = 0;
				    Game.valueNI = 0;
				    Game.valueNJ = 0;
				    Game.valueNK = 0;
				    Game.valueNL = 0;
				    Game.valueNM = 0;
				    Game.valueNN = 0;
				    Game.valueNO = 0;
				    Game.valueNP = 0;
				    Game.valueNQ = 0;
				    Game.valueNR = 0;
				    Game.valueNS = 0;
				    Game.valueNT = 0;
				    Game.valueNX = 0;
				    Game.valueNY = 0;
				    Game.valueNZ = 0;
				    Game.flagOd = false;
				    Game.valueOa = 0;
				    Game.flagOe = false;
				    Game.flagOf = false;
				    Game.flagOg = false;
				    Game.objNr = null;
				    Game.objPD = null;
				    Game.objQG = null;
				    Game.objJb = null;
				    Game.objJc = null;
				    Game.objJd = null;
				    Game.valueOl = 0;
				    Game.valueOm = 0;
				    Game.valueOn = 0;
				    Game.valueOo = 0;
				    Game.valueOp = 0;
				    Game.objJe = null;
				    Game.objJf = null;
				    Game.valueOq = 0;
				    Game.objRg = null;
				    Game.valueOr = 0;
				    Game.valueOs = 0;
				    Game.valueOt = 0;
				    Game.valueOu = 0;
				    Game.valueOv = 0;
				    Game.valueOw = 0;
				    Game.valueOx = 0;
				    Game.valueOy = 0;
				    Game.flagOh = false;
				    Game.flagOi = false;
				    Game.objNW = null;
				    Game.valueOz = 0;
				    Game.valueOA = 0;
				    Game.valueOB = 0;
				    Game.valueOC = 0;
				    Game.arrayOk = null;
				    Game.valueOD = 0;
				    Game.valueOE = 0;
				    Game.valueOF = 0;
				    Game.valueOG = 0;
				    Game.valueOH = 0;
				    Game.valueOI = 0;
				    Game.valueOJ = 0;
				    Game.valueOK = 0;
				    Game.valueOL = 0;
				    Game.valueOM = 0;
				    Game.valueON = 0;
				    Game.valueOO = 0;
				    Game.valueOP = 0;
				    Game.flagOj = false;
				    Game.textSo = "";
				    Game.valueOQ = 1;
				    Game.flagOT = true;
				    Game.arrayPE = new int[] {48, 48, 48, 48};
				    // Three rows of six strings each.
				    Game.arrayTL = new String[][] {{"\\[0]", "\\[1]", "\\[2]", "\\[4]", "\\[13]", "\\[14]"}, {"\\[15]", "\\[18]", "\\[19]", "\\[20]", "\\[21]", "\\[22]"}, {"\\[24]", "\\[25]", "\\[26]", "\\[27]", "\\[28]", "\\[29]"}};
				    Game.dialogOpen = false;
				    Game.currentRoom = -1;
				    Game.cameraTargetId = -1;
				    Game.gamePaused = false;
				    Game.player = null;
				    Game.selectedSlot = -1;
				    Game.selectedChoice = -1;
				    Game.dialogTag = "xxx";
				    int[] defaultOrder = {0, 1, 2, 3, 4};
				    Game.blockedGrid = null;
				    Game.auxData = null;
				    Game.flagOU = false;
				    Game.flagOV = false;
				    Game.flagOW = false;
				    Game.valueOR = 0;
				    Game.valueOS = 0;
				    Game.valuePk = 0;
				    Game.valuePl = 0;
				    Game.valuePm = 0;
				    Game.valuePn = 0;
				    Game.objVl = null;
				    Game.valuePo = 0;
				    Game.valuePp = 1;
				    Game.valuePq = 0;
				    Game.flagOX = false;
				    Game.valuePr = 0;
				    Game.valuePs = 0;
				    Game.valuePt = 0;
				    Game.flagOY = true;
				    Game.valuePu = 0;
				    Game.valuePv = 0;
				    Game.valuePw = 0;
				    Game.valuePx = 0;
				    Game.valuePy = -1;
				    Game.arrayPF = new int[4];
				    Game.valuePz = -1;
				    Game.flagOZ = false;
				    Game.flagPa = false;
				    Game.flagQZ = false;
				    Game.valuePA = 0;
				    Game.valuePB = 0;
				    Game.textTD = "";
				    Game.textUI = "";
				    Game.objVg = null;
				    Game.objJg = null;
				    Game.valuePC = 0;
				    Game.valuePO = 0;
				    Game.valuePP = 0;
				    Game.valuePQ = 0;
				    Game.valuePR = 0;
				    Game.valuePS = 0;
				    Game.flagRa = false;
				    Game.valuePT = 0;
				    Game.valuePV = 0;
				    Game.valueQa = 0;
				    Game.valueQd = 0;
				    Game.objJh = null;
				    Game.valueQf = 0;
				    Game.valueQh = 0;
				    Game.valueQi = 0;
				    Game.valueQm = 0;
				    Game.valueQn = 0;
				    Game.valueQo = 0;
				    Game.valueQp = 0;
				    Game.valueQq = 0;
				    Game.valueQr = 0;
				    Game.valueQs = 0;
				    Game.valueQt = 234;
				    Game.valueQu = 160;
				    // Twelve rows, each starting with its own index 0 to 11, followed by four -500
				    // entries and two 0 entries.
				    Game.arrayQl = new int[][] {{0, -500, -500, -500, -500, 0, 0}, {1, -500, -500, -500, -500, 0, 0}, {2, -500, -500, -500, -500, 0, 0}, {3, -500, -500, -500, -500, 0, 0}, {4, -500, -500, -500, -500, 0, 0}, {5, -500, -500, -500, -500, 0, 0}, {6, -500, -500, -500, -500, 0, 0}, {7, -500, -500, -500, -500, 0, 0}, {8, -500, -500, -500, -500, 0, 0}, {9, -500, -500, -500, -500, 0, 0}, {10, -500, -500, -500, -500, 0, 0}, {11, -500, -500, -500, -500, 0, 0}};
				    Game.objJi = null;
				    Game.valueQv = 0;
				    Game.valueQw = 0;
				    Game.flagRb = false;
				    Game.valueQR = 0;
				    Game.flagRc = false;
				    Game.objUr = null;
				    Game.objPG = null;
				    Game.objPH = null;
				    Game.objPJ = null;
				    Game.objUs = null;
				    Game.objPN = null;
				    Game.valueQx = 0;
				    Game.valueQy = 0;
				    Game.valueQz = 0;
				    Game.valueQA = 0;
				    Game.valueQB = 0;
				    Game.valueQC = 0;
				    Game.objJj = null;
				    Game.objJk = null;
				    Game.valueQD = 0;
				    Game.objJl = null;
				    Game.objPK = null;
				    Game.objJm = null;
				    Game.objJn = null;
				    Game.valueQE = -1;
				    Game.valueQF = 0;
				    Game.objJo = null;
				    Game.valueQL = 0;
				    Game.valueQM = 0;
				    Game.valueQN = 0;
				    Game.objSV = null;
				    Game.objJp = null;
				    Game.objVG = null;
				    Game.valueQO = 0;
				    Game.valueQP = 0;
				    Game.valueQQ = 0;
				    Game.objPL = null;
				    Game.valueQS = 0;
				    Game.objQH = null;
				    Game.objTZ = null;
				    Game.valueQT = 0;
				    Game.flagRl = false;
				    Game.objQI = null;
				    Game.objUa = null;
				    Game.valueQU = 0;
				    Game.flagRm = false;
				    Game.valueQV = 0;
				    Game.objVm = null;
				    Game.objDC = null;
				    Game.valueQW = 0;
				    Game.valueQX = 0;
				    Game.flagRn = false;
				    Game.valueQY = 0;
				    Game.valueRf = 0;
				    Game.valueRk = 0;
				    Game.arrayPX = new int[] {37, 32, 33};
				    Game.flagRB = true;
				    Game.valueRo = 0;
				    Game.valueRp = 0;
				    Game.valueRq = 0;
				    Game.valueRr = 0;
				    Game.valueRs = 0;
				    Game.valueRt = 0;
				    Game.textVn = "";
				    Game.flagRW = false;
				    Game.valueRu = 0;
				    Game.valueRv = 0;
				    Game.flagSa = false;
				    Game.valueRw = 0;
				    Game.flagSb = false;
				    Game.flagSc = false;
				    Game.valueRx = 0;
				    Game.objSk = null;
				    Game.objJq = null;
				    Game.objJr = null;
				    Game.objJs = null;
				    Game.objJt = null;
				    Game.objJu = null;
				    Game.objJv = null;
				    Game.objWq = null;
				    Game.objWt = null;
				    Game.objWu = null;
				    Game.flagSd = false;
				    Game.valueRy = 0;
				    Game.flagSe = false;
				    Game.flagSf = false;
				    Game.valueRD = 0;
				    Game.valueRE = 0;
				    Game.valueRF = 0;
				    Game.valueRJ = 0;
				    Game.valueRK = 0;
				    Game.valueRL = 0;
				    Game.flagSg = false;
				    Game.valueRM = 0;
				    Game.flagSi = false;
				    Game.flagSm = false;
				    Game.valueRN = 0;
				    Game.objVo = null;
				    Game.objVp = null;
				    Game.valueRO = 0;
				    Game.valueRP = 0;
				    Game.valueRQ = 0;
				    Game.flagSn = true;
				    Game.objVq = null;
				    Game.objWN = null;
				    Game.objWw = null;
				    Game.objQk = null;
				    Game.indexRR = -1;
				    Game.flagSD = false;
				    Game.flagSE = false;
				    Game.flagSF = false;
				    Game.flagSG = false;
				    Game.valueRS = 0;
				    Game.valueRT = 0;
				    Game.valueRU = 0;
				    Game.valueRV = 0;
				    Game.flagSN = false;
				    Game.flagST = false;
				    Game.flagTe = false;
				    Game.flagTl = false;
				    Game.valueRY = 0;
				    Game.flagTm = false;
				    Game.valueRZ = 0;
				    Game.flagTn = false;
				    Game.valueSp = 0;
				    Game.valueSu = 0;
				    Game.flagTo = true;
				    Game.valueSv = 0;
				    Game.objRd = null;
				    Game.flagTr = false;
				    Game.valueSw = 0;
				    Game.objJw = null;
				    Game.valueSB = 0;
				    Game.valueSC = 0;
				    Game.valueSH = 0;
				    Game.indexSI = -1;
				    Game.valueSJ = 0;
				    Game.valueSK = 0;
				    Game.flagTs = false;
				    Game.flagTw = false;
				    Game.valueSL = 0;
				    Game.flagTy = false;
				    Game.valueSM = 0;
				    Game.valueSO = 0;
				    Game.flagUb = false;
				    Game.flagVE = false;
				    Game.valueSP = 0;
				    Game.valueSQ = 0;
				    Game.valueSR = 0;
				    Game.valueSS = 0;
				    Game.valueSU = 0;
				    Game.flagVH = false;
				    Game.flagUe = false;
				    Game.valueSW = 0;
				    Game.valueSX = 0;
				    Game.valueSY = 0;
				    Game.flagUi = false;
				    Game.valueSZ = 0;
				    Game.valueTa = 0;
				    Game.valueTg = 0;
				    Game.valueTh = 0;
				    Game.flagYu = false;
				    Game.flagUU = false;
				    Game.objLI = null;
				    Game.flagYx = false;
				    Game.valueTi = 0;
				    Game.valueTj = 0;
				    Game.objRe = null;
				    Game.valueTk = 0;
				    Game.objTJ = null;
				    Game.valueTp = 0;
				    Game.valueTq = 0;
				    Game.indexTt = -1;
				    Game.indexTu = -1;
				    Game.objRz = null;
				    Game.flagYD = false;
				    Game.flagYE = false;
				    Game.flagYK = false;
				    Game.objUL = null;
				    Game.objUV = null;
				    Game.arrayRA = new int[4];
				    Game.flagYL = false;
				    Game.objJx = null;
				    Game.objJy = null;
				    Game.valueTv = 0;
				    Game.valueTx = 0;
				    Game.valueTA = 0;
				    Game.valueTC = 0;
				    Game.valueTE = 0;
				    Game.valueUc = 0;
				    Game.valueUf = 0;
				    Game.flagYO = false;
				    Game.objJz = null;
				    Game.objJA = null;
				    Game.indexUg = -1;
				    Game.valueUn = 0;
				    Game.flagYW = false;
				    Game.flagYY = false;
				    Game.flagYZ = false;
				    Game.arrayYa = new boolean[7];
				    Game.objJB = null;
				    Game.indexUD = -1;
				    Game.indexUE = -1;
				    Game.indexUF = -1;
				    Game.indexUH = -1;
				    Game.flagZa = true;
				    Game.timestampUd = 0;
				    Game.timestampUl = 0;
				    Game.valueUT = 0;
				    Game.valueVF = 0;
				    Game.indexVI = -1;
				    Game.flagZe = false;
				    Game.valueVJ = 0;
				    Game.flagZf = false;
				    Game.flagZg = false;
				    Game.flagZh = false;
				    Game.flagZi = false;
				    Game.flagZj = true;
				    Game.valueWC = 0;
				    Game.flagZk = false;
				    Game.valueWD = 0;
				    Game.valueWE = 0;
				    Game.flagZl = true;
				    Game.objTG = null;
				    Game.valueWF = 0;
				    Game.valueWG = 0;
				    Game.flagZr = false;
				    Game.valueWH = 0;
				    Game.flagZw = false;
				    Game.valueWI = 0;
				    Game.valueWK = 0;
				    Game.valueWL = 0;
				    Game.valueWM = 0;
				    Game.valueLA = 0;
				    Game.valueLE = 0;
				    Game.valueUk = 0;
				    Game.valueUm = 0;
				    Game.arraySt = new int[] {80, 400, 200, 350, 720, 80};
				    Game.valueUp = 0;
				    Game.valueUq = 0;
				    Game.objTK = null;
				    Game.fallbackRoom = -1;
				    Game.activeEventId = -1;
				    Game.targetIndex = -1;
				    // The screen size here is fixed at 240 by 320, unlike MathUtil's screen size
				    // below, which is copied from GameConfig.
				    Game.screenWidth = 240;
				    Game.screenHeight = 320;
				}
				catch( Exception e )
				{
				    new StringBuffer( "#----------------Exception reset:" ).append( e );
				}
			}

			final Game game;
			// Stored both in the static field, so later callbacks find it, and in a final local
			// that the scheduling code below hands on.
			gameLoop = game = new Game( this, ClassicControlManager.obtain( this ) );
			
			// This setup runs only while initState is negative. Setting it to 0 below makes later
			// passes skip it, so a Game built after a destroy reuses the screen size, buffers and
			// Random already in MathUtil unless initState is negative again by then.
			if( MathUtil.initState < 0 )
			{
				// MathUtil's screen size is taken from GameConfig and copied only during this
				// one-time setup.
				MathUtil.screenWidth = GameConfig.width;
				MathUtil.screenHeight = GameConfig.height;

				if( GameConfig.useBuffers )
				{
					// Two separate byte arrays of bufferSize bytes each, allocated only when
					// GameConfig.useBuffers is set; otherwise bufferA and bufferB keep whatever
					// they held.
					MathUtil.bufferA = new byte[MathUtil.bufferSize];
					MathUtil.bufferB = new byte[MathUtil.bufferSize];
				}
				
				// One time value seeds the Random, which is created when absent or reseeded when
				// present, so each setup starts a sequence tied to the current millisecond.
				long currentTimeMillis = System.currentTimeMillis();

				if( MathUtil.random == null )
					MathUtil.random = new Random( currentTimeMillis );
				else
					MathUtil.random.setSeed( currentTimeMillis );
				
				// Marked done before the Game is scheduled or started.
				MathUtil.initState = 0;

				// In synchronous mode the Game is handed to ClassicControlManager as its pending
				// runnable, but only when MathUtil.worker exists; with a null worker, nothing
				// schedules it here.
				if( GameConfig.runSynchronously )
				{
					if( MathUtil.worker != null )
						ClassicControlManager.setPendingRunnable( game );
				}
				else
				{
					// Otherwise the Game runs on a new thread of its own, started right away; this
					// Thread constructor requires Game to be a Runnable.
					new Thread( game ).start();
				}
			}
		}

		// Runs on every start, whether the Game was just built or kept from before. gameLoop
		// cannot be null here, because the block above assigns it whenever it was null.
		gameLoop.update();
	}
	
	@Override
	public final void onPause()
	{            
		// Superclass handling comes first, then MathUtil.update. Nothing here stops the Game or
		// clears gameLoop, so a later onStart resumes the same Game.
		super.onPause();
		MathUtil.update();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Set unconditionally, so the next onStart that builds a Game wipes the statics first,
		// even when no Game existed at destroy time.
		resetPending = true;
		
		// Skips MathUtil.release when no Game was built or it has already been dropped.
		if( gameLoop != null)
		{
			MathUtil.release();
			// Clearing the field is what makes the next onStart construct a new Game instead of
			// only calling update.
			gameLoop = null;
		}
	}
}
