package com.solsatra.android.GAND.GloftGLLO;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric stands in for the device. It launches the manifest's
 * MAIN/LAUNCHER activity, runs the main looper in real time, opens each activity that the app
 * starts (printing its name), and writes a picture of each screen to target/screens/ as it
 * leaves it. It clicks nothing and ends once SelectGameActivity has shown.
 * Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LaunchApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost(true, new File("target/screens"));
		host.launch();
		SelectGameActivity carousel = host.runUntil(SelectGameActivity.class);
		host.run(1000);
		host.picture(carousel);
	}
}
