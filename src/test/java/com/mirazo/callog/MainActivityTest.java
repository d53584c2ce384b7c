/*
 * Starts the Today screen as the launcher does and checks the calories_today and calories_days
 * tables and the CSV files in storage. The tests cover first start, logging food by weight, the
 * warnings, editing and deleting an entry, the balance toast, starting a new day and exporting
 * today. Calories for an entry are the food's value per 100 g times the grams divided by 100.
 */
package com.mirazo.callog;

import static com.mirazo.callog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.List;

/** The Today screen's jobs, from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        newProcess();
    }

    @Test
    public void firstStartCopiesTheDatabaseAsksForStorageAndShowsToday() {
        MainActivity screen = startMain();
        // The first start creates the "calories-db" database with an empty day history. Without
        // write access, it opens a dialog asking for storage.
        assertTrue(screen.getDatabasePath("calories-db").exists());
        assertEquals("0", query("SELECT COUNT(*) FROM calories_days"));
        assertEquals(string(R.string.need_storage_write_access_message2), dialogMessage());
        // The title is "Today " followed by the date, in the same format as TODAY.
        assertEquals("Today " + TODAY, screen.getTitle().toString());
        assertEquals("0", text(screen, R.id.cal_today_total));
    }

    @Test
    public void noStoragePromptOnceWriteAccessIsGranted() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logFoodStoresCaloriesByWeightAndUpdatesTheTotal() {
        MainActivity screen = startMain("Apple=52", "Bread=265");
        logFood(screen, "Apple", "150");
        logFood(screen, "Bread", "45");
        // 150 × 52 / 100 = 78.0 and 45 × 265 / 100 = 119.25. Their sum, 197.25, is shown as "197",
        // and the grams box is emptied after each add.
        assertEquals("78.0", query("SELECT CALS FROM calories_today WHERE DESCRIPTION = 'Apple'"));
        assertEquals("119.25", query("SELECT CALS FROM calories_today WHERE DESCRIPTION = 'Bread'"));
        assertEquals(2, rows(screen, R.id.cals_today_listview));
        assertEquals("197", text(screen, R.id.cal_today_total));
        assertEquals("", text(screen, R.id.grams_editText));
        // Typing the exact name without picking from the dropdown also finds the food: 100 g gives
        // 52.0.
        type(screen, R.id.food_type_autocomplete_view, "Apple");
        type(screen, R.id.grams_editText, "100");
        click(screen, R.id.add_button);
        assertEquals("52.0", query("SELECT CALS FROM calories_today WHERE GRAMS = 100"));
    }

    @Test
    public void addWarnsAndStoresNothingWithoutFoodGramsOrAKnownFood() {
        MainActivity screen = startMain("Apple=52");
        type(screen, R.id.grams_editText, "100");
        click(screen, R.id.add_button);
        // The checks run in this order: description, then weight, then whether the food is in
        // calories_data. Pear is not, so it gets the no-data warning.
        assertEquals(string(R.string.no_description_warning), toast());
        type(screen, R.id.grams_editText, "");
        pickFood(screen, "Apple");
        click(screen, R.id.add_button);
        assertEquals(string(R.string.no_weight_warning), toast());
        type(screen, R.id.food_type_autocomplete_view, "Pear");
        type(screen, R.id.grams_editText, "100");
        click(screen, R.id.add_button);
        assertEquals(string(R.string.no_data_warning), toast());
        assertEquals("0", query("SELECT COUNT(*) FROM calories_today"));
    }

    @Test
    public void editAnEntrySavesNewGramsAndCancelGoesBackToAdd() {
        MainActivity screen = startMain("Apple=52");
        logFood(screen, "Apple", "100");
        touchRow(screen, R.id.cals_today_listview, 0, R.id.row_id);
        // Touching a row switches to edit mode: the button reads Save, cancel appears and the
        // entry's time is shown.
        assertEquals(string(R.string.save), text(screen, R.id.add_button));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel_button).getVisibility());
        assertTrue(text(screen, R.id.entry_time_label).startsWith(string(R.string.entry_time)));
        assertEquals("Apple", text(screen, R.id.food_type_autocomplete_view));
        type(screen, R.id.grams_editText, "");
        click(screen, R.id.add_button);
        assertEquals(string(R.string.no_weight_warning), toast());
        type(screen, R.id.grams_editText, "200");
        click(screen, R.id.add_button);
        // Saving recomputes the calories from the new weight: 200 × 52 / 100 = 104.0, and the
        // total follows.
        assertEquals("200|104.0", query("SELECT GRAMS || '|' || CALS FROM calories_today"));
        assertEquals("104", text(screen, R.id.cal_today_total));
        assertEquals(string(R.string.add), text(screen, R.id.add_button));

        // Renaming the food in calories_data leaves the entry's description unknown, so saving 300
        // g is refused and the entry keeps 200 g.
        sql("UPDATE calories_data SET DESCRIPTION = 'Green apple'");
        touchRow(screen, R.id.cals_today_listview, 0, R.id.row_id);
        type(screen, R.id.grams_editText, "300");
        click(screen, R.id.add_button);
        assertEquals(string(R.string.no_data_warning), toast());
        assertEquals("200|104.0", query("SELECT GRAMS || '|' || CALS FROM calories_today"));
        click(screen, R.id.cancel_button);
        assertEquals(string(R.string.add), text(screen, R.id.add_button));
        // Cancel hides the time label and empties the form.
        assertEquals(View.GONE, screen.findViewById(R.id.entry_time_label).getVisibility());
        assertEquals("", text(screen, R.id.food_type_autocomplete_view));
    }

    @Test
    public void deleteAnEntryAfterConfirmingAndClearEmptiesTheForm() {
        MainActivity screen = startMain("Apple=52", "Bread=265");
        logFood(screen, "Apple", "100");
        logFood(screen, "Bread", "100");
        // Row 0 is Bread, the later entry, as the delete prompt shows.
        touchRow(screen, R.id.cals_today_listview, 0, R.id.row_id);
        click(screen, R.id.delete_button);
        assertEquals("Delete Bread?", dialogMessage());
        answerYes();
        assertEquals("Apple", query("SELECT group_concat(DESCRIPTION) FROM calories_today"));
        assertEquals("52", text(screen, R.id.cal_today_total));
        // After a delete, the button reads Clear again, back in add mode.
        assertEquals(string(R.string.clear), text(screen, R.id.delete_button));

        type(screen, R.id.food_type_autocomplete_view, "Pear");
        type(screen, R.id.grams_editText, "10");
        // Clear only empties the form: the typed but unlogged Pear adds nothing and deletes
        // nothing.
        click(screen, R.id.delete_button);
        assertEquals("", text(screen, R.id.food_type_autocomplete_view));
        assertEquals("", text(screen, R.id.grams_editText));
        assertEquals("1", query("SELECT COUNT(*) FROM calories_today"));
    }

    @Test
    public void balanceIsTheGoalLessTodaysTotal() {
        MainActivity screen = startMain("Apple=52");
        logFood(screen, "Apple", "250");
        click(screen, R.id.cal_today_total);
        // The balance is the goal of 2000 (the default shown in settings) less 250 × 52 / 100 =
        // 130, giving 1870.
        assertEquals(string(R.string.balance) + "1870", toast());
    }

    @Test
    public void newDaySavesTheDayToFileAndHistoryAndClearsToday() throws Exception {
        MainActivity screen = startMain("Apple=52");
        logFood(screen, "Apple", "250");
        // Back-dating fixes the file name and the calories_days date that the assertions expect.
        sql("UPDATE calories_today SET DATE = '01-12-2026'");
        // This enters edit mode first, so the last assertion shows that a new day returns to add
        // mode.
        touchRow(screen, R.id.cals_today_listview, 0, R.id.row_id);
        click(screen, R.id.new_day_button);
        assertEquals(string(R.string.start_new_day_question), dialogMessage());
        answerYes();
        List<String> csv = Files.readAllLines(storage("01-12-2026-calories_today.csv").toPath());
        assertEquals(2, csv.size());
        // The file holds a header plus one row of quoted fields, with calories written as a whole
        // number.
        assertTrue(csv.get(1).matches("\"Apple\",\"250\",\"130\",\"\\d\\d:\\d\\d\",\"01-12-2026\""));
        assertEquals("130|01-12-2026", query("SELECT CALORIES || '|' || DATE FROM calories_days"));
        assertEquals("0", query("SELECT COUNT(*) FROM calories_today"));
        assertEquals(0, rows(screen, R.id.cals_today_listview));
        assertEquals("Today " + TODAY, screen.getTitle().toString());
        assertEquals(string(R.string.add), text(screen, R.id.add_button));
    }

    @Test
    public void newDayAsksNothingWhenTodayIsEmpty() {
        MainActivity screen = startMain();
        // The reset keeps the earlier storage dialog from being taken for a new-day prompt.
        ShadowDialog.reset();
        click(screen, R.id.new_day_button);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportTodayWritesTheDaysCsvOrSaysThereIsNoData() {
        MainActivity screen = startMain("Apple=52");
        shadowOf(screen).clickMenuItem(R.id.action_export);
        // With nothing logged, export only toasts. After one entry, it writes TODAY's file and
        // leaves the entry in place.
        assertEquals(string(R.string.no_data_to_export), toast());
        logFood(screen, "Apple", "100");
        shadowOf(screen).clickMenuItem(R.id.action_export);
        assertTrue(storage(TODAY + "-calories_today.csv").exists());
        assertEquals("1", query("SELECT COUNT(*) FROM calories_today"));
    }
}
