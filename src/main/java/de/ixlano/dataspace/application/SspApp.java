/*
 * An Application subclass that keeps a static reference to itself on creation, so the rest of the
 * app reaches resources, context, session state and the icon cache through static helpers.
 * onCreate registers a crypto provider, stores the instance, caches resources and loads the
 * language number. It then sets the debug flag, builds the Bitmaps cache and, in debuggable builds
 * only, installs a global crash handler. Bitmaps needs res(), so it must follow the instance and
 * resource assignments. Other helpers build drawables tinted with a LightingColorFilter and read
 * and write strings in the private "userData" preferences file.
 */
package de.ixlano.dataspace.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import com.testflightapp.lib.TestFlight;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Language;
import de.ixlano.dataspace.wswrapper.beans.User;

import fenbetia.CustomFenbeTiaHandler;

public class SspApp extends Application {
    /**
     * Null until onCreate runs, so i(), res() and every static helper that uses them throw
     * NullPointerException if called earlier.
     */
    private static SspApp sInstance;

    private User user = null; // current session user
    private int languageNr; // current language number

    private String currentPath;

    private Resources mRes;

    private Bitmaps bitmapsExt;

    public static final String NAME = "SSPEurope";

    public static SspApp i() {
        return sInstance;
    }

    public static Resources res() {
        return i().mRes;
    }

    public void onCreate() {
        super.onCreate();
        eu.symevia.sds.crypto.utils.Utils.registerBCProvider();
        Util.logD(this, "SspApp onCreate()");

        TestFlight.takeOff(this, YOUR_APP_TOKEN);

        sInstance = this;

        mRes = this.getResources();

        reloadLanguageNr();
        boolean debugOn;
        try {
            // The result is copied into Util.debugOn, which registerUncaughtExceptionHandler reads
            // below, so this step must come before that call.
            debugOn = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            Util.logD(SspApp.class, " ********* DEBUG ON " + debugOn);
            Util.debugOn = debugOn;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        bitmapsExt = new Bitmaps();

        registerUncaughtExceptionHandler();
    }

    /**
     * Applies the platform's base Theme to the given activity at any API level. The version values
     * are only logged, and any exception is logged rather than thrown.
     */
    public static void setAppTheme(Activity a) {
        try {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            Util.logI(SspApp.class, "------- Theme " + android.R.style.Theme);
            a.setTheme(android.R.style.Theme);
            Util.logI(SspApp.class, "------- API version " + currentapiVersion);
            Util.logI(SspApp.class, "------- HONEYCOMB ver " + android.os.Build.VERSION_CODES.HONEYCOMB);
        } catch (Throwable t) {
            Util.logE(SspApp.class, Util.getStackTrace(t));
        }
    }

    /**
     * Android 4.0 <--> minSdk 14
     * @see android.os.Build.VERSION_CODES ICE_CREAM_SANDWICH = 14
     */
    public static boolean isMinSdk40()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private void registerUncaughtExceptionHandler() {
        if (Util.debugOn) {
            // Runs only for debuggable builds and replaces the default handler for every thread in
            // the process.
            CustomFenbeTiaHandler exh = new CustomFenbeTiaHandler(null, CustomFenbeTiaHandler.SERVER_PATH_DEFAULT, "2");
            exh.setAppVersion(this);
            Thread.setDefaultUncaughtExceptionHandler(exh);
        }
    }

    public void cleanup() {
    }

    /**
     * Falls back to the first stored language when none is current and saves it as current, so
     * later calls find it; this assumes the language list is not empty.
     */
    public void reloadLanguageNr() {
        Language lang = DatabaseHelper.getCurrentLanguage();
        if (lang == null) {
            lang = DatabaseHelper.getLanguages().get(0);
            DatabaseHelper.setCurrentLanguage(lang.getNumber());
        }
        languageNr = lang.getNumber();
        Util.logD(SspApp.class, "  ----  current language = " + lang.getName());
    }

    public User getSessionUser() {
        return this.user;
    }

    public void setSessionUser(User user) {
        this.user = user;
    }

    public int getLanguageNr() {
        return languageNr;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Returns text such as "ver name: 2.1 ver code: 21"; if the package lookup fails, the error is
     * logged and an empty string is returned.
     */
    public static String getAppVersionInfo()
    {
        String appVer = "";
        try {
            PackageInfo pinfo = i().getPackageManager().getPackageInfo(
                    i().getPackageName(), 0);
            appVer += "ver name: " +pinfo.versionName;
            appVer += " ver code: " +pinfo.versionCode;
        } catch (Exception e) {
            Util.logE(SspApp.class, Util.getStackTrace(e));
        }
        Util.logD(SspApp.class, "******* " + appVer);
        return appVer;
    }

    public static String getAppVersionName()
    {
        String appVer = "";
        try {
            PackageInfo pinfo = i().getPackageManager().getPackageInfo(
                    i().getPackageName(), 0);
            appVer = pinfo.versionName;
        } catch (Exception e) {
            Util.logE(SspApp.class, Util.getStackTrace(e));
        }
        Util.logD(SspApp.class, "******* " + appVer);
        return appVer;
    }

    public Bitmaps getBitmapsExt() {
        return bitmapsExt;
    }

    public ColorFilter getDefaultColorFilter()
    {
        return getColorFilter(R.color.icon_color);
    }

    /**
     * The same color serves as multiplier and additive term, so each RGB channel becomes
     * channel*color/255 + color, capped at 255. With a color channel of 0x40, a black pixel turns
     * 0x40 and a white one 0x80; alpha is kept.
     */
    public ColorFilter getColorFilter(int colorResId)
    {
        int icons_color = getResources().getColor(colorResId);
        return new LightingColorFilter(icons_color, icons_color);
    }

    public static Context context() {
        return i().getApplicationContext();
    }

    public final static String YOUR_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";

    /**
     *
     * @param drawableId ID drawable
     * @param noChange  false - use default color filter  for changing tint color
     */
    public static Drawable buildDefaultDrawable(int drawableId, boolean noChange) {
        Drawable d = res().getDrawable(drawableId);
        if(!noChange) {
         d.setColorFilter(i().getDefaultColorFilter());
        }
        return d;
    }

    public static Drawable buildDefaultDrawable(int drawableId) {
        return buildDefaultDrawable(drawableId, false);
    }

    /**
     * Like buildDefaultDrawable, but always tinted with the given color resource instead of
     * icon_color.
     */
    public static Drawable buildDrawable(int drawableId, int colorResId) {
        Drawable d = res().getDrawable(drawableId);
        d.setColorFilter(i().getColorFilter(colorResId));
        return d;
    }

    /**
     * Removes every key in "userData", including the VERSION_21_LAUNCHED marker, so
     * is21FirstLaunched returns true again afterwards; commit writes synchronously.
     */
    public static void clearApplicationData() {
        SharedPreferences userData = i().getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userData.edit();
        editor.clear();
        editor.commit();
    }

    public static void addToSharedPreferences(final String name , final String id) {
        SharedPreferences userData = i().getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userData.edit();
        editor.putString(name, id);
        editor.commit();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public static String getFromSharedPreferences(final String name) {
        return i().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .getString(name, "");
    }

    /**
     * Held in memory only; it is not written to preferences and starts empty each time the process
     * starts.
     */
    private String currentVersion = ""; // current application version
    public String getCurrentVersion()
    {
        return currentVersion;
    }
    public void setCurrentVersion(String currentVersion)
    {
        this.currentVersion = currentVersion;
    }

    /**
     * True until mark21FirstLaunched has stored the marker key with its own name as the value.
     */
    public static boolean is21FirstLaunched()
    {
        return !getFromSharedPreferences(SspApp.VERSION_21_LAUNCHED).equals(SspApp.VERSION_21_LAUNCHED);
    }

    public static void mark21FirstLaunched()
    {
        addToSharedPreferences(SspApp.VERSION_21_LAUNCHED, SspApp.VERSION_21_LAUNCHED);
    }

    public static final String VERSION_21_LAUNCHED = "VERSION_21_LAUNCHED";
}
