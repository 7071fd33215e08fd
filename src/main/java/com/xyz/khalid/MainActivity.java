/*
 * Runs the main screen of a VPN client: it fetches the server list and ad settings, lets the user
 * pick a server, and starts or stops the VPN service. Server data lands in the shared parallel
 * lists of DataManager, and SpinerIndex selects one entry across all of them. Each connect request
 * from the play button, the status icon or the location list passes through the same ad gate
 * (rewarded ad, then interstitial, then none) before startVPN asks for VPN consent and
 * onActivityResult starts OpenVpnService with a fresh profile UUID. The VPNConnector is built in
 * onResume and released in onPause, and it feeds service state into UpdateUI, which repaints the
 * controls and traffic figures. Subscription state, read from a stored expiry time and from two
 * LiveData observers, hides the banner and skips every ad.
 */
package com.xyz.khalid;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.xyz.khalid.billing.BillingDataSource;
import com.xyz.khalid.billing.SingleMediatorLiveEvent;
import com.xyz.khalid.core.OpenVpnService;
import com.xyz.khalid.core.ProfileManager;
import com.xyz.khalid.core.VPNConnector;
import com.xyz.khalid.models.NotificationModel;
import com.xyz.khalid.sqlite.NotificationDbController;
import com.xyz.khalid.sqlite.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    /**
     * Log tag used by the interstitial callbacks in ShowInAd.
     */
    public static final String TAG = "OpenConnect";
    private static final String ACTIVITY_NUMBER = "activity_num";
    private static final String AdmobAppID = "ca-app-pub-3940256099942544~3347511713";
    private static final String AdmobInID = "ca-app-pub-3940256099942544/1033173712";
    private static final String AdmobRewardID = "ca-app-pub-3940256099942544/5224354917";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String LOG_TAG = "iabv3";
    /**
     * Set in onCreate and read through getInstance by the Firebase server callback and the Volley
     * listeners, which need the activity or its application context.
     */
    static MainActivity mInstance;
    /**
     * Static, so the count survives reload(), which finishes and restarts the activity.
     * refreshServers stops scheduling retries once it reaches 20, and its parity picks the data
     * source for the next try.
     */
    static Integer refreshAttempts = 0;
    public static final String PREF_FILE = "MyPref";
    /**
     * Static and public, assigned from the layout in onCreate. UpdateUI and PlayButtonAnimation
     * assume it is already set.
     */
    public static TextView PlayButton;
    String SelectedUUID = "";

    /**
     * Recreated on every onResume and unbound in onPause. UpdateUI reads its traffic stats, and
     * the disconnect paths stop the VPN through its service field.
     */
    private VPNConnector mConn;

    /**
     * Stores mLastTab in the saved-state bundle under the key active_tab.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("active_tab", mLastTab);
    }

    public static LinearLayout board;
    private TextView sub_tv;
    private TextView rate_us_tv;
    private TextView share_us_tv;
    private int mLastTab;
    private TextView UpInfo;
    private TextView DownInfo;
    private TextView TimeInfo;
    private TextView subcription_tv;
    private TextView ic_back_tv;
    /**
     * Holds the last state UpdateUI painted, so the controls are restyled only on a transition. It
     * starts out disconnected.
     */
    private int mConnectionState = OpenVpnService.STATE_DISCONNECTED;
    private Dialog DisconnectDialog;
    private Dialog ConnectedDialog;
    private Dialog CloseDialog;
    private ImageView Tap_Cnct;
    private TextView LocationView;
    private ImageView Img_Flg;
    private ImageView PlayImage;
    private Animation PlayButtonAnim;
    /**
     * Assigned only false in onCreate, so every connect request here shows the "Wait Connecting!"
     * toast instead of the spinning animation. Read after onCreate, so the unboxing never sees
     * null.
     */
    private Boolean ActiveAnimation;
    private ImageView maps_iv;
    private PrefManager prefManager;
    public OpenVpnService OpenService;
    private LocationRecyclerAdapter locationAdapter;
    private RecyclerView RV;
    private ImageView Status;
    private ImageView Status2;
    private ImageView ic_back_iv;
    Button activate;
    Button skip;
    /**
     * Index of the chosen server, used across all the parallel DataManager lists. It is persisted
     * as spiner_index and becomes the profile source in onActivityResult.
     */
    private int SpinerIndex = 0;
    private int Call_Index;
    private String[] FlagIds;
    FrameLayout Dis_FrameLayout;
    FrameLayout Con_FrameLayout;
    Button Dis_disconnect;
    Button Dis_Cancel;
    private Dialog LocationDialog;
    private ImageView myad;
    private Dialog RateDialog;
    /**
     * Set true by each connect request and cleared by UpdateUI the first time the connected state
     * arrives afterwards.
     */
    private boolean ConnectCommand = false;
    /**
     * True from onCreate until the first VPNConnector update has restored or reset the selected
     * server.
     */
    private Boolean OnOpen = false;
    private Dialog ProDialog;
    ImageView img;
    ListView listView;
    ArrayAdapter<String> arrayAdapter;
    RelativeLayout admob_rls;
    private AdView mAdView;
    /**
     * Decides whether ads are shown and whether paid servers can be picked. Set from the stored
     * expiry time in onCreate and by the two LiveData observers.
     */
    private boolean isSubscribedeed = false;
    private Dialog InternetDialog;
    private boolean mTabsActive;
    private LinearLayout one_mounth_ll;
    private LinearLayout six_month_ll;
    private LinearLayout yearly_ll;
    private int RateIndex = 0;
    private final Boolean CanClose = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The observer in onCreate treats the value notSubscribed as no subscription and shows any
     * other value as the expiration text.
     */
    private MutableLiveData<String> expiryDDate = new MutableLiveData<>();

    public MutableLiveData<String> getExpiryDDate() {
        return expiryDDate;
    }
    /**
     * Uses setValue, which LiveData allows only on the main thread. A caller on a background
     * thread would have to switch to the main thread first.
     */
    public void setExpiryDDate(String expiryDate) {
        this.expiryDDate.setValue(expiryDate);
    }

    /**
     * An empty server list means no fetch has succeeded yet, so the data is requested again and
     * the user must tap once more. Otherwise VpnService.prepare returns a consent intent only when
     * the user has not yet approved this app. An exception from prepare abandons the attempt
     * silently.
     */
    private void startVPN() {
        if(DataManager.Server_IPS.isEmpty()) {
            setupServerData();
            Toast.makeText(getBaseContext(), "Connect Again!", Toast.LENGTH_LONG).show();
        }else {
            Intent intent = null;
            try {
                intent = VpnService.prepare(MainActivity.this);
            } catch (Exception ignored) {
                return;
            }
            if (intent != null) {
                try {
                    // Request code 0 lets the consent result arrive in onActivityResult below,
                    // which does the actual start.
                    startActivityForResult(intent, 0);
                } catch (Exception ignored) {
                }
            } else {
                // Calls the result handler directly with RESULT_OK, because a null
                // intent from prepare means VPN consent was already granted. The connect path then
                // runs exactly as if the consent screen had returned successfully.
                onActivityResult(0, RESULT_OK, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the consent result on as this activity's own result.
        setResult(resultCode);
        if (resultCode == RESULT_OK) {
            int index = SpinerIndex;
            // Clears ProfileManager so the new profile built from the selected server is the only
            // one held in memory.
            ProfileManager.mProfiles.clear();
            String uuid;
            // Guards the index against an empty or shorter list. For example, SpinerIndex 2 with
            // three servers uses the third IP, but with two servers uuid becomes null and the
            // service is still started with a null extra.
            if (!DataManager.Server_IPS.isEmpty() && DataManager.Server_IPS.size() > index && DataManager.Server_IPS.get(index) != null) {
                uuid = ProfileManager.create(DataManager.Server_IPS.get(index)).getUUID().toString();
            } else {
                uuid = null;
            }
            // The UUID is also persisted under keepAliveServerUUID, so it can be found again
            // outside this activity.
            new TinyDB(getBaseContext()).putString("keepAliveServerUUID", uuid);
            Intent serviceIntent = new Intent(getBaseContext(), OpenVpnService.class);
            serviceIntent.putExtra("app.openconnect.UUID", uuid);
            startService(serviceIntent);
        }
    }

    /**
     * Observed forever in onCreate. A true value marks the user subscribed and hides the banner
     * container.
     */
    public SingleMediatorLiveEvent<Boolean> updateUiOnNewPurchase = new SingleMediatorLiveEvent<>();
    /**
     * Created by checkForAppUpdate at the end of onCreate. onResume relies on that, because it
     * queries this manager on every resume.
     */
    AppUpdateManager appUpdateManager = null;

    public void InitiateConnectedDialog() {
    }

    /**
     * Reads the Admob_id node once and saves each child key and value through
     * SharedPreferencesManager, then initializes ads. If the node does not exist, nothing is saved
     * and ads are not initialized on this path.
     */
    public void setAdmobID() {
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance
                ().getReference();
        databaseReference.child("Admob_id").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d("admobsJSON", "onDataChange: " + dataSnapshot);
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        SharedPreferencesManager.setAdmobJson(dataSnapshot1.getKey(), dataSnapshot1.getValue().toString());
                        Log.d("admobsJSON", "key: " + dataSnapshot1.getKey() + dataSnapshot1.getValue());
                    }
                    setAdmobsEnable();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the read is cancelled, a fixed set of keys is written instead and ads are
                // forced on, so InitAds still runs with these values.
                SharedPreferencesManager.setAdmobJson("admob_app_id", "YOUR_ADMOB_APP_ID");
                SharedPreferencesManager.setAdmobJson("publisher_id", "YOUR_PUBLISHER_ID");
                SharedPreferencesManager.setAdmobJson("banner_admob", "YOUR_BANNER_AD_UNIT_ID");
                SharedPreferencesManager.setAdmobJson("native_admob", "YOUR_NATIVE_AD_UNIT_ID");
                SharedPreferencesManager.setAdmobJson("reward_adomb", "YOUR_REWARDED_AD_UNIT_ID");
                SharedPreferencesManager.setAdmobJson("interstitial_admob", "YOUR_INTERSTITIAL_AD_UNIT_ID");
                SharedPreferencesManager.setAdmobJson("isSubscription", "false");
                DataManager.ADMOB_ENABLE = true;
                setAdmobsEnable();
            }
        });
    }

    /**
     * InitAds runs only after the MobileAds SDK reports that initialization is complete, so no ad
     * is loaded before the SDK is ready.
     */
    public void setAdmobsEnable() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                InitAds();
            }
        });
    }

    /**
     * Clears all five lists at once before the asynchronous read. Until the callback fills them,
     * startVPN sees an empty list and asks the user to connect again.
     */
    public void setupServerData() {
        DataManager.Server_IPS.clear();
        DataManager.Server_NameS.clear();
        DataManager.Server_Reward.clear();
        DataManager.FlagIds.clear();
        DataManager.Server_PAID.clear();
        FirebaseDatabase.getInstance().getReference().child("Server").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot datasnapshot) {
                if (datasnapshot.exists()) {
                    // Each server child appends to all five lists in the same order, which keeps
                    // index i pointing at the same server in every list. This is the invariant
                    // SpinerIndex depends on.
                    for (DataSnapshot DS : datasnapshot.getChildren()) {
                        DataManager.Server_IPS.add(Objects.requireNonNull(DS.child("serverip").getValue()).toString());
                        DataManager.FlagIds.add(Objects.requireNonNull(DS.child("serverflag").getValue()).toString());
                        DataManager.Server_NameS.add(Objects.requireNonNull(DS.child("servername").getValue()).toString());
                        DataManager.Server_Reward.add(Objects.requireNonNull(DS.child("reward_server").getValue()).toString());
                        DataManager.Server_PAID.add(Objects.requireNonNull(DS.child("isPaid").getValue()).toString());
                    }
                    // Goes through the static instance because this callback may run after a
                    // reload has replaced the activity.
                    MainActivity.getInstance().updatelocationAdapter();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read hands over to the delayed retry loop.
                refreshServers();
            }
        });
    }

    /**
     * Schedules one retry 1.5 seconds later while fewer than 20 attempts have been made. For
     * example, attempt 0 retries through Firebase and attempt 1 through the JSON endpoint. Since
     * attempts are counted only here, a failure that comes back through redoFetching leads to more
     * attempts until the cap stops them.
     */
    private void refreshServers() {
        if (refreshAttempts < 20) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Retries alternate between the Firebase listener and the JSON endpoint.
                    if ((refreshAttempts & 1) == 0)
                        setupServerData();
                    else
                        jsonTaskVolly(serversFetchingUrl);
                    refreshAttempts++;
                }
            }, 1500);
        }
    }

    /**
     * Attaches the adapter on the first data arrival and only notifies after that. The adapter
     * holds the DataManager lists themselves, so notifying is enough to show the refilled data.
     */
    public void updatelocationAdapter() {
        if (RV.getAdapter() != null) {
            locationAdapter.notifyDataSetChanged();
        } else {
            RV.setAdapter(locationAdapter);
            locationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the full-screen server picker once during onCreate, before any fetch starts, so RV
     * and locationAdapter exist by the time the first data callback calls updatelocationAdapter.
     */
    public void InitiateLocationWindow() {
        LocationDialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar);
        LocationDialog.setContentView(R.layout.location_window);
        RV = LocationDialog.findViewById(R.id.rv);
        ic_back_tv = LocationDialog.findViewById(R.id.ic_back_tv);
        ic_back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDialog.dismiss();
            }
        });

        RV.setLayoutManager(new LinearLayoutManager(this));
        locationAdapter = new LocationRecyclerAdapter(MainActivity.this, DataManager.Server_NameS, DataManager.FlagIds, DataManager.Server_Reward, DataManager.Server_PAID, new LocationRecyclerAdapter.OnItemListener() {
            @Override
            public void OnItemClick(int ps) {
                // Flags arrive as strings, so a paid server is one whose entry equals "true".
                // Unsubscribed users get a toast, and the selection stays unchanged.
                if (DataManager.Server_PAID.get(ps).equals("true")) {
                    if (isSubscribedeed) {
                    } else {
                        Toast.makeText(MainActivity.this, "BUY SUBSCRIPTION", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The pick is persisted and shown in the header before connecting, so it outlives
                // the activity and onResume can restore it while connected.
                prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
                SpinerIndex = ps;
                prefManager.SaveIntData("spiner_index", SpinerIndex);
                SharedPreferencesManager.setString("Selected_server", DataManager.Server_NameS.get(SpinerIndex));
                LocationView.setText(DataManager.Server_NameS.get(SpinerIndex));
                Img_Flg.setImageResource(SubMainAct.getLocationFlag(DataManager.Server_NameS.get(SpinerIndex)));
                ConnectCommand = true;
                if (ActiveAnimation) {
                    PlayButtonAnimation(1);
                } else {
                    Toast.makeText(getBaseContext(), "Wait Connecting!", Toast.LENGTH_LONG).show();
                }
                // The same ad gate used by the play buttons. A reward server either spends a
                // reward earned earlier (showing an interstitial and clearing the flag) or asks
                // for a new rewarded ad. Other servers go straight to the interstitial.
                if (DataManager.ADMOB_ENABLE) {
                    if (!DataManager.Server_Reward.isEmpty() && DataManager.Server_Reward.size() > SpinerIndex) {
                        if (DataManager.Server_Reward.get(SpinerIndex).equals("true")) {
                            if (isRewarded) {
                                ShowInAd(true);
                                isRewarded = false;
                            } else {
                                ShowRewardAd();
                            }
                        } else {
                            ShowInAd(true);
                        }
                    } else {
                        ShowInAd(true);
                    }
                } else {
                    startVPN();
                }
                LocationDialog.dismiss();
            }
        });
    }

    /**
     * Returns the most recently created activity. It is null until the first onCreate runs.
     */
    public static MainActivity getInstance() {
        return mInstance;
    }

    public void ShowLocationsWindow() {
        LocationDialog.show();
    }

    /**
     * Tries the store app's market scheme first and falls back to the web listing when no app can
     * handle that scheme.
     */
    public void Rate() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Built once in onCreate and shown from rate_us_tv. It cannot be cancelled, so only its two
     * buttons close it.
     */
    public void InitiateRateDialog() {
        RateDialog = new Dialog(MainActivity.this);
        RateDialog.setContentView(R.layout.rating_window);
        Button btn_rt = RateDialog.findViewById(R.id.btn_rt);
        TextView btn_later = RateDialog.findViewById(R.id.btn_later);

        btn_rt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
                // Tapping rate stores 420 under rate_index and mirrors it in RateIndex, which
                // onCreate reads back on the next launch.
                prefManager.SaveIntData("rate_index", 420);
                RateIndex = 420;
                RateDialog.dismiss();
                Rate();
            }
        });
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateDialog.dismiss();
            }
        });
        RateDialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        RateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public boolean ShowRateDialog(int Index) {
        return true;
    }

    /**
     * Confirmation dialog for stopping the VPN. When ads are enabled the stop waits for the
     * interstitial to close or fail, because ShowInAd(false) ends in vpnConnection(false).
     */
    public void InitiateDisconnectDialog() {
        DisconnectDialog = new Dialog(MainActivity.this);
        DisconnectDialog.setContentView(R.layout.disconnect_window);
        Dis_disconnect = DisconnectDialog.findViewById(R.id.btn_dscnt);
        Dis_Cancel = DisconnectDialog.findViewById(R.id.btn_cncl);
        Dis_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataManager.ADMOB_ENABLE) {
                    ShowInAd(false);
                } else {
                    mConn.service.stopVPN();
                }
                DisconnectDialog.dismiss();
            }
        });
        Dis_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisconnectDialog.dismiss();
            }
        });
        DisconnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisconnectDialog.setCancelable(false);
    }

    /**
     * Shown by the connect and location controls whenever Utils.isNetworkAvailable reports no
     * network. Only its cancel button closes it.
     */
    public void InternetConnectionDialog() {
        InternetDialog = new Dialog(MainActivity.this);
        InternetDialog.setContentView(R.layout.layout_internet);
        Button cancel_btn = InternetDialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InternetDialog.dismiss();
            }
        });
        InternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        InternetDialog.setCancelable(false);
    }

    public void Disconnect() {
        DisconnectDialog.show();
    }


    /**
     * Called from VPNConnector.onUpdate on every service update. The font is loaded from assets on
     * each call, and the service is handed this activity through startActiveDialog each time.
     */
    public void UpdateUI(OpenVpnService Service) {
        int state = Service.getConnectionState();
        Service.startActiveDialog(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ledfont.ttf");
        // The controls are repainted only when the state changes. Because mConnectionState starts
        // disconnected, a first update that is already disconnected skips this block, and the
        // layout's default look stands.
        if (mConnectionState != state) {
            if (state == OpenVpnService.STATE_DISCONNECTED) {
                PlayButton.setBackgroundResource(R.drawable.background_connect);
                Status.setImageResource(R.drawable.disconnected);
                PlayButton.setText(R.string.connect);
                PlayButton.setEnabled(true);
                if (!ActiveAnimation)
                    PlayButton.setAlpha(1.0f);
                LocationView.setEnabled(true);
                maps_iv.setImageResource(R.drawable.maps_off);
            } else if (state == OpenVpnService.STATE_CONNECTED) {
                // ConnectCommand is true only after the user asked to connect. The first time
                // the connected state is reached after that request, the flag is cleared, the
                // controls are re-enabled and the pulse animation starts.
                if (ConnectCommand) {
                    PlayButton.setEnabled(true);
                    ConnectCommand = false;
                    LocationView.setEnabled(true);
                    if (ActiveAnimation)
                        PlayButtonAnimation(0);
                }
                // Runs on every transition into connected, whether or not the user started it, so
                // a connection restored on launch still shows the disconnect styling.
                PlayButton.setAlpha(1.0f);
                PlayButton.setBackgroundResource(R.drawable.background_disconnect);
                PlayButton.setText(R.string.disconnect);
                maps_iv.setImageResource(R.drawable.maps);
                Status.setImageResource(R.drawable.connected);


            } else if (state == OpenVpnService.STATE_CONNECTING || state == OpenVpnService.STATE_SETTING_UP) {
                // The controls are disabled while the tunnel comes up, so a second tap cannot
                // start another connection.
                PlayButton.setEnabled(false);
                PlayButton.setAlpha(0.5f);
                LocationView.setEnabled(false);
            }
            mConnectionState = state;
        }
        // Traffic figures and elapsed time refresh on every update while connected, not only when
        // the state changes. The first line shows the rate per second and the second line shows
        // the total.
        if (state == OpenVpnService.STATE_CONNECTED) {
            DownInfo.setText(OpenVpnService.humanReadableByteCount(mConn.deltaStats.rxBytes, true) + "/s" + "\n" + OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, false));
            TimeInfo.setText(OpenVpnService.formatElapsedTime(Service.startTime.getTime()));
            TimeInfo.setTextColor(this.getResources().getColor(R.color.color_yellows));
            TimeInfo.setTypeface(tf);
            UpInfo.setText(OpenVpnService.humanReadableByteCount(mConn.deltaStats.txBytes, true) + "/s" + "\n" + OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false));

        } else if (mConnectionState == OpenVpnService.STATE_DISCONNECTED) {

            TimeInfo.setText("00:00");
            TimeInfo.setTypeface(tf);
            TimeInfo.setTextColor(this.getResources().getColor(R.color.color_gray));
        }
    }

    /**
     * Any code other than 0 or 1 replays whatever animation was stored last.
     */
    public void PlayButtonAnimation(int Code) {

        if (Code == 0) {
            // Code 0 is an endless gentle pulse. It scales to 102% around the bottom-center pivot,
            // and the REVERSE repeat mode scales back again, each half taking 350 ms.
            PlayButtonAnim = new ScaleAnimation(1f, 1.02f, 1f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            PlayButtonAnim.setDuration(350);
            PlayButtonAnim.setRepeatCount(Animation.INFINITE);
            PlayButtonAnim.setRepeatMode(Animation.REVERSE);
        } else if (Code == 1) {
            // Code 1 spins the button around its centre, one full turn every 500 ms, with no end.
            PlayButtonAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            PlayButtonAnim.setDuration(500);
            PlayButtonAnim.setRepeatCount(Animation.INFINITE);
        }
        PlayButton.startAnimation(PlayButtonAnim);
    }

    private static final String SIX_SUBSCRIPTION_ID = "six_month_subscription";
    private static final String YEARLY_SUBSCRIPTION_ID = "yearly_month_subscription";
    private static final String ONE_SUBSCRIPTION_ID = "one_month_subscription";
    /**
     * These two URLs are compared with equals in parseJsonData and redoFetching to route each
     * response to its parser or fallback. Any other URL reloads the activity.
     */
    String serversFetchingUrl = "https://vpn-app.example/Server.json";
    String admobFetchingUrl = "https://vpn-app.example/Admob_id.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must be set before jsonTaskVolly below, because that method and its listeners reach the
        // context through getInstance.
        mInstance = this;
        // Initialized before any ad or server value is read or written through
        // SharedPreferencesManager.
        SharedPreferencesManager.init(this);
        // setStatusBarColor exists only from API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.my_statusbar_color));
        }
        // Builds the location window before the server fetch, because the fetch callbacks refresh
        // its adapter.
        InitiateLocationWindow();
        jsonTaskVolly(serversFetchingUrl);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        OnOpen = true;

        ProDialog = new Dialog(MainActivity.this);

        ProDialog.setCancelable(false);
        ProDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // PlayImage and Status come from the same view id, so the status icon is also a second
        // connect and disconnect control.
        PlayImage = findViewById(R.id.img_stts);
        PlayButton = findViewById(R.id.play);
        subcription_tv = findViewById(R.id.subcription_tv);
        rate_us_tv = findViewById(R.id.rate_us_tv);
        myad = findViewById(R.id.myad);
        share_us_tv = findViewById(R.id.share_us_tv);
        Status = findViewById(R.id.img_stts);
        maps_iv = findViewById(R.id.maps_iv);
        DownInfo = findViewById(R.id.textView7);
        TimeInfo = findViewById(R.id.time_info_tv);
        UpInfo = findViewById(R.id.textView22);
        LocationView = findViewById(R.id.location_view);
        Img_Flg = findViewById(R.id.img_flg);
        board = findViewById(R.id.imageView7);

        // Each dialog is built once here and only shown or dismissed afterwards.
        InitiateDisconnectDialog();
        InternetConnectionDialog();
        InitiateConnectedDialog();
        InitiateRateDialog();

        rate_us_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateDialog.show();
            }
        });

        ActiveAnimation = false;
        share_us_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app)
                        + " : https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(MainActivity.this)) {
                    ShowLocationsWindow();
                } else {
                    InternetDialog.show();
                }
            }
        });

        // OpenService stays null until the VPNConnector delivers its first update. A tap before
        // that reloads the activity instead of connecting.
        PlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(MainActivity.this)) {
                    if (OpenService != null) {
                        // While connected the button offers disconnect through the confirmation
                        // dialog. Any other state starts a connection.
                        if (OpenService.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                            Disconnect();
                        } else {
                            ConnectCommand = true;
                            if (ActiveAnimation) {
                                PlayButtonAnimation(1);
                            } else {
                                Toast.makeText(getBaseContext(), "Wait Connecting!", Toast.LENGTH_LONG).show();
                            }
                            if (DataManager.ADMOB_ENABLE) {
                                if (!DataManager.Server_Reward.isEmpty() && DataManager.Server_Reward.size() > SpinerIndex) {
                                    if (DataManager.Server_Reward.get(SpinerIndex).equals("true")) {
                                        if (isRewarded) {
                                            ShowInAd(true);
                                            isRewarded = false;
                                        } else {
                                            ShowRewardAd();
                                        }
                                    } else {
                                        ShowInAd(true);
                                    }
                                } else {
                                    ShowInAd(true);
                                }
                            } else {
                                startVPN();
                            }
                        }
                    } else {
                        reload();
                    }
                } else {
                    InternetDialog.show();
                }
            }
        });

        // Same decision path as the status icon listener above: disconnect while connected,
        // otherwise run the ad gate and connect.
        PlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(MainActivity.this)) {
                    if (OpenService != null) {
                        if (OpenService.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                            Disconnect();
                        } else {
                            ConnectCommand = true;
                            if (ActiveAnimation) {
                                PlayButtonAnimation(1);
                            } else {
                                Toast.makeText(getBaseContext(), "Wait Connecting!", Toast.LENGTH_LONG).show();
                            }
                            if (DataManager.ADMOB_ENABLE) {
                                if (!DataManager.Server_Reward.isEmpty() && DataManager.Server_Reward.size() > SpinerIndex) {
                                    if (DataManager.Server_Reward.get(SpinerIndex).equals("true")) {
                                        if (isRewarded) {
                                            ShowInAd(true);
                                            isRewarded = false;
                                        } else {
                                            ShowRewardAd();
                                        }
                                    } else {
                                        ShowInAd(true);
                                    }
                                } else {
                                    ShowInAd(true);
                                }
                            } else {
                                startVPN();
                            }
                        }
                    } else {
                        reload();
                    }
                } else {
                    InternetDialog.show();
                }
            }
        });
        subcription_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens BillingDataSource as an activity for the subscription purchase.
                startActivity(new Intent(MainActivity.this, BillingDataSource.class));
            }
        });
        TextView tryKas = findViewById(R.id.trykas);
        tryKas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the URL saved under myads_value when there is one, or otherwise a fixed
                // store listing.
                if (!TextUtils.isEmpty(SharedPreferencesManager.getAdmobJson("myads_value"))) {
                    String url = SharedPreferencesManager.getAdmobJson("myads_value");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.kasir.android")));
                }
            }
        });

        // Waits four seconds so the ad settings fetched at startup have time to be saved. If
        // myads_enable is not "true" by then, the link stays hidden for this launch.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesManager.getAdmobJson("myads_enable").equals("true")) {
                    if (!TextUtils.isEmpty(SharedPreferencesManager.getAdmobJson("myads_text"))) {
                        tryKas.setText(SharedPreferencesManager.getAdmobJson("myads_text"));
                    }
                    tryKas.setVisibility(View.VISIBLE);
                }
            }
        }, 4000);
        // Counts launches: a stored open_count of 4 is read, becomes 5, and is written back. The
        // rate_index saved by the rate dialog is also restored here.
        prefManager = new PrefManager(getBaseContext(), "app_data", "read");
        OpenCount = prefManager.ReadInt("open_count");
        RateIndex = prefManager.ReadInt("rate_index");
        OpenCount++;
        prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
        prefManager.SaveIntData("open_count", OpenCount);
        AllowInAd = true;
        // Requests the ad settings from the JSON endpoint. If the request fails or the JSON does
        // not parse, redoFetching falls back to setAdmobID.
        jsonTaskVolly(admobFetchingUrl);
        // Bound to this activity's lifecycle. A notSubscribed value also clears the stored expiry
        // time and date, so the next launch reads 0 and treats the user as unsubscribed.
        getExpiryDDate().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String expiryDate) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!expiryDate.equals("notSubscribed")) {
                            isSubscribedeed = true;
                            subcription_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock_correct_small, 0
                                    , 0, 0);
                            String subscriptionText = "Expiration: " + expiryDate;
                            subcription_tv.setText(subscriptionText);
                        } else {
                            isSubscribedeed = false;
                            subcription_tv.setText("No ADS");
                            new TinyDB(MainActivity.this).putLong("expiryTime_db", 0L);
                            new TinyDB(MainActivity.this).putString("expiryDate_db", "");

                        }
                    }
                });
            }
        });

        // observeForever is not tied to the lifecycle, so this observer stays registered after the
        // activity is destroyed.
        updateUiOnNewPurchase.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean appSubscribe) {
                if (appSubscribe) {
                    isSubscribedeed = true;
                    RelativeLayout admob_rl = findViewById(R.id.admob_rl);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            admob_rl.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // The stored expiry is in epoch milliseconds. A value of 0 means no subscription is
        // recorded, and a past value means it has lapsed. Either way isSubscribed_db is rewritten
        // to match the check.
        long expiryTime = new TinyDB(this).getLong("expiryTime_db");
        if (expiryTime != 0) {
            if (expiryTime > System.currentTimeMillis()) {
                isSubscribedeed = true;
                new TinyDB(this).putBoolean("isSubscribed_db", true);
                String expiryDate = new TinyDB(this).getString("expiryDate_db");
                if (expiryDate != null && !expiryDate.equals("")) {
                    subcription_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock_correct_small, 0
                            , 0, 0);
                    String subscriptionText = "Expiration: " + expiryDate;
                    subcription_tv.setText(subscriptionText);
                } else {
                    // With no stored date string, the label is formatted from the expiry
                    // milliseconds instead.
                    String expiryDate1 = toSimpleString(new Date(expiryTime));
                    String subscriptionText = "Expiration: " + expiryDate1;
                    subcription_tv.setText(subscriptionText);
                }
            } else {
                isSubscribedeed = false;
                new TinyDB(this).putBoolean("isSubscribed_db", false);
            }
        } else {
            isSubscribedeed = false;
            new TinyDB(this).putBoolean("isSubscribed_db", false);
        }
        // Runs last, so appUpdateManager exists before onResume queries it.
        checkForAppUpdate();
    }

    /**
     * Formats the date as two-digit day, two-digit month and four-digit year with dashes.
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    private String toSimpleString(Date date) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * Restarts this activity with its own intent. The transitions are turned off both before and
     * after finish, so the swap is not animated.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Created once on first use from the application context and shared by every jsonTaskVolly
     * call, including calls made after reload.
     */
    private static RequestQueue requestQueue;

    /**
     * All calls share one request queue. A network error does not retry the same URL.
     * It falls back through redoFetching to the Firebase loader for that data.
     */
    private void jsonTaskVolly(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseJsonData(response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast uses the application context from getInstance, so it works even if
                // this activity has been replaced.
                Toast.makeText(MainActivity.getInstance().getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                redoFetching(url);
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MainActivity.getInstance().getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * The servers endpoint returns a JSON array and the ad endpoint returns a JSON object. A null
     * body or a parse error goes to the same fallback as a network error.
     */
    private void parseJsonData(String result, String url) {
        if (result != null) {
            try {
                if (url.equals(serversFetchingUrl)) {
                    JSONArray jsonArray = new JSONArray(result);
                    SubMainAct.parseServersJson(jsonArray);
                } else if (url.equals(admobFetchingUrl)) {
                    JSONObject jsonObject = new JSONObject(result);
                    SubMainAct.parseAdmobJson(jsonObject);
                } else {
                    reload();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                redoFetching(url);
            }
        } else {
            redoFetching(url);
        }
    }

    /**
     * Sends the server list to the Firebase server loader and the ad settings to the Firebase ad
     * loader. Any other URL reloads the activity.
     */
    private void redoFetching(String url) {
        if (url.equals(serversFetchingUrl)) {
            setupServerData();
        } else if (url.equals(admobFetchingUrl)) {
            setAdmobID();
        } else {
            reload();
        }
    }


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the MyPref file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    private void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Returns true when the package manager has the package and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Waits two seconds on the main thread after an ad closes or fails, then loads fresh ads
     * through InitAds.
     */
    public void reInitAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InitAds();
                    }
                }, 2000);
            }
        });

    }

    /**
     * The banner is added only for unsubscribed users when ads are enabled and a banner id is
     * saved. The interstitial and rewarded ads load whatever the subscription state, because
     * ShowInAd and ShowRewardAd check the subscription themselves.
     */
    public void InitAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RelativeLayout admob_rls = findViewById(R.id.admob_rl);

                if (!isSubscribedeed) {
                    if (DataManager.ADMOB_ENABLE && !TextUtils.isEmpty(SharedPreferencesManager.getAdmobJson("banner_admob"))) {

                        AdView adView = new AdView(MainActivity.this);

                        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                        // Converts the screen width to dp for the adaptive banner. For example,
                        // 1080 pixels at density 3.0 gives a 360 dp wide banner.
                        int dpWidth = (int) (metrics.widthPixels / metrics.density);

                        AdSize mAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, dpWidth);
                        adView.setAdSize(mAdSize);
                        if (!TextUtils.isEmpty(SharedPreferencesManager.getAdmobJson("banner_admob"))) {
                            adView.setAdUnitId(SharedPreferencesManager.getAdmobJson("banner_admob"));
                        }

                        // Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        // Clears the container first, so repeated InitAds calls replace the banner
                        // instead of stacking new ones.
                        admob_rls.removeAllViews();
                        admob_rls.addView(adView);
                    }

                }
                if (DataManager.ADMOB_ENABLE && !TextUtils.isEmpty(SharedPreferencesManager.getAdmobJson("interstitial_admob"))) {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    String adID = SharedPreferencesManager.getAdmobJson("interstitial_admob");
                    InterstitialAd.load(MainActivity.this, adID, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    // Stored for ShowInAd. A failed load leaves the field null,
                                    // and ShowInAd then acts at once without showing an ad.
                                    AdmobInterstitialAd = interstitialAd;
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    AdmobInterstitialAd = null;
                                }
                            });


                }
                if (DataManager.ADMOB_ENABLE && !TextUtils.isEmpty(SharedPreferencesManager.getAdmobJson("reward_adomb"))) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    String adID = SharedPreferencesManager.getAdmobJson("reward_adomb");
                    RewardedAd.load(MainActivity.this, adID,
                            adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    AdmobRewardAd = null;
                                }

                                @Override
                                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                    super.onAdLoaded(rewardedAd);
                                    // The callbacks null the reference so a used ad is not shown
                                    // again. Dismissal and show failure queue a reload through
                                    // reInitAds, but a click only clears the reference.
                                    AdmobRewardAd = rewardedAd;
                                    AdmobRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            AdmobRewardAd = null;
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {

                                            super.onAdDismissedFullScreenContent();
                                            AdmobRewardAd = null;
                                            reInitAds();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            AdmobRewardAd = null;
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            reInitAds();
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            super.onAdShowedFullScreenContent();

                                        }
                                    });
                                }
                            });


                }
            }
        });
    }

    /**
     * Both ads stay null until a load succeeds and are nulled again once they are used.
     */
    private InterstitialAd AdmobInterstitialAd;
    private RewardedAd AdmobRewardAd;
    /**
     * Set when the user earns a reward. The next connect to a reward server spends it on an
     * interstitial instead of another rewarded ad.
     */
    private Boolean isRewarded = false;
    private final int AdNetwork = 0;
    private boolean RequestForDisconnect = false;
    private final boolean PausedByAd = false;
    private boolean AllowInAd = false;
    private int OpenCount = 0;
    int adLeaveCheck = 0;
    AdView LC_Banner;
    private boolean InAdShown = false;

    @Override
    protected void onResume() {
        super.onResume();

        // The connector calls onUpdate on each service update. The first update after launch
        // restores the saved server when already connected, or resets the selection to index 0 and
        // persists it otherwise.
        mConn = new VPNConnector(this, false) {
            @Override
            public void onUpdate(OpenVpnService Service) {
                OpenService = Service;
                UpdateUI(Service);
                if (OnOpen) {

                    if (OpenService.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                        prefManager = new PrefManager(getBaseContext(), "app_data", "read");
                        SpinerIndex = prefManager.ReadInt("spiner_index");
                    } else {
                        prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
                        SpinerIndex = 0;
                        prefManager.SaveIntData("spiner_index", SpinerIndex);
                    }
                    // The header is filled only when server data has already loaded. OnOpen is
                    // cleared either way, so an empty list at this point leaves the header unset.
                    if (DataManager.Server_NameS.size() > 0 && DataManager.FlagIds.size() > 0) {
                        SharedPreferencesManager.setString("Selected_server", DataManager.Server_NameS.get(SpinerIndex));
                        LocationView.setText(DataManager.Server_NameS.get(SpinerIndex));
                        Img_Flg.setImageResource(SubMainAct.getLocationFlag(DataManager.Server_NameS.get(SpinerIndex)));
                    }
                    OnOpen = false;
                }
            }
        };

        // Registered here and unregistered in onPause, so new_notification broadcasts reach this
        // activity only while it is in the foreground.
        IntentFilter intentFilter = new IntentFilter("new_notification");
        LocalBroadcastManager.getInstance(this).registerReceiver(newNotificationReceiver, intentFilter);
        initNotification();

        // If an update finished downloading while the activity was away, the restart prompt is
        // shown again on return.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> {
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    }
                });
    }

    /**
     * Reads the unread notifications from the local database. It runs on resume and on each
     * new_notification broadcast.
     */
    public void initNotification() {
        ArrayList<NotificationModel> notificationModels = new NotificationDbController(this).getUnreadData();
        if (notificationModels != null && !notificationModels.isEmpty()) {
            int notifnCount = notificationModels.size();
        }
    }

    private final BroadcastReceiver newNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initNotification();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The service dialog is stopped before unbinding, while the connector still holds the
        // service. This mirrors the connector created in onResume.
        this.mConn.stopActiveDialog();
        this.mConn.unbind();
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newNotificationReceiver);
    }

    /**
     * to check updates
     */
    void checkForAppUpdate() {
        // Starts a flexible update only when one is available and the flexible type is allowed.
        // The listener registered here pops the restart snackbar once the download completes.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.FLEXIBLE)) {

                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        activityResultLauncher,

                        AppUpdateOptions.newBuilder(
                                AppUpdateType.FLEXIBLE)
                                .setAllowAssetPackDeletion(true)
                                .build());

                InstallStateUpdatedListener listener = state -> {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    }
                };
                appUpdateManager.registerListener(listener);
            }

        });

    }


    // Displays the snackbar notification and call to action.
    private void popupSnackbarForCompleteUpdate() {
        // The snackbar stays until the user acts on it. Its RESTART action asks the update manager
        // to install the downloaded update.
        View rootLayout = findViewById(R.id.linearmain);
        Snackbar snackbar = Snackbar.make(rootLayout, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
        snackbar.show();
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. Any result other than RESULT_OK shows a lasting failure
     * snackbar.
     */
    private final ActivityResultLauncher<IntentSenderRequest>
            activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts
                    .StartIntentSenderForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() != RESULT_OK) {
                        Snackbar.make(
                                findViewById(R.id.linearmain),
                                "Update flow failed!",
                                Snackbar.LENGTH_INDEFINITE)
                                .show();
                    }
                }
            });

    /**
     * Subscribers connect directly. Otherwise the VPN starts only when the reward is earned, so
     * closing the ad early does not connect. If no rewarded ad is loaded, the interstitial path
     * takes over with a connect command.
     */
    public void ShowRewardAd() {
        if (!isSubscribedeed) {
            if (AdmobRewardAd != null) {
                AdmobRewardAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        isRewarded = true;
                        startVPN();
                    }
                });
            } else {
                ShowInAd(true);
            }
        } else {
            startVPN();
        }
    }

    /**
     * vpnCmd true means connect and false means disconnect. With an interstitial loaded, the
     * command waits until the ad is dismissed or fails to show. Without one, or for subscribers,
     * it runs at once.
     */
    public void ShowInAd(Boolean vpnCmd) {
        if (!isSubscribedeed) {
            if (AdmobInterstitialAd != null) {
                AdmobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        super.onAdClicked();
                        Log.d(TAG, "Ad was clicked.");
                        AdmobInterstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        super.onAdDismissedFullScreenContent();
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        // Nulls the reference so the same interstitial is never shown twice, and
                        // queues the next load.
                        AdmobInterstitialAd = null;
                        reInitAds();
                        vpnConnection(vpnCmd);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.e(TAG, "Ad failed to show fullscreen content.");
                        AdmobInterstitialAd = null;
                        reInitAds();
                        vpnConnection(vpnCmd);
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad showed fullscreen content.");
                    }
                });
                AdmobInterstitialAd.show(this);
                InAdShown = true;
            } else {
                vpnConnection(vpnCmd);
            }
        } else {
            vpnConnection(vpnCmd);
        }
    }

    /**
     * The disconnect branch goes through mConn, so it relies on the connector created in onResume.
     */
    public void vpnConnection(Boolean vpnCmd) {
        if (vpnCmd) {
            startVPN();
        } else {
            mConn.service.stopVPN();
        }
    }
}
