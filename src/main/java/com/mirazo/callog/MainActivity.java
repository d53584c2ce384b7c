/*
 * Runs the day's calorie log: the user picks a food from the calories_data table, enters grams,
 * and an entry with the computed calories is stored in calories_today, with the running total,
 * list and optional banner ad kept in step. The form has two modes, add and edit; the mode and the
 * row being edited are kept in AppData and committed, and onResume reopens whichever mode was
 * saved. Tapping a row's id switches to edit mode, where the same buttons save or delete that row.
 * Starting a new day moves the total into calories_days and empties calories_today. While
 * appData.pdv is false, a Play Billing connection is opened at launch and purchase history is
 * checked for the remove_ads item.
 */
package com.mirazo.callog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BillingClientStateListener, PurchaseHistoryResponseListener, PurchasesUpdatedListener, SkuDetailsResponseListener {

    private EditText grams_editText;
    private TextView cal_today_textview;

    private TextView entry_time_label;
    /**
     * Scratch value written by getCalsPer100g and read right after by addClicked; it stays 0 until
     * the first lookup.
     */
    private double current_cals_per_100g = 0;
    private String SQLQuery;
    private AutoCompleteTextView food_type_autocomplete_view;
    private DBManager dbManager;
    private ListView cals_today_listview;
    private Button add_button;
    private Button cancel_button;

    private Button delete_button;
    public AppData appData;
    public static double kj_per_cal = 4.186;
    /**
     * Built only when appData.pdv is false; it is used only from onBillingSetupFinished, which
     * runs after startConnection.
     */
    private BillingClient billingClient ;
    private RelativeLayout adViewLayout;
    private AdView adMobBannerAdview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);
        grams_editText = findViewById(R.id.grams_editText);
        cal_today_textview = findViewById(R.id.cal_today_total);
        entry_time_label = findViewById(R.id.entry_time_label);
        cals_today_listview = findViewById(R.id.cals_today_listview);
        add_button = findViewById(R.id.add_button);
        delete_button = findViewById(R.id.delete_button);
        cancel_button = findViewById(R.id.cancel_button);
        appData = new AppData(this);
        // On first launch the flag is cleared and committed before the bundled database is copied;
        // copyInitialDatabase also creates dbManager, so both branches leave it set before open()
        // is called.
        if(appData.new_install){
            appData.new_install = false;
            appData.commitData();
            copyInitialDatabase();
        } else {
            dbManager = new DBManager(this);

        }
        dbManager.open();
        // The user is asked first; only the Grant button makes the system permission request, with
        // request code 123.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showMessageGrantCancel(getString(R.string.need_storage_write_access_message2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    ,123);
                        }
                    });
        }
        // Once onPurchaseHistoryResponse has set pdv to true and committed it, later launches skip
        // the billing connection entirely.
        if(!appData.pdv) {
            billingClient = BillingClient.newBuilder(MainActivity.this)
                    .setListener(this).enablePendingPurchases().build();
            billingClient.startConnection(this);
        }

        adViewLayout = findViewById(R.id.adlayout);
        adMobBannerAdview = findViewById(R.id.adView);
        // The ad SDK is initialised and a banner requested only while showAds() is true; onResume
        // hides the banner views otherwise.
        if(appData.showAds()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobBannerAdview.loadAd(adRequest);
        }
    }

    /**
     * Sets the usage counter back to zero and pdv back to false, and commits both.
     */
    private void reset(){
        appData.main_used = 0;
        appData.pdv = false;
        appData.commitData();
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog.
     */
    private void showMessageGrantCancel(String message, DialogInterface.OnClickListener grantCLickListener){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getText(R.string.grant), grantCLickListener)
                .setNegativeButton(getText(R.string.cancel),null)
                .create()
                .show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if(!appData.showAds()){
            menu.findItem(R.id.action_remove_ads).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_remove_ads) {
            Intent remove_ads = new Intent(this,RemoveAdsActivity.class);
            startActivity(remove_ads);
            return true;
        }
        // The origin is recorded in appData before this screen finishes and Settings opens.
        if (id == R.id.action_settings) {
            appData.settings_came_from = "main";
            Intent settings = new Intent(this,SettingsActivity.class);
            startActivity(settings);
            finish();
            return true;
        }
        if (id == R.id.action_history || id == R.id.action_history2) {
            Intent history = new Intent(this,HistoryActivity.class);
            startActivity(history);
            finish();
            return true;
        }
        if (id == R.id.action_data || id == R.id.action_data2) {
            Intent data = new Intent(this,DataActivity.class);
            startActivity(data);
            finish();
            return true;
        }
        // An export is attempted only when tableIsEmpty() is false; otherwise a toast reports that
        // there is no data.
        if (id == R.id.action_export) {
            if(!dbManager.tableIsEmpty()) {
                dbManager.exportData("calories_today");
            } else {
                Toast.makeText(this,R.string.no_data_to_export,Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.action_help) {
            Intent help = new Intent(this,HelpActivity.class);
            startActivity(help);
            return true;
        }

        if (id == R.id.action_about) {
            Intent about = new Intent(this,AboutActivity.class);
            startActivity(about);
            return true;
        }
        if (id == R.id.action_share) {
            Intent share = new Intent(this,ShareActivity.class);
            startActivity(share);
            return true;
        }
        if (id == R.id.action_remove_ads) {
            Intent remove_ads = new Intent(this,RemoveAdsActivity.class);
            startActivity(remove_ads);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the asset, opens and closes a DBManager on it, then copies the asset again; the
     * second copy overwrites the file, so the bundled contents are what end up on disk, and
     * dbManager is left created but closed for onCreate to reopen.
     */
    private void copyInitialDatabase(){
        copySQLDataBase("calories-db");
        dbManager = new DBManager(this);
        dbManager.open();
        dbManager.close();
        copySQLDataBase("calories-db");
    }
    /**
     * Loads every DESCRIPTION from calories_data into the suggestion list; with a threshold of 1,
     * suggestions appear after the first typed character.
     */
    private void initFoodTypeAutocomplete(){
        food_type_autocomplete_view = findViewById(R.id.food_type_autocomplete_view);

        Cursor cursor = dbManager.fetch("calories_data");

        ArrayList<String> foodList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            foodList.add(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            cursor.moveToNext();
        }
        cursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, foodList);
        if(food_type_autocomplete_view.isPopupShowing()){
        }
        food_type_autocomplete_view.setAdapter(adapter);
        food_type_autocomplete_view.setThreshold(1);
        // A picked suggestion is looked up right away, and focus moves to the grams field so the
        // weight can be typed next.
        food_type_autocomplete_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getCalsPer100g(parent.getItemAtPosition(position).toString());
                grams_editText.requestFocus();
            }
        });
    }

    /**
     * Precondition: description must match a calories_data row; with no match moveToFirst fails
     * and getDouble throws. Callers check itemExists first or pass a value taken from the
     * suggestion list, and only the first matching row is used.
     */
    private void getCalsPer100g(String description){
        SQLQuery = "SELECT CAL_PER_100G FROM calories_data WHERE DESCRIPTION = ?;";
        Cursor cursor = dbManager.database.rawQuery(SQLQuery,new String[]{description});
        cursor.moveToFirst();
        current_cals_per_100g = cursor.getDouble(cursor.getColumnIndex("CAL_PER_100G"));
        cursor.close();
    }
    /**
     * Writes the named asset into the app's databases folder under the same name, replacing any
     * file there; any IOException is caught and printed, so a failed copy leaves the file partial
     * or absent.
     */
    private void copySQLDataBase(String DATABASE_NAME){
        // Copies the bundled database from assets into the app's databases folder
        String outFileName;
        int buffer_size = 1024;
        String DST_FOLDER;
        // From API 17 the data directory comes from ApplicationInfo; older devices use the fixed
        // /data/data path built from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DST_FOLDER = getApplicationInfo().dataDir + "/databases/";
        } else {
            DST_FOLDER = "/data/data/" + getPackageName() + "/databases/";
        }
        byte[] buffer = new byte[buffer_size];
        AssetManager assetManager = getAssets();
        outFileName = DST_FOLDER + DATABASE_NAME;
        try (InputStream inputStream = assetManager.open(DATABASE_NAME);
             OutputStream my_output = new FileOutputStream(outFileName)) {
            int l;
            // read returns -1 at the end of the asset, which ends the loop; only l bytes are
            // written, so a short final read does not copy stale buffer bytes.
            while ((l=inputStream.read(buffer))>0){
                my_output.write(buffer,0,l);
            }
            my_output.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when today's table is empty; otherwise the confirmation dialog does the work.
     */
    public void startNewDay(View view){
        if(!dbManager.tableIsEmpty()) {
            newDayConfirmDialog();
        }
    }
    /**
     * In add mode each missing field gets its own warning, and an entry is saved only when both
     * fields are filled and the description exists in calories_data. In edit mode only the weight
     * and the description are checked, and the row CURRENT_RECORD_ROWID is updated.
     */
    public void addClicked(View view) {
        if(appData.FORM_STATE_ENTRY) {
            if(food_type_autocomplete_view.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.no_description_warning, Toast.LENGTH_LONG).show();
            }
            if(grams_editText.getText().toString().isEmpty()){
                Toast.makeText(this, R.string.no_weight_warning, Toast.LENGTH_LONG).show();
            }
            if(!grams_editText.getText().toString().isEmpty() && !food_type_autocomplete_view.getText().toString().isEmpty()) {
                if (itemExists(food_type_autocomplete_view.getText().toString())) {
                    getCalsPer100g(food_type_autocomplete_view.getText().toString());
                    // Grams are divided as a double, so 250 g of a food at 52 per 100 g gives 250
                    // / 100 × 52 = 130.0.
                    double cals = ((double) Integer.parseInt(grams_editText.getText().toString()) / 100) * current_cals_per_100g;
                    dbManager.insert("calories_today", food_type_autocomplete_view.getText().toString(), Integer.parseInt(grams_editText.getText().toString()), cals);
                    // The total shown is rounded to the nearest whole number, so a sum of 1234.6
                    // displays as 1235.
                    cal_today_textview.setText(Integer.toString((int) Math.round(getTotalCals())));
                    food_type_autocomplete_view.setText("");
                    grams_editText.setText("");
                    food_type_autocomplete_view.requestFocus();
                    Toast.makeText(this, R.string.added, Toast.LENGTH_SHORT).show();
                    populateCalsTodayListView();
                } else {
                    Toast.makeText(this,R.string.no_data_warning,Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if(grams_editText.getText().toString().isEmpty()){
                Toast.makeText(this, R.string.no_weight_warning, Toast.LENGTH_LONG).show();
                return;
            }
            if(!itemExists(food_type_autocomplete_view.getText().toString())){
                Toast.makeText(this,R.string.no_data_warning,Toast.LENGTH_SHORT).show();
                return;
            }
            getCalsPer100g(food_type_autocomplete_view.getText().toString());
            double cals = ((double) Integer.parseInt(grams_editText.getText().toString())/100) * current_cals_per_100g;
            // Only GRAMS and CALS are rewritten; the description stays unchanged, and
            // switchModeTo_EDIT locks that field with TYPE_NULL.
            String updateQuery = "UPDATE calories_today SET 'GRAMS' = '"+grams_editText.getText().toString()+"','CALS' = '"+cals+"' WHERE ROWID = "+appData.CURRENT_RECORD_ROWID;
            dbManager.database.execSQL(updateQuery);
            populateCalsTodayListView();
            cal_today_textview.setText(Integer.toString((int)Math.round((getTotalCals()))));
            // default mode is add
            switchModeTo_ADD();
            grams_editText.setText("");
            food_type_autocomplete_view.setText("");
            Toast.makeText(this,R.string.updated,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exact match on DESCRIPTION through a bound parameter; true when at least one row matches.
     */
    public boolean itemExists(String item){
        String queryString = "SELECT * FROM calories_data WHERE DESCRIPTION = ?";
        Cursor cursor = dbManager.database.rawQuery(queryString,new String[]{item});
        boolean exists = cursor.getCount() != 0;
        cursor.close();
        return exists;
    }
    public void cancelClicked(View view) {
        switchModeTo_ADD();
        food_type_autocomplete_view.setText("");
        grams_editText.setText("");
    }

    /**
     * Sums CALS over every row of calories_today; an empty table gives 0. The rowid is aliased to
     * _id, but only CALS is read.
     */
    public double getTotalCals() {
        double total = 0;
        String[] from = new String[]{"rowid _id","CALS"};
        Cursor cursor = dbManager.database.query("calories_today", from,
                null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        while(!cursor.isAfterLast()) {
            total += cursor.getDouble(cursor.getColumnIndex("CALS"));
            cursor.moveToNext();
        }
        cursor.close();
        return total;
    }
    /**
     * _id is bound to R.id.row_id; editRecordClicked reads that text back as the row to edit. The
     * new adapter is built first, then the old adapter's cursor is closed before the swap.
     */
    private void populateCalsTodayListView(){

        String[] from = new String[]{"DESCRIPTION","GRAMS","CALS","_id"};
        int[] to = new int[] { R.id.description,R.id.grams,R.id.cals, R.id.row_id};

        Cursor cursor = dbManager.fetch("calories_today");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.today_listview_layout,cursor,from,to,0);

        if (cals_today_listview.getAdapter() != null) // the cursor of the list shown before is done with
            ((SimpleCursorAdapter) cals_today_listview.getAdapter()).getCursor().close();
        cals_today_listview.setAdapter(adapter);
        }

    /**
     * The clicked view is expected to be the row-id TextView filled by populateCalsTodayListView;
     * its text becomes the row that edit mode loads and saves.
     */
    public void editRecordClicked(View view){

        appData.CURRENT_RECORD_ROWID = Integer.parseInt(((TextView)view).getText().toString());

        switchModeTo_EDIT();
    }
    /**
     * The mode flags are committed so that onResume, which reads FORM_STATE_EDIT, brings the form
     * back in add mode.
     */
    private void switchModeTo_ADD(){

        food_type_autocomplete_view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);

        appData.FORM_STATE_ENTRY = true;
        appData.FORM_STATE_EDIT = false;
        appData.commitData();

        food_type_autocomplete_view.requestFocus();
        add_button.setText(R.string.add);
        delete_button.setText(R.string.clear);
        cancel_button.setVisibility(View.GONE);
        entry_time_label.setVisibility(View.GONE);
    }

    public void clearClicked(View view) {
        food_type_autocomplete_view.setText("");
        grams_editText.setText("");
    }

    /**
     * Locks the description, commits the edit-mode flags, relabels the buttons and loads the row
     * CURRENT_RECORD_ROWID into the form.
     */
    private void switchModeTo_EDIT(){
        food_type_autocomplete_view.setInputType(InputType.TYPE_NULL);

        grams_editText.requestFocus();

        appData.FORM_STATE_ENTRY = false;
        appData.FORM_STATE_EDIT = true;
        appData.commitData();


        add_button.setText(getText(R.string.save));

        delete_button.setText(R.string.delete);
        cancel_button.setVisibility(View.VISIBLE);
        entry_time_label.setVisibility(View.VISIBLE);
        entry_time_label.setText(getText(R.string.entry_time) + "\n" + dbManager.getEntryTime(appData.CURRENT_RECORD_ROWID));

        // get record details
        Cursor cursor = dbManager.database.rawQuery("SELECT * FROM calories_today WHERE ROWID = "+appData.CURRENT_RECORD_ROWID,null);
        cursor.moveToFirst();
        food_type_autocomplete_view.setText(cursor.getString(0));
        grams_editText.setText(cursor.getString(1));
        cursor.close();
        // Selects the last character of the loaded weight so the next keystroke replaces it.
        grams_editText.setSelection(grams_editText.getText().length() - 1, grams_editText.getText().length());
        grams_editText.requestFocus();
    }

    /**
     * The same button serves as Clear in add mode and Delete in edit mode; which one it is comes
     * from comparing its label, ignoring case, with the clear string.
     */
    public void deleteRecordClicked(View view) {
        if (((Button)view).getText().toString().equalsIgnoreCase(getText(R.string.clear).toString())) {
            food_type_autocomplete_view.setText("");
            grams_editText.setText("");
        } else {
            String description = dbManager.getDescription(appData.CURRENT_RECORD_ROWID);
            confirmDialog(view, description);
        }
    }

    private void newDayConfirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.confirm_dialog_title));
        builder.setMessage(R.string.start_new_day_question);
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The table is checked again because it may have changed while the dialog was
                // open.
                if (!dbManager.tableIsEmpty()) {
                    if(appData.autosave) {
                        dbManager.exportData("calories_today");
                    }
                    // The order matters: export, then record the truncated total (1234.9 is stored
                    // as 1234) with getPreviousDate(), and only then delete the rows that both
                    // steps read.
                    dbManager.database.execSQL("INSERT INTO calories_days (CALORIES, DATE) VALUES ('"+(int)getTotalCals()+"','"+dbManager.getPreviousDate()+"')");
                    dbManager.database.execSQL("DELETE FROM calories_today");
                    cancelClicked(null); // an entry open for editing is gone with the day
                    cal_today_textview.setText("0");
                    populateCalsTodayListView();
                    setTitle(getString(R.string.main_title) + dbManager.getDateString());
                    Toast.makeText(getApplicationContext(), R.string.new_day_started, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), R.string.cancelled, Toast.LENGTH_SHORT).show();

            }
        });
        builder.show();
    }
    /**
     * Yes deletes the row held in CURRENT_RECORD_ROWID, returns the form to add mode and refreshes
     * the total; No only closes the dialog.
     */
    private void confirmDialog(View view, final String item_description){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.confirm_dialog_title));
        builder.setMessage("Delete "+item_description+"?");
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRow(appData.CURRENT_RECORD_ROWID);
                Toast.makeText(getApplicationContext(), item_description + " deleted.", Toast.LENGTH_SHORT).show();
                switchModeTo_ADD();
                grams_editText.setText("");
                food_type_autocomplete_view.setText("");
                food_type_autocomplete_view.requestFocus();
                // Update total displayed
                cal_today_textview.setText(Integer.toString((int)Math.round(getTotalCals())));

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
     * Deletes the row and reloads the list; the caller updates the total.
     */
    private void deleteRow(int row_id){
        dbManager.delete("calories_today",row_id);

        populateCalsTodayListView();
    }

    /**
     * Refreshes the rounded total, the food suggestions and today's list, in that order.
     */
    private void fillViews(){
        cal_today_textview.setText(Integer.toString((int)Math.round(getTotalCals())));
        initFoodTypeAutocomplete();
        populateCalsTodayListView();
    }

    /**
     * The goal minus consumed is truncated toward zero, so a goal of 2000 with 1234.6 eaten shows
     * 765.
     */
    public void showCalorieBalance(View v){
        int calorie_goal = appData.calorie_goal;
        double consumed = getTotalCals();
        Toast.makeText(this,getString(R.string.balance)+Integer.toString((int)(calorie_goal-consumed)),Toast.LENGTH_LONG).show();
    }
    /**
     * The usage counter rises on every resume, with or without ads. With ads on, once main_used
     * passes usage_threshold the Remove ads screen opens whenever the count is a multiple of twice
     * the threshold; with a threshold of 10 that is at 20, 40, 60 and so on.
     */
    @Override
    protected void onResume() {

        if(!appData.showAds()){
            adMobBannerAdview.setVisibility(View.GONE);
            adViewLayout.setVisibility(View.GONE);
            invalidateOptionsMenu();
            appData.main_used = appData.main_used + 1;
            appData.commitData();
        } else {
            appData.main_used = appData.main_used + 1;
            appData.commitData();
            if(appData.main_used > appData.usage_threshold) {
                if (appData.main_used % (appData.usage_threshold * 2) == 0) {
                    Intent remove_ads = new Intent(this, RemoveAdsActivity.class);
                    startActivity(remove_ads);
                }
            }
        }
        dbManager.makeStorageDir();
        // The title uses getDateString() when there are no entries today and getPreviousDate()
        // once entries exist.
        if(dbManager.tableIsEmpty()) {
            setTitle(getString(R.string.main_title) + dbManager.getDateString());
        } else {
            setTitle(getString(R.string.main_title) + dbManager.getPreviousDate());
        }
        fillViews();
        // Restores the saved mode; in edit mode the row CURRENT_RECORD_ROWID is loaded from the
        // database again.
        if(appData.FORM_STATE_EDIT){
            switchModeTo_EDIT();
        } else {
            switchModeTo_ADD();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Purchase history is queried only after a successful setup, and the answer arrives in
        // onPurchaseHistoryResponse.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,this);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        // Any record whose SKU equals remove_ads, ignoring case, sets pdv and commits it, which
        // stops the billing connection on later launches.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
            for(PurchaseHistoryRecord record: list){
                if(record.getSku().equalsIgnoreCase("remove_ads")){
                    appData.pdv = true;
                    appData.commitData();
                }
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

    }

    @Override
    public void onBillingServiceDisconnected() {

    }
}
