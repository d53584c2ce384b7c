/*
 * Drives the app's screens under Robolectric the way a user would: it builds activities through
 * their lifecycle, seeds and reads the SQLite database through DBManager, fills and clicks views,
 * and reads back dialogs and toasts. Static fields in AppData and the billing stub's purchasedSkus
 * keep their values from one test to the next in the same JVM, so newProcess resets them. Actions
 * whose handlers post to the main looper end with idle(), so their effects are visible before the
 * caller asserts. Each database helper opens its own DBManager and closes it before returning.
 */
package com.mirazo.callog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Starts the app's screens and works their views as a user would. */
class Screens {

    /**
     * Day-month-year with two-digit day and month, computed once when the class loads in the
     * default time zone, so a test running past midnight still compares against the earlier day.
     */
    static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    /** What a new process starts with: AppData's static fields at their first values, nothing bought. */
    static void newProcess() {
        AppData.autosave = true;
        AppData.CURRENT_DATA_RECORD_ROWID = 1;
        AppData.CURRENT_RECORD_ROWID = 1;
        AppData.data_form_description_edit_text = "";
        AppData.data_form_cal_edit_text = "";
        AppData.data_form_kj_edit_text = "";
        // The set is static, so a product put here by one test would otherwise still count as
        // bought in later tests.
        BillingClient.purchasedSkus.clear();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Today screen as the launcher starts it, with the given foods ("name=cal per 100 g", optionally "=kJ per 100 g") in the food table. */
    static MainActivity startMain(String... foods) {
        // Fails here if MainActivity is not the manifest's launcher entry.
        android.content.Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        org.junit.Assert.assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // Only onCreate has run when the foods are inserted, so any loading the screen does from
        // onStart on sees them.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        for (String food : foods) {
            // "Apple=52" splits to [Apple, 52] and stores null kJ, while "Apple=52=218" stores
            // 218; a name must not contain '='.
            String[] parts = food.split("=");
            sql("INSERT INTO calories_data VALUES (?, ?, ?)", parts[0], parts[1], parts.length > 2 ? parts[2] : null);
        }
        return controller.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
    }

    /** Picks the menu item and starts the screen that it opens, which must be the expected one. */
    static <T extends Activity> T openFromMenu(Activity from, int item, Class<T> expected) {
        // A menu item that starts nothing leaves the intent null, and the test fails at
        // getComponent; the screen is then built from that same intent, so its extras reach it.
        shadowOf(from).clickMenuItem(item);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // Uses a plain intent for the class, so the screen gets no extras.
        return Robolectric.buildActivity(screen).setup().windowFocusChanged(true).get();
    }

    static DBManager db() {
        // The caller owns the returned manager and must close it, as sql and query do.
        return new DBManager(app()).open();
    }

    static void sql(String statement, Object... args) {
        DBManager dbManager = db();
        dbManager.database.execSQL(statement, args);
        dbManager.close();
    }

    static String query(String select) {
        DBManager dbManager = db();
        // Gives the first column of the first row, and throws if the query returns no rows.
        String result = android.database.DatabaseUtils.stringForQuery(dbManager.database, select, null);
        dbManager.close();
        return result;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        // Idling runs what the click handler posted, so its results are in place when this
        // returns.
        screen.findViewById(id).performClick();
        idle();
    }

    /** Types a food and picks it from the autocomplete's list. */
    static void pickFood(Activity screen, String food) {
        AutoCompleteTextView view = screen.findViewById(R.id.food_type_autocomplete_view);
        view.setText(food);
        view.showDropDown();
        ListPopupWindow popup = shadowOf(screen.getApplication()).getLatestListPopupWindow();
        popup.getListView().measure(0, 0);
        // Measuring and laying out the list creates its row views, which performItemClick needs in
        // order to click one.
        popup.getListView().layout(0, 0, 480, 800);
        // Matching is exact and case-sensitive; if no entry equals the food, nothing is picked and
        // the field keeps only the typed text.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).equals(food)) {
                popup.performItemClick(i);
            }
        }
    }

    static void logFood(Activity screen, String food, String grams) {
        pickFood(screen, food);
        type(screen, R.id.grams_editText, grams);
        click(screen, R.id.add_button);
    }

    /** The view with this id in the list's row. */
    static TextView inRow(Activity screen, int list, int row, int id) {
        // Idling first lets queued adapter updates reach the list; row counts among the views now
        // on screen, and getChildAt gives null past them.
        idle();
        return ((ListView) screen.findViewById(list)).getChildAt(row).findViewById(id);
    }

    static void touchRow(Activity screen, int list, int row, int id) {
        inRow(screen, list, row, id).performClick();
        idle();
    }

    static int rows(Activity screen, int list) {
        // Counts adapter items, which can be more than the row views inRow can reach.
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    static String dialogMessage() {
        // Reads the most recently shown dialog, which need not still be on screen.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String toast() {
        // Null when no toast has been shown; the interstitial stub also shows a toast reading
        // "Ad", so that can be the latest.
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static void idle() {
        // Runs the tasks on the main looper that are due now; delayed ones keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static java.io.File storage(String name) {
        // Makes a new AppData on each call to find the directory.
        return new java.io.File(new AppData(app()).storage_directory, name);
    }
}
