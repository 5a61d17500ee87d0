/*
 * Builds the game-selection screen. It is an activity whose pager shows the games, with buttons to
 * play the selected game, launch the engine, or open settings. In onCreate it lays out the views,
 * scales them to the display, loads the UI sounds, and then may show a license, update or ban
 * dialog. Every dialog goes through the shared static currentDialog, which onDestroy dismisses. A
 * 600 ms debounce on lastClickTime is shared by onClick and onBackPressed. Window-focus changes
 * count launches toward launchThreshold and start or stop the looping G-button animation that
 * buildButtonAnimation produces.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.activity.BuildInfo;
import com.solsatra.tracking.client.AnalyticsTracker;
import com.solsatra.sdk.engine.GameEngine;
import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GLoftHUHS;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.GameEntry;
import com.solsatra.eve.client.EveService;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Handles clicks for the play, settings and G buttons itself through onClick. It also acts as the
 * shared touch listener, which only vibrates on press and lets the click still go through.
 */
public class SelectGameActivity extends android.support.v4.app.FragmentActivity
        implements View.OnClickListener, View.OnTouchListener
{
    // orientation and version are read here; the results are not used
    static {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        if (AppFlags.screenOrientation.compareTo("sensorLandscape") != 0 || widthPixels >= heightPixels) {
            AppFlags.screenOrientation.compareTo("portrait");
        }
        String version = BuildInfo.VERSION;
    }

	public static android.support.v4.app.FragmentActivity activeActivity;
    /**
     * Uptime in milliseconds of the last click or back press, whether or not it was accepted.
     * onClick and onBackPressed compare each new event against it to debounce.
     */
    private long lastClickTime;
    /**
     * The most recent dialog opened by this screen (quit, update or ban). Each new dialog
     * overwrites the reference, so onDestroy can dismiss only the latest one.
     */
    public static Dialog currentDialog;

    public static TextView playLabel;
    private android.support.v4.view.PagerAdapter pagerAdapter;
    /**
     * Display width and height in pixels, taken in onCreate. Dialog sizes are computed as
     * fractions of screenWidth.
     */
    private static float screenWidth, screenHeight;
    /**
     * Update code copied from AutoUpdate.getStatus by readUpdateStatus: 1 to 5 as returned, any
     * other value becomes 0. handleUpdateStatus resets it to 0 once it has acted.
     */
    private static int pendingUpdateStatus;
    /**
     * Set by handleUpdateStatus after it handles a non-zero status. From then on, onCreate and
     * onResume stop re-reading the update status.
     */
    private static boolean updateDialogWasShown;
    private static ImageView aboutImage;

	public static ImageButton playButton, gameButton;
	private static ImageButton settingButton;
    public static AnimationDrawable buttonAnimation;
    public static AnimationDrawable gameButtonAnimation;
    private static TextView moreGameLabel;
    /**
     * Text size of the more-games label in sp, derived once in onCreate from its layout pixel
     * size. The back dialog and onResume adjust from this base.
     */
    private static int moreGameTextSize;
    ViewPager splashPager;
    int pagerCenterPosition;
    ImageView leftArrow, rightArrow, splashImage;
    TextView gameNameLabel;
    
    /**
     * Tells onWindowFocusChanged to start the G-button animation. It is cleared on pause, on focus
     * loss and when the play button is pressed.
     */
    public static boolean needDrawAnim = false;
    /**
     * Starts true, so the first pass in onCreate reads the status before deciding.
     * readUpdateStatus sets it to whether the pending code is non-zero.
     */
    private static boolean needShowUpdateDialog = true;
    public static int frameRateLimit;
    public static int sharedState;

	// sound vars
    public static MediaPlayer swipeSound = new MediaPlayer();
	private static MediaPlayer openingSound = new MediaPlayer();
    public static MediaPlayer backSound = new MediaPlayer();
	public static MediaPlayer browseSound = new MediaPlayer();
	public static MediaPlayer confirmSound = new MediaPlayer();
	private static MediaPlayer gamePlaySound = new MediaPlayer();
    public static MediaPlayer abxyButtonSound = new MediaPlayer();
    public static MediaPlayer dpadButtonSound = new MediaPlayer();
    public static MediaPlayer lrButtonSound = new MediaPlayer();
    public static MediaPlayer startButtonSound = new MediaPlayer();
    public static boolean soundEnabled = true;
    public static boolean updateRequired = false;
    private static boolean showBanner = true; 
    public static boolean pendingFlag = false;
    /** Last scroll state of the game pager (ViewPager.SCROLL_STATE_*). */
    static int displayIndex;
    /** Whether the info popup is up. */
    boolean popupShown = false;
    /** Set by a game's Start button, before and after it opens the quit dialog. */
    public static boolean gameLaunched, launchCompleted;

    /**
     * Plays a prepared clip only while soundEnabled is true. Any exception from start is printed
     * and swallowed, so a player whose asset failed to load never breaks the caller.
     */
    public static void playSound(MediaPlayer sound) {
    	
        if ( soundEnabled ) {
        	try {
        		sound.start();
        	}
        	catch( Exception e ) {
        		e.printStackTrace();
        	}
        }
    }
    
	/**
	 * Number of games; the pager position is reduced modulo this value to pick the selected game.
	 */
	final static int gameCount = GameConfig.gameIds.length;
    final static int[] seekBarIds;
    static {
        seekBarIds = (new int[] {
            R.id.seek_bar_1, R.id.seek_bar_2, R.id.seek_bar_3, R.id.seek_bar_4, R.id.seek_bar_5
        });
    }
    
    final static int[] gameNameIds;
    static {
        gameNameIds = (new int[] {
            R.string.game_name_3, R.string.game_name_4, R.string.game_name_5, R.string.game_name_2, R.string.game_name_1
        });
        
        String name[] = null;
        String homePage[] = null;
        name = GameConfig.gameNames;
        homePage = GameConfig.gameHomePages;
    }
    
    /**
     * Counts G-button presses and focus losses. It is reset to 0 whenever it reaches
     * launchThreshold.
     */
    private static int launchCounter = 0;
    /**
     * Target count for launchCounter. onWindowFocusChanged reloads it from the cached server value
     * or from stored preferences.
     */
    public static int launchThreshold = 3;
    
    public static boolean backQuitFlag = false;
    public static boolean splashMenuFlag = false;
    boolean menuReturnFlag = false;
    public static boolean menuEnabledFlag = true;
    
    /**
     * Reads density from the system resources, not this activity's resources. onResume compares it
     * with the cached static density to detect a change.
     */
    private static float getDensity() {
        DisplayMetrics displaymetrics = Resources.getSystem()
        		.getDisplayMetrics();
        return displaymetrics.density;
    }
    
    /**
     * Results from activities started here are ignored, and the superclass is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    /**
     * Any stored value other than "0", including a missing key that yields the empty default,
     * counts as a first run, so onCreate then shows the license dialog.
     */
    public static boolean isFirstTime() {
        return !AppHelper.loadString("is_first_time", "",
                "com.solsatra.android.GAND.GloftGLLO").equals("0");
    }
    
    /**
     * Recomputes showBanner from the ban settings and then decides whether to show the popup. In
     * online mode the popup also needs onlineBan; offline, the enabled flag and a non-empty
     * message are enough.
     */
    public static void checkBanPopup() {
    	if ( ConfigState.banEnabled && !ConfigState.banMessage.equals("") ) {
    		showBanner = true;
    	}
    	else showBanner = false;
    	
    	// The same ban condition is tested again in both branches, so with banEnabled false or an
    	// empty message, no popup is shown in either mode.
    	if( AppHelper.isOnlineMode() ) {		
    		if( ConfigState.banEnabled && !ConfigState.banMessage.equals("")   ) {	
				if (ConfigState.onlineBan ) {
					showBanPopup() ;	
				}			
			}	
		} else if ( ConfigState.banEnabled && !ConfigState.banMessage.equals("") ) {
    		showBanPopup() ;	    		  		
		}	
    }

    /**
     * Assumes onCreate has run, because all three static buttons are assigned there; before that
     * they are null.
     */
    public static void enableButtons() {
    	settingButton.setEnabled(true);
    	playButton.setEnabled(true);
    	gameButton.setEnabled(true);
    }
    
    /**
     * Replaces the default back behaviour, which would finish the activity, with a non-cancelable
     * quit dialog. Only its own buttons or its key listener can close it.
     */
    @Override
    public void onBackPressed() {  
    	// Shares lastClickTime with onClick, and the stored time is updated even when the press is
    	// rejected. For example, presses at 1000 ms and 1400 ms give delta 400 and the second is
    	// ignored; a third at 1900 ms gives delta 500 and is ignored too, because it is measured
    	// from 1400.
    	final long now = SystemClock.uptimeMillis();
    	final long delta = now - lastClickTime;
    	lastClickTime = now;
    	if (delta > 600)
    	{
    	    playSound(backSound);
            currentDialog = new Dialog(activeActivity);
            // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or
            // the dialog throws.
            currentDialog.requestWindowFeature(1);
            currentDialog.setContentView(R.layout.new_quit_game_dialog);
            currentDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            currentDialog.setCancelable(false);
            Typeface quitFont = Typeface.createFromAsset(AppHelper.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
            // Below API 21 with Vietnamese selected, the system default typeface replaces the
            // bundled font. The same rule is repeated for every dialog on this screen.
            if (Build.VERSION.SDK_INT < 21 && (MenuLanguageActivity.getSavedLanguage().equals("vi"))){
            	quitFont = Typeface.DEFAULT;
            }
            TextView txtMessage = (TextView) currentDialog.findViewById(R.id.tvMess);
            TextView txtYes = (TextView) currentDialog.findViewById(R.id.tv_yes);
            TextView txtNo = (TextView) currentDialog.findViewById(R.id.tv_no);
            TextView txtMoregame = (TextView) currentDialog.findViewById(R.id.tv_moregame);
            
            txtMessage.setTypeface(quitFont);
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            txtYes.setTypeface(quitFont);
            txtNo.setTypeface(quitFont);
            txtMoregame.setTypeface(quitFont);
            
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            int widthMoreGamesScreen = display.getWidth();
            int heightMoreGamesScreen = display.getHeight();
            
             // Shrinks the more-games text from the base size measured in onCreate. For example, a
             // base of 18 sp on a display 480 px wide is set to 15 sp for "vi" or "tr" and 17 sp
             // otherwise; wider displays use 17.5 sp for "vi", 17 sp for "tr" and 18 sp otherwise.
             if(widthMoreGamesScreen <= 500 ) {
                if(MenuLanguageActivity.getSavedLanguage().equals("vi") || MenuLanguageActivity.getSavedLanguage().equals("tr")) {
                    txtMoregame.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -3);
                } else {
                    txtMoregame.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -1);
                }
            } else {
                if(MenuLanguageActivity.getSavedLanguage().equals("vi")) {
                    txtMoregame.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -0.5f);
                } else if (MenuLanguageActivity.getSavedLanguage().equals("tr")) {
                     txtMoregame.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -1);
                } else {
                     txtMoregame.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize);
                }
            }
            
            // One device model gets a fixed 13 sp, overriding whatever the width and language
            // branches chose.
            if (Build.MODEL.equals("LG-F300S")) {
                txtMoregame.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            // The dialog's G button starts a game, its yes button exits and its no button hides
            // the dialog. Each listener is given this activity.
            ImageButton im_G = (ImageButton)currentDialog.findViewById(R.id.buttonG);
            im_G.setOnClickListener(new StartGameClickListener(this));
            ImageButton ibtn_yes = (ImageButton)currentDialog.findViewById(R.id.ibtn_yes);
            ibtn_yes.setOnClickListener(new ExitClickListener(this));
            ImageButton ibtn_no = (ImageButton)currentDialog.findViewById(R.id.ibtn_no);
            ibtn_no.setOnClickListener(new DialogHideClickListener(this));
            currentDialog.setOnKeyListener(new DialogBackKeyListener(this));
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            currentDialog.show();
            // The arrows are set to GONE and then INVISIBLE, so the final state is hidden while
            // they keep their layout space. The same pair of calls appears wherever a dialog
            // opens.
            leftArrow.setVisibility(8);
            leftArrow.setVisibility(4);
            rightArrow.setVisibility(8);
            rightArrow.setVisibility(4);
    	}
    } 
    
    /**
     * One handler serves the play, settings and G buttons, dispatching on view id. The other views
     * on this screen have their own listener objects.
     */
    @Override
    public void onClick(View view) {

        // handle all click event here

    	final long now = SystemClock.uptimeMillis();
    	final long delta = now - lastClickTime;
    	lastClickTime = now;
    	// Clicks closer than 600 ms to the previous click or back press are dropped. onBackPressed
    	// uses the same rule.
    	if (delta > 600)
    	{
	        switch (view.getId()) {	        
	            
	            case R.id.buttonG:
		        	// Outside server config, launchCounter rises here and once more in the
		        	// comparison below. The animation restarts from the first frame only when the
		        	// value after the second increment equals launchThreshold, and the counter is
		        	// then reset to 0.
		        	launchCounter++;
		        	if (!ConfigState.isServerConfig()) {
			        	if (++launchCounter == launchThreshold) {
			        		if (gameButtonAnimation.isRunning()) {
			        			gameButtonAnimation.stop();
			        		}
			        		gameButtonAnimation.start();
			        		launchCounter = 0;
			        	}
		        	} else needDrawAnim = false;
		            playSound(confirmSound);
		        	// Index 22 from AppHelper is remapped to 4 before the launch. The activity is
		        	// registered with AppHelper before GameEngine.launch, and the launch call
		        	// needs that registration.
		        	int index = AppHelper.getLaunchIndex();
		        	if (index == 22 ) index = 4;
		        	AppHelper.setActivity(this);
		        	activeActivity = this;
		        	GameEngine.launch(index);
		        	break;
	            case R.id.buttonPlay: // launch game
	            	needDrawAnim = false;
	            	// Clears any pending data held by AppHelper before the selected game starts.
	            	if(AppHelper.pendingData != null){ AppHelper.pendingData = null; }
	            	// With no main activity recorded in BuildInfo, the screen finishes and ends
	            	// the process. System.exit does not return, so the break after it never runs.
	            	if(BuildInfo.mainActivity == null){
	            		this.finish();
	            		System.exit(0);
	            		break;
	            	}
	            	// The pager position is reduced modulo gameCount to pick the game. For
	            	// example, with 5 games, position 7 selects game 2; a larger position shifted
	            	// by any multiple of 5 selects the same game.
	            	GameConfig.selectedGame = pagerCenterPosition % gameCount;
	            	GameConfig.selectGame((GameEntry) GameConfig.gameEntries.get(GameConfig.selectedGame));
	            	GameTracking.disableTracking();
	            	playSound(gamePlaySound);
	                // Reads the stored total time and session id first. The session id is then
	                // incremented and saved, and the same incremented id is reported with the
	                // launch event.
	                long gameplayDuration = GameTracking.getTotalTime(GameConfig.selectedGame);
					int sessionID = GameTracking.getSessionId(GameConfig.selectedGame);
		            int trackingGameID = GameConfig.selectedGame;
		            // track session
		            GameTracking.saveSessionId(GameConfig.selectedGame, ++sessionID);
		            // save Total gameplay Duration;
		            GameTracking.saveTotalTime(GameConfig.selectedGame, gameplayDuration);
		            // track game launch
		            GameTracking.trackLaunchGame(trackingGameID, sessionID, gameplayDuration, 313669);   	
	                break;
	
	            case R.id.buttonSetting: // settings menu
	            	startActivity(new Intent(SelectGameActivity.this,
	                        MenuOptionActivity.class));
	            	GameTracking.disableTracking();
	            	playSound(confirmSound);
	                break;

	        }
        }

    }
    
    /**
     * Builds the update dialog. Types 2, 3 and 5 use the mandatory layout and types 1 and 4 use
     * the optional one, and both paths report an analytics event before the dialog is shown.
     * nvsShown is set first, so onResume will not re-run the update check while the dialog is up.
     */
    private void showUpdateDialog(int updateType) {
    	
        int crm_notification = 274648;

        nvsShown = true;
        leftArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.INVISIBLE);

        MenuLanguageActivity.applyLocale();

        // dialog type settings        
        currentDialog = new Dialog(activeActivity);
        currentDialog.requestWindowFeature(1);
        
        int dialogId = 0;
        // For the mandatory types, the second analytics parameter is always the initial
        // crm_notification value.
        if (updateType == 2 || updateType == 3 || updateType == 5) {
        	// mandatory
        	dialogId = R.layout.nvs_upgrade_required_dialog;
        	if (AnalyticsTracker.getInstance() != null) {
        		AnalyticsTracker.trackEvent(51909, 
        				new String[] {"INT:"+ Integer.toString(238556)
        				, "INT:"+ Integer.toString(crm_notification)});
        	}
        } else {
        	// non - mandatory
        	if (AnalyticsTracker.getInstance() != null) {
        		// The non-mandatory event reports this value unless isAlternate selects the
        		// same value the mandatory path sends.
        		crm_notification = 274647;
        		if (ConfigState.isAlternate)
        			{
        				crm_notification = 274648;
        			}
        		AnalyticsTracker.trackEvent(51909, 
        				new String[] {"INT:" + Integer.toString(238556)
        				, "INT:"+ Integer.toString(crm_notification)});
        	}
        	
        	dialogId = R.layout.nvs_optional_dialog;        	
        }
        
        // The volume stream is set after the content view: stream 3 is AudioManager.STREAM_MUSIC,
        // so the volume keys adjust media volume while the dialog is shown.
        currentDialog.setContentView(dialogId);
        currentDialog.setVolumeControlStream(3);

        // text vars
        Typeface nvsFont = Typeface.createFromAsset(AppHelper.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
        Typeface defFont = Typeface.DEFAULT;
        String upStat = "";
        TextView availableStatus = (TextView) currentDialog.findViewById(R.id.tvAvailableStatus);
        TextView updateButtonText   = (TextView) currentDialog.findViewById(R.id.tv_update);
        TextView exitButtonText  = (TextView) currentDialog.findViewById(R.id.tv_exit);
        TextView connectionStatus   = (TextView) currentDialog.findViewById(R.id.tv_ConnectionStatus);
        
        // button vars
        ImageButton updateButton = (ImageButton) currentDialog.findViewById(R.id.ibtn_update);
        ImageButton exitButton = (ImageButton) currentDialog.findViewById(R.id.ibtn_exit);
        ImageButton networkSettings = (ImageButton) currentDialog.findViewById(R.id.ibtn_setting);

        // layout and text related
        String savedLanguage = MenuLanguageActivity.getSavedLanguage();
        if (savedLanguage.equals("it")) {
        	connectionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
        	connectionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
                
        // Types 1 and 4 get the optional text and types 2, 3 and 5 the mandatory text. Types 4 and
        // 5 also put the Wi-Fi message into the connection-status view.
        if (updateType == 1) {
            upStat = getString(R.string.UPDATE_NON_MANDATORY); 
        } else if (updateType == 2) {
            upStat = getString(R.string.UPDATE_MANDATORY); 
        }
        else if (updateType == 3) {
        	upStat = getString(R.string.UPDATE_MANDATORY); 
        }
        else if (updateType == 4) {
            upStat = getString(R.string.UPDATE_NON_MANDATORY); 
            connectionStatus.setText(getString(R.string.NVS_NEED_WIFI));
        } else if ( updateType == 5 ) {
        	upStat = getString(R.string.UPDATE_MANDATORY); 
        	connectionStatus.setText(getString(R.string.NVS_NEED_WIFI));
        }
        
        // A non-empty custom text from ConfigState replaces the text chosen above for any update
        // type.
        if(ConfigState.hasCustomUpdateText && ConfigState.customUpdateText != null && !ConfigState.customUpdateText.equals("")){
        	upStat = ConfigState.customUpdateText;
        } 
        
        availableStatus.setText(upStat);
        
        availableStatus.setTypeface(nvsFont);
        connectionStatus.setTypeface(nvsFont);
        updateButtonText.setTypeface(nvsFont);
        exitButtonText.setTypeface(nvsFont);
        
        if(Build.VERSION.SDK_INT < 21) {
			if(MenuLanguageActivity.getSavedLanguage().equals("vi")) {
				availableStatus.setTypeface(defFont);
		        connectionStatus.setTypeface(defFont);
		        updateButtonText.setTypeface(defFont);
		        exitButtonText.setTypeface(defFont);
			}
		 }
        
        // button listener
        updateButton.setOnClickListener(new PlayButtonClickListener(this, connectionStatus, networkSettings, availableStatus, nvsFont, updateButtonText, defFont));
        updateButton.setOnTouchListener(this);
        exitButton.setOnClickListener(new DialogConfirmClickListener(this));
        exitButton.setOnTouchListener(this);
        networkSettings.setOnClickListener(new NetworkSettingsClickListener(this));
        currentDialog.setOnKeyListener(new DialogHomeKeyListener(this));

        // view measurement related
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        int zone1 = display.getWidth();
        int zone2= display.getHeight();
        
        // On displays 500 px wide or less, the status and button texts are shrunk again. This runs
        // after the language-based size, so it overrides the 13 sp chosen for other languages.
        if(zone1 <= 500) {
        	connectionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        	updateButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            exitButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        // Sizes the dialog from the screen width alone. For example, a width of 720 gives a 612 ×
        // 468 px window.
        currentDialog.getWindow().setLayout((int) (0.85F * screenWidth), (int) (0.65F * screenWidth));
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(false);
        currentDialog.show();

    }

    /** Called when the activity is first created. */
    @SuppressLint({ "NewApi", "InlinedApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // The order matters: window features and flags are set before setContentView, views are
        // looked up after it, and the dialogs and update checks come last, once the layout, sounds
        // and screen configuration exist.
        super.onCreate(savedInstanceState);
        
        // frameRateLimit is the value passed to AppHelper.vibrate on every press. These two models get
        // 50, and all others get 25.
        if ( Build.MODEL.contains("IdeaTab A2107A-F") || Build.MODEL.contains("E2303")
        		) // idea tab & another device
        	frameRateLimit = 50;  
        else frameRateLimit = 25;
        
        // hide the status bar
        getWindow().setFlags(1536, 1536);
        
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to come before setContentView.
        requestWindowFeature(1);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.new_multi_game_format);
        
        Display display = ((WindowManager) getSystemService("window"))
                .getDefaultDisplay();
        
        int widthScreen = display.getWidth();
        int heightScreen = display.getHeight();

        // Stored in static fields, so the static showBanPopup can size its dialog without an
        // activity reference.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        density = getDensity();

        aboutImage = (ImageView) findViewById(R.id.iv_btn_about);

        Typeface sansationFont = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
    	if (Build.VERSION.SDK_INT < 21 && MenuLanguageActivity.getSavedLanguage().equals("vi")){
    		sansationFont = Typeface.DEFAULT;
    	}
        // arrow images
        leftArrow = (ImageView) findViewById(R.id.iv_arrow_left);
        rightArrow = (ImageView) findViewById(R.id.iv_arrow_right);
        splashPager = (ViewPager) findViewById(R.id.splashPager);

        // scale layout for different dispay resolutions (for 4:3 ratio or high ratio)
        if (screenHeight / screenWidth < 1.6f) {
        	// 4:3 ratio - increase pager size
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splashPager.getLayoutParams();
        	// For ratios under 1.6, the pager gets more weight; a 1024 × 768 display gives a ratio
        	// of 0.75 and takes this branch. Above 1.84, as with 2160 × 1080 in portrait (ratio
        	// 2.0), the spacer below the pager grows instead; ratios in between keep the layout
        	// weights.
        	params.weight = 5.2f;
        	splashPager.setLayoutParams(params);
        } else if (screenHeight / screenWidth > 1.84f) {
        	// high ratio - increase button spacer
        	LinearLayout spacer = (LinearLayout) findViewById(R.id.spacer);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spacer.getLayoutParams();
        	params.weight = 1.7f;
        	spacer.setLayoutParams(params);
        }
        
        gameNameLabel = (TextView) findViewById(R.id.tv_game_name);
        playLabel = (TextView) findViewById(R.id.tv_play);
        playLabel.setTypeface(sansationFont);
        gameNameLabel.setTypeface(sansationFont);

        if (widthScreen == 480 && (heightScreen == 800 || heightScreen == 854))
            gameNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        else if (widthScreen == 320 && heightScreen == 480)
            gameNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);            

        // set up the game pager
        pagerCenterPosition = 1073741822;
        // The adapter starts at a large middle position, so the pager can scroll a long way in
        // either direction. The game shown is that position modulo gameCount.
        pagerAdapter = new GamePagerAdapter(this, getSupportFragmentManager());
        splashPager.setAdapter(pagerAdapter);
        splashPager.setCurrentItem(pagerCenterPosition);

        leftArrow.setOnClickListener(new PrevPageClickListener(this));
        leftArrow.setOnTouchListener(this);
        rightArrow.setOnClickListener(new NextPageClickListener(this));
        rightArrow.setOnTouchListener(this);
        splashPager.addOnPageChangeListener(new PageChangeListener(this));

        aboutImage.setOnClickListener(new InfoPopupClickListener(this));
        aboutImage.setOnTouchListener(this);
        
        AppHelper.setActivity(this);

        activeActivity = this;

        // A stored "on" or "off" overrides the default; any other stored value leaves soundEnabled
        // and vibrationEnabled as they were.
        String sound = AppHelper.loadString("save_game_sound", "",
                "com.solsatra.android.GAND.GloftGLLO");
        if (sound.equals("on")) {
            soundEnabled = true;
        } else if (sound.equals("off")) {
            soundEnabled = false;
        }

        String vibration = AppHelper.loadString("save_game_vibration", "",
                "com.solsatra.android.GAND.GloftGLLO");
        if (vibration.equals("on")) {
            AppHelper.vibrationEnabled = true;
        } else if (vibration.equals("off")) {
            AppHelper.vibrationEnabled = false;
        }

        // Sets the shared GameConfig statics before constructing GameConfig and before initScreen,
        // which come after.
        AppFlags.configured = true;
        GameConfig.baseWidth = 240;
        GameConfig.baseHeight = 320;
        GameConfig.gameCode = "GloftGLLO";
        GameConfig.configEnabled = true;
        
        GameConfig gameconfig = new GameConfig(activeActivity, 0.01F, 
        	"".split(","),
        	"".split(","),
        	"com.solsatra.android.GAND.GloftGLLO");

        int nScreenWidth = widthScreen;
        int nScreenHeight = heightScreen;

        // Reflection calls Display.getRealSize, whose size includes the system bars, so the engine
        // is configured with the full panel size. One device model skips this step.
        if (AppFlags.useRealScreenSize && Build.MODEL.equals("SM-N915FY") == false) {
        	Display disp = display;
        	Point point = new Point();
        	try {
        		// setAccessible is needed only if the method is not already accessible; any
        		// failure falls into the catch.
        		Method method = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", Point.class);
        		if (!method.isAccessible())
        			method.setAccessible(true);
        		method.invoke(disp, point);
        	}
        	catch (Exception exception) {
        		point.set(widthScreen, heightScreen);
        	}

        	// If the getRealSize lookup or call throws, the catch sets point to the getWidth/getHeight
        	// values. When useRealScreenSize is off, or on SM-N915FY, those values are used as well.
        	nScreenWidth = point.x;
        	nScreenHeight = point.y;
        }

        // Receives either the real size from getRealSize or the getWidth/getHeight size, whichever
        // the branch above left in nScreenWidth and nScreenHeight.
        GameConfig.initScreen(getPackageManager(), nScreenWidth, nScreenHeight);
        
        moreGameLabel = (TextView) findViewById(R.id.tv_moregame);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Converts the label's pixel size to sp, truncated to an int. For example, 36 px at a
        // scaled density of 2.0 gives 18.
        moreGameTextSize = (int) (moreGameLabel.getTextSize() / metrics.scaledDensity);
        moreGameLabel.setTypeface(sansationFont);
        playButton = (ImageButton) findViewById(R.id.buttonPlay);
        playButton.setOnClickListener(this);
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Converts 10 dp and 15 dp to pixels, rounding to nearest. At density 1.5, left becomes
        // (int)15.5 = 15 and top becomes (int)23.0 = 23.
        int pixelPadLeft = (int) (10 * scale + 0.5f);
        int pixelPadTop = (int) (15 * scale + 0.5f);
        playButton.setOnTouchListener(new PlayButtonTouchListener(this, pixelPadLeft, pixelPadTop));
        // Setting Button
        ImageButton settingButton = (ImageButton) findViewById(R.id.buttonSetting);
        // This local variable shadows the static field. The static settingButton is assigned
        // separately below so that enableButtons can reach it.
        settingButton.setOnClickListener(this);
        settingButton.setOnTouchListener(this);
        
        SelectGameActivity.settingButton = (ImageButton) findViewById(R.id.buttonSetting);
        
        gameButton = (ImageButton) findViewById(R.id.buttonG);	// G
        gameButton.setOnClickListener(this);
        gameButton.setOnTouchListener(this);
        // A view holds only one touch listener, so this call replaces the one set on the line
        // above. G-button touches therefore go to GButtonTouchListener, not to onTouch.
        gameButton.setOnTouchListener(new GButtonTouchListener(this));
        
        findViewById(R.id.frameLayoutG);

        // initialize sounds
        AssetFileDescriptor afd = null;
        try {
            // Swipe Audio setup
            afd = getAssets().openFd("sounds/sfx_ui_swipe.ogg");
            // Each clip is loaded from its asset's offset and length within the packaged file. The
            // descriptor is closed right after setDataSource, and prepare runs synchronously on
            // the UI thread.
            swipeSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            swipeSound.prepare();
            // Opening Audio setup
            afd = getAssets().openFd("sounds/sfx_opening.ogg");
            openingSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            openingSound.prepare();
            // Back Audio setup
            afd = getAssets().openFd("sounds/sfx_ui_back.ogg");
            backSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            backSound.prepare();
            // Browse Audio setup
            afd = getAssets().openFd("sounds/sfx_ui_browse.ogg");
            browseSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            browseSound.prepare();
            // Confirm Audio setup
            afd = getAssets().openFd("sounds/sfx_ui_confirm.ogg");
            confirmSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            confirmSound.prepare();
            // Game play Audio setup
            afd = getAssets().openFd("sounds/sfx_ui_play.ogg");
            gamePlaySound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            gamePlaySound.prepare();
            // ABXY button Audio setup
            afd = getAssets().openFd("sounds/sfx_controller_button_ABXY.ogg");
            abxyButtonSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            abxyButtonSound.prepare();
            // Dpad button Audio setup
            afd = getAssets().openFd("sounds/sfx_controller_button_D-pad.ogg");
            dpadButtonSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            dpadButtonSound.prepare();
            // LR button Audio setup
            afd = getAssets().openFd("sounds/sfx_controller_button_LR.ogg");
            lrButtonSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            lrButtonSound.prepare();
            // Start button Audio setup
            afd = getAssets().openFd("sounds/sfx_controller_button_Start.ogg");
            startButtonSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
            afd.close();
            startButtonSound.prepare();

            // The opening sound plays only if all ten clips loaded. An exception at any step
            // leaves that clip and every later one unprepared and skips the opening sound.
            if (soundEnabled) {
                openingSound.start();
            }
        } catch (Exception exception) {
        	exception.printStackTrace();
        } finally {
        	// Closes the descriptor still held if an exception came between openFd and its close;
        	// on the normal path this closes the last descriptor a second time.
        	if (afd != null) {
        		try {
        			afd.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        // If first time use app
        if (isFirstTime()) {
            // Shown only on a first run, as decided by isFirstTime. It cannot be cancelled by
            // touching outside or by the back key, so only the accept button or the key listener
            // close it.
            Dialog firstTimeDialog = new Dialog(activeActivity);
            firstTimeDialog.requestWindowFeature(1);
            firstTimeDialog.setContentView(R.layout.license_popup);
            
            Typeface licenseFont = Typeface.createFromAsset(AppHelper.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
            if (Build.VERSION.SDK_INT < 21 && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            	licenseFont = Typeface.DEFAULT;
            }
            TextView eulaReading = (TextView) firstTimeDialog.findViewById(R.id.tvMess);
            TextView ppReading = (TextView) firstTimeDialog.findViewById(R.id.tvPP);
            TextView touReading = (TextView) firstTimeDialog.findViewById(R.id.tvTOU);
            TextView uelaReading = (TextView) firstTimeDialog.findViewById(R.id.tvUELA);
            TextView acceptText = (TextView) firstTimeDialog.findViewById(R.id.tv_Accept);

            eulaReading.setTypeface(licenseFont, Typeface.BOLD);
            ppReading.setTypeface(licenseFont, Typeface.BOLD);
            touReading.setTypeface(licenseFont, Typeface.BOLD);
            uelaReading.setTypeface(licenseFont, Typeface.BOLD);
            acceptText.setTypeface(licenseFont, Typeface.BOLD);
            
            // Adds underlining while keeping the existing paint flags.
            ppReading.setPaintFlags(ppReading.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            touReading.setPaintFlags(touReading.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            uelaReading.setPaintFlags(uelaReading.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            // The three underlined texts each open their own link through their own listener
            // classes; onTouch is attached as well, so each press vibrates.
            ppReading.setOnClickListener(new PrimaryUrlClickListener(this));
            ppReading.setOnTouchListener(this);
            touReading.setOnClickListener(new SecondaryUrlClickListener(this));
            touReading.setOnTouchListener(this);
            uelaReading.setOnClickListener(new TertiaryUrlClickListener(this));
            uelaReading.setOnTouchListener(this);
            ImageButton acceptBtn = (ImageButton) firstTimeDialog.findViewById(R.id.ibtn_Accept);
            acceptBtn.setOnClickListener(new FirstTimeDismissClickListener(this, firstTimeDialog));
            acceptBtn.setOnTouchListener(this);
            firstTimeDialog.setOnKeyListener(new GoBackToastKeyListener(this));
            
			// Hides the navigation and status bars while the license dialog is up.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
            
            firstTimeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            firstTimeDialog.setCanceledOnTouchOutside(false);
            firstTimeDialog.setCancelable(false);
            firstTimeDialog.show();
            
            leftArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    
        new StringBuilder("AutoUpdate - m_bWasGameUpdateDialog111111111111 = ").append(updateDialogWasShown);
        // Runs the update check during creation. Once a status has been handled,
        // updateDialogWasShown stops any later re-read.
        if (!updateDialogWasShown) {
           readUpdateStatus();
        }
        
        new StringBuilder("AutoUpdate - m_bNeedToShowUpdateDialog22222222222222 = ").append(needShowUpdateDialog);
        if (needShowUpdateDialog) {
        	handleUpdateStatus();
        }

        // Outside server config, the enabled flag and a non-empty message are enough. With server
        // config, either onlineBan or offlineBan must also be set.
        if(!ConfigState.isServerConfig()){
        	if( ConfigState.banEnabled && !ConfigState.banMessage.equals("") ) {		
        		showBanPopup() ;	    		  		
        	}
        }else{
        	if( ConfigState.banEnabled && !ConfigState.banMessage.equals("") )
        	{
        		if (ConfigState.onlineBan || ConfigState.offlineBan)
        		{
        			showBanPopup() ;	
        		}
        	}
    		   	
        }
        // StartupRunnable runs 3000 ms after creation on the main thread's looper.
        new Handler().postDelayed(new StartupRunnable(this), 3000L);
        gameButtonAnimation = buildButtonAnimation();
        gameButton.setImageDrawable(gameButtonAnimation);
        // LogoActivity.logoInitDone is consumed once: it starts the animation and marks it as
        // wanted, then is cleared, so a later recreation does not restart it.
        if (LogoActivity.logoInitDone) {
        	gameButtonAnimation.start();
        	needDrawAnim = true;
        	LogoActivity.logoInitDone = false;
        }
	}

    /**
     * Frame 0 is the static button with duration 0, followed by 52 numbered frames at 32 ms each,
     * so one loop lasts 52 × 32 = 1664 ms. The result is also kept in the static buttonAnimation.
     */
    final AnimationDrawable buildButtonAnimation() {
		buttonAnimation = new AnimationDrawable();
		buttonAnimation.addFrame(getResources().getDrawable(R.drawable.button_g), 0);
		int resId = 0;
		Resources rsc = getResources();
		Drawable animDras = null;
		for (int i = 0; i < 52; i++) {
			// Resolves drawables button_g_0 to button_g_51 by name. Each must exist, because an id
			// of 0 makes getDrawable throw.
			resId = getResources().getIdentifier("button_g_" + i, "drawable", getPackageName());
			
			animDras = rsc.getDrawable(resId);
			buttonAnimation.addFrame(animDras, 32);
		}
		// setOneShot(false) makes the animation loop until onWindowFocusChanged stops it and
		// rewinds it to frame 0.
		buttonAnimation.setOneShot(false);
		return buttonAnimation;
	}
    
    @SuppressWarnings("deprecation")
    public static void showBanPopup() {
	    // Does nothing unless showBanner is true. showBanner starts true and checkBanPopup
	    // recomputes it, so a direct call from onCreate relies on its last value.
	    if(showBanner) {
	    	currentDialog = new Dialog(activeActivity);
	    	currentDialog.requestWindowFeature(1);
	    	currentDialog.setContentView(R.layout.ban_popup);
	    	
	    	Typeface banFont = Typeface.createFromAsset(AppHelper.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
	    	if (Build.VERSION.SDK_INT < 21 && MenuLanguageActivity.getSavedLanguage().equals("vi")){
	    		banFont = Typeface.DEFAULT;
	    	}
	    	
	    	TextView txtMessage = (TextView) currentDialog.findViewById(R.id.tvMess);
	    	TextView txtCC = (TextView) currentDialog.findViewById(R.id.tv_CC);
	    	
	    	txtMessage.setTypeface(banFont);
	    	txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    	txtMessage.setText(ConfigState.banMessage);
	    	
	    	txtCC.setTypeface(banFont);
	    	if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
	    	    txtCC.setIncludeFontPadding(true);
	    	}
	    	
	    	ImageButton ibtn_CC = (ImageButton)currentDialog.findViewById(R.id.ibtn_CC);
	    	// The support button and the back-key listener are created without an activity
	    	// reference, so they work from this static context.
	    	ibtn_CC.setOnClickListener(new SupportUrlClickListener ( ));
	    	
	    	currentDialog.setOnKeyListener(new SupportUrlBackKeyListener( ));
	    	
	    	// The window is taller than it is wide. For example, a width of 720 gives 684 × 1008
	    	// px.
	    	currentDialog.getWindow().setLayout((int) (0.95F * screenWidth), (int) (1.4F * screenWidth));
	    	currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    	currentDialog.setCanceledOnTouchOutside(false);
	    	currentDialog.setCancelable(false);
	    	currentDialog.show();
	    	
	    	// The ban is recorded as shown, and the analytics event sent, only when the dialog is
	    	// actually showing and AppHelper's current activity is this one.
	    	if(currentDialog.isShowing() && AppHelper.getActivity() == activeActivity) {
				if(ConfigState.banEnabled){
					ConfigState.banShown = true;
				}
				if (ConfigState.offlineBan) {
					ConfigState.offlineBanShown = true;
				}
				if(AnalyticsTracker.getInstance() != null){
					AnalyticsTracker.clearParams();
					AnalyticsTracker.trackEvent(51916, new String[]{"INT:"+ Integer.toString(123831)});
				}
			}
	    }								
	}
   
    /**
     * Density last seen by onCreate or onResume. A mismatch in onResume means the display density
     * changed while the screen was away.
     */
    private static float density = 0.0F;
    /**
     * True once an update dialog has been opened. onResume then skips the whole update and
     * data-center check.
     */
    private static boolean nvsShown = false;
    
    @Override
    protected void onDestroy() {
    	// Dismisses the open dialog before the activity is destroyed, so its window is not leaked.
    	if (currentDialog != null && currentDialog.isShowing()) {
    		currentDialog.dismiss();
    	}
        super.onDestroy();
        GameTracking.onDestroy();
    }

    @Override
    protected void onPause() {
    	new StringBuilder("######################debug needDrawAnim onPause ").append(launchCounter);

        super.onPause();
        GameTracking.onPause();
		// Cleared so the G-button animation does not resume on the next focus gain unless
		// something asks for it again.
		needDrawAnim = false;
    }
    
    @SuppressWarnings("static-access")
	@Override
    protected void onResume() {

    	// GLoftHUHS.debugFlag is set only for one device name and cleared for all others, on every
    	// resume.
    	if(AppHelper.getDeviceName().equals("AT10LE-A")) GLoftHUHS.debugFlag = true;
    	else GLoftHUHS.debugFlag = false;
		
    	boolean flag1 = false;
    	MenuLanguageActivity.applyLocale();

        // A density change is detected here, and GameEngine is notified only when it is already
        // running.
        if (density != getDensity()) {
            flag1 = true; 
            density = getDensity();
        }
                           
        if (flag1 && GameEngine.isRunning())
        {
        	GameEngine.onDensityChanged();
        }

        super.onResume();
        // If the offline ban has been verified, its message is shown; otherwise the manager is
        // initialized.
        OfflineBanManager fm = OfflineBanManager.getInstance();
		if (fm.verified) fm.showBanMessage();	
		else fm.init();
		
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int widthDisplay = d.getWidth();
		
		// Uses the same width and language rules as the back dialog, so the more-games label
		// matches it after a language change.
		if(widthDisplay <= 500 ) {
		    if(MenuLanguageActivity.getSavedLanguage().equals("vi") || MenuLanguageActivity.getSavedLanguage().equals("tr")) {
		        moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -3);
		    } else {
		        moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -1);
		    }
            
		} else {
		    if(MenuLanguageActivity.getSavedLanguage().equals("vi")) {
		        moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -0.5f);
		    } else if (MenuLanguageActivity.getSavedLanguage().equals("tr")) {
		        moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize -1);
		    } else {
		        moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreGameTextSize);
		    }
		}

		if (Build.MODEL.equals("LG-F300S")) {
			moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}else{
			// Every model except one gets 20 px of left padding on the G button.
			gameButton.setPadding(20, 0, 0, 0);
		}
		moreGameLabel.setText(getString(R.string.txtmoregame)); 
		new StringBuilder("####Dana: ").append(moreGameTextSize);
		playLabel.setText(getString(R.string.play));
		playLabel.setGravity(Gravity.CENTER);
		GameTracking.onResume();
		
        new StringBuilder("AutoUpdate - s_isShowNVS ").append(nvsShown);
		
        // Skipped once an update dialog has been shown in this process. This also covers the
        // onResume that follows the onCreate that opened it.
        if (!nvsShown) {			
			// With server config and EveService not yet initialized, the data centers are fetched
			// and the config reloaded before the update check.
			if(ConfigState.isServerConfig()){
				if (!EveService.isInitialized())
				{
					EveService.fetchDatacenters();
					ConfigState.reloadConfig();
				}
			}
			
			// Asks LogoActivity to refresh the auto-update state before the status is read below.
			LogoActivity.checkAutoUpdate();
			
        	new StringBuilder("AutoUpdate - AutoUpdate.loadDownloadLink()= ").append(AutoUpdate.loadDownloadLink());	
        	new StringBuilder("AutoUpdate - JW_Federation.IsInitialized()= ").append(EveService.isInitialized());	
        	
            // Same sequence as onCreate: read the status once, then act on it while
            // needShowUpdateDialog is still true.
            if (!updateDialogWasShown) {
               readUpdateStatus();
            }
            
            new StringBuilder("AutoUpdate - m_bNeedToShowUpdateDialog = ").append(needShowUpdateDialog);
            if (needShowUpdateDialog) {
                   handleUpdateStatus();
            }
		}
    }

    /**
     * Only codes 1 to 5 are kept; any other code becomes 0, which marks no update and clears
     * needShowUpdateDialog.
     */
    private static void readUpdateStatus() {
        int updateCode = AutoUpdate.getStatus();
        if (updateCode == 1) {
            pendingUpdateStatus = 1;
        } else if (updateCode == 2) {
            pendingUpdateStatus = 2;
        } else if (updateCode == 3) {
            pendingUpdateStatus = 3;
        } else if (updateCode == 4) {
            pendingUpdateStatus = 4;
        } else if (updateCode == 5) {
            pendingUpdateStatus = 5;
        } else {
            pendingUpdateStatus = 0;
        }
        needShowUpdateDialog = (pendingUpdateStatus != 0);
    }
    
    /**
     * Types 1, 2 and 4 need a non-empty download link; types 3 and 5 open the dialog whatever the
     * link. updateRequired ends up true only for type 2 with a link, and for types 3 and 5.
     */
    private void handleUpdateStatus() {

    	updateRequired = false;
    	String downURL = AutoUpdate.loadDownloadLink();
        // A zero status changes nothing here except clearing updateRequired.
        if (pendingUpdateStatus != 0) {
            if (pendingUpdateStatus == 1) {
                if (downURL != null && !downURL.equals("")) {
                    showUpdateDialog(1);
                }
            } else if (pendingUpdateStatus == 2) {
                if (downURL != null && !downURL.equals("")) {
                    showUpdateDialog(2);
                    updateRequired = true;
                }
            } else if (pendingUpdateStatus == 3) {
                showUpdateDialog(3);
                updateRequired = true;
            } else if (pendingUpdateStatus == 4) {
                if (downURL != null && !downURL.equals("")) {
                    showUpdateDialog(4);
                }
            } else if (pendingUpdateStatus == 5) {
                showUpdateDialog(5);
                updateRequired = true;
            }            
            // Set for every non-zero status, even when a missing link kept the dialog closed, so
            // the status is not read again in this process.
            SelectGameActivity.updateDialogWasShown = true;
            pendingUpdateStatus = 0;
        }        
    }

	// touch feedback on press
    @Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Vibrates for frameRateLimit on press. Returning false leaves the event unconsumed, so
		// the view's click listener still fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppHelper.vibrate(frameRateLimit);
			break;
		}
		return false;
	}
	
	/**
	 * Focus gain applies immersive mode, refreshes launchThreshold and may start the animation.
	 * Focus loss stops it, rewinds it and counts one launch, so with a threshold of 3, three focus
	 * losses make the next focus gain play the animation and reset the counter.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
        // FocusHelper can change the reported focus value, and everything below uses the adjusted
        // value.
        hasFocus = FocusHelper.adjustFocus(hasFocus);
	    
	    if(hasFocus) {
			new StringBuilder("hasFocus debug false SUM 00000").append(launchCounter);

	    	FocusTracker.applyImmersiveMode(SelectGameActivity.this);

	    	new StringBuilder("######################debug num_launch_on_server ").append(launchThreshold);

	    	if (ConfigState.isServerConfig()) {
	    		// With server config, a non-empty cached "launch" value is parsed as the
	    		// threshold. Otherwise the stored value is read, unless the logo has been shown.
	    		if ((AppHelper.getCachedValue("launch")!= null) && !AppHelper.getCachedValue("launch").equals(""))
	    		{
	    			launchThreshold = Integer.valueOf(AppHelper.getCachedValue("launch"));
	    		}
	    		else
	    		{
	    			if (!LogoActivity.logoShown)
	    				launchThreshold = AppHelper.getInt("num_launch_on_server", launchThreshold);
	    		}


        		new StringBuilder("######################debug num_launch_on_server@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ").append(launchThreshold);
        		// Stores the resolved threshold, so later reads without a cached value use the
        		// same number.
        		AppHelper.saveValue("num_launch_on_server", launchThreshold);
	    	}
	    	else
	    	{
	    		if (!LogoActivity.logoShown)
	    			launchThreshold = AppHelper.getInt("num_launch_on_server", launchThreshold);
	    	}

			// The counter must equal the threshold exactly to trigger the animation; any other
			// value leaves it counting.
			if (launchCounter == launchThreshold) {
				launchCounter = 0;
				needDrawAnim = true;
			}
	    	
	        // It plays when needDrawAnim says; start() is guarded so a running animation is not
	        // reset when focus returns.
	        if (needDrawAnim && !gameButtonAnimation.isRunning()) {
	        	gameButtonAnimation.start();
	        }	                
	    }
	    
	    if(!hasFocus) {
	    	needDrawAnim = false;
	    	launchCounter++;
	    	gameButtonAnimation.stop();
	    	// Rewinds to frame 0, the static button image, so the stopped animation does not stay
	    	// on an intermediate frame.
	    	gameButtonAnimation.selectDrawable(0);

			new StringBuilder("hasFocus debug false SUM ").append(launchCounter);
	    }   
	}

}
