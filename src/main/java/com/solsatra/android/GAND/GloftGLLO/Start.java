package com.solsatra.android.GAND.GloftGLLO;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusTracker;

import app.game.activity.BuildInfo;
import engine.core.app.Drawable2;
import app.ui.KeyEventReceiver;

/**
 * Launcher activity. It sets global build and app flags, shows a black placeholder, then hands off
 * to LogoActivity and finishes.
 */
public class Start extends Drawable2 {

	public static Start instance;
	public static Start mainInstance = null;
	public GameController gameController;	int screenWidth;
	int screenHeight;
	View placeholderView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean buildActive = BuildInfo.launched;
        boolean isDebugBuild = BuildInfo.debugBuild;
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Both static references point at this activity before super.onCreate runs.
        mainInstance =this;

        BuildInfo.mainActivity = this;
        AppFlags.screenOrientation = "sensor";
        String deviceModel = Build.MODEL;
        new StringBuilder("Phone Model: ").append(deviceModel);
        new StringBuilder("Phone SDK: ").append(Build.VERSION.SDK_INT);
        Display displayInfo = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth = displayInfo.getWidth();
        int displayHeight = displayInfo.getHeight();
        new StringBuilder("Phone Width: ").append(displayWidth);
        new StringBuilder("Phone Height: ").append(displayHeight);
        KeyEventReceiver.setScale(1.0f, 1.0f);
        // An empty string never compares equal to these non-empty literals, so both flags are
        // always false.
        AppFlags.singleAxisAutoAlign = "".compareTo("Single_axis_auto_align") == 0;
        AppFlags.multipleAxisAutoAlign = "".compareTo("Multiple_axis_auto_align") == 0;
        KeyEventReceiver.setSmoothScaling(false);
        KeyEventReceiver.setKeepAspectRatio(true);
        KeyEventReceiver.setPrimarySoftKey(-7);
        KeyEventReceiver.setSecondarySoftKey(-8);
        {
            BuildInfo.useTouchControls = false;
            BuildInfo.useKeyRepeat = false;
            BuildInfo.useTrackball = false;
            BuildInfo.useAccelerometer = false;
            BuildInfo.useMultiTouch = false;
            BuildInfo.useFullScreen = true;
            BuildInfo.usePointerEvents = true;
            BuildInfo.keepScreenOn = true;
            BuildInfo.pauseOnFocusLoss = true;
            BuildInfo.maxSoundChannels = 5;
            AppFlags.useSplashScreen = false;
            AppFlags.useDebugLog = false;
            AppFlags.useExternalKeyboard = false;
            AppFlags.useHardwareKeys = false;
            AppFlags.useCloudSave = false;
            AppFlags.useAds = false;
            // "sensor" differs from "sensorLandscape", so this flag is always false.
            AppFlags.sensorLandscape = "sensor".compareTo("sensorLandscape") == 0;
            AppHelper.offsetLeft = 0;
            AppHelper.offsetTop = 0;
            AppHelper.offsetRight = 0;
            AppHelper.offsetBottom = 0;
            AppHelper.cutoutOffset = 0;
            BuildInfo.showFps = false;
            BuildInfo.useHighResolution = false;
            BuildInfo.useGamepad = false;
            BuildInfo.useSoundPool = true;
            AppFlags.platformCode = "GAND";
            AppFlags.useOperatorBilling = false;
            AppFlags.gameCode = "GLLO";
            AppFlags.gameVariantCode = "FVGL";
            AppFlags.useDemoMode = false;
            BuildInfo.showDebugInfo = false;
            BuildInfo.showMemoryInfo = false;
            BuildInfo.useVibration = true;
            AppFlags.platformCode = "GAND";
            BuildInfo.VERSION = "11000";
            BuildInfo.versionName = "1.1.0";
            AppFlags.inputMode = 2;
            AppFlags.useInGamePromotion = false;
            AppFlags.useNewsFeed = false;
            AppFlags.useRatingPrompt = false;
            AppFlags.soundSupported = true;
            AppFlags.scaleMode = 0;
            BuildInfo.useSaveData = true;
            AppFlags.horizontalOffset = 0;
            AppFlags.verticalOffset = 0;

		}
		
		// When launch is skipped, only super.onCreate runs: no layout, no handoff, no background
		// init.
		if (AppHelper.shouldSkipLaunch(this, "")){
			super.onCreate(savedInstanceState);
		}
		else {
            super.onCreate(savedInstanceState);
            new StringBuilder(" Phone model ").append(Build.MODEL);
            new StringBuilder(" Phone sdk ").append(Build.VERSION.SDK_INT);
            // The flag is set only from API 19, but applyImmersiveMode is called on every version.
            if (Build.VERSION.SDK_INT >= 19) {
                AppFlags.immersiveModeSupported = true;
            }
            FocusTracker.applyImmersiveMode(this);
            BuildInfo.launched = true;
            AppFlags.launchUrl = "";
            AppFlags.launchParams = "";
            AppFlags.launchedFromUrl = false;

            // Full-size black layout shown until this activity finishes.
            LinearLayout layout = new LinearLayout(this);
            instance = this;

            placeholderView = new TextView(this);
            ViewGroup.LayoutParams fullSize = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Adding the placeholderView to the layout with the full size
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fullSize);
            layout.addView(placeholderView, layoutParams);

            // Setting the background color
            layout.setBackgroundColor(Color.parseColor("#FF000000"));
            placeholderView.setBackgroundColor(Color.parseColor("#FF000000"));
            layout.setOrientation(0);
            layout.setLayoutParams(fullSize);
            this.setContentView(layout);

            // The window insets listener is attached only from API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                final InsetsListener insetsListener = new InsetsListener(this);
                layout.setOnApplyWindowInsetsListener(insetsListener);
            }

            // Runs on the UI thread after the placeholder is attached.
            placeholderView.post(new DisplaySizeRunnable(this));

            boolean isBuildActive = BuildInfo.launched;
            try {
                // From API 26, or when this is the task root, LogoActivity is started. Otherwise
                // the activity finishes and returns before the background init.
                if (isTaskRoot() || Build.VERSION.SDK_INT >= 26) {
                    String activityName = "com.solsatra.android.GAND.GloftGLLO" + ".LogoActivity";
                    Intent intent = new Intent();
                    intent.setClassName("com.solsatra.android.GAND.GloftGLLO", activityName);
                    startActivity(intent);
                    this.finish();
                } else {
                    this.finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // finish only schedules the activity's end, so init still runs after a successful
            // handoff or a caught exception.
            BackgroundInitializer.getInstance().init();
        }
	}

	@Override
	protected void onDestroy() {
        boolean isActive = BuildInfo.launched;
        boolean isDebug = BuildInfo.debugBuild;
        super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
		    // Blocks the main thread for one second on every resume; an interrupt is ignored.
		    Thread.sleep(1000);
	    } catch (Exception localException) {}
		
		if ((screenWidth != 0) && (screenHeight != 0)) {
            boolean isActive = BuildInfo.launched;
            boolean isDebugBuild = BuildInfo.debugBuild;
        }
	}
}
