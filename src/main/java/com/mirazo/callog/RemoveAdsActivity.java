/*
 * Buys the in-app product "remove_ads" in three steps, each started by the previous callback and
 * only on an OK response. First the billing connection is opened, then the product details are
 * queried, and then a tap on the buy button launches the purchase flow. Purchase results come back
 * through onPurchasesUpdated, which sets the static AppData.pdv, saves it with commitData, shows a
 * toast and closes the screen.
 */
package com.mirazo.callog;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Buys the in-app product "remove_ads" through the billing client. A completed purchase sets
 * AppData.pdv and saves it.
 */
public class RemoveAdsActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {

    private AppData appData;
    private BillingClient billingClient;
    /**
     * Stays null until onSkuDetailsResponse stores the first returned item, so taps on the buy
     * button before the query answers do nothing.
     */
    private SkuDetails removeAdsSkuDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon_main);
        appData = new AppData(this);
        // Because pending purchases are enabled, a purchase can arrive in a state other than
        // PURCHASED; onPurchasesUpdated skips those.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this).enablePendingPurchases().build();
        // The result arrives later in onBillingSetupFinished, because this activity is the state
        // listener.
        billingClient.startConnection(this);
    }

    public void buyClicked(View view) {
        if (removeAdsSkuDetails != null) {
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(removeAdsSkuDetails).build());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList("remove_ads")).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(params, this);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            removeAdsSkuDetails = list.get(0);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // The product id is compared without regard to case, and only a purchase in the
                // PURCHASED state unlocks anything.
                if (purchase.getSku().equalsIgnoreCase("remove_ads") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AppData.pdv = true;
                    // commitData persists pdv so that later starts see the purchase.
                    appData.commitData();
                    Toast.makeText(this, R.string.purchase_complete, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
