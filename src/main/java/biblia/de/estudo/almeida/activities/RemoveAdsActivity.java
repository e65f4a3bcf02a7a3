/*
 * Builds a billing client from two string resources, shows the offer text and starts the
 * remove_ads purchase when the button is tapped. The listener writes isPurchased when the store
 * reports the item as paid and updates the status line in either case. This screen never reads the
 * flag, so reopening it shows the offer again.
 */
package biblia.de.estudo.almeida.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;
import billing.BillingClient;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

/**
 * Offers the purchase that removes the ads and records it when the store answers paid.
 */
public class RemoveAdsActivity extends BaseActivity {

    private TextView status;
    private SharedPreferences prefs;
    private BillingClient billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);

        // The preferences are named after this class, so any reader of isPurchased must open the
        // same name.
        prefs = AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName());
        billing = new BillingClient(this, getString(R.string.dinterioAplai), getString(R.string.gviraraDarem));

        status = findViewById(R.id.remove_ads_status);
        status.setText(R.string.remove_ads_offer);

        Button buy = findViewById(R.id.remove_ads_buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    private void buy() {
        billing.purchase(this, "remove_ads", new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean paid) {
                if (paid) {
                    // The home screen reads this flag.
                    prefs.edit().putBoolean("isPurchased", true).apply();
                    status.setText(R.string.purchase_done);
                } else {
                    status.setText(R.string.purchase_not_completed);
                }
            }
        });
    }
}
