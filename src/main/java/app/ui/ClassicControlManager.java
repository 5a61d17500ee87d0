/*
 * Builds and places an on-screen classic keypad (d-pad, corner keys, star, hashtag, C and D keys,
 * soft keys) around a scaled game screen, and can send key events to the game scene and vibrate on
 * touch. A single shared instance holds the hosting activity, while static fields hold the game
 * scene, the current scale rate and the measured button sizes. The static layout methods
 * dereference instance.activity and gameView, so obtain and setGameView must run before
 * setupClassicControls, which applies orientation resources, recomputes scaleRate and resizes the
 * game config. layoutControls reads real view widths and heights, so it needs a finished layout
 * pass. updateScreenScale picks scaleRate from GameConfig tables, falling back to computeScale,
 * and every later size, border and gap is multiplied from it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.game.activity.BuildInfo;

import com.solsatra.android.GAND.GloftGLLO.MenuLanguageActivity;
import com.solsatra.android.GAND.GloftGLLO.R;
import com.solsatra.android.GAND.GloftGLLO.SelectGameActivity;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.GameEntry;

import java.lang.reflect.Method;

/**
 * Implements View.OnTouchListener so it can be attached to buttons. onTouch only adds vibration
 * and leaves pressed state and clicks to the views.
 */
public final class ClassicControlManager implements View.OnTouchListener{

	/**
	 * Replaced on every obtain call. Every findViewById lookup in this class goes through it.
	 */
	BuildInfo activity;
	/**
	 * Created lazily by vibrate from the application context and reused afterwards.
	 */
	private static Vibrator vibrator;
	public static boolean paused = false;
	/**
	 * Set by setGameView and cleared by reset. sendKeyDown and releaseKeys skip work while it is
	 * null, but applyOrientationLayout, refreshLayout and layoutControls call it directly.
	 */
	static GameScene gameView = null;
	/**
	 * Created by obtain. The static layout methods all read instance.activity, so obtain must have
	 * run since the last reset.
	 */
	static ClassicControlManager instance = null;
	/**
	 * Stored by setPendingRunnable and cleared by reset.
	 */
	public static Runnable pendingRunnable = null;
	static QuitDialog quitDialog;

	/**
	 * Vibration length passed to AppHelper.vibrate on each first-finger touch in onTouch.
	 */
	public static int touchVibrateMs;
	/**
	 * One row per button slot. Slots 0 to 7 follow the switch in setupButtonSize and slot 8 is the
	 * portrait mask. setupButtonSize writes only the width and height columns.
	 */
	static int[][] buttonSizes = new int[9][4]; //x,y,w,h
	/**
	 * Same nine-by-four shape as buttonSizes.
	 */
	static int[][] defaultButtonSizes = new int[9][4];
	/**
	 * The pointer ids start at -1. offsetPixels holds the extra pixels layoutControls finds
	 * between the real and default display size.
	 */
	int firstPointerId = -1, secondPointerId = -1, offsetPixels = 0;
	/**
	 * Set by layoutControls: true when the extra pixels are along the height, false when they are
	 * along the width.
	 */
	boolean offsetOnWidth = false;
	/**
	 * Starts true, and reset sets it back to true.
	 */
	public static boolean initialized = true;

	/**
	 * Clears the pressed look of eight buttons. Every argument must be non-null.
	 */
	void releaseButtons(ImageButton first, ImageButton second, ImageButton third, ImageButton fourth,
			ImageButton fifth, ImageButton sixth, ImageButton seventh, ImageButton eighth)
	{
		first.setPressed(false);
		second.setPressed(false);
		third.setPressed(false);
		fourth.setPressed(false);
		fifth.setPressed(false);
		sixth.setPressed(false);
		seventh.setPressed(false);
		eighth.setPressed(false);
	}
	
	/**
	 * Records how large a button's image is actually drawn and hooks a layout listener that
	 * receives the button and its slot. On API 21 and later the theme-taking overload is used with
	 * no theme. Returns without recording anything if the button or the drawable is null.
	 */
	private static void setupButtonSize(Context context, ImageButton button, int resourceId)
	{
		Drawable buttonDrawable = null;
		if (Build.VERSION.SDK_INT >= 21) 
			buttonDrawable = context.getResources().getDrawable(resourceId, null);
		else
			buttonDrawable = context.getResources().getDrawable(resourceId);
	       
	   	if (button == null || buttonDrawable == null)
	   		return;
	   	
	   	// A resource outside the switch keeps index 0 and overwrites the left button's slot.
	   	int index = 0;
	   	switch (resourceId)
       	{
	   		case R.drawable.classic_dpad_left_button:
	   		  index = 0;
	   		  break;
	   		case R.drawable.classic_dpad_1_button:
	   		  index = 1;
	   		  break;
	   		case R.drawable.classic_dpad_up_button:
	   		  index = 2;
	   		  break;
	   		case R.drawable.classic_dpad_3_button:
	   		  index = 3;
	   		  break;
	   		case R.drawable.classic_dpad_right_button:
	   		  index = 4;
	   		  break;
	   		case R.drawable.classic_dpad_7_button:
	   		  index = 5;
	   		  break;
	   		case R.drawable.classic_dpad_down_button:
	   		  index = 6;
	   		  break;
	   		case R.drawable.classic_dpad_9_button:
	   		  index = 7;
	   		  break;
	   		//Get the size of the mask 
	   		case R.drawable.classic_dpad_mask_bg_port:
	   			index = 8;
	   			break;
       	}
	   	// The image matrix maps the drawable onto the view, so its scale entries give the factor
	   	// between intrinsic and drawn size.
	   	float[] values = new float[9];
	   	Matrix matrix = button.getImageMatrix();
	    matrix.getValues(values);
	    // Get the scales of the image (horizontal and vertical)
	    float scaleX = values[Matrix.MSCALE_X];
	    float scaleY =  values[Matrix.MSCALE_Y];
	    
	    //get the size of the real drawable
	    Drawable imgDrawable = null;
	    if (Build.VERSION.SDK_INT >= 21) 
	    	imgDrawable = context.getResources().getDrawable(resourceId, null);
		else
			imgDrawable = context.getResources().getDrawable(resourceId);
	    
	    int width = imgDrawable.getIntrinsicWidth();
	    int height = imgDrawable.getIntrinsicHeight();

	    // Example: a 60 by 40 intrinsic image under a 1.5 scale gives 90 by 60, stored in columns
	    // 2 and 3.
	    int actualImgWidth = Math.round(width * scaleX);
	    int actualImgHeight = Math.round(height * scaleY);
	    buttonSizes[index][2] = actualImgWidth;
	    buttonSizes[index][3] = actualImgHeight;

      	// Columns 0 and 1 are not written here. The ButtonPositionUpdater gets the button and its
      	// index and runs on every global layout pass of the button's view tree.
      	ViewTreeObserver observer = button.getViewTreeObserver();
      	ButtonPositionUpdater updater = new ButtonPositionUpdater(button, index);
      	observer.addOnGlobalLayoutListener(updater);
	 }

	/**
	 * True only while tracking and the ids differ. For example, (true, 2, 1) gives true, while
	 * (true, 1, 1) and (false, 2, 1) give false.
	 */
	boolean isOtherPointer(boolean tracking, int pointerId, int otherPointerId)
	{
		return tracking && pointerId != otherPointerId;
	}
	
	/**
	 * Factor from the 240 by 320 base size to on-screen pixels. It stays 1 until updateScreenScale
	 * runs, and the game size, frame border, gaps and corner spacing are all multiplied by it.
	 */
	static float scaleRate = 1f;
	/**
	 * Creates the instance on the first call and rebinds it to the given activity on every call,
	 * so the most recent activity is the one used for view lookups.
	 */
	public static ClassicControlManager obtain(BuildInfo act)
	{	
		if(instance==null)
		{
			instance = new ClassicControlManager();
		}
		
		instance.activity = act;
		return instance;
	}
	
	/**
	 * Hand-tuned scale for a display size, used when the GameConfig tables give no match. Phones
	 * are split by system density and then by exact resolutions, and tablets are classed by their
	 * longer side. The exact-resolution checks at the end run for both kinds and override whatever
	 * the branches chose.
	 */
	private static float computeScale(int w, int h) 
	{
		float scale = 3.5f;	
		Context context = AppHelper.getContext();
		//Check density
		float density = Resources.getSystem().getDisplayMetrics().density;
		new StringBuilder(" autorotate , density : ").append(density).append(" , w : ").append(w).append("  , h: ").append(h);
		
		// Example: a phone at density 2.625 and 1080 by 2220 falls in the second band and gets
		// 3.0, while the same phone at 2220 by 1080 gets 3.56.
		if (!isTablet2(context))
		{
			// PHONE
			if (density< 2)
			{
			    // Below density 2, only the 1480 by 720 size gets 1.8 and every other size gets
			    // 1.2.
			    if (w == 1480 && h == 720)
			        scale= 1.8f;
			    else
			        scale= 1.2f;
			}
			else if (density>=2 && density<3)
			{
			    if (w == 1080 && h == 2220)
			        scale= 3.0f;
			    else if (w == 2220 && h == 1080)
			        scale= 3.56f;
			    else if (w == 1080 && h == 2280)
			        scale= 3.0f;
			    else if (w == 2280 && h == 1080)
			        scale= 3.56f;
			    else
			        scale= 1.8f;
			}
			else if (density>=3 && density<4)
			{
			    if (w == 1440 && h == 2960)
			        scale= 4.0f;
			    else if (w == 2960 && h == 1440)
			        scale= 3.56f;
			    else if (w == 1440 && h == 2880)
			        scale= 4.0f;
			    else if (w == 1080 && h == 2220)
			        scale= 3.7f;
			    else
			    	scale= 2.8f;
			}
			else
			{
			    // Densities of 4 and above land here. Only 1440 by 2960 gets 4.6, and everything
			    // else gets 3.56.
			    if (density>=4 && w == 1440 && h == 2960)
			        scale= 4.6f;
			    else 
			        scale= 3.56f;
			}			
		}
		else //TABLET
		{
		    // Swaps w and h without a temporary so that w is never smaller than h; for example,
		    // 800 by 1280 becomes 1280 by 800. The swapped values also reach the exact-resolution
		    // checks below, so for tablets the portrait-order checks there cannot match.
		    if(w < h)
		    {
		        w=w+h;
		        h=w-h;
		        w=w-h;
		    }

		    // Small class: any width under 1024, or any size with a height of 600 or less. For
		    // example, 1024 by 600 gets 1.4.
		    if(w < 1024 || w >= 1024 && h <= 600) // SMALL SIZE
		    {
		    	scale= 1.4f;
		    }
		    else if (w <= 1920) // MEDIUM SIZE  ---  ( 1023 < w <= 1920 )
		    {                       
		        // Medium class, 1024 to 1920 wide. 1824 or 1920 by 1200 gets 2.9, 1920 by 1104
		        // gets 2.8, 1024 by 768 gets 1.7, 1024 by 720 to 767 gets 1.8, and every other
		        // size gets 2.0.
		        if ( (w == 1824 || w == 1920) && h == 1200)
		        {
		        	scale= 2.9f;
		        }
		        else if (w == 1920 && h == 1104)
		            scale= 2.8f;
		        else
		        {
		             if(w == 1024 && h <= 768 && h >= 720)
		            {
		                 if(w == 1024 && h == 768)
		                 {
		                     scale= 1.7f;
		                 }
		                 else
		                     scale= 1.8f;
		            }
		            else
		                scale= 2.0f;
		        }
		    }
		    else if (w < 2048)		{
		        // Widths from 1921 to 2047 get 3.0. From 2048 up, only 2560 by 1440 gets 3.5 and
		        // all other sizes get 4.0, 2560 by 1600 for example.
		        scale= 3.0f;
		    }
		    else if (w==2560 && h==1440) {
		        scale= 3.5f;
		    }
		    else {
		        scale= 4.0f;
		    }
		}
		
		// These exact matches win over the branches above. For example, a phone at 2340 by 1080
		// ends at 4 whatever its density.
		if (((w == 1080) && (h == 2340)))
		{
			scale = 3.5f;
		}
		
		if (((w == 2340) && (h == 1080)))
		{
			scale = 4f;
		}
		
		if (((w == 2880) && (h == 1440))) 
		{
			scale = 3.5f;
		}
		
		if (((w == 1440) && (h == 3120))) 
		{
			scale = 4f;
		}
		
		if (((w == 3120) && (h == 1440))) 
		{
			scale = 3.5f;
		}
		
		if (((w == 1080) && (h == 2240)))
		{
			scale = 3f;
		}
		
		if (((w == 1080) && (h == 2244)))
		{
			scale = 3f;
		}
		
		new StringBuilder("NOT NOT TABLET scale= ").append(scale);

		return scale;
	}

	/**
	 * Wraps the code in a key-down event for the game scene. Does nothing before a scene is set.
	 */
	void sendKeyDown(int keyCode)
	{
		if (gameView != null)
		{
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
	}
	
	public static void setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
    }

	/**
	 * Sends key-up for codes 49 to 57 except 53 to the game scene.
	 */
	void releaseKeys()
	{
		if (gameView != null)
		{
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 49));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 51));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 55));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 56));
			gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 57));
		}
	}

	/**
	 * Switches the keypad frame, control background and mask image between portrait and landscape
	 * resources, then recomputes the scale and resizes the game. Any value other than
	 * ORIENTATION_PORTRAIT takes the landscape resources, and the mask is made visible in both
	 * cases.
	 */
	public static void applyOrientationLayout(int orientation)
	{
		new StringBuilder("Rotate Function, orientation : ").append(orientation);
		
        if (orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
            FrameLayout classicFrameLayout = (FrameLayout) instance.activity.findViewById(R.id.frameClasscicControl);
            ImageView controlBGView = (ImageView) instance.activity.findViewById(R.id.imgClassicControlBG);
            
    		classicFrameLayout.setBackgroundResource(R.drawable.classic_dpad_layout_bg_port);
            controlBGView.setImageResource(R.drawable.classic_dpad_control_bg_port);
            
            ImageButton maskButton = (ImageButton) instance.activity.findViewById(R.id.imgClassicControlMask);
            maskButton.setVisibility(View.VISIBLE);
            // The mask bitmap is decoded from the resource on every call and set as the button's
            // image.
            Bitmap maskBitmap = BitmapFactory.decodeResource(instance.activity.getResources(), R.drawable.classic_dpad_mask_bg_port);
            maskButton.setImageBitmap(maskBitmap);
        }
        else 
        {
        	FrameLayout classicFrameLayout = (FrameLayout) instance.activity.findViewById(R.id.frameClasscicControl);
            ImageView controlBGView = (ImageView) instance.activity.findViewById(R.id.imgClassicControlBG);
            
    		classicFrameLayout.setBackgroundResource(R.drawable.classic_dpad_layout_bg_land);
            controlBGView.setImageResource(R.drawable.classic_dpad_control_bg_land);
            
            ImageButton maskButton = (ImageButton) instance.activity.findViewById(R.id.imgClassicControlMask);
            maskButton.setVisibility(View.VISIBLE);
            Bitmap maskBitmap = BitmapFactory.decodeResource(instance.activity.getResources(), R.drawable.classic_dpad_mask_bg_land);
            maskButton.setImageBitmap(maskBitmap);
        }
        
		// The scale must be recomputed before the sizes below, which are the 240 by 320 base times
		// scaleRate, truncated. At 3.56 the game becomes 854 by 1139.
		updateScreenScale();
		
		((GameEntry) GameConfig.screenConfigs.get(GameConfig.currentScreenConfig)).setSize((int) (240 * scaleRate), (int) (320 * scaleRate), true);
		// The entry is resized in place and then applied, and the scene is told the same size, so
		// config and scene agree.
		GameConfig.applyEntry((GameEntry) GameConfig.screenConfigs.get(GameConfig.currentScreenConfig));
        gameView.onSizeChanged(((int)(240 * scaleRate)), ((int)(320 * scaleRate)));
	}
	
	/**
	 * Repeats the scale and resize steps at the end of applyOrientationLayout without changing any
	 * images.
	 */
	public static void refreshLayout(int orientation)
	{		
		updateScreenScale();
		
		((GameEntry) GameConfig.screenConfigs.get(GameConfig.currentScreenConfig)).setSize((int) (240 * scaleRate), (int) (320 * scaleRate), true);
		GameConfig.applyEntry((GameEntry) GameConfig.screenConfigs.get(GameConfig.currentScreenConfig));
        gameView.onSizeChanged(((int)(240 * scaleRate)), ((int)(320 * scaleRate)));
	}
	
	/**
	 * Looks up the system vibrator on first use. It vibrates only when AppHelper.vibrationEnabled
	 * is set, and returns true either way.
	 */
	public static boolean vibrate(final int milliseconds) 
	{
        if (vibrator == null) 
        {
            vibrator = (Vibrator) AppHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (AppHelper.vibrationEnabled)
            vibrator.vibrate(milliseconds);
        return true;
    }
	
	/**
	 * Treats both the large and the xlarge screen-size buckets as tablets. The literal 4 equals
	 * Configuration.SCREENLAYOUT_SIZE_XLARGE.
	 */
	private static boolean isTablet2(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge == true || large == true);
	}
	
	/**
	 * Drops the instance and the scene, so the next obtain starts with a new instance, and also
	 * clears pendingRunnable.
	 */
	public static void reset() 
	{
		ClassicControlManager.instance = null;
		ClassicControlManager.gameView = null;
		pendingRunnable = null;
		initialized = true;
    }
	
	public static GameScene getGameView()
	{
		return gameView;
	}
	
	/**
	 * Decides scaleRate for the current display. Orientation comes from the default display size,
	 * but when real screen size is enabled (except on one model) the lookup uses the full size
	 * fetched through reflection. If that call throws, the exception is ignored and realSize keeps
	 * the zero coordinates a new Point starts with.
	 */
	private static void updateScreenScale()
	{
		Context context = AppHelper.getContext();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dWidth, dHeight, orientation;
        dWidth = display.getWidth();
        dHeight = display.getHeight();
        if (dWidth > dHeight)
			{
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
			else
			{
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
        
        //Obtain the real resolution of the display
        if(AppFlags.useRealScreenSize && !android.os.Build.MODEL.equals("SM-N915FY"))
        {
        	Point realSize = new Point();
	 		Method _Display_getRealSize;
			try {
				_Display_getRealSize = Class.forName("android.view.Display").getDeclaredMethod("getRealSize",new Class[] { Point.class });

				if (!_Display_getRealSize.isAccessible())
				{
					_Display_getRealSize.setAccessible(true);
				}

				_Display_getRealSize.invoke(display, realSize);

			} catch (Exception e) {

			}
		    dWidth = realSize.x;
		    dHeight = realSize.y;
        }

        new StringBuilder("display w=").append(dWidth).append(" display h=").append(dHeight);

		new StringBuilder("Orientation=").append(orientation);

        // Each table row holds a minimum width, a minimum height and a scale. A row matches when
        // the size reaches its minimums and stays below the next row's. Reaching the last row
        // means no match, so computeScale decides. With rows (720,1280,2.0), (1080,1920,3.0) and
        // (1440,2560,4.0), 900 by 1600 gets 2.0, 1080 by 1920 gets 3.0, and 1440 by 2560 falls
        // back. An empty table leaves scaleRate unchanged.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
        	for (int i=0; i<GameConfig.portraitScales.length; i++)
            {
                if (i==GameConfig.portraitScales.length-1)
                {
                    scaleRate = computeScale(dWidth, dHeight);
                    
                    break;
                }
                if (dWidth>=GameConfig.portraitScales[i][0] && dHeight>=GameConfig.portraitScales[i][1] && dWidth<GameConfig.portraitScales[i+1][0] && dHeight<GameConfig.portraitScales[i+1][1])
                {
                    scaleRate = GameConfig.portraitScales[i][2];
                    break;
                }            
            }
        	
        	// After the table lookup, one exact size at density 2.25 is forced to 2.4, overriding
        	// both the table and the fallback.
        	float density = context.getResources().getDisplayMetrics().density;
			if (dWidth == 720 && dHeight == 1480 && density == 2.25f)
			{
				scaleRate = 2.4f;
			}
        }
        else
        {
        	new StringBuilder(" autorotate , isTablet(context) : ").append(isTablet2(context)).append(" , w : ").append(dWidth).append("  , h: ").append(dHeight);

            // For tablets, the tablet table is assigned into GameConfig.landscapeScales, and this
            // replacement persists for later calls.
            if(isTablet2(context)) {
            	GameConfig.landscapeScales = GameConfig.tabletLandscapeScales;

            }
        	
            for (int i=0; i<GameConfig.landscapeScales.length; i++)
            {
                if (i==GameConfig.landscapeScales.length-1)
                {
                    scaleRate = computeScale(dWidth, dHeight);
                	
                	new StringBuilder(" autorotate  11, gammeScreenScaleRate : ").append(scaleRate);

                    break;
                }
                if (dWidth>=GameConfig.landscapeScales[i][0] && dHeight>=GameConfig.landscapeScales[i][1] && dWidth<GameConfig.landscapeScales[i+1][0] && dHeight<GameConfig.landscapeScales[i+1][1])
                {
                    scaleRate = GameConfig.landscapeScales[i][2];
                    
                    // This override checks the default display size rather than the real size used
                    // for matching. It applies only on one model and only when a table row
                    // matched.
                    if((display.getWidth() == 1813 || display.getWidth() == 1794 || display.getWidth() == 1782 || display.getWidth() == 1770 || display.getWidth() == 1758) && display.getHeight() == 1080 && android.os.Build.MODEL.equals("Pixel") )
                    {
                    	scaleRate = 2.7f;
                    	
                    }
                    
                	new StringBuilder(" autorotate  22, gammeScreenScaleRate : ").append(scaleRate);

                    break;
                }            
            }
        }
        
		new StringBuilder("gammeScreenScaleRate=").append(scaleRate);
	}

    /**
     * Applies resources for the activity's current orientation, then registers a
     * LayoutReadyListener that runs on global layout passes of the keypad frame.
     */
    public static void setupClassicControls()
    {
    	applyOrientationLayout(instance.activity.getResources().getConfiguration().orientation);//Set the resources for the layout
    	FrameLayout classicFrameLayout = (FrameLayout) instance.activity.findViewById(R.id.frameClasscicControl);
    	ViewTreeObserver observer = classicFrameLayout.getViewTreeObserver();
    	LayoutReadyListener updater = new LayoutReadyListener(classicFrameLayout);
    	observer.addOnGlobalLayoutListener(updater);
    }
    
    static {
    	String[] labels = {"star", "star", "hashtag", "hashtag"};
    }

	/**
	 * Builds a new quit dialog on every call and drops any previous reference first.
	 */
	public static void showQuitDialog() 
	{
		if(quitDialog != null)
		{
			quitDialog = null;
		}
		
		Activity activity = AppHelper.getActivity();
		quitDialog =new QuitDialog(activity);
		Display display = ((WindowManager)AppHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The locale is applied before the content view is inflated, so the dialog's views are
		// created under it.
		MenuLanguageActivity.applyLocale();
		quitDialog.setContentView(R.layout.quit_game_dialog);
		Typeface nT = Typeface.createFromAsset(AppHelper.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
		// Below API 21, when the saved language is "vi", the bundled font is replaced with the
		// default typeface.
		if(Build.VERSION.SDK_INT < 21 && MenuLanguageActivity.getSavedLanguage().equals("vi"))
		{
			nT = Typeface.DEFAULT;
		}
		
		int width = display.getWidth();		
		int height = display.getHeight();
		TextView tvMess = (TextView) quitDialog.findViewById(R.id.tvMess);
		TextView tv_yes = (TextView) quitDialog.findViewById(R.id.tv_yes);
		TextView tv_no = (TextView) quitDialog.findViewById(R.id.tv_no);
		tvMess.setTypeface(nT);
		tvMess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv_yes.setTypeface(nT);
		tv_no.setTypeface(nT);
		ImageButton ibtn_yes = (ImageButton) quitDialog.findViewById(R.id.ibtn_yes);
		// Yes and No each get a click listener for their action and a separate touch listener.
		ibtn_yes.setOnClickListener(new DismissClickListener());
		ibtn_yes.setOnTouchListener(new TouchPlayListener());
		ImageButton ibtn_no = (ImageButton) quitDialog.findViewById(R.id.ibtn_no);
		ibtn_no.setOnClickListener(new DialogCloseClickListener());
		ibtn_no.setOnTouchListener(new TouchPlayListener2());
		// Taps outside do not cancel the dialog. The transparent window background lets the
		// layout's own images form its shape.
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));

		quitDialog.show();
		
	}

	public static void playAbxyButtonSound()
	{
		SelectGameActivity.playSound(SelectGameActivity.abxyButtonSound);
	}

	public static void playDpadButtonSound()
	{
		SelectGameActivity.playSound(SelectGameActivity.dpadButtonSound);
	}

	public static void playLrButtonSound()
	{
		SelectGameActivity.playSound(SelectGameActivity.lrButtonSound);
	}

    /**
     * Vibrates when the first finger goes down and returns false, so the view still handles the
     * touch itself. getAction is compared whole, so a second finger's pointer-down never matches.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
	{
    	switch (event.getAction())
    	{
			case MotionEvent.ACTION_DOWN:
		       	AppHelper.vibrate(touchVibrateMs);
		        break;
    	}
     
   		return false;
    }
    
	/**
	 * Measures the eight keypad buttons in the slot order setupButtonSize assigns: left, 1, up, 3,
	 * right, 7, down, 9.
	 */
	public static void setupButtonImages()
	{
		Context context = AppHelper.getContext();
		ImageButton direction1Left = (ImageButton)instance.activity.findViewById(R.id.buttonLeft);
		ImageButton direction1Up = (ImageButton)instance.activity.findViewById(R.id.buttonUp);
		ImageButton direction1Right = (ImageButton)instance.activity.findViewById(R.id.buttonRight);
		ImageButton direction1Down = (ImageButton)instance.activity.findViewById(R.id.buttonDown);
		ImageButton direction2Left = (ImageButton)instance.activity.findViewById(R.id.button1);
		ImageButton direction2right = (ImageButton)instance.activity.findViewById(R.id.button3);
		ImageButton direction3left = (ImageButton)instance.activity.findViewById(R.id.button7);
		ImageButton direction3right = (ImageButton)instance.activity.findViewById(R.id.button9);

		setupButtonSize(context, direction1Left, R.drawable.classic_dpad_left_button);	  
	 	setupButtonSize(context, direction2Left, R.drawable.classic_dpad_1_button);	  
	    setupButtonSize(context, direction1Up, R.drawable.classic_dpad_up_button);
	    setupButtonSize(context, direction2right, R.drawable.classic_dpad_3_button);
	    setupButtonSize(context, direction1Right, R.drawable.classic_dpad_right_button);
	    setupButtonSize(context, direction3left, R.drawable.classic_dpad_7_button);
	    setupButtonSize(context, direction1Down, R.drawable.classic_dpad_down_button);
	    setupButtonSize(context, direction3right, R.drawable.classic_dpad_9_button);
	}
	
	/**
	 * A null view keeps the current scene. Otherwise the new scene is stored and an
	 * ActivityRunnable for this manager is posted to the UI thread. The closeOptionsMenu cast
	 * needs AppHelper's context to be a BuildInfo.
	 */
	public final void setGameView(GameScene glView)
	{
        GameScene oldView = gameView;
        if (glView != null)
        {
        	gameView = glView;
        	activity.runOnUiThread(new ActivityRunnable(this));
        }
        if (oldView != null)
        {
            // Close the options menu when a previous view was set.
            ((BuildInfo) AppHelper.getContext()).closeOptionsMenu();
        }
	}
	
	/**
	 * Places every keypad view in absolute pixels, using the display size, scaleRate and the
	 * current sizes of the views. Views report 0 until they are laid out, so this must run after a
	 * layout pass, and gameView must already be set.
	 */
	public final void layoutControls()
   {
		final Context context = AppHelper.getContext();

		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       		int defaultWidth, defaultHeight;
       		defaultWidth = display.getWidth();
       		defaultHeight = display.getHeight();
       		new StringBuilder("default width=").append(defaultWidth).append(" and default height=").append(defaultHeight);
       		new StringBuilder("canvas width=").append(gameView.getWidth()).append(" and canvas height=").append(gameView.getHeight());

       		if(AppFlags.useRealScreenSize && !android.os.Build.MODEL.equals("SM-N915FY"))
                {  
       			Point realSize = new Point();
                Method _Display_getRealSize;
                int realHeight = defaultHeight;
                int realWidth = defaultWidth;
                try {
                    _Display_getRealSize = Class.forName("android.view.Display").getDeclaredMethod("getRealSize",new Class[] { Point.class });

                   	if (!_Display_getRealSize.isAccessible())
                       {
                        _Display_getRealSize.setAccessible(true);
                       }

                       _Display_getRealSize.invoke(display, realSize);

                   } catch (Exception e) { 

                   }
                // On API 26 and 27, except for one model family, the gap between real and default
                // size is stored. For example, a default of 1080 by 2028 and a real size of 1080
                // by 2160 give offsetPixels 132 with offsetOnWidth true. realHeight and realWidth
                // still hold the default size here.
                if(Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 27 && Build.MODEL.indexOf("SM-G95") < 0)//Difference between the real and the default display size
                {
	                if(realHeight < realSize.y)
	                {
	                	offsetPixels = realSize.y - realHeight;
	                	offsetOnWidth = true;
	                }
	
	                else if(realWidth < realSize.x)
	                {
	                	offsetPixels = realSize.x - realWidth;
	                	offsetOnWidth = false;
	                }
                }
  		   		// From here on the real size replaces the default size in every position.
  		   		defaultWidth = realSize.x;
  		   		defaultHeight = realSize.y;
  		   	}
       		
       		// A square display counts as portrait.
       		boolean isPortrait = (defaultWidth <= defaultHeight);

       		ImageButton buttonLeftSoft = (ImageButton)activity.findViewById(R.id.buttonLeftSoftKey);
       		ImageButton buttonRightSoft = (ImageButton)activity.findViewById(R.id.buttonRightSoftKey);
       		ImageButton buttonBack = (ImageButton)activity.findViewById(R.id.buttonBack);

       		int lsoft_h = buttonLeftSoft.getHeight();
       		int back_w = buttonBack.getWidth();
       		Typeface nT = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation_Regular.ttf");
       		if(Build.VERSION.SDK_INT < 21 && MenuLanguageActivity.getSavedLanguage().equals("vi"))
      		{
      			nT = Typeface.DEFAULT;
      		}

       		//Game screen size and the frame around it
       		int gamewidth = (int)(gameView.getWidth() * scaleRate);
       		int gameheight = (int)(gameView.getHeight() * scaleRate);
       		// layoutWidth is the border unit, 7 times scaleRate truncated, and the frame adds four
       		// units to the game width. At scale 3.0, a 240-wide scene becomes 720, the unit is 21
       		// and the frame is 804.
       		int layoutWidth = (int)(7 * scaleRate);
       		int frameWidth = gamewidth + (layoutWidth << 2);
       		int frameHeight;
       		// In portrait the frame covers the game, the soft key row and four border units. In
       		// landscape it takes the full height minus two units. A 1920 by 1080 display gets an
       		// extra half unit.
       		if (isPortrait)
       			frameHeight = gameheight + lsoft_h + (layoutWidth << 2);
       		else
       			frameHeight = defaultHeight - (layoutWidth << 1);
       		if (defaultWidth == 1920 && defaultHeight == 1080)
       			frameHeight += layoutWidth / 2;
       		
       	new StringBuilder("gameScreen WxH:").append(gamewidth).append(" X ").append(gameheight);
       	new StringBuilder("gammeScreenScaleRate WxH:").append(scaleRate);
       	ImageView controlBGView = (ImageView)activity.findViewById(R.id.imgClassicControlBG);
       	int bgw = controlBGView.getWidth();
       	int bgh = controlBGView.getHeight();
       	new StringBuilder("imgClassicControlBG WxH:").append(bgw).append(" X ").append(bgh);

       	// Splits the vertical space left after the control background and the frame into three
       	// equal gaps. For example, 2160 minus (700 plus 1200) gives 86. The value is negative when
       	// the content is taller than the screen.
       	int distance_height = (defaultHeight - (bgh + frameHeight))/3;
       	new StringBuilder("distanceHeight:").append(distance_height);
       	ImageView direction = (ImageView)activity.findViewById(R.id.imgClassicDirectionBG);
        int diw = direction.getWidth();
       	int dih = direction.getHeight();
       	new StringBuilder("imgDirectionKeyBG WxH:").append(diw).append(" X ").append(dih);
       	ImageView selectionBG = (ImageView)activity.findViewById(R.id.imgSelectionBG);
       	new StringBuilder("imgSelectKeyBG WxH:").append(diw).append(" X ").append(dih);

       	// Portrait puts the frame one gap below the top. Landscape puts it one border unit down,
       	// or at a fixed 130 on one model.
       	int gameLayoutY = 0;
       	if (isPortrait)
       	{
               gameLayoutY = distance_height;
        }
       	else
       	{
               gameLayoutY = layoutWidth;
               if (android.os.Build.MODEL.equals("LG-F300S"))
               {
            	   gameLayoutY = 130;
               }
       	}
       	ImageView gameBG = (ImageView)activity.findViewById(R.id.imgClassicGameBG);
       	// The centering uses the frame image's width before the new layout width takes effect, and
       	// this X is applied only on a listed set of models.
       	int gameBGX = (defaultWidth - gameBG.getWidth())/2;
       	ViewGroup.LayoutParams gameBGLayoutParams = gameBG.getLayoutParams();
       	gameBGLayoutParams.width = frameWidth;
        // Both branches give the same height, the game height plus four border units, because
        // subtracting the soft key height removes the only difference in portrait's frameHeight.
        if (isPortrait)
        	gameBGLayoutParams.height = frameHeight-lsoft_h;
        else
        	gameBGLayoutParams.height = layoutWidth*4 + gameheight;
        gameBG.requestLayout();
        
        if (Build.MODEL.contains("ANE-LX") || Build.MODEL.contains("CLT-L29") || Build.MODEL.contains("EML-L29") || Build.MODEL.contains("LYA-L29") || Build.MODEL.contains("Pixel 2 XL"))
		{
        	gameBG.setX(gameBGX);
		}

        gameBG.setY(gameLayoutY);
        
        new StringBuilder("imgClassicGameBG WxH:").append(frameWidth).append(" X ").append(frameHeight).append(" X ").append(gameBGLayoutParams.height);
		
		new StringBuilder("Build.MODEL = ").append(Build.MODEL);
		
       	ImageButton upButton = (ImageButton)activity.findViewById(R.id.buttonUp);
       	ImageButton downButton = (ImageButton)activity.findViewById(R.id.buttonDown);
       	ImageButton leftButton = (ImageButton)activity.findViewById(R.id.buttonLeft);
       	ImageButton rightButton = (ImageButton)activity.findViewById(R.id.buttonRight);
       	int btnUpDownWidth = upButton.getWidth();
       	int btnUpDownHeight = upButton.getHeight();
       		
       	int btnLayoutY = 0;
       	// Portrait places the control row after the frame and a second gap. Landscape centers the
       	// control background vertically.
       	if (isPortrait)
       	{
               btnLayoutY = frameHeight + gameLayoutY + distance_height;
        }
       	else
       	{
       		btnLayoutY = (defaultHeight/2 - (bgh/2));        	
       	}

       	controlBGView.setY(btnLayoutY);
		
		ImageButton controlMask = (ImageButton)activity.findViewById(R.id.imgClassicControlMask);
		controlMask.setY(btnLayoutY);
       	// Half the height difference insets the direction image evenly inside the control
       	// background.
       	int directionOffset = (bgh - dih)/2;
       	int controlAreaWidth = 0;
       	// controlAreaWidth sets how far apart the direction and selection images sit, and their X
       	// positions mirror each other about the center. For example, width 1080, area 900, inset
       	// 20 and a 300-wide image put the direction image at 110 and the selection image at 670,
       	// each 110 from its edge.
       	if (isPortrait)
       	{
       		controlAreaWidth = (btnUpDownHeight * 5 + defaultWidth)/3 + bgh/2;
       	}
       	else
       	{
       		controlAreaWidth = (frameWidth + ((btnUpDownHeight << 1) + defaultWidth))/2 + bgh/2;
       	}
       	ViewGroup.LayoutParams bgLayoutParams = controlBGView.getLayoutParams();
       	bgLayoutParams.width = defaultWidth;
       	controlBGView.requestLayout();
       	
       	// On two listed models in landscape, the mask gets 130 extra pixels of width.
       	if (Build.MODEL.equals("Nexus 9") && !isPortrait || Build.MODEL.equals("SM-T710") && !isPortrait)
       	{
       		bgLayoutParams = controlMask.getLayoutParams();       	
       		bgLayoutParams.width = defaultWidth + 130;
       	}
       	
       	else
       	{
       		bgLayoutParams = controlMask.getLayoutParams();       		
       		bgLayoutParams.width = defaultWidth;
       	}
       	
       	controlMask.requestLayout();
       	
       	int directionX = (defaultWidth - controlAreaWidth)/2 + directionOffset;
       	int directionY = btnLayoutY + directionOffset;

       	direction.setX(directionX);
       	direction.setY(directionY);

       	int selectionX = (defaultWidth + controlAreaWidth)/2 - directionOffset - diw;

       	//Soft keys
       	int softKeyY;
       	int layoutButtonX;
       	int buttonLayoutX;
       	int right_Button_X;
       	// The Back key is centered, with the left soft key touching its left side and the right
       	// soft key touching its right side. Only Y depends on orientation: portrait starts the row
       	// one border unit below the game screen's bottom edge, and landscape aligns the row to the
       	// screen bottom, shifted down one unit.
       	if (isPortrait)
       	{
       		softKeyY = layoutWidth*3 + (gameLayoutY + gameheight);
       		layoutButtonX = (defaultWidth/2) - (back_w / 2);
       		buttonLayoutX = layoutButtonX - buttonLeftSoft.getWidth();
       		right_Button_X = buttonBack.getWidth() + layoutButtonX;
       	}
       	else
       	{
       		softKeyY = defaultHeight - lsoft_h + layoutWidth;
       		layoutButtonX = (defaultWidth/2) - (back_w / 2);
       		buttonLayoutX = layoutButtonX - buttonLeftSoft.getWidth();
       		right_Button_X = buttonBack.getWidth() + layoutButtonX;
       	}

       	buttonLeftSoft.setX(buttonLayoutX);
       	buttonLeftSoft.setY(softKeyY);
       		
       	buttonRightSoft.setX(right_Button_X);
       	buttonRightSoft.setY(softKeyY);
       		
       	buttonBack.setY(softKeyY);
       	buttonBack.setX(layoutButtonX);

       	//D-pad
       	int centerX = directionX + diw/2;
       	int centerY = directionY + dih/2;
       	int upDownX = centerX - btnUpDownWidth/2;
       	int upY = centerY - btnUpDownHeight;
       	int leftX = centerX - btnUpDownHeight;
       	int leftRightY = centerY - btnUpDownWidth/2;
       	
       	// On one model, up, down, left and the right button's X (through centerX) shift 15 pixels
       	// left, while the direction image stays where it is.
       	if (android.os.Build.MODEL.equals("LG-F300S"))
           {
       			leftX -= 15;
       			upDownX -= 15;
       			centerX -= 15;
           }
       	
       	upButton.setX(upDownX);
       	upButton.setY(upY);
       		
       	downButton.setX(upDownX);
       	downButton.setY(centerY);
       		
       	leftButton.setX(leftX);
       	leftButton.setY(leftRightY);
       		
       	rightButton.setX(centerX);
       	rightButton.setY(leftRightY);

       	//Corner buttons
       	ImageButton button1 = (ImageButton)activity.findViewById(R.id.button1);
       	ImageButton button3 = (ImageButton)activity.findViewById(R.id.button3);
       	ImageButton button7 = (ImageButton)activity.findViewById(R.id.button7);
       	ImageButton button9 = (ImageButton)activity.findViewById(R.id.button9);
       	int btnButtonWidth = button1.getWidth();
       	int btnButtonHeight = button1.getHeight();

       	// Corner keys sit diagonally outside the cross: the left column ends where up and down
       	// begin, and the right column starts where they end. The top row ends at the top of left
       	// and right, and the bottom row starts at their bottom. gap pushes each corner key a
       	// further 7 times scaleRate outward on both axes.
       	int cornerLeftX = upDownX - btnButtonWidth;
       	int cornerTopY = leftRightY - btnButtonHeight;
       	int cornerRightX = upDownX + btnUpDownWidth;
       	int cornerBottomY = leftRightY + btnUpDownWidth;
       	float gap = 7 * scaleRate;

       	button1.setX(cornerLeftX - gap);
       	button1.setY(cornerTopY - gap);
       	   
       	button3.setX(cornerRightX + gap);
       	button3.setY(cornerTopY - gap);
       	   
       	button7.setX(cornerLeftX - gap);
       	button7.setY(cornerBottomY + gap);
       	   
       	button9.setX(cornerRightX + gap);
       	button9.setY(cornerBottomY + gap);
       	
       	//Star, hashtag, C and D buttons
           ImageButton buttonStar = (ImageButton)activity.findViewById(R.id.buttonStar);
           ImageButton buttonHashtag = (ImageButton)activity.findViewById(R.id.buttonHashtag);
           ImageButton buttonSelect = (ImageButton)activity.findViewById(R.id.buttonD);
           ImageButton buttonTab = (ImageButton)activity.findViewById(R.id.buttonC);
           
           // The selection cluster mirrors the cross around the selection image's center, using
           // the star key's size for all four keys and btnUpDownHeight as the arm length. Star
           // sits at the top level with up, C ends at the same depth as down, and hashtag and D
           // share the middle row.
           btnButtonWidth = buttonStar.getWidth();
           btnButtonHeight = buttonStar.getHeight();
           int selectionCenterX = diw/2 + selectionX;
           int starX = selectionCenterX - btnButtonWidth/2;
           int bottomY = centerY + btnUpDownHeight - btnButtonHeight;
           int hashtagX = selectionCenterX - btnUpDownHeight;
           int sideY = centerY - btnButtonHeight/2;
           int selectX = selectionCenterX + btnUpDownHeight - btnButtonWidth;
           
           // The background spans from hashtag's left edge to D's right edge and from the star's
           // top to C's bottom, using C's size for the far edges.
           ViewGroup.LayoutParams selectionLayoutParams = selectionBG.getLayoutParams();
           selectionLayoutParams.width = selectX - hashtagX + buttonTab.getWidth();
           selectionLayoutParams.height = bottomY - upY + buttonTab.getHeight();
       	
           buttonStar.setX(starX);
           buttonStar.setY(upY);
           
           buttonTab.setX(starX);
           buttonTab.setY(bottomY);

           buttonHashtag.setX(hashtagX);
           buttonHashtag.setY(sideY);

           buttonSelect.setX(selectX);
           buttonSelect.setY(sideY);

           // Centers the background vertically on the side row. getHeight here returns the height
           // from the last layout pass, not the height just assigned.
           int direction_Y = sideY - selectionBG.getHeight()/2 + buttonSelect.getHeight()/2;
           selectionBG.setX(hashtagX);
           selectionBG.setY(direction_Y);
           
           //Resize and position Game Screen
           int screenX = (defaultWidth - gamewidth)/2;
           FrameLayout frameLayout = (FrameLayout)activity.findViewById(R.id.frameClassicGameScreen);
           ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
           layoutParams.width = gamewidth;
           layoutParams.height = gameheight;

           frameLayout.requestLayout();
           frameLayout.setX(screenX);
           frameLayout.setY(gameLayoutY + (layoutWidth << 1));
 	}
}
