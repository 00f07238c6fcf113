/*
 * Holds app-wide state and does startup work. onCreate initializes Mobile Ads and RxFFmpeg,
 * creates the app-open ad manager, records the screen size, initializes DataManager and stores the
 * default theme. Other code reaches this object through getInstance, which is set during onCreate.
 * The current theme name lives in the private "theme" preferences under current_theme.
 */
package ph.talrolor.moviemaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

import data.DataManager;

import themes.ThemeType;

import ph.talrolor.moviemaker.utils.AppOpenManager;
import ph.talrolor.moviemaker.utils.AdHelper;
import ph.talrolor.moviemaker.utils.AdUtils;

public class ExApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static ExApplication instance;
    private static AppOpenManager appOpenManager;
    private AdHelper adHelper;
    public static int screenWidth = 720;
    public static int screenHeight = 720;

    public static boolean isReady;

    public ThemeType theme;

    private float scale = 2.00f;

    public ArrayList<String> selectedImages = new ArrayList<String>();
    public int maxSelection = Integer.MAX_VALUE;


    public boolean isMusicEnabled = false;
    public boolean isSoundEnabled = true;

    public static ExApplication getInstance() {
        return instance;
    }

    public ExApplication() {
        // The default theme, which onCreate writes to preferences on every launch.
        theme = ThemeType.Mix;
    }

    public String getCurrentTheme () {
        SharedPreferences prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);

        // Falls back to the Mix name when nothing has been stored.
        return prefs.getString("current_theme", ThemeType.Mix.toString() );
    }

    public AdHelper getAdHelper() {
        return adHelper;
    }
    public float getScale() {
        return scale;
    }

    public void clearSelectedImages() {
        // Replaces the list instead of emptying it, so a caller still holding the old list keeps
        // its contents.
        selectedImages = new ArrayList<String>();
    }
    /**
     * A String overload, separate from the framework's resource-id setTheme. commit stores the
     * name synchronously.
     */
    public void setTheme (String name) {
        SharedPreferences prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_theme", name);
        editor.commit();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        RxFFmpegInvoke.getInstance().setDebug(false);
        appOpenManager = new AppOpenManager(this);
        instance = this;
        screenHeight = AdUtils.getScreenWidth(getApplicationContext());
        screenWidth = AdUtils.getScreenWidth(getApplicationContext());
        DataManager.init(getApplicationContext());
        // Resets the shared AdUtils counter to 1 at each process start.
        AdUtils.counter=1;

        // Overwrites any stored theme with the constructor default, so getCurrentTheme returns Mix
        // after startup until setTheme is called again.
        setTheme(theme.toString());
    }
}
