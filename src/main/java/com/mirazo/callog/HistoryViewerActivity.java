/*
 * Lists the saved entries of one past day (description, grams, calories and time) and shows an
 * optional banner ad. The DBManager is opened in onCreate and closed only in onDestroy, so
 * onResume can query it each time the list is refreshed. The title shows the date held in
 * AppData.CURRENT_HISTORY_DATE, while the rows come from the history_view table, which this
 * activity only reads. The menu moves on to the other screens.
 */
package com.mirazo.callog;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class HistoryViewerActivity extends AppCompatActivity {

    private AppData appData;
    /**
     * Stays open from onCreate until onDestroy; populateHistoryViewListView relies on it being
     * open whenever onResume runs.
     */
    private DBManager dbManager;
    private ListView history_view_listview;
    private RelativeLayout adViewLayout;
    AdView adMobBannerAdview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_viewer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);
        appData = new AppData(this);
        dbManager = new DBManager(this);
        dbManager.open();
        history_view_listview = findViewById(R.id.history_view_listview);
        setTitle(getString(R.string.history) + " " + appData.CURRENT_HISTORY_DATE);
        adViewLayout = findViewById(R.id.adlayout);
        // The banner views are looked up even when ads are off, so onResume can hide them without
        // null checks.
        adMobBannerAdview = findViewById(R.id.adView);
        // The Mobile Ads SDK is initialised and a banner requested only while showAds() is true;
        // the empty listener means nothing waits for initialisation to finish.
        if(appData.showAds()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adMobBannerAdview = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobBannerAdview.loadAd(adRequest);
        }
    }
    private void populateHistoryViewListView() {

        // The from and to arrays pair up by position, so DESCRIPTION fills R.id.description and
        // TIME fills R.id.time; reordering one array without the other puts values in the wrong
        // views.
        String[] from = new String[]{"DESCRIPTION","GRAMS","CALS","TIME"};
        int[] to = new int[] { R.id.description,R.id.grams,R.id.cals,R.id.time};

        Cursor cursor = dbManager.fetch("history_view");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.history_view_listview_layout,cursor,from,to,0);

        // The new adapter is built first, then the cursor of the old adapter is closed, then the
        // new one is attached; on the first call there is no adapter and nothing is closed.
        if (history_view_listview.getAdapter() != null) // the cursor of the list shown before is done with
            ((SimpleCursorAdapter) history_view_listview.getAdapter()).getCursor().close();
        history_view_listview.setAdapter(adapter);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_viewer, menu);
        // When ads are off, the remove-ads item is hidden; onResume calls invalidateOptionsMenu so
        // this check runs again.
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
        if (id == R.id.action_history || id == R.id.action_history2) {
            Intent history = new Intent(this, HistoryActivity.class);
            startActivity(history);
            finish();
            return true;
        }
        if (id == R.id.action_today || id == R.id.action_today2) {
            Intent today = new Intent(this, MainActivity.class);
            startActivity(today);
            finish();
            return true;
        }
        if (id == R.id.action_data) {
            Intent data = new Intent(this, DataActivity.class);
            startActivity(data);
            finish();
            return true;
        }
        if (id == R.id.action_remove_ads) {
            Intent remove_ads = new Intent(this, RemoveAdsActivity.class);
            startActivity(remove_ads);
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
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // With ads off, both the banner and its layout are removed from the layout pass and the
        // menu is rebuilt; the list is queried again on every resume so changes made elsewhere
        // show up.
        if(!appData.showAds()){
            adViewLayout.setVisibility(View.GONE);
            adMobBannerAdview.setVisibility(View.GONE);
            invalidateOptionsMenu();
        }
        populateHistoryViewListView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dbManager.close();
        super.onDestroy();
    }
}
