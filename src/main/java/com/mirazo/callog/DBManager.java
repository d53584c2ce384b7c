/*
 * Wraps the SQLite database from DatabaseHelper: it looks up single values by rowid, returns
 * cursors over four tables, adds timestamped rows to calories_today, and deletes by rowid. It also
 * exports tables to CSV files and imports them back through opencsv, in the directory given by
 * AppData.storage_directory. open() must run before any query, insert or delete method, because
 * dbHelper and database are null until then. Import replaces a table's whole contents with the
 * rows of a file.
 */
package com.mirazo.callog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBManager {

    /**
     * Set only by open(); close and exportData dereference it, so they also need open() first.
     */
    public DatabaseHelper dbHelper;
    private Context context;
    public SQLiteDatabase database;

    AppData appData;


    public DBManager(Context c) {
        context = c;
        appData = new AppData(context);
    }

    /**
     * Returns this, so a call can be chained onto construction.
     */
    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Builds the same path as AppData.storage_directory and creates any missing parent folders;
     * the result of mkdirs is ignored.
     */
    public void makeStorageDir(){
        File current_dir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationContext().getPackageName());
        if(!current_dir.exists())
            current_dir.mkdirs();
    }

    /**
     * The file name depends on the table. calories_today becomes "<date of a row from
     * getPreviousDate>-calories_today.csv", so that table needs at least one row; calories_data
     * becomes "calories_data.csv". Any other table keeps the name "nothing" and gets only a header
     * line, because the row loop handles just these two tables.
     */
    public void exportData(String table) {
        makeStorageDir();
        String filename = "nothing";
        if(table.equalsIgnoreCase("calories_today")){
            filename = getPreviousDate()+"-"+table+".csv";
        }
        if(table.equalsIgnoreCase("calories_data")){
            filename = table+".csv";
        }
        File dir = new File(appData.storage_directory);
        File file = new File(dir, filename);
        try{
            file.createNewFile();
            CSVWriter csvWriter = new CSVWriter(new FileWriter(file));
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor curCSV = db.rawQuery("SELECT * FROM " + table, null);
            // The header lists every column from SELECT *, while data rows hold only the first
            // three or five columns.
            csvWriter.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {

                if(table.equalsIgnoreCase("calories_data")){
                    String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2)};
                    csvWriter.writeNext(arrStr);
                }
                if(table.equalsIgnoreCase("calories_today")){
                    String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4)};
                    csvWriter.writeNext(arrStr);
                }
            }
            csvWriter.close();
            curCSV.close();

            // Removes the external storage root from the shown path, so the user sees only the
            // part below it.
            Toast.makeText(context, "Exported to internal storage " + file.toString().replace(Environment.getExternalStorageDirectory().toString(), ""), Toast.LENGTH_LONG).show();
        }
        catch(Exception save_export_ex){
            Log.e("DBManager", save_export_ex.getMessage(), save_export_ex);
            Toast.makeText(context, save_export_ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces every row of history_view with the rows of the CSV file at path. Each row after the
     * header needs at least five fields, in the order DESCRIPTION, GRAMS, CALS, TIME, DATE.
     * Returns the import_complete string, or "ERROR: " plus the message. The statements run
     * without a transaction, so a failure part-way through leaves the rows inserted before it.
     */
    public String importHistoryFile(String path){
        makeStorageDir();
        File file = new File(path);
        try(CSVReader reader = new CSVReader(new FileReader(file))){

            database.execSQL("DELETE FROM history_view");
            // skip the header row
            reader.readNext();

            String[] nextLine;
            boolean end_of_file = false;
            nextLine = reader.readNext();
            // The next line is read after each insert, and the loop stops when readNext returns
            // null at the end of the file.
            while (!end_of_file){
                if(nextLine != null){
                    database.execSQL("INSERT INTO history_view (DESCRIPTION, GRAMS, CALS, TIME, DATE) VALUES (?,?,?,?,?)",
                            new Object[]{nextLine[0], nextLine[1], nextLine[2], nextLine[3], nextLine[4]});
                    nextLine = reader.readNext();

                }
                else
                    end_of_file = true;
            }

            // Try-with-resources closes the reader on both the success and the error return.
            return context.getText(R.string.import_complete).toString();
        }
        catch(Exception error){
            return "ERROR: " + error.getLocalizedMessage();
        }

    }

    /**
     * Same pattern as importHistoryFile, but for calories_data from the fixed file
     * calories_data.csv, using three fields per row. exportData writes this file name, so an
     * export followed by an import restores the first three columns.
     */
    public String importData() {
        makeStorageDir();
        File file = new File(appData.storage_directory + "/calories_data.csv");
        try (CSVReader reader = new CSVReader(new FileReader(file))) {

            database.execSQL("DELETE FROM calories_data");
            // skip the header row
            reader.readNext();

            String[] nextLine;
            boolean end_of_file = false;
            nextLine = reader.readNext();
            while (!end_of_file){
                if(nextLine != null){
                    database.execSQL("INSERT INTO calories_data (DESCRIPTION, CAL_PER_100G, KJ_PER_100G) VALUES (?,?,?)",
                            new Object[]{nextLine[0], nextLine[1], nextLine[2]});
                    Log.e("DBManager", nextLine[0]+","+nextLine[1]+","+nextLine[2]);
                    nextLine = reader.readNext();

                }
                else
                    end_of_file = true;
            }

            return context.getText(R.string.import_complete).toString();
        }
        catch(Exception error){
            return "ERROR: " + error.getLocalizedMessage();
        }
    }

    /**
     * Returns DESCRIPTION of the calories_today row with this rowid. The value is read straight
     * after moveToFirst, so the row must exist.
     */
    public String getDescription(int rowid) {
        String strSQL = "SELECT DESCRIPTION FROM calories_today WHERE ROWID = '" + Integer.toString(rowid) + "'";
        Cursor cur = database.rawQuery(strSQL, null);
        cur.moveToFirst();
        String result = cur.getString(cur.getColumnIndex("DESCRIPTION"));
        cur.close();
        return result;
    }

    /**
     * Same lookup as getDescription, against calories_data; the row must exist.
     */
    public String getDataDescription(int rowid) {
        String strSQL = "SELECT DESCRIPTION FROM calories_data WHERE ROWID = '" + Integer.toString(rowid) + "'";
        Cursor cur = database.rawQuery(strSQL, null);
        cur.moveToFirst();
        String result = cur.getString(cur.getColumnIndex("DESCRIPTION"));
        cur.close();
        return result;
    }

    /**
     * Returns the DATE of the calories_days row with this rowid; the row must exist.
     */
    public String getHistoryDate(int rowid) {
        String strSQL = "SELECT DATE FROM calories_days WHERE ROWID = '" + Integer.toString(rowid) + "'";
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();
        String date = cursor.getString(cursor.getColumnIndex("DATE"));
        cursor.close();
        return date;
    }

    /**
     * Any table other than calories_today is ignored without error. TIME and DATE come from the
     * clock at the moment of the call, for example "21:05" and a "dd-MM-yyyy" string.
     */
    public void insert(String table_name, String description, Integer grams, Double cals) {
        // only entries of the current day are inserted here
        if (table_name.equals("calories_today")) {
            ContentValues contentValue = new ContentValues();
            contentValue.put("DESCRIPTION", description);
            contentValue.put("GRAMS", grams);
            contentValue.put("CALS", cals);
            contentValue.put("TIME", getTimeString());
            contentValue.put("DATE", getDateString());
            database.insert(table_name, null, contentValue);
            Log.e("insert", getDateString());
        }
    }

    /**
     * Uses a 24-hour clock in the default time zone, so 9:05 pm gives "21:05".
     */
    public String getTimeString() {
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Day comes first; getPreviousDate returns this same form, and exportData uses it in
     * calories_today file names.
     */
    public String getDateString() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis()));
    }


    /**
     * Each case aliases rowid as _id, the column that Android's CursorAdapter needs. The cursor
     * comes back already on its first row, and the caller must close it. calories_data is sorted
     * by DESCRIPTION; calories_today, calories_days and history_view are sorted newest rowid
     * first.
     */
    public Cursor fetch(String table_name) {
        Cursor cursor;
        String[] columns;
        switch (table_name) {
            case "calories_data":
                columns = new String[]{"rowid _id", "DESCRIPTION", "CAL_PER_100G", "KJ_PER_100G"};
                cursor = database.query(table_name, columns, null, null, null, null, "DESCRIPTION");
                if (cursor != null) {
                    cursor.moveToFirst();
                    break;
                }
                break;
            case "calories_today":
                columns = new String[]{"rowid _id", "DESCRIPTION", "GRAMS", "CALS"};
                cursor = database.query(table_name, columns, null, null, null, null, "ROWID DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    break;
                }
                break;
            case "calories_days":
                columns = new String[]{"CALORIES", "DATE", "rowid _id"};
                cursor = database.query(table_name, columns, null, null, null, null, "ROWID DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    break;
                }
                break;
            // The DATE column is not selected here, although importHistoryFile stores it.
            case "history_view":
                columns = new String[]{"DESCRIPTION", "GRAMS", "CALS", "TIME", "rowid _id"};
                cursor = database.query(table_name, columns, null, null, null, null, "ROWID DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    break;
                }
                break;
            // Any other table name is queried without sorting and must have DESCRIPTION and
            // CAL_PER_100G columns.
            default:
                columns = new String[]{"rowid _id", "DESCRIPTION", "CAL_PER_100G"};
                cursor = database.query(table_name, columns, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    break;
                }
                break;
        }
        return cursor;
    }


    /**
     * Removes the row with this rowid; if no such row exists, nothing happens.
     */
    public void delete(String table, int row_id) {
        database.delete(table, "ROWID = " + Integer.toString(row_id), null);
    }

    public String getEntryTime(int row_id) {
        String strSQL = "SELECT TIME FROM calories_today WHERE ROWID = '" + Integer.toString(row_id) + "'";
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();
        String time = cursor.getString(cursor.getColumnIndex("TIME"));
        cursor.close();
        return time;
    }

    /**
     * Checks only calories_today.
     */
    public boolean tableIsEmpty() {
        // Select 1 row from the table
        Cursor c = database.rawQuery("SELECT DATE FROM calories_today LIMIT 1", null);
        // Test if it returned empty
        boolean empty = c.getCount() == 0;
        c.close();
        return empty;
    }

    /**
     * Without an ORDER BY, SQLite decides which row's DATE comes back. The table must hold a row,
     * since an empty cursor cannot be read; tableIsEmpty can check this first.
     */
    public String getPreviousDate() {
        Cursor cursor = database.rawQuery("SELECT DATE FROM calories_today LIMIT 1", null);
        cursor.moveToFirst();
        String date = cursor.getString(0);
        cursor.close();
        return date;
    }
}
