/*
 * Robolectric tests of MainActivity and BillingDataSource, driven through AndroidHost. Each test
 * gets a fresh host on a free gateway port and closes it afterwards. A test launches the activity,
 * lets time pass with run or runUntil, then checks views, toasts, dialogs, started intents and
 * stored preferences. Server data comes from the sample data unless a test points elsewhere.
 */
package com.xyz.khalid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.PlayBilling;
import com.sun.net.httpserver.HttpServer;
import com.xyz.khalid.billing.BillingDataSource;
import com.xyz.khalid.core.OpenVpnService;
import com.xyz.khalid.core.ProfileManager;
import com.xyz.khalid.sqlite.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the gateway take a free port, so tests do not clash over one.
        host = new AndroidHost(0);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences appData() {
        // The "app_data" file, where the assertions below find open_count, spiner_index and
        // rate_index.
        return host.app.getSharedPreferences("app_data", 0);
    }

    private RecyclerView openLocations(MainActivity activity) throws Exception {
        // imageView7 opens the server list dialog, and 200 ms let it show before the latest dialog
        // is taken.
        activity.findViewById(R.id.imageView7).performClick();
        host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.rv);
    }

    @Test
    public void startCountsOpensAndShowsTheStoredExpiry() throws Exception {
        // An expiry one day (86,400,000 ms) ahead counts as subscribed, so the stored date is
        // shown.
        new TinyDB(host.app).putLong("expiryTime_db", System.currentTimeMillis() + 86_400_000L);
        new TinyDB(host.app).putString("expiryDate_db", "01-02-2030");
        MainActivity activity = host.launch();
        host.run(300);
        assertEquals("Expiration: 01-02-2030", text(activity, R.id.subcription_tv));
        TextView time = activity.findViewById(R.id.time_info_tv);
        // With no connection yet, the timer reads 00:00 in gray.
        assertEquals("00:00", time.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.color_gray), time.getCurrentTextColor());
        assertEquals(1, appData().getInt("open_count", 0));
        // Each launch adds one to open_count, already by the end of setup.
        host.launch();
        assertEquals(2, appData().getInt("open_count", 0));
    }

    @Test
    public void aStoredExpiryInThePastIsNoSubscription() throws Exception {
        // An expiry one second in the past counts as no subscription.
        new TinyDB(host.app).putLong("expiryTime_db", System.currentTimeMillis() - 1000);
        new TinyDB(host.app).putString("expiryDate_db", "01-01-2020");
        MainActivity activity = host.launch();
        assertEquals("Subscription", text(activity, R.id.subcription_tv));
        // The default of true means this passes only if false was actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("isSubscribed_db", true));
    }

    @Test
    public void serverListFallsBackToFirebaseWhenTheEndpointFails() throws Exception {
        // With the server endpoint failing, the three servers come from the sample data through
        // the Firebase fallback.
        host.launch();
        host.runUntil(() -> !DataManager.Server_IPS.isEmpty());
        // Every field arrives as a string, the reward and paid flags included.
        assertEquals(Arrays.asList("United States", "Germany", "Japan"), DataManager.Server_NameS);
        assertEquals(Arrays.asList("flag_us", "flag_de", "flag_jp"), DataManager.FlagIds);
        assertEquals(Arrays.asList("false", "true", "false"), DataManager.Server_Reward);
        assertEquals(Arrays.asList("false", "false", "true"), DataManager.Server_PAID);
    }

    @Test
    public void serverListFromTheEndpointAndBadJsonFallingBack() throws Exception {
        String good = "[{\"serverip\":\"localhost:1\",\"serverflag\":\"flag_jp\",\"servername\":\"Osaka\","
                + "\"reward_server\":false,\"isPaid\":false}]";
        // A valid answer from the local endpoint is used as is: a single server, Osaka.
        assertEquals(Arrays.asList("Osaka"), serversFromEndpoint(good));
        // A server that has only servername makes parsing throw, so the sample data's three
        // servers are loaded instead.
        assertEquals(Arrays.asList("United States", "Germany", "Japan"), serversFromEndpoint("[{\"servername\":\"Osaka\"}]"));
    }

    private Object serversFromEndpoint(String json) throws Exception {
        // Loopback port 0 gives a free port, and every path answers with json and status 200.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Cleared on each call, because the test calls this twice and the lists are static.
            AndroidHost.clearServers();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            // Set before setup, so onCreate already fetches from this server.
            controller.get().serversFetchingUrl = "http://localhost:" + server.getAddress().getPort() + "/Server.json";
            controller.setup();
            host.runUntil(() -> !DataManager.Server_IPS.isEmpty());
            // A copy, because the static lists change in later calls.
            return DataManager.Server_NameS.clone();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void adSettingsShowTheBannerAndTheOwnAdLabel() throws Exception {
        MainActivity activity = host.launch();
        // 4.5 s let the ad settings load; the banner's first child is then the "Ad" label.
        host.run(4500);
        RelativeLayout banner = activity.findViewById(R.id.admob_rl);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // Reinitialising must not add a second view to the banner.
        activity.reInitAds();
        host.run(2500);
        assertEquals(1, banner.getChildCount());
        TextView label = activity.findViewById(R.id.trykas);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Try our other app", label.getText().toString());
        // A click starts an activity whose data is the label's link.
        label.performClick();
        assertEquals("https://vpn-app.example/other-app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelledAdSettingsStoreTheFallbackValues() throws Exception {
        // Pointing firebase.data at a missing file makes both loads fail. The ad settings then
        // hold their fallback values, the label stays hidden and no servers load.
        System.setProperty("firebase.data", "target/no-such-file.json");
        MainActivity activity = host.launch();
        host.run(4500);
        assertEquals("YOUR_BANNER_AD_UNIT_ID", SharedPreferencesManager.getAdmobJson("banner_admob"));
        assertEquals(View.GONE, activity.findViewById(R.id.trykas).getVisibility());
        assertTrue(DataManager.Server_NameS.isEmpty());
    }

    @Test
    public void choosingAServerRefusesPaidOnesAndConnectsToOthers() throws Exception {
        MainActivity activity = host.launch();
        host.runUntil(() -> !DataManager.Server_IPS.isEmpty());
        // Called once the lists are filled, and 200 ms let its work finish.
        activity.setupServerData();
        host.run(200);
        assertEquals(3, DataManager.Server_PAID.size());
        RecyclerView rows = openLocations(activity);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 2 is Japan, the paid server in the sample data, so its paid mark is shown and its
        // reward mark hidden.
        View paid = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, paid.findViewById(R.id.item_paid).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.item_reward).getVisibility());
        // Without a subscription, a paid row only shows a toast and the chosen location stays as
        // it was.
        paid.performClick();
        assertEquals("BUY SUBSCRIPTION", ShadowToast.getTextOfLatestToast());
        assertEquals("Choose a server", text(activity, R.id.location_view));

        // Row 1, Germany, is free. Choosing it sets the name, stores index 1 and shows flag_de,
        // which getLocationFlag finds by name.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Germany", text(activity, R.id.location_view));
        assertEquals(1, appData().getInt("spiner_index", 0));
        assertEquals(R.drawable.flag_de, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_flg))
                .getDrawable()).getCreatedFromResId());
        // 100 ms let run deliver the started service intent. The profile UUID stored under
        // keepAliveServerUUID must lead to Germany's address.
        host.run(100);
        String uuid = new TinyDB(host.app).getString("keepAliveServerUUID");
        assertEquals(DataManager.Server_IPS.get(1), ProfileManager.get(uuid).server);
        // Only that the service left the disconnected state is required, not that it is connected.
        assertNotEquals(OpenVpnService.STATE_DISCONNECTED, host.service.getConnectionState());
    }

    @Test
    public void noNetworkShowsTheInternetDialog() throws Exception {
        MainActivity activity = host.launch();
        host.runUntil(() -> !DataManager.Server_IPS.isEmpty());
        // With no active network, isNetworkAvailable is false, so the play button shows the
        // internet dialog instead of connecting.
        shadowOf(host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.play).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling dismisses the dialog, and no profile was stored, so no connection started.
        assertEquals("", new TinyDB(host.app).getString("keepAliveServerUUID"));
    }

    @Test
    public void rateStoresTheIndexAndOpensTheStore() throws Exception {
        MainActivity activity = host.launch();
        activity.findViewById(R.id.rate_us_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rt).performClick();
        // The rate button stores rate_index as 420 and opens the app's store page.
        assertEquals(420, appData().getInt("rate_index", 0));
        assertEquals("market://details?id=com.xyz.khalid", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTheAppNameAndStoreLink() throws Exception {
        MainActivity activity = host.launch();
        activity.findViewById(R.id.share_us_tv).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Download Khalid VPN : https://play.google.com/store/apps/details?id=com.xyz.khalid",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void subscriptionUnpaidClearsTheExpiryAndAPurchaseOpensPaidServers() throws Exception {
        // An expiry of 1 ms is long past.
        new TinyDB(host.app).putLong("expiryTime_db", 1L);
        MainActivity activity = host.launch();
        host.run(4500);
        activity.findViewById(R.id.subcription_tv).performClick();
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingDataSource.class.getName(), plans.getComponent().getClassName());
        // Built from the captured intent with no purchase available. onCreate reports
        // "notSubscribed", which the activity shows as "No ADS" while resetting expiryTime_db to
        // 0.
        BillingDataSource billing = Robolectric.buildActivity(BillingDataSource.class, plans).setup().get();
        host.run(200);
        assertEquals("No ADS", text(activity, R.id.subcription_tv));
        assertEquals(0L, new TinyDB(host.app).getLong("expiryTime_db"));
        // buy finds no purchase for the plan, so a toast shows and the screen stays open.
        billing.findViewById(R.id.six_month_ll).performClick();
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(billing.isFinishing());

        long bought = System.currentTimeMillis();
        // Once a purchase is recorded, a new screen finds it as the active subscription in
        // onCreate and finishes at once.
        PlayBilling.recordPurchase("six_month_subscription", bought);
        assertTrue(Robolectric.buildActivity(BillingDataSource.class, plans).setup().get().isFinishing());
        host.run(200);
        // The expected expiry repeats subscribed's arithmetic: purchase time plus 6 months,
        // formatted as dd-MM-yyyy.
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(bought);
        expiry.add(Calendar.MONTH, 6);
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(expiry.getTime());
        assertEquals("Expiration: " + date, text(activity, R.id.subcription_tv));
        assertEquals(expiry.getTimeInMillis(), new TinyDB(host.app).getLong("expiryTime_db"));
        // When subscribed, the banner is hidden and the paid server Japan can now be chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.admob_rl).getVisibility());
        openLocations(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Japan", text(activity, R.id.location_view));
    }
}
