package a.a.c.a;

/**
 * A player's volume (the Java ME VolumeControl shape): setLevel(level), 0 to 100.
 */
public interface VolumeControl {
    int setLevel(int level);
}
