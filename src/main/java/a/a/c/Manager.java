package a.a.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the games' sound players (the Java ME Manager shape). The games hand it the bytes of a
 * sound entry from a data pack; they go to a temporary file that the player plays and deletes
 * when it is closed.
 */
public final class Manager {
    private Manager() {
    }

    /**
     * Returns null when the bytes cannot be stored; the games skip a null player.
     */
    public static Player createPlayer(InputStream stream) {
        try {
            File file = File.createTempFile("sound", null);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return new Player(file);
        } catch (IOException e) {
            return null;
        }
    }
}
