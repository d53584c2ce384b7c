package com.mirazo.callog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

/**
 * Form screen for the calories_data table. It runs in Add mode or Edit mode, chosen by the two
 * DATA_FORM_STATE flags in appData, and keeps the form text across pauses through AppData.
 */
public class DataActivity extends AppCompatActivity {

    private DBManager dbManager;
    private EditText description_edit_text;
    private EditText cal_edit_text;
    private EditText kj_edit_text;
    private Button data_add_button;
    private Button data_delete_button;
    private ListView data_listview;
    private Button edit_mode_cancel_button;
    public AppData appData;
    private InterstitialAd interstitialAd; // AdMob Interstitial

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data);

        // To add the app icon to the activity's action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);

        // appData must exist before activateMode and restoreEditBoxes, which read its mode flags
        // and saved text.
        appData = new AppData(this);

        dbManager = new DBManager(this);

        // These lookups must run before the focus listeners are attached and before activateMode,
        // which writes to the buttons and edit texts.
        data_listview = findViewById(R.id.data_listview);
        description_edit_text = findViewById(R.id.description_edit_text);
        cal_edit_text = findViewById(R.id.cal_edit_text);
        kj_edit_text = findViewById(R.id.kj_edit_text);
        data_add_button = findViewById(R.id.data_add_button);
        data_delete_button = findViewById(R.id.data_delete_button);
        edit_mode_cancel_button = findViewById(R.id.edit_mode_cancel_button);

        /**
         * add or remove TextChangedListener depending on whether or not the kj_edit_text or
         * cal_edit_text has focus.
         */
        cal_edit_text.setOnFocusChangeListener(onFocusChangeListener);
        // Text watchers are attached only while a field has focus. That way, text set by code on
        // the other field does not set off its own watcher and feed back into this one.
        kj_edit_text.setOnFocusChangeListener(onFocusChangeListener);

        // Mode must be applied before restoring the boxes, because switchModeTo_ADD clears all
        // three edit texts. Restoring first would lose the saved text.
        activateMode(); // Add mode or Edit mode

        // onResume runs this same pair again, so the saved text is put back after every return to
        // the screen.
        restoreEditBoxes(); // retain contents of EditBoxes

        // admob interstitial ad - initialize the Mobile Ads SDK
        if (appData.showAds()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // interstitialAd is only created when ads are shown, so onPause must check showAds
            // under the same condition before calling show.
            interstitialAd = new InterstitialAd(this); // Create interstitial object
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequestInterstitial);
        }
    }

    /**
     * Menu stuff
     */
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_data, menu);

        /**
         * Remove the remove ads menu item if ads are not shown
         */
        if(! appData.showAds()) {
            // Only hides the item. onResume calls invalidateOptionsMenu so this check runs again
            // after ads have been removed.
            menu.findItem(R.id.action_remove_ads).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == R.id.action_settings){
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (id == R.id.action_history || id ==  R.id.action_history2) {
            startActivity(new Intent(this, HistoryActivity.class));
            // The screen is closed after the switch, so the main sections replace each other
            // rather than stacking. Help, About, Share and Remove Ads below stay stacked on top.
            finish();
            return true;
        }

        if (id ==  R.id.action_today || id ==  R.id.action_today2) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }

        if (id ==  R.id.action_import){
            // User chose the "Import" action

            // Reading the external storage requires a granted permission.
            if(ContextCompat.checkSelfPermission(DataActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                // We do not have permission to read from external storage.
                showMessageGrantCancel(getString(R.string.need_storage_read_access_message),
                        new DialogInterface.OnClickListener() { // called when a user presses GRANT
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request code 123 is shared with the export request below, so
                                // a result handler cannot tell the two apart. Import does not run
                                // after the grant, and the user must pick the action again.
                                ActivityCompat.requestPermissions(
                                        DataActivity.this,
                                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                                        123
                                );
                            }
                        });
            }
            else {
                // We have permission to read external storage

                // Import the data into the database
                Toast.makeText(this, dbManager.importData(), Toast.LENGTH_LONG).show();

                // Update the data listview
                populateDataListView();
            }
            // Go no further.
            return true;
        }

        if (id ==  R.id.action_export){
            // User chose the "Export" action

            // Writing the external storage requires a granted permission.
            if(ContextCompat.checkSelfPermission(DataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                // We do not have permission to write to external storage.
                showMessageGrantCancel(getString(R.string.need_storage_write_access_message),
                        new DialogInterface.OnClickListener() { // called when a user presses GRANT
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only asks for permission. Export runs only when the action is
                                // picked again with the permission already held.
                                ActivityCompat.requestPermissions(
                                        DataActivity.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        123
                                );
                            }
                        });
            }
            else {
                // We have permission to write externally.

                // export the database
                dbManager.exportData("calories_data");
            }
            // Go no further.
            return true;
        }

        if (id ==  R.id.action_help){
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }

        if (id ==  R.id.action_about){
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }

        if (id ==  R.id.action_share){
            startActivity(new Intent(this, ShareActivity.class));
            return true;
        }

        if (id ==  R.id.action_remove_ads){
            startActivity(new Intent(this, RemoveAdsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // End Menu Stuff

    /**
     * Show a dialog asking the user to grant a permission, with "grant" and "cancel" buttons.
     *
     * @param message
     * @param onClickListener called when the user presses "grant"
     */
    private void showMessageGrantCancel(String message, DialogInterface.OnClickListener onClickListener){
        AlertDialog alertDialog = new AlertDialog.Builder(DataActivity.this)
                .setMessage(message)
                .setPositiveButton(getText(R.string.grant), onClickListener)
                .setNegativeButton(getText(R.string.cancel), null)
                .create();
        alertDialog.show();
    }


    /**
     * Action to take place when the user touches the button labeled "Add" or "Save".
     *
     * @param view
     */
    public void addDataClicked(View view){

        // A description is required. Without one the method returns before any conversion or
        // database write.
        String description = description_edit_text.getText().toString();
        if (description.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_description_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        String cal = cal_edit_text.getText().toString();
        String kj = kj_edit_text.getText().toString();

        // Temporary double variables
        double dcal;
        double dkj;

        // When only one energy value is typed, the other is derived and written back to its box.
        // For example, kJ 418.6 with kj_per_cal 4.186 gives cal "100.00". Both values are stored
        // as strings; text that is not a number, such as a lone ".", gets the no-energy warning.
        try {
            if ( cal.isEmpty() && !kj.isEmpty() ) {
                dkj = Double.parseDouble(kj);
                dcal = kj2cal(dkj);
                // Locale.US keeps the decimal point, so a later Double.parseDouble can read it.
                cal = String.format(Locale.US, "%.2f",dcal);
                cal_edit_text.setText(cal);
            }

            // This runs after the kJ branch, so once that branch has filled cal, kj is already
            // non-empty and this block is skipped.
            if ( kj.isEmpty() && !cal.isEmpty()) {
                dcal = Double.parseDouble(cal);
                dkj = cal2kj(dcal);
                kj = String.format(Locale.US, "%.2f",dkj);
                kj_edit_text.setText(kj);
            }
        } catch (NumberFormatException not_a_number) {
            Toast.makeText(this, getString(R.string.no_energy_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only reached when both fields were empty, since each branch above fills the missing one.
        if ( cal.isEmpty() && kj.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_energy_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        // Edit is checked before entry. The mode switch methods keep exactly one of the two flags
        // true.
        if (appData.DATA_FORM_STATE_EDIT) {
            // edit row
            dbManager.database.execSQL("UPDATE calories_data SET DESCRIPTION = ?," +
                    "CAL_PER_100G = ?," +
                    "KJ_PER_100G = ?" +
                    " WHERE ROWID = " + AppData.CURRENT_DATA_RECORD_ROWID, // 'WHERE ROWID =' limits updates to only one row by using its row_id key.
                    new Object[]{description, cal, kj});
            Toast.makeText(this, getText(R.string.updated) + " " + description, Toast.LENGTH_SHORT).show();
            // Going back to Add mode also clears the three boxes and saves the mode.
            switchModeTo_ADD();
            description_edit_text.requestFocus();
        }
        else if (appData.DATA_FORM_STATE_ENTRY) {
            // add row
            dbManager.database.execSQL("INSERT INTO calories_data " +
                    "(DESCRIPTION,CAL_PER_100G,KJ_PER_100G)" +
                    " values " +
                    "(?,?,?)",
                    new Object[]{description, cal, kj});
            Toast.makeText(this, getText(R.string.added) + " " + description, Toast.LENGTH_SHORT).show();
            description_edit_text.setText("");
            cal_edit_text.setText("");
            kj_edit_text.setText("");
            description_edit_text.requestFocus();
        }
        // The list is refreshed after both branches, so a new or edited row shows at once.
        populateDataListView();
    }

    /**
     * Sets the entry flag, clears the edit flag and saves both, then empties the form. The delete
     * button doubles as "Clear" in this mode.
     */
    private void switchModeTo_ADD() {
        setTitle(R.string.data_add_mode);
        appData.DATA_FORM_STATE_ENTRY = true;
        appData.DATA_FORM_STATE_EDIT = false;
        appData.commitData(); // tell appData to save its state
        data_add_button.setText(getText(R.string.add_data));
        data_delete_button.setText(R.string.clear);
        edit_mode_cancel_button.setVisibility(View.GONE);
        description_edit_text.setText("");
        cal_edit_text.setText("");
        kj_edit_text.setText("");
    }

    /**
     * The form text is not cleared here. The caller fills it from the chosen row.
     */
    private void switchModeTo_EDIT() {
        setTitle(R.string.data_edit_mode);
        appData.DATA_FORM_STATE_ENTRY = false;
        appData.DATA_FORM_STATE_EDIT = true;
        appData.commitData(); // tell appData to save its state
        data_add_button.setText(getText(R.string.save));
        data_delete_button.setVisibility(View.VISIBLE);
        data_delete_button.setText(R.string.delete);
        edit_mode_cancel_button.setVisibility(View.VISIBLE);
    }

    /**
     * Convert calories to kilojoules
     *
     * @param dcal
     * @return
     */
    private double cal2kj(double dcal) {
        // Conversion factor is MainActivity.kj_per_cal. kj2cal below is its inverse, so a round
        // trip returns the value up to the two decimals shown.
        return (dcal * MainActivity.kj_per_cal);
    }

    /**
     * Convert kilojoules to calories
     *
     * @param dkj
     * @return
     */
    private double kj2cal(double dkj) {
        return (dkj / MainActivity.kj_per_cal);
    }


    /**
     * Fetch rows data from the SQLite database and link them to the
     * data_listview.
     */
    private void populateDataListView() {
        // from and to are paired by position. Each column in from goes to the view at the same
        // index in to. "_id" must be present in the cursor for SimpleCursorAdapter.
        String[] from = new String[] {
                "_id",
                "DESCRIPTION",
                "CAL_PER_100G",
                "KJ_PER_100G"
        };
        int[] to = new int[] {
                R.id.data_row_id,
                R.id.data_description,
                R.id.data_cal_per_100g,
                R.id.data_kj_per_100g};
        // A new cursor and adapter are built on every call. The adapter is given flags 0, so it
        // does not requery.
        Cursor cursor = dbManager.fetch("calories_data"); // Give dbManager the table name to fetch
        SimpleCursorAdapter adapter = new SimpleCursorAdapter
                (this, R.layout.data_listview_layout, cursor, from, to,0);
        if (data_listview.getAdapter() != null) // the cursor of the list shown before is done with
            ((SimpleCursorAdapter) data_listview.getAdapter()).getCursor().close();
        data_listview.setAdapter(adapter);
    }

    /**
     * Retrieve a row's data and show the values in their EDIT-TEXTS.
     * @param view
     */
    public void editDataRecordClicked(View view) {

        switchModeTo_EDIT();

        // The touched view is the row-id TextView of a list item, so its text is the row id.
        // parseInt throws if it is not an integer.
        String rowId = ((TextView) view).getText().toString();
        AppData.CURRENT_DATA_RECORD_ROWID = Integer.parseInt(rowId);
        appData.commitData();
        // The code assumes SELECT * returns DESCRIPTION, CAL_PER_100G and KJ_PER_100G at indexes
        // 0, 1 and 2. moveToFirst is not checked, so a missing row makes the getString calls
        // throw.
        Cursor cursor = dbManager.database.rawQuery("SELECT * FROM calories_data WHERE ROWID = " + rowId, null);
        cursor.moveToFirst();
        // These setText calls run while neither watcher is necessarily attached, so the values are
        // loaded without auto-conversion.
        description_edit_text.setText(cursor.getString(0)); // First field is at index 0.
        cal_edit_text.setText(cursor.getString(1)); // second field(cal/100g) is at index 1
        // Check for null or empty values in the 3rd field (KJ_PER_100G):
        if (cursor.getString(2) == null) {
            // A NULL kJ is filled from cal and written back, so the row is fixed once. An empty
            // string is only filled on screen (below) and is not saved.
            autoFillkj(cursor.getDouble(1)); // autofill kj_edit_text for a record that has no kj value.
            // get the kj from the edit-text and save it to the database
            dbManager.database.execSQL("UPDATE calories_data SET KJ_PER_100G = '" + kj_edit_text.getText().toString() +
                    "' WHERE ROWID = " + AppData.CURRENT_DATA_RECORD_ROWID);

            // repopulate the data listview
            populateDataListView();

        }
        else if (cursor.getString(2).isEmpty()) {
            autoFillkj(cursor.getDouble(1));
        }
        else kj_edit_text.setText(String.format(Locale.US, "%.2f",cursor.getDouble(2)));
        cursor.close();
    }

    /**
     * Determine the kilojoules for a calories value and display it in kj_edit_text.
     *
     * @param dcal
     */
    private void autoFillkj(double dcal) {
        double dkj = cal2kj(dcal);
        kj_edit_text.setText(String.format(Locale.US, "%.2f",dkj));
    }

    /**
     * Determine the calories for a kilojoules value and display it in cal_edit_text.
     *
     * @param dkj kilojoules in double type
     */
    private void autoFillcal(double dkj) {
        double dcal = kj2cal(dkj);
        cal_edit_text.setText(String.format(Locale.US, "%.2f",dcal));
    }

    /**
     * Clear the form in 'Add Mode' or delete the current record in 'Edit Mode'.
     *
     * @param view
     */
    public void deleteDataRecordClicked(View view) {
        // A "CLEAR" button operates in 'Add Mode':
        if (appData.DATA_FORM_STATE_ENTRY) {
            // Clear and Delete share one button. Which one runs depends only on the mode flags,
            // and exactly one of them is true.
            cal_edit_text.setText("");
            kj_edit_text.setText("");
            description_edit_text.setText("");
        }
        // A "DELETE" button operates in 'Edit Mode' to delete the current record
        if (appData.DATA_FORM_STATE_EDIT) {
            // The description is looked up by the saved row id, not the form text, so unsaved
            // edits do not change the prompt.
            confirmDialog(view, dbManager.getDataDescription(AppData.CURRENT_DATA_RECORD_ROWID));
        }
    }

    /**
     * Present a confirmation dialog if a user clicks on the "DELETE" button.
     *
     * @param item_description
     */
    private void confirmDialog(View view, final String item_description) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.confirm_dialog_title));
        builder.setMessage("Delete " + item_description + "?");
        // Not cancelable, so the dialog ends only through Yes or No.
        builder.setCancelable(false);

        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row id is read when Yes is pressed, so it must still be the record that was
                // chosen for editing.
                deleteRow(AppData.CURRENT_DATA_RECORD_ROWID);

                Toast.makeText(getApplicationContext(), (item_description + " deleted."), Toast.LENGTH_SHORT).show();

                switchModeTo_ADD();
            }
        });

        builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Delete a row from the database
     *
     * @param currentRowid
     */
    private void deleteRow(int currentRowid) {
        dbManager.delete("calories_data", currentRowid);
        populateDataListView();
    }

    /**
     * Cancel edit mode handler
     *
     * @param view
     */
    public void cancelEditModeClicked(View view) {
        switchModeTo_ADD();
    }

    /**
     * Activate ADD or EDIT Mode
     */
    private void activateMode() {
        // Both flags are checked independently. If both were true, Edit would win because it is
        // applied last.
        if(appData.DATA_FORM_STATE_ENTRY) {
            switchModeTo_ADD();
        }
        if(appData.DATA_FORM_STATE_EDIT) {
            switchModeTo_EDIT();
        }
    }


    /**
     * Fill in kj_edit_text while cal_edit_text is being edited.
     */
    private TextWatcher calTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Each keystroke re-parses the whole field. Text that is not a number yet, such as "."
            // or "-", leaves kj_edit_text as it is.
            if (s.length() != 0) {
                try {
                    autoFillkj(Double.parseDouble(cal_edit_text.getText()
                            .toString()));
                } catch (NumberFormatException not_a_number_yet) {
                }
            }
            else  // cal_edit_text is blank
                kj_edit_text.setText("0");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Fill in cal_edit_text while kj_edit_text is being edited.
     */
    private TextWatcher kjTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Same parse rules as the cal watcher. A lone "." leaves cal_edit_text as it is.
            if (s.length() != 0 ) {
                Log.e("jk-change", "s.length is not zero");
                try {
                    autoFillcal(Double.parseDouble(kj_edit_text.getText()
                            .toString()));
                } catch (NumberFormatException not_a_number_yet) {
                }
            }
            else  // kj_edit_text is blank
                cal_edit_text.setText("0");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * onFocusChangeListener callback
     *
     * Add or remove a TextChangedListener to the edit-text field
     * that gains or loses kb focus, so only the focused field drives
     * the auto-calculation of the other one.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // One listener serves both fields and tells them apart by view identity. Add and
            // remove stay paired, so a watcher is attached at most once per focus period.
            if (v.equals(cal_edit_text)) {
                if (hasFocus)
                    cal_edit_text.addTextChangedListener(calTextWatcher);
                else
                    cal_edit_text.removeTextChangedListener(calTextWatcher);
            }

            if (v.equals(kj_edit_text)) {
                if (hasFocus)
                    kj_edit_text.addTextChangedListener(kjTextWatcher);
                else
                    kj_edit_text.removeTextChangedListener(kjTextWatcher);
            }
        }
    };

    //////////////////////////////////////////////////////////////
    /**
     * onResume
     */
    @Override
    protected void onResume(){

        // Hide the remove ads menu item if ads are removed
        if(! appData.showAds()) {
            // Rebuilds the menu so onCreateOptionsMenu hides Remove Ads once ads are off.
            invalidateOptionsMenu();
        }

        // The database is reopened here because onPause closes it. Every query in this screen
        // depends on this open.
        dbManager.open(); // Open the dbManager database

        activateMode(); // Add / Edit

        restoreEditBoxes(); // Restore the edit-text field contents from before

        // The list is filled only after open, because fetch needs an open database.
        populateDataListView();

        Log.e("onResume", "onResume");

        super.onResume();
    }

    //////////////////////////////////////////////////////////////
    /**
     * onDestroy - close the dbManager database.
     */
    @Override
    protected void onDestroy(){

        Log.e("onDestroy", "onDestroy");

        // Also closed in onPause, so this close can follow an earlier one.
        dbManager.close(); // Close the dbManager database

        super.onDestroy();
    }

    /**
     * Restore the EditBox text saved in appData
     */
    private void restoreEditBoxes() {
        Log.e("restoreEditBoxes", "appData.data_form_description_edit_text = " + AppData.data_form_description_edit_text);
        // The values are static fields on AppData, and commitData persists them.
        description_edit_text.setText(AppData.data_form_description_edit_text);
        cal_edit_text.setText(AppData.data_form_cal_edit_text);
        kj_edit_text.setText(AppData.data_form_kj_edit_text);
    }

    /**
     * Save the current state of the EditText boxes
     */
    private void saveDataEditBoxStates() {
        AppData.data_form_description_edit_text = (description_edit_text.getText().toString());
        AppData.data_form_cal_edit_text = (cal_edit_text.getText().toString());
        AppData.data_form_kj_edit_text = (kj_edit_text.getText().toString());
        appData.commitData();
        Log.e("SaveDataEditBoxes", "appData.commitData was called with appData.data_form_description_edit_text = "
                + AppData.data_form_description_edit_text);
    }


    /**
     * Save the edit boxes, close the dbManager database and show an
     * interstitial ad if ads are shown.
     */
    @Override
    protected void onPause() {
        // The form text is saved before closing the database, so onResume can restore it even
        // after the process restarts.
        saveDataEditBoxStates(); // so they can be restored onResume

        dbManager.close(); // Close the dbManager database

        if (appData.showAds()) {
            // show a pop-up AdMob ad:
            interstitialAd.show();
        }
        super.onPause();
    }
}
