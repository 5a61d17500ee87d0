package a.a.c.a;

/**
 * A player's volume (the Java ME VolumeControl shape): fI(level) is setLevel, 0 to 100.
 */
public interface a_2 {
    int fI(int level);
}
