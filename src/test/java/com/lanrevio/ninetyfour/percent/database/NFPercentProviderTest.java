/*
 * Writes two localization rows through the app's content provider and reads them back through a
 * ContentResolver, so the test goes through the provider's URI matching, bulk insert and sorted
 * query. The rows are inserted out of position order, so the read shows the sort order comes from
 * the query.
 */
package com.lanrevio.ninetyfour.percent.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game data goes through the content provider that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class NFPercentProviderTest {

    /**
     * Builds one localization row with the given _id, ISO, LANGUAGE and POSITION; ID_BASE and
     * REGION take fixed values.
     */
    private static ContentValues localization(long id, String iso, String language, int position) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("ID_BASE", 0);
        values.put("ISO", iso);
        values.put("LANGUAGE", language);
        values.put("REGION", "");
        values.put("POSITION", position);
        return values;
    }

    @Test
    public void localizationsAreWrittenAndReadBackInTheirOrder() {
        ContentResolver resolver = Host.app().getContentResolver();
        Uri uri = NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("localization").build();

        int inserted = resolver.bulkInsert(uri, new ContentValues[] {
                localization(2, "fr", "Français", 1), localization(1, "en", "English", 0)});

        assertEquals(2, inserted);
        // Sorting by POSITION puts "en" (position 0) first, although it was inserted second, and
        // "fr" with _id 2 next.
        try (Cursor cursor = resolver.query(uri, new String[] {"_id", "ISO"}, null, null, "POSITION")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("en", cursor.getString(1));
            cursor.moveToNext();
            assertEquals(2, cursor.getLong(0));
        }
    }
}
