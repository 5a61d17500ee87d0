package app.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data pack of the games, opened from the app's assets by the name the code gives ("/DIA",
 * "/5" ...; the asset is the name without its slash). Layout: a short entry count, then count + 1
 * int offsets of the entries from the end of that table, then the entries. Numbers are stored low
 * byte first, as the games decode their data themselves (GameScreen.4, .5 and .9 of HUHS).
 * An entry is read whole (getEntry) or, after seek, a byte, short or int at a time.
 */
public final class Pack {
    private final byte[] data;
    private final int count;
    private int position;

    /**
     * Reads the whole pack from the stream and closes it.
     */
    public Pack(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            this.data = out.toByteArray();
        } finally {
            in.close();
        }
        this.count = this.readShort();
    }

    public static Pack open(Context context, String name) throws IOException {
        return new Pack(context.getAssets().open(name.startsWith("/") ? name.substring(1) : name));
    }

    public int getEntryCount() {
        return this.count;
    }

    public byte[] getEntry(int index) {
        int start = this.start(index);
        byte[] entry = new byte[this.start(index + 1) - start];
        System.arraycopy(this.data, start, entry, 0, entry.length);
        return entry;
    }

    /**
     * The next reads start at the entry.
     */
    public void seek(int index) {
        this.position = this.start(index);
    }

    /**
     * 0 to 255.
     */
    public int readByte() {
        return this.data[this.position++] & 0xFF;
    }

    /**
     * 0 to 65535; the games cast it to short where it is signed.
     */
    public int readShort() {
        return this.readByte() | this.readByte() << 8;
    }

    public int readInt() {
        return this.readShort() | this.readShort() << 16;
    }

    private int start(int index) {
        int table = 2 + 4 * index;
        return 2 + 4 * (this.count + 1) + ((this.data[table] & 0xFF) | (this.data[table + 1] & 0xFF) << 8
                | (this.data[table + 2] & 0xFF) << 16 | (this.data[table + 3] & 0xFF) << 24);
    }
}
