/*
 * Before each test, two days are logged on the Today screen and each is closed with the new-day
 * button. The first day, Apple 100 g, is back-dated to 01-12-2026; the second, Bread 200 g and
 * Apple 50 g, keeps the current date. The history screen is then opened from the menu. The tests
 * check the list of saved days, the day viewer, a day whose file is gone, deleting a day, and
 * importing a malformed history CSV.
 */
package com.mirazo.callog;

import static com.mirazo.callog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;

/** The history jobs, from HistoryActivity as the Today menu opens it, after two days saved on Today. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private HistoryActivity history;

    @Before
    public void saveTwoDays() {
        newProcess();
        MainActivity main = startMain("Apple=52", "Bread=265");
        logFood(main, "Apple", "100");
        // Back-dating gives the two saved days different dates; otherwise both would carry TODAY.
        sql("UPDATE calories_today SET DATE = '01-12-2026'");
        click(main, R.id.new_day_button);
        // Confirming the new day writes the day's file and a calories_days row before today is
        // cleared.
        answerYes();
        logFood(main, "Bread", "200");
        logFood(main, "Apple", "50");
        click(main, R.id.new_day_button);
        answerYes();
        history = openFromMenu(main, R.id.action_history2, HistoryActivity.class);
    }

    @Test
    public void listsEachSavedDayWithItsTotal() {
        // The newest day comes first. Its total is 200 × 265 / 100 = 530 plus 50 × 52 / 100 = 26,
        // giving 556. The older day is 100 × 52 / 100 = 52.
        assertEquals(2, rows(history, R.id.history_listview));
        assertEquals(TODAY, inRow(history, R.id.history_listview, 0, R.id.history_date_view).getText().toString());
        assertEquals("556", inRow(history, R.id.history_listview, 0, R.id.history_total_cals_view).getText().toString());
        assertEquals("01-12-2026", inRow(history, R.id.history_listview, 1, R.id.history_date_view).getText().toString());
        assertEquals("52", inRow(history, R.id.history_listview, 1, R.id.history_total_cals_view).getText().toString());
    }

    @Test
    public void viewingADayListsItsEntriesUnderItsDate() {
        touchRow(history, R.id.history_listview, 0, R.id.history_view);
        Intent viewer = shadowOf(history).getNextStartedActivity();
        // The viewer is built from the intent the history screen started, so it shows whichever
        // day the touched row carried.
        HistoryViewerActivity screen = Robolectric.buildActivity(HistoryViewerActivity.class, viewer).setup().get();
        assertEquals(string(R.string.history) + " " + TODAY, screen.getTitle().toString());
        assertEquals(2, rows(screen, R.id.history_view_listview));
        // Row 0 is the later entry, Apple 50 g, which gives 50 × 52 / 100 = 26 calories. Its time
        // is shown as HH:mm.
        assertEquals("Apple", inRow(screen, R.id.history_view_listview, 0, R.id.description).getText().toString());
        assertEquals("50", inRow(screen, R.id.history_view_listview, 0, R.id.grams).getText().toString());
        assertEquals("26", inRow(screen, R.id.history_view_listview, 0, R.id.cals).getText().toString());
        assertTrue(inRow(screen, R.id.history_view_listview, 0, R.id.time).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aDayWithoutItsFileSaysSo() {
        // With the day's file removed first, touching the row only toasts and starts no viewer.
        assertTrue(storage("01-12-2026-calories_today.csv").delete());
        touchRow(history, R.id.history_listview, 1, R.id.history_view);
        assertEquals(string(R.string.no_file_message), toast());
        assertEquals(null, shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void deletingADayRemovesItsFileAndRow() {
        touchRow(history, R.id.history_listview, 1, R.id.history_row_id);
        assertEquals("Delete 01-12-2026?", dialogMessage());
        answerYes();
        assertFalse(storage("01-12-2026-calories_today.csv").exists());
        assertEquals(TODAY, query("SELECT group_concat(DATE) FROM calories_days"));
        assertEquals(1, rows(history, R.id.history_listview));
        // Deleting one day removes only that day's file and row, and the other day's file stays.
        assertTrue(storage(TODAY + "-calories_today.csv").exists());
    }

    @Test
    public void importStopsAtARowThatIsTooShort() throws Exception {
        try (FileWriter csv = new FileWriter(storage("short.csv"))) {
            // The third line, "Fig,40", has two fields instead of five.
            csv.write("DESCRIPTION,GRAMS,CALS,TIME,DATE\nPear,100,57,08:00,02-12-2026\nFig,40\nPlum,80,37,09:00,02-12-2026\n");
        }
        DBManager dbManager = db();
        assertTrue(dbManager.importHistoryFile(storage("short.csv").getPath()).startsWith("ERROR"));
        // The row before the short line stays imported, and Plum, after it, is never read.
        assertEquals("Pear", query("SELECT group_concat(DESCRIPTION) FROM history_view"));
    }
}
