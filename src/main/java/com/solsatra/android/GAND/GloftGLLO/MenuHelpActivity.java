/*
 * Help screen built on a ViewPager that MenuHelpPagerAdapter fills through the support fragment
 * manager. onCreate sets a device-dependent static scrollSpeed, the fonts and the back button
 * listeners. It then attaches the adapter, jumps to a very large start item and registers
 * MenuHelpPageListener. The back key finishes the screen, disables tracking and plays the back
 * sound, and onResume reapplies the locale before resuming.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

public class MenuHelpActivity extends FragmentActivity
{
	public static int scrollSpeed = 0;
	public static int helpIndex=0;
	private ViewPager helpPager;
    private android.support.v4.view.PagerAdapter pagerAdapter;	
	
	@Override
    public void onBackPressed() {
	   // super.onBackPressed finishes the activity; tracking is disabled and the back sound played
	   // afterwards.
	   super.onBackPressed();
	   
		GameTracking.disableTracking();
		
		SelectGameActivity.playSound(SelectGameActivity.backSound);
    }
	
	ImageView seekBarImage;
	// array of seekbar IDs
	final static int[] seekBarIds = { R.id.seek_bar_1, R.id.seek_bar_2,
			R.id.seek_bar_3 };
	/**
	 * Set to 1073741820 in onCreate. ViewPager clamps setCurrentItem to the adapter's count, so
	 * this start item only holds if MenuHelpPagerAdapter reports more pages than that.
	 */
	int currentPage;	
	/** Last scroll state of the pager (ViewPager.SCROLL_STATE_*). */
	static int scrollState;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		// 50 on two named device models, 25 otherwise, overwritten on every onCreate because the
 		// field is static.
 		if (Build.MODEL.contains("IdeaTab A2107A-F") || Build.MODEL.contains("E2303"))
 			scrollSpeed = 50;
 		else scrollSpeed = 25;
 		setContentView(R.layout.new_multi_game_help);
 		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/Sansation_Regular.ttf");
		
		if (android.os.Build.VERSION.SDK_INT < 21) {
			if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
				face = Typeface.DEFAULT;
			}
		}

		final TextView helpTitle = (TextView) findViewById(R.id.tvHelp);
		
		helpTitle.setTypeface(face);
 		
		final ImageButton backButton = (ImageButton) findViewById(R.id.buttonBack);
		final TextView backText = (TextView) findViewById(R.id.tv_Back);
		backText.setTypeface(face);
		
		// Adds 20 pixels of right padding to the back button.
		backButton.setPadding(0, 0, 20, 0);
		backButton.setOnClickListener(new HelpBackClickListener(this));
  		
 		backButton.setOnTouchListener(new HelpBackTouchListener(this));
 		
 		//new ViewPager Help functionality begins

 		currentPage = 1073741820;
 		// Instantiate a ViewPager and a PagerAdapter.
 		
 		helpPager = (ViewPager) findViewById(R.id.helpPager);
 		// The adapter gets this activity and the support fragment manager, and it is set before
 		// setCurrentItem, which positions the pager against the adapter's count.
 		pagerAdapter = new MenuHelpPagerAdapter(this, getSupportFragmentManager());
 		helpPager.setAdapter(pagerAdapter);
 		helpPager.setCurrentItem(currentPage); 		
 		// Registered after setCurrentItem, so the jump to the start item happens before the
 		// listener is attached.
 		helpPager.addOnPageChangeListener(new MenuHelpPageListener(this));
 		
 		//new ViewPager Help functionality ends
 	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
		GameTracking.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// The locale is reapplied before super.onResume so the resources match the current
		// language choice.
		MenuLanguageActivity.applyLocale();
		super.onResume();
		GameTracking.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(FocusHelper.adjustFocus(hasFocus))
		{
			FocusTracker.applyImmersiveMode(this);
		}
	}
}
