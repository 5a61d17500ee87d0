package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import app.ui.graphics.Image;

public final class PursuitMiniGame extends GameCanvas
	implements GameCallback
{

	public static SpriteSheet mainTileset;
	public static SpriteSheet overlayBank;
	public static SpriteSheet portraitSheet;
	public static SpriteSheet leftIndicator;
	public static GameObject entityLists[];
	public static GameObject crowdEntities[];
	public static GameObject crowdFront[];
	public static GameObject crowdBack[];
	public static int screenState;
	public static GameObject cursorSprite;
	public static CachingScriptRunner activeScript;
	public static GameObject spareSprite;
	public static GameObject opponentObj;
	public static GameObject characterSheet;
	public static Image imageSet[];
	public static SpriteSheet sheetBank[];
	public static SpriteSheet activeItem;
	public static SpriteSheet hudSheet;
	static GameObject spareSprites[];
	static GameObject enemyGroup[];
	public static GameObject partnerObj;
	public static GameObject activeLogic;
	private static GameObject hudSprites[];
	private static GameObject bannerSprites[];
	private static GameObject bonusItems[];
	private static GameObject cardSprites[];
	public static GameObject currentSprite;
	public static GameObject playerUnit;
	public static GameObject lastSelected;
	static GameObject boss;
	static GameObject ballSprite;
	static MediaLayerPlayer animator;
	static GameObject portraits[];
	private static GameObject enemies[];
	private static GameObject allies[];
	public static GameObject goalSprite;
	public static Image backdropImage;
	public static int hudTimer;
	public static int hudDelay;
	public static int hudBlink;
	static int queueHead;
	static int queueTail;
	public static int whiteFlash;
	public static int bonusPendingCount;
	public static int selectedIndex;
	public static boolean flashToggle;
	public static boolean paused;
	static int layoutGrid[][];
	public static int tickCounter;
	public static int recentRandoms[];
	public static int flashTimer;
	public static int scrollOffset;
	public static int itemCount;
	public static int visibleRows;
	public static int menuHeight;
	public static int markerX;
	public static int markerY;
	public static int cursorY;
	public static int animTimer;
	public static int menuMode;
	public static boolean closing;
	public static int cursorX;
	public static int gameMode;
	public static int nextScreen;
	public static int animFrame;
	public static boolean entering;
	public static int animState;
	public static int phase;
	public static int frameCounter;
	public static int fontStyle;
	public static int mapIndex;
	public static int fadeTimer;
	public static String message;
	public static int pointerX;
	public static int pointerY;
	public static boolean debugLogging;
	public static int cycleCount;
	public static int pendingValue;
	public static int flags;
	public static boolean hudRefreshFlag;
	public static int bufferHeight;
	public static int labelX;
	public static boolean cinematicRunning;
	static int cinematicCount;
	static int queueSize;
	static int queueCursor;
	public static int actionCount;
	public static boolean active;
	public static boolean bonusShown;
	public static boolean actionFlag;
	public static boolean bonusUnlocked;
	public static int bannerPhase;
	public static int bannerTimer;
	public static boolean bonusPending;
	public static int slotValues[];
	public static int slotLimits[];
	public static boolean skipRequested;
	public static boolean showDrag;
	public static boolean defaultPending;
	public static String playerName;
	public static int scoreValue;
	public static boolean eventInProgress;
	public static boolean fastMode;
	public static int phase2;
	public static String currentName;
	public static int fillColor;
	public static int barX;
	public static int barY;
	public static int barScale;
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
	public static Image gridTile;
	public static int selectedSlot;
	public static int activeEnemies;
	public static int leftSpawnTimer;
	public static boolean movingRight;
	public static int rightSpawnTimer;
	public static int prevLane;
	public static int laneIndex;
	static short spawnDelays[];
	public static byte laneStates[];
	public static int aimSpeed;
	static short spawnOffsets[];
	public static byte itemStates[];
	static boolean slotUsed[];
	public static int itemIds[];
	public static byte itemCounts[];
	static byte itemFlags[];
	static int itemPositionsX[];
	static int itemPositionsY[];
	static int itemSpeeds[];
	static int itemTimers[];
	static int itemFrames[];
	public static int colorR;
	public static int colorB;
	public static boolean bonusActive2;
	public static int itemSpacing;
	public static int itemPadding;
	public static int promptX;
	public static int promptY;
	public static int drawY;
	public static int easeTimer;
	public static int idleTimer;
	public static int hintStep;
	public static int displayOffset;
	public static int activeItemIndex;
	public static int cursorColumn;
	public static int cursorRow;
	public static int columnCount;
	public static int rowCount;
	public static int gridX;
	public static int gridY;
	public static int cellWidth;
	public static int cellHeight;
	public static int gridScroll;
	static int repeatCount;
	static int activeCount;
	public static boolean hintVisible;
	public static boolean actionLocked;
	public static boolean blocked;
	public static boolean overflowing;
	public static boolean resetPending;
	public static boolean layoutDone;
	public static boolean levelStarted;
	public static int bonusCount;
	static boolean dirty;
	static boolean needsRedraw;
	static boolean inputLocked;
	static boolean waitingForInput;
	public static boolean bonusAwarded;
	public static boolean canRetry;
	public static boolean exiting;
	static boolean paletteFlag;
	public static int levelData[][];
	public static int currentLevel;
	public static int levelIndex;
	public static int listCount;
	public static int magicSeed;
	public static int choice;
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
	static int dragX;
	static int dragY;
	static int dragStartX;
	static int dragStartY;
	static int dragDistance;
	static int touchHistory[];
	public static boolean alive;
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
	static int shakeTimer;
	public static int hits;
	public static int comboTimer;
	public static int fadeAlpha;
	public static int textX;
	public static int textY;
	public static int bonusTimer;
	public static String rankText;
	public static Image borderTile;
	public static Image backgroundImage;
	public static short scoreTable[];
	public static int bonusStep;
	public static int stageState;
	public static int stageTimer;
	public static int stageScroll;
	public static int stageCounter;
	public static int stageDelta;
	public static int nextState;
	public static int pendingScore;
	public static int paletteIndex;
	static int progressMax;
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
	public static int comboCount;
	public static int maxCombo;
	public static int waveTimer;
	public static int waveIndex;
	public static int waveCount;
	public static int cooldown;
	public static int cameraFocusX;
	public static int rankThresholds[];
	public static boolean rankShown;
	public static int rankScores[];
	public static int rankIndex;
	public static int rankTimer;
	public static int rankX;
	public static int resultState;
	public static int resultTimer;
	public static int resultScore;
	public static int resultBonus;
	public static int resultTotal;
	public static int resultX;
	public static int resultY;
	public static int resultStep;
	public static int resultCount;
	public static int resultDelay;
	public static int cameraFocusY;
	public static int cameraX;
	public static int cameraY;
	public static boolean cameraLocked;
	public static int cameraTargetX;
	public static int cameraTargetY;
	public static boolean choiceMade;
	public static boolean choiceConfirmed;
	public static boolean choiceLocked;
	public static int choiceValues[];
	static int choiceCount;
	public static String choiceLabel;
	static int pickType;
	public static boolean answerCorrect;
	public static boolean answerShown;
	public static boolean answerPending;
	static int answerTimer;
	static int questionIndex;
	static int questionCount;
	static int questionTimer;
	public static int pickResult;
	public static int answerOrder[];
	public static int bonusScore;
	public static int bonusMultiplier;
	public static boolean bonusActive;
	public static boolean bonusVisible;
	public static boolean bonusCollected;
	public static int bonusX;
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
	public static int equippedCount;
	public static boolean menuOpen;
	public static boolean menuClosing;
	public static boolean menuLocked;
	public static boolean menuChanged;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public static int maxLevel;
	public static boolean tutorialShown;
	public static int sampleSize;
	static Image glowImages[];
	public static boolean bonusUnlocked2;
	public static boolean saveRequested;
	public static String saveName;
	public static int currencyMode;
	public static long lastSaveTime;
	public static short scriptValues[];
	public static int statValues[];
	public static int statIndex;
	public static int queuedAction;
	public static int fillColor2;
	public static int elapsedTime;
	public static byte currentChar;
	public static int characterId;
	public static String caption;
	public static int fontWidths[];
	public static int charOffsets[][];
	public static int glyphRects[][];
	public static int textureId;
	public static int textColors[];
	public static int textShadows[];
	public static int textOffsets[];
	public static boolean textWrapped;
	public static int menuState;
	public static int iconId;
	public static int lastIconId;
	public static int savedIndex;
	public static int levelNo;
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
	private static byte eventFlags[];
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
	public static int posX;
	public static int posY;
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
	public static int frameDelay;
	/**
	 * Every row has seven columns. Whenever the fifth column is 0 the last column is -1, and
	 * whenever it is 1 the last column holds a real value. Keep this pairing when adding rows.
	 * There are 14 rows, the same count as resourceNames and resourceCounts.
	 */
	private static int characterLayouts[][] = {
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
	public static int frameOffsets[] = {
		0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 
		0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 
		3, 0, 0, 0, 0, 0
	};
	/**
	 * Five rows of three values. The third value is 20 in the first three rows and drops to 12 and
	 * 11 in the last two.
	 */
	private static int arcParams[][] = {
		{-63, 137, 20}, {-67, 145, 20}, {-47, 104, 20}, {-22, 34, 12}, {-14, 13, 11}
	};
	private static int pulseSizes[];
	private static int colorRamps[];
	private static int operatorPairs[][];
	private static String operatorSymbols[];
	private static int operandRanges[][];
	private static int resultRanges[][];
	private static int slideTargets[];
	private static int barLayouts[][];
	private static int tierRanges[][];
	private static int sceneTransitions[][];
	private static int shakeOffsets[];
	public static int lastKey;
	public static int heldKey;
	public static boolean keyLocked;
	public static int keyStates[];
	public static int touchXs[];
	public static int touchYs[];
	private static int outfitFrames[];
	private static int accessoryFrames[];
	private static int toggleValues[];
	private static int slotOrder[];
	private static int poseFrames[];
	private static int dialogStringIds[];
	private static int menuStringIds[];
	private static int placeholderStringIds[];
	private static int locationStringIds[];
	private static int confirmStringIds[];
	private static int softKeyFrames[];
	private static int tipStringIds[];
	private static int portraitRect[];
	private static int galleryFrames[];
	private static int permutation[];
	public static MediaLayerPlayer mediaPlayers[];
	static boolean mediaLoaded;
	static int tileMap[][];
	public static int collisionMap[][];
	/**
	 * Holds eight frames, while pieceCount starts at 6. Index reads bounded by pieceCount stay
	 * inside the array as long as pieceCount is at most 8.
	 */
	public static final int pieceFrames[];
	public static int pieceCount;
	static int pieceIndex;
	static int pieceTimer;
	static GameObject cinematicActors[];
	static GameObject cinematicProps[];
	static int cinematicStep;
	static CachingScriptRunner dialogBoxes[];
	static int cinematicFrames[];
	static GameObject cinematicCamera;
	static GameObject cinematicExtras[];
	static int cinematicTarget;
	static GameObject cinematicLeader;
	static GameObject cinematicFollower;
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
	public static int clipRect[];
	public static int popupArgs[];
	public static short scriptVars[];
	private static int mapLocations[][];
	public static final String packNames[];
	public static final int packIcons[];
	public static final String resourceNames[];
	public static final int resourceCounts[];
	private static String spritePaths[];
	private static int spriteGroups[];
	private static int spriteVariants[];
	private static String clipPaths[];
	private static String clipAltPaths[];
	public static final int clipCounts[];
	private static String extraClipPaths[];
	private static int clipModes[];

	/**
	 * These statics belong to the class, not to one instance, and keep their values across
	 * instances. The constructor therefore resets the ones it needs each time a canvas is built.
	 */
	PursuitMiniGame(Object owner, Object context)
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
		GameObject gameobject = GameObject.layerHeads[1];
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
	 * pieceFrames, packNames, packIcons, resourceNames, resourceCounts and clipCounts must each be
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
		colorRamps = (new int[] {
			21, 299, 198, 16770651, 16770651, 16770651, 16770651, 16770651, 16759631, 16753920, 16753920, 
			16753920, 16759631, 16770651, 16770651, 16770651, 16770651, 16770651, 16759631, 16753920, 16753920, 
			16753920, 16759631, 9, 10, 217, 1485824, 7986944, 10420028, 7986944, 7986944, 7986944, 7986944, 7986944, 
			5620480, 1485824, 1485824, 7986944, 10420028, 7986944, 7986944, 7986944, 7986944, 7986944, 5620480, 
			1485824, 21, 23, 198, 10682625, 16749214, 16749214, 16749214, 15930379, 15930379, 15930379, 15930379, 
			10682625, 6885376, 5620480, 10420028, 10420028, 10420028, 7986944, 7986944, 7986944, 7986944, 5620480, 
			1485824
		});
		operatorPairs = (new int[][] {
			{-1, -1}, {2, 5}, {1, 4}, {0, 3}
		});
		// Four operators in the order +, -, *, /. operatorPairs, operandRanges and resultRanges
		// each hold four rows as well, so a new operator needs a row in every one of them.
		operatorSymbols = (new String[] {
			"+", "-", "*", "/"
		});
		operandRanges = (new int[][] {
			{1, 99}, {2, 100}, {2, 50}, {4, 100}
		});
		resultRanges = (new int[][] {
			{1, 100}, {1, -1}, {2, 100}, {2, -1}
		});
		slideTargets = (new int[] {
			120, 360, 120, -40, 120, -40, 120, -40, 120, -40, 
			120, -40
		});
		barLayouts = (new int[][] {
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
			0 << GameConfig.fixedPointShift, -21 << GameConfig.fixedPointShift, 6 << GameConfig.fixedPointShift,
			-10 << GameConfig.fixedPointShift, 19 << GameConfig.fixedPointShift, -8 << GameConfig.fixedPointShift,
			10 << GameConfig.fixedPointShift, 2 << GameConfig.fixedPointShift, 13 << GameConfig.fixedPointShift,
			17 << GameConfig.fixedPointShift, 0 << GameConfig.fixedPointShift, 11 << GameConfig.fixedPointShift,
			-13 << GameConfig.fixedPointShift, 17 << GameConfig.fixedPointShift, -10 << GameConfig.fixedPointShift,
			2 << GameConfig.fixedPointShift, -19 << GameConfig.fixedPointShift, -8 << GameConfig.fixedPointShift,
			-6 << GameConfig.fixedPointShift, -10 << GameConfig.fixedPointShift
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
		accessoryFrames = (new int[] {
			189, 191, 188, 192, 190, 193, 187
		});
		toggleValues = (new int[] {
			0, 1
		});
		slotOrder = (new int[] {
			0, 1, 2, 3, 4
		});
		poseFrames = (new int[] {
			95, 68, 69, 60, 73
		});
		// These ids step by three, from 785 to 869, across 29 entries. tipStringIds below steps by
		// two from 1224 to 1264 (21 entries), and menuStringIds runs consecutively from 563 to
		// 575.
		dialogStringIds = (new int[] {
			785, 788, 791, 794, 797, 800, 803, 806, 809, 812, 
			815, 818, 821, 824, 827, 830, 833, 836, 839, 842, 
			845, 848, 851, 854, 857, 860, 863, 866, 869
		});
		menuStringIds = (new int[] {
			563, 564, 565, 566, 567, 568, 569, 570, 571, 572, 
			573, 574, 575
		});
		placeholderStringIds = (new int[] {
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
		softKeyFrames = (new int[] {
			6, 7
		});
		tipStringIds = (new int[] {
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
		pieceFrames = (new int[] {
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
		// Sized from GameConfig.scriptVarCount, so the number of script variables is set there and
		// not here.
		scriptVars = new short[GameConfig.scriptVarCount];
		// Seven rows of five values. The first and last rows are identical, and only the fifth row
		// has a non-zero last column.
		mapLocations = (new int[][] {
			{11, 2, 535, 215, 0}, {11, 4, 159, 405, 0}, {11, 3, 382, 339, 0}, {14, 9, 140, 233, 0},
			{11, 5, 1070, 250, 10}, {11, 2, 705, 175, 0}, {11, 2, 535, 215, 0}
		});
		// packNames and packIcons run in parallel, with seven entries each. Entries 0 and 1 pair
		// an empty name with icon -1.
		packNames = (new String[] {
			"", "", "/SKINNYGUY_MM", "/SKINNYGIRL_MM", "/CHUBBYGIRL_MM", "/STRONGGUY_MM", "/GIANTGUY_MM"
		});
		packIcons = (new int[] {
			-1, -1, 51, 55, 9, 34, 3
		});
		// resourceNames and resourceCounts both have 14 entries and must stay the same length.
		resourceNames = (new String[] {
			"/13", "/14", "/15", "/16", "/17", "/18", "/19", "/20", "/21", "/22", 
			"/23", "/24", "/25", "/26"
		});
		resourceCounts = (new int[] {
			5, 3, 2, 3, 3, 2, 2, 5, 2, 1, 
			2, 3, 3, 1
		});
		spritePaths = (new String[] {
			"/44", "/45", "/46", "/47", "/48", "/49", "/50", "/51", "/52", "/53", 
			"/54", "/55", "/56", "/57", "/58", "/59", "/60", "/61"
		});
		spriteGroups = (new int[] {
			-1, 0, 0, 4, 0, 1, 0, 0, 2, 1
		});
		spriteVariants = (new int[] {
			-1, -1, -1, -1, -1, 3, -1, -1, -1, 3
		});
		// "null" here is a four-character string literal, not a null reference, so a check against
		// null does not catch it. clipPaths, clipAltPaths, clipCounts and extraClipPaths all have
		// ten entries.
		clipPaths = (new String[] {
			"null", "/33", "/34", "/35", "/36", "/37", "/39", "/40", "/41", "/42"
		});
		// These ten paths are the same as the first ten entries of spritePaths.
		clipAltPaths = (new String[] {
			"/44", "/45", "/46", "/47", "/48", "/49", "/50", "/51", "/52", "/53"
		});
		// A count of 2 appears exactly at indices 5 and 9. These are the same indices where
		// extraClipPaths has a real path ("/38", "/43") and spriteVariants holds 3.
		clipCounts = (new int[] {
			1, 1, 1, 1, 1, 2, 1, 1, 1, 2
		});
		extraClipPaths = (new String[] {
			"null", "null", "null", "null", "null", "/38", "null", "null", "null", "/43"
		});
		// This array has 13 entries, three more than the other clip arrays. The extra trailing
		// entries are all -1.
		clipModes = (new int[] {
			-1, 2, 2, 2, 2, 3, 2, 2, 4, 4, 
			-1, -1, -1
		});
	}
}
