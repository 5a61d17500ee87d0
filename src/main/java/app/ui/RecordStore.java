package app.ui;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The games' saves, in the shape of the Java ME record store they were written for: records
 * numbered from 1 in a store found by name. Each store is one file in the app's private files,
 * written again whenever a record is added or set.
 */
public final class RecordStore {
    private final File file;
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordStore(File file) {
        this.file = file;
    }

    /**
     * Without create, a store that was never written gives FileNotFoundException.
     */
    public static RecordStore openRecordStore(Context context, String name, boolean create) throws IOException {
        RecordStore store = new RecordStore(new File(context.getFilesDir(), "rms_" + URLEncoder.encode(name, "UTF-8")));
        if (store.file.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(store.file));
            try {
                for (int i = in.readInt(); i > 0; i--) {
                    byte[] record = new byte[in.readInt()];
                    in.readFully(record);
                    store.records.add(record);
                }
            } finally {
                in.close();
            }
        } else if (create) {
            store.save();
        } else {
            throw new FileNotFoundException(name);
        }
        return store;
    }

    public int getNumRecords() {
        return this.records.size();
    }

    public byte[] getRecord(int id) {
        return this.records.get(id - 1).clone();
    }

    /**
     * Returns the new record's number.
     */
    public int addRecord(byte[] data, int offset, int length) throws IOException {
        this.records.add(copy(data, offset, length));
        this.save();
        return this.records.size();
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws IOException {
        this.records.set(id - 1, copy(data, offset, length));
        this.save();
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] record = new byte[length];
        System.arraycopy(data, offset, record, 0, length);
        return record;
    }

    private void save() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(this.file));
        try {
            out.writeInt(this.records.size());
            for (byte[] record : this.records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } finally {
            out.close();
        }
    }
}
