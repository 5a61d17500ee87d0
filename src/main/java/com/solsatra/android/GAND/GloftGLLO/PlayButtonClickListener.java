/*
 * Handles the play button, which doubles as update and exit control. It plays the confirm sound
 * and disables the settings, play and G buttons, then branches on the stored download link and
 * AutoUpdate status. With a link and a suitable connection it logs an event, closes the dialog,
 * maps the saved language and starts the update; without one it reveals the status text and
 * button. Without a link, status 3 or 5 turns the labels into an exit confirmation on the first
 * click and exits the app on the next. A visible status text is then made to blink.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.tracking.client.AnalyticsTracker;

final class PlayButtonClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	private TextView statusText;
    private ImageButton statusButton;
    private TextView titleText;
    private Typeface titleTypeface;
    private TextView actionText;
    private Typeface actionTypeface;
	
	PlayButtonClickListener(SelectGameActivity context, TextView statusText, ImageButton statusButton, TextView titleText, Typeface titleTypeface, TextView actionText, Typeface actionTypeface) {
		activity = context;
		this.statusText = statusText;
        this.statusButton = statusButton;
        this.titleText = titleText;
        this.titleTypeface = titleTypeface;
        this.actionText = actionText;
        this.actionTypeface = actionTypeface;
	}

	public void onClick(View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		ImageButton localImageButton1 = (ImageButton) activity.findViewById(R.id.buttonSetting);
		ImageButton localImageButton2 = (ImageButton) activity.findViewById(R.id.buttonPlay);
		ImageButton localImageButton3 = (ImageButton) activity.findViewById(R.id.buttonG);

		// Stays disabled when this method returns; nothing here turns the buttons back on.
		localImageButton1.setEnabled(false);
		localImageButton2.setEnabled(false);
		localImageButton3.setEnabled(false);
		String updateUrl = AutoUpdate.loadDownloadLink();
		// A null or empty link skips the update path entirely.
		if ((updateUrl != null) && !updateUrl.equals("")) {
			if (AppHelper.isNetworkConnected()) {
				// Statuses 1, 2 and 3 need any network connection; statuses 4 and 5 need Wi-Fi.
				if (((AutoUpdate.getStatus() == 1) && (AppHelper.isNetworkConnected())) || ((AutoUpdate.getStatus() == 4) && (AppHelper.isWifiConnected())) || ((AutoUpdate.getStatus() == 3) && (AppHelper.isNetworkConnected())) || ((AutoUpdate.getStatus() == 2) && (AppHelper.isNetworkConnected())) || ((AutoUpdate.getStatus() == 5) && (AppHelper.isWifiConnected()))) {
					if (AnalyticsTracker.getInstance() != null) {
						AnalyticsTracker.trackEvent(51909, new String[]{"INT:" + Integer.toString(ConfigState.isAlternate ? 274648 : 274647), "INT:" + Integer.toString(274649)});
					}
					if (SelectGameActivity.currentDialog.isShowing()) {
						SelectGameActivity.currentDialog.dismiss();
						activity.leftArrow.setVisibility(View.VISIBLE);
						activity.rightArrow.setVisibility(View.VISIBLE);
					}
					// The saved codes sp and le become es and es_latam; any other code is passed
					// through unchanged.
					if (MenuLanguageActivity.getSavedLanguage().equals("sp")) {
						AutoUpdate.setLanguage("es");
					}
					else if (MenuLanguageActivity.getSavedLanguage().equals("le")) {
						AutoUpdate.setLanguage("es_latam");
					}
					else {
						AutoUpdate.setLanguage(MenuLanguageActivity.getSavedLanguage());
					}
					AutoUpdate.startUpdate(updateUrl);
				}
				else if (((AutoUpdate.getStatus() == 4) && (!AppHelper.isWifiConnected())) || ((AutoUpdate.getStatus() == 5) && (!AppHelper.isWifiConnected()))) {
					statusText.setVisibility(View.VISIBLE);
					statusButton.setVisibility(View.VISIBLE);
				}
			}
			else {
				// With no network at all, the same prompt is shown for every status.
				statusText.setVisibility(View.VISIBLE);
				statusButton.setVisibility(View.VISIBLE);
			}
		}
		else if ((AutoUpdate.getStatus() == 3) || (AutoUpdate.getStatus() == 5)) {
			// Set at the end of the first such click, so the exit runs only on the second click.
			if (SelectGameActivity.pendingFlag) {
				SelectGameActivity.playSound(SelectGameActivity.confirmSound);
				// finishAffinity exists only from API 16, so older devices just finish the active
				// activity.
				if (Build.VERSION.SDK_INT >= 16) {
					SelectGameActivity.activeActivity.finishAffinity();
				}
				else {
					SelectGameActivity.activeActivity.finish();
				}
				GameTracking.onDestroy();
				activity.finish();

				try {
					// Ends the process on its own thread; if starting the thread throws, the
					// process exits directly.
					new ExitThread(this, "App-exit").start();
				}
				catch (Exception ex) {
					System.exit(0);
				}
			}
			titleText.setText(activity.getString(R.string.UPDATE_EXIT_CONFIRMATION).toLowerCase());
			titleText.setTypeface(titleTypeface);
			// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size is 18 sp.
			titleText.setTextSize(2, 18.0F);
			actionText.setText(activity.getString(R.string.COMMAND_EXIT).toUpperCase());
			actionText.setTypeface(titleTypeface);

			actionText.setTypeface(titleTypeface);
			// Below API 21 with Vietnamese selected, both labels use the action typeface instead.
			if ((Build.VERSION.SDK_INT < 21) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
				titleText.setTypeface(actionTypeface);
				actionText.setTypeface(actionTypeface);
			}
			SelectGameActivity.pendingFlag = true;
		}
		if (statusText.getVisibility() == View.VISIBLE) {
			// Fades 0 to 1 over 200 ms after a 20 ms offset; repeat mode 2 is REVERSE, and six
			// repeats give seven runs in all, roughly 1.4 s of blinking.
			Animation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
			localAlphaAnimation.setDuration(200L);
			localAlphaAnimation.setStartOffset(20L);
			localAlphaAnimation.setRepeatMode(2);
			localAlphaAnimation.setRepeatCount(6);
			statusText.startAnimation(localAlphaAnimation);
		}
	}
}
