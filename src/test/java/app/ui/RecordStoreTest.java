/*
 * Opens record stores by name through the app's context. It checks that records written through
 * one open are read back through a later one, and that opening an unknown name without create
 * fails.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.io.FileNotFoundException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
    @Test
    public void recordsAreKeptAcrossOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecordStore store = RecordStore.openRecordStore(context, "/HUHS_1", true);
        // Ids count up from 1. Offset 1 and length 3 store only 1, 2, 3, which setRecord below
        // replaces with 5, 6.
        assertEquals(1, store.addRecord(new byte[] {9, 1, 2, 3}, 1, 3));
        assertEquals(2, store.addRecord(new byte[] {4}, 0, 1));
        store.setRecord(1, new byte[] {5, 6}, 0, 2);

        RecordStore again = RecordStore.openRecordStore(context, "/HUHS_1", false);
        assertEquals(2, again.getNumRecords());
        assertArrayEquals(new byte[] {5, 6}, again.getRecord(1));
        assertArrayEquals(new byte[] {4}, again.getRecord(2));
        // A second name opens its own store, which starts empty.
        assertEquals(0, RecordStore.openRecordStore(context, "/HUHS_2", true).getNumRecords());
    }

    @Test(expected = FileNotFoundException.class)
    public void aStoreNeverMadeIsNotFound() throws Exception {
        RecordStore.openRecordStore(RuntimeEnvironment.getApplication(), "HUHSOD", false);
    }
}
