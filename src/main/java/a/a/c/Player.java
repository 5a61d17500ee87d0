/*
 * Plays one sound file through a MediaPlayer that is built only when needed: start calls prefetch,
 * which prepares the player from the file and applies the stored loop mode and volume. stop pauses
 * the player and keeps it, deallocate releases it and goes back to 200, and close also deletes the
 * file and blocks any later prefetch. A negative loop count uses MediaPlayer's own looping, while
 * onCompletion replays a positive count. Volume and loop settings given before prefetch are kept
 * in fields and applied when the player is made.
 */
package a.a.c;

import a.a.c.a.VolumeControl;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * A sound player of the games (the Java ME Player shape) over android.media.MediaPlayer. States:
 * 0 closed, 200 realized, 300 prefetched, 400 started. setLoopCount(-1) plays for ever; times
 * are in microseconds.
 * A sound that Android cannot play stays silent.
 */
public final class Player implements Controllable, MediaPlayer.OnCompletionListener {
    private final File file;
    private MediaPlayer player;
    /**
     * Starts at 200 because the file already exists; once close sets 0, prefetch refuses for good.
     */
    private int state = 200;
    private int loopCount = 1;
    /**
     * Plays still owed in this run; for loopCount 3, completions leave 2 and 1 and replay, then
     * the third leaves 0 and resets it to 3.
     */
    private int loopsLeft = 1;
    private int level = 100;
    private final VolumeControl volumeControl = new VolumeControl() {
        @Override
        public int setLevel(int newLevel) {
            // Clamps, so 150 gives 100 and -5 gives 0; MediaPlayer wants 0 to 1, hence level /
            // 100f.
            level = Math.max(0, Math.min(100, newLevel));
            if (player != null) {
                player.setVolume(level / 100f, level / 100f);
            }
            return level;
        }
    };

    Player(File file) {
        this.file = file;
    }

    @Override
    public Object getControl(String name) {
        return "VolumeControl".equals(name) ? this.volumeControl : null;
    }

    public int getState() {
        return this.state;
    }

    public void prefetch() {
        // Already prepared, or closed: nothing to do.
        if (this.player != null || this.state == 0) {
            return;
        }
        MediaPlayer newPlayer = new MediaPlayer();
        try {
            newPlayer.setDataSource(this.file.getPath());
            newPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // The failed native player is released; player stays null and state stays 200, so
            // start does nothing.
            newPlayer.release();
            return;
        }
        newPlayer.setOnCompletionListener(this);
        newPlayer.setLooping(this.loopCount < 0);
        newPlayer.setVolume(this.level / 100f, this.level / 100f);
        this.player = newPlayer;
        this.state = 300;
    }

    public void start() {
        this.prefetch();
        if (this.player != null && this.state != 400) {
            this.player.start();
            this.state = 400;
        }
    }

    /**
     * Pauses; start() goes on from here.
     */
    public void stop() {
        if (this.state == 400) {
            this.player.pause();
            this.state = 300;
        }
    }

    public void deallocate() {
        this.stop();
        if (this.player != null) {
            this.player.release();
            this.player = null;
            this.state = 200;
        }
    }

    public void close() {
        this.deallocate();
        this.state = 0;
        this.file.delete();
    }

    public void setLoopCount(int count) {
        this.loopCount = count;
        this.loopsLeft = count;
        if (this.player != null) {
            this.player.setLooping(count < 0);
        }
    }

    public long setMediaTime(long time) {
        if (this.player != null) {
            // Microseconds to milliseconds: 2,500,000 becomes 2500.
            this.player.seekTo((int) (time / 1000));
        }
        return time;
    }

    public long getMediaTime() {
        return this.player == null ? 0 : this.player.getCurrentPosition() * 1000L;
    }

    /**
     * -1 while unknown.
     */
    public long getDuration() {
        int ms = this.player == null ? -1 : this.player.getDuration();
        // MediaPlayer gives milliseconds; any negative value maps to -1, others are scaled by
        // 1000.
        return ms < 0 ? -1 : ms * 1000L;
    }

    /**
     * Plays again until the loop count is used up, then rests at the end (prefetched).
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (--this.loopsLeft > 0) {
            mp.start();
        } else {
            this.loopsLeft = this.loopCount;
            this.state = 300;
        }
    }
}
