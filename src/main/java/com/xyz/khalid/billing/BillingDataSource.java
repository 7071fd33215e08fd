/*
 * Shows three plan views, and a click on one buys that plan. A completed purchase, like a
 * subscription already active at start, becomes an expiry date that is stored and passed to
 * MainActivity before the screen closes. Without an active subscription, MainActivity is told
 * "notSubscribed" instead. PRODUCTS, MONTHS and PLAN_VIEWS are parallel: entry i of each describes
 * the same plan.
 */
package com.xyz.khalid.billing;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.PlayBilling;
import com.xyz.khalid.MainActivity;
import com.xyz.khalid.R;
import com.xyz.khalid.TinyDB;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The subscription plans. It reports the subscription, or its absence, to MainActivity. */
public class BillingDataSource extends AppCompatActivity {
    private static final List<String> PRODUCTS = Arrays.asList(
            "one_month_subscription", "six_month_subscription", "yearly_month_subscription");
    private static final int[] MONTHS = {1, 6, 12};
    private static final int[] PLAN_VIEWS = {R.id.one_mounth_ll, R.id.six_month_ll, R.id.yearly_ll};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_window);
        for (int i = 0; i < PLAN_VIEWS.length; i++) {
            // Copied into a local because the lambda cannot capture the changing loop index.
            String product = PRODUCTS.get(i);
            findViewById(PLAN_VIEWS[i]).setOnClickListener(view -> {
                PlayBilling.Purchase purchase = PlayBilling.buy(product);
                // A null purchase keeps the screen open with a toast.
                if (purchase == null) {
                    Toast.makeText(this, "The purchase was not completed", Toast.LENGTH_SHORT).show();
                } else {
                    subscribed(purchase);
                }
            });
        }
        PlayBilling.Purchase active = PlayBilling.getActiveSubscription();
        if (active == null) {
            MainActivity.getInstance().setExpiryDDate("notSubscribed");
        } else {
            subscribed(active);
        }
    }

    /** Stores the expiry (purchase time plus the plan's months) and shows it on MainActivity. */
    private void subscribed(PlayBilling.Purchase purchase) {
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(purchase.purchaseTime);
        // productId must be one of PRODUCTS, because its index picks the months.
        // "six_month_subscription" is index 1, so 6 months are added to the purchase time.
        expiry.add(Calendar.MONTH, MONTHS[PRODUCTS.indexOf(purchase.productId)]);
        String expiryDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(expiry.getTime());
        TinyDB tinyDB = new TinyDB(this);
        tinyDB.putLong("expiryTime_db", expiry.getTimeInMillis());
        tinyDB.putString("expiryDate_db", expiryDate);
        MainActivity.getInstance().setExpiryDDate(expiryDate);
        MainActivity.getInstance().updateUiOnNewPurchase.postValue(true);
        finish();
    }
}
