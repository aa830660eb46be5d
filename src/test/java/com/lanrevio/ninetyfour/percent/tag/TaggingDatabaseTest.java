package com.lanrevio.ninetyfour.percent.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.tag.database.TaggingDatabase;
import com.lanrevio.ninetyfour.percent.tag.database.dao.ThemeSummaryDao;
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The per-theme play summary is kept in the Room TaggingDatabase (its generated classes are the
 * checked-in ones).
 */
@RunWith(RobolectricTestRunner.class)
public class TaggingDatabaseTest {

    @Test
    public void aThemeSummaryIsStoredAndUpdated() throws Exception {
        // Room refuses the main thread
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                storeAndUpdate();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        worker.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private void storeAndUpdate() {
        // the holder keeps one database for the JVM: an earlier test's play may have left summaries
        TaggingDatabase.Companion.getInstance(Host.app()).clearAllTables();
        ThemeSummaryDao dao = TaggingDatabase.Companion.getInstance(Host.app()).themeSummaryDao();
        assertNull(dao.getThemeSummary(101L));

        ThemeSummary summary = new ThemeSummary(101L, false, false, "A fruit", 1, "1", null, 100, 0);
        dao.insert(summary);
        summary.setNbRightAnswers(3);
        summary.setNbWrongAnswers(2);
        dao.update(summary);

        ThemeSummary read = dao.getThemeSummary(101L);
        assertEquals("A fruit", read.getName());
        assertEquals("", read.getLevelCode());
        assertEquals(3, read.getNbRightAnswers());
        assertEquals(2, read.getNbWrongAnswers());
    }
}
