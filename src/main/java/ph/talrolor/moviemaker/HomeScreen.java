/*
 * Runs the home menu, where each button opens another screen, an external page or the share
 * chooser. Starting a new project or viewing saved videos first goes through PermissionHelper,
 * with the storage permissions chosen by Android version. Only the granted path creates
 * AppStorage, opens the target screen and finishes this one. A native ad is shown, either one
 * cached in AdUtils or a freshly loaded one, and back leaves for WelcomeActivity.
 */
package ph.talrolor.moviemaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.moviemaker.permissions.PermissionCallback;
import ph.talrolor.moviemaker.permissions.PermissionHelper;
import ph.talrolor.moviemaker.utils.AppStorage;
import ph.talrolor.moviemaker.utils.AdUtils;

public class HomeScreen extends AppCompatActivity implements  View.OnClickListener {
    ImageView privacyPolicyButton;
    ImageView newButton, myCreationButton, shareButton, moreButton, rateButton;
    LinearLayout rootLayout;
    String[] permissions;
    /**
     * Dialog titles passed to every PermissionHelper.check call from this screen.
     */
    PermissionHelper.PermissionDialogBuilder permissionRequest;
    /**
     * Message handed to PermissionHelper when it asks. The denial toasts use their own text.
     */
    String permissionMessage = "We Need Storage Permissions to access your photos to make Slideshow Video!";
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    AdLoader adLoader;
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        rootLayout= (LinearLayout) findViewById(R.id.activity_home_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        preferencesEditor = preferences.edit();
        setContentView(R.layout.activity_home_screen);
        // Above Android 9 (API 28), only read access is requested. On 9 and below, write access is
        // requested as well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

        permissionRequest = new PermissionHelper.PermissionDialogBuilder().setInfoTitle("Info").setWarningTitle("Warning");
        privacyPolicyButton = (ImageView)findViewById(R.id.btnPrivacyPolicy);
        privacyPolicyButton.setOnClickListener(this);
        newButton = (ImageView) findViewById(R.id.btnNew);
        myCreationButton = (ImageView) findViewById(R.id.btnMycreation);
        moreButton = (ImageView) findViewById(R.id.btnMore);
        shareButton = (ImageView) findViewById(R.id.btnShare);
        rateButton = (ImageView) findViewById(R.id.btnRateus);
        myCreationButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        NativeAdView adView = findViewById(R.id.ntv);
        // A cached ad is shown now. Otherwise one is loaded and made visible when it arrives, and
        // each failure triggers another request from the same loader.
        if (AdUtils.canShowAds(this)) {
            NativeAd nativeAd = AdUtils.nativeAd;
            if (nativeAd != null) {
                AdUtils.populateNativeAd(this, nativeAd, adView);
                adView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                adView.setVisibility(View.VISIBLE);
                                AdUtils.populateNativeAd(HomeScreen.this, nativeAd, adView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AdUtils.preloadAds(this);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
    /**
     * Called only from the granted callbacks. The AppStorage object is created for this context
     * and not kept.
     */
    void onPermissionGranted(){
        new AppStorage(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes before starting WelcomeActivity, so this screen does not stay on the back
        // stack.
        finish();
        startActivity(new Intent(HomeScreen.this, WelcomeActivity.class));
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Branches that set i fall through to the single startActivity at the end. The permission
        // and rate branches start their own activities and return.
        if (v == privacyPolicyButton) {
            String url = "https://policy-site.example/privacy.html";
            i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        } else if(v == newButton){
            // The callback opens the image picker only after permission is granted. A denial just
            // shows a toast and stays on this screen.
            PermissionHelper.check(this, permissions, permissionMessage, permissionRequest, new PermissionCallback() {
                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    Toast.makeText(context, "We Need Storage Permissions to access your photos to make Slideshow Video!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    onPermissionGranted();
                    Intent i = new Intent(getApplicationContext(), ImagesSelectorActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            // Returns at once. PermissionHelper calls back later, so nothing more happens on this
            // click.
            return;
        } else if (v == myCreationButton) {
            PermissionHelper.check(this, permissions, permissionMessage, permissionRequest, new PermissionCallback() {
                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    Toast.makeText(context, "We Need Storage & Camera Permissions to access your photos to make Slideshow Video!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    onPermissionGranted();
                    Intent i = new Intent(getApplicationContext(), MyVideoListActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            return;
        } else if (v == moreButton) {

            // Tries the store app first. If no activity handles the market link, i is set to the
            // web page instead and started at the end of onClick.
            try {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample Studio"));

                startActivity(i);
                return;
            } catch (ActivityNotFoundException e) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio&hl=en"));

            }
        } else if (v == shareButton) {
            String packageName = getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSubject = "Share Application";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            String value = "Download Movie Maker from https://play.google.com/store/apps/details?id=" + packageName + "&hl=en";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, value);
            // The chooser lets the user pick a sharing app. The text points to this app's store
            // page, built from the package name.
            i = Intent.createChooser(sharingIntent, "Share Application");
        } else if (v == rateButton) {
            String currentPackageName = getPackageName();
            // Same market-then-web fallback as the more button, but each path starts its own
            // activity and returns here.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentPackageName)));
                return;
            } catch (ActivityNotFoundException e2) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + currentPackageName + "&hl=en")));
                return;
            }
        } else {
            return;
        }
        startActivity(i);
    }
}
