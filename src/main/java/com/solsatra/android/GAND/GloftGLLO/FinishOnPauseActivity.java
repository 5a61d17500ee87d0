package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.os.Bundle;

/**
 * This activity never outlives a pause. It finishes whenever paused, and also at once when
 * launched with the key extra set true.
 */
public class FinishOnPauseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's name comes from BackgroundInitializer.getKey; a missing extra counts as
        // false.
        boolean isFromBackground = getIntent().getBooleanExtra(BackgroundInitializer.getInstance().getKey(), false);
        if(isFromBackground) {
            finish();
            onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
        onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
