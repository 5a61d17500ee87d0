/*
 * Builds and shows the info popup as SelectGameActivity.currentDialog and marks the activity's
 * popupShown flag. Its close button and the back key are routed to the DialogHideReset listeners,
 * which are left to dismiss it.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppHelper;

/**
 * The info button of the carousel: a popup with the app's name and version, closed by its button
 * or by back. The arrows hide while it is up.
 */
final class InfoPopupClickListener implements View.OnClickListener {

	private SelectGameActivity activity;

	InfoPopupClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		// Clicks are ignored while any popup is up, so currentDialog is not replaced by a second
		// dialog; the flag is set only once this one shows.
		if (activity.popupShown) {
			return;
		}
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		SelectGameActivity.currentDialog = new Dialog(activity);
		// Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
		SelectGameActivity.currentDialog.requestWindowFeature(1);
		SelectGameActivity.currentDialog.setContentView(R.layout.info_popup);
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Sansation_Regular.ttf");
		TextView message = (TextView) SelectGameActivity.currentDialog.findViewById(R.id.tvMess);
		message.setTypeface(font);
		message.setText(activity.getString(R.string.gamename_action) + "\n" + AppHelper.getAppProperty("MIDlet-Version"));
		((TextView) SelectGameActivity.currentDialog.findViewById(R.id.tv_Back)).setTypeface(font);
		ImageButton close = (ImageButton) SelectGameActivity.currentDialog.findViewById(R.id.buttonBack);
		close.setOnClickListener(new DialogHideResetClickListener(activity));
		SelectGameActivity.currentDialog.setOnKeyListener(new DialogHideResetBackKeyListener(activity));
		// Colour 0 is fully transparent, so only the layout's own art is drawn.
		SelectGameActivity.currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Back and outside touches do not dismiss it; back reaches the key listener instead.
		SelectGameActivity.currentDialog.setCancelable(false);
		SelectGameActivity.currentDialog.show();
		activity.popupShown = true;
		activity.leftArrow.setVisibility(View.INVISIBLE);
		activity.rightArrow.setVisibility(View.INVISIBLE);
	}
}
