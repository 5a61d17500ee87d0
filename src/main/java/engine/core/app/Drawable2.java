package engine.core.app;

import android.app.Activity;

/**
 * Activity base of the launcher activity Start.
 */
public class Drawable2 extends Activity
{
}
