package com.mirazo.callog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;

/**
 * Lists calories_days rows. A touched row opens or deletes the CSV file for that date in the
 * storage directory.
 */
public class HistoryActivity extends AppCompatActivity {
    private DBManager dbManager;
    private ListView history_listview;
    private ProgressDialog progress;
    private AppData appData;
    private RelativeLayout adViewLayout; // AdMob
    AdView adMobBannerAdview; // AdMob

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // To add the app icon to the activity's action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);

        dbManager = new DBManager(this);
        appData = new AppData(this);

        history_listview = findViewById(R.id.history_listview); // Associate the variable 'history_listview' with the ListView
        adViewLayout = findViewById(R.id.adlayout); // AdMob
        adMobBannerAdview = findViewById(R.id.adView); // AdMob

        // admob banner ad - initialize the Mobile Ads SDK
        if (appData.showAds()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // create adview request
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adMobBannerAdview.loadAd(adRequest);
        }
    }

    /**
     * Menu stuff
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);

        /**
         * Remove the remove ads menu item if ads are not shown
         */
        if(! appData.showAds()) {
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

        if (id ==  R.id.action_today || id ==  R.id.action_today2) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }

        if (id ==  R.id.action_data || id ==  R.id.action_data2) {
            startActivity(new Intent(this, DataActivity.class));
            finish();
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

    // Fetch rows data from the SQLite database and link them to the
    // history_listview.
    private void populateHistoryListView(){
        String[] from = new String[] {
                "CALORIES",
                "DATE",
                "_id",
                "_id"
        };
        int[] to = new int[] {
                R.id.history_total_cals_view,
                R.id.history_date_view,
                R.id.history_row_id,
                R.id.history_view};
        // from maps "_id" twice, so both the row-id view and the view button show the row id. The
        // click handlers read it back from the view text.
        Cursor cursor = dbManager.fetch("calories_days");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter
                (this, R.layout.history_listview_layout, cursor, from, to,0);
        if (history_listview.getAdapter() != null) // the cursor of the list shown before is done with
            ((SimpleCursorAdapter) history_listview.getAdapter()).getCursor().close();
        history_listview.setAdapter(adapter);
    }

    /**
     * Attempt to display the file that was touched in the history_listview.
     * If a file for that day does not exist, warn the user and exit method.
     *
     * @param view
     */
    public void viewHistoryFileClicked(View view) {
        // getFile also sets the static CURRENT_HISTORY_RECORD_ROWID and CURRENT_HISTORY_DATE,
        // which HistoryViewerActivity can read through AppData.
        File the_file = getFile(((TextView) view).getText().toString());

        AppData.current_file = the_file; // the_file is so noted for later use (by a sister Activity!)

        if (the_file.exists()){ // if there is a file for that day
            // The file is imported before the viewer starts, so the viewer finds the data already
            // loaded. The progress dialog is dismissed in onResume when the user comes back.
            dbManager.importHistoryFile(the_file.toString());
            progress = ProgressDialog.show(this,"",getText(R.string.loading));
            startActivity(new Intent(getApplicationContext(), HistoryViewerActivity.class));
        }
        else { // there is no file
            Toast.makeText(getApplicationContext(), getText(R.string.no_file_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ask for confirmation before deleting the touched history record.
     *
     * @param touched view
     */
    public void deleteHistoryRecordClicked(View touched) {
        String rowId = ((TextView) touched).getText().toString(); // row id shown in the touched view
        // The dialog gets the date for its message. The row id is read again from the view when
        // Yes is pressed.
        confirmDialog(touched, dbManager.getHistoryDate(Integer.parseInt(rowId))); // Request confirmation for deletion of that date
    }

    /**
     * Present a confirmation dialog if a user clicks on the "DELETE" button.
     *
     * @param date date of the history record
     */
    private void confirmDialog(final View v, final String date) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.confirm_dialog_title));
        builder.setMessage("Delete " + date + "?");
        builder.setCancelable(false);

        /**
         * Delete the history file and its row
         */
        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The file is deleted before the row, because getFile needs the row to look up the
                // date that names the file.
                String rowId = ((TextView) v).getText().toString(); // row id shown in the touched view

                deleteHistoryFile(rowId);

                Toast.makeText(getApplicationContext(), date + " deleted.", Toast.LENGTH_SHORT).show();

                deleteRow(Integer.parseInt(rowId));
            }
        });

        /**
         * Tell dialog not to do anything
         */
        builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        /**
         * Create the dialog
         */
        builder.show();
    }

    /**
     * Delete the history file of a row if it exists.
     *
     * @param row_id
     */
    private void deleteHistoryFile(String row_id) {
        File file = getFile(row_id);

        if (file.exists()){ // if there is a file for that day
            // The result of delete is ignored, so a failed delete still goes on to remove the row.
            file.delete();
        }
    }

    /**
     * Delete a row from the history table and refresh the list.
     *
     * @param row_id
     */
    private void deleteRow(int row_id) {
        dbManager.delete("calories_days",row_id);
        populateHistoryListView();
    }

    /**
     * Return the history file for a row; it may not exist.
     *
     * @param row_id
     * @return
     */
    private File getFile(String row_id) {
        // Side effect: overwrites the shared current-history row id and date even when called only
        // to delete.
        AppData.CURRENT_HISTORY_RECORD_ROWID = Integer.parseInt(row_id);
        AppData.CURRENT_HISTORY_DATE = dbManager.getHistoryDate(AppData.CURRENT_HISTORY_RECORD_ROWID); // saved so other activities can access it
        return new File(makeFilename(AppData.CURRENT_HISTORY_DATE));
    }

    /**
     * onResume
     */
    @Override
    protected void onResume(){

        dbManager.open(); // Open the dbManager database

        // Dismisses the loading dialog shown before opening the viewer. It is null until the first
        // view.
        if(progress != null) {
            progress.dismiss();
        }

        // Hides the banner and its layout once ads are off. The banner is still in the layout
        // otherwise, but was only loaded when ads are shown.
        if(! appData.showAds()) {
            adViewLayout.setVisibility(View.GONE); // AdMob
            adMobBannerAdview.setVisibility(View.GONE); // AdMob
            invalidateOptionsMenu(); // Rerun onCreateOptionsMenu
        }

        populateHistoryListView(); // Populate the list with rows from the database

        super.onResume();
    }

    /**
     * onPause - close the dbManager database.
     */
    @Override
    protected void onPause() {
        dbManager.close(); // Close the dbManager

        super.onPause();
    }

    /**
     * Produce a "<date>-calories_today.csv" filename in the storage directory
     *
     * @return
     */
    private String makeFilename(String history_date) {
        // For example, date "31-01-2020" gives
        // "<storage_directory>/31-01-2020-calories_today.csv". The date text must match the saved
        // file's name exactly.
        return (appData.storage_directory + "/" + history_date + "-calories_today.csv");
    }
}
