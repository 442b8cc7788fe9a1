/*
 * Sells a single one-time premium product through Play Billing and records the purchase in the app
 * settings. onCreate builds the billing client with this activity as the purchase listener and
 * calls connectBilling. A successful setup queries the product details, and when they arrive the
 * buy button replaces the progress bar. A tap launches the billing flow, whose result comes back
 * in onPurchasesUpdated; there a purchased item is acknowledged and then granted through
 * onPremiumGranted. onDestroy sets the client field to null, and the null checks in connectBilling
 * and querySkuDetails depend on that.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.MainActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.dialogs.ProgressDialog;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class GetPremiumActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Created in onCreate, then ended and set to null in onDestroy; in between it may or may not
     * be connected, which is why callers check isReady or null.
     */
    private BillingClient billingClient;
    /**
     * Null until the details query returns the premium product; the buy button ignores taps until
     * then.
     */
    private SkuDetails premiumSku;
    private TextView getButton;
    private ProgressBar progressBar;

    /**
     * If the connection has dropped, it shows a toast and starts reconnecting instead of
     * launching; once it reconnects, the user has to tap again.
     */
    private void launchBillingFlow(SkuDetails skuDetail) {
        if (!billingClient.isReady()) {
            Toast.makeText(GetPremiumActivity.this, "Not ready, Please retry", Toast.LENGTH_SHORT).show();
            connectBilling();
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Saves the premium flag and then leaves in one of two ways, chosen by the actionKey extra
     * (default false): true restarts MainActivity and clears this activity and those below it with
     * finishAffinity, false returns RESULT_OK to the caller.
     */
    private void onPremiumGranted() {
        Settings2 settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        settings.setPremium(true);
        SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);

        if (getIntent().getBooleanExtra(IntentKeys.actionKey, false)) {
            startActivity(new Intent(GetPremiumActivity.this, MainActivity.class));
            finishAffinity();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Asks for the details of the one in-app product id; the response is forwarded to the
     * activity's onSkuDetailsResponse. Does nothing once onDestroy has set the client to null.
     */
    public void querySkuDetails() {
        if (billingClient != null) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("uma_status_saver_pro_new");

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    GetPremiumActivity.this.onSkuDetailsResponse(billingResult, skuDetailsList);
                }
            });
        }
    }

    /**
     * The isFinishing check is what stops the reconnect in onBillingServiceDisconnected from
     * looping after the screen closes.
     */
    public void connectBilling() {
        if (isFinishing())
            return;

        if (billingClient != null)
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only a successful setup leads to the details query; any other response code
                    // ends the chain here.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        querySkuDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnect whenever the billing service disconnects.
                    connectBilling();
                }
            });
    }

    /**
     * Picks the premium product out of the returned list by id and ignores other ids; a list
     * without it leaves the progress bar and the button as they were.
     */
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {
        if (isFinishing())
            return;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null) {
            for (SkuDetails skuDetail : skuDetailsList) {
                String sku = skuDetail.getSku();
                if (sku.equals("uma_status_saver_pro_new")) {
                    premiumSku = skuDetail;
                    progressBar.setVisibility(View.GONE);
                    getButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs from the acknowledge callback: it saves the premium flag, closes the progress dialog
     * and hands over to onPremiumGranted to leave the screen.
     */
    public void onPurchaseAcknowledged(ProgressDialog progress, BillingResult billingResult) {
        Settings2 settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        settings.setPremium(true);
        SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);

        progress.dismiss();
        onPremiumGranted();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSku().equals("uma_status_saver_pro_new")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The listener captures the dialog so it can be dismissed once the
                    // acknowledgment returns.
                    ProgressDialog progress = new ProgressDialog(this);
                    progress.show();
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            onPurchaseAcknowledged(progress, billingResult);
                        }
                    };
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An item the account already owns is granted straight away, without another
            // acknowledgment.
            onPremiumGranted();
            Toast.makeText(this, "OWNED", Toast.LENGTH_SHORT).show();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels.
        } else {
            // Handle any other error codes.
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(
                SettingsStore.getInstance(getApplicationContext()).loadSettings().isDarkMode() ?
                        R.style.DarkTheme :
                        R.style.LightTheme
        );
        setContentView(R.layout.activity_get_premium);

        getButton = findViewById(R.id.get);
        progressBar = findViewById(R.id.progress);

        // enablePendingPurchases lets purchases arrive in a pending state; setListener sends every
        // purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        connectBilling();

        findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the product details arrive do nothing.
                if (premiumSku != null)
                    launchBillingFlow(premiumSku);
            }
        });
    }

    /**
     * Ends the connection and sets the field to null before super, so late callbacks that reach
     * querySkuDetails do nothing.
     */
    @Override
    public void onDestroy() {
        if (billingClient != null)
            billingClient.endConnection();

        billingClient = null;
        super.onDestroy();
    }
}
