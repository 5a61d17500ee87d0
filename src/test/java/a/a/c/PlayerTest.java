/*
 * Plays a sound through the Player API on Robolectric's media player. It checks the player's state
 * as the main looper is advanced in time.
 */
package a.a.c;

import static org.junit.Assert.assertEquals;

import a.a.c.a.VolumeControl;
import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void aSoundPlaysItsLoopsThenRests() {
        // Each sound is reported as 1000 ms long, so two loops take 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}));
        player.setLoopCount(2);
        ((VolumeControl) player.getControl("VolumeControl")).setLevel(50);
        player.start();
        assertEquals(400, player.getState());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // At 1500 ms the second loop is still playing.
        assertEquals(400, player.getState());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // At 2500 ms both loops are over and the player rests in state 300.
        assertEquals(300, player.getState());
        player.close();
        assertEquals(0, player.getState());
    }
}
