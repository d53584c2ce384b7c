/*
 * Keeps the app's settings and form state in fields and saves them to a private preferences file
 * named "Data". Most fields are static, so every AppData instance in the process shares them, and
 * reading through one instance changes what the others see. The constructor builds the external
 * storage path, opens the preferences and editor, and loads stored values through readData.
 * commitData writes the same fourteen keys back, and showAds derives its answer from pdv,
 * main_used and usage_threshold.
 */
package com.mirazo.callog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AppData {
    //SHARED PREFERENCES
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Static, so each new AppData replaces this value with the stored one during its constructor's
     * readData call.
     */
    public static boolean new_install = true;
    public static int main_used = 0;
    /**
     * readData and commitData never store this value, so each instance starts at 60; showAds
     * compares main_used against it.
     */
    public int usage_threshold = 60;
    public static int CURRENT_DATA_RECORD_ROWID = 1;
    public static int CURRENT_RECORD_ROWID = 1;
    /**
     * Set only in the constructor to the external storage root plus "/Android/data/" plus the
     * package name; DBManager builds its CSV export and import paths from it.
     */
    public String storage_directory;
    public String settings_came_from = "main";
    public boolean DATA_FORM_STATE_ENTRY = true;
    public boolean DATA_FORM_STATE_EDIT = false;
    public boolean FORM_STATE_ENTRY = true;
    public boolean FORM_STATE_EDIT = false;
    public static int calorie_goal = 2000;
    public static String CURRENT_HISTORY_DATE = "";
    //This will help remember which row we clicked in the HistoryView
    public static int CURRENT_HISTORY_RECORD_ROWID = 0;
    public static boolean pdv = false;
    public static boolean autosave = true;
    public static File current_file;
    private Context context;
    public static String data_form_description_edit_text = "";
    public static String data_form_cal_edit_text = "";
    public static String data_form_kj_edit_text = "";


    /**
     * The editor is created once and reused by every commitData call; readData runs last, so the
     * fields hold stored values as soon as construction returns.
     */
    public AppData(Context context) {
        storage_directory = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getApplicationContext().getPackageName();
        this.context = context;
        sharedPreferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        preferencesEditor = sharedPreferences.edit();
        readData();
    }

    public void readData() {
        // These four keys fall back to fixed defaults (true, 0, false, 2000), not to the current
        // field values, so a missing key resets the field.
        new_install = sharedPreferences.getBoolean("new_install", true);
        main_used = sharedPreferences.getInt("main_used", 0);
        pdv = sharedPreferences.getBoolean("pdv", false);
        calorie_goal = sharedPreferences.getInt("calorie_goal", 2000);
        //pass the current value as default in case the key is missing
        DATA_FORM_STATE_ENTRY = sharedPreferences.getBoolean("DATA_FORM_STATE_ENTRY", DATA_FORM_STATE_ENTRY);
        DATA_FORM_STATE_EDIT = sharedPreferences.getBoolean("DATA_FORM_STATE_EDIT", DATA_FORM_STATE_EDIT);
        FORM_STATE_ENTRY = sharedPreferences.getBoolean("FORM_STATE_ENTRY", FORM_STATE_ENTRY);
        FORM_STATE_EDIT = sharedPreferences.getBoolean("FORM_STATE_EDIT", FORM_STATE_EDIT);
        autosave = sharedPreferences.getBoolean("autosave", autosave);
        CURRENT_DATA_RECORD_ROWID = sharedPreferences.getInt("CURRENT_DATA_RECORD_ROWID", CURRENT_DATA_RECORD_ROWID);
        CURRENT_RECORD_ROWID = sharedPreferences.getInt("CURRENT_RECORD_ROWID", CURRENT_RECORD_ROWID);
        data_form_description_edit_text = sharedPreferences.getString("data_form_description_edit_text", data_form_description_edit_text);
        data_form_cal_edit_text = sharedPreferences.getString("data_form_cal_edit_text", data_form_cal_edit_text);
        data_form_kj_edit_text = sharedPreferences.getString("data_form_kj_edit_text", data_form_kj_edit_text);
    }

    /**
     * Writes the same fourteen keys that readData reads, so a commitData followed by readData
     * returns the same values. commit() writes synchronously, and its boolean result is ignored.
     */
    public void commitData() {
        preferencesEditor.putBoolean("pdv", pdv);
        preferencesEditor.putInt("main_used", main_used);
        preferencesEditor.putBoolean("new_install", new_install);
        preferencesEditor.putInt("calorie_goal", calorie_goal);
        preferencesEditor.putBoolean("DATA_FORM_STATE_EDIT", DATA_FORM_STATE_EDIT);
        preferencesEditor.putBoolean("DATA_FORM_STATE_ENTRY", DATA_FORM_STATE_ENTRY);
        preferencesEditor.putBoolean("FORM_STATE_EDIT", FORM_STATE_EDIT);
        preferencesEditor.putBoolean("FORM_STATE_ENTRY", FORM_STATE_ENTRY);
        preferencesEditor.putBoolean("autosave", autosave);
        preferencesEditor.putInt("CURRENT_DATA_RECORD_ROWID", CURRENT_DATA_RECORD_ROWID);
        preferencesEditor.putInt("CURRENT_RECORD_ROWID", CURRENT_RECORD_ROWID);
        preferencesEditor.putString("data_form_description_edit_text", data_form_description_edit_text);
        Log.e("commitData", data_form_description_edit_text);
        // The puts above are not yet committed, so this read still shows the value saved before
        // this call.
        Log.e("commitData", "reading data_form_description_edit_text = " + sharedPreferences.getString("data_form_description_edit_text", ""));

        preferencesEditor.putString("data_form_cal_edit_text", data_form_cal_edit_text);
        preferencesEditor.putString("data_form_kj_edit_text", data_form_kj_edit_text);

        preferencesEditor.commit();

    }

    /**
     * pdv set to true turns ads off entirely. Otherwise ads start once main_used reaches the
     * threshold: with the threshold at 60, a main_used of 59 gives false and 60 gives true.
     */
    public boolean showAds() {
        if (pdv) {
            return false;
        } else {
            return main_used >= usage_threshold;
        }
    }
}
