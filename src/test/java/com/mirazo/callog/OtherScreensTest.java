/*
 * Covers the menus, settings, help and about text, sharing, the remove-ads purchase and the
 * display of ads, each from the screen a user starts it on. Usage is controlled through the
 * "main_used" count in the "Data" shared preferences, and purchases through
 * BillingClient.purchasedSkus. The purchase result is read back from "pdv" in the same
 * preferences. The ad threshold the tests expect is 60 starts.
 */
package com.mirazo.callog;

import static com.mirazo.callog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Menus, settings, help, about, share, remove ads and ads, from the screens a user starts them on. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() {
        newProcess();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Data", 0);
    }

    /**
     * commit writes synchronously, so the count is stored before the next screen reads it.
     */
    private static void startsSoFar(int count) {
        prefs().edit().putInt("main_used", count).commit();
    }

    /**
     * The arguments are pairs of a menu id and the activity class that the item must start next.
     * An odd-length array would throw ArrayIndexOutOfBoundsException on the missing class.
     */
    private static void opens(Activity screen, Object... itemsAndScreens) {
        for (int i = 0; i < itemsAndScreens.length; i += 2) {
            shadowOf(screen).clickMenuItem((Integer) itemsAndScreens[i]);
            assertEquals(((Class<?>) itemsAndScreens[i + 1]).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * This builds the options menu into a RoboMenu and reports whether the remove-ads item is
     * visible.
     */
    private static boolean removeAdsOffered(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_remove_ads).isVisible();
    }

    /**
     * It returns the ad view's text when the ad layout is visible, and "hidden" otherwise. The
     * tests expect "Ad" when a banner shows.
     */
    private static String banner(Activity screen) {
        return screen.findViewById(R.id.adlayout).getVisibility() == View.VISIBLE ? text(screen, R.id.adView) : "hidden";
    }

    @Test
    public void everyMenuItemOpensTheScreenItNames() {
        // These items appear on all four screens. Each screen's own list below leaves out the
        // screen itself.
        Object[] common = {R.id.action_help, HelpActivity.class, R.id.action_about, AboutActivity.class,
                R.id.action_share, ShareActivity.class, R.id.action_remove_ads, RemoveAdsActivity.class};
        MainActivity main = startMain();
        opens(main, common);
        opens(main, R.id.action_history, HistoryActivity.class, R.id.action_history2, HistoryActivity.class,
                R.id.action_data, DataActivity.class, R.id.action_data2, DataActivity.class, R.id.action_settings, SettingsActivity.class);
        Activity data = start(DataActivity.class);
        opens(data, common);
        opens(data, R.id.action_today, MainActivity.class, R.id.action_today2, MainActivity.class,
                R.id.action_history, HistoryActivity.class, R.id.action_history2, HistoryActivity.class, R.id.action_settings, SettingsActivity.class);
        Activity history = start(HistoryActivity.class);
        opens(history, common);
        opens(history, R.id.action_today, MainActivity.class, R.id.action_today2, MainActivity.class,
                R.id.action_data, DataActivity.class, R.id.action_data2, DataActivity.class, R.id.action_settings, SettingsActivity.class);
        Activity viewer = start(HistoryViewerActivity.class);
        opens(viewer, common);
        opens(viewer, R.id.action_today, MainActivity.class, R.id.action_today2, MainActivity.class,
                R.id.action_history, HistoryActivity.class, R.id.action_history2, HistoryActivity.class, R.id.action_data, DataActivity.class);
    }

    @Test
    public void settingsAreKeptAndUsedAndLeadBackToToday() {
        // The goal box starts at 2000, the default.
        SettingsActivity settings = openFromMenu(startMain("Apple=52"), R.id.action_settings, SettingsActivity.class);
        assertEquals("2000", text(settings, R.id.calorie_goal_edit_text));
        type(settings, R.id.calorie_goal_edit_text, "1800");
        ((CheckBox) settings.findViewById(R.id.autosave_checkbox)).setChecked(false);
        click(settings, R.id.save_button);
        assertTrue(settings.isFinishing());
        // Because settings were opened from Today, saving restarts MainActivity.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // With a new process before Today is rebuilt from that intent, the goal of 1800 and
        // autosave off must come back from storage: 1800 − 52 = 1748.
        newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().windowFocusChanged(true).get();
        logFood(main, "Apple", "100");
        click(main, R.id.cal_today_total);
        assertEquals(string(R.string.balance) + "1748", toast());
        click(main, R.id.new_day_button);
        answerYes();
        assertEquals("52|" + TODAY, query("SELECT CALORIES || '|' || DATE FROM calories_days"));
        // With autosave off, a new day records calories_days but writes no CSV file.
        assertFalse(storage(TODAY + "-calories_today.csv").exists());
    }

    @Test
    public void helpAndAboutShowTheirText() {
        MainActivity main = startMain();
        for (Object[] screen : new Object[][]{{R.id.action_help, HelpActivity.class, R.string.help_text},
                {R.id.action_about, AboutActivity.class, R.string.about_text}}) {
            Activity shown = openFromMenu(main, (Integer) screen[0], (Class<? extends Activity>) screen[1]);
            ViewGroup content = shown.findViewById(android.R.id.content);
            // The text view is the first child of the layout's root view.
            TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals(string((Integer) screen[2]), text.getText().toString());
        }
    }

    @Test
    public void shareHandsATextToTheChooser() {
        ShareActivity share = openFromMenu(startMain(), R.id.action_share, ShareActivity.class);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(string(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void removeAdsBuysOnlyAPurchaseTheStoreCompletes() {
        // At 60 starts the remove-ads item is offered. A buy with nothing in purchasedSkus neither
        // sets pdv nor closes the screen.
        startsSoFar(60);
        RemoveAdsActivity shop = openFromMenu(startMain(), R.id.action_remove_ads, RemoveAdsActivity.class);
        click(shop, R.id.buy_button);
        assertFalse(prefs().getBoolean("pdv", false));
        assertFalse(shop.isFinishing());

        // Once "remove_ads" is in purchasedSkus, buying sets pdv and closes the screen, and a new
        // Today shows no banner and no remove-ads item.
        BillingClient.purchasedSkus.add("remove_ads");
        click(shop, R.id.buy_button);
        assertTrue(prefs().getBoolean("pdv", false));
        assertTrue(shop.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("hidden", banner(main));
        assertFalse(removeAdsOffered(main));
    }

    @Test
    public void startReadsThePurchaseHistory() {
        // Owning a different product leaves pdv false. Owning "remove_ads" sets it on the next
        // Today start.
        BillingClient.purchasedSkus.add("another_product");
        startMain();
        assertFalse(prefs().getBoolean("pdv", true));
        BillingClient.purchasedSkus.add("remove_ads");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(prefs().getBoolean("pdv", false));
    }

    @Test
    public void noAdsBeforeTheUsageThreshold() {
        // Below the threshold there is no banner and no remove-ads item, and pausing the data
        // screen shows no toast.
        MainActivity main = startMain();
        assertEquals("hidden", banner(main));
        assertFalse(removeAdsOffered(main));
        assertEquals("hidden", banner(openFromMenu(main, R.id.action_history2, HistoryActivity.class)));
        Robolectric.buildActivity(DataActivity.class).setup().pause();
        assertEquals(null, toast());
    }

    @Test
    public void adsShowFromTheUsageThresholdOn() {
        // At the threshold the banner reads "Ad" on Today, history and the viewer, but Today opens
        // no other screen. Pausing the data screen toasts "Ad".
        startsSoFar(60);
        MainActivity main = startMain();
        assertEquals("Ad", banner(main));
        assertTrue(removeAdsOffered(main));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("Ad", banner(start(HistoryActivity.class)));
        assertEquals("Ad", banner(start(HistoryViewerActivity.class)));
        Robolectric.buildActivity(DataActivity.class).setup().pause();
        assertEquals("Ad", toast());
    }

    @Test
    public void todayOpensRemoveAdsEveryTwiceTheThresholdStarts() {
        // 119 is one short of twice the threshold of 60, and this start is expected to open
        // RemoveAdsActivity.
        startsSoFar(119);
        MainActivity main = startMain();
        assertEquals(RemoveAdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showAdsNeedsTheThresholdAndNoPurchase() {
        AppData appData = new AppData(app());
        // The boundary is at 60: 59 shows no ads and 60 does, unless pdv is set.
        AppData.main_used = 59;
        assertFalse(appData.showAds());
        AppData.main_used = 60;
        assertTrue(appData.showAds());
        AppData.pdv = true;
        assertFalse(appData.showAds());
    }
}
