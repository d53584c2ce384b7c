/*
 * Opens the food data screen from the Today menu and drives it through Robolectric, checking the
 * calories_data table with SQL after each action. The tests cover adding a food by calories or by
 * kilojoules, the live conversion between the two boxes, and the warnings. They also cover the
 * edit, delete and clear modes, form state kept across a pause and a new process, and CSV export
 * and import behind storage permissions. The conversion factor these numbers imply is 4.186 kJ per
 * calorie.
 */
package com.mirazo.callog;

import static com.mirazo.callog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The food data screen's jobs, from DataActivity as the Today menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {

    @Before
    public void setUp() {
        newProcess();
    }

    /**
     * Each food string is "name=cal" or "name=cal=kJ", as the tests below use them. The foods are
     * seeded through startMain, and the data screen is reached through the action_data2 menu item.
     */
    private DataActivity openData(String... foods) {
        return openFromMenu(startMain(foods), R.id.action_data2, DataActivity.class);
    }

    @Test
    public void addFoodsByCalOrKjWorksOutTheOther() {
        DataActivity screen = openData();
        type(screen, R.id.description_edit_text, "Milk");
        type(screen, R.id.cal_edit_text, "64");
        click(screen, R.id.data_add_button);
        type(screen, R.id.description_edit_text, "Rice");
        type(screen, R.id.kj_edit_text, "544.18");
        click(screen, R.id.data_add_button);
        // Whichever energy is missing is worked out from the other: 64 × 4.186 = 267.904, which is
        // stored as 267.9, and 544.18 ÷ 4.186 = 130.0.
        assertEquals("Milk 64.0 267.9,Rice 130.0 544.18",
                query("SELECT group_concat(DESCRIPTION || ' ' || CAL_PER_100G || ' ' || KJ_PER_100G) FROM calories_data"));
        assertEquals(2, rows(screen, R.id.data_listview));
        // A successful add empties the form for the next food.
        assertEquals("", text(screen, R.id.description_edit_text));
    }

    @Test
    public void typingInTheFocusedEnergyBoxFillsTheOther() {
        DataActivity screen = openData();
        EditText cal = screen.findViewById(R.id.cal_edit_text);
        EditText kj = screen.findViewById(R.id.kj_edit_text);
        cal.requestFocus();
        cal.setText("100");
        // The box that has focus drives the other, and the result is written with two decimals:
        // 100 × 4.186 = 418.60.
        assertEquals("418.60", kj.getText().toString());
        // A lone "." is not a number, so the other box keeps its last value instead of being
        // cleared.
        cal.setText(".");
        assertEquals("418.60", kj.getText().toString());
        kj.requestFocus();
        kj.setText("837.2");
        assertEquals("200.00", cal.getText().toString());
        kj.setText(".");
        assertEquals("200.00", cal.getText().toString());
        kj.setText("");
        // Emptying the focused box sets the other box to "0" rather than leaving it blank.
        assertEquals("0", cal.getText().toString());
    }

    @Test
    public void addWarnsWithoutDescriptionOrEnergy() {
        DataActivity screen = openData();
        type(screen, R.id.cal_edit_text, "64");
        click(screen, R.id.data_add_button);
        // The description is checked before the energy, so this attempt warns only about the
        // description.
        assertEquals(string(R.string.no_description_warning), toast());
        type(screen, R.id.cal_edit_text, "");
        type(screen, R.id.description_edit_text, "Milk");
        click(screen, R.id.data_add_button);
        assertEquals(string(R.string.no_energy_warning), toast());
        // A lone "." counts as no energy, just as an empty box does.
        type(screen, R.id.cal_edit_text, ".");
        click(screen, R.id.data_add_button);
        assertEquals(string(R.string.no_energy_warning), toast());
        // None of the three refused attempts stored a row.
        assertEquals("0", query("SELECT COUNT(*) FROM calories_data"));
    }

    @Test
    public void workedOutEnergyIsStoredWithADecimalPointInACommaLocale() {
        // The default locale is saved and restored in finally, so the German setting cannot leak
        // into later tests.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            DataActivity screen = openData("Apple=52");
            // Opening Apple, which has no kJ value, makes the screen work out 52 × 4.186 = 217.672
            // and store it. Cancelling then returns the screen to add mode.
            touchRow(screen, R.id.data_listview, 0, R.id.data_row_id);
            click(screen, R.id.edit_mode_cancel_button);
            type(screen, R.id.description_edit_text, "Milk");
            type(screen, R.id.cal_edit_text, "64");
            click(screen, R.id.data_add_button);
            // Although German formatting writes a decimal comma, both worked-out values must reach
            // the table with a point.
            assertEquals("Apple 217.67,Milk 267.9", query("SELECT group_concat(DESCRIPTION || ' ' || KJ_PER_100G) FROM calories_data"));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void editSaveCancelDeleteAndClear() {
        DataActivity screen = openData("Apple=52=217.67", "Bread=265=1109.29");
        touchRow(screen, R.id.data_listview, 0, R.id.data_row_id);
        assertEquals(string(R.string.data_edit_mode), screen.getTitle().toString());
        assertEquals("Apple", text(screen, R.id.description_edit_text));
        assertEquals("217.67", text(screen, R.id.kj_edit_text));
        type(screen, R.id.description_edit_text, "Green apple");
        click(screen, R.id.data_add_button);
        // The row is looked up by its unchanged calories, 52, because its name has just changed.
        assertEquals("Green apple", query("SELECT DESCRIPTION FROM calories_data WHERE CAL_PER_100G = 52"));
        assertEquals(string(R.string.data_add_mode), screen.getTitle().toString());

        touchRow(screen, R.id.data_listview, 0, R.id.data_row_id);
        click(screen, R.id.edit_mode_cancel_button);
        assertEquals(string(R.string.add_data), text(screen, R.id.data_add_button));
        assertEquals("", text(screen, R.id.description_edit_text));

        // After the rename, row 0 is Bread, as the delete prompt below shows.
        touchRow(screen, R.id.data_listview, 0, R.id.data_row_id);
        click(screen, R.id.data_delete_button);
        assertEquals("Delete Bread?", dialogMessage());
        answerYes();
        assertEquals("Green apple", query("SELECT group_concat(DESCRIPTION) FROM calories_data"));
        assertEquals(1, rows(screen, R.id.data_listview));

        // With no row selected, the delete button only clears the form, and the table keeps its
        // one row.
        type(screen, R.id.description_edit_text, "Pear");
        click(screen, R.id.data_delete_button);
        assertEquals("", text(screen, R.id.description_edit_text));
        assertEquals("1", query("SELECT COUNT(*) FROM calories_data"));
    }

    @Test
    public void openingAFoodWithNoKjFillsAndSavesIt() {
        DataActivity screen = openData("Apple=52");
        touchRow(screen, R.id.data_listview, 0, R.id.data_row_id);
        // Opening the row both shows the worked-out kJ and writes it back to the table.
        assertEquals("217.67", text(screen, R.id.kj_edit_text));
        assertEquals("217.67", query("SELECT KJ_PER_100G FROM calories_data"));
    }

    @Test
    public void formTextAndModeSurviveLeavingAndARestart() {
        // This seeds Apple through the Today screen and closes the data screen. A controller is
        // then built directly so that it can be paused, stopped and destroyed.
        openData("Apple=52=217.67").finish();
        ActivityController<DataActivity> first = Robolectric.buildActivity(DataActivity.class).setup();
        touchRow(first.get(), R.id.data_listview, 0, R.id.data_row_id);
        type(first.get(), R.id.cal_edit_text, "55");
        // A pause and resume must not lose text typed but not yet saved.
        first.pause().resume();
        assertEquals("55", text(first.get(), R.id.cal_edit_text));
        first.pause().stop().destroy();

        // After a new process, a fresh instance still shows edit mode, the description and the
        // unsaved "55". The form therefore outlives both the instance and the process.
        newProcess();
        DataActivity again = Robolectric.buildActivity(DataActivity.class).setup().get();
        assertEquals(string(R.string.data_edit_mode), again.getTitle().toString());
        assertEquals("Apple", text(again, R.id.description_edit_text));
        assertEquals("55", text(again, R.id.cal_edit_text));
    }

    @Test
    public void exportThenImportPutsTheTableBack() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataActivity screen = openData("Apple=52=217.67", "Bread=265=1109.29");
        shadowOf(screen).clickMenuItem(R.id.action_export);
        assertTrue(storage("calories_data.csv").exists());
        // Replacing the table with a different row means the assertion can only pass if the import
        // restores the two exported rows and drops Pear.
        sql("DELETE FROM calories_data");
        sql("INSERT INTO calories_data VALUES ('Pear', 57, 238.6)");
        shadowOf(screen).clickMenuItem(R.id.action_import);
        assertEquals(string(R.string.import_complete), toast());
        assertEquals("Apple 52.0 217.67,Bread 265.0 1109.29",
                query("SELECT group_concat(DESCRIPTION || ' ' || CAL_PER_100G || ' ' || KJ_PER_100G) FROM calories_data"));
        assertEquals(2, rows(screen, R.id.data_listview));
    }

    @Test
    public void importOfAMissingFileKeepsTheTable() {
        // Only read access is granted and nothing was exported, so the import fails with a toast
        // starting "ERROR" and the table keeps its row.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DataActivity screen = openData("Apple=52=217.67");
        shadowOf(screen).clickMenuItem(R.id.action_import);
        assertTrue(toast().startsWith("ERROR"));
        assertEquals("1", query("SELECT COUNT(*) FROM calories_data"));
    }

    @Test
    public void exportAndImportAskForStorageFirst() {
        // With no permissions granted, each menu item opens a dialog asking for access, and export
        // writes no file.
        DataActivity screen = openData("Apple=52=217.67");
        shadowOf(screen).clickMenuItem(R.id.action_export);
        assertEquals(string(R.string.need_storage_write_access_message), dialogMessage());
        assertFalse(storage("calories_data.csv").exists());
        shadowOf(screen).clickMenuItem(R.id.action_import);
        assertEquals(string(R.string.need_storage_read_access_message), dialogMessage());
    }
}
